package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.AdServer;

// runs NET_Lizard in MicroEmulator's Headless host and works it as a user
// would: reads the screen shown, presses its commands and the phone's keys
final class Phone {
    /**
     * Each wait gives up after 20 seconds.
     */
    static final long TIMEOUT = 20000L;
    static AdServer server;
    static MIDlet midlet;
    // the screen last answered: the next one awaited is another
    static Displayable answered;

    static {
        // each test JVM keeps its record stores in a folder of its own
        File home = new File("target/phone-" + System.nanoTime());
        // Set in the static initializer, so the folder is in place before the first launch.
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
        // On a relaunch, the wait below must find the new instance, not the one that was running
        // before.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread() {
            public void run() {
                Headless.main(args.toArray(new String[0]));
            }
        };
        // A daemon thread, so the host does not keep the test JVM alive.
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // The launcher is also a MIDlet; only NET_Lizard counts.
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
        // Loaded through the MIDlet's loader, so each launch's own statics are read, not those of
        // the test's copy of the classes.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    // a static field of the launched MIDlet's classes
    static Object get(String className, String field) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        // Null as the target, because only static fields are read.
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
    static Displayable await(final String title) throws Exception {
        final Displayable[] seen = new Displayable[1];
        // A screen just pressed may still be current; it is not taken as the new one.
        waitFor("the screen " + title, () -> (seen[0] = current()) != null && seen[0] != answered
                && (title == null ? seen[0].getClass().getName().equals("unnamed.GameCanvas")
                        : title.equals(seen[0].getTitle())));
        return seen[0];
    }

    // presses the command with that label on the screen shown
    static void press(String label) throws Exception {
        Displayable d = current();
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> list = (Vector<?>) commands.invoke(d);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                // Set before the command is handled, so the next wait skips this screen.
                answered = d;
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    // waits for a screen that shows an image, and gives its texts
    static String awaitBanner() throws Exception {
        final Displayable[] seen = new Displayable[1];
        // The same layout as storeOk(): the image first and the text last.
        waitFor("a banner", () -> (seen[0] = current()) instanceof Form && seen[0] != answered
                && ((Form) seen[0]).size() > 1 && ((Form) seen[0]).get(0) instanceof ImageItem);
        Form f = (Form) seen[0];
        return ((StringItem) f.get(f.size() - 1)).getText();
    }

    // answers the disclaimer with an age and a gender (0 boy, 1 girl)
    static void register(String age, int gender) throws Exception {
        Displayable d = await("Welcome");
        ((TextField) ((Form) d).get(1)).setString(age);
        ((ChoiceGroup) ((Form) d).get(2)).setSelectedIndex(gender, true);
        press("OK");
    }

    // a first launch online: registered, the start offering seen, the game shown
    static void startOnline() throws Exception {
        launch(false);
        register("25", 0);
        await("Special offer");
        press("OK");
        awaitBanner();
        press("OK");
        await(null);
    }

    // the right soft key, the exit offering answered, and the MIDlet destroyed
    static void exitFromGame() throws Exception {
        key(GameCanvas.KEY_SOFT_RIGHT);
        awaitBanner();
        press("OK");
        awaitExit();
    }

    // NET_Lizard.exit() done: MIDlet destroyed, MicroEmulator's launcher in its place
    static void awaitExit() throws Exception {
        // exit() nulls instance; then the host puts its launcher back.
        waitFor("exit()", () -> get("unnamed.NET_Lizard", "instance") == null);
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    // the records of a record store, joined; null when there is none
    static String records(String name) throws Exception {
        // Up to 6 tries, 50 ms apart. After that the error is rethrown.
        for (int tries = 0; ; tries++) {
            try {
                String[] names = RecordStore.listRecordStores();
                // There is no store yet, so the waits keep polling.
                if (names == null || !Arrays.asList(names).contains(name)) {
                    return null;
                }
                RecordStore store = RecordStore.openRecordStore(name, false);
                StringBuffer all = new StringBuffer();
                RecordEnumeration e = store.enumerateRecords(null, null, false);
                while (e.hasNextElement()) {
                    // ISO-8859-1 maps each byte to one char, so the text reads byte for byte.
                    all.append(new String(e.nextRecord(), "ISO-8859-1"));
                }
                store.closeRecordStore();
                return all.toString();
            } catch (RuntimeException e) {
                // the MIDlet was writing that store at the same time
                if (tries == 5) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    // the game's call at game over, on a thread of its own as the game makes it
    static void gameOver() throws Exception {
        final Object game = get("unnamed.NET_Lizard", "instance");
        // The test thread stays free to answer the screens while the call runs.
        new Thread() {
            public void run() {
                try {
                    game.getClass().getMethod("suspendEngine").invoke(game);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    // waits for a new screen that asks a number, and gives its field
    static TextField awaitNumber() throws Exception {
        // The layout of showChoice() and readInput(): text first, then the field.
        waitFor("the number screen", () -> current() != answered && current() instanceof Form
                && ((Form) current()).size() == 2 && ((Form) current()).get(1) instanceof TextField);
        return (TextField) ((Form) current()).get(1);
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        // Polled every 20 ms until done or TIMEOUT.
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
