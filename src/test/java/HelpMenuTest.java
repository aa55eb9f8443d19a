import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class HelpMenuTest {
  @Test
  public void poundOpensTheThreeHelpsAndOneRefillsTheClock() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    GameDriver.set("GameState", "timeLimitMillis", 5000);
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(30, 2000));
    GameDriver.press(GameDriver.LEFT);
    assertEquals(2, GameDriver.gs("prizeChoice"));
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(1, GameDriver.gs("prizeChoice"));
    GameDriver.press(GameDriver.FIRE);
    int[] stock = GameDriver.ints("itemCounts");
    assertEquals(0, stock[1]);
    assertTrue(GameDriver.gs("timeLimitMillis") > 170000);
    // One help a stage: the wheel stays locked after use.
    GameDriver.press(GameDriver.LEFT);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(1, stock[0]);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(29, 2000));
  }
}
