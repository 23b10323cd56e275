/*
 * Loads the localized texts and server settings, then, on a background thread, runs the client's
 * start-up exchange with a server and shows offerings through AppState screens. run() branches on
 * AppState.screenState. State 1 goes through runSession: it restores persisted status, client id
 * and cached offerings from RMS record stores, registers or refreshes with the server over HTTP
 * (or a raw socket when AppState.mediaMode is 1), and parses '|'-separated replies into the static
 * statusFields and offeringFields arrays. processState then walks the offering items, fetches or
 * replays media, and either sends a '-'-joined report to the update page or queues it in the
 * "IAOfflineReport" store. Queued records are posted in one request later, and all report stores
 * are deleted once the server answers with "offlineReportOK". Prefixed stores are chosen as "cur_"
 * or "next_" by AppState.useBackup, and parseSettings can fill ImageFetcher's static fields
 * instead of this class's own.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import app.AppState;

/**
 * Most state is static, so it outlives any one instance and is shared with ImageFetcher through
 * parseSettings and nextField; only the socket objects, the URL host, the parsed item list and the
 * report buffer belong to an instance.
 */
public final class SplashLoader implements Runnable {
    /**
     * Timestamp read from "IAMaxValuesOffReport" by loadMaxValues; runSession sends it as the "d="
     * value of the queued counter reports.
     */
    private static long maxReportTime;
    /**
     * Incremented when a media item is replayed in state 3, then written to
     * "IABannerUpdateStatusOffRep" by saveUpdateStatus(2).
     */
    private static int bannerUpdateStatus = 0;
    /**
     * Incremented when state 3 has no offering to show, then written to
     * "IAEmptyUpdateStatusOffRep" by saveUpdateStatus(1).
     */
    private static int emptyUpdateStatus = 0;
    /**
     * Filled by loadUpdateStatus(2); a positive value makes runSession queue one counter report
     * with "ed=1-2" and reset it to 0. resetCounters also zeroes it.
     */
    private static int bannerStatusCount = 0;
    /**
     * Filled by loadUpdateStatus(1); a positive value makes runSession queue one counter report
     * with an empty "ed" and reset it to 0.
     */
    private static int emptyStatusCount = 0;
    /**
     * First boolean of "IAMaxValuesOffReport", i.e. the value reportDirtyFlag had when
     * saveMaxValues ran; its negation is passed as the last flag of saveOfflineReport for counter
     * reports, so when it is true the "s=" segment is stripped from them.
     */
    private static boolean hasLegacyReport;
    /**
     * Socket opened by socketRequest and reused by later calls until reconnectNeeded is set;
     * processState closes it together with the three streams below.
     */
    public SocketConnection socket;
    public DataOutputStream socketOut;
    public DataInputStream socketIn;
    public InputStreamReader socketReader;
    /**
     * When true, the next socketRequest opens a new connection instead of reusing the open socket;
     * runSession and flushOfflineReports set it, and socketRequest clears it once the input stream
     * is open.
     */
    private static boolean reconnectNeeded;
    /**
     * Host name cut out of the start URL by parseStartUrl; used for the socket address and for the
     * page URL opened by a choice with action code 6.
     */
    private String host;
    /**
     * "host:port" string built by socketRequest; used both as the socket address and as the HTTP
     * Host header.
     */
    private String socketHost;
    public static String baseUrl;
    public static String startUrl;
    public static String cgiUrl;
    /**
     * Every Set-Cookie value seen by httpRequest or openHttpReader is appended here followed by ";
     * ", and the whole string is sent back as a "cookie" header on later HTTP requests; the shown
     * code only appends to it.
     */
    public static String cookies = "";
    /**
     * Set by prepareFinalState once the last-offering text has been picked, cleared again whenever
     * state 4 finishes; it decides whether state 3 loads that text or leaves nextText empty.
     */
    private static boolean startReported = false;
    /**
     * The start offering stored in setting slot 6, loaded by runSession; sendStartReport reuses it
     * as nextText instead of asking the server again.
     */
    private String offeringText = "";
    /**
     * Offering text that processState hands to parseSettings; set by sendStartReport,
     * prepareFinalState or the state 4 branch.
     */
    private String nextText = "";
    /**
     * Raw status reply (or the stored copy from slot 5) that parseStatus splits into statusFields;
     * saved back to slot 5 when reportDirtyFlag is clear.
     */
    private String responseText = "";
    /**
     * Campaign id of the cached start offering, or "0" when none is stored; sent as "ca" and
     * checked by sendStartReport to decide whether to fetch a new offering.
     */
    private String currentCampaign;
    /**
     * Background ImageFetcher started by processState or the item handlers; run() drops it and
     * clears the ImageFetcher cache after state 1.
     */
    private ImageFetcher worker = null;
    /**
     * Stops a second ImageFetcher thread from being started during state 3 handling.
     */
    public static boolean workerStarted = false;
    /**
     * Set by collectCouponNumber when a number was entered; processState then tries
     * flushOfflineReports after queuing the report.
     */
    private boolean offlineMode = false;
    /**
     * One entry per offering item from parseSettings; each entry is a Vector whose only element is
     * the item's field Vector, whose element 0 is the type code as a string.
     */
    private Vector[] offeringItems;
    /**
     * Report slots filled while items are processed: slot 0 holds the running item count, later
     * slots hold item codes, choice indexes and entered numbers. They are joined with '-' into the
     * "ed" value of the update request.
     */
    private String[] reportBuffer;
    /**
     * Image ids read from the trailing fields of an offering when parseSettings is called with its
     * second flag set; each one is fetched separately from the media page in state 1.
     */
    private static String[] extraItems;
    /**
     * Number of items reported so far in the current buffer; written into reportBuffer[0] after
     * each handled item.
     */
    private static int reportIndex;
    /**
     * Labels of the last choice item parsed. The first character of each label is a one-digit
     * action code, and any text from "http" on is kept as that option's link.
     */
    private static String[] choiceLabels;
    /**
     * Media bytes fetched for the current item, saved as one joined record by saveMediaList.
     */
    private static Vector pendingMedia;
    /**
     * Parts split out of a stored media record by splitRecord: element 0 is the main media,
     * element 1 the optional extra.
     */
    private static Vector mediaList;
    public static boolean sessionFlag;
    /**
     * Result of the last parseStatus call; true also when status field 0 is -1, which runSession
     * treats as finished.
     */
    private static boolean responseOk;
    /**
     * Cursor of nextField for this class: fieldStart is where the next field begins and fieldEnd
     * the index of the '|' that ends it.
     */
    private static int fieldEnd;
    private static int fieldStart;
    /**
     * Fields of the status reply: 0 status (-1 ends the session), 1 client id, 2 whether number
     * entry is asked ("0" asks), 3 language, 4 texts version, 5 registration ("0" makes
     * parseStatus return false), 6 offering refresh ("0" refetches), 7 maximum attempts.
     */
    public static String[] statusFields = new String[8];
    /**
     * Header fields of the current offering: 0 campaign id ("ca"), 1 "oi" value, 4 text shown on
     * the loading screen, 6 item count, 7 count of extra image ids.
     */
    public static String[] offeringFields = new String[8];
    /**
     * Set when an item is handled outside state 1; at the end of processState it makes the form be
     * reset.
     */
    private static boolean needsRestart = false;
    /**
     * Texts version stored with the cached status; when the server reports a different
     * textsVersion, runSession downloads the language file.
     */
    private static String savedTextsVersion;
    private static String textsVersion;
    private static String language;
    public static String clientIdCache;
    /**
     * Which stored offering nextText came from: 0 start, 1 first, 2 game over, 3 last. Only 0
     * makes parseSettings read the extra image ids.
     */
    private static int nextState;

    /**
     * The constructor must run before run(), since initSettings sets host and the URL fields that
     * every request is built from.
     */
    public SplashLoader() {
        AppState.resultCode = 0;
        this.initSettings();
    }

