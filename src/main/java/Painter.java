import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opens the .mgd archives and draws plain shapes. An archive holds an int count and then, for
 * each entry, an int length and that many bytes (an image as PNG, or a comma-separated list).
 */
public final class Painter {
  private GameCanvas canvas;
  private byte[][] entries;
  private Random random = new Random();

  public Painter(GameCanvas c) {
    canvas = c;
  }

  public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
    g.setClip(0, 0, 10000, 10000);
    g.setColor(rgb);
    g.fillRect(x, y, w, h);
  }

  public static void drawHLine(Graphics g, int x, int y, int len, int rgb) {
    g.setClip(0, 0, 10000, 10000);
    g.setColor(rgb);
    g.drawLine(x, y, x + len - 1, y);
  }

  public int openResource(String path) {
    try {
      DataInputStream in = new DataInputStream(canvas.getClass().getResourceAsStream(path));
      entries = new byte[in.readInt()][];
      for (int i = 0; i < entries.length; i++) {
        entries[i] = new byte[in.readInt()];
        in.readFully(entries[i]);
      }
      in.close();
      return entries.length;
    } catch (Exception e) {
      entries = new byte[0][];
      return 0;
    }
  }

  public Image loadImage(int entry) {
    return Image.createImage(entries[entry], 0, entries[entry].length);
  }

  public byte[] readBytes(int entry) {
    return entries[entry];
  }

  public void closeResource() {
    entries = null;
  }

  /** A random number in [lo, hi). */
  public int nextInt(int lo, int hi) {
    return lo + random.nextInt(hi - lo);
  }
}
