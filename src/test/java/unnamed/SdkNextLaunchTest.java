package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.AdServer;

// next launch: the stored client id is sent; a new texts version brings the language page,
// whose texts are used and kept
public class SdkNextLaunchTest {
    @Test
    public void sendsTheClientIdAndTakesNewTexts() throws Exception {
        AdServer server = Phone.startServer();
        Phone.startOnline();
        Phone.exitFromGame();

        server.textsVersion = "2";
        server.texts = server.texts.replace("Special offer", "Offer of the day");
        server.received.clear();
        Phone.launch(false);
        Phone.await("Offer of the day");
        assertTrue(server.received.get(0), server.received.get(0).endsWith("&ci=1000"));
        assertTrue(server.received.get(1), server.received.get(1).startsWith("/ia/LanguageFile?la=en&sv=2&"));
        assertTrue(Phone.records("IALanguageTexts").indexOf("Offer of the day") > 0);
    }
}
