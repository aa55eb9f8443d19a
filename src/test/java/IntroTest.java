/*
 * Starts a new game from the menu and skips the first dialog to reach the story. It checks that
 * the story's black pixels stay inside the 240-pixel width, then pages through the story and skips
 * to stage 1. Finally it checks that loadGame(1) restores that stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;

public class IntroTest {
  @Test
  public void storyPagesThenSkipLoadsStageOne() throws Exception {
    GameDriver.toMenu(Collections.singletonMap("Max-FPS", "2"));
    GameDriver.menu(1);
    assertTrue(GameDriver.waitState(13, 2000));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(1, 2000));
    assertTrue(GameDriver.waitState(33, 20000));
    assertEquals(0, GameDriver.gs("subState"));
    // The page's lines stand whole on the 240-px screen: above the soft-key bar, their dark
    // outline touches neither edge.
    assertEquals(240, GameDriver.width());
    int[] rgb = GameDriver.paint();
    int left = 240;
    int right = -1;
    // Pixel index i maps to column i % 240, and only the top 240 rows are scanned. For example, a
    // black pixel at i = 481 widens the bounds to column 1.
    for (int i = 0; i < 240 * 240; i++) {
      if ((rgb[i] & 0xFFFFFF) == 0) {
        left = Math.min(left, i % 240);
        right = Math.max(right, i % 240);
      }
    }
    // left starts at 240 and right at -1, so a screen with no black pixel fails on left < right.
    assertTrue(left + " " + right, 0 < left && left < right && right < 239);
    // FIRE is pressed until subState leaves 0. The story must then be in subState 1 with its text
    // back on page 0.
    while (GameDriver.gs("subState") == 0) {
      GameDriver.press(GameDriver.FIRE);
    }
    assertEquals(1, GameDriver.gs("subState"));
    assertEquals(0, GameDriver.get("Text", "currentPage"));
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(41, 2000));
    assertTrue(GameDriver.waitState(16, 20000));
    assertEquals(1, GameDriver.gs("stage"));
    // stage is zeroed first, so a 1 after loadGame(1) can only come from the save.
    GameDriver.set("GameState", "stage", 0);
    GameDriver.call("loadGame", 1);
    assertEquals(1, GameDriver.gs("stage"));
  }
}
