/*
 * Keeps the static state of an advertising run and the screens it shows. startup, suspend and
 * shutdown each set screenState and start a new SplashLoader on its own thread. They join that
 * thread, restore the outer screenState and previousScreen, and return resultCode. Screens are
 * built into the shared screen field. prepareDisplay attaches OK, Exit and this singleton as
 * listener, then shows the screen. waitOn blocks on the singleton's monitor until commandAction
 * records that screen as answered. numberCommand starts a nested run of state 5 on a fresh thread,
 * while the outer run may still be waiting.
 */
package app;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SplashLoader;

// the ad SDK's state: the texts and settings SplashLoader reads, the screens
// it shows, and the runs (start, game over, exit, number entry) it makes
public final class AppState implements CommandListener, Runnable {
    /**
     * Set once by startup; showScreen, prepareDisplay and finishRun pass it to Display.getDisplay,
     * so calling them before startup fails.
     */
    public static MIDlet midlet;
    /**
     * Replaced by each runLoader call, so showChoice, storeInput and ImageFetcher reach the loader
     * of the run in progress.
     */
    public static SplashLoader loader;

    // texts, in the order SplashLoader.applySettings reads them
    public static String errorMessage, disclaimerError, loadingTitle, disclaimerTitle, disclaimerText;
    public static String ageLabel, genderLabel, smsPrompt, couponPrompt, phoneLabel, doneTitle, textEleven, byteText;
    public static Command okCommand, exitCommand, numberCommand;
    public static String startText, loadingText, retryText, cancelText, doneText, sessionTitle, layoutStyle;
    public static String[] choiceTexts;
    public static boolean rightToLeft, inverted;
    public static int maxRetries;
    public static String bannerText, infoText, helpText, footerText, labelText, keyText, orientation;
    /**
     * ImageFetcher sends its requests over a socket only when this is 1; the default -1 and any
     * other value use HTTP.
     */
    public static int mediaMode = -1;
    public static String fullUrl, offlinePage, offeringPage, mediaPage, updatePage, languagePage, socketPort;

    // the run's state
    public static int screenState;
    /**
     * Returned by runLoader; commandAction sets it to 1 for any EXIT command, and other commands
     * leave it unchanged.
     */
    public static byte resultCode;
    public static int appMode;
    public static int maxAttempts, retryAttempts, statusCount;
    public static boolean offlineFlag, hasMedia, reportDirtyFlag, loadingFlag, retryFlag, useBackup, keepAlive;
    public static boolean choiceFlag, showErrorOnFail, firstAttempt, needsRefresh, sessionDone, pendingFlag;
    public static boolean pendingSave, offeringPending, soundMode;
    public static boolean couponCancelled, smsCancelled, couponShown, smsShown;
    public static String clientId, campaign, platformId, screenWidth, screenHeight, nickname;
    public static String extraClientId = "-1";
    public static String couponPhone, smsPhone;
    public static int storedAge = -1;
    public static String storedGender = "";
    public static byte[] offeringBytes, extraBytes;
    public static AppState lastOffering;

    // the screens
    public static Displayable screen, previousScreen;
    public static TextField textBox, numberBox, inputField;
    public static ChoiceGroup choiceGroup;

    public byte[] responseBytes;
    public Image offeringInfo;

    /**
     * The single listener for every screen and the monitor that waitOn and commandAction both
     * lock.
     */
    private static final AppState instance = new AppState();
    private static boolean started;
    /**
     * The screen last answered by a command, compared by identity in waitOn; prepareDisplay resets
     * it to null.
     */
    private static Displayable answered;
    private static Image extraImage;
    private int phase;

    public static AppState state() {
        return instance;
    }

    // the start run, once per launch
    public static int startup(MIDlet m) {
        // A second call returns 0 at once, without running a loader or touching resultCode or the
        // display.
        if (started) {
            return 0;
        }
        started = true;
        midlet = m;
        campaign = m.getAppProperty("IA-X-campaign");
        nickname = m.getAppProperty("IA-X-nickName");
        try {
            // A missing or non-numeric property makes parseInt throw, which is caught, so appMode
            // keeps its earlier value (0 at first).
            appMode = Integer.parseInt(m.getAppProperty("IA-X-appMode"));
        } catch (Exception e) {
        }
        platformId = System.getProperty("microedition.platform");
        // Kept as strings because they go straight into request parameters, as the w and h values
        // ImageFetcher sends.
        screenWidth = String.valueOf(GameCanvas.SCREEN_WIDTH);
        screenHeight = String.valueOf(GameCanvas.SCREEN_HEIGHT);
        return runLoader(1);
    }

