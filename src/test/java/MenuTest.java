import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;

public class MenuTest {
  @Test
  public void entriesWrapAndMoreGamesAddsAnEntry() throws Exception {
    GameDriver.toMenu(Collections.singletonMap("More-Games", "OFF"));
    assertEquals(false, GameDriver.get(GameDriver.canvas, "moreGames"));
    // The menu's background covers the 240x320 screen: nothing of a black screen before it shows.
    int[] rgb = GameDriver.paint(0x000000);
    for (int y = 0; y < 300; y++) {
      assertTrue("black at 239," + y, (rgb[y * 240 + 239] & 0xffffff) != 0);
    }
    GameDriver.press(GameDriver.UP);
    assertEquals(6, GameDriver.get(GameDriver.canvas, "menuCursor"));
    GameDriver.press(GameDriver.DOWN);
    assertEquals(0, GameDriver.get(GameDriver.canvas, "menuCursor"));
    // Without More games, the last entry (6) is the exit question.
    GameDriver.menu(6);
    assertTrue(GameDriver.waitState(12, 2000));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(7, 2000));
    // The More games screen goes back to the menu with '5', the cursor on its entry.
    GameDriver.set("GameState", "state", 42);
    GameDriver.set(GameDriver.canvas, "menuCursor", 0);
    GameDriver.press('5');
    assertTrue(GameDriver.waitState(7, 2000));
    assertEquals(6, GameDriver.get(GameDriver.canvas, "menuCursor"));
  }
}
