/*
 * Exercises ConferencingFacade against a VoicemailServer started fresh for each test on the
 * stubs/data folder, reached through WebServicesFacade with conferencing credentials. setUp builds
 * the server, the web services, the conferencing service and the facade in that order, and
 * tearDown stops them in reverse after shutting the facade's executor. State changes reach the
 * tests in one of two ways. pollUntil runs the facade's multi-updater on the test thread, while a
 * ScheduledPoller runs it on the facade's executor and its listener callbacks count down latches
 * that the test waits on. Some tests also call the ConferencingService directly, to see what the
 * server holds apart from the facade's own objects.
 */
package com.fenleren.android.conferencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.fenleren.android.conferencing.events.AbstractConferenceListener;
import com.fenleren.android.conferencing.events.AbstractConferencingListener;
import com.fenleren.android.conferencing.events.AbstractParticipantListener;
import com.fenleren.android.conferencing.polling.ScheduledPoller;
import com.fenleren.android.conferencing.polling.ThreadLoopPoller;
import com.fenleren.android.webservices.WebServicesFacade;
import com.fenleren.android.webservices.conferencing.ConferencingService;
import com.fenleren.android.webservices.conferencing.ConferencingSpec.ParticipantType;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;
import com.fenleren.android.webservices.conferencing.entities.ConferenceStatus;
import com.fenleren.android.webservices.conferencing.exceptions.ConferenceNotFoundException;
import com.fenleren.android.webservices.conferencing.exceptions.ParticipantRoleException;
import com.fenleren.android.webservices.core.entities.TransferStatus;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VoicemailServer;

