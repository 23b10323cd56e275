package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.AdServer;

// first launch, server up
public class SdkStartTest {
    @Test
    public void registersShowsTheStartOfferingReportsAndGoesOn() throws Exception {
        AdServer server = Phone.startServer();
        Phone.launch(false);
        Phone.register("", 1);
        Phone.register("200", 1);
        Phone.register("25", 1);
        Phone.await("Special offer");
        Phone.press("OK");
        assertEquals("Start offer: the full game for free!", Phone.awaitBanner());
        Phone.press("OK");
        Phone.await(null);

        int registrations = 0;
        for (String request : server.received.toArray(new String[0])) {
            if (request.indexOf("ClientStart") >= 0 && request.indexOf("&a=") >= 0) {
                registrations++;
                assertTrue(request, request.indexOf("&a=25&g=girl&") > 0);
            }
        }
        assertEquals(1, registrations);
        assertEquals("a=25&g=girl", server.clients.get("1000"));
        assertEquals(1, server.reports.size());
        assertTrue(server.reports.get(0), server.reports.get(0).matches("/cn=1/s=1/ca=5/oi=0/.*/ci=1000/ed=1-1"));
        Phone.waitFor("startApp to end", () -> Integer.valueOf(1).equals(Phone.get("unnamed.NET_Lizard", "state")));
    }
}
