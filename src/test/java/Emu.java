import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test harness: runs the real MIDlet inside MicroEmulator without a window. */
public final class Emu {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final List<String> platformRequests = new ArrayList<String>();
    static NoUiDisplayComponent display;
    static Common common;

    /** Starts the MIDlet with file RMS kept under rmsHome (null: memory) and waits for the main menu. */
    public static GoalsScreen start(String rmsHome, String... extra) throws Exception {
        if (rmsHome != null)
            System.setProperty("user.home", rmsHome);
        display = new NoUiDisplayComponent();
        EmulatorContext ctx = new EmulatorContext() {
            InputMethod im = new J2SEInputMethod();
            DeviceDisplay dd = new J2SEDeviceDisplay(this);
            FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
            public boolean platformRequest(String url) { platformRequests.add(url); return false; }
        };
        common = new Common(ctx);
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add(rmsHome == null ? "memory" : "file");
        params.add("--appclassloader");
        params.add("system");
        params.add("App");
        for (String e : extra)
            params.add(e);
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        common.initMIDlet(true);
        waitFor(new Check() { public boolean ok() { return screen() != null && screen().state == 0 && BaseScreen.canvas.layers[0] == screen() && BaseScreen.canvas.dirty; } });
        return screen();
    }

    public interface Check { boolean ok() throws Exception; }

    /** Waits up to 20 s for the condition; fails the test otherwise. */
    public static void waitFor(Check c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.ok())
                    return;
            } catch (RuntimeException ignored) {
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    public static GoalsScreen screen() {
        return BaseScreen.canvas == null ? null : (GoalsScreen) BaseScreen.canvas.layers[0];
    }

    public static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    public static void key(int code) throws Exception {
        access().keyPressed(code);
        Thread.sleep(60);
        access().keyReleased(code);
        Thread.sleep(200);
    }

    /** Presses the keys in order, waits until the menus reach the state, then until it is entered. */
    public static void keys(int state, int... codes) throws Exception {
        for (int c : codes)
            key(c);
        final int s = state;
        waitFor(new Check() { public boolean ok() { return screen().state == s; } });
        Thread.sleep(300);
    }

    /** A private field's value, for timing keys and checking what the screens keep. */
    public static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The lines of item k of the screen's text panel n, joined by the spaces that wrapping took out. */
    public static String panelText(int n, int k) throws Exception {
        TextPanel panel = (TextPanel) ((java.util.Vector) field(screen(), "screenItems")).elementAt(n);
        StringBuilder text = new StringBuilder();
        for (byte[] line : (byte[][]) panel.items[k])
            text.append(text.length() == 0 ? "" : " ").append(GameBase.toText(line));
        return text.toString();
    }

    public static BufferedImage image() {
        return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
    }
}
