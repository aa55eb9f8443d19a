/*
 * Leaves 1000 ms on the placement clock and expects game over in state 28 with one retry counted.
 * FIRE then returns to the menu in state 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class TimeOutTest {
  @Test
  public void theClockRunningOutShowsGameOverThenTheMenu() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    // One second on the clock lets the timeout fall well within the 5 s wait for state 28.
    GameDriver.set("GameState", "timeLeftMillis", 1000);
    assertTrue(GameDriver.waitState(28, 5000));
    assertEquals(1, GameDriver.gs("retryCount"));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(7, 2000));
  }
}
