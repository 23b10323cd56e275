package unnamed;

import javax.microedition.lcdui.Display;

// the game shell: loads the settings, opens the session, shows the game
// screen and keeps it painted; the game's own rules are not part of it
public class GameEngine
{
  static Session session;
  static boolean startPending;
  static int musicTrack = 6;

  boolean running;
  Worker worker;
  GameCanvas screen;

  // repaints the game screen while the engine runs
  static final class Worker implements Runnable
  {
    boolean active = true;
    GameEngine engine;

    public void run()
    {
      while (engine.running && active)
      {
        try
        {
          engine.screen.repaint();
          Thread.sleep(50L);
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  final void start()
  {
    startPending = false;
    ResourceManager.loadState();
    session = new Session();
    Session.active = true;
    screen = new GameCanvas();
    Display.getDisplay(NET_Lizard.instance).setCurrent(screen);
    running = true;
    worker = new Worker();
    worker.engine = this;
    new Thread(worker).start();
    AudioPlayer.create(this);
    if (ResourceManager.soundOn)
    {
      AudioPlayer.playTrack(0);
    }
  }

  final void closeSession()
  {
    Session.active = false;
    session = null;
    ResourceManager.saveNeeded = true;
    ResourceManager.saveState();
  }
}
