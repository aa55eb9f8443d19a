/*
 * Opens the pause menu during placement and resumes, then checks that hiding and showing the
 * screen pauses again. It changes the speed on the settings page and checks that the change is
 * saved when that page closes. Finally it picks the fourth entry and confirms to reach the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class PauseTest {
  @Test
  public void pauseMenuResumesChangesSettingsAndLeavesForTheMenu() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    GameDriver.press(GameDriver.SOFT_LEFT);
    assertTrue(GameDriver.waitState(36, 2000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(29, 2000));
    // Leaving the screen pauses too.
    GameDriver.call("hideNotify");
    GameDriver.call("showNotify");
    // After hideNotify and showNotify the game must be in pause state 36, not back in placement
    // state 29.
    assertEquals(36, GameDriver.state());
    // Settings page: the sound switch, saved on back.
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(1, GameDriver.gs("pauseMenuPage"));
    // Two DOWN presses reach the speed row, where LEFT gives speed 1.
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.LEFT);
    assertEquals(1, GameDriver.get(GameDriver.canvas, "gameSpeed"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertEquals(0, GameDriver.gs("pauseMenuPage"));
    // Speed is set to 2 before loadGame(0), so the 1 read back shows the value was saved when the
    // page closed.
    GameDriver.set(GameDriver.canvas, "gameSpeed", 2);
    GameDriver.call("loadGame", 0);
    assertEquals(1, GameDriver.get(GameDriver.canvas, "gameSpeed"));
    // Main menu page, confirmed.
    while (GameDriver.gs("pauseMenuCursor") != 3) {
      GameDriver.press(GameDriver.DOWN);
    }
    // The first FIRE chooses entry 3 and the second confirms it.
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(7, 2000));
  }
}
