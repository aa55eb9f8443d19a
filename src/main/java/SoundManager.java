import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's music through MMAPI: sequence 0 is the title music, 1 the stage music
 * (/snd/0.mid, /snd/1.mid). A device without audio leaves the game silent.
 */
public final class SoundManager {
  private Player player;

  public void play(int sequence, boolean loop) {
    stop();
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream("/snd/" + sequence + ".mid"), "audio/midi");
      player.setLoopCount(loop ? -1 : 1);
      player.start();
    } catch (Throwable e) {
      player = null;
    }
  }

  public void stop() {
    if (player != null) {
      try {
        player.close();
      } catch (Throwable e) {
      }
      player = null;
    }
  }
}
