/*
 * Passes each session-detail request for the details screen straight to a repository and returns
 * that repository's LiveData unchanged. The three collaborators are injected in the constructor,
 * so they are set before any method can be called. Metrics and the five-minute trend also need the
 * signed-in player's id, which is read from AppAccountManager on every call rather than stored.
 * Pending surveys come from the dashboard repository rather than the session repository.
 */
package com.pelsanix.consumer.screens.session_details;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.heatmap.HeatMapDataResponse;
import com.pelsanix.consumer.core.models.heatmap.SprintDataResponse;
import com.pelsanix.consumer.core.models.session_details.FeedbackResponse;
import com.pelsanix.consumer.core.models.session_details.FiveMinuteResponse;
import com.pelsanix.consumer.core.models.session_details.SessionHalfSplitsResponse;
import com.pelsanix.consumer.core.models.session_details.SessionMetricsResponse;
import com.pelsanix.consumer.core.models.session_details.SessionSplit;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.season.DashboardRepository;

import javax.inject.Inject;

public class SessionDetailsViewModel extends ViewModel {

    @Inject
    SessionDetailsRepository sessionDetailsRepository;

    @Inject
    DashboardRepository dashboardRepository;

    @Inject
    AppAccountManager appAccountManager;

    public SessionDetailsViewModel() {
        // Fills the three @Inject fields. Without this call they stay null and the first getter
        // throws a NullPointerException.
        DependencyInjectionApplication.getComponent().inject(this);
    }

    public LiveData<SessionMetricsResponse> getSessionMetrics(int activityId) {
        // The player id is read again on each call, so a request made after an account change uses
        // the new player.
        int playerId = appAccountManager.getPlayerId();
        return sessionDetailsRepository.getSessionMetrics(activityId, playerId);
    }

    public LiveData<SessionHalfSplitsResponse> getHalfSplitMetrics(int sessionId) {
        return sessionDetailsRepository.getHalfSplitMetrics(sessionId);
    }


    public LiveData<SessionSplit[]> getSessionSplits(int sessionId) {
        return sessionDetailsRepository.getSessionSplits(sessionId);
    }

    public LiveData<HeatMapDataResponse> getHeatMapData(int activityId) {
        return sessionDetailsRepository.getHeatMapData(activityId);
    }

    public LiveData<SprintDataResponse> getSprintsData(int activityId) {
        return sessionDetailsRepository.getSprintsData(activityId);
    }

    public LiveData<FiveMinuteResponse> getFiveMinuteTrend(int activityId) {
        int playerId = appAccountManager.getPlayerId();
        return sessionDetailsRepository.getFiveMinuteTrend(activityId, playerId);
    }

    public LiveData<FeedbackResponse> getFeedback(int sessionId) {
        return sessionDetailsRepository.getFeedback(sessionId);
    }

    /**
     * The Boolean passed through from the repository is the only outcome the caller sees. Its
     * meaning is set by SessionDetailsRepository.
     */
    public LiveData<Boolean> setFeedback(int sessionId, boolean isHelpful) {
        return sessionDetailsRepository.setFeedback(sessionId, isHelpful);
    }

    public LiveData<Boolean> resetFeedback(int sessionId) {
        return sessionDetailsRepository.resetFeedback(sessionId);
    }

    public LiveData<Boolean> setSmartCoachExpanded(int sessionId) {
        return sessionDetailsRepository.setSmartCoachExpanded(sessionId);
    }

    public LiveData<SurveyResponse[]> getSessionSurvey(int sessionId){
        // Surveys are keyed by both the current player and the session, so they are looked up
        // through DashboardRepository's pending-survey query.
        return dashboardRepository.getPendingSurveys(appAccountManager.getPlayerId(), sessionId);
    }
}
