package com.fenleren.android.conferencing;

import com.fenleren.android.common.exceptions.ThreadCancelledException;
import com.fenleren.android.conferencing.events.AbstractConferenceEventSource;
import com.fenleren.android.conferencing.events.AbstractParticipantListener;
import com.fenleren.android.conferencing.exceptions.ConferencingFacadeException;
import com.fenleren.android.webservices.conferencing.ConferencingService;
import com.fenleren.android.webservices.conferencing.ConferencingSpec;
import com.fenleren.android.webservices.conferencing.entities.DialoutInformation;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Holds one conference's state and participants. Scalar state is guarded by the Conference
 * monitor, and listener events fire after that monitor is released.
 */
public class Conference extends AbstractConferenceEventSource
{
  /**
   * 30 * 1000 = 30000. This is the starting value of m_invitationTimeout until
   * setInvitationTimeout replaces it.
   */
  public static final long  DEFAULT_INVITATION_TIMEOUT = 30 * 1000;
  
  boolean                    m_active       = false;
  boolean                    m_found        = false;
  boolean                    m_hasStatus    = false;
  int                        m_pendingInvitationCount    = 0;
  int                        m_acceptedInvitationCount    = 0;
  boolean                    m_locked       = false;
  boolean                    m_lectureOn    = false;
  long                       m_duration     = 0L;
  long                       m_invitationTimeout = DEFAULT_INVITATION_TIMEOUT;

  private ParticipantObserver        m_participantObserver = new ParticipantObserver();

  private final ConferencingContext  m_context;
  private final String               m_conferenceId;

  /**
   * Always changed together with m_mapByPhoneNumber, so every listed participant has exactly one
   * map entry under its phone number.
   */
  final List<Participant>            m_participants;
  final Map<String, Participant>     m_mapByPhoneNumber;

  private final ConferenceStatusUpdater   m_statusUpdater;
  private DialoutStatusUpdater            m_dialoutStatusUpdater;
  /**
   * Create a Conference instance with operation context and conferenceId
   * 
   * @param context the operation context
   * @param conferenceId conferenceId
   */
  Conference(ConferencingContext context, String conferenceId)
  {
    // Registering with the shared MultiUpdater exposes this object to other threads, so it stays
    // the last step, after every final field is assigned.
    m_context = context;
    m_conferenceId = conferenceId;
    m_statusUpdater = new ConferenceStatusUpdater(m_context, this);
    // Synchronized wrappers, because status and dialout updaters reach these collections from
    // threads other than the caller's.
    m_participants = Collections.synchronizedList(new LinkedList<Participant> ());
    m_mapByPhoneNumber = Collections.synchronizedMap(new HashMap<String, Participant> ());
    m_context.getMultiUpdater().addUpdater(m_statusUpdater); 
  }

  private Conference()
  {
    // Backs createFakeConference. No status updater is built or registered, and plain collections
    // are used because nothing else reaches this instance.
    m_context = ConferencingContext.createFakeContext();
    m_conferenceId = "FAKE_ID";
    m_participants = new LinkedList<Participant> ();
    m_mapByPhoneNumber = new HashMap<String, Participant> ();
    m_statusUpdater = null;
  }
  
  public static Conference createFakeConference()
  {
    return new Conference();
  }
  
  /**
   * The actual implementation of adding participants to the conference
   * 
   * 1. Initiate outbound dial out to add the participants to the conference 
   * 2. Receive the dial out information and use that to kick off dial out begin end tracking
   * 
   * @param promptId the prompt id
   * @param chairs The phone numbers for chairs to add to the conference
   * @param conferees The phone numbers for conferees to add to the conference
   */
  private void doAddParticipants(String promptId, List<String> chairs, List<String> conferees) 
      throws WebServiceException, ConferencingFacadeException
  {
    ConferencingService conferencingService = m_context.getConferencingService();
    
    // The conference id argument is passed as null. The returned DialoutInformation seeds the
    // dialout poller that replaces any earlier one.
    DialoutInformation dialoutInfo = conferencingService.dialoutInviteToConference(null, chairs, conferees, promptId);
    
    //call process to get dialoutStatus poller started
    processDialoutInformation(dialoutInfo);
  }
  
