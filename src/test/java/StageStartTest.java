import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;

public class StageStartTest {
  @Test
  public void titleBoxThenMessagePagesThenPlacement() throws Exception {
    GameDriver.toMenu(Collections.singletonMap("Max-FPS", "2"));
    GameDriver.menu(1);
    assertTrue(GameDriver.waitState(13, 2000));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(33, 20000));
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(15, 20000));
    assertTrue(GameDriver.waitState(16, 5000));
    assertEquals(6, GameDriver.gs("messageId"));
    assertEquals(0, GameDriver.gs("speaker"));
    // Paging through the message runs the script on to placement, with the stage's allowance.
    while (GameDriver.state() == 16) {
      GameDriver.press(GameDriver.FIRE);
    }
    assertTrue(GameDriver.waitState(29, 2000));
    assertEquals(3, GameDriver.ints("counts")[8]);
    assertEquals(1, GameDriver.get(GameDriver.actor(0), "active"));
  }
}
