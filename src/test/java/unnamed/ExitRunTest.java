package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// exit: the right soft key shows the last offering and keeps its report, then
// destroyApp() stops the engine, releases the audio and closes the session
public class ExitRunTest {
    @Test
    public void showsTheLastOfferingThenEndsTheProgram() throws Exception {
        Phone.startServer();
        Phone.startOnline();
        Phone.waitFor("the prefetch", () -> Phone.records("cur_IALastOfferingMedia") != null);
        // Captured now, because destroyApp() nulls this field.
        Object engine = Phone.get("unnamed.NET_Lizard", "engine");
        Phone.key(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals("Before you go: the sequel is out.", Phone.awaitBanner());
        Phone.press("OK");
        Phone.awaitExit();
        assertNull(Phone.get("unnamed.NET_Lizard", "engine"));
        // running is private and read by reflection.
        java.lang.reflect.Field running = engine.getClass().getDeclaredField("running");
        running.setAccessible(true);
        assertEquals(Boolean.FALSE, running.get(engine));
        assertNull(Phone.get("unnamed.AudioPlayer", "players"));
        assertEquals(Boolean.FALSE, Phone.get("unnamed.Session", "active"));
        String kept = Phone.records("IAOfflineReport");
        // oi=3 is the last offering. Its report is kept in the store.
        assertTrue(kept, kept.indexOf("/ca=5/oi=3/") > 0 && kept.endsWith("/ed=1-1"));
    }
}
