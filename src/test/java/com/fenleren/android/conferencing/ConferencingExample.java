/*
 * Drives a ConferencingFacade end to end against a VoicemailServer started in-process on the
 * stubs/data folder, and prints each stage. A ScheduledPoller runs the facade's multi-updater on
 * the facade's executor. Those updates reach the listeners on the conference and its participants,
 * which count down latches. The main thread waits on each latch before its next step, so lecture
 * mode and the end are requested only after the previous change has been seen. The finally block
 * stops the poller, the executor, the web services and the server in that order, whether or not a
 * step fails.
 */
package com.fenleren.android.conferencing;

import android.net.Uri;

import com.fenleren.android.conferencing.events.AbstractConferenceListener;
import com.fenleren.android.conferencing.events.AbstractParticipantListener;
import com.fenleren.android.conferencing.polling.ScheduledPoller;
import com.fenleren.android.webservices.WebServicesFacade;
import com.fenleren.android.webservices.conferencing.ConferencingService;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VoicemailServer;

/**
 * A caller of the conferencing library, against the stand-in server as mailbox 5551234: creates a
 * conference that dials out to a chair and a conferee, waits for both to join, reads the
 * participants, sets lecture mode, ends the conference, and prints what came back. Run it with the
 * README's command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferencingExample {
	@Test
	public void run() throws Exception {
		// Port 0 is passed, and the base URL is then built from whatever port the server reports.
		VoicemailServer server = VoicemailServer.start(0, new File("stubs/data"));
		WebServicesFacade services = new WebServicesFacade(RuntimeEnvironment.getApplication(),
				Uri.parse("http://127.0.0.1:" + server.getPort() + "/"),
				WebServiceCredentials.createConferencingCredentials(null, "5551234", "1234"));
		ConferencingService service = services.getConferencingService();
		ConferencingFacade facade = new ConferencingFacade(service);
		// The poller shares the facade's own executor, which is why that executor is shut down in
		// the finally block.
		ScheduledPoller poller = new ScheduledPoller(facade.getContext().getMultiUpdater(), facade.getContext().getExecutor());
		try {
			Conference conference = facade.createConference("prompt-1", Arrays.asList("5551001"), Arrays.asList("5551002"));
			System.out.println("Created conference " + conference.getId());

			// The poller's updates reach the caller as events.
			final CountDownLatch joined = new CountDownLatch(2);
			// Two events are awaited, the conference's lecture-mode change and a participant's
			// mute change. Any two of these count, since every participant's mute callback counts
			// down too.
			final CountDownLatch lecture = new CountDownLatch(2);
			final CountDownLatch ended = new CountDownLatch(1);
			// Listeners go only on the participants present right after creation, the chair and
			// the conferee.
			for (Participant p : conference.getParticipantList()) {
				System.out.println("  " + p.getPhoneNumber() + ": " + p.getInvitationState());
				p.addListener(new AbstractParticipantListener() {
					@Override
					public void onPresenceStateChanged(Participant source, Participant.PresenceState prev, Participant.PresenceState current) {
						if (current == Participant.PresenceState.PRESENT) {
							joined.countDown();
						}
					}

					@Override
					public void onMuteModeChanged(Participant source, boolean muted) {
						lecture.countDown();
					}
				});
			}
			conference.addListener(new AbstractConferenceListener() {
				@Override
				public void onLectureModeChanged(Conference source) {
					lecture.countDown();
				}

				@Override
				public void onActiveStateChanged(Conference source) {
					if (!source.getActiveState()) {
						ended.countDown();
					}
				}
			});
			// Polls every 200 ms for at most 60 s in all, a span that covers the 20-second waits
			// below.
			poller.poll(200, TimeUnit.MILLISECONDS, 60, TimeUnit.SECONDS);
			await(joined, "the participants");
			System.out.println("Participants:");
			for (Participant p : conference.getParticipantList()) {
				System.out.println("  " + p.getPhoneNumber() + ": " + p.getType() + ", " + p.getPresenceState() + ", call "
						+ p.getTransferStatus() + ", muted " + p.isMuted());
			}

			conference.setLectureMode(true);
			await(lecture, "lecture mode");
			System.out.println("Lecture mode " + conference.isLectureModeOn() + "; 5551002 muted "
					+ conference.getParticipant("5551002").isMuted());

			conference.end();
			await(ended, "the end");
			System.out.println("Ended: active " + conference.getActiveState() + ", " + conference.getParticipantList().size()
					+ " participants, server lists " + service.findConference(null, null).size() + " conferences");
		}
		finally {
			poller.cancel();
			facade.getContext().getExecutor().shutdownNow();
			services.shutdown(true);
			server.stop();
		}
	}

	/**
	 * Waits up to 20 s and turns a timeout into an AssertionError naming the missing event, so a
	 * stalled run fails instead of hanging.
	 */
	static void await(CountDownLatch latch, String what) throws InterruptedException {
		if (!latch.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("No news of " + what);
		}
	}
}
