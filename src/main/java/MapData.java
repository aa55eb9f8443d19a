/** Per-map tables, indexed by the map id that StageData.stageIds gives, and the lists read at run time. */
public final class MapData {
  public static int[][] stageTable = new int[1][8];
  public static int[][] stageBlobs = new int[1][1];
  public static int[] mapSizes = new int[2];
  public static int[] solidTable = new int[256];
  public static int[] mapBytes;
  public static int[] script;
}
