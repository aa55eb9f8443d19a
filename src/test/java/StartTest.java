/*
 * Walks the startup from the splash (state 4) through FIRE, FIRE and key 5 to the main menu in
 * state 7.
 */
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class StartTest {
  @Test
  public void startRunsFromSplashToMainMenu() throws Exception {
    GameDriver.start(new HashMap<>());
    assertTrue(GameDriver.waitState(4, 10000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(5, 2000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(6, 2000));
    GameDriver.press('5');
    assertTrue(GameDriver.waitState(7, 2000));
  }
}
