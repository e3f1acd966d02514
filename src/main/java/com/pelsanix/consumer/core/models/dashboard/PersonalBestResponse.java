/*
 * Holds six personal-best values plus a DashboardUnits object, in public fields with no
 * validation.
 */
package com.pelsanix.consumer.core.models.dashboard;

public class PersonalBestResponse {

    public double personalBestDistance;
    public double personalBestTopSpeed;
    public double personalBestSprintDistance;
    public int personalBestSprints;
    public int personalBestPowerPlays;
    public int personalBestSessionScore;
    public DashboardUnits units;

    @Override
    public String toString() {
        // units is left out, so the string shows only the six numeric bests and a null units does
        // not affect it.
        return "PersonalBestResponse{" +
                "personalBestDistance=" + personalBestDistance +
                ", personalBestTopSpeed=" + personalBestTopSpeed +
                ", personalBestSprintDistance=" + personalBestSprintDistance +
                ", personalBestSprints=" + personalBestSprints +
                ", personalBestPowerPlays=" + personalBestPowerPlays +
                ", personalBestSessionScore=" + personalBestSessionScore +
                '}';
    }
}
