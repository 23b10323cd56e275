package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

// Exit on an SDK screen: startup returns 1 and the program leaves through exit()
public class SdkExitTest {
    @Test
    public void exitOnTheStartOfferingLeaves() throws Exception {
        Phone.startServer();
        Phone.launch(false);
        Phone.register("30", 0);
        Phone.await("Special offer");
        Phone.press("OK");
        Phone.awaitBanner();
        Phone.press("Exit");
        Phone.awaitExit();
        assertNull(Phone.get("unnamed.NET_Lizard", "engine"));
        assertNull(Phone.get("unnamed.GameEngine", "session"));
    }
}