  private void doEnd() throws WebServiceException, ConferencingFacadeException
  {
    ConferencingService conferencingService = m_context.getConferencingService();
    conferencingService.endConference(m_conferenceId, getMyParticipantId());
  }
  
  private void doPlayParticipantCount() throws WebServiceException, ConferencingFacadeException
  {
    ConferencingService conferencingService = m_context.getConferencingService();
    conferencingService.playParticipantCount(m_conferenceId, getMyParticipantId());
  }
  
  private void doPlayRollCall() throws WebServiceException, ConferencingFacadeException
  {
    ConferencingService conferencingService = m_context.getConferencingService();
    conferencingService.playRollCall(m_conferenceId, getMyParticipantId());
  }
  
  private void doSetLectureMode(boolean lectureMode) throws WebServiceException, ConferencingFacadeException
  {
    ConferencingService conferencingService = m_context.getConferencingService();
    conferencingService.setLectureMode(m_conferenceId, getMyParticipantId(), lectureMode);
    // Local lecture state changes only after the service call returns. If the call throws,
    // m_lectureOn keeps its old value and no change event fires.
    updateLectureMode(lectureMode);
  }
  
  private void doSetLockedMode(boolean lockedMode) throws WebServiceException, ConferencingFacadeException
  {
    ConferencingService conferencingService = m_context.getConferencingService();
    conferencingService.lockConference(m_conferenceId, getMyParticipantId(), lockedMode);
    // Same as lecture mode: m_locked changes only once the service call has returned normally.
    updateLockedMode(lockedMode);
  }
  
  /**
   * The caller leads the conference as its chair: the first chair participant that the server has
   * given an id.
   */
  private String getMyParticipantId() throws ConferencingFacadeException
  {
    synchronized (m_participants)
    {
      for (Participant p : m_participants)
      {
        if (p.getType() == ConferencingSpec.ParticipantType.CHAIR && p.getParticipantId() != null)
        {
          return p.getParticipantId();
        }
      }
    }
    throw new ConferencingFacadeException("can not determine my participant id");
  }
  
  /**
   * Active while any source keeps the conference alive: found, has status, or at least one invited
   * or accepted participant. Events fire only on a real transition.
   */
  private void updateActiveState()
  {
    boolean active;
    synchronized (this)
    {
      active = m_found || m_hasStatus || (m_pendingInvitationCount > 0) || (m_acceptedInvitationCount > 0);
      if (m_active == active)
      {
        // if no change do not do anything
        return;
      }
      m_active = active;
    }
    
    // The participant walk and the event run outside the Conference lock, so listeners can call
    // back into this object.
    if (!active)
    {
      // mark present participants as left and drop all participants; the walk runs on a copy, so
      // no lock is held while events fire and observers are detached
      for (Participant p : new LinkedList<Participant>(m_participants))
      {
        if (p.getPresenceState() == Participant.PresenceState.PRESENT)
        {
          p.updatePresenceState(Participant.PresenceState.LEFT);
        }
        
        // Observers are detached before the collections are cleared, so dropped participants no
        // longer drive this conference's counts.
        p.clearObservers();
      }
      
      synchronized (m_participants)
      {
      m_participants.clear();
      m_mapByPhoneNumber.clear();
      }
    }
    
    onActiveStateChanged();
  }
  
  /**
   * Recounts from scratch on every participant change rather than adjusting deltas. For example,
   * three participants with INVITED, INVITATION_ACCEPTED and PRESENT give pending 1 and accepted
   * 1.
   */
  private void updateParticipantStateCounts()
  {
    synchronized (m_participants)
    {
    synchronized (this)
    {
      m_pendingInvitationCount = 0;
      m_acceptedInvitationCount = 0;
      for (Participant p : m_participants)
      {
        if (p.getInvitationState() ==  Participant.InvitationState.INVITED)
        {
          m_pendingInvitationCount++;
        }

        if (p.getInvitationState() ==  Participant.InvitationState.INVITATION_ACCEPTED)
        {
          m_acceptedInvitationCount++;
        }
      }
    }
    }

    updateActiveState();
  }

