package com.pelsanix.consumer.screens.session_details;

/**
 * Holds Filtered XY Positions in custom grid space
 */
public class HeatmapDataContainer {

    /**
     * Each array is replaced wholesale by its setter and handed out by reference, so callers see
     * whatever array was last set.
     */
    private double[][] firstHeatMapData;
    private double[][] secondHeatMapData;
    private static HeatmapDataContainer instance;

    /**
     * singleton accessor
     * @return singleton instance
     */
    public synchronized static HeatmapDataContainer get() {
        if (instance == null)
            instance = new HeatmapDataContainer();
        return instance;
    }

    /**
     * Called when first half filtered heatmap data has been retrieved
     * @param filteredPoints xy positions in custom space
     */
    public void setFirstHalfHeatmap (double[][] filteredPoints) {
        firstHeatMapData = filteredPoints;
    }

    /**
     * Called when second half filtered heatmap data has been retrieved
     * @param filteredPoints xy positions in custom space
     */
    public void setSecondHalfHeatmap (double[][] filteredPoints) {
        secondHeatMapData = filteredPoints;
    }

    /**
     * Clear heatmap data arrays and singleton instance
     */
    public void clearData() {
        firstHeatMapData = null;
        secondHeatMapData = null;
        // Dropping the instance means the next get() builds a fresh, empty container; a caller
        // still holding the old reference keeps an empty one.
        instance = null;
    }

    /**
     * public accessor method accessed by heatmap views
     * @return xy positions in custom space
     */
    public double[][] getHeatmapData(HeatmapHalf selectedHalf) {
        // A null half falls through to the first-half data.
        if (selectedHalf == HeatmapHalf.SECOND)
            return secondHeatMapData;
        else
            return firstHeatMapData;
    }

    public enum HeatmapHalf {
        FIRST(0),
        SECOND(1);
        private int heatmapHalf;
        HeatmapHalf(int half) {
            this.heatmapHalf = half;
        }
        public int getHeatmapHalf() {
            return heatmapHalf;
        }
        public static HeatmapHalf getTypeFromInt(int value) {
            switch (value) {
                case 1:
                    return SECOND;
                // Any value other than 1, including negatives, maps to FIRST.
                default:
                    return FIRST;
            }
        }
    }

}
