/*
 * Gives every ConferencingListener callback an empty body, so a subclass overrides only the
 * conferencing events it cares about; the four generic operation callbacks come from
 * AbstractOperationListener and are also empty.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.conferencing.Conference;
import com.fenleren.android.conferencing.ConferencingFacade;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;

import java.util.List;

/**
 * Concrete class: it can be instantiated as a listener that ignores every event, or subclassed
 * anonymously to override a few callbacks.
 */
public class AbstractConferencingListener
        extends AbstractOperationListener<ConferencingFacade, ConferencingFacade.ConferencingOperation, ConferencingListener>
        implements ConferencingListener
{
    @Override
    public void onCreateConferenceCancelled(ConferencingFacade eventSource) {

    }

    @Override
    public void onCreateConferenceCompleted(ConferencingFacade eventSource, Conference newConference) {

    }

    @Override
    public void onCreateConferenceError(ConferencingFacade eventSource, Exception ex) {

    }

    /**
     * Receives the same prompt id and list references the source captured, so an override that
     * mutates the lists affects other listeners.
     */
    @Override
    public void onCreateConferenceStarted(ConferencingFacade eventSource, String promptId, List<String> chairs, List<String> conferees) {

    }

    @Override
    public void onFindConferenceCancelled(ConferencingFacade eventSource) {

    }

    @Override
    public void onFindConferenceCompleted(ConferencingFacade eventSource, List<Conference> result) {

    }

    @Override
    public void onFindConferenceError(ConferencingFacade eventSource, Exception ex) {

    }

    @Override
    public void onFindConferenceStarted(ConferencingFacade eventSource, String conferenceId) {

    }

    @Override
    public void onGetConferenceInfoCancelled(ConferencingFacade eventSource) {

    }

    @Override
    public void onGetConferenceInfoCompleted(ConferencingFacade eventSource, ConferenceInfo info) {

    }

    @Override
    public void onGetConferenceInfoError(ConferencingFacade eventSource, Exception ex) {

    }

    @Override
    public void onGetConferenceInfoStarted(ConferencingFacade eventSource) {

    }

    /**
     * Not accompanied by any generic operation callback, so overriding this is the only way to
     * observe new conferences.
     */
    @Override
    public void onNewConference(ConferencingFacade eventSource, Conference conference) {

    }
}
