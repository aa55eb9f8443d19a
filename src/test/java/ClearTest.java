import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class ClearTest {
  @Test
  public void goalTalliesGradesSavesAndLoadsTheNextStage() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    // The tally an earlier stage's results left behind.
    GameDriver.set("GameState", "tally", 500);
    GameDriver.press('0');
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(26, 20000));
    // The tally runs its phases; the key is taken once it reaches the prize roulette's end.
    GameDriver.press(GameDriver.FIRE);
    assertEquals(26, GameDriver.state());
    assertTrue(GameDriver.waitFor(() -> GameDriver.gs("animStep") >= 11, 30000));
    // This stage's tally starts from 0 and, with no coins picked up, stays there: the lowest grade.
    assertEquals(0, GameDriver.gs("tally"));
    assertEquals(0, GameDriver.gs("grade"));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(17, 5000));
    // "Menu" at the next-stage question: the main menu with its table and images.
    GameDriver.press(GameDriver.LEFT);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(7, 5000));
    assertNotNull(GameDriver.get(GameDriver.canvas, "menuImages"));
    GameDriver.paint();
    assertEquals("Continue", GameDriver.text(8));
    // Continue goes on at the next stage, from the save.
    GameDriver.menu(0);
    assertTrue(GameDriver.waitState(16, 20000));
    assertEquals(2, GameDriver.gs("stage"));
  }
}