  /**
   * Dial out to add a participant to the conference
   * 1. This function calls doAddParticipants internally
   * 2. assemble info to list object for doAddParticipants
   * 
   * @param promptId The prompt ID
   * @param phoneNumber The phone number of the participant
   * @param type The participant type (chair or conferee)
   */
  public void addParticipant(String promptId, String phoneNumber, ConferencingSpec.ParticipantType type) 
      throws WebServiceException, ConferencingFacadeException
  {
    List<String> chairs = new LinkedList<String>();
    List<String> conferees = new LinkedList<String>();
    
    // Any type other than CHAIR, including null, is sent as a conferee.
    if (type == ConferencingSpec.ParticipantType.CHAIR)
    {
      chairs.add(phoneNumber);
    }
    else 
    {
      conferees.add(phoneNumber);
    }
    addParticipants(promptId, chairs, conferees);
  }
  
  /**
   * Dial out to add one or more participants to the conference 
   * This function calls doAddParticipants internally
   * The events include the addParticipantsStarted, AddParticipantsCompleted and appropriate error events 
   * 
   * @param promptId The prompt ID
   * @param chairs The phone numbers for chairs to add to the conference 
   * @param conferees The phone numbers for conferees to add to the conference
   * 
   */
  public void addParticipants(String promptId, List<String> chairs, List<String> conferees) 
      throws WebServiceException, ConferencingFacadeException
  {
    // completed and handled make sure exactly one terminal event fires per call. Whatever the
    // catches below miss reaches finally with both flags false and is reported as an error with a
    // null cause.
    boolean completed = false;
    boolean handled = false;
    try
    {
      onAddParticipantsStarted(promptId, chairs, conferees);
      doAddParticipants(promptId, chairs, conferees);
      onAddParticipantsCompleted();
      completed = true;

    }
    catch (WebServiceException wse)
    {
      handled = true;
      onAddParticipantsError(wse);
      throw wse;
    }
    catch (ThreadCancelledException tce)
    {
      handled = true;
      onAddParticipantsCancelled();
      throw tce;
    }
    catch (RuntimeException re)
    {
      handled = true;
      onAddParticipantsError(re);
      throw re;
    }
    finally 
    {
      if (!completed && !handled)
      {
        onAddParticipantsError(null);
      }
    }
  }

  /**
   * End a conference
   * This function calls doEnd() internally
   * The events include the endConferenceStarted, endConferenceCompleted, endConferenceCancelled and appropriate error events 
   * 
   */  
  public void end() throws WebServiceException, ConferencingFacadeException
  {
    boolean completed = false;
    boolean handled = false;
    try
    {
      onEndConferenceStarted();
      doEnd();
      onEndConferenceCompleted();
      completed = true;
    }
    catch (WebServiceException wse)
    {
      handled = true;
      onEndConferenceError(wse);
      throw wse;
    }
    catch (ThreadCancelledException tce)
    {
      handled = true;
      onEndConferenceCancelled();
      throw tce;
    }
    catch (RuntimeException re)
    {
      handled = true;
      onEndConferenceError(re);
      throw re;
    }
    finally 
    {
      if (!completed && !handled)
      {
        onEndConferenceError(null);
      }
    }
  }

  /**
   * Returns the existing participant for a known number, or creates one and stores it in both the
   * list and the map. Locks are taken list first, then map; any other code holding both must use
   * the same order.
   */
  Participant findOrAddParticipant(String phoneNumber)
  {
    Participant participant = null;
    synchronized (m_participants)
    {
      synchronized (m_mapByPhoneNumber)
      {
        if (m_mapByPhoneNumber.containsKey(phoneNumber))
        {
          return m_mapByPhoneNumber.get(phoneNumber);
        }

        participant = new Participant(m_context, this, phoneNumber);
        m_participants.add(participant);
        m_mapByPhoneNumber.put(phoneNumber, participant);
      }
    }
    // The listener and the new-participant event are attached outside both locks, and only for a
    // newly created participant. A repeated number never registers the observer twice.
    participant.addListener(m_participantObserver);
    onNewParticipant(participant);
    return participant;

  }

