package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import stubs.AdServer;

// status -1 from ClientStart: the SDK is off for the run and the game starts at once
public class SdkOffTest {
    @Test
    public void theGameStartsAtOnce() throws Exception {
        AdServer server = Phone.startServer();
        server.status = "-1";
        Phone.launch(false);
        Phone.await(null);
        assertNull(Phone.get("app.AppState", "screen"));
        assertEquals(1, server.received.size());
    }
}