    /**
     * Takes texts from the "IALanguageTexts" store when present, otherwise from JAD properties,
     * falling back to the bundled Strings.txt when any of them is missing.
     */
    private void initSettings() {
        try {
            String[] strArray;
            // loadLanguageTexts gives null when the store is missing, as on first launch, so this
            // branch reads the JAD properties.
            if ((strArray = this.loadLanguageTexts()) == null) {
                AppState.disclaimerError = AppState.midlet.getAppProperty("IA-X-errorInDisclaimerNotice");
                AppState.disclaimerTitle = AppState.midlet.getAppProperty("IA-X-disclaimerTitle");
                AppState.disclaimerText = AppState.midlet.getAppProperty("IA-X-disclaimerText");
                String okLabel = AppState.midlet.getAppProperty("IA-X-cmdOK");
                if (okLabel != null) {
                    AppState.okCommand = new Command(okLabel, Command.OK, 1);
                } else {
                    AppState.okCommand = new Command("OK", Command.OK, 1);
                }
                String exitLabel = AppState.midlet.getAppProperty("IA-X-cmdExit");
                if (exitLabel != null) {
                    AppState.exitCommand = new Command(exitLabel, Command.EXIT, 1);
                } else {
                    AppState.exitCommand = new Command("EXIT", Command.EXIT, 1);
                }
                AppState.disclaimerError = AppState.midlet.getAppProperty("IA-X-errorInDisclaimerNotice");
                AppState.offlinePage = AppState.midlet.getAppProperty("IA-X-offlineReportPageStr");
                AppState.offeringPage = AppState.midlet.getAppProperty("IA-X-getOfferingPageStr");
                AppState.mediaPage = AppState.midlet.getAppProperty("IA-X-mediaPageStr");
                AppState.updatePage = AppState.midlet.getAppProperty("IA-X-updateStatusPageStr");
                AppState.languagePage = AppState.midlet.getAppProperty("IA-X-languageFilePageStr");
                AppState.socketPort = AppState.midlet.getAppProperty("IA-X-socketPort");
                String firstUrl = AppState.midlet.getAppProperty("IA-X-firstURL");
                // If any required property is absent, all texts come from Strings.txt instead; the
                // JAD values read above then stay only where applySettings does not overwrite
                // them.
                if (firstUrl == null || AppState.disclaimerError == null || AppState.disclaimerTitle == null
                        || AppState.disclaimerText == null || okLabel == null || exitLabel == null
                        || AppState.offlinePage == null || AppState.offeringPage == null || AppState.mediaPage == null
                        || AppState.updatePage == null || AppState.languagePage == null || AppState.socketPort == null) {
                    strArray = this.loadDefaultStrings();
                    this.applySettings(strArray);
                }
                if (firstUrl != null) {
                    this.parseStartUrl(firstUrl);
                }
                // When every property was present strArray is still null, and saveLanguageTexts
                // writes nothing for null, so the JAD values are read again on the next start.
                this.saveLanguageTexts(strArray);
                return;
            }
            this.applySettings(strArray);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Maps the texts by fixed position, so strArray needs at least 42 entries; a shorter array
     * throws ArrayIndexOutOfBoundsException, which runSession catches to fall back to the
     * defaults.
     */
    private void applySettings(String[] strArray) {
        AppState.errorMessage = SplashLoader.trimLineEnd(strArray[0]);
        AppState.disclaimerError = SplashLoader.trimLineEnd(strArray[1]);
        AppState.loadingTitle = SplashLoader.trimLineEnd(strArray[2]);
        AppState.disclaimerTitle = SplashLoader.trimLineEnd(strArray[3]);
        AppState.disclaimerText = SplashLoader.trimLineEnd(strArray[4]);
        AppState.ageLabel = SplashLoader.trimLineEnd(strArray[5]);
        AppState.genderLabel = SplashLoader.trimLineEnd(strArray[6]);
        AppState.smsPrompt = SplashLoader.trimLineEnd(strArray[7]);
        AppState.couponPrompt = SplashLoader.trimLineEnd(strArray[8]);
        AppState.phoneLabel = SplashLoader.trimLineEnd(strArray[9]);
        AppState.doneTitle = SplashLoader.trimLineEnd(strArray[10]);
        AppState.textEleven = SplashLoader.trimLineEnd(strArray[11]);
        AppState.byteText = SplashLoader.trimLineEnd(strArray[12]);
        AppState.okCommand = new Command(SplashLoader.trimLineEnd(strArray[13]), Command.OK, 1);
        AppState.exitCommand = new Command(SplashLoader.trimLineEnd(strArray[14]), Command.EXIT, 1);
        AppState.numberCommand = new Command(SplashLoader.trimLineEnd(strArray[15]), Command.OK, 1);
        AppState.startText = SplashLoader.trimLineEnd(strArray[16]);
        // Entry 17 is read but its value is not kept.
        SplashLoader.trimLineEnd(strArray[17]);
        AppState.loadingText = SplashLoader.trimLineEnd(strArray[18]);
        AppState.retryText = SplashLoader.trimLineEnd(strArray[19]);
        AppState.choiceTexts = new String[2];
        AppState.choiceTexts[0] = SplashLoader.trimLineEnd(strArray[20]);
        AppState.choiceTexts[1] = SplashLoader.trimLineEnd(strArray[21]);
        AppState.cancelText = SplashLoader.trimLineEnd(strArray[22]);
        AppState.doneText = SplashLoader.trimLineEnd(strArray[23]);
        // Entry 24 is the start URL, from which the host and the three URL prefixes are derived.
        this.parseStartUrl(SplashLoader.trimLineEnd(strArray[24]));
        AppState.sessionTitle = SplashLoader.trimLineEnd(strArray[25]);
        AppState.layoutStyle = SplashLoader.trimLineEnd(strArray[26]);
        AppState.rightToLeft = false;
        // Right-to-left layout is on when the style text contains "right-to-left" anywhere.
        if (AppState.layoutStyle.indexOf("right-to-left") != -1) {
            AppState.rightToLeft = true;
        }
        String string;
        // maxRetries keeps its current value when the entry is empty or not a number.
        if (!(string = SplashLoader.trimLineEnd(strArray[27])).equals("")) {
            try {
                AppState.maxRetries = Integer.valueOf(string);
            } catch (Exception e) {
            }
        }
        AppState.bannerText = SplashLoader.trimLineEnd(strArray[28]);
        AppState.infoText = SplashLoader.trimLineEnd(strArray[29]);
        AppState.helpText = SplashLoader.trimLineEnd(strArray[30]);
        AppState.footerText = SplashLoader.trimLineEnd(strArray[31]);
        AppState.labelText = SplashLoader.trimLineEnd(strArray[32]);
        String modeText;
        // The mode from the texts is taken only when the current mode is neither 0 nor 1 (for
        // example the initial -1) and the entry is not empty; text that is not a number gives mode
        // 0.
        if ((AppState.mediaMode == -1 || AppState.mediaMode != 0 && AppState.mediaMode != 1)
                && !(modeText = SplashLoader.trimLineEnd(strArray[33])).equals("")) {
            try {
                AppState.mediaMode = Integer.valueOf(modeText);
            } catch (Exception e) {
                AppState.mediaMode = 0;
            }
        }
        AppState.keyText = SplashLoader.trimLineEnd(strArray[34]);
        AppState.orientation = SplashLoader.trimLineEnd(strArray[35]);
        AppState.inverted = false;
        if (AppState.orientation.indexOf("inverted") != -1) {
            AppState.inverted = true;
        }
        AppState.offlinePage = SplashLoader.trimLineEnd(strArray[36]);
        AppState.offeringPage = SplashLoader.trimLineEnd(strArray[37]);
        AppState.mediaPage = SplashLoader.trimLineEnd(strArray[38]);
        AppState.updatePage = SplashLoader.trimLineEnd(strArray[39]);
        AppState.languagePage = SplashLoader.trimLineEnd(strArray[40]);
        AppState.socketPort = SplashLoader.trimLineEnd(strArray[41]);
    }

    private void parseStartUrl(String url) {
        int pos = url.indexOf("?");
        AppState.fullUrl = url;
        if (pos >= 0) {
            AppState.fullUrl = url.substring(0, pos);
        }
        // Skips the 7 characters of the scheme; pos then marks the first '/' after the host.
        this.host = AppState.fullUrl.substring(7);
        pos = this.host.indexOf("/");
        if (pos != -1) {
            this.host = this.host.substring(0, pos);
        }
        SplashLoader.cgiUrl = AppState.fullUrl.substring(0, AppState.fullUrl.indexOf("ClientStart"));
        // pos is the host length here, so this keeps the path from its leading '/'.
        SplashLoader.startUrl = AppState.fullUrl.substring(7).substring(pos);
        url = SplashLoader.startUrl.substring(1);
        // url is the path without its leading '/', so indexOf("/") + 2 ends the cut just after the
        // first directory's closing '/'.
        SplashLoader.baseUrl = SplashLoader.startUrl.substring(0, url.indexOf("/") + 2);
    }

    /**
     * Null and empty give "". If a '\r' occurs anywhere, exactly one character is dropped from the
     * end, for lines split on '\n' from CRLF text: "OK\r" becomes "OK".
     */
    private static String trimLineEnd(String text) {
        if (text == null || text.equals("")) {
            return "";
        }
        if (text.indexOf("\r") != -1) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Runs the whole state-1 flow: restore status, use or refresh the cached status and start
     * offering, register when needed, update the language texts, then hand over to processState.
     * It returns the result code that run() ignores.
     */
    private byte runSession() {
        try {
            // Forces socketRequest to open a new connection for this session.
            SplashLoader.reconnectNeeded = true;
            // Restores statusCount, useBackup, retryAttempts and retryFlag; if the "IASDKstatus"
            // store is missing, the current AppState values stay.
            SplashLoader.loadStatus();
            AppState.clientId = this.loadClientId();
            // "-1" means no client id has been stored yet, so no cached status is used and the
            // flags are reset and persisted.
            if (!AppState.clientId.equals("-1")) {
                AppState.offlineFlag = false;
                // Two or more stored cycles flip between the "cur_" and "next_" store sets before
                // any prefixed setting is read.
                if (AppState.statusCount >= 2) {
                    AppState.useBackup = !AppState.useBackup;
                    SplashLoader.saveStatus();
                }
                this.responseText = this.loadSetting(5);
                if (this.responseText != null && !this.responseText.equals("")) {
                    responseOk = this.parseStatus(this.responseText);
                    AppState.offlineFlag = false;
                    savedTextsVersion = statusFields[4];
                    // Field 7 must be a number; a NumberFormatException falls through to the
                    // Throwable handler below.
                    AppState.maxAttempts = Integer.parseInt(statusFields[7]);
                    this.offeringText = this.loadSetting(6);
                    // Parses the cached start offering into offeringFields and extraItems; an
                    // empty text returns false and leaves them as they were.
                    this.parseSettings(this.offeringText, true, false);
                    AppState.hasMedia = false;
                    this.currentCampaign = "0";
                    // hasMedia is true only when a start offering was cached; its campaign id is
                    // then reported as "ca".
                    if (!this.offeringText.equals("")) {
                        AppState.hasMedia = true;
                        this.currentCampaign = offeringFields[0];
                    }
                } else {
                    AppState.offlineFlag = true;
                    AppState.hasMedia = false;
                    AppState.choiceFlag = false;
                    AppState.retryAttempts = 0;
                    SplashLoader.saveStatus();
                    this.currentCampaign = "0";
                }
            } else {
                AppState.hasMedia = false;
                AppState.choiceFlag = false;
                AppState.retryAttempts = 0;
                SplashLoader.saveStatus();
                this.currentCampaign = "0";
            }
            // In app mode 1 the finish screen is shown first when there is nothing cached or no
            // attempt is left. Example: maxAttempts 3 and retryAttempts 2 give 3 - 2 - 1 = 0, so
            // the screen is shown; a result code of 1 ends the session here.
            if (AppState.appMode == 1) {
                if (AppState.offlineFlag || !AppState.hasMedia || AppState.retryFlag
                        || AppState.maxAttempts - AppState.retryAttempts - 1 <= 0) {
                    AppState.finishScreen();
                    AppState.prepareDisplay();
                    AppState.waitOn(AppState.screen, -1L);
                    if (AppState.resultCode == 1) {
                        return AppState.resultCode;
                    }
                }
            } else {
                AppState.showErrorOnFail = true;
            }
            SplashLoader.loadMaxValues();
            SplashLoader.loadUpdateStatus(2);
            SplashLoader.loadUpdateStatus(1);
            // Counter reports carry the time saved with the last counter update, not the current
            // time.
            String string2 = new StringBuffer().append("d=").append(SplashLoader.maxReportTime).toString();
            if (bannerStatusCount > 0) {
                // The counter report has the form "d=<time>/s=<status>/oi=1/n=<count>"; with the
                // last flag false the "s=" segment is removed before storing.
                SplashLoader.saveOfflineReport(new StringBuffer().append(string2).append("/").append("s").append("=")
                        .append(statusFields[0]).append("/").append("oi").append("=1/").append("n").append("=")
                        .append(bannerStatusCount).toString(), "1-2", false, !SplashLoader.hasLegacyReport);
                bannerStatusCount = 0;
                SplashLoader.saveUpdateStatus(2);
            }
            if (emptyStatusCount > 0) {
                SplashLoader.saveOfflineReport(new StringBuffer().append(string2).append("/").append("s").append("=")
                        .append(statusFields[0]).append("/").append("oi").append("=1/").append("n").append("=")
                        .append(emptyStatusCount).toString(), "", false, !SplashLoader.hasLegacyReport);
                emptyStatusCount = 0;
                SplashLoader.saveUpdateStatus(1);
            }
            // Online with a cached offering: while attempts remain, the start request is only
            // recorded for later and the cached data is used; otherwise the server is asked now.
            if (!AppState.offlineFlag && AppState.hasMedia) {
                String[] stringArray = new String[]{"ca", this.currentCampaign, "cn", AppState.campaign, "w",
                        AppState.screenWidth, "h", AppState.screenHeight, "v", "189722", "po", AppState.platformId,
                        "ci", AppState.clientId};
                try {
                    // Example: maxAttempts 3, retryAttempts 0 and no retryFlag give 2 > 0, so
                    // sendReport stores the request; at retryAttempts 2 fetchAndStore contacts the
                    // server.
                    if (!AppState.retryFlag && AppState.maxAttempts - AppState.retryAttempts - 1 > 0) {
                        this.sendReport(stringArray, false);
                    } else {
                        this.fetchAndStore(stringArray);
                    }
                } catch (Exception e) {
                    AppState.reportDirtyFlag = true;
                    if (!AppState.retryFlag) {
                        AppState.retryAttempts = 0;
                    }
                    if (AppState.maxRetries - AppState.retryAttempts <= 0) {
                        return SplashLoader.failWithDefaultError();
                    }
                    this.sendReport(stringArray, true);
                }
            } else {
                // No cached offering or no stored status: ask the server with the extra client id.
                this.fetchOfflineText();
            }
            // The client id from the reply, or from the cached status, is stored before any
            // further check.
            AppState.clientId = statusFields[1];
            this.saveClientId(AppState.clientId);
            // Status -1 ends the session with result 0 and no offering.
            if (responseOk && Integer.parseInt(statusFields[0]) == -1) {
                AppState.resultCode = 0;
                return AppState.resultCode;
            }
            language = statusFields[3];
            textsVersion = statusFields[4];
            // savedTextsVersion comes from the cached status, or is "-1" after fetchOfflineText,
            // so a fresh status normally triggers a language download.
            if (!textsVersion.equals(savedTextsVersion)) {
                String[] stringArray = new String[]{"la", language, "sv", textsVersion, "po",
                        AppState.platformId};
                // The language URL is everything before "ClientStart" followed by languagePage and
                // "?", then the "la", "sv" and "po" parameters.
                int n2 = AppState.fullUrl.indexOf("ClientStart");
                String string = AppState.fullUrl.substring(0, n2);
                String languageUrl = new StringBuffer().append(string).append(AppState.languagePage).append("?")
                        .toString();
                try {
                    String[] stringArray2;
                    // A first line of "FileNotFound" or "InvalidParameters" means no file for this
                    // language, so the bundled defaults are applied and stored.
                    if (!(stringArray2 = SplashLoader.readLines(SplashLoader.openHttpReader(
                            AppState.buildUrl(languageUrl, stringArray, false), "")))[0].equals("FileNotFound")
                            && !stringArray2[0].equals("InvalidParameters")) {
                        try {
                            this.applySettings(stringArray2);
                            this.saveLanguageTexts(stringArray2);
                        } catch (Exception e) {
                            String[] defaults = this.loadDefaultStrings();
                            this.applySettings(defaults);
                            this.saveLanguageTexts(defaults);
                        }
                    } else {
                        String[] defaults = this.loadDefaultStrings();
                        this.applySettings(defaults);
                        this.saveLanguageTexts(defaults);
                    }
                } catch (Exception e) {
                    try {
                        String[] defaults = this.loadDefaultStrings();
                        this.applySettings(defaults);
                        this.saveLanguageTexts(defaults);
                    } catch (Exception e1) {
                        AppState.resultCode = 1;
                        return AppState.resultCode;
                    }
                }
            }
            // parseStatus returned false (status field 5 is "0"), so the client registers with
            // age, gender and nickname before continuing.
            if (!responseOk) {
                int selected = -1;
                String gender = AppState.midlet.getAppProperty("IA-X-gender");
                String age = AppState.midlet.getAppProperty("IA-X-age");
                int ageValue = 0;
                // JAD age and gender are used when gender is "boy" or "girl"; an age outside
                // 1..120 still brings up the disclaimer form.
                if (age != null && gender != null && !age.equals("") && !gender.equals("")
                        && (gender.equals("boy") || gender.equals("girl"))) {
                    try {
                        int parsedAge;
                        try {
                            parsedAge = Integer.parseInt(age);
                        } catch (Exception e) {
                            parsedAge = 0;
                        }
                        if (!gender.equals("girl") && !gender.equals("boy")) {
                            gender = "";
                        }
                        if (1 > parsedAge || parsedAge > 120) {
                            age = "";
                            // The update clause reads the selected gender after each form, so the
                            // form appears at least once and repeats until the age is a number
                            // from 1 to 120 and an option is selected.
                            for (; age.equals("") || selected == -1 || 1 > parsedAge || parsedAge > 120;
                                    selected = AppState.choiceGroup.getSelectedIndex()) {
                                AppState.showDisclaimer();
                                AppState.prepareDisplay();
                                AppState.waitOn(AppState.screen, -1L);
                                age = AppState.textBox.getString();
                                try {
                                    parsedAge = Integer.parseInt(age);
                                } catch (Exception e) {
                                }
                            }
                            // Option 0 means "boy"; any other option means "girl".
                            gender = "girl";
                            if (selected == 0) {
                                gender = "boy";
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (AppState.storedAge == -1 || AppState.storedGender.equals("") || AppState.storedGender == null) {
                    age = "";
                    for (; age.equals("") || selected == -1 || 1 > ageValue || ageValue > 120;
                            selected = AppState.choiceGroup.getSelectedIndex()) {
                        AppState.showDisclaimer();
                        AppState.prepareDisplay();
                        AppState.waitOn(AppState.screen, -1L);
                        age = AppState.textBox.getString();
                        try {
                            ageValue = Integer.parseInt(age);
                        } catch (Exception e) {
                        }
                    }
                    gender = "girl";
                    if (selected == 0) {
                        gender = "boy";
                    }
                } else {
                    gender = AppState.storedGender;
                    age = String.valueOf(AppState.storedAge);
                }
                String nickName;
                // A missing or empty nickname is sent as "a".
                if ((nickName = AppState.midlet.getAppProperty("IA-X-nickName")) == null || nickName.equals("")) {
                    nickName = "a";
                }
                String[] stringArray = new String[]{"ca", "0", "w", AppState.screenWidth, "h", AppState.screenHeight,
                        "v", "189722", "cn", AppState.campaign, "ni", nickName, "a", age, "g", gender, "s",
                        statusFields[0], "po", AppState.platformId, "ci", AppState.clientId};
                // Mode 1 sends the registration over the socket to the path-only startUrl; other
                // modes use HTTP with the full URL.
                if (AppState.mediaMode == 1) {
                    byte[] byArray;
                    if ((byArray = this.socketRequest(AppState.buildUrl(SplashLoader.startUrl, stringArray, false), ""))
                            != null) {
                        // A null socket reply leaves responseText as it was, and that text is
                        // parsed instead.
                        this.responseText = new String(byArray, "UTF-8");
                    }
                } else {
                    this.responseText = this.httpGetText(AppState.buildUrl(AppState.fullUrl, stringArray, false));
                }
                responseOk = this.parseStatus(this.responseText);
                if (responseOk) {
                    AppState.sessionDone = false;
                    AppState.state().storeOk((byte) 3);
                }
                AppState.clientId = statusFields[1];
            }
            if (responseOk && Integer.parseInt(statusFields[0]) == -1) {
                AppState.resultCode = 0;
                return AppState.resultCode;
            }
            // In queued mode the stored status and client id are left unchanged, so the next start
            // still sees the old cached data.
            if (!AppState.reportDirtyFlag) {
                this.saveSetting(AppState.useBackup, this.responseText, 5);
                this.saveClientId(AppState.clientId);
            }
            AppState.resultCode = this.processState();
            return AppState.resultCode;
        } catch (Throwable e) {
            if (AppState.showErrorOnFail) {
                AppState.showMessage(AppState.disclaimerError);
                AppState.prepareDisplay();
                AppState.showScreen();
                AppState.waitOn(AppState.screen, 4000L);
                AppState.resultCode = 1;
                return AppState.resultCode;
            }
            AppState.showMessage(AppState.errorMessage);
            AppState.prepareDisplay();
            AppState.showScreen();
            AppState.waitOn(AppState.screen, 4000L);
            return AppState.resultCode;
        }
    }

    /**
     * Shows the session-title text for 4 seconds and ends with result code 1; used once the retry
     * budget is used up.
     */
    private static byte failWithDefaultError() {
        AppState.showMessage(AppState.sessionTitle);
        AppState.prepareDisplay();
        AppState.showScreen();
        AppState.waitOn(AppState.screen, 4000L);
        AppState.resultCode = 1;
        return AppState.resultCode;
    }

    /**
     * Sends "eci" with the extra client id where the other start requests send "ci", and marks the
     * reply as fresh. Setting savedTextsVersion to "-1" makes runSession download the language
     * file unless the server also reports "-1".
     */
    private void fetchOfflineText() throws Exception {
        String[] stringArray = new String[]{"ca", this.currentCampaign, "cn", AppState.campaign, "w",
                AppState.screenWidth, "h", AppState.screenHeight, "v", "189722", "po", AppState.platformId, "eci",
                AppState.extraClientId};
        this.responseText = this.httpGetText(AppState.buildUrl(AppState.fullUrl, stringArray, false));
        responseOk = this.parseStatus(this.responseText);
        AppState.reportDirtyFlag = false;
        savedTextsVersion = "-1";
    }

    /**
     * Does not contact the server: it records the start request in RMS and counts one attempt. The
     * flag becomes retryFlag, and the status is persisted before anything is stored.
     */
    private void sendReport(String[] stringArray, boolean bl) {
        AppState.reportDirtyFlag = true;
        AppState.retryFlag = bl;
        AppState.retryAttempts = AppState.retryAttempts + 1;
        AppState.firstAttempt = true;
        SplashLoader.saveStatus();
        String string = SplashLoader.loadStartReport();
        String url = AppState.buildUrl("ClientStart", stringArray, false);
        // If a start report already exists, only a timestamp record is queued (when the store
        // already has records), and that record later takes the start report's prefix when joined.
        if (!string.equals("")) {
            SplashLoader.saveOfflineReport(url, "", true, false);
            return;
        }
        SplashLoader.saveStartReport(url);
    }

    /**
     * Asks the server for the status now, clears the queued-mode flag and marks the stored session
     * as valid through storeOk(3).
     */
    private void fetchAndStore(String[] stringArray) throws Exception, UnsupportedEncodingException {
        if (AppState.mediaMode == 1) {
            byte[] byArray;
            if ((byArray = this.socketRequest(AppState.buildUrl(SplashLoader.startUrl, stringArray, false), "")) != null) {
                this.responseText = new String(byArray, "UTF-8");
            }
        } else {
            this.responseText = this.httpGetText(AppState.buildUrl(AppState.fullUrl, stringArray, false));
        }
        responseOk = this.parseStatus(this.responseText);
        AppState.reportDirtyFlag = false;
        AppState.sessionDone = false;
        AppState.state().storeOk((byte) 3);
    }

    /**
     * Shows the current offering and reports what the user did. In state 1 it first posts queued
     * reports, then loads the offering for the state, walks its items, and sends or queues the
     * joined report. Its catch shows an error only in state 1.
     */
    private byte processState() {
        try {
            // Queued reports are posted only in state 1 and only when the current session is not
            // in queued mode.
            if (!AppState.reportDirtyFlag && AppState.screenState == 1) {
                // flush reports that were stored while offline
                String startReport;
                String string;
                // The joined text is "start~record~record...", with the newest queued record first
                // after the start report; an empty store gives "".
                if ((string = SplashLoader.loadOfflineReport(startReport = SplashLoader.loadStartReport())) != null
                        && !string.equals("")) {
                    String[] stringArray = new String[]{"d", Long.toString(System.currentTimeMillis()), "ci",
                            AppState.clientId};
                    if (AppState.screenState == 1) {
                        try {
                            byte[] byArray;
                            if (AppState.mediaMode == 1) {
                                byArray = this.socketRequest(AppState.buildUrl(new StringBuffer()
                                        .append(SplashLoader.baseUrl).append(AppState.offlinePage).toString(),
                                        stringArray, false), string);
                            } else {
                                byArray = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                        .append(SplashLoader.cgiUrl).append(AppState.offlinePage).toString(),
                                        stringArray, false), string);
                            }
                            // Attempt bookkeeping: while attempts remain, this post counts as one
                            // unless sendReport already counted it; otherwise the counter and
                            // retryFlag are reset and persisted.
                            if (!AppState.retryFlag && AppState.maxAttempts - AppState.retryAttempts - 1 > 0) {
                                AppState.retryFlag = false;
                                if (!AppState.firstAttempt) {
                                    AppState.retryAttempts = AppState.retryAttempts + 1;
                                }
                                SplashLoader.saveStatus();
                            } else if (AppState.retryAttempts != 0 || AppState.retryFlag) {
                                AppState.retryAttempts = 0;
                                AppState.retryFlag = false;
                                SplashLoader.saveStatus();
                            }
                            // The server acknowledges by putting "offlineReportOK" anywhere in the
                            // body; only then are all queued-report stores deleted and the
                            // counters zeroed.
                            if (byArray != null && new String(byArray).indexOf("offlineReportOK") != -1) {
                                this.clearRecordStores();
                            }
                            AppState.loadingFlag = false;
                        } catch (Exception e) {
                            reconnectNeeded = false;
                            AppState.loadingFlag = true;
                            if (!AppState.retryFlag) {
                                AppState.retryAttempts = 0;
                            }
                            AppState.retryFlag = true;
                            AppState.retryAttempts = AppState.retryAttempts + 1;
                            SplashLoader.saveStatus();
                        }
                    } else {
                        byte[] byArray;
                        if (AppState.mediaMode == 1) {
                            byArray = this.socketRequest(AppState.buildUrl(new StringBuffer()
                                    .append(SplashLoader.baseUrl).append(AppState.offlinePage).toString(), stringArray,
                                    false), string);
                        } else {
                            byArray = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                    .append(SplashLoader.cgiUrl).append(AppState.offlinePage).toString(), stringArray,
                                    false), string);
                        }
                        AppState.loadingFlag = false;
                        if (byArray != null && new String(byArray).indexOf("offlineReportOK") != -1) {
                            this.clearRecordStores();
                        }
                    }
                }
            } else {
                // Keeps the existing socket for the requests that follow.
                reconnectNeeded = false;
            }
            // Picks nextText: state 1 fetches or reuses the start offering, state 3 chooses the
            // first or last offering, state 4 loads the stored game-over offering.
            switch (AppState.screenState) {
                case 1:
                    this.sendStartReport();
                    break;
                case 3:
                    this.prepareFinalState();
                    break;
                case 4:
                    AppState.loadingFlag = true;
                    // The current screen is remembered so it can be restored after the offering
                    // screens.
                    AppState.previousScreen = Display.getDisplay(AppState.midlet).getCurrent();
                    this.nextText = this.loadSetting(8);
                    nextState = 2;
                    break;
                default:
                    break;
            }
            // parseSettings returns false for an empty text or one containing "NoMoreOfferings";
            // states 3 and 4 then take the plain-report branches further down.
            if (this.parseSettings(this.nextText, nextState == 0, false)) {
                // The fetched offering is cached as the next start offering only when it was
                // fetched online in state 1 and the cached one was not reused.
                if (AppState.screenState == 1 && !AppState.reportDirtyFlag && !AppState.loadingFlag
                        && (AppState.offlineFlag || !AppState.hasMedia || !AppState.needsRefresh)) {
                    this.saveSetting(AppState.useBackup, this.nextText, 6);
                }
                this.currentCampaign = offeringFields[0];
                if (AppState.screenState == 1 && !AppState.reportDirtyFlag && !AppState.loadingFlag) {
                    this.worker = new ImageFetcher();
                    new Thread(this.worker).start();
                    workerStarted = true;
                }
                // With a loading text in field 4, queued mode shows it for 2.5 seconds; offline
                // without queueing shows nothing here.
                if (AppState.screenState == 1 && !offeringFields[4].equals("")
                        && (AppState.offlineFlag || AppState.reportDirtyFlag || AppState.loadingFlag)) {
                    if (AppState.reportDirtyFlag || AppState.loadingFlag) {
                        AppState.showTitled(AppState.loadingTitle, offeringFields[4]);
                        AppState.prepareDisplay();
                        AppState.waitOn(AppState.screen, 2500L);
                        AppState.showScreen();
                    }
                } else if (AppState.screenState == 1 && (AppState.offlineFlag || !AppState.hasMedia)) {
                    AppState.clearScreen();
                    AppState.prepareDisplay();
                    AppState.waitOn(AppState.screen, 2500L);
                }
                AppState.refreshDisplay();
                // Each extra image id is fetched from the media page in order, and the list is
                // saved as one joined record in "cur_IAloadImages" or "next_IAloadImages".
                if (AppState.screenState == 1 && (AppState.offlineFlag || !AppState.hasMedia || !AppState.needsRefresh)) {
                    Vector vector = new Vector();
                    for (int i2 = 0; i2 < extraItems.length; ++i2) {
                        String[] stringArray = new String[]{"cn", AppState.campaign, "ca", offeringFields[0], "in",
                                extraItems[i2], "w", AppState.screenWidth, "h", AppState.screenHeight};
                        byte[] byArray;
                        if (AppState.mediaMode == 1) {
                            byArray = this.socketRequest(AppState.buildUrl(new StringBuffer()
                                    .append(SplashLoader.baseUrl).append(AppState.mediaPage).toString(), stringArray,
                                    false), "");
                        } else {
                            byArray = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                    .append(SplashLoader.cgiUrl).append(AppState.mediaPage).toString(), stringArray,
                                    false), "");
                        }
                        vector.insertElementAt(byArray, i2);
                    }
                    if (extraItems.length != 0) {
                        this.saveImages(vector, AppState.useBackup);
                    }
                }
                // Blocks until the user leaves the screen, except with keepAlive or in queued
                // mode.
                if (!AppState.keepAlive && !AppState.reportDirtyFlag && !AppState.loadingFlag) {
                    AppState.waitOn(AppState.screen, -1L);
                }
                if (AppState.screenState != 1 && AppState.screenState != 3 && AppState.screenState != 4) {
                    if (AppState.screenState == 3) {
                        String[] stringArray = SplashLoader.buildSessionParams(String.valueOf(System.currentTimeMillis()));
                        if (!AppState.reportDirtyFlag && !AppState.loadingFlag) {
                            try {
                                if (AppState.mediaMode == 1) {
                                    this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                                            .append(AppState.updatePage).toString(), stringArray, true), "");
                                } else {
                                    SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                            .append(SplashLoader.cgiUrl).append(AppState.updatePage).toString(),
                                            stringArray, true), "");
                                }
                            } catch (Exception e) {
                                SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "", false, true);
                            }
                        }
                        SplashLoader.saveMaxValues();
                        emptyUpdateStatus++;
                        SplashLoader.saveUpdateStatus(1);
                    } else {
                        String[] stringArray = SplashLoader.buildSessionParams(String.valueOf(System.currentTimeMillis()));
                        if (!AppState.reportDirtyFlag && !AppState.loadingFlag) {
                            try {
                                if (AppState.mediaMode == 1) {
                                    this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                                            .append(AppState.updatePage).toString(), stringArray, true), "1-5");
                                } else {
                                    SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                            .append(SplashLoader.cgiUrl).append(AppState.updatePage).toString(),
                                            stringArray, true), "1-5");
                                }
                            } catch (Exception e) {
                                SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "1-5", false,
                                        true);
                            }
                        } else if (AppState.reportDirtyFlag) {
                            SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "1-5", false, false);
                        } else {
                            SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "1-5", false, true);
                        }
                    }
                } else {
                    // Walks the offering items. n5 is the item index and n6 the next reportBuffer
                    // slot; each handler writes its code at n6, and n6 moves on by one per item
                    // plus one for each extra value a choice adds.
                    int n2;
                    // A positive item count starts a fresh 30-slot buffer. In state 4, slot 0
                    // becomes "1" and slot 1 "5" before any item is handled.
                    if ((n2 = Integer.parseInt(offeringFields[6])) > 0) {
                        this.reportBuffer = new String[30];
                        for (int j2 = 0; j2 < this.reportBuffer.length; ++j2) {
                            this.reportBuffer[j2] = "";
                        }
                        SplashLoader.reportIndex = 0;
                        if (AppState.screenState == 4) {
                            this.reportBuffer[0] = String.valueOf(SplashLoader.reportIndex + 1);
                            SplashLoader.reportIndex = SplashLoader.reportIndex + 1;
                            this.reportBuffer[SplashLoader.reportIndex] = String.valueOf(5);
                        }
                    }
                    int n5 = 0;
                    int n6 = 1;
                    while (n5 < n2) {
                        // In state 4 the first item starts at slot 2, so the "5" in slot 1 is
                        // kept.
                        if (n5 == 0 && AppState.screenState == 4) {
                            n6++;
                        }
                        Vector item = (Vector) this.offeringItems[n5].elementAt(0);
                        // Type 1 is a banner, 2 a media item, 4 a choice; type 7 items are parsed
                        // but no action is taken for them here.
                        switch (Integer.parseInt((String) item.elementAt(0))) {
                            case 1:
                                this.handleBanner(n5, n6, item);
                                break;
                            case 2:
                                this.handleMedia(n5, n6, item);
                                break;
                            case 4: {
                                AppState.pendingFlag = true;
                                AppState.pendingSave = true;
                                if (AppState.screenState == 3 && !SplashLoader.workerStarted && !AppState.reportDirtyFlag
                                        && !AppState.loadingFlag) {
                                    this.worker = new ImageFetcher();
                                    new Thread(this.worker).start();
                                    SplashLoader.workerStarted = true;
                                }
                                // Example: a label "1Send" gives action code 1, text "Send" and an
                                // empty link; text from "http" onwards becomes the link and is not
                                // shown.
                                String[] links = new String[choiceLabels.length];
                                String[] labels = new String[choiceLabels.length];
                                for (int n7 = 0; n7 < choiceLabels.length; n7++) {
                                    int n9 = choiceLabels[n7].indexOf("http");
                                    if (n9 == -1) {
                                        labels[n7] = choiceLabels[n7].substring(1);
                                        links[n7] = "";
                                    } else {
                                        labels[n7] = choiceLabels[n7].substring(1, n9);
                                        links[n7] = new String(choiceLabels[n7].substring(n9));
                                    }
                                }
                                AppState.showChoices((String) item.elementAt(2), (String) item.elementAt(3), labels);
                                AppState.prepareDisplay();
                                AppState.waitOn(AppState.screen, -1L);
                                // The action code is the first character of the chosen label: 1
                                // asks for an SMS number, 7 for a coupon number, 6 opens a page, 2
                                // dials, 8 clears pendingFlag.
                                byte by = Byte.parseByte(choiceLabels[AppState.choiceGroup.getSelectedIndex()]
                                        .substring(0, 1));
                                // A choice writes code 4 at slot n6 and the 1-based selected index
                                // at n6+1. Example: first item, second option gives slots 1 and 2
                                // = "4" and "2".
                                SplashLoader.reportIndex = SplashLoader.reportIndex + 1;
                                this.reportBuffer[0] = String.valueOf(SplashLoader.reportIndex);
                                this.reportBuffer[n6] = String.valueOf(4);
                                n6++;
                                this.reportBuffer[n6] = String.valueOf(AppState.choiceGroup.getSelectedIndex() + 1);
                                if (by != 6 && by != 2) {
                                    if (by == 1) {
                                        n6 = this.collectSmsNumber(n6);
                                    } else if (by == 7) {
                                        n6 = this.collectCouponNumber(n6);
                                    }
                                } else {
                                    // Codes 6 and 2 leave the item loop: the report is sent or
                                    // queued at once, and processState returns after the platform
                                    // request.
                                    AppState.choiceFlag = true;
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append(String.valueOf(this.reportBuffer[0]));
                                    // Joins slots 0..n6 with '-'. Example: reportIndex 1, slot 1
                                    // "4", slot 2 "2" gives "1-4-2".
                                    for (int n7 = 1; n7 <= n6; n7++) {
                                        buffer.append('-').append(String.valueOf(this.reportBuffer[n7]));
                                    }
                                    if (AppState.screenState == 3) {
                                        AppState.soundMode = false;
                                    }
                                    if (AppState.screenState == 4) {
                                        AppState.soundMode = true;
                                        startReported = false;
                                    }
                                    AppState.clearScreen();
                                    AppState.prepareDisplay();
                                    AppState.waitOn(AppState.screen, 1000L);
                                    String string = String.valueOf(System.currentTimeMillis());
                                    // Path-style "key=value" segments appended after the update
                                    // page in the page URL opened for code 6; the status is added
                                    // only outside queued mode.
                                    String string3 = new StringBuffer().append("cn=").append(AppState.campaign).append("/")
                                            .append("ca").append("=").append(SplashLoader.offeringFields[0]).append("/")
                                            .append("oi").append("=").append(SplashLoader.offeringFields[1]).append("/")
                                            .append("v").append("=").append("189722").append("/").append("w").append("=")
                                            .append(AppState.screenWidth).append("/").append("h").append("=")
                                            .append(AppState.screenHeight).append("/").append("d").append("=")
                                            .append(string).append("/").append("ci").append("=")
                                            .append(AppState.clientId).toString();
                                    if (!AppState.reportDirtyFlag) {
                                        string3 = new StringBuffer().append(string3).append("/s=")
                                                .append(SplashLoader.statusFields[0]).toString();
                                    }
                                    if (AppState.screenState == 4 && AppState.nickname != null
                                            && !AppState.nickname.equals("")) {
                                        string3 = new StringBuffer().append(string3).append("/ni=")
                                                .append(AppState.nickname).toString();
                                    }
                                    String[] stringArray = SplashLoader.buildSessionParams(string);
                                    // Online the report goes straight to the update page; in
                                    // queued mode it is stored, with the status segment stripped
                                    // when reportDirtyFlag is set.
                                    if (!AppState.reportDirtyFlag && !AppState.loadingFlag) {
                                        if (AppState.mediaMode == 1) {
                                            this.socketRequest(AppState.buildUrl(new StringBuffer()
                                                    .append(SplashLoader.baseUrl).append(AppState.updatePage).toString(),
                                                    stringArray, true), new String(buffer));
                                        } else {
                                            SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                                    .append(SplashLoader.cgiUrl).append(AppState.updatePage).toString(),
                                                    stringArray, true), new String(buffer));
                                        }
                                    } else if (AppState.loadingFlag) {
                                        SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true),
                                                new String(buffer), false, true);
                                    } else if (AppState.reportDirtyFlag) {
                                        SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true),
                                                new String(buffer), false, false);
                                    }
                                    this.reportBuffer = null;
                                    try {
                                        AppState.state().resetForm();
                                        boolean bl2 = true;
                                        if (!AppState.keepAlive && !AppState.reportDirtyFlag && !AppState.loadingFlag) {
                                            AppState.waitOn(AppState.screen, -1L);
                                        }
                                        if (by == 6) {
                                            String target = new StringBuffer().append("http://").append(this.host)
                                                    .append(SplashLoader.baseUrl).append(AppState.updatePage).append("/")
                                                    .append(string3).append("/").append("ed").append("=")
                                                    .append((Object) buffer).toString();
                                            // platformRequest returns true when the MIDlet must
                                            // exit before the request can be handled, and then
                                            // finishRun is called.
                                            bl2 = AppState.midlet.platformRequest(target);
                                        }
                                        if (by == 2) {
                                            // The link's first 4 characters, the "http" marker,
                                            // are skipped, and the rest is dialled as a tel:
                                            // number.
                                            String phone = new String(links[AppState.choiceGroup.getSelectedIndex()]
                                                    .substring(4));
                                            bl2 = AppState.midlet.platformRequest(new StringBuffer().append("tel:")
                                                    .append(phone).toString());
                                        }
                                        if (bl2) {
                                            AppState.state().finishRun();
                                            return AppState.resultCode;
                                        }
                                        return 0;
                                    } catch (Exception e) {
                                        return AppState.resultCode;
                                    }
                                }
                                if (by == 8) {
                                    AppState.pendingFlag = false;
                                }
                                if (AppState.choiceFlag) {
                                    AppState.choiceFlag = false;
                                }
                                // Outside state 1, any choice that did not leave the loop makes
                                // the form reset after the run.
                                if (by == 6 || by == 2 || AppState.screenState == 1) {
                                    break;
                                }
                                SplashLoader.needsRestart = true;
                                break;
                            }
                            default:
                                break;
                        }
                        n5++;
                        n6++;
                    }
                    // After state 3 with a pending offering, the next final-state run uses the
                    // last offering instead of the first.
                    if (AppState.screenState == 3 && AppState.offeringPending && AppState.pendingFlag) {
                        AppState.soundMode = false;
                    }
                    if (AppState.screenState == 4) {
                        AppState.soundMode = true;
                        startReported = false;
                    }
                    if (AppState.screenState == 4 && !AppState.reportDirtyFlag && !AppState.loadingFlag) {
                        AppState.clearScreen();
                        AppState.prepareDisplay();
                        AppState.waitOn(AppState.screen, 2500L);
                    }
                    // Joins slots 0..n6-1. Example: state 1 with one banner writes slot 1 = "1"
                    // and reportIndex 1, so n6 is 2 and the report is "1-1".
                    StringBuffer buffer = new StringBuffer();
                    if (n6 - 1 > 0) {
                        buffer.append(String.valueOf(this.reportBuffer[0]));
                        for (int i3 = 1; i3 < n6; ++i3) {
                            buffer.append('-').append(String.valueOf(this.reportBuffer[i3]));
                        }
                        String string = new String(buffer);
                        // drop trailing '|' characters
                        while (string.substring(string.length() - 1).equals("|")) {
                            string = string.substring(0, string.length() - 1);
                        }
                        String[] stringArray = SplashLoader.buildSessionParams(String.valueOf(System.currentTimeMillis()));
                        // pendingSave is set by banners and choices and cleared by a media item in
                        // state 3, so some item runs send no report at all.
                        if (AppState.pendingSave) {
                            // In queued mode the report is stored, without its status segment when
                            // reportDirtyFlag is set; online it is sent, and stored if sending
                            // fails.
                            if (AppState.reportDirtyFlag) {
                                SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), string, false,
                                        false);
                            } else if (AppState.loadingFlag) {
                                SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), string, false,
                                        true);
                            } else {
                                try {
                                    if (AppState.mediaMode == 1) {
                                        this.socketRequest(AppState.buildUrl(new StringBuffer()
                                                .append(SplashLoader.baseUrl).append(AppState.updatePage).toString(),
                                                stringArray, true), string);
                                    } else {
                                        SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                                .append(SplashLoader.cgiUrl).append(AppState.updatePage).toString(),
                                                stringArray, true), string);
                                    }
                                } catch (Exception e) {
                                    SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), string,
                                            false, true);
                                }
                            }
                            // After a coupon number was entered in queued mode, the stored reports
                            // are posted at once.
                            if ((AppState.reportDirtyFlag || AppState.loadingFlag) && this.offlineMode) {
                                this.flushOfflineReports();
                            }
                            this.reportBuffer = null;
                        }
                    }
                }
            } else if (AppState.screenState == 3) {
                String[] stringArray = SplashLoader.buildSessionParams(String.valueOf(System.currentTimeMillis()));
                if (!AppState.reportDirtyFlag && !AppState.loadingFlag) {
                    try {
                        if (AppState.mediaMode == 1) {
                            this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                                    .append(AppState.updatePage).toString(), stringArray, true), "");
                        } else {
                            SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                                    .append(AppState.updatePage).toString(), stringArray, true), "");
                        }
                    } catch (Exception e) {
                        SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "", false, true);
                    }
                }
                SplashLoader.saveMaxValues();
                emptyUpdateStatus++;
                SplashLoader.saveUpdateStatus(1);
            } else if (AppState.screenState == 4) {
                String[] stringArray = SplashLoader.buildSessionParams(String.valueOf(System.currentTimeMillis()));
                if (!AppState.reportDirtyFlag && !AppState.loadingFlag) {
                    try {
                        if (AppState.mediaMode == 1) {
                            this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                                    .append(AppState.updatePage).toString(), stringArray, true), "1-5");
                        } else {
                            SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                                    .append(AppState.updatePage).toString(), stringArray, true), "1-5");
                        }
                    } catch (Exception e) {
                        SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "1-5", false, true);
                    }
                } else if (AppState.reportDirtyFlag) {
                    SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "1-5", false, false);
                } else {
                    SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), "1-5", false, true);
                }
            }
            // Online without keepAlive it waits for the user; otherwise the socket and its streams
            // are closed so the next socketRequest opens a new one, and the phase moves to 3.
            if (!AppState.keepAlive && !AppState.reportDirtyFlag && !AppState.loadingFlag) {
                AppState.waitOn(AppState.screen, -1L);
            } else {
                try {
                    if (this.socket != null) {
                        this.socket.close();
                    }
                    if (this.socketReader != null) {
                        this.socketReader.close();
                    }
                    if (this.socketIn != null) {
                        this.socketIn.close();
                    }
                    if (this.socketOut != null) {
                        this.socketOut.close();
                    }
                } catch (Exception e) {
                }
                AppState.state().setPhase(3);
                if (SplashLoader.needsRestart) {
                    AppState.state().resetForm();
                }
            }
            return AppState.resultCode;
        } catch (Exception e) {
            if (AppState.screenState == 1) {
                AppState.state().setPhase(1);
                if (AppState.showErrorOnFail) {
                    AppState.showMessage(AppState.disclaimerError);
                    AppState.prepareDisplay();
                    AppState.showScreen();
                    AppState.waitOn(AppState.screen, 4000L);
                    AppState.resultCode = 1;
                    return AppState.resultCode;
                }
                AppState.showMessage(AppState.errorMessage);
                AppState.prepareDisplay();
                AppState.showScreen();
                AppState.waitOn(AppState.screen, 4000L);
                return AppState.resultCode;
            }
            return AppState.resultCode;
        }
    }

    /**
     * Posts the queued reports right away, after first queuing the pending counter reports; stays
     * silent when nothing is queued.
     */
    private void flushOfflineReports() {
        String string = SplashLoader.loadStartReport();
        String string2;
        if (!(string2 = SplashLoader.loadOfflineReport(string)).equals("")) {
            try {
                // A new socket is forced so this post does not reuse a connection left over from
                // the item flow.
                SplashLoader.reconnectNeeded = true;
                SplashLoader.loadMaxValues();
                SplashLoader.loadUpdateStatus(2);
                SplashLoader.loadUpdateStatus(1);
                // Unlike runSession, the counter reports built here carry no "d=" time, so they
                // begin with "/s=".
                String string4 = "";
                if (bannerStatusCount > 0) {
                    SplashLoader.saveOfflineReport(new StringBuffer().append(string4).append("/").append("s").append("=")
                            .append(SplashLoader.statusFields[0]).append("/").append("oi").append("=1/").append("n")
                            .append("=").append(SplashLoader.bannerStatusCount).toString(), "1-2", false,
                            !SplashLoader.hasLegacyReport);
                }
                if (emptyStatusCount > 0) {
                    SplashLoader.saveOfflineReport(new StringBuffer().append(string4).append("/").append("s").append("=")
                            .append(SplashLoader.statusFields[0]).append("/").append("oi").append("=1/").append("n")
                            .append("=").append(SplashLoader.emptyStatusCount).toString(), "", false,
                            !SplashLoader.hasLegacyReport);
                }
                // Read again so the counter reports queued just above are part of the post.
                String report = SplashLoader.loadOfflineReport(string);
                String[] stringArray = new String[]{"d", Long.toString(System.currentTimeMillis())};
                byte[] byArray;
                if (AppState.mediaMode == 1) {
                    byArray = this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                            .append(AppState.offlinePage).toString(), stringArray, false), report);
                } else {
                    byArray = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                            .append(AppState.offlinePage).toString(), stringArray, false), report);
                }
                if (byArray != null && new String(byArray).indexOf("offlineReportOK") != -1) {
                    this.clearRecordStores();
                }
                return;
            } catch (Exception e) {
                AppState.showDetail(AppState.infoText, AppState.helpText);
                AppState.prepareDisplay();
                AppState.waitOn(AppState.screen, 2500L);
                return;
            }
        }
    }

    /**
     * Asks for a coupon number when status field 2 is "0", else reports "0". It writes the number
     * into slot n2+1 and returns that slot; example: n2 = 2 writes slot 3 and returns 3.
     */
    private int collectCouponNumber(int n2) {
        String string = "";
        if (Integer.parseInt(SplashLoader.statusFields[2]) == 0) {
            long l2 = -1L;
            if (!string.equals("")) {
                l2 = SplashLoader.parseLongSafe(string);
            }
            // Repeats until the entry parses as a number or the user cancels; each valid entry is
            // stored in "IACouponPhone". A literal "-1" counts as invalid, because parseLongSafe
            // returns -1 for failures.
            while ((string.equals("") || l2 == -1L) && !AppState.couponCancelled) {
                AppState.showChoice(true);
                AppState.prepareDisplay();
                AppState.waitOn(AppState.screen, -1L);
                l2 = SplashLoader.parseLongSafe(string = AppState.numberBox.getString());
                if (!string.equals("") && l2 != -1L) {
                    this.saveSetting(AppState.useBackup, string, 1);
                }
            }
        } else {
            string = "0";
        }
        // A cancel reports "0" and clears the cancel flag; a completed entry makes processState
        // try to post the stored reports.
        if (AppState.couponCancelled) {
            string = "0";
            AppState.couponCancelled = false;
        } else {
            this.offlineMode = true;
            AppState.couponShown = false;
        }
        String[] buffer = this.reportBuffer;
        n2 = n2 + 1;
        buffer[n2] = string;
        return n2;
    }

    /**
     * Same flow as collectCouponNumber for an SMS number: valid entries go to "IASMSPhone", cancel
     * reports "0", and the value lands in slot n2+1.
     */
    private int collectSmsNumber(int n2) {
        String string = "";
        if (Integer.parseInt(SplashLoader.statusFields[2]) == 0) {
            long l2 = -1L;
            if (!string.equals("")) {
                l2 = SplashLoader.parseLongSafe(string);
            }
            while ((string.equals("") || l2 == -1L) && !AppState.smsCancelled) {
                AppState.showChoice(false);
                AppState.prepareDisplay();
                AppState.waitOn(AppState.screen, -1L);
                l2 = SplashLoader.parseLongSafe(string = AppState.numberBox.getString());
                if (!string.equals("") && l2 != -1L) {
                    this.saveSetting(AppState.useBackup, string, 11);
                }
            }
        } else {
            string = "0";
        }
        if (AppState.smsCancelled) {
            string = "0";
            AppState.smsCancelled = false;
        } else {
            AppState.smsShown = false;
        }
        String[] buffer = this.reportBuffer;
        n2 = n2 + 1;
        buffer[n2] = string;
        return n2;
    }

    /**
     * Shows a media item. Element 2 of the item is the image id and element 3 the extra id ("-1"
     * for none). In state 1 without cached media both are fetched and cached; otherwise they are
     * replayed from the record store of the current state.
     */
    private void handleMedia(int index, int slot, Vector item) throws Exception {
        if (AppState.screenState == 1 && (AppState.offlineFlag || !AppState.hasMedia)) {
            // Result code 4 marks a missing image, and 3 a requested extra that has not arrived;
            // when both arrive the code ends at 0 below.
            AppState.resultCode = 4;
            String[] stringArray = new String[]{"cn", AppState.campaign, "ca", offeringFields[0], "ii",
                    (String) item.elementAt(2), "w", AppState.screenWidth, "h", AppState.screenHeight};
            byte[] byArray;
            if (AppState.mediaMode == 1) {
                byArray = this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                        .append(AppState.mediaPage).toString(), stringArray, false), "");
            } else {
                byArray = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                        .append(AppState.mediaPage).toString(), stringArray, false), "");
            }
            AppState.state().responseBytes = byArray;
            pendingMedia = new Vector();
            if (AppState.state().responseBytes != null) {
                pendingMedia.addElement(AppState.state().responseBytes);
            }
            if (!item.elementAt(3).equals("-1")) {
                AppState.resultCode = 3;
                String[] stringArray2 = new String[]{"cn", AppState.campaign, "ca", offeringFields[0], "ai",
                        (String) item.elementAt(3), "w", AppState.screenWidth, "h", AppState.screenHeight};
                byte[] byArray2;
                if (AppState.mediaMode == 1) {
                    byArray2 = this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                            .append(AppState.mediaPage).toString(), stringArray2, false), "");
                } else {
                    byArray2 = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                            .append(AppState.mediaPage).toString(), stringArray2, false), "");
                }
                AppState.extraBytes = byArray2;
                AppState.storeExtra(AppState.extraBytes);
                if (AppState.extraBytes != null) {
                    pendingMedia.addElement(AppState.extraBytes);
                    AppState.resultCode = 4;
                }
            }
            // The first item replaces the start-offering media store; later items add one record
            // each, so record order follows item order.
            if (index == 0) {
                this.saveMediaList(AppState.useBackup, 0, true, pendingMedia);
            } else {
                this.saveMediaList(AppState.useBackup, 0, false, pendingMedia);
            }
        } else {
            mediaList = new Vector();
            // State 1 replays the start media after a 2.5-second pause; state 3 uses the
            // first-offering store in sound mode and the last-offering store otherwise; state 4
            // uses the game-over store.
            switch (AppState.screenState) {
                case 1:
                    AppState.waitOn(AppState.screen, 2500L);
                    mediaList = SplashLoader.splitRecord(this.loadRecordVector(0), index);
                    break;
                case 3: {
                    AppState.pendingSave = false;
                    AppState.offeringPending = false;
                    if (AppState.soundMode) {
                        mediaList = SplashLoader.splitRecord(this.loadRecordVector(1), index);
                    } else {
                        mediaList = SplashLoader.splitRecord(this.loadRecordVector(3), index);
                    }
                    if (!SplashLoader.workerStarted && !AppState.reportDirtyFlag && !AppState.loadingFlag) {
                        this.worker = new ImageFetcher();
                        new Thread(this.worker).start();
                        SplashLoader.workerStarted = true;
                    }
                    // Saves the current time and increments and persists the banner-report
                    // counter.
                    SplashLoader.saveMaxValues();
                    bannerUpdateStatus++;
                    SplashLoader.saveUpdateStatus(2);
                    break;
                }
                case 4:
                    mediaList = SplashLoader.splitRecord(this.loadRecordVector(2), index);
                    break;
                default:
                    break;
            }
            if (mediaList.size() > 0) {
                AppState.state().responseBytes = (byte[]) mediaList.elementAt(0);
                if (mediaList.size() > 1) {
                    AppState.extraBytes = (byte[]) mediaList.elementAt(1);
                    AppState.storeExtra(AppState.extraBytes);
                }
            }
        }
        // storeOk(2) and the result code update happen only when main media bytes exist.
        AppState.sessionDone = true;
        if (AppState.state().responseBytes != null) {
            if (!item.elementAt(3).equals("-1")) {
                AppState.clearOffering();
            }
            AppState.state().storeOk((byte) 2);
            // Keeps 3 when the extra was requested but did not arrive.
            if (AppState.resultCode != 3) {
                AppState.resultCode = 0;
            }
        }
        // Shows the media for 5 seconds before the item is reported with code 2.
        AppState.waitOn(AppState.screen, 5000L);
        SplashLoader.reportIndex++;
        this.reportBuffer[0] = String.valueOf(SplashLoader.reportIndex);
        this.reportBuffer[slot] = String.valueOf(2);
        if (AppState.screenState != 1) {
            SplashLoader.needsRestart = true;
        }
    }

    /**
     * Shows a banner; an image id of "-1" skips everything but the restart flag. Online in state 1
     * without cached media it fetches image and extra, shows the loading text for 2.5 seconds and
     * caches what arrived; otherwise it replays the stored copy.
     */
    private void handleBanner(int index, int slot, Vector item) throws Exception {
        AppState.pendingSave = true;
        if (!item.elementAt(2).equals("-1")) {
            if (AppState.screenState == 1 && (AppState.offlineFlag || !AppState.hasMedia)) {
                AppState.resultCode = 2;
                String[] stringArray = new String[]{"cn", AppState.campaign, "ca", offeringFields[0], "ii",
                        (String) item.elementAt(2), "w", AppState.screenWidth, "h", AppState.screenHeight};
                byte[] byArray;
                if (AppState.mediaMode == 1) {
                    byArray = this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                            .append(AppState.mediaPage).toString(), stringArray, false), "");
                } else {
                    byArray = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                            .append(AppState.mediaPage).toString(), stringArray, false), "");
                }
                // The banner is parsed only when bytes arrived; without a parsed offering nothing
                // is cached and storeOk is not called.
                AppState.offeringBytes = byArray;
                if (AppState.offeringBytes != null) {
                    AppState.state().offeringInfo = AppState.state().parseOffering(AppState.offeringBytes);
                }
                if (!item.elementAt(3).equals("-1")) {
                    AppState.resultCode = 3;
                    String[] stringArray2 = new String[]{"cn", AppState.campaign, "ca", offeringFields[0], "ai",
                            (String) item.elementAt(3), "w", AppState.screenWidth, "h", AppState.screenHeight};
                    byte[] byArray2;
                    if (AppState.mediaMode == 1) {
                        byArray2 = this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                                .append(AppState.mediaPage).toString(), stringArray2, false), "");
                    } else {
                        byArray2 = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer()
                                .append(SplashLoader.cgiUrl).append(AppState.mediaPage).toString(), stringArray2,
                                false), "");
                    }
                    AppState.extraBytes = byArray2;
                    AppState.storeExtra(AppState.extraBytes);
                }
                AppState.sessionDone = true;
                AppState.showScreen();
                AppState.showPrompt();
                AppState.showTitled(AppState.loadingTitle, offeringFields[4]);
                AppState.prepareDisplay();
                AppState.waitOn(AppState.screen, 2500L);
                if (AppState.state().offeringInfo != null) {
                    AppState.lastOffering = AppState.state();
                    if (AppState.offeringBytes != null || AppState.extraBytes != null) {
                        SplashLoader.pendingMedia = new Vector();
                        if (AppState.offeringBytes != null) {
                            SplashLoader.pendingMedia.addElement(AppState.offeringBytes);
                        }
                        if (AppState.extraBytes != null) {
                            SplashLoader.pendingMedia.addElement(AppState.extraBytes);
                        }
                        // Result 0 needs the main image plus the extra when one was requested.
                        // Example: extra id "-1" and image present gives 0; extra id set but not
                        // received keeps 3.
                        if (AppState.offeringBytes != null && (!item.elementAt(3).equals("-1")
                                && AppState.extraBytes != null || item.elementAt(3).equals("-1"))) {
                            AppState.resultCode = 0;
                        }
                        if (index == 0) {
                            this.saveMediaList(AppState.useBackup, 0, true, pendingMedia);
                        } else {
                            this.saveMediaList(AppState.useBackup, 0, false, pendingMedia);
                        }
                    }
                    if (!item.elementAt(3).equals("-1")) {
                        AppState.clearOffering();
                    }
                    AppState.state().storeOk((byte) 1);
                }
            } else {
                mediaList = new Vector();
                switch (AppState.screenState) {
                    case 1: {
                        mediaList = SplashLoader.splitRecord(this.loadRecordVector(0), index);
                        AppState.sessionDone = true;
                        AppState.showScreen();
                        AppState.showPrompt();
                        AppState.showTitled(AppState.loadingTitle, offeringFields[4]);
                        AppState.prepareDisplay();
                        AppState.waitOn(AppState.screen, 2500L);
                        break;
                    }
                    case 3: {
                        AppState.offeringPending = false;
                        if (AppState.soundMode) {
                            mediaList = SplashLoader.splitRecord(this.loadRecordVector(1), index);
                        } else {
                            mediaList = SplashLoader.splitRecord(this.loadRecordVector(3), index);
                        }
                        if (!SplashLoader.workerStarted && !AppState.reportDirtyFlag && !AppState.loadingFlag) {
                            this.worker = new ImageFetcher();
                            new Thread(this.worker).start();
                            SplashLoader.workerStarted = true;
                        }
                        break;
                    }
                    case 4:
                        mediaList = SplashLoader.splitRecord(this.loadRecordVector(2), index);
                        break;
                    default:
                        break;
                }
                if (mediaList.size() > 0) {
                    AppState.offeringBytes = (byte[]) mediaList.elementAt(0);
                    if (mediaList.size() > 1) {
                        AppState.extraBytes = (byte[]) mediaList.elementAt(1);
                        AppState.storeExtra(AppState.extraBytes);
                    }
                }
                // Waits 3 seconds before using the replayed banner.
                AppState.waitOn(AppState.screen, 3000L);
                if (AppState.offeringBytes != null) {
                    AppState.state().offeringInfo = AppState.state().parseOffering(AppState.offeringBytes);
                }
                if (AppState.state().offeringInfo != null) {
                    if (!item.elementAt(3).equals("-1")) {
                        AppState.clearOffering();
                    }
                    if (AppState.resultCode != 3) {
                        AppState.resultCode = 0;
                    }
                    AppState.lastOffering = AppState.state();
                    AppState.state().storeOk((byte) 1);
                }
            }
            // The byte fields are cleared so the next item cannot reuse them, and the banner is
            // reported with code 1.
            AppState.offeringBytes = null;
            AppState.extraBytes = null;
            SplashLoader.reportIndex++;
            this.reportBuffer[0] = String.valueOf(SplashLoader.reportIndex);
            this.reportBuffer[slot] = String.valueOf(1);
        }
        if (AppState.screenState != 1) {
            SplashLoader.needsRestart = true;
        }
    }

    /**
     * Loads the stored status and picks the state-3 offering: the first offering (slot 7,
     * nextState 1) in sound mode, otherwise the last offering (slot 9, nextState 3).
     */
    private void prepareFinalState() throws Exception {
        AppState.loadingFlag = true;
        AppState.previousScreen = Display.getDisplay(AppState.midlet).getCurrent();
        this.responseText = this.loadSetting(5);
        responseOk = this.parseStatus(this.responseText);
        int state;
        if (AppState.soundMode) {
            this.nextText = this.loadSetting(7);
            state = 1;
        } else {
            // This reduces to: not in reportDirtyFlag mode, or the last offering not yet chosen.
            // The first call in each cycle always loads it and sets startReported.
            if (!AppState.reportDirtyFlag || AppState.reportDirtyFlag && !SplashLoader.startReported
                    || AppState.loadingFlag && !SplashLoader.startReported) {
                this.nextText = this.loadSetting(9);
                nextState = 3;
                SplashLoader.startReported = true;
                return;
            }
            if (!AppState.reportDirtyFlag && !AppState.loadingFlag || !SplashLoader.startReported) {
                return;
            }
            // In reportDirtyFlag mode after the last offering was already used, nextText is
            // emptied, so processState sends the empty state-3 report instead.
            this.nextText = "";
            state = 3;
        }
        nextState = state;
    }

    /**
     * Decides whether the start offering is fetched again: online with no cached campaign, or with
     * status field 6 "0", it asks the offering page with "ca" and "oi" set to "0"; otherwise the
     * cached offering text is reused.
     */
    private void sendStartReport() throws Exception, UnsupportedEncodingException {
        if (!AppState.reportDirtyFlag && !AppState.loadingFlag
                && (this.currentCampaign.equals("0") || statusFields[6].equals("0"))) {
            String[] stringArray = new String[]{"ca", "0", "oi", "0", "w", AppState.screenWidth, "h",
                    AppState.screenHeight, "v", "189722", "cn", AppState.campaign, "s", statusFields[0], "ci",
                    AppState.clientId};
            byte[] byArray;
            if (AppState.mediaMode == 1) {
                byArray = this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                        .append(AppState.offeringPage).toString(), stringArray, false), "");
            } else {
                byArray = SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                        .append(AppState.offeringPage).toString(), stringArray, false), "");
            }
            // A null reply leaves nextText empty, which parseSettings treats as no offering.
            AppState.loadingFlag = false;
            this.nextText = "";
            if (byArray != null) {
                this.nextText = new String(byArray, "UTF-8");
            }
            // Field 6 "0" with a stored cycle count marks the fetched offering as not needing a
            // refresh, and a count of exactly 1 also flips the store set.
            if (statusFields[6].equals("0") && AppState.statusCount > 0) {
                AppState.needsRefresh = false;
                if (AppState.statusCount == 1) {
                    AppState.useBackup = !AppState.useBackup;
                    SplashLoader.saveStatus();
                }
            } else {
                AppState.needsRefresh = true;
            }
        } else {
            AppState.needsRefresh = true;
            this.nextText = this.offeringText;
        }
        // nextState 0 makes parseSettings also read the extra image ids; from here on failures
        // show the general error message instead of the disclaimer error.
        nextState = 0;
        AppState.showErrorOnFail = false;
    }

    /**
     * Number entry for state 5. It loops until the input parses as a number (a leading '+' is
     * allowed) or the user cancels with result code 1, then reports "1-6-<number>-" and ends the
     * run with result 0.
     */
    private byte runNumberEntry() throws IOException {
        reconnectNeeded = false;
        // loadingFlag is set on entry, so the report below is queued rather than sent; the status
        // segment is stripped from the queued copy when reportDirtyFlag is set.
        AppState.loadingFlag = true;
        AppState.previousScreen = Display.getDisplay(AppState.midlet).getCurrent();
        String string = "";
        long l2 = -1L;
        while (string.equals("") || l2 == -1L) {
            AppState.readInput();
            AppState.prepareDisplay();
            AppState.waitOn(AppState.screen, -1L);
            if (AppState.resultCode == 1) {
                return AppState.resultCode;
            }
            if (!(string = AppState.inputField.getString()).equals("")) {
                try {
                    if (string.startsWith("+")) {
                        l2 = Long.parseLong(string.substring(1, string.length()));
                        // The '+' form skips to the loop test, which ends the loop because the
                        // number parsed.
                        continue;
                    }
                    l2 = Long.parseLong(string);
                } catch (Exception e) {
                    l2 = -1L;
                }
            }
        }
        if (!string.equals("")) {
            try {
                AppState.storeInput(string);
                String string2 = new StringBuffer().append("1-6-").append(string).append("-").toString();
                String[] stringArray = new String[]{"cn", AppState.campaign, "s", statusFields[0], "ca",
                        offeringFields[0], "oi", offeringFields[1], "v", "189722", "w", AppState.screenWidth, "h",
                        AppState.screenHeight, "d", String.valueOf(System.currentTimeMillis())};
                if (AppState.reportDirtyFlag) {
                    SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), string2, false, false);
                } else if (AppState.loadingFlag) {
                    SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), string2, false, true);
                } else {
                    try {
                        if (AppState.mediaMode == 1) {
                            this.socketRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.baseUrl)
                                    .append(AppState.updatePage).toString(), stringArray, true), string2);
                        } else {
                            SplashLoader.httpRequest(AppState.buildUrl(new StringBuffer().append(SplashLoader.cgiUrl)
                                    .append(AppState.updatePage).toString(), stringArray, true), string2);
                        }
                    } catch (Exception e) {
                        SplashLoader.saveOfflineReport(AppState.buildUrl("", stringArray, true), string2, false, true);
                    }
                }
            } catch (Exception e) {
            }
            AppState.clearInput();
            AppState.prepareDisplay();
            AppState.waitOn(AppState.screen, 5000L);
        }
        AppState.state().finishRun();
        AppState.resultCode = 0;
        return AppState.resultCode;
    }

    /**
     * Every handled state ends with setPhase(2), also after a failure; other screenState values
     * return at once and leave the phase unchanged.
     */
    public final void run() {
        try {
            switch (AppState.screenState) {
                case 1: {
                    this.runSession();
                    // After state 1 the background image fetcher is dropped and its cache cleared.
                    if (this.worker != null) {
                        ImageFetcher.clearCache();
                        this.worker = null;
                    }
                    AppState.state().setPhase(2);
                    break;
                }
                case 3:
                case 4: {
                    AppState.resultCode = this.processState();
                    AppState.state().setPhase(2);
                    break;
                }
                case 5: {
                    this.runNumberEntry();
                    AppState.state().setPhase(2);
                    return;
                }
                default:
                    return;
            }
        } catch (Throwable e) {
            AppState.state().setPhase(2);
        }
    }

    /**
     * Splits the single "IALanguageTexts" record on the 7-byte separator into at most 42 strings,
     * decoded as UTF-8 where possible. It returns null when the store is missing, and the last
     * chunk goes into the slot after the last separator. Example: "A$*sep*$B" gives "A" and "B",
     * and the other slots stay null.
     */
    private synchronized String[] loadLanguageTexts() {
        String[] stringArray = null;
        try {
            ByteArrayInputStream byteArrayInputStream = SplashLoader.loadRecordBytes("IALanguageTexts");
            int available;
            byte[] byArray = new byte[available = byteArrayInputStream.available()];
            byteArrayInputStream.read(byArray);
            stringArray = new String[42];
            int n3 = 0;
            int n2 = 0;
            int n4 = 0;
            // the texts are stored joined by the "$*sep*$" marker
            while (n4 < 42 && n3 < available) {
                // 36 is '$'; the next six bytes are compared one by one against the rest of the
                // marker.
                if (byArray[n3] == 36 && (char) byArray[n3 + 1] == '*' && (char) byArray[n3 + 2] == 's'
                        && (char) byArray[n3 + 3] == 'e' && (char) byArray[n3 + 4] == 'p'
                        && (char) byArray[n3 + 5] == '*' && (char) byArray[n3 + 6] == '$') {
                    byte[] byArray2 = new byte[n3 - n2];
                    System.arraycopy(byArray, n2, byArray2, 0, n3 - n2);
                    try {
                        stringArray[n4] = new String(byArray2, "UTF-8");
                    } catch (Exception e) {
                        try {
                            stringArray[n4] = new String(byArray2, "UTF8");
                        } catch (Exception e1) {
                            stringArray[n4] = new String(byArray2);
                        }
                    }
                    // Skips the 7 marker bytes, so the next chunk starts right after it.
                    n3 += 7;
                    n2 = n3;
                    ++n4;
                    continue;
                }
                ++n3;
            }
            byte[] byArray2 = new byte[n3 - n2];
            System.arraycopy(byArray, n2, byArray2, 0, n3 - n2);
            try {
                stringArray[n4] = new String(byArray2, "UTF-8");
            } catch (Exception e) {
                stringArray[n4] = new String(byArray2, "UTF8");
            }
        } catch (Exception e) {
        }
        return stringArray;
    }

    /**
     * Replaces the whole store with one record: it deletes it (ignoring a missing store),
     * recreates it and adds the bytes. It returns 0 on success or for null input and 5 on failure,
     * and always tries to close the store.
     */
    private static synchronized byte saveRecord(String string, ByteArrayOutputStream byteArrayOutputStream) {
        if (byteArrayOutputStream != null) {
            RecordStore recordStore = null;
            try {
                try {
                    RecordStore.deleteRecordStore(string);
                } catch (Exception e) {
                }
                recordStore = RecordStore.openRecordStore(string, true);
                byte[] byArray = byteArrayOutputStream.toByteArray();
                recordStore.addRecord(byArray, 0, byArray.length);
            } catch (Exception e) {
                return 5;
            } finally {
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                    }
                } catch (Exception e) {
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Returns the last record the enumeration yields as a stream, or null when the store is
     * missing or empty; callers read the stream, so null ends up as a caught exception.
     */
    private static synchronized ByteArrayInputStream loadRecordBytes(String string) {
        ByteArrayInputStream byteArrayInputStream = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(string, false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                byte[] byArray = recordEnumeration.nextRecord();
                byteArrayInputStream = new ByteArrayInputStream(byArray);
            }
        } catch (Exception e) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return byteArrayInputStream;
    }

    /**
     * The client id store is not prefixed, so the useBackup argument has no effect on it; null is
     * stored as "-1".
     */
    private synchronized byte saveClientId(String string) {
        if (string == null) {
            string = "-1";
        }
        return this.saveSetting(AppState.useBackup, string, 0);
    }

    /**
     * Returns "-1" when no id is stored, the stored text is empty, or reading fails; the raw value
     * is also left in clientIdCache.
     */
    private synchronized String loadClientId() {
        try {
            SplashLoader.clientIdCache = this.loadSetting(0);
            if (SplashLoader.clientIdCache == null || SplashLoader.clientIdCache.equals("")) {
                return "-1";
            }
            return SplashLoader.clientIdCache;
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Sets the coupon phone from "IACouponPhone", or "" when nothing is stored.
     */
    public final synchronized void loadCouponPhone() {
        AppState.couponPhone = this.loadSetting(1);
    }

    public final synchronized void loadSmsPhone() {
        AppState.smsPhone = this.loadSetting(11);
    }

    /**
     * Joins the texts with the "$*sep*$" marker into one record in "IALanguageTexts", in the
     * layout loadLanguageTexts reads. The first pass sums the encoded lengths, so the buffer is
     * total + (count - 1) * 7 bytes. A null array stores nothing and returns 0; a null entry makes
     * it return 5.
     */
    private synchronized byte saveLanguageTexts(String[] stringArray) {
        byte result;
        if (stringArray != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int n2 = 0;
            byte[] separator = "$*sep*$".getBytes();
            try {
                for (int i2 = 0; i2 < stringArray.length; ++i2) {
                    // The default-encoding bytes are kept only when neither "UTF-8" nor "UTF8" is
                    // supported.
                    byte[] byArray2 = stringArray[i2].getBytes();
                    try {
                        byArray2 = stringArray[i2].getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        try {
                            byArray2 = stringArray[i2].getBytes("UTF8");
                        } catch (UnsupportedEncodingException e1) {
                        }
                    }
                    n2 += byArray2.length;
                }
                byte[] joined = new byte[n2 + (stringArray.length - 1) * separator.length];
                int n3 = 0;
                for (int i3 = 0; i3 < stringArray.length; ++i3) {
                    byte[] byArray3 = stringArray[i3].getBytes();
                    try {
                        byArray3 = stringArray[i3].getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        try {
                            byArray3 = stringArray[i3].getBytes("UTF8");
                        } catch (UnsupportedEncodingException e1) {
                        }
                    }
                    for (int i4 = 0; i4 < byArray3.length; ++i4) {
                        joined[n3] = byArray3[i4];
                        ++n3;
                    }
                    if (i3 != stringArray.length - 1) {
                        for (int i5 = 0; i5 < separator.length; ++i5) {
                            joined[n3] = separator[i5];
                            ++n3;
                        }
                    }
                }
                byteArrayOutputStream.write(joined);
                result = SplashLoader.saveRecord("IALanguageTexts", byteArrayOutputStream);
            } catch (Exception e) {
                result = 5;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Stores the images joined by the separator as one record in "cur_IAloadImages", or in
     * "next_IAloadImages" when backup is true. A null list stores nothing and returns 0; a null
     * element makes it return 5.
     */
    public final synchronized byte saveImages(Vector images, boolean backup) {
        if (images != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int n2 = 0;
            byte[] byArray = "$*sep*$".getBytes();
            try {
                for (int i2 = 0; i2 < images.size(); ++i2) {
                    n2 += ((byte[]) images.elementAt(i2)).length;
                }
                byte[] byArray3 = new byte[n2 + (images.size() - 1) * byArray.length];
                int n3 = 0;
                for (int i3 = 0; i3 < images.size(); ++i3) {
                    byte[] byArray4 = (byte[]) images.elementAt(i3);
                    for (int i4 = 0; i4 < byArray4.length; ++i4) {
                        byArray3[n3] = byArray4[i4];
                        ++n3;
                    }
                    if (i3 != images.size() - 1) {
                        for (int i5 = 0; i5 < byArray.length; ++i5) {
                            byArray3[n3] = byArray[i5];
                            ++n3;
                        }
                    }
                }
                byteArrayOutputStream.write(byArray3);
                String prefix = "cur_";
                if (backup) {
                    prefix = "next_";
                }
                return SplashLoader.saveRecord(new StringBuffer().append(prefix).append("IAloadImages").toString(),
                        byteArrayOutputStream);
            } catch (Exception e) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * Stores a text setting as UTF-8 where possible, replacing the slot's record. Slots 0, 1, 5,
     * 10 and 11 use fixed store names; slots 4, 6, 7, 8 and 9 are prefixed "cur_" or "next_" by
     * the backup argument. Any other slot returns -5 without writing, and null is stored as "-1".
     */
    public final synchronized byte saveSetting(boolean backup, String value, int slot) {
        byte result = -5;
        if (value == null) {
            value = "-1";
        }
        byte[] bytes = value.getBytes();
        try {
            bytes = value.getBytes("UTF-8");
        } catch (Exception e) {
            try {
                bytes = value.getBytes("UTF8");
            } catch (Exception e1) {
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(bytes);
        } catch (IOException e) {
            return 5;
        }
        String prefix = "cur_";
        if (backup) {
            prefix = "next_";
        }
        String key;
        switch (slot) {
            case 0:
                key = "IAClientID";
                break;
            case 1:
                key = "IACouponPhone";
                break;
            case 4:
                key = new StringBuffer().append(prefix).append("IANoOfConnectionCycle").toString();
                break;
            case 5:
                key = "IACampaignStartDetails";
                break;
            case 6:
                key = new StringBuffer().append(prefix).append("IAStartOfferingDetails").toString();
                break;
            case 7:
                key = new StringBuffer().append(prefix).append("IAFirstOfferingDetails").toString();
                break;
            case 8:
                key = new StringBuffer().append(prefix).append("IAGameOverOfferingDetails").toString();
                break;
            case 9:
                key = new StringBuffer().append(prefix).append("IALastOfferingDetails").toString();
                break;
            case 10:
                key = "IALeftOfflineCampaigns";
                break;
            case 11:
                key = "IASMSPhone";
                break;
            default:
                return result;
        }
        result = SplashLoader.saveRecord(key, byteArrayOutputStream);
        return result;
    }

    /**
     * Reads a setting back as text. The prefix comes from AppState.useBackup, not from an
     * argument. A missing store or an unlisted slot (such as 10) leaves the stream null, and the
     * resulting exception yields "".
     */
    private synchronized String loadSetting(int slot) {
        ByteArrayInputStream byteArrayInputStream = null;
        String value = "";
        try {
            String prefix = "cur_";
            if (AppState.useBackup) {
                prefix = "next_";
            }
            switch (slot) {
                case 0:
                    byteArrayInputStream = SplashLoader.loadRecordBytes("IAClientID");
                    break;
                case 1:
                    byteArrayInputStream = SplashLoader.loadRecordBytes("IACouponPhone");
                    break;
                case 4:
                    byteArrayInputStream = SplashLoader.loadRecordBytes(new StringBuffer().append(prefix)
                            .append("IANoOfConnectionCycle").toString());
                    break;
                case 5:
                    byteArrayInputStream = SplashLoader.loadRecordBytes("IACampaignStartDetails");
                    break;
                case 6:
                    byteArrayInputStream = SplashLoader.loadRecordBytes(new StringBuffer().append(prefix)
                            .append("IAStartOfferingDetails").toString());
                    break;
                case 7:
                    byteArrayInputStream = SplashLoader.loadRecordBytes(new StringBuffer().append(prefix)
                            .append("IAFirstOfferingDetails").toString());
                    break;
                case 8:
                    byteArrayInputStream = SplashLoader.loadRecordBytes(new StringBuffer().append(prefix)
                            .append("IAGameOverOfferingDetails").toString());
                    break;
                case 9:
                    byteArrayInputStream = SplashLoader.loadRecordBytes(new StringBuffer().append(prefix)
                            .append("IALastOfferingDetails").toString());
                    break;
                case 11:
                    byteArrayInputStream = SplashLoader.loadRecordBytes("IASMSPhone");
                    break;
                default:
                    break;
            }
            byte[] bytes = new byte[byteArrayInputStream.available()];
            byteArrayInputStream.read(bytes);
            try {
                value = new String(bytes, "UTF-8");
            } catch (Exception e) {
                try {
                    value = new String(bytes, "UTF8");
                } catch (Exception e1) {
                    value = new String(bytes);
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Reads the bundled Strings.txt as UTF-8 and splits it on '\n'; a trailing '\r' stays on each
     * line for trimLineEnd to remove. It relies on available() reporting the whole resource. The
     * first loop counts newlines + 1 to size the array, so "a\nb" gives 2 entries.
     */
    private synchronized String[] loadDefaultStrings() throws Exception {
        InputStream inputStream;
        byte[] byArray = new byte[(inputStream = this.getClass().getResourceAsStream("/Strings.txt")).available()];
        inputStream.read(byArray);
        inputStream.close();
        String string = new String(byArray, "UTF-8");
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        while (n2 != -1) {
            ++n4;
            n2 = string.indexOf('\n', n3);
            n3 = n2 + 1;
        }
        String[] stringArray = new String[n4];
        n4 = 0;
        n2 = 0;
        n3 = 0;
        while (n3 != -1) {
            // The last line has no '\n' after it; the continue goes back to the loop test, which
            // ends the loop because n3 is now -1.
            if ((n3 = string.indexOf('\n', n2)) == -1) {
                stringArray[n4] = string.substring(n2);
                continue;
            }
            stringArray[n4] = string.substring(n2, n3);
            ++n4;
            n2 = n3 + 1;
        }
        return stringArray;
    }

    /**
     * Reads the whole reply, closes the reader and splits it on '\n'; null input gives null.
     * Example: "a\nb\n" gives "a", "b" and a final "".
     */
    private static synchronized String[] readLines(InputStreamReader inputStreamReader) throws Exception {
        String[] stringArray = null;
        if (inputStreamReader != null) {
            StringBuffer stringBuffer = new StringBuffer();
            int n2 = 0;
            n2 = inputStreamReader.read();
            while (n2 > -1) {
                stringBuffer.append((char) n2);
                n2 = inputStreamReader.read();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            String string = stringBuffer.toString();
            int n3 = 0;
            int n4 = 0;
            n2 = 0;
            while (n3 != -1) {
                ++n2;
                n3 = string.indexOf('\n', n4);
                n4 = n3 + 1;
            }
            stringArray = new String[n2];
            n2 = 0;
            n3 = 0;
            n4 = 0;
            while (n4 != -1) {
                if ((n4 = string.indexOf('\n', n3)) == -1) {
                    stringArray[n2] = string.substring(n3);
                    break;
                }
                stringArray[n2] = string.substring(n3, n4);
                ++n2;
                n3 = n4 + 1;
            }
        }
        return stringArray;
    }

    /**
     * Returns the text between the current cursor and the next '|' and moves the cursor past it;
     * prefetch selects ImageFetcher's cursor instead of this class's. Example: "a|b|" yields "a",
     * then "b". A field with no '|' after it first shows the error message for 4 seconds; fieldEnd
     * is then -1 and the substring throws.
     */
    private String nextField(String text, boolean prefetch) {
        String field;
        if (!prefetch) {
            if (text.indexOf(124, fieldStart) == -1) {
                AppState.showMessage(AppState.errorMessage);
                AppState.prepareDisplay();
                AppState.waitOn(AppState.screen, 4000L);
            }
            field = text.substring(fieldStart, fieldEnd);
            fieldStart = fieldEnd + 1;
            fieldEnd = SplashLoader.findSeparator(text, prefetch);
            return field;
        }
        if (text.indexOf(124, ImageFetcher.fieldStart) == -1) {
            AppState.showMessage(AppState.errorMessage);
            AppState.prepareDisplay();
            AppState.waitOn(AppState.screen, 4000L);
        }
        field = text.substring(ImageFetcher.fieldStart, ImageFetcher.fieldEnd);
        ImageFetcher.fieldStart = ImageFetcher.fieldEnd + 1;
        ImageFetcher.fieldEnd = SplashLoader.findSeparator(text, prefetch);
        return field;
    }

    /**
     * 124 is '|'; returns -1 when no separator is left after the cursor.
     */
    private static int findSeparator(String text, boolean prefetch) {
        if (!prefetch) {
            return text.indexOf(124, fieldStart);
        }
        return text.indexOf(124, ImageFetcher.fieldStart);
    }

    /**
     * Splits an offering into 8 header fields. Field 6 is the item count, followed by the items;
     * field 7 comes after the items, then, when bl2 is set, that many image ids. Each item is a
     * type and then its fields: types 1 and 2 have 3, type 7 has 4, and type 4 has 4 whose last is
     * a label count followed by the labels. Example: "5|9|x|y|t|z|1|1|a|b|c|0|" gives one type-1
     * item ["1","a","b","c"] and field 7 "0". bl3 writes ImageFetcher's copies instead.
     */
    public final boolean parseSettings(String string, boolean bl2, boolean bl3) throws UnsupportedEncodingException {
        int n2;
        if (string.indexOf("NoMoreOfferings") != -1) {
            return false;
        }
        if (string.equals("")) {
            return false;
        }
        if (!bl3) {
            fieldStart = 0;
            fieldEnd = SplashLoader.findSeparator(string, false);
            for (int i2 = 0; i2 < 8; ++i2) {
                if (i2 == 6) {
                    SplashLoader.offeringFields[i2] = this.nextField(string, bl3);
                    int n3 = Integer.parseInt(SplashLoader.offeringFields[i2]);
                    this.offeringItems = new Vector[n3];
                    // An unknown item type consumes only its type field and leaves the slot null.
                    for (n2 = 0; n2 < n3; ++n2) {
                        int n4 = Integer.parseInt(this.nextField(string, bl3));
                        Vector vector = new Vector();
                        switch (n4) {
                            case 1: {
                                vector.addElement(Integer.toString(n4));
                                for (int i3 = 0; i3 < 3; ++i3) {
                                    vector.addElement(this.nextField(string, bl3));
                                }
                                this.offeringItems[n2] = new Vector();
                                this.offeringItems[n2].addElement(vector);
                                continue;
                            }
                            case 2: {
                                vector.addElement(Integer.toString(n4));
                                for (int i4 = 0; i4 < 3; ++i4) {
                                    vector.addElement(this.nextField(string, bl3));
                                }
                                this.offeringItems[n2] = new Vector();
                                this.offeringItems[n2].addElement(vector);
                                continue;
                            }
                            case 7: {
                                vector.addElement(Integer.toString(n4));
                                for (int i5 = 0; i5 < 4; ++i5) {
                                    vector.addElement(this.nextField(string, bl3));
                                }
                                this.offeringItems[n2] = new Vector();
                                this.offeringItems[n2].addElement(vector);
                                continue;
                            }
                            case 4: {
                                int n5;
                                int n6;
                                vector.addElement(Integer.toString(n4));
                                int n7 = 0;
                                for (n5 = 0; n5 < 4; ++n5) {
                                    if (n5 == 3) {
                                        n6 = Integer.parseInt(this.nextField(string, bl3));
                                        n7 = n6;
                                        vector.addElement(Integer.toString(n6));
                                        continue;
                                    }
                                    vector.addElement(this.nextField(string, bl3));
                                }
                                this.offeringItems[n2] = new Vector();
                                this.offeringItems[n2].addElement(vector);
                                // A choice with no labels keeps the previous choiceLabels array.
                                if (n7 <= 0) continue;
                                SplashLoader.choiceLabels = new String[n7];
                                for (n5 = 0; n5 < n7; ++n5) {
                                    SplashLoader.choiceLabels[n5] = this.nextField(string, bl3);
                                }
                                continue;
                            }
                            default:
                                continue;
                        }
                    }
                    continue;
                }
                SplashLoader.offeringFields[i2] = this.nextField(string, bl3);
            }
            if (bl2) {
                n2 = Integer.parseInt(SplashLoader.offeringFields[7]);
                SplashLoader.extraItems = new String[n2];
                for (int i6 = 0; i6 < n2; ++i6) {
                    SplashLoader.extraItems[i6] = this.nextField(string, bl3);
                }
            }
            return true;
        }
        // Same layout as above, but filled into ImageFetcher's static fields with ImageFetcher's
        // cursor; type 7 is not handled here and consumes only its type field.
        ImageFetcher.fieldStart = 0;
        ImageFetcher.fieldEnd = SplashLoader.findSeparator(string, bl3);
        ImageFetcher.offeringFields = new String[8];
        for (n2 = 0; n2 < 8; ++n2) {
            if (n2 == 6) {
                ImageFetcher.offeringFields[n2] = this.nextField(string, bl3);
                int n8 = Integer.parseInt(ImageFetcher.offeringFields[n2]);
                ImageFetcher.offeringItems = new Vector[n8];
                for (int i7 = 0; i7 < n8; ++i7) {
                    int n9 = Integer.parseInt(this.nextField(string, bl3));
                    Vector vector = new Vector();
                    switch (n9) {
                        case 1: {
                            vector.addElement(Integer.toString(n9));
                            for (int i8 = 0; i8 < 3; ++i8) {
                                vector.addElement(this.nextField(string, bl3));
                            }
                            ImageFetcher.offeringItems[i7] = new Vector();
                            ImageFetcher.offeringItems[i7].addElement(vector);
                            break;
                        }
                        case 2: {
                            vector.addElement(Integer.toString(n9));
                            for (int i9 = 0; i9 < 3; ++i9) {
                                vector.addElement(this.nextField(string, bl3));
                            }
                            ImageFetcher.offeringItems[i7] = new Vector();
                            ImageFetcher.offeringItems[i7].addElement(vector);
                            break;
                        }
                        case 4: {
                            vector.addElement(Integer.toString(n9));
                            int i10 = 0;
                            for (int i11 = 0; i11 < 4; ++i11) {
                                if (i11 == 3) {
                                    i10 = Integer.parseInt(this.nextField(string, bl3));
                                    vector.addElement(Integer.toString(i10));
                                    continue;
                                }
                                vector.addElement(this.nextField(string, bl3));
                            }
                            ImageFetcher.offeringItems[i7] = new Vector();
                            ImageFetcher.offeringItems[i7].addElement(vector);
                            if (i10 <= 0) break;
                            ImageFetcher.choiceLabels = new String[i10];
                            for (int i12 = 0; i12 < i10; ++i12) {
                                ImageFetcher.choiceLabels[i12] = this.nextField(string, bl3);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                continue;
            }
            ImageFetcher.offeringFields[n2] = this.nextField(string, bl3);
        }
        if (bl2) {
            int n10 = Integer.parseInt(ImageFetcher.offeringFields[7]);
            ImageFetcher.imageIds = new String[n10];
            for (int i13 = 0; i13 < n10; ++i13) {
                ImageFetcher.imageIds[i13] = this.nextField(string, bl3);
            }
        }
        return true;
    }

    /**
     * Splits a status reply into the 8 statusFields. A field 0 of "-1" returns true at once and
     * leaves the remaining fields as they were; otherwise it returns false only when field 5 is
     * "0". Example: "7|42|0|en|3|1|0|2|" gives client id 42, maxAttempts 2 and true.
     */
    private boolean parseStatus(String string) throws Exception {
        SplashLoader.fieldStart = 0;
        SplashLoader.fieldEnd = SplashLoader.findSeparator(string, false);
        for (int i2 = 0; i2 < 8; ++i2) {
            SplashLoader.statusFields[i2] = this.nextField(string, false);
            if (i2 != 0 || Integer.parseInt(SplashLoader.statusFields[i2]) != -1) continue;
            return true;
        }
        if (SplashLoader.statusFields[5].equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Sends a GET, or a POST when data is not empty, with the collected cookies, and returns the
     * body. Any status other than 200 closes the connection and throws IOException; Set-Cookie
     * headers are appended to cookies before the body is read.
     */
    public static synchronized byte[] httpRequest(String url, String data) throws Exception {
        HttpConnection httpConnection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        if (!data.equals("")) {
            // Content-Length is the data's character count.
            String string3 = Integer.toString(data.length());
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Length", string3);
            if (!SplashLoader.cookies.equals("")) {
                httpConnection.setRequestProperty("cookie", SplashLoader.cookies);
            }
            OutputStream outputStream = httpConnection.openOutputStream();
            outputStream.write(data.getBytes());
            outputStream.close();
        } else {
            httpConnection.setRequestMethod("GET");
            if (!SplashLoader.cookies.equals("")) {
                httpConnection.setRequestProperty("cookie", SplashLoader.cookies);
            }
        }
        int status = httpConnection.getResponseCode();
        if (status != HttpConnection.HTTP_OK) {
            httpConnection.close();
            throw new IOException(new StringBuffer().append("HTTP response code: ").append(status).toString());
        }
        for (int n3 = 0; httpConnection.getHeaderFieldKey(n3) != null; ++n3) {
            String headerKey = httpConnection.getHeaderFieldKey(n3);
            String headerValue = httpConnection.getHeaderField(n3);
            if (headerKey.equalsIgnoreCase("set-cookie")) {
                SplashLoader.cookies = new StringBuffer().append(SplashLoader.cookies).append(headerValue).append("; ")
                        .toString();
            }
        }
        InputStream inputStream = httpConnection.openInputStream();
        // A known length fixes the buffer size, and reading stops once that many bytes have
        // arrived or the stream ends.
        int n4 = (int) httpConnection.getLength();
        int n5 = 0;
        // unknown length: read into a buffer that grows in 10240 byte steps
        if (n4 <= 0) {
            // Unknown length: the buffer grows by 10240 bytes each time it is full and is cut to
            // the bytes read at the end. Example: 25000 bytes fill 10240, then 20480, then stop at
            // 25000 in a 30720-byte buffer, and 25000 bytes are returned.
            n4 = 10240;
            n5 = 1;
        }
        int n6 = 0;
        int n7 = 0;
        byte[] byArray = new byte[n4];
        while (n6 != -1) {
            if ((n6 = inputStream.read(byArray, n7, byArray.length - n7)) > 0) {
                n7 += n6;
            }
            if (n5 != 0) {
                if (n7 == byArray.length) {
                    byte[] grown = new byte[byArray.length + 10240];
                    System.arraycopy(byArray, 0, grown, 0, byArray.length);
                    byArray = grown;
                    n4 = 102400;
                    continue;
                }
                n4 = byArray.length - n7;
                continue;
            }
            if (n7 == n4) {
                n6 = -1;
            }
        }
        if (inputStream != null) {
            inputStream.close();
        }
        if (httpConnection != null) {
            httpConnection.close();
        }
        // unknown length: only the bytes read
        if (n5 != 0 && n7 < byArray.length) {
            byte[] read = new byte[n7];
            System.arraycopy(byArray, 0, read, 0, n7);
            byArray = read;
        }
        return byArray;
    }

    /**
     * Returns "" only for a null body; HTTP failures propagate as exceptions.
     */
    private synchronized String httpGetText(String url) throws Exception {
        String text = "";
        byte[] byArray;
        if ((byArray = SplashLoader.httpRequest(url, "")) != null) {
            text = new String(byArray, "utf-8");
        }
        return text;
    }

    /**
     * Same request and cookie handling as httpRequest, but returns a UTF-8 reader over the body;
     * readLines reads it to the end and closes it.
     */
    private static synchronized InputStreamReader openHttpReader(String url, String data) throws IOException {
        HttpConnection httpConnection = (HttpConnection) Connector.open(url);
        if (data != null && !data.equals("")) {
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(data.length()));
            if (!SplashLoader.cookies.equals("")) {
                httpConnection.setRequestProperty("cookie", SplashLoader.cookies);
            }
            OutputStream outputStream = httpConnection.openOutputStream();
            outputStream.write(data.getBytes());
            outputStream.close();
        } else {
            httpConnection.setRequestMethod("GET");
            if (!SplashLoader.cookies.equals("")) {
                httpConnection.setRequestProperty("cookie", SplashLoader.cookies);
            }
        }
        int status = httpConnection.getResponseCode();
        if (status != HttpConnection.HTTP_OK) {
            httpConnection.close();
            throw new IOException(new StringBuffer().append("HTTP response code: ").append(status).toString());
        }
        for (int n3 = 0; httpConnection.getHeaderFieldKey(n3) != null; ++n3) {
            String headerKey = httpConnection.getHeaderFieldKey(n3);
            String headerValue = httpConnection.getHeaderField(n3);
            if (headerKey.equalsIgnoreCase("set-cookie")) {
                SplashLoader.cookies = new StringBuffer().append(SplashLoader.cookies).append(headerValue).append("; ")
                        .toString();
            }
        }
        InputStream inputStream = httpConnection.openInputStream();
        return new InputStreamReader(inputStream, "UTF-8");
    }

    /**
     * Sends an HTTP/1.1 POST over a raw socket to host:socketPort and returns the body of a 200
     * reply. It returns null when the stream ends first. A new connection, and its input stream,
     * are opened only when reconnectNeeded is set or no socket exists; otherwise the request goes
     * over the open connection.
     */
    public final synchronized byte[] socketRequest(String url, String data) throws Exception {
        try {
            boolean opened = reconnectNeeded || this.socket == null;
            if (opened) {
                this.socketHost = new StringBuffer().append(this.host).append(":").append(AppState.socketPort)
                        .toString();
                this.socket = (SocketConnection) Connector.open(new StringBuffer().append("socket://")
                        .append(this.socketHost).toString(), Connector.READ_WRITE, true);
                this.socketOut = this.socket.openDataOutputStream();
            }
            byte[] request = (data == null && data.equals("")
                    ? new StringBuffer().append("POST ").append(url).append(" HTTP/1.1\r\nHost: ")
                            .append(this.socketHost)
                    : new StringBuffer().append("POST ").append(url).append(" HTTP/1.1\r\nHost: ")
                            .append(this.socketHost).append("\r\n").append("Content-Length: ").append(data.length()))
                    .append("\r\n\r\n").append(data).toString().getBytes();
            this.socketOut.write(request);
            this.socketOut.flush();
            // The input stream is opened only after the first request on a new connection, and
            // then kept for later replies on the same connection.
            if (opened) {
                this.socketIn = new DataInputStream(this.socket.openInputStream());
                this.socketReader = new InputStreamReader(this.socketIn);
                reconnectNeeded = false;
            }
            int n2 = 0;
            StringBuffer stringBuffer = new StringBuffer(150000);
            int n3 = 0;
            while (n3 != -1) {
                // the head byte by byte: a reader would read ahead into the body
                n3 = this.socketIn.read();
                stringBuffer.append((char) n3);
                // Once the blank line that ends the head is seen, the head is split into lines and
                // the last Content-Length line found sets the body size; without such a line the
                // size stays 0.
                if (stringBuffer.toString().indexOf("\r\n\r\n") > 0) {
                    Vector vector = SplashLoader.splitLines(stringBuffer.toString(), "\r\n");
                    for (int i2 = 0; i2 < vector.size(); ++i2) {
                        if (vector.elementAt(i2).toString().indexOf("Content-Length") >= 0) {
                            String line = vector.elementAt(i2).toString();
                            n2 = Integer.valueOf(line.substring(line.indexOf("Content-Length:") + 15, line.length())
                                    .trim());
                        }
                    }
                    // For a status line containing "HTTP" and "200", exactly the announced number
                    // of bytes is read with readByte; any other reply keeps the loop reading until
                    // the stream ends.
                    if (vector.elementAt(0).toString().indexOf("HTTP") != -1
                            && vector.elementAt(0).toString().indexOf("200") != -1) {
                        byte[] body = new byte[n2];
                        for (int i3 = 0; i3 < n2; ++i3) {
                            body[i3] = this.socketIn.readByte();
                        }
                        return body;
                    }
                }
            }
            return null;
        } catch (InterruptedIOException e) {
            throw e;
        }
    }

    /**
     * Splits text on a separator and keeps a non-empty tail. The search resumes one character
     * after each match, so with "\r\n" every line after the first keeps a leading '\n'; example:
     * "A\r\nB" gives "A" and "\nB". The callers only use indexOf on the lines.
     */
    private static Vector splitLines(String string, String string2) {
        Vector<String> vector = new Vector<String>();
        if (string != null) {
            int n2 = 0;
            int n3 = 0;
            do {
                if ((n3 = string.indexOf(string2, n2)) == -1) break;
                vector.addElement(string.substring(n2, n3));
                n2 = n3 + 1;
            } while (true);
            if (n2 < string.length()) {
                vector.addElement(string.substring(n2));
            }
        }
        return vector;
    }

    /**
     * Joins the media with the separator into one record in the offering's media store. With
     * replace the store is deleted first, so that record becomes its only one; otherwise a new
     * record is added after the existing ones. It returns 0 on success and 5 on any write failure.
     */
    public final synchronized byte saveMediaList(boolean backup, int offering, boolean replace, Vector media) {
        String key = SplashLoader.offeringMediaKey(offering, backup);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i = 0;
        while (i < media.size()) {
            try {
                if (i > 0) {
                    byteArrayOutputStream.write("$*sep*$".getBytes("UTF-8"));
                }
                byteArrayOutputStream.write((byte[]) media.elementAt(i));
                ++i;
            } catch (IOException e) {
                return 5;
            }
        }
        RecordStore recordStore = null;
        try {
            if (replace) {
                try {
                    RecordStore.deleteRecordStore(key);
                } catch (Exception e) {
                }
            }
            recordStore = RecordStore.openRecordStore(key, true);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
            return 5;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Each record is inserted at index 0, so the returned list is the reverse of the enumeration
     * order; a missing store gives an empty list.
     */
    private synchronized Vector loadRecordVector(int offering) {
        String key = SplashLoader.offeringMediaKey(offering, AppState.useBackup);
        Vector records = new Vector();
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(key, false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                records.insertElementAt(recordEnumeration.nextRecord(), 0);
            }
        } catch (Exception e) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return records;
    }

    /**
     * Splits the record at the given index on the 7-byte separator; an index past the end gives an
     * empty list. Example: "AB$*sep*$CD" gives "AB", then "CD", because once fewer than 8 bytes
     * remain past pos the rest is taken as the last part.
     */
    private static Vector splitRecord(Vector records, int index) {
        Vector<byte[]> parts = new Vector<byte[]>();
        if (index >= records.size()) {
            return parts;
        }
        byte[] bytes = (byte[]) records.elementAt(index);
        int count = 0;
        int pos = 0;
        int partStart = 0;
        while (pos < bytes.length) {
            if (pos + 7 < bytes.length) {
                if (bytes[pos] != 36 || (char) bytes[pos + 1] != '*' || (char) bytes[pos + 2] != 's'
                        || (char) bytes[pos + 3] != 'e' || (char) bytes[pos + 4] != 'p'
                        || (char) bytes[pos + 5] != '*' || (char) bytes[pos + 6] != '$') {
                    ++pos;
                    continue;
                }
            } else {
                pos = bytes.length;
            }
            byte[] part = new byte[pos - partStart];
            System.arraycopy(bytes, partStart, part, 0, pos - partStart);
            partStart = pos + 7;
            pos += 7;
            parts.insertElementAt(part, count);
            count++;
        }
        return parts;
    }

    /**
     * Offerings 0 to 3 map to the start, first, game-over and last media stores, prefixed "cur_"
     * or "next_"; any other number gives "".
     */
    private static String offeringMediaKey(int offering, boolean backup) {
        String key = "";
        String name = "cur_";
        if (backup) {
            name = "next_";
        }
        switch (offering) {
            case 0: {
                name = new StringBuffer().append(name).append("IAStartOfferingMedia").toString();
                break;
            }
            case 1: {
                name = new StringBuffer().append(name).append("IAFirstOfferingMedia").toString();
                break;
            }
            case 2: {
                name = new StringBuffer().append(name).append("IAGameOverOfferingMedia").toString();
                break;
            }
            case 3: {
                name = new StringBuffer().append(name).append("IALastOfferingMedia").toString();
                break;
            }
            default:
                return key;
        }
        key = name;
        return key;
    }

    /**
     * Replaces "IASDKstatus" with statusCount, useBackup, retryAttempts and retryFlag in that
     * order, which loadStatus reads back field by field. It returns 0 on success and 5 on failure.
     */
    public static synchronized byte saveStatus() {
        byte result;
        RecordStore recordStore = null;
        try {
            try {
                RecordStore.deleteRecordStore("IASDKstatus");
            } catch (Exception e) {
            }
            recordStore = RecordStore.openRecordStore("IASDKstatus", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(AppState.statusCount);
            dataOutputStream.writeBoolean(AppState.useBackup);
            dataOutputStream.writeInt(AppState.retryAttempts);
            dataOutputStream.writeBoolean(AppState.retryFlag);
            dataOutputStream.close();
            byte[] byArray = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(byArray, 0, byArray.length);
            result = 0;
        } catch (Exception e) {
            result = 5;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
                return 5;
            }
        }
        return result;
    }

    /**
     * Reads back the flag and time written by saveMaxValues; it returns 5 and leaves both fields
     * unchanged when the store is missing or a record is short.
     */
    private static synchronized byte loadMaxValues() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("IAMaxValuesOffReport", false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                byte[] byArray = recordEnumeration.nextRecord();
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byArray));
                try {
                    hasLegacyReport = dataInputStream.readBoolean();
                    maxReportTime = dataInputStream.readLong();
                } catch (Exception e) {
                    return 5;
                }
                dataInputStream.close();
            }
            recordStore.closeRecordStore();
            return 0;
        } catch (Exception e) {
            return 5;
        }
    }

    /**
     * Records the current queued-mode flag and the current time as the only record of
     * "IAMaxValuesOffReport".
     */
    private static synchronized byte saveMaxValues() {
        byte result;
        RecordStore recordStore = null;
        try {
            try {
                RecordStore.deleteRecordStore("IAMaxValuesOffReport");
            } catch (Exception e) {
            }
            recordStore = RecordStore.openRecordStore("IAMaxValuesOffReport", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(AppState.reportDirtyFlag);
            dataOutputStream.writeLong(System.currentTimeMillis());
            dataOutputStream.close();
            byte[] byArray = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(byArray, 0, byArray.length);
            result = 0;
        } catch (Exception e) {
            result = 5;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
                return 5;
            }
        }
        return result;
    }

    /**
     * 2 selects the banner counter and its store, any other value the empty-report counter; the
     * store is replaced by one int.
     */
    private static synchronized byte saveUpdateStatus(int n2) {
        byte result;
        RecordStore recordStore = null;
        try {
            try {
                if (n2 == 2) {
                    RecordStore.deleteRecordStore("IABannerUpdateStatusOffRep");
                } else {
                    RecordStore.deleteRecordStore("IAEmptyUpdateStatusOffRep");
                }
            } catch (Exception e) {
            }
            recordStore = RecordStore.openRecordStore(n2 == 2 ? "IABannerUpdateStatusOffRep"
                    : "IAEmptyUpdateStatusOffRep", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int n3 = n2 == 2 ? bannerUpdateStatus : emptyUpdateStatus;
            dataOutputStream.writeInt(n3);
            dataOutputStream.close();
            byte[] byArray = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(byArray, 0, byArray.length);
            result = 0;
        } catch (Exception e) {
            result = 5;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
                return 5;
            }
        }
        return result;
    }

    /**
     * Reads into bannerStatusCount or emptyStatusCount, not into the two update counters that
     * saveUpdateStatus writes, so runSession can send a saved count and then persist its own
     * counter.
     */
    private static synchronized byte loadUpdateStatus(int n2) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(n2 == 2 ? "IABannerUpdateStatusOffRep"
                    : "IAEmptyUpdateStatusOffRep", false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                byte[] byArray = recordEnumeration.nextRecord();
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byArray));
                try {
                    if (n2 == 2) {
                        bannerStatusCount = dataInputStream.readInt();
                    } else {
                        emptyStatusCount = dataInputStream.readInt();
                    }
                } catch (Exception e) {
                    return 5;
                }
                dataInputStream.close();
            }
            recordStore.closeRecordStore();
            return 0;
        } catch (Exception e) {
            return 5;
        }
    }

    /**
     * Returns 5 and leaves AppState unchanged when "IASDKstatus" is missing or a record is shorter
     * than int, boolean, int, boolean.
     */
    private static synchronized byte loadStatus() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("IASDKstatus", false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                byte[] byArray = recordEnumeration.nextRecord();
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byArray));
                try {
                    AppState.statusCount = dataInputStream.readInt();
                    AppState.useBackup = dataInputStream.readBoolean();
                    AppState.retryAttempts = dataInputStream.readInt();
                    AppState.retryFlag = dataInputStream.readBoolean();
                } catch (Exception e) {
                    return 5;
                }
                dataInputStream.close();
            }
            recordStore.closeRecordStore();
            return 0;
        } catch (Exception e) {
            return 5;
        }
    }

    // joins the start report with the stored records, from the last one backwards, separated by '~'
    private static synchronized String loadOfflineReport(String string) {
        // A missing or empty store, or any record that cannot be read as UTF, gives "", even when
        // a start report exists.
        String result = "";
        try {
            RecordStore recordStore = RecordStore.openRecordStore("IAOfflineReport", false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            String prefix = "";
            boolean first = true;
            byte[] byArray = null;
            // walked back through a copy: MicroEmulator's previousRecord() fails after the last nextRecord()
            Vector records = new Vector();
            while (recordEnumeration.hasNextElement()) {
                byArray = recordEnumeration.nextRecord();
                records.addElement(byArray);
            }
            if (!string.equals("")) {
                // The prefix is the start report up to its first "&d"; a record that begins with
                // the separator is replaced by that prefix plus the record's own "&d=<time>" part.
                prefix = string.substring(0, string.indexOf("&d"));
                result = new StringBuffer().append(string).append("~").toString();
            }
            // The walk starts with the last record read and goes down to index 0. Example: records
            // r0, r1, r2 give "start~r2~r1~r0".
            int current = records.size() - 1;
            while (current > 0 || first) {
                if (!first) {
                    byArray = (byte[]) records.elementAt(--current);
                }
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byArray));
                try {
                    String record = dataInputStream.readUTF();
                    if (first) {
                        first = false;
                    } else {
                        result = new StringBuffer().append(result).append("~").toString();
                    }
                    if (record.indexOf("$*sep*$") != -1) {
                        result = new StringBuffer().append(result).append(prefix)
                                .append(record.substring("$*sep*$".length())).toString();
                    } else {
                        result = new StringBuffer().append(result).append(record).toString();
                    }
                } catch (Exception e) {
                    return "";
                }
                dataInputStream.close();
            }
            recordStore.closeRecordStore();
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds a record rather than replacing one, holding the request plus "&ed=&d=" and the current
     * time; loadStartReport reads the last record added.
     */
    private static synchronized byte saveStartReport(String string) {
        byte result;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("IAStartOffReport", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(new StringBuffer().append(string).append("&").append("ed").append("=")
                    .append("&").append("d").append("=").append(System.currentTimeMillis()).toString());
            dataOutputStream.close();
            byte[] byArray = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(byArray, 0, byArray.length);
            result = 0;
        } catch (Exception e) {
            result = 5;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
                return 5;
            }
        }
        return result;
    }

    /**
     * Returns the last record as text, or "" when the store is missing, empty or unreadable.
     */
    private static synchronized String loadStartReport() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("IAStartOffReport", false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            byte[] byArray = null;
            while (recordEnumeration.hasNextElement()) {
                byArray = recordEnumeration.nextRecord();
            }
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byArray));
            String string;
            try {
                string = dataInputStream.readUTF();
            } catch (Exception e) {
                return "";
            }
            dataInputStream.close();
            recordStore.closeRecordStore();
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Queues one report record. When neither flag is set, the "s=" segment and its following '/'
     * are cut out first: "d=5/s=7/oi=1/n=2" becomes "d=5/oi=1/n=2", and an "s=" with no '/' after
     * it is cut to the end. With bl2 and records already present, only "$*sep*$&d=<time>" is
     * stored; otherwise the text plus "/ed=" and string2 is stored.
     */
    private static synchronized byte saveOfflineReport(String string, String string2, boolean bl2, boolean bl3) {
        byte result;
        RecordStore recordStore = null;
        try {
            int n2;
            if (!bl2 && !bl3 && (n2 = string.indexOf("s=")) != -1) {
                String string3 = string.substring(0, n2);
                String string4 = string.substring(n2);
                n2 = string4.indexOf("/");
                if (n2 != -1) {
                    string = new StringBuffer().append(string3).append(string4.substring(n2 + 1)).toString();
                } else {
                    string = string3;
                }
            }
            recordStore = RecordStore.openRecordStore("IAOfflineReport", true);
            boolean bl4 = true;
            if (recordStore.getNumRecords() > 0) {
                bl4 = false;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            StringBuffer stringBuffer;
            if (!bl4 && bl2) {
                // only a timestamp; the prefix is taken from the start report when the records are joined
                stringBuffer = new StringBuffer().append("$*sep*$&d=").append(System.currentTimeMillis());
            } else {
                stringBuffer = new StringBuffer().append(string).append("/").append("ed").append("=").append(string2);
            }
            // writeUTF throws for text longer than 65535 encoded bytes; that and any store failure
            // give result 5.
            dataOutputStream.writeUTF(stringBuffer.toString());
            dataOutputStream.close();
            byte[] byArray = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(byArray, 0, byArray.length);
            result = 0;
        } catch (Exception e) {
            result = 5;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
                return 5;
            }
        }
        return result;
    }

    /**
     * Deletes each queued-report store on its own, so a missing store does not stop the others,
     * then zeroes the in-memory counters.
     */
    private void clearRecordStores() {
        try {
            RecordStore.deleteRecordStore("IAOfflineReport");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore("IAStartOffReport");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore("IABannerUpdateStatusOffRep");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore("IAEmptyUpdateStatusOffRep");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore("IAMaxValuesOffReport");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        SplashLoader.resetCounters();
    }

    private static void resetCounters() {
        bannerStatusCount = 0;
        emptyStatusCount = 0;
    }

    /**
     * Parses a number, skipping one leading '+'; any failure gives -1. Example: "+123" gives 123,
     * "12a" gives -1.
     */
    private static long parseLongSafe(String string) {
        long l2;
        try {
            if (!string.startsWith("+")) {
                l2 = Long.parseLong(string);
            } else {
                String string2 = string.substring(1, string.length());
                l2 = Long.parseLong(string2);
            }
        } catch (Exception e) {
            l2 = -1L;
        }
        return l2;
    }

    /**
     * Builds the key/value pairs for an update request with the given time as "d"; in state 4 with
     * a non-empty nickname, "ni" is added before "d".
     */
    private static String[] buildSessionParams(String string) {
        if (AppState.screenState == 4 && AppState.nickname != null && !AppState.nickname.equals("")) {
            String[] stringArray = new String[]{"cn", AppState.campaign, "s", SplashLoader.statusFields[0], "ca",
                    SplashLoader.offeringFields[0], "oi", SplashLoader.offeringFields[1], "v", "189722", "w",
                    AppState.screenWidth, "h", AppState.screenHeight, "ni", AppState.nickname, "d", string, "ci",
                    AppState.clientId};
            return stringArray;
        }
        String[] stringArray = new String[]{"cn", AppState.campaign, "s", SplashLoader.statusFields[0], "ca",
                SplashLoader.offeringFields[0], "oi", SplashLoader.offeringFields[1], "v", "189722", "w",
                AppState.screenWidth, "h", AppState.screenHeight, "d", string, "ci", AppState.clientId};
        return stringArray;
    }
}
