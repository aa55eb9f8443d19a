/*
 * Takes the default choices at startup, which leave sound on, and checks that the canvas's sound
 * object has a player during the title. Key 5 then leaves the title for the menu with the player
 * cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class SoundTest {
  @Test
  public void soundOnPlaysTheTitleMusicAndTheTitleKeyStopsIt() throws Exception {
    GameDriver.start(new HashMap<>());
    assertTrue(GameDriver.waitState(4, 15000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(5, 2000));
    // The second FIRE accepts the sound screen with sound on, which soundOn 1 confirms.
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(6, 15000));
    assertEquals(1, GameDriver.gs("soundOn"));
    Object sound = GameDriver.get(GameDriver.canvas, "sound");
    assertNotNull(GameDriver.get(sound, "player"));
    GameDriver.press('5');
    assertTrue(GameDriver.waitState(7, 2000));
    assertNull(GameDriver.get(sound, "player"));
  }
}
