/*
 * Checks that main menu entry 5 opens state 11, whose versionText matches the descriptor's
 * MIDlet-Version, and that the right soft key returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class AboutTest {
  @Test
  public void aboutShowsTheVersionFromTheDescriptor() throws Exception {
    GameDriver.toMenu(java.util.Collections.singletonMap("MIDlet-Version", "2.5.1"));
    GameDriver.menu(5);
    assertTrue(GameDriver.waitState(11, 2000));
    assertEquals("2.5.1", GameDriver.get("GameCanvas", "versionText"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(7, 2000));
  }
}