  /**
   * Get the conference active state
   * 
   * @return true or false
   */
  public boolean getActiveState()
  {
    synchronized (this)
    {
      return m_active;
    }
  }

  ConferenceStatusUpdater getStatusUpdater()
  {
    return m_statusUpdater;
  }

  /**
   * Get the operation context
   * 
   * @return ConferencingContext
   */
  public ConferencingContext getContext()
  {
    return m_context;
  }

  DialoutStatusUpdater getDialoutStatusUpdater()
  {
    synchronized(this)
    {
      return m_dialoutStatusUpdater;
    }
  }

  /**
   *Return the duration of the call
   *  
   * @return long  
   */  
  public long getDuration()
  {
    synchronized (this)
    {
      return m_duration;
    }
  } 
  

  /**
   * Return the string id of the conference
   * 
   * @return String
   */
  public String getId()
  {
    return m_conferenceId;
  }

  
  /**
   * Get the invitation timeout
   * 
   * @return long
   */  
  public long getInvitationTimeout()
  {
    return m_invitationTimeout;
  }
  
  /**
   * Get the participant with the specified phone number
   * 
   * @return Participant 
   * 
   */
  public Participant getParticipant(String phoneNumber)
  {
    synchronized (m_mapByPhoneNumber)
    {
      return m_mapByPhoneNumber.get(phoneNumber);
    }
  }

  /**
   * Return an unmodifiable list of participants 
   * 
   * @return List<Participant>
   */
  public List<Participant> getParticipantList()
  {
    // The unmodifiable wrapper is a view of the live list, so it reflects later additions and
    // clears rather than being a snapshot.
    synchronized (m_participants)
    {
      return Collections.unmodifiableList(m_participants);
    }
  }

  /**
   * Return an unmodifiable map of participants
   * 
   * @return Map<String, Participant>
   */
  public Map<String, Participant> getParticipantMap()
  {
    // Also a live view, so later changes to the map show through it.
    synchronized (m_mapByPhoneNumber)
    {
      return Collections.unmodifiableMap(m_mapByPhoneNumber);
    }
  }

  /* (non-Javadoc)
   * @see com.fenleren.android.conferencing.events.AbstractConferenceEventSource#getThis()
   */
  @Override
  protected Conference getThis()
  {
    return this;
  }

  /**
   * If the conference has a participant with the specified phone number
   * 
   * @return true or false
   */
  public boolean hasParticipant(String phoneNumber)
  {
    synchronized (m_mapByPhoneNumber)
    {
      return m_mapByPhoneNumber.containsKey(phoneNumber);
    }
  }

  /**
   * If the conference is on lecture mode
   * 
   * @return true or false
   */
  public boolean isLectureModeOn()
  {
    synchronized (this)
    {
      return m_lectureOn;
    }
  }

  /**
   * If the conference is locked
   * 
   * @return true or false
   */
  public boolean isLockedModeOn()
  {
    synchronized (this)
    {
      return m_locked;
    }
  }

  /**
   * Play participant count message to an active conference
   * This function calls doPlayParticipantCount() internally
   * The events include the playParticipanCountStarted, playParticipantCountCompleted, playParticipantCountCancelled and appropriate error events 
   * 
   */  
  public void playParticipantCount() throws WebServiceException, ConferencingFacadeException
  {
    boolean completed = false;
    boolean handled = false;
    try
    {
      onPlayParticipantCountStarted();
      doPlayParticipantCount();
      onPlayParticipantCountCompleted();
      completed = true;
    }
    catch (WebServiceException wse)
    {
      handled = true;
      onPlayParticipantCountError(wse);
      throw wse;
    }
    catch (ThreadCancelledException tce)
    {
      handled = true;
      onPlayParticipantCountCancelled();
      throw tce;
    }
    catch (RuntimeException re)
    {
      handled = true;
      onPlayParticipantCountError(re);
      throw re;
    }
    finally 
    {
      if (!completed && !handled)
      {
        onPlayParticipantCountError(null);
      }
    }
  }
 
