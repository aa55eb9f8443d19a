/** A placed item: type -1 is an empty slot, else the item's kind; cellX and cellY are map cells. */
public final class Item {
  public int type;
  public int cellX;
  public int cellY;
}
