package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import stubs.AdServer;

// media mode 1 in the texts: the start goes over one kept-open connection to
// port 82, the game-over and exit runs work alike, and their kept reports go
// over that connection at the next start
public class SocketModeTest {
    @Test
    public void theRunsGoOverOneConnection() throws Exception {
        AdServer server = Phone.startServer();
        String[] texts = server.texts.split("\n", -1);
        texts[33] = "1";
        server.texts = String.join("\n", texts);
        Phone.startOnline();
        Phone.exitFromGame();
        assertEquals(0, server.socketConnections);

        server.received.clear();
        Phone.launch(false);
        Phone.await("Special offer");
        Phone.press("OK");
        assertEquals("Start offer: the full game for free!", Phone.awaitBanner());
        Phone.press("OK");
        Displayable game = Phone.await(null);
        Phone.waitFor("the prefetch", () -> server.received.size() >= 10);
        for (String request : server.received.toArray(new String[0])) {
            assertTrue(request, request.startsWith("socket /ia/"));
        }
        assertTrue(String.valueOf(server.received), server.received.get(0).startsWith("socket /ia/ClientStart?ca=5&"));
        assertTrue(server.reports.get(server.reports.size() - 1).endsWith("/ed=1-1"));
        assertEquals(1, server.socketConnections);

        Phone.gameOver();
        assertEquals("Game over? Try again with extra lives!", Phone.awaitBanner());
        Phone.press("OK");
        Phone.waitFor("the game screen", () -> Phone.current() == game);
        Phone.exitFromGame();

        Phone.launch(false);
        Phone.await("Special offer");
        Phone.waitFor("the kept reports", () -> server.received.toString().indexOf("socket /ia/OfflineReport?") >= 0);
        assertEquals(2, server.socketConnections);
    }
}
