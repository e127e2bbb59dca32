/*
 * Declares the facade-level callbacks: started, completed, error and cancelled for creating a
 * conference, finding conferences and fetching conference info, plus a notice when a new
 * conference appears. These sit on top of the generic operation callbacks keyed by
 * ConferencingOperation.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.conferencing.Conference;
import com.fenleren.android.conferencing.ConferencingFacade;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;

import java.util.List;

public interface ConferencingListener
        extends OperationListener<ConferencingFacade, ConferencingFacade.ConferencingOperation, ConferencingListener>
{
    void onCreateConferenceCancelled(ConferencingFacade eventSource);
    /**
     * Delivers the created Conference, the same object the source also gives as the generic
     * operation result.
     */
    void onCreateConferenceCompleted(ConferencingFacade eventSource, Conference newConference);
    void onCreateConferenceError(ConferencingFacade eventSource, Exception ex);
    void onCreateConferenceStarted(ConferencingFacade eventSource,
                                                          String promptId,
                                                          List<String> chairs,
                                                          List<String> conferees);

    void onFindConferenceCancelled(ConferencingFacade eventSource);
    /**
     * Completes with a list of conferences, although the find starts from a single conference id.
     */
    void onFindConferenceCompleted(ConferencingFacade eventSource, List<Conference> result);
    void onFindConferenceError(ConferencingFacade eventSource, Exception ex);
    void onFindConferenceStarted(ConferencingFacade eventSource, String conferenceId);

    void onGetConferenceInfoCancelled(ConferencingFacade eventSource);
    void onGetConferenceInfoCompleted(ConferencingFacade eventSource, ConferenceInfo info);
    void onGetConferenceInfoError(ConferencingFacade eventSource, Exception ex);
    void onGetConferenceInfoStarted(ConferencingFacade eventSource);

    void onNewConference(ConferencingFacade eventSource, Conference newConference);
}
