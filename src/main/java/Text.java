import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text tables and their drawing. A table (/data/NAME_N.efm) is UTF-8 text with one entry per
 * line; entry numbers count lines from 0. Anchors: 0 centred on x (drawLines: centred in the span
 * from x to the screen width minus x), 1 left edge at x, 2 right edge at x; y is the top of the text.
 */
public final class Text {
  /** The current page of the prepared entry, counted from 0. */
  public static int currentPage;
  /** The index of the prepared entry's last page. */
  public static int lastPage;
  /** The height of one line in the selected font. */
  public static int lineHeight;

  private static GameCanvas canvas;
  private static Font font = Font.getDefaultFont();
  private static String[] prepared = new String[0];
  private static int linesPerPage = 1;

  public Text(GameCanvas c) {
    canvas = c;
    selectFont(0);
  }

  /** 0 is the font of labels and menus, 1 the font of body text. */
  public static void selectFont(int f) {
    font = Font.getFont(Font.FACE_PROPORTIONAL, f == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
    lineHeight = font.getHeight();
  }

  public static byte[] readBytes(String path) {
    try {
      InputStream in = Text.class.getResourceAsStream(path);
      byte[] buffer = new byte[in.available() + 1024];
      int length = 0;
      int n;
      while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
        length += n;
        if (length == buffer.length) {
          byte[] larger = new byte[length * 2];
          System.arraycopy(buffer, 0, larger, 0, length);
          buffer = larger;
        }
      }
      in.close();
      byte[] data = new byte[length];
      System.arraycopy(buffer, 0, data, 0, length);
      return data;
    } catch (Exception e) {
      return new byte[0];
    }
  }

  /** Entry id of the table; an entry the table lacks is empty. */
  public static String getString(int id, byte[] bank) {
    int start = 0;
    for (int line = 0; line < id && start < bank.length; start++) {
      if (bank[start] == '\n') {
        line++;
      }
    }
    int end = start;
    while (end < bank.length && bank[end] != '\n' && bank[end] != '\r') {
      end++;
    }
    try {
      return new String(bank, start, end - start, "UTF-8");
    } catch (Exception e) {
      return new String(bank, start, end - start);
    }
  }

  public static void drawString(Graphics g, int x, int y, String s, int anchor, int style) {
    int a = anchor == 0 ? Graphics.HCENTER : anchor == 1 ? Graphics.LEFT : Graphics.RIGHT;
    g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    g.setFont(font);
    // A dark outline keeps the light text readable on light and dark screens alike.
    g.setColor(0);
    g.drawString(s, x - 1, y, a | Graphics.TOP);
    g.drawString(s, x + 1, y, a | Graphics.TOP);
    g.drawString(s, x, y - 1, a | Graphics.TOP);
    g.drawString(s, x, y + 1, a | Graphics.TOP);
    g.setColor(0xFFFFFF);
    g.drawString(s, x, y, a | Graphics.TOP);
  }

  /**
   * Wraps entry id into lines of at most wrapChars characters, pageHeight / linePitch lines to a
   * page, and sets lastPage. The current page (currentPage) is left as it is.
   */
  public static void prepareLines(int id, int wrapChars, int pageHeight, int linePitch, byte[] bank) {
    String s = getString(id, bank);
    Vector wrapped = new Vector();
    int start = 0;
    while (start < s.length()) {
      int end = Math.min(s.length(), start + wrapChars);
      if (end < s.length()) {
        int space = s.lastIndexOf(' ', end);
        if (space > start) {
          end = space;
        }
      }
      wrapped.addElement(s.substring(start, end).trim());
      start = end;
      while (start < s.length() && s.charAt(start) == ' ') {
        start++;
      }
    }
    prepared = new String[wrapped.size()];
    wrapped.copyInto(prepared);
    linesPerPage = Math.max(1, pageHeight / Math.max(1, linePitch));
    lastPage = Math.max(0, (prepared.length - 1) / linesPerPage);
  }

  /** Draws one page of the prepared entry, spacing pixels between lines. */
  public static void drawLines(Graphics g, int x, int y, int spacing, int page, int anchor) {
    if (anchor == 0) {
      x = canvas.getWidth() >> 1;
    }
    for (int i = 0; i < linesPerPage; i++) {
      int k = page * linesPerPage + i;
      if (k >= 0 && k < prepared.length) {
        drawString(g, x, y + i * (lineHeight + spacing), prepared[k], anchor, 0);
      }
    }
  }
}
