package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import stubs.AdServer;

// an offering of choices: the chosen action is reported; 6 opens its link, 2 calls
// its number, 1 (SMS) and 7 (coupon) ask a phone number, Cancel reports 0, and a
// number given is stored and offered the next time
public class ChoicesTest {
    /**
     * Each choice label starts with its action code: 1 SMS, 7 coupon, 6 link, 2 call.
     */
    static final String CHOICES = "|0|0|Pick one|0|1|4|0|Our offers|Choose what you like|4|1Get the news by SMS|"
            + "7Get a coupon|6Visit the site http://localhost/ia/site|2Call us http5551234|0|";

    /**
     * Item 0 is the offering text and item 1 the choice group.
     */
    static void choose(int index) throws Exception {
        Form form = (Form) Phone.await("Our offers");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(index, true);
        Phone.press("OK");
    }

    @Test
    public void eachActionIsReportedAndDone() throws Exception {
        final List<String> requests = new Vector<String>();
        // The host reports each platform request as a message. The part after ": " is the
        // requested URL.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.add(text.substring(text.indexOf(": ") + 2));
            }
        });
        AdServer server = Phone.startServer();
        // Offerings 0 to 3 are all the same, so the start, game-over and exit runs all show these
        // choices.
        for (int oi = 0; oi <= 3; oi++) {
            server.offerings.put(String.valueOf(oi), "5|" + oi + CHOICES);
        }
        Phone.launch(false);
        Phone.register("40", 0);
        Phone.await("Special offer");
        Phone.press("OK");

        // SMS at the start: asked until a number parses, sent in the report
        choose(0);
        // "abc" does not parse, so the number is asked again with an empty field.
        Phone.awaitNumber().setString("abc");
        Phone.press("OK");
        TextField number = Phone.awaitNumber();
        assertEquals("", number.getString());
        number.setString("+4912345");
        Phone.press("OK");
        Phone.waitFor("the report", () -> server.reports.size() == 1);
        assertTrue(server.reports.get(0), server.reports.get(0).endsWith("/ed=1-4-1-+4912345"));
        Displayable game = Phone.await(null);
        // Game over shows only stored offerings, so the prefetch must be done first.
        Phone.waitFor("the prefetch", () -> Phone.records("cur_IALastOfferingDetails") != null);

        // game over: the coupon cancelled reports 0
        Phone.gameOver();
        choose(1);
        Phone.awaitNumber();
        Phone.press("Cancel");
        // The game-over report is kept in the store, not sent to the server.
        Phone.waitFor("the report", () -> String.valueOf(Phone.records("IAOfflineReport")).endsWith("/ed=2-5-4-2-0"));
        Phone.waitFor("the game screen", () -> Phone.current() == game);

        // game over: the call
        Phone.gameOver();
        choose(3);
        Phone.await("Done");
        Phone.press("OK");
        Phone.waitFor("the call", () -> requests.contains("tel:5551234"));
        Phone.waitFor("the game screen", () -> Phone.current() == game);

        // game over: the SMS number given at the start is offered
        Phone.gameOver();
        choose(0);
        assertEquals("+4912345", Phone.awaitNumber().getString());
        Phone.press("OK");
        Phone.waitFor("the report", () -> Phone.records("IAOfflineReport").indexOf("/ed=2-5-4-1-+4912345") > 0);
        Phone.waitFor("the game screen", () -> Phone.current() == game);

        // exit: the link opens
        Phone.key(GameCanvas.KEY_SOFT_RIGHT);
        choose(2);
        Phone.await("Done");
        Phone.press("OK");
        // The first request was the call; the second is the link.
        Phone.waitFor("the link", () -> requests.size() == 2);
        assertTrue(requests.get(1), requests.get(1).matches("http://localhost/ia/UpdateStatus/cn=1/ca=5/oi=1/.*/ed=1-4-3"));
        Phone.awaitExit();
    }
}
