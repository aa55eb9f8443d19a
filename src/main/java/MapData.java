/** Per-map tables, indexed by the map id that StageData.stageIds gives, and the lists read at run time. */
public final class MapData {
  /**
   * Per map: unused, stage kind, blob index, unused, start column, start row, start script offset
   * (low, high). Map 0 serves the stages, map 1 the tutorial, map 2 stage 2 (two figures). All
   * start figure 0 at (4, 4) and their scripts at offset 6.
   */
  public static int[][] stageTable = {
    {0, 0, 0, 0, 4, 4, 6, 0},
    {0, 0, 0, 0, 4, 4, 6, 0},
    {0, 0, 0, 0, 4, 4, 6, 0}
  };
  /**
   * Byte 0 = the number of records; then 8 values per record: kind, unused, column, row, width,
   * height, script offset (low, high). The one record is the goal, an invisible region (kind 255)
   * of 2 x 2 tiles at (13, 3) whose script starts at offset 0 of the map's action list.
   */
  public static int[][] stageBlobs = {
    {1, 255, 0, 13, 3, 2, 2, 0, 0}
  };
  /** Width and height of each map. */
  public static int[] mapSizes = {16, 12, 16, 12, 16, 12};
  /** Bit 0 set = solid: tile 11 (ground) and tile 16 (crumbling). */
  public static int[] solidTable = new int[256];
  public static int[] mapBytes;
  public static int[] script;

  static {
    solidTable[11] = 1;
    solidTable[16] = 1;
  }
}
