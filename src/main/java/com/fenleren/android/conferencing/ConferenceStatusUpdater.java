/*
 * Polls the server for one conference's status and copies it into the Conference. onUpdate fetches
 * status only while the conference is active and records whether any status came back. sync then
 * pushes the lock, lecture and duration values and reconciles participants: listed numbers are
 * found or added and marked present, and known numbers missing from the status are marked left.
 */
package com.fenleren.android.conferencing;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.conferencing.polling.AbstractUpdater;
import com.fenleren.android.conferencing.polling.UpdaterListener;
import com.fenleren.android.webservices.conferencing.ConferencingService;
import com.fenleren.android.webservices.conferencing.entities.ConferenceStatus;
import com.fenleren.android.webservices.conferencing.exceptions.ConferenceNotFoundException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.HashMap;
import java.util.Map;

class ConferenceStatusUpdater extends AbstractUpdater<UpdaterListener>
{
  private static final String SIP_PREFIX = "sip:";
  private final ConferencingContext m_context;
  private final Conference          m_conference;
  
  public ConferenceStatusUpdater(ConferencingContext context, Conference conference)
  {
    Preconditions.checkNotNull(context, "context");
    Preconditions.checkNotNull(conference, "conference");

    m_context = context;
    m_conference = conference;
  }
  
  private void sync(ConferenceStatus status)
  {
    m_conference.updateLockedMode(status.isConferenceLocked());
    m_conference.updateLectureMode(status.isLectureModeOn());
    m_conference.updateDuration(status.getDuration());

    // Every known number starts at false and numbers in the status flip to true, so any still
    // false after the next loop were absent from the server's list.
    Map<String, Boolean> map = new HashMap<String, Boolean>();
    for (Participant p : m_conference.getParticipantList())
    {
      map.put(p.getPhoneNumber(), false);
    }

    for (com.fenleren.android.webservices.conferencing.entities.Participant participantStatus : status.getParticipants())
    {
      // The address is reduced to the bare number so it matches the keys used by
      // findOrAddParticipant and the first loop.
      String phoneNumber = extractPhoneNumber(participantStatus.getPhoneNumber());
      map.put(phoneNumber, true);
      Participant p = m_conference.findOrAddParticipant(phoneNumber);
      p.updateParticipantId(participantStatus.getId());
      p.updateType(participantStatus.getType());
      p.updateMuteMode(participantStatus.isMuted());
      p.updatePresenceState(Participant.PresenceState.PRESENT);
    }

    for (String phoneNumber : map.keySet())
    {
      if (!map.get(phoneNumber))
      {
        // participant is not found -> update its status to LEFT
        m_conference.getParticipant(phoneNumber).updatePresenceState(Participant.PresenceState.LEFT);
      }
    }
  }

  /**
   * Keeps the part before the first '@' and drops a leading sip: prefix, so sip:100@host becomes
   * 100; an address with neither is returned unchanged.
   */
  String extractPhoneNumber(String address)
  {
    String phoneNumber = address.split("@")[0];
    if (phoneNumber.startsWith(SIP_PREFIX))
    {
      return phoneNumber.substring(SIP_PREFIX.length());
    }
    return phoneNumber;
  }

  
  /* (non-Javadoc)
   * @see com.fenleren.android.conferencing.polling.AbstractUpdater#getListenerClass()
   */
  @Override
  protected Class<UpdaterListener> getListenerClass()
  {
    return UpdaterListener.class;
  }

  /* (non-Javadoc)
   * @see com.fenleren.android.conferencing.polling.AbstractUpdater#isCompletable()
   */
  @Override
  public boolean isCompletable()
  {
    return false;
  }

  /* (non-Javadoc)
   * @see com.fenleren.android.conferencing.polling.AbstractUpdater#onUpdate()
   */
  @Override
  protected void onUpdate() throws WebServiceException
  {
    // While the conference is inactive no service call is made and nothing is synced.
    if (m_conference.getActiveState())
    {
      ConferenceStatus status = null;

      ConferencingService service = m_context.getConferencingService();
      try
      {
        status = service.getConferenceStatus(m_conference.getId());
        // A null status counts as no status, as does ConferenceNotFoundException below; a false
        // value can end the conference's active state when no other flag or count keeps it active.
        m_conference.updateHasStatusState(status != null);
      }
      catch (ConferenceNotFoundException e)
      {
        m_conference.updateHasStatusState(false);
      }

      if (status != null)
      {
        sync(status);
      }
    }
  }
}
