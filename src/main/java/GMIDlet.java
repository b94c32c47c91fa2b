/*
 * Runs the game's MIDlet lifecycle and holds the static image and sound tables that the game code
 * shares. Image records in a data stream hold one base image plus, for animations, per-frame lists
 * of byte patches; readFrames rebuilds frames into slots of images and records frame counts in
 * imageFlags. The draw methods render those slots through the shared graphics field, which must be
 * set before any draw call. Sounds are read into a fixed table and played through one Player at a
 * time, gated by the bits in soundFlags. allocateImages must run before images are read, and
 * readSounds before playSound can produce anything.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GMIDlet extends MIDlet implements PlayerListener
{
	public static final byte[] keyCodes = new byte[15];

	public static Graphics graphics;
	private static Display display;
	private static GameCanvas canvas;

	/**
	 * The maximum value keeps the slot >= fixedImageCount test in readFrames false until
	 * allocateImages sets the real count.
	 */
	public static int fixedImageCount = Integer.MAX_VALUE;

	public static GMIDlet instance;

	/* gfx */ public static Image[ ] images;

	/* gfx */ public static byte[ ] imageFlags;

	public final void startApp() throws MIDletStateChangeException
	{
		instance = this;
		// Display is only null on the first start, so a resume after pauseApp does not build a
		// second canvas or restart the game.
		if (display == null)
		{
			display = Display.getDisplay(this);
			canvas = new GameCanvas(this);
			canvas.setFullScreenMode(true);
			canvas.startGame();
		}
	}

	public final void pauseApp()
	{
		if(canvas!=null)
			canvas. hideNotify( );
	}

	public final void destroyApp(boolean unconditional)
	{
		stopAll( );
	}

	public final void stopAll( )
	{
		GameCanvas.gameState = -1;
		stopPlayer( );
	}

	// bit-wise sound settings; bits 0x03 enable playback, bits from 0x20 hold the volume
	/* sfx */ public static byte soundFlags = 31;

	public static final String [ ] readStringArray(DataInputStream d) throws IOException
	{
		// The count is a signed short; a negative value makes the array allocation throw.
		String [ ] s = new String[d.readShort( ) ];
		for(short i = 0;
	i < s.length;
	++i)
			s[i] = d.readUTF( );
		return s;
	}

	/******************** graphics section ********************/
	public static final void allocateImages(int fixed, int total) {
		fixedImageCount = fixed;
		// Slots 0 to fixed-1 are the fixed images, and imageFlags runs parallel to images.
		images = new Image [ fixed + total ];
		imageFlags = new byte[ images.length ];
	}

	public static final int imageWidth(int idx)
	{
		return images[ idx ].getWidth( );
	}

	public static final int imageHeight(int idx)
	{
		return images[ idx ].getHeight( );
	}

	public static final void readImageSet(DataInputStream d, int startSlot, int length) throws IOException
	{
		readFrames(d, images, imageFlags, startSlot, length);
	}

	public static final void readFrames(DataInputStream d, Image[ ] images, byte[ ] imageFlags, int idx, int frameOffset) throws IOException
	{
		// Record layout: a flag byte, a short data length, the base image bytes, and, only when
		// bit 0x02 is set, a frame count and one patch list per later frame.
		int headerFlags = d.readByte( );
		short dataLength = d.readShort( );
		boolean singleFrame = false;
		if((headerFlags & 0x02) == 0)
		{
			singleFrame = true;
			frameOffset = 0;
		}
		// A zero length returns at once, leaving the slot and its flags untouched.
		if(dataLength == 0)
			return;
		byte[ ] data = new byte[ dataLength ];
		d.readFully(data);
		short numFrames = 1;
		if(!singleFrame)
			numFrames = d.readShort( );

		// A negative frameOffset decodes every frame; otherwise only the requested frame goes into
		// slot idx.
		if(frameOffset < 0)
		{
			// decode every frame into consecutive slots
			int slot = idx;
			byte[ ] cache = new byte[ dataLength ];

			for(int frame = 0;
frame < numFrames;
++frame)
			{
				// Restoring the base before each frame makes patches relative to the first frame
				// rather than cumulative.
				System.arraycopy(data, 0, cache, 0, data.length);
				if(frame > 0)
				{
					// later frames patch single bytes of the first frame's data
					int patches = ByteUtils.toInt(d.readByte( ));
					if(patches == 0)
						patches = d.readShort( );
					for(int p = 0; p < patches; ++p)
						cache[d.readShort( )] = d.readByte( );
				}

				// Slots already filled are kept, but their patches are still consumed so the
				// stream stays aligned.
				if(images[ slot ] == null)
				{
					images[ slot ] = Image.createImage(cache, 0, cache.length);
					try
					{
						Thread.sleep(50);
					}
					catch(InterruptedException e) {}
				}
				slot++;
				// Past the fixed slots, marked images use every other slot; with fixedImageCount
				// 10, idx 10 and two frames, frame 0 goes to slot 10 and frame 1 to slot 12.
				if(((headerFlags & 0x04) != 0 || imageFlags[ idx ] == -1) && slot >= fixedImageCount)
					slot++;
			}
		}
		else
		{
			int frame = 0;

			// For frameOffset 3, the patch lists of frames 1 and 2 are skipped and frame 3's list
			// is applied to the base.
			if(frameOffset > 0)
			{
				// skip the patches of the frames before the requested one
				while(++frame < frameOffset)
				{
					int patches = ByteUtils.toInt(d.readByte( ));
					if(patches == 0)
						patches = d.readShort( );

					d.skipBytes(patches * 3);
				}

				int patches = ByteUtils.toInt(d.readByte( ));
				if(patches == 0)
					patches = d.readShort( );

				for(int p = 0; p < patches; ++p)
					data[d.readShort( )] = d.readByte( );
			}

			if(images[ idx ] == null)
			{
				Image tmp;
				tmp = Image.createImage(data, 0, data.length);
				try
				{
					Thread.sleep(50);
				}
				catch(InterruptedException e) {}

				images[ idx ] = tmp;
			}

			// The remaining frames' patches are skipped so the stream ends after this record.
			while(++frame < numFrames)
			{
				int patches = ByteUtils.toInt(d.readByte( ));
				if(patches == 0)
					patches = d.readShort( );

				d.skipBytes(patches * 3);
			}
		}

		// The low bits hold the frame count, bit 0x80 records header bit 0x04, and the following
		// slot gets 0xFF, the -1 tested when frames are placed.
		imageFlags[ idx ] = (byte) numFrames;
		if((headerFlags & 0x04) != 0)
			imageFlags[ idx ] |= 0x80;
		if((headerFlags & 0x04) != 0)
			imageFlags[idx + 1]= (byte) 0xFF;
	}

	/* gfx */ public static final Image readImage(DataInputStream d, int idx) throws IOException
	{
		Image image = null;
		// The flag byte is ignored; a length of zero or less returns null without reading data.
		d.readByte( );
		short length;
		if((length = d.readShort( )) > 0)
		{
			byte[] imageData = new byte[ length ];
			d.readFully(imageData, 0, length);
			image = Image.createImage(imageData, 0, length);
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e) {}

			// A negative idx returns the image without storing it.
			if(idx >= 0)
			{
				images[ idx ] = image;
			}
		}
		return image;
	}

	public static final void drawImage(Image img, int x, int y, int anchor)
	{
		GMIDlet.graphics.drawImage(img, x, y, anchor);
	}

	public static final void drawImageById(int imageId, int x, int y, int anchor)
	{
		GMIDlet.graphics.drawImage(images[ imageId ], x, y, anchor);
	}

	public static final void drawTile(int imageId, int x, int y, int viewFrames, int viewSlots, int viewSlot, int orientation)
	{
		Image img = images[ imageId ];

		// The image is a grid of viewFrames columns by viewSlots rows; a 64x32 image with 4 and 2
		// gives 16x16 cells, and viewSlot 2 with orientation 1 takes source (32, 16).
		int w = img.getWidth( ) / viewFrames;
		int h = img.getHeight( ) / viewSlots;

		GMIDlet. graphics.drawRegion(img, viewSlot * w, orientation * h, w, h, 0, x, y, 0x14);
	}

	/******************** sound section ********************/
	public static final void setFlag(int flag, int state)
	{
		// Other flags turn any nonzero state into all their bits; for 96 the state shifts into
		// bits 5 and 6, so 2 becomes 0x40; for 3 the state is masked as given.
		if(flag != 3 && state != 0 && flag != 96)
			state = -1;
		if(flag == 96)
			state <<= 5;
		soundFlags = (byte) ((soundFlags & ~flag) | (flag & state));

		if(flag == 3)
		{
			if(state == 0)
			{
				stopPlayer( );
				return;
			}
			// Turning playback on while no level is loaded starts sound 0.
			if (GameCanvas.level == null)
			{
				playSound(0);
			}
		}
	}

	public static final int getFlag(int flag)
	{
		if(flag == 96)
			return (flag & soundFlags) >> 5;
		return (soundFlags&flag) > 0 ? 1 : 0;
	}

	/* sfx */ private final static String[ ] mimeSubtypes = new String[ ] {
		"midi", "x-wav", "mpeg", "basic", "x-tone-seq", "x-mid", "x-smaf", "amr", "amr-wb"};
	/* sfx */ private static Player player;
	/* sfx */ public static int currentSound = -1;

	public static final void stopPlayer( )
	{
		// Stop, deallocate and close are each guarded so a failure in one still lets the others
		// run.
		if(currentSound >= 0 && player != null)
		{
			try
			{
				player.stop( );
			}
			catch(Exception e) {}
			try
			{
				player.deallocate( );
			}
			catch(Exception e) {}
			try
			{
				player.close( );
			}
			catch(Exception e) {}
			player = null;
		}
		currentSound = -1;
	}

	public final void playerUpdate(Player player, String event, Object eventData) {}

	public static final void playSound(int note)
	{
		if((soundFlags & 0x03) == 0)
			return;

		try
		{
			if(sounds == null || note < 0 || note >= sounds.length || sounds[note] == null)
			{
				// Asking for a missing sound 1 silences whatever is playing.
				if(note == 1 && currentSound >= 0)
				{
					stopPlayer( );
				}
				return;
			}

			if(currentSound >= 0 && player != null && player.getState() == Player.STARTED)
			{
				// sounds 0 and 1 loop, so a running one is left alone
				if(currentSound == note && (note == 0 || note == 1))
					return;

				stopPlayer( );
			}

			if(sounds[note] instanceof byte[])
			{
				// the last byte of the data selects the MIME subtype
				byte[] data = (byte[]) sounds[ note ];
				// The stream stops before the last byte, which is only the subtype index.
				InputStream is = new ByteArrayInputStream(data, 0, data.length - 1);
				Player newPlayer = null;
				try
				{
					(newPlayer = Manager.createPlayer(is, "audio/" + mimeSubtypes[ data[ data.length - 1 ] ])).realize( );
					newPlayer.prefetch();
					newPlayer.addPlayerListener(instance);
					// Sounds 0 and 1 loop without end (-1); every other sound plays once.
					newPlayer.setLoopCount(note != 1 && note != 0 ? 1 : -1);
					newPlayer.start( );
					currentSound = note;
					player = newPlayer;
				}
				catch(Exception e)
				{
					try
					{
						newPlayer.close();
					}
					catch(Exception e2) {}
				}
				finally
				{
					try
					{
						is.close( );
					}
					catch(IOException e) {}
				}
			}
			else
			{
				short[] buff=(short[]) sounds[note];
				try
				{
					// The three values are the note, the duration and the volume.
					Manager.playTone(buff[0], buff[1], buff[2]);
				}
				catch(Exception e) {}
			}
		}
		catch(Exception e) {}
	}

	/* sfx */ public static Object[ ] sounds;

	public static final void readSounds(DataInputStream dis) throws IOException
	{
		// Each record is a type byte, its payload, a short count of byte slot indices and a
		// trailing short; an unknown type ends the whole read.
		sounds = new Object [ 14 ];
		Object buffer;
		int i, j;
		for(i = dis.readShort( );
			   i-- > 0; )
		{
			try
			{
				switch(dis.readByte( ))
				{
				case 4:
					// The extra byte holds the MIME subtype index that playSound reads.
					buffer = new byte [ dis.readShort( ) + 1 ];
					dis.readFully((byte[]) buffer);
					break;
				case 5:
					short[] tone = new short[3];
					tone[0] = dis.readByte( );
					tone[1] = dis.readShort( );
					tone[2] = dis.readByte( );
					buffer = tone;
					break;
				default:
					return;
				}

				j = dis.readShort( );

				while(j-- > 0)
				{
					// Several slots can share one buffer object.
					sounds[ dis.readByte( ) ] = buffer;
				}

				dis.readShort( );
			}
			catch(Exception e) {}
		}
	}

	/******************** pixel data ********************/
	public static byte[] pixelData;
	public static final void readPixelData(DataInputStream dis) throws IOException
	{
		byte len;
		short num = dis.readShort();
		// The first short is the total entry count; each entry takes 4 stream bytes and one image
		// index byte.
		pixelData = new byte[num * 5];

		int pos = 0;
		for(short i = dis.readShort(); i > 0; --i)
		{
			num = dis.readShort();
			// The group's image index is offset past the fixed images and truncated to a byte.
			len = (byte) (dis.readByte() + fixedImageCount);

			for(short j = num; j > 0; --j)
			{
				dis.readFully(pixelData, pos, 4);
				pos += 4;

				pixelData[pos++] = len;
			}
		}
	}
}
