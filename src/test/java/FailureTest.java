/*
 * Checks a failed run: item 8 at cell (5, 4) leads to state 25, and fire there gives a retry at
 * placement (state 29) that keeps the item and puts the figure back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class FailureTest {
  @Test
  public void aFallTooFarOffersTheRetryWithTheItemsKept() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    // Item 8 turns the figure back towards the pit.
    GameDriver.cursorTo(5, 4);
    GameDriver.press('8');
    GameDriver.press('0');
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(25, 20000));
    assertEquals(1, GameDriver.get(GameDriver.actor(0), "state"));
    // The retry is offered once the failure text is up.
    assertTrue(GameDriver.waitFor(() -> GameDriver.gs("stateTimer") >= 2, 2000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(29, 5000));
    assertEquals(1, GameDriver.gs("retryCount"));
    // Cell (5, 4) of the 16-wide map is entry 5 + 4 * 16; bit 0x100 set there shows the item
    // stayed.
    int[][] map = (int[][]) GameDriver.get("GameState", "map");
    assertNotEquals(0, map[5 + 4 * 16][1] & 0x100);
    // 64 pixels is the start column 4 times 16.
    assertEquals(4 * 16, GameDriver.get(GameDriver.actor(0), "x"));
  }
}
