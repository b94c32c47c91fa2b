public final class ByteUtils {

	/** The unsigned value of a byte read from a resource (counts and lengths). */
	public static final int toInt(byte b) {
		return b & 0xFF;
	}
}