  /**
   * Play roll call message to an active conference
   * This function calls doPlayRollCall() internally
   * The events include the playRollCallStarted, playRollCallCompleted, playRollCallCancelled and appropriate error events 
   * 
   */
  public void playRollCall() throws WebServiceException, ConferencingFacadeException
  {
    boolean completed = false;
    boolean handled = false;
    try
    {
      onPlayRollCallStarted();
      doPlayRollCall();
      onPlayRollCallCompleted();
      completed = true;
    }
    catch (WebServiceException wse)
    {
      handled = true;
      onPlayRollCallError(wse);
      throw wse;
    }
    catch (ThreadCancelledException tce)
    {
      handled = true;
      onPlayRollCallCancelled();
      throw tce;
    }
    catch (RuntimeException re)
    {
      handled = true;
      onPlayRollCallError(re);
      throw re;
    }
    finally 
    {
      if (!completed && !handled)
      {
        onPlayRollCallError(null);
      }
    }
  }

  /**
   * Builds the new poller outside the lock, then swaps it in. The previous poller is marked
   * completed first, so only the latest dialout is tracked.
   */
  void processDialoutInformation(DialoutInformation info)
  {
    DialoutStatusUpdater dialoutStatusUpdater = new DialoutStatusUpdater(m_context, this, info);

    synchronized (this)
    {
      if (m_dialoutStatusUpdater != null)
      {
        m_dialoutStatusUpdater.markCompleted();
      }
      
      m_dialoutStatusUpdater = dialoutStatusUpdater;
      if (m_dialoutStatusUpdater != null)
      {
        m_context.getMultiUpdater().addUpdater(m_dialoutStatusUpdater);
      }
    }
  }

  /**
   * Set the invitation timeout
   * 
   */
  public void setInvitationTimeout(long timeout)
  {
    // Not synchronized, unlike the other state fields.
    m_invitationTimeout = timeout;
  }
  
  /**
   * set the lecture mode for the conference, true or false
   * This function calls doSetLectureMode() internally
   * The events include the setLectureModeStarted, setLectureModeCompleted, setLectureModeCancelled and appropriate error events 
   * 
   */  
  
  public void setLectureMode(boolean lectureMode) throws WebServiceException, ConferencingFacadeException
  {
    boolean completed = false;
    boolean handled = false;
    try
    {
      onSetLectureModeStarted(lectureMode);
      doSetLectureMode(lectureMode);
      onSetLectureModeCompleted();
      completed = true;
    }
    catch (WebServiceException wse)
    {
      handled = true;
      onSetLectureModeError(wse);
      throw wse;
    }
    catch (ThreadCancelledException tce)
    {
      handled = true;
      onSetLectureModeCancelled();
      throw tce;
    }
    catch (RuntimeException re)
    {
      handled = true;
      onSetLectureModeError(re);
      throw re;
    }
    finally 
    {
      if (!completed && !handled)
      {
        onSetLectureModeError(null);
      }
    }
  }

  /**
   * lock the conference or not, true or false
   * This function calls doSetLockedMode() internally
   * The events include the setLockedModeStarted, setLockedModeCompleted, setLockedModeCancelled and appropriate error events 
   * 
   */  
  public void setLockedMode(boolean lockedMode)  throws WebServiceException, ConferencingFacadeException
  {
    boolean completed = false;
    boolean handled = false;
    try
    {
      onSetLockedModeStarted(lockedMode);
      doSetLockedMode(lockedMode);
      onSetLockedModeCompleted();
      completed = true;
    }
    catch (WebServiceException wse)
    {
      handled = true;
      onSetLockedModeError(wse);
      throw wse;
    }
    catch (ThreadCancelledException tce)
    {
      handled = true;
      onSetLockedModeCancelled();
      throw tce;
    }
    catch (RuntimeException re)
    {
      handled = true;
      onSetLockedModeError(re);
      throw re;
    }
    finally 
    {
      if (!completed && !handled)
      {
        onSetLockedModeError(null);
      }
    }
  }

  /**
   * Runs addParticipant on the context executor. The Future yields null, and any thrown exception
   * comes out of Future.get wrapped in an ExecutionException. Events fire on the executor thread.
   */
  public Future<Object> startAddParticipant(final String promptId, final String phoneNumber, final ConferencingSpec.ParticipantType type)
  {
    return m_context.getExecutor().submit(new Callable<Object> ()
    {
      public Object call() throws Exception
      {
        addParticipant(promptId, phoneNumber, type);
        return null;
      }
    });
  }
  
