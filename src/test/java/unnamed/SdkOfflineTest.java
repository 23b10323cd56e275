package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.AdServer;

// server down at a later launch: the stored offering shows offline and the report is kept;
// the next launch online sends the kept reports and, on offlineReportOK, clears the stores
public class SdkOfflineTest {
    @Test
    public void showsOfflineKeepsTheReportAndSendsItLater() throws Exception {
        AdServer server = Phone.startServer();
        Phone.startOnline();
        Phone.exitFromGame();

        server.stop();
        Phone.launch(false);
        assertEquals("Start offer: the full game for free!", Phone.awaitBanner());
        Phone.await(null);
        String kept = Phone.records("IAOfflineReport");
        assertTrue(kept, kept.indexOf("/ca=5/oi=0/") > 0 && kept.endsWith("/ed=1-1"));
        assertTrue(Phone.records("IAStartOffReport").indexOf("ClientStart?ca=5&") > 0);
        Phone.exitFromGame();

        server.start(80, 82);
        server.received.clear();
        Phone.launch(false);
        Phone.await("Special offer");
        String sent = null;
        for (String request : server.received.toArray(new String[0])) {
            if (request.startsWith("/ia/OfflineReport?")) {
                sent = request;
            }
        }
        assertTrue(server.received.toString(), sent != null && sent.indexOf(" ClientStart?ca=5&") > 0 && sent.indexOf("/ed=1-1") > 0);
        assertTrue(server.reports.size() >= 2);
        assertNull(Phone.records("IAOfflineReport"));
        assertNull(Phone.records("IAStartOffReport"));
    }
}
