/**
 * One of the two walking figures. x and y are pixels (a cell is 16); active is 1 while the figure
 * is in play; state is its current action (0 idle or falling, 1 at the goal, 3-12 item actions,
 * 255 walking) and frame the step within it; direction is where it walks (0 right, 1 left) and
 * facing how its sprite is mirrored.
 */
public final class Actor {
  public int x;
  public int y;
  public int active;
  public int state;
  public int frame;
  public int direction;
  public int facing;
  public int targetX;
  public int fallCount;
  public int skipFall;
  public int onCrumble;
  public int crumbleX;
  public int crumbleY;
  public int fade;
  public int flags;
}
