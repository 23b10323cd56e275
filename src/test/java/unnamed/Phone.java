package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.AdServer;

// runs NET_Lizard in MicroEmulator's Headless host and works it as a user
// would: reads the screen shown, presses its commands and the phone's keys
final class Phone {
    static final long TIMEOUT = 20000L;
    static AdServer server;
    static MIDlet midlet;

    static {
        // each test JVM keeps its record stores in a folder of its own
        File home = new File("target/phone-" + System.nanoTime());
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
    }

    static AdServer startServer() throws Exception {
        server = new AdServer();
        server.start(80, 82);
        return server;
    }

    // starts a new launch; sharedClasses: the test sees the MIDlet's own classes
    // (one launch a JVM), else each launch loads them anew as a phone does
    static void launch(boolean sharedClasses) throws Exception {
        final List<String> args = new ArrayList<String>();
        args.add("--rms");
        args.add("file");
        if (sharedClasses) {
            args.add("--usesystemclassloader");
        }
        args.add("--propertiesjad");
        args.add("target/NET_Lizard.jad");
        args.add("unnamed.NET_Lizard");
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread() {
            public void run() {
                Headless.main(args.toArray(new String[0]));
            }
        };
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("unnamed.NET_Lizard")) {
                midlet = m;
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    // a static field of the launched MIDlet's classes
    static Object get(String className, String field) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String className, String field, Object value) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    // waits until a screen with that title is shown; null waits for the game screen
    static Displayable await(String title) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && (title == null ? d.getClass().getName().equals("unnamed.GameCanvas")
                    : title.equals(d.getTitle()))) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen " + title + ", shown: " + (current() == null ? null : current().getTitle()));
    }

    // presses the command with that label on the screen shown
    static void press(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> list = (Vector<?>) commands.invoke(d);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    interface Check {
        boolean done() throws Exception;
    }
}