    // the game-over run
    public static int suspend() {
        return runLoader(4);
    }

    // the exit run
    public static int shutdown() {
        return runLoader(3);
    }

    // runs SplashLoader in the given state on its own thread until its run() ends
    private static int runLoader(int state) {
        // Saved so a nested run, such as the state 5 run started from an offering screen, gives
        // the outer run its own state and screen back.
        int outerState = screenState;
        Displayable outerScreen = previousScreen;
        screenState = state;
        loader = new SplashLoader();
        Thread thread = new Thread(loader);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
        // finishRun shows whatever previousScreen holds when the loader ends, before the outer
        // value is put back on the next lines.
        instance.finishRun();
        screenState = outerState;
        previousScreen = outerScreen;
        // resultCode is shared by all runs, so the value returned is whatever the last writer
        // left, possibly a nested run.
        return resultCode;
    }

    // the number entry that numberCommand starts on an offering screen
    public void run() {
        // Runs on the thread commandAction starts, so the join inside runLoader never blocks the
        // thread that delivers commands.
        runLoader(5);
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    // gives the screen that was shown before the run back
    public void finishRun() {
        // With no earlier screen, the display keeps whatever the run showed last.
        if (previousScreen != null) {
            Display.getDisplay(midlet).setCurrent(previousScreen);
        }
    }

    // a run that does not wait for the user holds its offering until the user answers
    public void resetForm() {
        // A timeout of -1 means no limit, so the caller stays blocked until a command answers the
        // current screen; with all three flags false it returns at once.
        if (keepAlive || reportDirtyFlag || loadingFlag) {
            waitOn(screen, -1L);
        }
    }

    public Image parseOffering(byte[] bytes) {
        try {
            // Null bytes throw at bytes.length, and undecodable bytes throw in createImage; both
            // are caught and give null, and storeOk then leaves the image out.
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    // an offering or registration went through: 1 a banner, 2 a media offering, 3 a registration;
    // the offering is shown to the user
    public void storeOk(byte kind) {
        // A registration shows the done screen with OK and Exit and does not wait.
        if (kind == 3) {
            clearScreen();
            prepareDisplay();
            return;
        }
        Form form = new Form(loadingTitle);
        // Any kind other than 1 and 3 decodes responseBytes, as kind 2 does.
        Image image = kind == 1 ? offeringInfo : parseOffering(responseBytes);
        if (image != null) {
            form.append(image);
        }
        if (extraImage != null) {
            form.append(extraImage);
        }
        // The offering text goes after both images, so it is always the form's last item.
        form.append(SplashLoader.offeringFields[4]);
        screen = form;
        prepareDisplay();
        // Added after prepareDisplay, which has already set the listener, so this command also
        // reaches commandAction.
        screen.addCommand(numberCommand);
        // a run that goes on without the user's answer still shows the offering a while
        waitOn(screen, 3000L);
    }

    public static void storeExtra(byte[] bytes) {
        // Null clears the image so an earlier offering's extra image is not appended again.
        extraImage = bytes == null ? null : instance.parseOffering(bytes);
    }

    public static void clearOffering() {
        offeringBytes = null;
        extraBytes = null;
    }

    public static void showMessage(String text) {
        screen = form(null, text);
    }

    public static void showDisclaimer() {
        Form form = form(disclaimerTitle, disclaimerText);
        // Numeric and at most 3 characters, so the age entered has at most three digits.
        textBox = new TextField(ageLabel, "", 3, TextField.NUMERIC);
        choiceGroup = new ChoiceGroup(genderLabel, Choice.EXCLUSIVE, choiceTexts, null);
        form.append(textBox);
        form.append(choiceGroup);
        screen = form;
    }

    public static void finishScreen() {
        screen = form(loadingTitle, startText);
    }

    public static void showTitled(String title, String text) {
        screen = form(title, text);
    }

    public static void clearScreen() {
        screen = form(doneTitle, doneText);
    }

    public static void refreshDisplay() {
        screen = form(loadingTitle, startText);
        prepareDisplay();
    }

    public static void showScreen() {
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public static void showPrompt() {
        screen = form(loadingTitle, loadingText);
    }

    public static void showDetail(String info, String help) {
        screen = form(info, help);
    }

    public static void showChoices(String title, String text, String[] labels) {
        Form form = form(title, text);
        choiceGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, labels, null);
        form.append(choiceGroup);
        screen = form;
    }

    // asks the phone number for a coupon (7) or an SMS (1), offering the stored one
    public static void showChoice(boolean coupon) {
        String number;
        if (coupon) {
            // The loader fills couponPhone (or smsPhone below) first, so a number stored earlier
            // is offered; null gives an empty field.
            loader.loadCouponPhone();
            number = couponPhone;
        } else {
            loader.loadSmsPhone();
            number = smsPhone;
        }
        // The two flags are always opposite; commandAction reads couponShown to pick which cancel
        // flag to set.
        couponShown = coupon;
        smsShown = !coupon;
        Form form = form(loadingTitle, coupon ? couponPrompt : smsPrompt);
        numberBox = new TextField(phoneLabel, number, 20, TextField.PHONENUMBER);
        form.append(numberBox);
        // Only the Cancel command is added here; OK and Exit come from prepareDisplay.
        form.addCommand(new Command(cancelText, Command.CANCEL, 1));
        screen = form;
    }

    public static void readInput() {
        Form form = form(loadingTitle, keyText);
        inputField = new TextField(labelText, "", 20, TextField.PHONENUMBER);
        form.append(inputField);
        screen = form;
    }

    public static void storeInput(String number) {
        // Stored through the current loader in slot 1, apart from the offering texts ImageFetcher
        // keeps in slots 7 to 9.
        loader.saveSetting(useBackup, number, 1);
    }

    public static void clearInput() {
        clearScreen();
    }

    public static void prepareDisplay() {
        // Uses the command objects of the current run, so the screen must be built before this is
        // called.
        screen.addCommand(okCommand);
        screen.addCommand(exitCommand);
        screen.setCommandListener(instance);
        synchronized (instance) {
            // Cleared under the lock so that a screen shown again has to be answered again before
            // waitOn returns.
            answered = null;
        }
        Display.getDisplay(midlet).setCurrent(screen);
    }

    // blocks until the user answers the screen with a command, or ms pass (ms < 0: no limit);
    // a screen once answered stays answered until the next one is shown
    public static void waitOn(Displayable shown, long ms) {
        // With ms = 3000, each wakeup recomputes the time left and waits at most that long, so
        // spurious wakeups do not shorten the limit; with ms < 0, end is ignored and wait(0) has
        // no limit.
        long end = System.currentTimeMillis() + ms;
        synchronized (instance) {
            while (answered != shown) {
                long left = end - System.currentTimeMillis();
                if (ms >= 0 && left <= 0) {
                    break;
                }
                try {
                    // wait releases the monitor, which lets commandAction enter its synchronized
                    // block and notify.
                    instance.wait(ms < 0 ? 0 : left);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // each run reads the texts anew, so a screen of an earlier run has other command objects
    public void commandAction(Command c, Displayable d) {
        // The number command does not mark the screen answered, so a waitOn on the offering keeps
        // waiting during the nested run.
        if (c.getLabel().equals(numberCommand.getLabel())) {
            new Thread(this).start();
            return;
        }
        // Set before the answer is published, so the woken waiter already sees resultCode 1.
        if (c.getCommandType() == Command.EXIT) {
            resultCode = 1;
        } else if (c.getCommandType() == Command.CANCEL) {
            if (couponShown) {
                couponCancelled = true;
            } else {
                smsCancelled = true;
            }
        }
        synchronized (this) {
            // notifyAll wakes every waiter; only the one whose shown screen is d leaves its loop.
            answered = d;
            notifyAll();
        }
    }

    // false: base?k1=v1&k2=v2; true: base/k1=v1/k2=v2
    public static String buildUrl(String base, String[] keyValues, boolean slashes) {
        // buildUrl("a/p", {"x","1","y","2"}, false) gives "a/p?x=1&y=2", and true gives
        // "a/p/x=1/y=2"; a base ending in "?" gets no second one, and a trailing unpaired key is
        // dropped by the i + 1 bound.
        StringBuffer url = new StringBuffer(base);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (slashes) {
                url.append('/');
            } else if (i == 0) {
                if (!base.endsWith("?")) {
                    url.append('?');
                }
            } else {
                url.append('&');
            }
            url.append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return url.toString();
    }

    private static Form form(String title, String text) {
        Form form = new Form(title);
        // A null text leaves a form with only its title.
        if (text != null) {
            form.append(text);
        }
        return form;
    }
}
