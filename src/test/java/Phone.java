import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * MicroEmulator's headless phone (default device, 176x220) inside the test JVM:
 * the real MIDP Image, Graphics and RecordStore, with record stores kept in memory.
 * Start it once per test class; Surefire gives each test class a fresh JVM.
 */
public final class Phone {

    private Phone() {
    }

    /** Makes the MIDP API usable (the emulator's launcher becomes the current MIDlet). */
    public static void start() {
        Headless.main(new String[0]);
    }

    /**
     * Starts the MIDlet class from the test's own class path (--usesystemclassloader),
     * so the test and the MIDlet share static fields. MIDlet-Version comes from the
     * system property midlet.version, which the pom sets to the project version.
     */
    public static MIDlet start(String midletClass) throws Exception {
        // The JAD holds only the MIDlet-Version line, and the file is removed when the JVM exits.
        File jad = File.createTempFile("phone", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Version: " + System.getProperty("midlet.version", "1.0.0") + "\n");
        w.close();
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), midletClass});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Headless.main returns with whichever MIDlet is current. The start counts as failed
        // unless that MIDlet's class name is exactly the one given.
        if (m == null || !m.getClass().getName().equals(midletClass)) {
            throw new IllegalStateException(midletClass + " did not start");
        }
        return m;
    }

    /** Key codes as the emulator sends them: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys, 48..57, 35, 42. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** A copy of the phone's screen as last painted (null before the first paint). */
    public static BufferedImage screen() {
        // The display image is cast to the J2SE image class to reach its AWT image.
        J2SEMutableImage s = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        if (s == null) {
            return null;
        }
        // The screen is drawn into a fresh RGB image, so later paints do not change what the
        // caller holds. Alpha is dropped.
        BufferedImage b = new BufferedImage(s.getWidth(), s.getHeight(), BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(s.getImage(), 0, 0, null);
        return b;
    }

    /**
     * Keys go to the display of whichever MIDlet is current at the moment of the call.
     */
    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
