/*
 * Drives the help screen through GameDriver: menu entry 3 opens it, and the test checks that the
 * cursor wraps over the six topics. It then opens topic 4 and pages its text both ways, and opens
 * topics 5 and 6 to check that their image arrays are filled. Two SOFT_RIGHT presses end on the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class HelpTest {
  @Test
  public void sixTopicsWithTextPagingAndPictures() throws Exception {
    GameDriver.toMenu(new HashMap<>());
    GameDriver.menu(3);
    assertTrue(GameDriver.waitState(9, 2000));
    GameDriver.press(GameDriver.UP);
    // UP from the first topic wraps to cursor 5, the last of six (0 to 5). DOWN then wraps back to
    // 0, and three more DOWN presses reach cursor 3.
    assertEquals(5, GameDriver.get("GameCanvas", "helpCursor"));
    GameDriver.press(GameDriver.DOWN);
    // Topic 3 pages its text, wrapping from the first page to the last.
    for (int i = 0; i < 3; i++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    // helpTopic is one more than the cursor, so cursor 3 opens topic 4.
    assertEquals(4, GameDriver.get("GameCanvas", "helpTopic"));
    Thread.sleep(200);
    int lastPage = (Integer) GameDriver.get("Text", "lastPage");
    assertTrue(lastPage > 0);
    GameDriver.press(GameDriver.LEFT);
    // LEFT on page 0 wraps to the last page, and RIGHT on the last page wraps back to 0.
    assertEquals(lastPage, GameDriver.get("Text", "currentPage"));
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(0, GameDriver.get("Text", "currentPage"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    // Closing the topic keeps the cursor on the entry it was opened from.
    assertEquals(3, GameDriver.get("GameCanvas", "helpCursor"));
    // Topic 4 shows the nine items, topic 5 the tiles and objects.
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(5, GameDriver.get("GameCanvas", "helpTopic"));
    // A non-null entry at index 8 means the ninth item image is loaded.
    assertNotNull(((Object[]) GameDriver.get(GameDriver.canvas, "itemImages"))[8]);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(6, GameDriver.get("GameCanvas", "helpTopic"));
    assertNotNull(((Object[]) GameDriver.get(GameDriver.canvas, "iconImages"))[11]);
    assertNotNull(((Object[]) GameDriver.get(GameDriver.canvas, "helpObjectImages"))[2]);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    // The first SOFT_RIGHT closes topic 6 and the second leaves help for the menu in state 7.
    assertTrue(GameDriver.waitState(7, 2000));
  }
}
