/** Per-stage tables, indexed by stage - 1. */
public final class StageData {
  /**
   * The map id of each stage: the stages play map 0, stage 2 map 2 (two figures), the tutorial
   * stages 58-61 map 1. Index 98 is stage 99, the stage that follows 57.
   */
  public static int[] stageIds = {
    0, 2, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 1, 1, 1,
    1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0
  };
  /** Minutes per stage. Read at [stage - 1] and at [stage], so it holds 100 entries. */
  public static int[] timeLimits = {
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3
  };
  /** The number of itemTable rows (pre-placed items) of each stage: none. */
  public static int[] itemCounts = new int[57];
  /** Rows {col, row, type} of the pre-placed items, stage after stage. */
  public static int[][] itemTable = new int[0][3];
  /** The slide-in offsets, in pixels, of the results screen counters. */
  public static int[] offsets = {40, 20};
}