/**
 * The conferencing library as its callers use it: a ConferencingFacade over the web services'
 * conferencing service, talking to the stand-in server as mailbox 5551234.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferencingFacadeTest {
	/**
	 * Numbers dialled out by createConference: this one goes in the chair list and the next in the
	 * conferee list.
	 */
	static final String CHAIR = "5551001";
	static final String CONFEREE = "5551002";

	VoicemailServer server;
	WebServicesFacade services;
	ConferencingService service;
	ConferencingFacade facade;

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed, and the base URL is built from the port the server then reports.
		server = VoicemailServer.start(0, new File("stubs/data"));
		services = new WebServicesFacade(RuntimeEnvironment.getApplication(), Uri.parse("http://127.0.0.1:" + server.getPort() + "/"),
				WebServiceCredentials.createConferencingCredentials(null, "5551234", "1234"));
		service = services.getConferencingService();
		facade = new ConferencingFacade(service);
	}

	@After
	public void tearDown() {
		// The facade's executor goes first, then the web services, then the server.
		facade.getContext().getExecutor().shutdownNow();
		services.shutdown(true);
		server.stop();
	}

	/** Runs the facade's updater pass by pass, as a poller does, until done. */
	void pollUntil(BooleanSupplier done) throws Exception {
		// Runs at most ten update passes, stopping as soon as done holds; the assertion after the
		// loop fails the test if ten were not enough.
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
			facade.getContext().getMultiUpdater().update();
		}
		assertTrue(done.getAsBoolean());
	}

	Conference createConference() throws Exception {
		return facade.createConference("prompt-1", Arrays.asList(CHAIR), Arrays.asList(CONFEREE));
	}

	/**
	 * Returns the id of the first server-side participant of that type, or null when none has it.
	 * The entity class is written out in full because the facade's Participant has the same simple
	 * name.
	 */
	static String participantId(ConferenceStatus status, ParticipantType type) {
		for (com.fenleren.android.webservices.conferencing.entities.Participant p : status.getParticipants()) {
			if (p.getType() == type) {
				return p.getId();
			}
		}
		return null;
	}

	@Test
	public void createsAConferenceByDialingOut() throws Exception {
		// Both creation callbacks add to one list, so a single creation must leave the returned
		// conference in it exactly twice.
		final List<Conference> created = new ArrayList<Conference>();
		facade.addListener(new AbstractConferencingListener() {
			@Override
			public void onNewConference(ConferencingFacade source, Conference conference) {
				created.add(conference);
			}

			@Override
			public void onCreateConferenceCompleted(ConferencingFacade source, Conference conference) {
				created.add(conference);
			}
		});

		// One chair and two conferee numbers give three participants. The number that cannot be
		// dialled still gets one, marked INVITATION_FAILED, with an error text that names it.
		Conference conference = facade.createConference("prompt-1", Arrays.asList(CHAIR), Arrays.asList(CONFEREE, "not-a-number"));

		assertTrue(conference.getId().startsWith("conf-"));
		assertEquals(Arrays.asList(conference, conference), created);
		assertTrue(conference.getActiveState());
		assertEquals(3, conference.getParticipantList().size());
		for (String number : Arrays.asList(CHAIR, CONFEREE)) {
			Participant p = conference.getParticipant(number);
			assertEquals(Participant.InvitationState.INVITED, p.getInvitationState());
			assertEquals(TransferStatus.UNKNOWN, p.getTransferStatus());
		}
		Participant wrong = conference.getParticipant("not-a-number");
		assertEquals(Participant.InvitationState.INVITATION_FAILED, wrong.getInvitationState());
		assertTrue(wrong.getTransferError(), wrong.getTransferError().contains("not-a-number"));

		// A second dial-out while it runs joins the same conference.
		assertSame(conference, facade.createConference("prompt-1", Arrays.asList(CHAIR), Collections.<String>emptyList()));
	}

	@Test
	public void findsTheConferencesOnTheServer() throws Exception {
		String id = createConference().getId();
		// Another client of the same mailbox knows none of them yet.
		ConferencingFacade other = new ConferencingFacade(service);
		// Holds a string for each started event and the result list for each completed event, so
		// one list records their order.
		final List<Object> events = new ArrayList<Object>();
		other.addListener(new AbstractConferencingListener() {
			@Override
			public void onFindConferenceStarted(ConferencingFacade source, String conferenceId) {
				events.add("started " + conferenceId);
			}

			@Override
			public void onFindConferenceCompleted(ConferencingFacade source, List<Conference> result) {
				events.add(result);
			}
		});
		try {
			Conference found = other.findConference(id);

			assertEquals(id, found.getId());
			assertTrue(other.hasConference(id));
			assertEquals(Arrays.asList("started " + id, Arrays.asList(found)), events);
			// The asynchronous form returns a future; within 10 s it must yield a list equal to
			// the single conference found before.
			List<Conference> all = other.startFindConferences().get(10, TimeUnit.SECONDS);
			assertEquals(Arrays.asList(found), all);
		}
		finally {
			other.getContext().getExecutor().shutdownNow();
		}
	}

	@Test
	public void readsTheConferenceInfo() throws Exception {
		final List<ConferenceInfo> completed = new ArrayList<ConferenceInfo>();
		facade.addListener(new AbstractConferencingListener() {
			@Override
			public void onGetConferenceInfoCompleted(ConferencingFacade source, ConferenceInfo info) {
				completed.add(info);
			}
		});

		// The synchronous call also fires the completed callback, which is checked just below
		// against the same info.
		ConferenceInfo info = facade.getConferenceInfo();

		assertEquals(Arrays.asList(info), completed);
		assertEquals("5551234", info.getSubscriberName());
		assertEquals("5551234", info.getAccessNumber());
		// Passcodes are six digits and differ between chair and conferee; the message argument
		// shows the actual value on failure.
		assertTrue(info.getChairPasscode(), info.getChairPasscode().matches("[0-9]{6}"));
		assertTrue(info.getConfereePasscode(), info.getConfereePasscode().matches("[0-9]{6}"));
		assertNotEquals(info.getChairPasscode(), info.getConfereePasscode());
		assertEquals("*9", info.getEndConferenceCmdDigits());
		assertEquals("*5", info.getLectureCmdDigits());
		// The server keeps them.
		assertEquals(info.getChairPasscode(), facade.startGetConferenceInfo().get(10, TimeUnit.SECONDS).getChairPasscode());
	}

	@Test
	public void participantsJoinAreMutedAddedAndDisconnected() throws Exception {
		final Conference conference = createConference();
		final Participant chair = conference.getParticipant(CHAIR);
		final Participant conferee = conference.getParticipant(CONFEREE);
		// The lambda reads the two participant objects, which the update passes change in place.
		pollUntil(() -> chair.getPresenceState() == Participant.PresenceState.PRESENT
				&& conferee.getPresenceState() == Participant.PresenceState.PRESENT);
		assertEquals(ParticipantType.CHAIR, chair.getType());
		assertEquals(ParticipantType.CONFEREE, conferee.getType());
		// The conferee's transfer status has moved from UNKNOWN at creation to TRANSFERRED once it
		// is present.
		assertEquals(TransferStatus.TRANSFERRED, conferee.getTransferStatus());

		conferee.mute(true);
		assertTrue(conferee.isMuted());
		ConferenceStatus status = service.getConferenceStatus(conference.getId());
		// The server's status lists the chair first and the conferee second, so after mute(true)
		// only the second is muted.
		assertEquals(Arrays.asList(false, true), Arrays.asList(status.getParticipants().get(0).isMuted(),
				status.getParticipants().get(1).isMuted()));

		// An added participant is INVITED locally at once, and becomes PRESENT only through later
		// update passes.
		conference.addParticipant("prompt-1", "5551003", ParticipantType.CONFEREE);
		final Participant third = conference.getParticipant("5551003");
		assertEquals(Participant.InvitationState.INVITED, third.getInvitationState());
		pollUntil(() -> third.getPresenceState() == Participant.PresenceState.PRESENT);

		// After disconnect the local state is LEFT right away, and the server then lists two
		// participants: the chair and the added one.
		conferee.disconnect();
		assertEquals(Participant.PresenceState.LEFT, conferee.getPresenceState());
		status = service.getConferenceStatus(conference.getId());
		assertEquals(2, status.getParticipants().size());
		assertEquals(conference.getId(), status.getConferenceId());
	}

	@Test
	public void statusPollingReachesTheListeners() throws Exception {
		Conference conference = createConference();
		// Counts one PRESENT change for each of the two dialled participants.
		final CountDownLatch present = new CountDownLatch(2);
		final CountDownLatch confereeMuted = new CountDownLatch(1);
		for (Participant p : conference.getParticipantList()) {
			p.addListener(new AbstractParticipantListener() {
				@Override
				public void onPresenceStateChanged(Participant source, Participant.PresenceState prev, Participant.PresenceState current) {
					if (current == Participant.PresenceState.PRESENT) {
						present.countDown();
					}
				}

				@Override
				public void onMuteModeChanged(Participant source, boolean muted) {
					// Only a conferee being muted counts, which the lecture mode set below leads
					// to.
					if (muted && source.getType() == ParticipantType.CONFEREE) {
						confereeMuted.countDown();
					}
				}
			});
		}
		final CountDownLatch lecture = new CountDownLatch(1);
		final CountDownLatch ended = new CountDownLatch(1);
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
		ScheduledPoller poller = new ScheduledPoller(facade.getContext().getMultiUpdater(), facade.getContext().getExecutor());
		// Polls every 50 ms for at most 30 s on the facade's executor, which tearDown shuts down.
		poller.poll(50, TimeUnit.MILLISECONDS, 30, TimeUnit.SECONDS);
		try {
			assertTrue(present.await(10, TimeUnit.SECONDS));

			// Only a chair may lead: the server refuses the conferee.
			String confereeId = participantId(service.getConferenceStatus(conference.getId()), ParticipantType.CONFEREE);
			try {
				// The conferee's server-side id is used in a direct service call that bypasses the
				// facade. The server must reject it, and the facade's lecture flag must stay off.
				service.setLectureMode(conference.getId(), confereeId, true);
				fail();
			}
			catch (ParticipantRoleException e) {
				assertFalse(conference.isLectureModeOn());
			}
			// The facade's call succeeds where the conferee's was refused; the lecture change and
			// the conferee's mute then arrive by polling.
			conference.setLectureMode(true);
			assertTrue(lecture.await(10, TimeUnit.SECONDS));
			assertTrue(conference.isLectureModeOn());
			assertTrue(confereeMuted.await(10, TimeUnit.SECONDS));

			// Unlike lecture mode, locked mode is read back at once, without waiting for a poll.
			conference.setLockedMode(true);
			assertTrue(conference.isLockedModeOn());
			conference.playRollCall();
			conference.playParticipantCount();

			// The end is seen through onActiveStateChanged reporting false, after which the
			// conference lists no participants.
			conference.end();
			assertTrue(ended.await(10, TimeUnit.SECONDS));
			assertTrue(conference.getParticipantList().isEmpty());
		}
		finally {
			poller.cancel();
		}
	}

	/** A loop poller told to wait no time between updates still stops when its total time is up. */
	@Test
	public void aLoopPollerWithNoWaitStopsAtItsTimeLimit() throws Exception {
		// Sets zero wait between passes and 300 ms in all; the 2 s sleep leaves ample time for the
		// limit to pass before isPolling is checked.
		ThreadLoopPoller poller = new ThreadLoopPoller(facade.getContext().getMultiUpdater(), facade.getContext().getExecutor());
		poller.poll(0, TimeUnit.MILLISECONDS, 300, TimeUnit.MILLISECONDS);
		Thread.sleep(2000);
		assertFalse(poller.isPolling());
	}

	@Test
	public void aConferenceTheServerDoesNotKnowIsAFindError() throws Exception {
		final List<Exception> errors = new ArrayList<Exception>();
		facade.addListener(new AbstractConferencingListener() {
			@Override
			public void onFindConferenceError(ConferencingFacade source, Exception ex) {
				errors.add(ex);
			}

			@Override
			public void onFindConferenceCompleted(ConferencingFacade source, List<Conference> result) {
				fail("completed");
			}
		});
		try {
			// An unknown id throws ConferenceNotFoundException and reports that same exception to
			// onFindConferenceError, while onFindConferenceCompleted fails the test if it is
			// called.
			facade.findConference("conf-999");
			fail();
		}
		catch (ConferenceNotFoundException e) {
			assertEquals(Arrays.<Exception>asList(e), errors);
			assertTrue(e.getFault().getDetail(), e.getFault().getDetail().contains("conf-999"));
		}
		// A failed find leaves no conference registered under that id.
		assertFalse(facade.hasConference("conf-999"));
	}
}
