/*
 * Groups a SessionCounts object with a list of LastTenGames entries.
 */
package com.pelsanix.consumer.core.models.dashboard;

import java.util.List;

public class PlayerOverviewResponse {

    public SessionCounts sessionCounts;
    public List<LastTenGames> lastTenGames;
}
