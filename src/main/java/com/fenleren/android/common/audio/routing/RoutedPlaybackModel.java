/*
 * Keeps the voice-call stream's audio route in line with a speaker toggle and with audio device
 * changes, and tells listeners about route changes, speaker toggle changes and stream restarts.
 * startTracking records the current speakerphone and SCO state, applies the toggle, then starts
 * device tracking; stopTracking stops tracking and puts the recorded speaker and SCO state back.
 * Each routing request runs AsyncAudioRouter, which calls setSmartSpeakerOn on a worker thread.
 * While a task runs, further requests are dropped. When the task ends it may request a stream
 * restart, syncs the toggle to the actual route and fires a route event. m_lock guards the toggle
 * and the task reference.
 */
package com.fenleren.android.common.audio.routing;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fenleren.android.common.audio.routing.AudioStreamRouter.AudioRoute;
import com.fenleren.android.common.events.Event;
import com.fenleren.android.common.events.EventSource;
import com.fenleren.android.common.utils.Objects;
import com.fenleren.android.common.utils.Tags;

public class RoutedPlaybackModel extends EventSource<RoutedPlaybackModelListener> {
	private static final String TAG = Tags.getTag(RoutedPlaybackModel.class);
	private final Context 							m_context;
	private final AudioManager						m_audioManager;
	private final AudioDeviceTracker				m_audioDeviceTracker;
	private final CallStreamAudioRouter				m_callStreamRouter;
	/**
	 * Fixed to the voice-call stream; this is the stream type carried by restart events.
	 */
	private final int								m_audioStreamType = AudioManager.STREAM_VOICE_CALL;
	private final Object                            m_lock = new Object();
	private final AudioDeviceListener				m_audioDeviceListener = new AudioDeviceListener();

	/**
	 * Defaults to on, and startTracking applies whatever value it holds at that point.
	 */
	private boolean									m_speakerButtonOn = true;
	/**
	 * Stays false until saveVoiceStreamSettings runs, so restoreVoiceStreamSettings does nothing
	 * before the first startTracking.
	 */
	private boolean									m_voiceStreamSettingSaved = false;
	private boolean									m_voiceStreamSpeakerWasOn = false;
	private boolean									m_voiceStreamScoWasOn = false;
	private boolean									m_voiceStreamScoAudioWasOn = false;
	/**
	 * Non-null only while a routing task is running; setAudioRoute and updateSpeakerButtonState
	 * use it as a busy flag.
	 */
	private   AsyncAudioRouter                      m_asyncAudioRouter;

	/**
	 * Reports the listener class so that fireEvent can dispatch these events to
	 * RoutedPlaybackModelListener instances.
	 */
	protected abstract class RoutedPlaybackEvent implements Event<RoutedPlaybackModelListener> {
		@Override
		public Class<RoutedPlaybackModelListener> getListenerClass() {
			return RoutedPlaybackModel.this.getListenerClass();
		}
	}

	public RoutedPlaybackModel(Context context) {
		m_context = context;
		m_audioManager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		m_audioDeviceTracker = AudioDeviceTracker.getAudioDeviceTracker(m_context);
		m_callStreamRouter = CallStreamAudioRouter.getCallStreamAudioRouter(m_context, m_audioDeviceTracker);
		// Registered once here, so every device state change reported by the tracker leads to
		// setAudioRoute.
		m_audioDeviceTracker.addListener(m_audioDeviceListener);
	}

	public int getAudioStreamType() {
		synchronized (m_lock) {
			return m_audioStreamType;
		}
	}

	@Override
	protected Class<RoutedPlaybackModelListener> getListenerClass() {
		return RoutedPlaybackModelListener.class;
	}

	public boolean getSpeakerButtonState() {
		synchronized (m_lock) {
			return m_speakerButtonOn;
		}
	}

	protected void onAudioRouteChanged(final AudioRoute audioRoute) {
		Log.d(TAG, String.format("Audio route changed to %s", audioRoute));
		fireEvent(new RoutedPlaybackEvent() {
			@Override
			public void fireEvent(RoutedPlaybackModelListener listener) {
				listener.onAudioRouteChanged(RoutedPlaybackModel.this, audioRoute);
			}
		}, audioRoute);
	}

	protected void onRestartAudio(final int audioStreamType) {
		Log.d(TAG, "Restarting audio in order audio routing to take effect.");
		fireEvent(new RoutedPlaybackEvent() {
			@Override
			public void fireEvent(RoutedPlaybackModelListener listener) {
				listener.onRestartStream(RoutedPlaybackModel.this, audioStreamType);
			}
		}, audioStreamType);
	}

	protected void onSpeakerButtonStateChanged(final boolean on) {
		Log.d(TAG, String.format("Speaker button state chagned to %s", Boolean.toString(on)));
		fireEvent(new RoutedPlaybackEvent() {
			@Override
			public void fireEvent(RoutedPlaybackModelListener listener) {
				listener.onSpeakerButtonStateChanged(RoutedPlaybackModel.this, on);
			}
		}, on);
	}

	/**
	 * Called from onPostExecute while m_lock is already held; Java monitors are re-entrant, so the
	 * nested lock does not block.
	 */
	protected void restartAudio() {
		synchronized (m_lock) {
			onRestartAudio(getAudioStreamType());
		}
	}

