/*
 * Chooses menu entry 6 with More games on and captures standard output to find the printed
 * localhost URL. It then expects state 42 and the canvas's running flag to turn false.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import org.junit.Test;

public class MoreGamesTest {
  @Test
  public void moreGamesRequestsTheUrlShowsItsScreenAndQuits() throws Exception {
    GameDriver.toMenu(new HashMap<>());
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // The autoflushing stream lets the waitFor lambda see printed text at once, and the finally
    // block restores System.out even if the wait fails.
    System.setOut(new PrintStream(log, true));
    try {
      GameDriver.menu(6);
      assertTrue(GameDriver.waitFor(() -> log.toString().contains("http://localhost:8080/"), 5000));
    } finally {
      System.setOut(out);
    }
    assertTrue(GameDriver.waitState(42, 2000));
    // The host accepted the request, so the game quits and leaves the page to it.
    assertTrue(GameDriver.waitFor(() -> !(Boolean) GameDriver.get(GameDriver.canvas, "running"), 2000));
  }
}