  public Future<Object> startAddParticipants(final String promptId, final List<String> chairs, final List<String> conferees) 
      throws WebServiceException, ConferencingFacadeException
  {
    return m_context.getExecutor().submit(new Callable<Object> ()
    {
      public Object call() throws Exception
      {
        addParticipants(promptId, chairs, conferees);
        return null;
      }
    });
  }

  
  public Future<Object> startEnd() throws WebServiceException, ConferencingFacadeException
  {
    return m_context.getExecutor().submit(new Callable<Object> ()
    {
      public Object call() throws Exception
      {
        end();
        return null;
      }
    });
  }
  
  public Future<Object> startPlayParticipantCount() throws WebServiceException, ConferencingFacadeException
  {
    return m_context.getExecutor().submit(new Callable<Object> ()
    {
      public Object call() throws Exception
      {
        playParticipantCount();
        return null;
      }
    });
  }
  
  public Future<Object> startPlayRollCall() throws WebServiceException, ConferencingFacadeException
  {
    return m_context.getExecutor().submit(new Callable<Object> ()
    {
      public Object call() throws Exception
      {
        playRollCall();
        return null;
      }
    });
  }
  
  public Future<Object> startSetLectureMode(final boolean lectureMode)  throws WebServiceException, ConferencingFacadeException
  {
    return m_context.getExecutor().submit(new Callable<Object> ()
    {
      public Object call() throws Exception
      {
        setLectureMode(lectureMode);
        return null;
      }
    });
  }
  
  public Future<Object> startSetLockedMode(final boolean locked)
  {
    return m_context.getExecutor().submit(new Callable<Object> ()
    {
      public Object call() throws Exception
      {
        setLockedMode(locked);
        return null;
      }
    });
  }
  
  /**
   * Fires onDurationChanged only when the value differs. Repeated polls with the same duration
   * stay silent.
   */
  void updateDuration(long duration)
  {
    synchronized (this)
    {
      if (duration == m_duration)
      {
        // duration not changed
        return;
      }

      m_duration = duration;
    }

    onDurationChanged();
  }

  /**
   * A change in found can flip the active state, so activity is recomputed after the lock is
   * released.
   */
  void updateFoundState(boolean found)
  {
    synchronized (this)
    {
      if (m_found == found)
      {
        // if no change do not do anything
        return;
      }
      m_found = found;
    }

    updateActiveState();
  }

  void updateHasStatusState(boolean status)
  {
    synchronized (this)
    {
      if (status == m_hasStatus)
      {
        // the same state
        return;
      }
      m_hasStatus = status;
    }
    
    updateActiveState();
  }

  void updateLectureMode(boolean mode)
  {
    synchronized (this)
    {
      if (mode == m_lectureOn)
      {
        // lecture mode not changed
        return;
      }
      
      m_lectureOn = mode;
    }
    
    onLectureModeChanged();
  }

  void updateLockedMode(boolean mode)
  {
    synchronized (this)
    {
      if (mode == m_locked)
      {
        // locked mode not changed
        return;
      }
      
      m_locked = mode;
    }
    
    onLockedModeChanged();
  }

  
  public static enum ConferenceOperation
  {
    ADD_PARTICIPANTS,
    SET_LOCKED_MODE,
    SET_LECTURE_MODE,
    PLAY_PARTICIPANT_COUNT,
    PLAY_ROLL_CALL,
    END_CONFERENCE
  }

  /**
   * Any invitation or presence change on a participant triggers a full recount, which may activate
   * or deactivate the conference.
   */
  class ParticipantObserver extends AbstractParticipantListener
  {
    public void onInvitationStateChanged(Participant participant, Participant.InvitationState oldState, Participant.InvitationState newState)
    {
      updateParticipantStateCounts();
    }

    public void onPresenceStateChanged(Participant participant, Participant.PresenceState oldState, Participant.PresenceState newState)
    {
      updateParticipantStateCounts();
    }
  }
}
