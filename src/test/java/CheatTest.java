/*
 * Checks that Default-Cheat ON in the descriptor sets the first three itemCounts to 99 by a new
 * game's placement.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import org.junit.Test;

public class CheatTest {
  @Test
  public void defaultCheatGivesNinetyNineOfEachHelpAtANewGame() throws Exception {
    GameDriver.toPlacement(Collections.singletonMap("Default-Cheat", "ON"));
    int[] stock = GameDriver.ints("itemCounts");
    assertEquals(99, stock[0]);
    assertEquals(99, stock[1]);
    assertEquals(99, stock[2]);
  }
}
