/*
 * Extends Sprite by reading a kind byte and skipping a length-prefixed byte run before Sprite
 * loads the rest of the stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class StreamRecord extends Sprite {

    public int type;
    public StreamRecord parent;
    public int count;
    public int extra;

    public final void load(final DataInputStream in) throws IOException {
        kind = in.readByte();
        // A count of zero or less skips nothing; 3 skips three bytes.
        for (short l = in.readShort(); --l >= 0;) {
            in.readByte();
        }
        super.load(in);
    }

    public final void reset() {
        super.reset();
    }

    /**
     * Any value outside 0 to 3 maps to 0.
     */
    public final static int mapIndex(final int index2) {
        switch (index2) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 0;
            case 3:
                return 2;
            default:
                return 0;
        }
    }
}
