package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import stubs.AdServer;

// the third command on an offering asks a number until one parses, stores it,
// reports it as 1-6-<number>-, shows the done screen and gives the offering back
public class NumberEntryTest {
    @Test
    public void asksStoresAndReportsTheNumber() throws Exception {
        AdServer server = Phone.startServer();
        Phone.launch(false);
        Phone.register("25", 0);
        Phone.await("Special offer");
        Phone.press("OK");
        Phone.awaitBanner();
        Displayable offering = Phone.current();
        Phone.waitFor("the start report", () -> server.reports.size() == 1);

        // numberCommand's label. It starts number entry on a thread of its own while the start run
        // waits.
        Phone.press("Enter number");
        // "12a" does not parse, so the number is asked again.
        Phone.awaitNumber().setString("12a");
        Phone.press("OK");
        Phone.awaitNumber().setString("+4955512");
        Phone.press("OK");
        Phone.await("Done");
        Phone.press("OK");
        // The nested run gives back the offering screen it found.
        Phone.waitFor("the offering again", () -> Phone.current() == offering);
        String kept = Phone.records("IAOfflineReport");
        assertTrue(kept, kept.matches("(?s).*/ca=5/oi=0/.*/ed=1-6-\\+4955512-"));
        assertEquals("+4955512", Phone.records("IACouponPhone"));

        // The start run still waits on its offering. This answer lets it go on to the game.
        Phone.press("OK");
        Phone.await(null);
    }
}
