/*
 * Checks the exit entry (menu 7, state 12): the right soft key goes back to the menu, while fire
 * stops the game loop and saves gameSpeed, which loadGame(0) reads back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class ExitTest {
  @Test
  public void backReturnsAndConfirmSavesSettingsAndQuits() throws Exception {
    GameDriver.toMenu(new HashMap<>());
    GameDriver.menu(7);
    assertTrue(GameDriver.waitState(12, 2000));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(7, 2000));
    GameDriver.set(GameDriver.canvas, "gameSpeed", 1);
    GameDriver.menu(7);
    assertTrue(GameDriver.waitState(12, 2000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitFor(() -> !(Boolean) GameDriver.get(GameDriver.canvas, "running"), 2000));
    // gameSpeed is set to 0 first, so the 1 read back must come from the save.
    GameDriver.set(GameDriver.canvas, "gameSpeed", 0);
    GameDriver.call("loadGame", 0);
    assertEquals(1, GameDriver.get(GameDriver.canvas, "gameSpeed"));
  }
}
