/** Per-stage tables, indexed by stage - 1. */
public final class StageData {
  public static int[] stageIds = new int[99];
  public static int[] timeLimits = new int[99];
  public static int[] itemCounts = new int[57];
  public static int[][] itemTable = new int[0][3];
  public static int[] offsets = new int[2];
}
