package com.cytaza.level;

/**
 * Holds one level's parameters. Two flags are derived from how many instances have been built so
 * far in the process.
 */
public final class LevelSettings {
    private static int instanceCount = 0;
    VehicleType frame;
    int index;
    int offset;
    VehicleType start;
    VehicleType end;
    public int columns;
    public int rows;
    public int limit;
    float scale;
    boolean isEarly;
    boolean isLate;

    LevelSettings(final VehicleType frame, final int index, final VehicleType start, final VehicleType end, final int columns, final int rows, final int limit) {
        // Shorthand for the full constructor with offset 0 and scale 5.0.
        this(frame, index, 0, start, end, columns, rows, limit, 5.0f);
    }

    LevelSettings(final VehicleType frame, final int index, final int offset, final VehicleType start, final VehicleType end, final int columns, final int rows, final int limit, final float scale) {
        this.frame = frame;
        this.index = index;
        this.offset = offset;
        this.start = start;
        this.end = end;
        this.columns = columns;
        this.rows = rows;
        this.limit = limit;
        this.scale = scale;
        // The flags depend on the order in which the settings are created
        ++LevelSettings.instanceCount;
        this.isEarly = false;
        // isEarly is set only for the 16th, 19th, 22nd and 23rd instance. The counter is never
        // reset, so building extra instances shifts which settings get these flags.
        if (LevelSettings.instanceCount == 16 || LevelSettings.instanceCount == 19 || LevelSettings.instanceCount == 23 || LevelSettings.instanceCount == 22) {
            this.isEarly = true;
        }
        this.isLate = false;
        // isLate is set from the 18th instance on, except the 25th to 27th. The 17th instance gets
        // neither flag.
        if (LevelSettings.instanceCount > 17 && LevelSettings.instanceCount != 25 && LevelSettings.instanceCount != 26 &&  LevelSettings.instanceCount != 27) {
            this.isLate = true;
        }
    }

    /**
     * Codes 18, 21, 28 and 29 are rejected. Every other int, including negatives, passes.
     */
    public static boolean isValidCode(final int code) {
        return code != 18 && code != 29 && code != 28 && code != 21;
    }
}
