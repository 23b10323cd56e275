package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

// server down at the first launch: the error notice shows and the program leaves
public class SdkServerDownTest {
    @Test
    public void theErrorShowsAndTheProgramLeaves() throws Exception {
        Phone.launch(false);
        Phone.waitFor("the error notice", () -> Phone.current() instanceof Form);
        assertEquals("Could not reach the server. Please check your connection and start again.",
                ((StringItem) ((Form) Phone.current()).get(0)).getText());
        Phone.awaitExit();
        assertEquals(null, Phone.get("unnamed.GameEngine", "session"));
    }
}
