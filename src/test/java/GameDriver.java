import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the built MIDlet (a copy of target/game.jar and target/game.jad) under MicroEmulator's
 * Headless device in this JVM, and reaches the game's classes, which MicroEmulator loads from the
 * jar, by reflection. Each test class runs in a JVM of its own (see the pom).
 */
final class GameDriver {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  static final int STAR = 42, POUND = 35;

  static Object midlet;
  static Object canvas;

  /**
   * Starts the game with the descriptor's properties, some replaced by the given ones in copies
   * of the JAD and of the jar's manifest (MicroEmulator reads both).
   */
  static void start(Map<String, String> overrides) throws Exception {
    File target = new File("target");
    StringBuilder jad = new StringBuilder();
    for (String line : new String(Files.readAllBytes(new File(target, "game.jad").toPath()), "UTF-8").split("\n")) {
      String key = line.split(":")[0];
      if (overrides.containsKey(key)) {
        line = key + ": " + overrides.get(key);
      }
      jad.append(line.replace("game.jar", "test.jar")).append('\n');
    }
    File copy = new File(target, "test.jad");
    Files.write(copy.toPath(), jad.toString().getBytes("UTF-8"));
    try (JarInputStream in = new JarInputStream(new FileInputStream(new File(target, "game.jar")))) {
      Manifest manifest = in.getManifest();
      for (Map.Entry<String, String> e : overrides.entrySet()) {
        manifest.getMainAttributes().putValue(e.getKey(), e.getValue());
      }
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(target, "test.jar")), manifest)) {
        for (JarEntry entry; (entry = in.getNextJarEntry()) != null; ) {
          out.putNextEntry(new JarEntry(entry.getName()));
          in.transferTo(out);
        }
      }
    }
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", copy.getAbsolutePath()});
    waitFor(() -> get(MIDletBridge.getCurrentMIDlet(), "canvas") != null, 10000);
    midlet = MIDletBridge.getCurrentMIDlet();
    canvas = get(midlet, "canvas");
  }

  static Class<?> type(String name) {
    try {
      return Class.forName(name, true, midlet.getClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Field field(Class<?> c, String name) throws NoSuchFieldException {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  /** A field of an object, or a static field of a class given by name. */
  static Object get(Object owner, String name) {
    try {
      if (owner instanceof String) {
        return field(type((String) owner), name).get(null);
      }
      return field(owner.getClass(), name).get(owner);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void set(Object owner, String name, Object value) {
    try {
      if (owner instanceof String) {
        field(type((String) owner), name).set(null, value);
      } else {
        field(owner.getClass(), name).set(owner, value);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** An int of GameState. */
  static int gs(String name) {
    return (Integer) get("GameState", name);
  }

  static Object actor(int i) {
    return ((Object[]) get("GameCanvas", "actors"))[i];
  }

  static int[] ints(String gameStateField) {
    return (int[]) get("GameState", gameStateField);
  }

  static int state() {
    return gs("state");
  }

  /**
   * Calls a method of the canvas by name and argument count while the game loop stands still: a
   * running loop is ended after its frame (running false) and a new one started after the call. The
   * loop holds the canvas's monitor nearly all the time, so waiting for that monitor could take
   * minutes, while the stage clock ran on.
   */
  static Object call(String name, Object... args) {
    try {
      for (Method m : canvas.getClass().getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          Thread loop = (Thread) get(canvas, "gameThread");
          boolean wasRunning = (Boolean) get(canvas, "running");
          set(canvas, "running", false);
          loop.join();
          try {
            return m.invoke(canvas, args);
          } finally {
            if (wasRunning) {
              set(canvas, "running", true);
              Thread next = new Thread((Runnable) canvas);
              next.setContextClassLoader(loop.getContextClassLoader());
              set(canvas, "gameThread", next);
              next.start();
            }
          }
        }
      }
      throw new NoSuchMethodException(name);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Presses a key, holds it until the game loop has taken it (it clears keyState), then releases it. */
  static void press(int key) throws Exception {
    Method pressed = canvas.getClass().getMethod("keyPressed", int.class);
    Method released = canvas.getClass().getMethod("keyReleased", int.class);
    pressed.invoke(canvas, key);
    waitFor(() -> (Integer) get(canvas, "keyState") == 0, 10000);
    released.invoke(canvas, key);
    Thread.sleep(50);
  }

  interface Check {
    boolean ok() throws Exception;
  }

  /** Waits at most timeoutMillis for the check to hold; false when it never did. */
  static boolean waitFor(Check check, long timeoutMillis) throws Exception {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end) {
      try {
        if (check.ok()) {
          return true;
        }
      } catch (RuntimeException e) {
        // not there yet
      }
      Thread.sleep(20);
    }
    return false;
  }

  /** Starts the game and goes through the first-run language choice, sound off and the title to the main menu. */
  static void toMenu(Map<String, String> overrides) throws Exception {
    start(overrides);
    waitFor(() -> state() == 4 || state() == 5, 15000);
    if (state() == 4) {
      press(FIRE);
    }
    waitState(5, 5000);
    press(SOFT_RIGHT);
    waitState(6, 5000);
    press('5');
    if (!waitState(7, 5000)) {
      throw new IllegalStateException("no main menu, state " + state());
    }
  }

  /** From the main menu: a new game without the tutorial, the intro skipped with #, stage 1's title box, to its first message. */
  static void toStage1() throws Exception {
    menu(1);
    if (!waitState(13, 2000)) {
      throw new IllegalStateException("no new-game question, state " + state());
    }
    press(SOFT_RIGHT);
    waitState(33, 20000);
    press(POUND);
    if (!waitState(15, 20000) || !waitState(16, 5000)) {
      throw new IllegalStateException("no stage title and message, state " + state());
    }
  }

  /** A new game at a high frame rate, on to stage 1's placement. */
  static void toPlacement(Map<String, String> overrides) throws Exception {
    Map<String, String> fast = new java.util.HashMap<>(overrides);
    fast.put("Max-FPS", "2");
    toMenu(fast);
    toStage1();
    press(POUND);
    if (!waitState(29, 5000)) {
      throw new IllegalStateException("no placement, state " + state());
    }
  }

  /** Paints the canvas once into an image of the screen's size; its pixels, row after row. */
  static int[] paint() throws Exception {
    return paint(0xffffff);
  }

  /** Paints the canvas over an image filled with the background colour; returns its pixels. */
  static int[] paint(int background) throws Exception {
    int width = width();
    int height = (Integer) canvas.getClass().getMethod("getHeight").invoke(canvas);
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(background);
    g.fillRect(0, 0, width, height);
    call("paint", g);
    int[] rgb = new int[width * height];
    image.getRGB(rgb, 0, width, 0, 0, width, height);
    return rgb;
  }

  static int width() throws Exception {
    return (Integer) canvas.getClass().getMethod("getWidth").invoke(canvas);
  }

  /** Moves the map cursor to a cell. */
  static void cursorTo(int column, int row) throws Exception {
    while (gs("cursorColumn") != column) {
      press(gs("cursorColumn") < column ? RIGHT : LEFT);
    }
    while (gs("cursorRow") != row) {
      press(gs("cursorRow") < row ? DOWN : UP);
    }
  }

  /** Moves the main menu cursor to the entry and selects it. */
  static void menu(int entry) throws Exception {
    while ((Integer) get(canvas, "menuCursor") != entry) {
      press(DOWN);
    }
    press(FIRE);
  }

  /** The text of an entry of the table that is loaded now. */
  static String text(int id) {
    try {
      Method m = type("Text").getMethod("getString", int.class, byte[].class);
      return (String) m.invoke(null, id, get("GameCanvas", "textData"));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static boolean waitState(int state, long timeoutMillis) throws Exception {
    return waitFor(() -> state() == state, timeoutMillis);
  }
}
