import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;

public class StageStartTest {
  @Test
  public void titleBoxThenMessagePagesThenPlacement() throws Exception {
    GameDriver.toMenu(Collections.singletonMap("Max-FPS", "2"));
    GameDriver.toStage1();
    assertEquals(6, GameDriver.gs("messageId"));
    assertEquals(0, GameDriver.gs("speaker"));
    // The stage's map and script entries are read whole, to their last number.
    int[] mapBytes = (int[]) GameDriver.get("MapData", "mapBytes");
    int[] script = (int[]) GameDriver.get("MapData", "script");
    assertEquals(16, mapBytes[mapBytes.length - 1]);
    assertEquals(255, script[script.length - 1]);
    // Paging through the message runs the script on to placement, with the stage's allowance.
    while (GameDriver.state() == 16) {
      GameDriver.press(GameDriver.FIRE);
    }
    assertTrue(GameDriver.waitState(29, 2000));
    assertEquals(3, GameDriver.ints("counts")[8]);
    assertEquals(1, GameDriver.get(GameDriver.actor(0), "active"));
  }
}
