/*
 * View model for the season dashboard that adds the current player's id from AppAccountManager to
 * requests and passes the rest to DashboardRepository, returning its LiveData. Two methods do more
 * than forward: getProfileImage loads the player's picture into a view with Picasso, and
 * saveSurveyAnswers turns question objects into answer objects before uploading them. Dependencies
 * are injected in the constructor, so every method assumes that injection ran first.
 */
package com.pelsanix.consumer.screens.season;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.PlayrAdResponse;
import com.pelsanix.consumer.core.models.dashboard.PersonalBestResponse;
import com.pelsanix.consumer.core.models.dashboard.PlayerOverviewResponse;
import com.pelsanix.consumer.core.models.league.LeagueSummary;
import com.pelsanix.consumer.core.models.surveys.SurveyAnswer;
import com.pelsanix.consumer.core.models.surveys.SurveyQuestion;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;
import com.pelsanix.consumer.core.picasso.CircleTransform;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DashboardViewModel extends ViewModel {

    @Inject
    DashboardRepository dashboardRepository;

    @Inject
    AppAccountManager appAccountManager;

    public DashboardViewModel(){
        DependencyInjectionApplication.getComponent().inject(this);
    }

    public LiveData<LeagueSummary> getLeagueSummaries(){
        return dashboardRepository.getLeagueSummaries(appAccountManager.getPlayerId());
    }

    public LiveData<PersonalBestResponse> getPersonalBestData(){
        return dashboardRepository.getPersonalBestData(appAccountManager.getPlayerId());
    }

    public LiveData<PlayerOverviewResponse> getPlayerOverview(){
        return dashboardRepository.getPlayerOverview(appAccountManager.getPlayerId());
    }

    public LiveData<JsonObject> getDistanceTrendData(){
        return dashboardRepository.getDistanceTrendData(appAccountManager.getPlayerId());
    }

    public LiveData<Boolean> doTutorial(){
        // Tutorial id 1 is fixed here, so callers cannot choose another tutorial.
        return dashboardRepository.doTutorial(1);
    }

    /**
     * Loads straight into the given view instead of returning LiveData. The URL is built from the
     * API host and the current player id, CircleTransform crops the image, and the default user
     * icon is shown if loading fails.
     */
    public void getProfileImage(ImageView imageView){
        Picasso.with(PelsaNixApplication.getAppContext())
                .load(PelsaNixApplication.apiHost + "PlayerService.php?playerID=" + appAccountManager.getPlayerId() + "&isApp=1")
                .transform(new CircleTransform())
                .error(PelsaNixApplication.getAppContext().getResources().getDrawable(R.mipmap.ic_user))
                .into(imageView);
    }

    public LiveData<Boolean> canShowSurvey(){
        return dashboardRepository.canShowSurvey();
    }

    public LiveData<Boolean> setSurveyAnswers(int rating , String feedback , int ageRange , String gameFormat){
        return dashboardRepository.setSurveyAnswers(rating , feedback , ageRange , gameFormat);
    }

    public LiveData<Boolean> setSurveySkipped(boolean canShowAgain){
        return dashboardRepository.setSurveySkipped(canShowAgain);
    }

    public LiveData<PlayrAdResponse> canShowPlayrAd(String model){
        return dashboardRepository.canShowPlayrAd(model);
    }

    public LiveData<Boolean> setAdvertClicked(){
        return dashboardRepository.setAdvertClicked();
    }

    public LiveData<Boolean> setAdvertDismissed(){
        return dashboardRepository.setAdvertDismissed();
    }

    public LiveData<SurveyResponse[]> getPendingSurveys(){
        // Passes -1 as the session so that the repository sends sessionID as null.
        return dashboardRepository.getPendingSurveys(appAccountManager.getPlayerId() , -1);
    }

    /**
     * The player id is added here, while squadId and sessionId follow the repository's rule that
     * values below zero are sent as null.
     */
    public LiveData<Boolean> saveSurveyAnswers(int surveyId , int squadId , int sessionId , List<SurveyQuestion> answers){
        List<SurveyAnswer> answerList = new ArrayList<>();
        for(SurveyQuestion question : answers){
            // Each question is copied into an anonymous SurveyAnswer subclass whose initializer
            // sets the three fields. A getLabelID result of zero or less is later sent as a null
            // label.
            answerList.add(new SurveyAnswer() {{
                questionID = question.questionID;
                labelID = question.getLabelID();
                value = question.value;
            }});
        }
        return dashboardRepository.saveSurveyAnswers(surveyId , appAccountManager.getPlayerId() , squadId , sessionId , answerList);
    }
}
