/*
 * Measures and draws text through a single Font fixed at construction, so the widths and line
 * height it reports match what gets drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// draws and measures text in one device font
final class TextRenderer
{
  final Font font;

  TextRenderer(Font font)
  {
    this.font = font;
  }

  int getLineHeight()
  {
    return font.getHeight();
  }

  int charWidth(char ch)
  {
    return font.charWidth(ch);
  }

  int stringWidth(String s)
  {
    return font.stringWidth(s);
  }

  void drawString(Graphics g, String s, int x, int y, int anchor)
  {
    // Graphics keeps the last font set on it, so the font is set again before each draw.
    g.setFont(font);
    g.drawString(s, x, y, anchor);
  }
}
