/*
 * Creates the shared ResourceManager and GameEngine and drives them through the MIDlet lifecycle.
 * state is 0 before the first start and after destruction, 1 while started and 2 while paused.
 * startApp starts the engine only from 0, so resuming from a pause doesn't start it twice.
 * destroyApp stops the engine and worker and releases audio and any active session, swallowing
 * each step's errors so later steps still run.
 */
package unnamed;

import app.AppState;
import javax.microedition.midlet.MIDlet;

public final class NET_Lizard extends MIDlet
{
  static NET_Lizard instance;
  static int state = 0;
  static GameEngine engine;
  static boolean running = true;
  static boolean cleanupEnabled = true;

  public NET_Lizard()
  {
    instance = this;

    if (ResourceManager.instance == null)
      ResourceManager.create();

    if (engine == null)
      engine = new GameEngine();
  }

  public void destroyApp(boolean unconditional)
  {
    if (running)
    {
      try
      {
        engine.running = false;
      }
      catch (Exception localException1)
      {
      }
      try
      {
        engine.worker.active = false;
      }
      catch (Exception localException2)
      {
      }
      try
      {
        AudioPlayer.release();
      }
      catch (Exception localException3)
      {
      }
      try
      {
        if ((GameEngine.session != null) && Session.active)
          engine.closeSession();
      }
      catch (Exception localException4)
      {
      }
    }
    ResourceManager.release();
    try
    {
      engine.screen = null;
    }
    catch (Exception ex) {
    }
    engine = null;
    state = 0;
    notifyDestroyed();
  }

  public void pauseApp()
  {
    state = 2;
    notifyPaused();
  }

  public static void exit() {
    if (cleanupEnabled) {
      try{AppState.shutdown();}catch(Throwable tr){}
    }
    instance.destroyApp(true);
    running = false;
    instance.notifyDestroyed();
    instance = null;
  }

  public void suspendEngine()
  {
    try{AppState.suspend();}catch(Throwable tr){}
  }

  public void startApp()
  {
    try {
      int rcode = AppState.startup(this);
      // A nonzero startup code skips AppState.shutdown and exits at once.
      if (rcode != 0) {
        cleanupEnabled = false;
        exit();
        return;
      }
    }
    catch(Throwable tr){}
    if (state == 0) {
      GameEngine.startPending = true;
      engine.start();
    }
    state = 1;
    running = true;
  }

}
