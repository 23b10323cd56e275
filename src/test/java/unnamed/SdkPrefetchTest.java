package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.AdServer;

// after a start online, the first, game-over and last offerings and their media are stored
public class SdkPrefetchTest {
    @Test
    public void storesTheOfferingsAndTheirMedia() throws Exception {
        AdServer server = Phone.startServer();
        server.offerings.put("2", "NoMoreOfferings");
        Phone.startOnline();
        Phone.waitFor("the prefetch", () -> Phone.records("cur_IALastOfferingMedia") != null);
        assertEquals(server.offerings.get("1"), Phone.records("cur_IAFirstOfferingDetails"));
        assertEquals("NoMoreOfferings", Phone.records("cur_IAGameOverOfferingDetails"));
        assertEquals(server.offerings.get("3"), Phone.records("cur_IALastOfferingDetails"));
        assertTrue(Phone.records("cur_IAFirstOfferingMedia").startsWith("\u0089PNG"));
        assertEquals(null, Phone.records("cur_IAGameOverOfferingMedia"));
        assertTrue(Phone.records("cur_IALastOfferingMedia").startsWith("\u0089PNG"));
    }
}
