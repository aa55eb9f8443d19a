import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class ClearTest {
  @Test
  public void goalTalliesGradesSavesAndLoadsTheNextStage() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    GameDriver.press('0');
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(26, 20000));
    // The tally runs its phases; the key is taken once it reaches the prize roulette's end.
    GameDriver.press(GameDriver.FIRE);
    assertEquals(26, GameDriver.state());
    assertTrue(GameDriver.waitFor(() -> GameDriver.gs("animStep") >= 11, 30000));
    assertTrue(GameDriver.gs("grade") >= 0);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(17, 5000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(16, 10000));
    assertEquals(2, GameDriver.gs("stage"));
    GameDriver.set("GameState", "stage", 0);
    GameDriver.call("loadGame", 1);
    assertEquals(2, GameDriver.gs("stage"));
  }
}
