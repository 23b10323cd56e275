// Starts MicroEmulator's phone window with the arguments given. MicroEmulator
// ends the JVM when its window closes without destroying the MIDlet, so a
// shutdown hook hands the running MIDlet its destroyApp() first.

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

public class Emulator {
    public static void main(String[] args) {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet != null && midlet.getClass().getName().equals("unnamed.NET_Lizard")) {
                    try {
                        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Main.main(args);
    }
}
