/*
 * Turns each step of the facade's create-conference, find-conference and get-conference-info
 * operations into listener notifications, and also announces newly appearing conferences. Each
 * step method wraps its listener call in an AbstractEvent and hands it to the inherited fireEvent.
 * It then reports the same step through the generic operation events of
 * AbstractOperationEventSource, tagged with a ConferencingOperation value. For cancelled,
 * completed and error steps the specific callback fires first and the generic one second. For
 * started steps the generic onOperationStarted fires first, so generic listeners hear an operation
 * begin before specific ones do.
 */
package com.fenleren.android.conferencing.events;

import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.conferencing.Conference;
import com.fenleren.android.conferencing.ConferencingFacade;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;

import java.util.List;

/**
 * Binds the generic source to ConferencingFacade as the source type, ConferencingOperation as the
 * operation enum and ConferencingListener as the listener type; concrete subclasses must still
 * implement getThis().
 */
public abstract class AbstractConferencingEventSource
        extends AbstractOperationEventSource<ConferencingFacade, ConferencingFacade.ConferencingOperation, ConferencingListener>
{
    private static String TAG = Tags.getTag(AbstractConferencingEventSource.class);

    @Override
    protected Class<ConferencingListener> getListenerClass() {
        return ConferencingListener.class;
    }

    /**
     * Cancellation carries no data, so the specific event goes to fireEvent without extra
     * arguments before the generic CREATE_CONFERENCE cancel.
     */
    protected void onCreateConferenceCancelled() {
        Log.w(TAG, "Create conference cancelled.");
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onCreateConferenceCancelled(getThis());
            }
        });
        onOperationCancelled(ConferencingFacade.ConferencingOperation.CREATE_CONFERENCE);
    }

    /**
     * The log line calls conference.getId(), so a null conference throws a NullPointerException
     * before any listener is told. The same conference object goes to the specific callback and,
     * as the result, to onOperationCompleted.
     */
    protected void onCreateConferenceCompleted(final Conference conference) {
        Log.d(TAG, String.format("Create conference \"%s\" completed ", conference.getId()));
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onCreateConferenceCompleted(getThis(), conference);
            }
        }, conference);
        onOperationCompleted(ConferencingFacade.ConferencingOperation.CREATE_CONFERENCE, conference);
    }

    protected void onCreateConferenceError(final Exception ex) {
        Log.e(TAG, "Create conference failed.", ex);
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onCreateConferenceError(getThis(), ex);
            }
        }, ex);
        onOperationError(ConferencingFacade.ConferencingOperation.CREATE_CONFERENCE, ex);
    }

    /**
     * Both lists are sized for the log first, so a null chair or conferee list throws before any
     * event fires; with 2 chairs and 3 conferees the message ends "2 chairs, 3 conferees".
     */
    protected void onCreateConferenceStarted(final String promptId,
                                             final List<String> chairNumbers,
                                             final List<String> confereeNumbers)
    {
        Log.d(TAG, String.format("Create conference statrted: %d chairs, %d conferees", chairNumbers.size(),
                                                                                        confereeNumbers.size()));
        // Generic start goes out before the specific one, the reverse of the cancel, complete and
        // error order.
        onOperationStarted(ConferencingFacade.ConferencingOperation.CREATE_CONFERENCE);
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onCreateConferenceStarted(getThis(), promptId, chairNumbers, confereeNumbers);
            }
        }, promptId, chairNumbers, confereeNumbers);
    }

    protected void onFindConferenceCancelled() {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onFindConferenceCancelled(getThis());
            }
        });
        onOperationCancelled(ConferencingFacade.ConferencingOperation.FIND_CONFERENCE);
    }

    /**
     * Listeners and onOperationCompleted receive the same list reference, so a listener that
     * changes the list changes what later listeners see.
     */
    protected void onFindConferenceCompleted(final List<Conference> conferences) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onFindConferenceCompleted(getThis(), conferences);
            }
        }, conferences);
        onOperationCompleted(ConferencingFacade.ConferencingOperation.FIND_CONFERENCE, conferences);
    }

    protected void onFindConferenceError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onFindConferenceError(getThis(), ex);
            }
        }, ex);
        onOperationError(ConferencingFacade.ConferencingOperation.FIND_CONFERENCE, ex);
    }

    protected void onFindConferenceStarted(final String conferenceId) {
        onOperationStarted(ConferencingFacade.ConferencingOperation.FIND_CONFERENCE);
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onFindConferenceStarted(getThis(), conferenceId);
            }
        }, conferenceId);
    }

    protected void onGetConferenceInfoCancelled() {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onGetConferenceInfoCancelled(getThis());
            }
        });
        onOperationCancelled(ConferencingFacade.ConferencingOperation.GET_CONFERENCE_INFO);
    }

    /**
     * Unlike the create and find paths, the info object is not passed to fireEvent as an extra
     * argument; it reaches listeners through the callback and, as the generic result, through
     * onOperationCompleted.
     */
    protected void onGetConferenceInfoCompleted(final ConferenceInfo info) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onGetConferenceInfoCompleted(getThis(), info);
            }
        });
        onOperationCompleted(ConferencingFacade.ConferencingOperation.GET_CONFERENCE_INFO, info);
    }

    protected void onGetConferenceInfoError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onGetConferenceInfoError(getThis(), ex);
            }
        });
        onOperationError(ConferencingFacade.ConferencingOperation.GET_CONFERENCE_INFO, ex);
    }

    protected void onGetConferenceInfoStarted() {
        onOperationStarted(ConferencingFacade.ConferencingOperation.GET_CONFERENCE_INFO);
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onGetConferenceInfoStarted(getThis());
            }
        });
    }

    /**
     * Fires only the specific onNewConference callback, with no ConferencingOperation attached, so
     * generic operation listeners never hear of it; a null conference fails in the log call before
     * any listener is notified.
     */
    protected void onNewConference(final Conference conference) {
        Log.d(TAG, String.format("New conference: %s", conference.getId()));
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ConferencingListener listener) {
                listener.onNewConference(getThis(), conference);
            }
        }, conference);
    }
}
