/**
 * A stage object: a drawn figure (kind 0-7) or, with kind 255, an invisible region whose script
 * (scriptOffset into MapData.script) runs when a figure enters it. x and y are pixels; width and
 * height are tiles.
 */
public final class Enemy {
  public int x;
  public int y;
  public int kind;
  public int width;
  public int height;
  public int scriptOffset;
  public int facing;
  public int walkFrame;
}
