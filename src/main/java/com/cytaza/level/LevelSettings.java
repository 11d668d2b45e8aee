package com.cytaza.level;

/**
 * Holds one level's parameters. Two flags are derived from how many instances have been built so
 * far in the process.
 */
public final class LevelSettings {
    private static int instanceCount = 0;
    VehicleType leadVehicle;
    int frontCount;
    int rearCount;
    VehicleType frontWagon;
    VehicleType rearWagon;
    public int girderLimit;
    public int ropeLimit;
    public int prefabLimit;
    float gravity;
    boolean hasRopeUpgrade;
    boolean hasGirderUpgrade;

    LevelSettings(final VehicleType leadVehicle, final int frontCount, final VehicleType frontWagon, final VehicleType rearWagon, final int girderLimit, final int ropeLimit, final int prefabLimit) {
        // Shorthand for the full constructor with rearCount 0 and gravity 5.0.
        this(leadVehicle, frontCount, 0, frontWagon, rearWagon, girderLimit, ropeLimit, prefabLimit, 5.0f);
    }

    LevelSettings(final VehicleType leadVehicle, final int frontCount, final int rearCount, final VehicleType frontWagon, final VehicleType rearWagon, final int girderLimit, final int ropeLimit, final int prefabLimit, final float gravity) {
        this.leadVehicle = leadVehicle;
        this.frontCount = frontCount;
        this.rearCount = rearCount;
        this.frontWagon = frontWagon;
        this.rearWagon = rearWagon;
        this.girderLimit = girderLimit;
        this.ropeLimit = ropeLimit;
        this.prefabLimit = prefabLimit;
        this.gravity = gravity;
        // The flags depend on the order in which the settings are created
        ++LevelSettings.instanceCount;
        this.hasRopeUpgrade = false;
        // hasRopeUpgrade is set only for the 16th, 19th, 22nd and 23rd instance. The counter is
        // never reset, so building extra instances shifts which settings get these flags.
        if (LevelSettings.instanceCount == 16 || LevelSettings.instanceCount == 19 || LevelSettings.instanceCount == 23 || LevelSettings.instanceCount == 22) {
            this.hasRopeUpgrade = true;
        }
        this.hasGirderUpgrade = false;
        // hasGirderUpgrade is set from the 18th instance on, except the 25th to 27th. The 17th
        // instance gets neither flag.
        if (LevelSettings.instanceCount > 17 && LevelSettings.instanceCount != 25 && LevelSettings.instanceCount != 26 &&  LevelSettings.instanceCount != 27) {
            this.hasGirderUpgrade = true;
        }
    }

    /**
     * Codes 18, 21, 28 and 29 are rejected. Every other int, including negatives, passes.
     */
    public static boolean isValidCode(final int code) {
        return code != 18 && code != 29 && code != 28 && code != 21;
    }
}