	/**
	 * Picks one of three cases. If the speaker was on, it routes to the speaker and drops SCO. If
	 * the router is on WIRELESS_SCO and both SCO flags were saved as on, it turns only the speaker
	 * off, so SCO stays up. Otherwise it turns both off. For example, with saved values
	 * speaker=false, sco=true, scoAudio=true and a current route of WIRELESS_SCO, only
	 * setSpeakerOff runs.
	 */
	protected void restoreVoiceStreamSettings() {
		if (m_voiceStreamSettingSaved) {
			if (m_voiceStreamSpeakerWasOn) {
				m_callStreamRouter.setRoute(AudioRoute.SPEAKER);
				m_callStreamRouter.setBluetoothScoOff();
			} else if (AudioRoute.WIRELESS_SCO.equals(m_callStreamRouter.getRoute()) && m_voiceStreamScoWasOn && m_voiceStreamScoAudioWasOn) {
				m_callStreamRouter.setSpeakerOff();
			} else {
				m_callStreamRouter.setSpeakerOff();
				m_callStreamRouter.setBluetoothScoOff();
			}
		}
	}

	protected void saveVoiceStreamSettings() {
		// These reads must come before the forced speakerphone-on below; if they came after, the
		// speaker flag would always be saved as true.
		m_voiceStreamSpeakerWasOn = m_audioManager.isSpeakerphoneOn();
		m_voiceStreamScoWasOn = m_audioManager.isBluetoothScoOn();
		m_voiceStreamScoAudioWasOn = m_callStreamRouter.isBluetoothScoAudioOn();
		m_voiceStreamSettingSaved = true;

		// Forces speakerphone on whatever the toggle says; the setSpeakerOn call in startTracking
		// then routes according to the toggle.
		m_audioManager.setSpeakerphoneOn(true);
	}

	protected void setAudioRoute() {
		Log.d(TAG, "Current audio route [updateState]: " + m_callStreamRouter.getRoute());
		// A request made while a task is running is not queued; when that task finishes, its
		// onPostExecute sets the toggle from the resulting route.
		if (m_asyncAudioRouter == null) {
			m_asyncAudioRouter = new AsyncAudioRouter();
			// Passes the toggle value as it stands now; the task never reads the field again.
			m_asyncAudioRouter.execute(m_speakerButtonOn);
		}
	}

	/**
	 * Returns true and fires an event only when the value actually changes, so setting the same
	 * value again is silent.
	 */
	protected boolean setSpeakerButtonState(final boolean speakerButtonOn) {
		synchronized (m_lock) {
			boolean speakerButtonChanged = false;
			if (m_speakerButtonOn != speakerButtonOn) {
				m_speakerButtonOn = speakerButtonOn;
				onSpeakerButtonStateChanged(m_speakerButtonOn);
				speakerButtonChanged = true;
			}
			return speakerButtonChanged;
		}
	}

	public boolean setSpeakerOn(boolean speakerOn) {
		setSpeakerButtonState(speakerOn);
		setAudioRoute();
		// Always true, because the route is applied asynchronously and its outcome is not known
		// yet.
		return true;
	}

	public void startTracking() {
		synchronized (m_lock) {
			// Settings must be saved before setSpeakerOn, because saving also forces speakerphone
			// on.
			saveVoiceStreamSettings();			
			setSpeakerOn(m_speakerButtonOn);
			m_audioDeviceTracker.startTracking();
		}
	}
	
	public void stopTracking() {
		synchronized (m_lock) {
			m_audioDeviceTracker.stopTracking();
			restoreVoiceStreamSettings();
		}
	}

	protected void updateSpeakerButtonState() {
		synchronized (m_lock) {
			// Skipped while a task is running, so the toggle is not set from a route still in
			// flux; onPostExecute clears the field before calling this, so the call made there
			// does take effect.
			if (m_asyncAudioRouter == null) {
				setSpeakerButtonState(AudioRoute.SPEAKER.equals(m_callStreamRouter.getRoute()));			
			}
		}
	}
	
	private class AudioDeviceListener extends AbstractAudioDeviceListener {
	
		@Override
		public void onAudioDeviceStateChanged(AudioDeviceTracker audioDeviceTracker) {
			// Any device change reapplies the current toggle value through a new routing task.
			setAudioRoute();		
		}
	}
	
	/**
	 * Per AsyncTask, onPreExecute and onPostExecute run on the main thread and doInBackground runs
	 * on a worker thread.
	 */
	private class AsyncAudioRouter extends AsyncTask<Boolean, Object, AudioRoute> {
		AudioRoute m_preRoute;
		AudioRoute m_postRoute;
		
		@Override
		protected AudioRoute doInBackground(Boolean... params) {
			Log.d(TAG, "About to start potentially long operation of audio routing.");
			// Defaults to speaker on when no parameter or a null parameter is given.
			boolean speakerOn = true;
			if (params.length >= 1 && params[0] != null) {
				speakerOn = params[0];
			}
			// The returned route is passed to onPostExecute, but that method reads the router
			// again rather than using it.
			return m_callStreamRouter.setSmartSpeakerOn(speakerOn);
		}		

		@Override
		protected void onPreExecute() {
			m_preRoute = m_callStreamRouter.getRoute();
		}
		
		@Override
		protected void onPostExecute(AudioRoute postRoute) {
			m_postRoute = m_callStreamRouter.getRoute();
			synchronized (m_lock) {			
				// Cleared first so that updateSpeakerButtonState below proceeds and the next
				// setAudioRoute can start a new task.
				m_asyncAudioRouter = null;
				// A restart is requested only when SCO is involved on either side and the route
				// differs. From SPEAKER to WIRELESS_SCO it restarts; from WIRELESS_SCO to
				// WIRELESS_SCO it does not.
				if (AudioRoute.WIRELESS_SCO.equals(m_preRoute) || AudioRoute.WIRELESS_SCO.equals(m_postRoute)) {
					if (!Objects.equal(m_preRoute, m_postRoute)) {
						restartAudio();
					}
				}
				updateSpeakerButtonState();
				onAudioRouteChanged(m_postRoute);
			}
		}
	}
}
