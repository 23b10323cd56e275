package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

// game over: the game's call shows the stored game-over offering, keeps the
// report and gives the game screen back
public class GameOverRunTest {
    @Test
    public void showsTheGameOverOfferingAndGivesTheGameBack() throws Exception {
        Phone.startServer();
        Phone.startOnline();
        Displayable game = Phone.current();
        // Without the stored offerings there is no game-over banner to show.
        Phone.waitFor("the prefetch", () -> Phone.records("cur_IALastOfferingMedia") != null);
        Phone.gameOver();
        assertEquals("Game over? Try again with extra lives!", Phone.awaitBanner());
        Phone.press("OK");
        Phone.waitFor("the game screen", () -> Phone.current() == game);
        String kept = Phone.records("IAOfflineReport");
        // oi=2 is the game-over offering.
        assertTrue(kept, kept.indexOf("/ca=5/oi=2/") > 0 && kept.endsWith("/ed=2-5-1"));
    }
}
