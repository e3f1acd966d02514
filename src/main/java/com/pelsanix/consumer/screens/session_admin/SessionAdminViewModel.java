package com.pelsanix.consumer.screens.session_admin;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.session_admin.Player;
import com.pelsanix.consumer.core.models.session_admin.PositionalData;
import com.pelsanix.consumer.core.models.session_admin.SavePitchResponse;
import com.pelsanix.consumer.core.models.session_admin.SessionDetailsResponse;
import com.pelsanix.consumer.core.models.session_admin.SessionSplitActivity;
import com.pelsanix.consumer.core.utility.AppAccountManager;

import javax.inject.Inject;

/**
 * Session Admin ViewModel for the App.
 */
public class SessionAdminViewModel extends ViewModel
{
    // <editor-fold desc="Local Variables">

    @Inject
    SessionAdminRepository sessionAdminRepository;

    @Inject
    AppAccountManager appAccountManager;

    // </editor-fold>

    // <editor-fold desc="Constructors">

    public SessionAdminViewModel()
    {
        // The default ViewModel factory calls this no-argument constructor, so fields are injected
        // here. Both fields stay null until inject returns.
        DependencyInjectionApplication.getComponent().inject(this);
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    /**
     * Get the details of the given session provided the session Id.
     * @param sessionID The session to retrieve details for.
     * @return The session details for the specified id.
     */
    public LiveData<SessionDetailsResponse> getSessionDetails(int sessionID)
    {
        // Each call sends a new request and returns a new LiveData. Calling it again to re-observe
        // repeats the request.
        return this.sessionAdminRepository.getSessionDetails(sessionID);
    }

    /**
     * Set the details of the given session provided the session Id.
     * @param sessionID The session to set details for.
     * @return The session split activities for the specified id.
     */
    public LiveData<SessionSplitActivity []> setSessionDetails (int sessionID, int sessionType, int gameResultID,
                                                                long firstDuration, long secondDuration, long firstStartTime, long secondStartTime,
                                                                String []tags, String title, int squadID, int isIndoor,Player player, int pitchId, String pitchName)
    {
        // All arguments pass through unchanged. The key mapping happens in the repository.
        return this.sessionAdminRepository.setSessionDetails(sessionID, sessionType, gameResultID, firstDuration, secondDuration, firstStartTime, secondStartTime, tags,
                title, squadID, isIndoor,player,pitchId,pitchName);
    }

    /**
     * Delete the given session provided the session Id.
     * @param sessionID The session to delete.
     * @return The result of the call.
     */
    public LiveData<Boolean> deleteSession (int sessionID)
    {
        // The result is true only for a 2xx response and false otherwise.
        return this.sessionAdminRepository.deleteSession(sessionID);
    }

    /**
     * Get the positional data for the given session
     * @param sessionId The id for which the positional data is retrieved
     * @param playerId The id of the player whose positions are retrieved
     * @return The position data
     */
    public LiveData<PositionalData> getPositionalData(int sessionId, int playerId)
    {
        return this.sessionAdminRepository.getPositionalData(sessionId, playerId);
    }

    /**
     * Save the given pitch data and add the pitch to a squad
     * @param sessionId The Session Id for this pitch
     * @param pitchId The pitch id
     * @param squadId The Squad Id, for this pitch
     * @param pitchName The new name of the pitch
     * @param pitchTypeCode The pitch type code
     * @param centreXPosition The center X position for the pitch
     * @param centreYPosition The center Y position for the pitch
     * @param length The length of the pitch
     * @param width The width of the pitch
     * @param rotation The rotation of the pitch
     * @param addPitchToSquad Sent as the isAddPitchOnly flag
     * @return The response of the save pitch call.
     */
    public LiveData<SavePitchResponse> savePitchData(int sessionId, int pitchId, int squadId, String pitchName, int pitchTypeCode,
                                                     double centreXPosition, double centreYPosition, double length, double width, double rotation, boolean addPitchToSquad){
        // Get the user id
        int userId = this.appAccountManager.getUserId();

        // The user id is read from the account manager at call time, not supplied by the screen.
        // It reflects whichever account is current.
        return this.sessionAdminRepository.savePitchData(userId, sessionId, pitchId, squadId, pitchName, pitchTypeCode, centreXPosition, centreYPosition,
                length, width, rotation,addPitchToSquad);
    }

    public int getPlayerId(){
        // The player id comes from the account manager, not from any session data.
        return this.appAccountManager.getPlayerId();
    }
    // </editor-fold>
}
