/*
 * Holds heat map grid rows with pitch, sport and split settings, and turns each row into a scaled
 * HeatMapPoint. Rows of heatMapData are read as [x, y, value].
 */
package com.pelsanix.consumer.core.models.heatmap;

import com.pelsanix.consumer.core.enumeration.PitchTypeEnum;
import com.pelsanix.consumer.core.models.Tuple;
import com.pelsanix.consumer.core.models.session_details.SessionSplit;

import java.util.LinkedList;
import java.util.List;

public class HeatMap {
    public PowerPlay[] sprintData;
    public double[][] heatMapData;
    public float[] zonal;
    public Tuple<Integer, Integer> heatMapSize;
    public PitchTypeEnum pitchType;
    public int sportType;
    public boolean isIndoor;
    public boolean isPitchSet;
    public String pitchUrl;
    public String javaScriptCommand;
    public SessionSplit splitData;

    public HeatMap() {

    }


    /**
     * Returns 0 when heatMapData is null or empty, or when no value exceeds 0, because the search
     * starts at 0. Each row needs at least three entries.
     */
    public double getMaxValue() {
        double maxValue = 0;
        if (heatMapData!=null)
            for (double[] point : heatMapData)
                maxValue = Math.max(maxValue, point[2]);

        return maxValue;
    }

    public HeatMapPoint[] heatMapPoints(Tuple<Integer, Integer> dimensions, boolean flip) {

        List<HeatMapPoint> list = new LinkedList<>();

        if (heatMapData!=null) {
            for (double[] point : heatMapData) {
                // For example, point[0] = 0.25 with width 200 gives round(0.75 * 200) = 150. The
                // long from Math.round is widened back to double.
                double pointX = Math.round((1 - point[0]) * dimensions.x);
                double pointY = Math.round((1 - point[1]) * dimensions.y);
                // When flip is true, x stays first; otherwise the two coordinates are swapped in
                // the HeatMapPoint.
                if (flip) {
                    list.add(new HeatMapPoint(pointX, pointY, point[2]));
                } else {
                    list.add(new HeatMapPoint(pointY, pointX, point[2]));
                }
            }
        }

        return list.toArray(new HeatMapPoint[0]);
    }
}
