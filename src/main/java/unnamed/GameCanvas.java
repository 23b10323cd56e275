/*
 * A full-screen canvas that reports a fixed 240x320 logical size, clears itself to black and exits
 * the game on the right soft key. It also holds static drawing helpers: a translucent rectangle
 * fill that reuses a shared pixelBuffer across calls, and a tile image loader.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvas
  extends
    Canvas
  implements
    Runnable
{

  /**
   * These are negative device key codes; only KEY_SOFT_RIGHT is checked in this class.
   */
  static final int KEY_DOWN = -2,

  KEY_LEFT = -3,

  KEY_RIGHT = -4,

  KEY_SOFT_LEFT = -6,

  KEY_SOFT_RIGHT = -7,

  KEY_FIRE = -5,

  KEY_UP = -1;
  static final boolean debugMode = false;

  public static final int SCREEN_HEIGHT = 320,

  SCREEN_WIDTH = 240;

  /**
   * Holds strips of one ARGB color and is refilled only when its length or its first entry
   * changes.
   */
  static int[] pixelBuffer;
  static final String DEVICE_NAME = "SonyEricsson_W900_240x320";
  static final boolean logEnabled = false;

  public GameCanvas ( )
  {
    setFullScreenMode(true);
  }

  // Fills a rectangle with the given alpha using drawRGB strips when the
  // display supports blending; otherwise falls back to an opaque fillRect.
  static final void fillTranslucentRect(Graphics g, int x, int y, int w, int h,
      int argb, int alpha)
  {
    // The translation is undone so the clip and drawRGB work in absolute coordinates; it is
    // restored at the end.
    int ox = g.getTranslateX();
    int oy = g.getTranslateY();
    g.translate(-ox, -oy);
    x += ox;
    y += oy;

    int deltaY = 4;
    // Four rows of 240 give 960 ints; a larger existing buffer is kept instead of being shrunk.
    int bufferSize = deltaY * SCREEN_WIDTH;

    if (pixelBuffer != null && bufferSize < pixelBuffer.length)
    {
      bufferSize = pixelBuffer.length;
    }

    boolean failed = true;

    try
    {
      // Alpha goes into the top byte: argb 0x000000 with alpha 128 gives 0x80000000.
      int color = argb + (alpha << 24);

      if (Display.getDisplay(NET_Lizard.instance).numAlphaLevels() > 2)
      {
        if (pixelBuffer == null || pixelBuffer.length != bufferSize
            || pixelBuffer[0] != color)
        {
          if (pixelBuffer == null || pixelBuffer.length != bufferSize)
          {
            if (pixelBuffer != null)
            {
              pixelBuffer = null;
            }

            pixelBuffer = new int[bufferSize];
          }

          int[] tempArray = pixelBuffer;

          for (int i = 0; i < tempArray.length; i++)
          {
            tempArray[i] = color;
          }
        }

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        int tx = x;
        int ty = y;

        // The rectangle is cut to the current clip: x=-10, w=50 with clip x 0 gives x 0 and w 40.
        if (tx < cx)
        {
          w -= (cx - tx);
          tx = cx;
        }

        if (ty < cy)
        {
          h -= (cy - ty);
          ty = cy;
        }

        if (tx + w > cx + cw)
        {
          w = (cx + cw) - tx;
        }

        if (ty + h > cy + ch)
        {
          h = (cy + ch) - ty;
        }

        try
        {
          if (w > 0 && h > 0)
          {
            // Each drawRGB writes a full-width 4-row strip from x 0, and this temporary clip
            // limits it to the rectangle.
            g.setClip(tx, ty, w, h);

            // tx is reused here as the row counter.
            for (tx = ty; tx < ty + h; tx += deltaY)
            {
              g.drawRGB(pixelBuffer, 0, SCREEN_WIDTH, 0, tx, SCREEN_WIDTH,
                  deltaY, true);
            }
          }

          // This is also reached when w or h is not positive, so nothing is drawn and the fallback
          // is skipped.
          failed = false;
        }
        catch (Exception e8)
        {
          ;
        }

        g.setClip(cx, cy, cw, ch);
      }
    }
    catch (Exception e)
    {
      ;
    }

    // This runs when the display has two or fewer alpha levels or drawing threw, and it fills
    // opaquely, ignoring alpha.
    if (failed)
    {
      try
      {

        int oldColor = g.getColor();
        g.setColor(argb);
        g.fillRect(x, y, w, h);
        g.setColor(oldColor);
      }
      catch (Exception e)
      {
        ;
      }
    }

    g.translate(ox, oy);
  }

  /**
   * The logical size is fixed; getRawHeight and getRawWidth give the real canvas size.
   */
  public int getHeight ( )
  {
    return SCREEN_HEIGHT;
  }

  public int getRawHeight ( )
  {
    return super.getHeight();
  }

  public int getWidth ( )
  {
    return SCREEN_WIDTH;
  }

  public int getRawWidth ( )
  {
    return super.getWidth();
  }

  static final int identity (int i)
  {
    return i;
  }

  /**
   * Loads "/z<i>.png", so i=3 gives "/z3.png"; on null or an exception it returns a mirrored copy
   * of img.
   */
  static final Image loadTileImage(Image img, int i)
  {
    try
    {
      Image tileImage = ResourceManager.loadImageFromResource(new StringBuffer(
          "/z").append(i).append(".png").toString());
      if (tileImage != null)
      {
        return tileImage;
      }
    }
    catch (Exception e)
    {
      ;
    }

    return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(),
        Sprite.TRANS_MIRROR);
  }

  public void paint (Graphics g)
  {
    g.setColor(0);
    // The raw size is used so the whole physical canvas is cleared.
    g.fillRect(0, 0, getRawWidth(), getRawHeight());
  }

  // the right soft key leaves the game; the exit offering waits for the
  // user's commands, so it runs off the event thread
  protected void keyPressed (int keyCode)
  {
    if (keyCode == KEY_SOFT_RIGHT)
    {
      new Thread(this).start();
    }
  }

  public void run ( )
  {
    NET_Lizard.exit();
  }

}
