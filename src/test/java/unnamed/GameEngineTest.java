/*
 * Launches the game twice with launch(false), so each launch loads its classes anew and only
 * stored records carry values across. The first launch checks the started state, changes two
 * settings and exits with the right soft key. The second launch checks that the changed values
 * came back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameEngineTest {
    // start: settings loaded, session open, game screen, audio for the engine;
    // the right soft key leaves through exit() and destroyApp(), which saves
    // the settings; the next launch reads them back
    @Test
    public void startAndExitKeepTheSettings() throws Exception {
        Phone.startServer().status = "-1";
        Phone.launch(false);
        Phone.await(null);
        Object engine = Phone.get("unnamed.NET_Lizard", "engine");
        assertEquals(Boolean.TRUE, Phone.get("unnamed.Session", "active"));
        assertNotNull(Phone.get("unnamed.GameEngine", "session"));
        assertEquals(engine, Phone.get("unnamed.AudioPlayer", "engine"));
        assertEquals((byte) 2, Phone.get("unnamed.AppCanvas", "settingLevel"));
        // Changed from the loaded 2, and sound turned off, so the second launch can tell saved
        // values from freshly loaded ones.
        Phone.set("unnamed.AppCanvas", "settingLevel", (byte) 1);
        Phone.set("unnamed.ResourceManager", "soundOn", false);

        Phone.key(GameCanvas.KEY_SOFT_RIGHT);
        Phone.awaitExit();
        assertEquals(Boolean.FALSE, Phone.get("unnamed.Session", "active"));
        // After exit the audio player object remains, but its players are released.
        assertNotNull(Phone.get("unnamed.AudioPlayer", "instance"));
        assertEquals(null, Phone.get("unnamed.AudioPlayer", "players"));

        Phone.launch(false);
        Phone.await(null);
        // 1 rather than 2 proves the value was read back from the saved record.
        assertEquals((byte) 1, Phone.get("unnamed.AppCanvas", "settingLevel"));
        assertFalse((Boolean) Phone.get("unnamed.ResourceManager", "soundOn"));
        assertTrue((Boolean) Phone.get("unnamed.Session", "active"));
    }
}
