/*
 * Runs offering indexes 1 to 3 in turn while the game goes on. For each, it requests the offering
 * page and saves the raw text, or an empty string when there is no answer, through the current
 * SplashLoader. It then parses that text. When parsing succeeds, it reads offeringFields,
 * offeringItems and imageIds and fetches each item's media for types 1 and 2. It then fetches
 * every listed image and saves both lists. An exception anywhere ends the whole loop.
 */
package unnamed;

import java.util.Vector;

import app.AppState;

// the SDK's prefetch worker: fetches the first, game-over and last offerings
// and their media while the game runs, and stores them where SplashLoader
// reads them back for AppState.suspend() and AppState.shutdown()
public final class ImageFetcher implements Runnable {
    public static int fieldStart;
    public static int fieldEnd;
    /**
     * Element 0 is sent as the ca parameter of every media request for the offering.
     */
    public static String[] offeringFields;
    public static Vector[] offeringItems;
    public static String[] choiceLabels;
    public static String[] imageIds;

    /**
     * Sets all four parse results to null; run() would then fail on the next read of them until a
     * parse fills them again.
     */
    public static void clearCache() {
        offeringFields = null;
        offeringItems = null;
        choiceLabels = null;
        imageIds = null;
    }

    public final void run() {
        SplashLoader loader = AppState.loader;
        try {
            // offering index 1 is the first offering, 2 the game-over one, 3 the last one
            for (int oi = 1; oi <= 3; ++oi) {
                String[] params = new String[]{"ca", "0", "oi", String.valueOf(oi), "w", AppState.screenWidth, "h",
                        AppState.screenHeight, "v", "189722", "cn", AppState.campaign, "s",
                        SplashLoader.statusFields[0], "ci", AppState.clientId};
                byte[] answer = this.request(loader, AppState.offeringPage, params);
                // No answer still saves and parses an empty text, which replaces any text stored
                // earlier in that slot.
                String text = answer == null ? "" : new String(answer, "UTF-8");
                // Slot 6 + oi gives slots 7, 8 and 9; the text is saved before parsing, so it is
                // kept even when parsing fails.
                loader.saveSetting(AppState.useBackup, text, 6 + oi);
                if (!loader.parseSettings(text, true, true)) {
                    continue;
                }
                String campaign = offeringFields[0];
                Vector[] items = offeringItems;
                String[] ids = imageIds;
                for (int i = 0; i < items.length; ++i) {
                    // Each item's first element is a vector whose element 0 is the type and
                    // elements 2 and 3 are media ids; an id of "-1" is skipped.
                    Vector item = (Vector) items[i].elementAt(0);
                    String type = (String) item.elementAt(0);
                    if (!type.equals("1") && !type.equals("2")) {
                        continue;
                    }
                    Vector media = new Vector();
                    for (int k = 2; k <= 3; ++k) {
                        String id = (String) item.elementAt(k);
                        if (!id.equals("-1")) {
                            // Element 2 is sent as ii and element 3 as ai; a failed request is
                            // left out, so the list holds zero to two entries.
                            byte[] bytes = this.request(loader, AppState.mediaPage, new String[]{"cn",
                                    AppState.campaign, "ca", campaign, k == 2 ? "ii" : "ai", id, "w",
                                    AppState.screenWidth, "h", AppState.screenHeight});
                            if (bytes != null) {
                                media.addElement(bytes);
                            }
                        }
                    }
                    // The boolean marks the offering's first item.
                    loader.saveMediaList(AppState.useBackup, oi, i == 0, media);
                }
                Vector images = new Vector();
                // Failed requests add null, so the list stays in the order of ids.
                for (int i = 0; i < ids.length; ++i) {
                    images.addElement(this.request(loader, AppState.mediaPage, new String[]{"cn", AppState.campaign,
                            "ca", campaign, "in", ids[i], "w", AppState.screenWidth, "h", AppState.screenHeight}));
                }
                if (ids.length != 0) {
                    loader.saveImages(images, AppState.useBackup);
                }
            }
        } catch (Exception e) {
        }
    }

    private byte[] request(SplashLoader loader, String page, String[] params) throws Exception {
        // Mode 1 uses a socket request on baseUrl; any other mode uses HTTP on cgiUrl.
        if (AppState.mediaMode == 1) {
            return loader.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                    .append(page).toString(), params, false), "");
        }
        return SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                .append(page).toString(), params, false), "");
    }
}
