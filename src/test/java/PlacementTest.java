import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class PlacementTest {
  private static int occupant(int column, int row) {
    int[][] map = (int[][]) GameDriver.get("GameState", "map");
    return map[column + row * GameDriver.gs("mapWidth")][1] & 0x100;
  }

  @Test
  public void itemsArePlacedWithinTheAllowanceThroughKeysAndThePickerAndRemoved() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    int[] placedCounts = GameDriver.ints("placedCounts");
    // Key 3 places item 3 on ground cells until its allowance of 3 is used up.
    int[] columns = {6, 7, 10, 11};
    for (int column : columns) {
      GameDriver.cursorTo(column, 4);
      GameDriver.press('3');
    }
    assertEquals(3, placedCounts[2]);
    assertNotEquals(0, occupant(10, 4));
    assertEquals(0, occupant(11, 4));
    // Nothing goes in mid-air.
    GameDriver.cursorTo(11, 2);
    GameDriver.press('1');
    assertEquals(0, placedCounts[0]);
    // Fire on an empty cell opens the picker, with a description for the slot.
    GameDriver.cursorTo(11, 4);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(31, 2000));
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(4, GameDriver.gs("selIndex"));
    assertTrue(GameDriver.text(63 + 4).length() > 1);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(29, 2000));
    assertEquals(1, placedCounts[4]);
    assertNotEquals(0, occupant(11, 4));
    // Fire on a placed item takes it back.
    GameDriver.cursorTo(6, 4);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(2, placedCounts[2]);
    assertEquals(0, occupant(6, 4));
    // A script that puts item 1 where item 3 stands counts the one in and the other out.
    GameDriver.set("MapData", "script", new int[] {240, 8, 1, 10, 4, 255});
    GameDriver.set("GameState", "scriptPos", 0);
    GameDriver.call("runScript", 0);
    assertEquals(1, placedCounts[2]);
    assertEquals(1, placedCounts[0]);
  }
}
