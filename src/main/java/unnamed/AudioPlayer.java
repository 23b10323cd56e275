/*
 * Plays game sound effects and music through an array of MMAPI players, one slot per track index,
 * with the last slot (GameEngine.musicTrack) used for music. preparePlayer and loadPlayer build
 * each player from a resource, trying several audio formats in turn. startTrack brings the chosen
 * player to PREFETCHED, sets its loop count and volume, stops the others and starts it. Callers go
 * through playSound or playTrack; when threaded is set, playSound only posts the index to
 * queuedIndex for the background run loop, otherwise playback starts on the caller's thread. All
 * state is static and shared, and the engine reference set by create is needed before any resource
 * is loaded.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayer implements Runnable {
  static String baseDir;
  static String lastBaseDir;
  /**
   * Track that loops 100 times instead of once; -1 matches no track.
   */
  static int maxTrackIndex;
  static boolean threadRunning;
  static boolean runFlag;
  static boolean wavSupported;
  static String pathPrefix;
  static Player[] players;
  static Thread thread;
  static AudioPlayer instance;
  static GameEngine engine;
  /**
   * Track posted by playSound for the background thread, -1 when nothing waits; read and written
   * under the class lock.
   */
  static int queuedIndex;
  static int currentIndex;
  /**
   * Slot of the most recently started player, used by isPlaying, applyVolume and the priority
   * check in startTrack.
   */
  static int lastIndex;
  static boolean ready;
  static boolean threaded;
  static boolean loopEnabled = true;
  static int volume;
  /**
   * Number of numbered music tracks found by findFreeIndex, -1 until they are first counted.
   */
  static int freeIndex;
  /**
   * Slot holding a track loaded by playTrack, which playSound reloads with its default resource
   * before reuse.
   */
  static int pendingIndex;
  static boolean prefetchDisabled;
  static boolean useLegacyPlay;
  static boolean queuedStop;
  /**
   * Time in milliseconds before which vibrate calls are ignored.
   */
  static long vibrateUntil;

  static {
    ready = false;
    prefetchDisabled = false;
    useLegacyPlay = false;
    queuedStop = false;
    threaded = false;
    currentIndex = -1;
    volume = 100;
    maxTrackIndex = -1;
    threadRunning = false;
    runFlag = true;
    wavSupported = false;
    pathPrefix = "/mm";
    freeIndex = -1;
    pendingIndex = -1;
    queuedIndex = -1;
    baseDir = "";
    lastBaseDir = "";
    lastIndex = -1;
    vibrateUntil = 0L;
  }

  /**
   * With useLegacyPlay the music slot is forced to index 6, so the players array gets seven slots.
   */
  public AudioPlayer(GameEngine engineRef) {
    engine = engineRef;

    if (useLegacyPlay){
      GameEngine.musicTrack = 6;
    }
  }

  /**
   * Two nulls count as equal and one null as unequal; otherwise lengths and then each character
   * are compared.
   */
  public static boolean stringsEqual(String leftStr, String rightStr)
  {
    if ((leftStr == null) || (rightStr == null)) {
      if ((leftStr == null) && (rightStr == null))
        return true;
      return false;
    }
    if (leftStr.length() != rightStr.length())
    {
      return false;
    }
    for (int i = 0; i < leftStr.length(); i++) {
      if (leftStr.charAt(i) != rightStr.charAt(i))
        return false;
    }
    return true;
  }

  /**
   * Replaces the player in the slot. The last four characters are treated as the extension: the
   * name is switched to .mp3, then .wav, .amr and finally .mid are tried, keeping the first
   * resource that has bytes. For example, track 2 with baseDir "/a" tries "/a/2.mp3", "/a/2.wav",
   * "/a/2.amr", then "/a/2.mid".
   */
  public static void loadPlayer(String path, int track)
  {
    // Slot 3 and the music slot ignore baseDir and load the path exactly as given.
    if ((baseDir != null)&&track!=3) {
      if (track != GameEngine.musicTrack) {
        path = new String(baseDir + path);
      }
    }
    players[track] = null;
    InputStream local = null;
    try {
      // The catch covers names shorter than four characters.
      path = path.substring(0, path.length() - 4) + ".mp3";
    }catch (Exception ex) {}
    // try the resource under each supported extension in turn
    try {
      try {
        if (resourceSize(path) > 0) local = engine.getClass().getResourceAsStream(path);
      } catch (Exception localException2) {
      }
      try {
        if ((local == null) && (!path.endsWith(".mp3"))) {
          path = path.substring(0, path.length() - 4) + ".mp3";
          if (resourceSize(path) > 0) local = engine.getClass().getResourceAsStream(path);
        }
      } catch (Exception localException3) {
      }
      try {
        if ((local == null) && (!path.endsWith(".wav"))) {
          path = path.substring(0, path.length() - 4) + ".wav";
          if (resourceSize(path) > 0) local = engine.getClass().getResourceAsStream(path);
        }
      } catch (Exception localException4) {
      }
      try {
        if ((local == null) && (!path.endsWith(".amr"))) {
          path = path.substring(0, path.length() - 4) + ".amr";
          if (resourceSize(path) > 0) local = engine.getClass().getResourceAsStream(path);
        }
      } catch (Exception localException5) {
      }
    } catch (OutOfMemoryError localOutOfMemoryError1) {
    }
    // Up to three passes. The loop ends once a player is created or the name has been switched to
    // .mid. A failed creation closes the stream, so the next pass falls back to .mid.
    boolean btry = true;
    int n = 0;
    do {
      n++;
      try {
        try {
          if ((local == null) && (!path.endsWith(".mid"))) {
            btry = false;
            path = path.substring(0, path.length() - 4) + ".mid";
            if (resourceSize(path) > 0) local = engine.getClass().getResourceAsStream(path);
          }
        } catch (Exception localException6) {
        }
        try {
          // The MIME type follows the final extension, with midi as the default for .mid.
          String str = "audio/midi";
          if (path.endsWith(".amr")) str = "audio/amr";
          if (path.endsWith(".wav")) {
            // audio/x-wav is used only when detectWavSupport found it among the supported types.
            if (wavSupported) str = "audio/x-wav"; else str = "audio/wav";
          }
          if (path.endsWith(".mp3")) str = "audio/mpeg";
          players[track] = Manager.createPlayer(local, str);

          players[track].realize();
          // With prefetchDisabled the player stays REALIZED until ensurePlayerState prefetches it
          // at start.
          if (!prefetchDisabled) players[track].prefetch();
          btry = false;
        } catch (Exception localException7) {
          try {
            local.close();
          } catch (Exception localException8) {
          }
          local = null;
        }
      } catch (OutOfMemoryError localOutOfMemoryError2) {
      }
    }
    while ((btry) && (n <= 3));
  }

  /**
   * Leaves an open player alone; otherwise loads "/<track>.mp3", e.g. "/2.mp3", or "/mm.mid" for
   * the music slot.
   */
  public static void preparePlayer(int track)
  {
    if (useLegacyPlay)
      GameEngine.musicTrack = 6;
    // The array is sized once from the current music slot and is not resized if musicTrack changes
    // later.
    if (players == null) {
      players = new Player[GameEngine.musicTrack + 1];
    }

    if ((players[track] != null) && (players[track].getState() != Player.CLOSED)) {
      return;
    }
    String str = "/" + track + ".mp3";
    if (track == GameEngine.musicTrack)
      str = "/mm.mid";
    loadPlayer(str, track);
  }

  /**
   * Repeated calls reuse the instance, the players and the thread; only the WAV check runs again.
   */
  public static void init() {
    if (instance == null) {
      create(NET_Lizard.engine);
    }

    detectWavSupport();
    if (players == null) createPlayers();
    if (threaded) {
      runFlag = true;
      if (thread == null) {
        thread = new Thread(instance);
        thread.start();
      }
      // The background loop runs at minimum priority so it does not compete with the game threads.
      if (thread.getPriority() != Thread.MIN_PRIORITY) thread.setPriority(Thread.MIN_PRIORITY);
    }
  }

  public static void createPlayers() {
    if (players == null) {
      players = new Player[GameEngine.musicTrack + 1];
    }

    for (int i = 0; i < players.length; i++) {
      if (players[i] == null) {
        preparePlayer(i);
      }
    }

    // Recording the directory lets startTrack detect a later baseDir change.
    lastBaseDir = baseDir;
  }

  /**
   * Counts bytes by reading the stream to its end. The counter starts at -1 and the final -1 read
   * raises it to the length, so an empty resource gives 0 and a missing or unreadable one gives
   * -1.
   */
  static final int resourceSize(String path) {
    InputStream local = null;
    int n3 = -1;
    try {
      local = engine.getClass().getResourceAsStream(path);
      if (local == null) return -1;
      int n2 = 0;
      n3 = -1;
      while (n2 != -1) {
        n2 = local.read();
        n3++;
      }
      local.close();
    } catch (Exception localException) {
      n3 = -1;
    }
    return n3;
  }

  // counts the consecutive music tracks available under pathPrefix
  private static final int findFreeIndex() {
    // Counted once and cached: with /mm0.mid and /mm1.amr present but no /mm2.*, the result is 2.
    if (freeIndex < 0) {
      freeIndex = 0;
      while ((ResourceManager.instance.getResourceSize(pathPrefix + freeIndex + ".mid") > 0) || (ResourceManager.instance.getResourceSize(pathPrefix + freeIndex + ".amr") > 0) || (ResourceManager.instance.getResourceSize(pathPrefix + freeIndex + ".mp3") > 0) || (ResourceManager.instance.getResourceSize(pathPrefix + freeIndex + ".wav") > 0))
        freeIndex += 1;
    }
    return freeIndex;
  }

  /**
   * Wraps the index into the available range, e.g. 7 with three tracks becomes 1 and loads
   * "/mm1.mid" into the music slot (loadPlayer still tries .mp3 first). With no numbered tracks,
   * the default music plays.
   */
  static final void playTrack(int index) {
    if (players == null) init();

    findFreeIndex();
    if (index < 0) index = 0;

    stopAll();
    if (freeIndex > 0) {
      while (index >= freeIndex)
        index -= freeIndex;
      closePlayer(GameEngine.musicTrack);
      loadPlayer(pathPrefix + index + ".mid", GameEngine.musicTrack);
      pendingIndex = GameEngine.musicTrack;
    }
    playIndex(GameEngine.musicTrack);
  }

  /**
   * Polls about every 20 ms until release clears runFlag.
   */
  public void run()
  {
    threadRunning = true;
    if (players == null) createPlayers();
    int last = -1;
    while (runFlag)
    {
      if ((currentIndex >= 0) && (last >= 0) && (last != currentIndex) && (!isPlaying())) {
        startTrack(currentIndex, false);
        last = currentIndex;
        lastIndex = last;
      }
      // With prefetching off and queuedStop set, a finished player is deallocated once no track is
      // current.
      if ((prefetchDisabled) && (queuedStop) && (currentIndex < 0) && (last >= 0) && (!isPlaying())) {
        deallocatePlayer(last);
        last = -1;
      }
      try {
        Thread.sleep(3L);
      }
      catch (Exception localException)
      {
      }

      int queued;
      // Take and clear under the lock playSound writes with, so each post plays once; a newer post
      // made before pickup replaces the older one.
      synchronized (AudioPlayer.class) {
        queued = queuedIndex;
        queuedIndex = -1;
      }
      if (queued >= 0) {
        playIndex(queued);
        last = queued;
      }

      try
      {
        Thread.sleep(17L);
      }
      catch (Exception localException1)
      {
      }
    }
    threadRunning = false;
  }

  public static final void applyVolume()
  {
    if (isPlaying()) {
      try {
        ((VolumeControl)players[lastIndex].getControl("VolumeControl")).setLevel(volume);
      }
      catch (Exception localException)
      {
      }
    }
  }

  public static final void playSound(int track)
  {
    if (players == null) init();
    // A slot still holding a playTrack track is closed and reloaded with its default resource
    // first.
    if (track == pendingIndex) {
      closePlayer(track);
      preparePlayer(track);
      pendingIndex = -1;
    }
    // Threaded mode only records the request; the run loop starts it.
    if (threaded)
      synchronized (AudioPlayer.class) {
        queuedIndex = track;
      }
    else
      playIndex(track);
  }

  public static final void playIndex(int track)
  {
    if (players == null) init();
    startTrack(track, true);
  }

  /**
   * Errors, including an empty slot, are swallowed, so the slot always ends up null.
   */
  public static final void closePlayer(int track)
  {
    try {
      if (players[track].getState() == Player.STARTED) players[track].stop();
      players[track].close();
    } catch (Exception localException) {
    }
    players[track] = null;
  }

  public static void release() {
    queuedIndex = -1;
    currentIndex = -1;
    if (threaded) {
      runFlag = false;
      try
      {
        // Gives the run loop, which sleeps about 20 ms per pass, time to see runFlag before the
        // thread reference is dropped.
        Thread.sleep(33L);
      }
      catch (Exception localException)
      {
      }
      thread = null;
    }
    if (players != null)
      try {
        int i = 0;
        for (i = 0; i < players.length; i++) {
          closePlayer(i);
        }
      }
      catch (Exception localException1) {
      }
    // The next playIndex or playTrack rebuilds the players through init.
    players = null;
  }

  /**
   * Only PREFETCHED players are deallocated, returning them to REALIZED so they can be prefetched
   * again.
   */
  public static final void deallocatePlayer(int track) {
    try {
      if ((players[track] != null) && (players[track].getState() == Player.PREFETCHED))
        players[track].deallocate();
    }
    catch (Exception localException) {
    }
  }

  public static final void stopCurrent() {
    if (lastIndex >= 0) stopPlayer(lastIndex);
  }

  /**
   * The checks run in sequence, so one call can move a closed or unrealized player all the way to
   * PREFETCHED.
   */
  public static final void ensurePlayerState(int track) {
    try {
      if (players[track] == null) preparePlayer(track);
      if (players[track] != null) {
        if (players[track].getState() == Player.CLOSED)
          preparePlayer(track);
        if (players[track].getState() == Player.UNREALIZED)
          players[track].realize();
        if (players[track].getState() == Player.REALIZED)
          players[track].prefetch();
      }
    } catch (Exception localException) {
    }
  }

  public static final void startTrack(int index, boolean play)
  {
    // reload all players when the sound directory has changed
    if (!stringsEqual(baseDir, lastBaseDir)) {
      try {
        stopAll();
        // The loop stops before GameEngine.musicTrack, so the music player is kept.
        for (int i = 0; i < GameEngine.musicTrack; i++) {
          closePlayer(i);
        }
        createPlayers();
      } catch (Exception localException) {
      }
      lastBaseDir = baseDir;
    }

    // When ready is set and the same track is already playing, it keeps running.
    if ((ready) && (isPlaying()) && (index == lastIndex)) {
      return;
    }if ((loopEnabled) && (isPlaying()) && (index < lastIndex) && (lastIndex != GameEngine.musicTrack) && (lastIndex != 3) && (lastIndex != 4)) {
      return;
    }stopAll();
    if ((prefetchDisabled) && (index != lastIndex)) deallocatePlayer(lastIndex);
    ensurePlayerState(index);
    try {
      players[index].setMediaTime(-1L);
    }
    catch (Exception localException1) {
    }
    if (play) {
      try {
        int i = 1;
        if (index == GameEngine.musicTrack) i = 3;
        // Loop counts are 1 for effects, 3 for music and 100 for maxTrackIndex or a playTrack
        // track.
        if ((index == maxTrackIndex) || (index == pendingIndex)) i = 100;
        players[index].setLoopCount(i);
      }
      catch (Exception localException2) {
      }
    }
    try {
      ((VolumeControl)players[index].getControl("VolumeControl")).setLevel(volume);
    }
    catch (Exception localException3) {
    }
    try {
      if (play) players[index].start();
      // Reached only if start didn't throw; with play false the player is readied but not started.
      lastIndex = index;
    } catch (Exception localException4) {
    }
  }

  public static final void create(GameEngine gameEngine) {
    instance = new AudioPlayer(gameEngine);

    if (useLegacyPlay)
      GameEngine.musicTrack = 6;
  }

  /**
   * Any error, such as a missing players array, reads as not playing.
   */
  public static final boolean isPlaying() {
    try {
      return (lastIndex >= 0) && (players[lastIndex] != null) && (players[lastIndex].getState() == Player.STARTED);
    } catch (Exception ex) {
    }
    return false;
  }

  public static void stopPlayer(int index) {
    if ((index >= 0) && (players[index] != null))
      try {
        if (players[index].getState() == Player.STARTED)
          players[index].stop();
      }
      catch (Exception localException) {
      }
  }

  public static void stopAll() {
    if (players != null)
      try {
        int i = 0;
        for (i = 0; i < players.length; i++)
          stopPlayer(i);
      }
      catch (Exception localException) {
      }
  }

  public static void detectWavSupport() {
    try {
      String[] local = Manager.getSupportedContentTypes(null);
      wavSupported = false;
      for (int i = 0; i < local.length; i++)
        if (local[i].equals("audio/x-wav")) {
          wavSupported = true;
          break;
        }
    } catch (Exception localException) {
    }
  }

  /**
   * Calls are dropped until the previous vibration plus 7 ms has passed; the window is set even
   * when vibrate threw.
   */
  public static void vibrate(int level, int time) {
    long mill = System.currentTimeMillis();
    if (mill < vibrateUntil) return;
    try {
      Display.getDisplay(NET_Lizard.instance).vibrate(time);
    } catch (Exception localException) {
    }vibrateUntil = (mill + time + 7L);
  }

  public static void vibrateClick()
  {vibrate(35,110);
  }
}
