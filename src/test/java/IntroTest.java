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
    while (GameDriver.gs("subState") == 0) {
      GameDriver.press(GameDriver.FIRE);
    }
    assertEquals(1, GameDriver.gs("subState"));
    assertEquals(0, GameDriver.get("Text", "lines"));
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(41, 2000));
    assertTrue(GameDriver.waitState(16, 20000));
    assertEquals(1, GameDriver.gs("stage"));
    GameDriver.set("GameState", "stage", 0);
    GameDriver.call("loadGame", 1);
    assertEquals(1, GameDriver.gs("stage"));
  }
}
