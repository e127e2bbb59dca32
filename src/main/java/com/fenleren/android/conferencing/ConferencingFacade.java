/*
 * Keeps one shared map of Conference objects keyed by conference id and runs the conference-wide
 * operations (create, find, get info) against the conferencing service. Each public operation
 * calls a do* method between started, completed, error and cancelled events, and each start*
 * method submits that same call to the context's executor and returns a Future. New conferences
 * enter the map, and fire onNewConference, through findOrAddConference, whether they come from a
 * create, from a find or from ConferencingStatusUpdater. Compound checks and updates hold the
 * map's own lock.
 */
package com.fenleren.android.conferencing;

import com.fenleren.android.common.exceptions.ThreadCancelledException;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.conferencing.events.AbstractConferencingEventSource;
import com.fenleren.android.conferencing.exceptions.ConferencingFacadeException;
import com.fenleren.android.webservices.conferencing.ConferencingService;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;
import com.fenleren.android.webservices.conferencing.entities.DialoutInformation;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Facade object to conferencing facility.
 * <p>
 * Applications should use this as the starting point to conferencing.
 *
 */
public class ConferencingFacade extends AbstractConferencingEventSource {

	/**
	 * Enumeration to identify conference-wide operations like create/find/etc. 
	 *
	 */
	public enum ConferencingOperation {
		CREATE_CONFERENCE,
		FIND_CONFERENCE,
		GET_CONFERENCE_INFO,
	}

	
	/**
	 * Supplies the conferencing service and the executor that every operation and start* method
	 * uses.
	 */
	final ConferencingContext m_context;
	/**
	 * Conferences keyed by id; callers synchronize on this map object itself, so the same lock
	 * covers a check followed by an insert.
	 */
	final Map<String, Conference> m_conferences;

	final ConferencingStatusUpdater m_statusUpdater;


	/**
	 * Fake variant: its context comes from createFakeContext, its map is not synchronized, and it
	 * has no status updater, so getStatusUpdater returns null.
	 */
	private ConferencingFacade() {
		this.m_context = ConferencingContext.createFakeContext();
		this.m_conferences = new HashMap<String, Conference>();
		this.m_statusUpdater = null;
	}

	/**
	 * Constructs a facade object around given conferencing service.
	 * 
	 * @param service Conferencing service. May NOT be null.
	 */
	public ConferencingFacade(ConferencingService service) {
		// Delegates with a new scheduled pool of 10 threads, which this facade's context then
		// holds.
		this(service, Executors.newScheduledThreadPool(10));	// hardcoded number of threads
	}

	/**
	 * Constructs a facade object around given conferencing service and executor.
	 * 
	 * @param service Conferencing service. May NOT be null.
	 * @param executor Executor. May NOT be null.
	 */
	public ConferencingFacade(ConferencingService service, ScheduledExecutorService executor) {
		super();
	    Preconditions.checkNotNull(service, "conferencingService");
	    Preconditions.checkNotNull(executor, "executor");

	    this.m_context = new ConferencingContext(service, executor);
	    // A synchronizedMap locks on the wrapper itself, which is why the
	    // synchronized(m_conferences) blocks elsewhere share its lock.
	    this.m_conferences = Collections.synchronizedMap(new HashMap<String, Conference>());
	    this.m_statusUpdater = new ConferencingStatusUpdater(m_context, this);
	    // Once registered, the updater can call back into findOrAddConference, getConferenceList
	    // and getConference on this facade.
	    this.m_context.getMultiUpdater().addUpdater(m_statusUpdater);
	}

	
	/**
	 * Creates a facade that delivers ALWAYS fake data when called. 
	 */
	public static ConferencingFacade createFakeFacade() {
		return new ConferencingFacade();
	}
	
	
	/**
	 * An empty chair list fails here, before the service is called; after the dialout, the
	 * conference id the service returns decides which local Conference receives the dialout
	 * information.
	 */
	private Conference doCreateConference(String promptId, List<String> chairNumbers, List<String> confereeNumbers) throws ConferencingFacadeException, WebServiceException {
	    if (chairNumbers.size() < 1)
	        throw new ConferencingFacadeException("At least one chair is required.");

	    DialoutInformation dialoutInfo = m_context.getConferencingService().dialoutInviteToConference(null, chairNumbers, confereeNumbers, promptId);
	    String conferenceId = dialoutInfo.getConferenceId();

	    // Java monitors are reentrant, so findOrAddConference may take this lock again; on that
	    // path onNewConference runs while this method still holds the map lock.
	    synchronized (m_conferences) {
		    Conference conf = null;
		    
		    if (m_conferences.containsKey(conferenceId))
		    	conf = m_conferences.get(conferenceId);
		    else {
		    	conf = findOrAddConference(conferenceId);
		    	m_conferences.put(conferenceId, conf);
		    }
	    
		    // Applies to a new conference and to one already known from an earlier create or find.
		    conf.processDialoutInformation(dialoutInfo);
	    	return conf;
	    }
	}

	
	/**
	 * A non-null id that is already in the map returns a one-element list without a service call;
	 * otherwise every conference the service returns goes through findOrAddConference, so unseen
	 * ids are added and announced. A null service result yields null.
	 */
	private List<Conference> doFindConferences(String conferenceId) throws ConferencingFacadeException, WebServiceException {
		if (conferenceId != null)
			synchronized (m_conferences) {
				if (m_conferences.containsKey(conferenceId)) {
					List<Conference> confs = new ArrayList<Conference>();
					confs.add(m_conferences.get(conferenceId));
					return confs;
				}					
			}

		List<com.fenleren.android.webservices.conferencing.entities.Conference> list =
			m_context.getConferencingService().findConference(null, conferenceId);

		if (list != null) {
			List<Conference> confs = new LinkedList<Conference>();
			for (int i = 0; i < list.size(); i++) {
				com.fenleren.android.webservices.conferencing.entities.Conference conf = list.get(i);
				confs.add(findOrAddConference(conf.getId()));   
			}
			return confs;
		}
		
		return null;
	}

	/**
	 * Wraps doFindConferences with find events; the returned list may be null.
	 */
	private List<Conference> findConferences(String conferenceId) throws ConferencingFacadeException, WebServiceException {
	    List<Conference> conferences = null;
	    boolean conferencesValid = false;
	    boolean errorReported = false;

	    try {
	        onFindConferenceStarted(conferenceId);
	        conferences = doFindConferences(conferenceId);
	        onFindConferenceCompleted(conferences);
	        conferencesValid = true;
	    } catch (ConferencingFacadeException e) {
	        errorReported = true;
	        onFindConferenceError(e);
	        throw e;
	    } catch (ThreadCancelledException e) {
	        errorReported = true;
	        onFindConferenceCancelled();
	        throw e;
	    } catch (WebServiceException e) {
	        errorReported = true;
	        onFindConferenceError(e);
	        throw e;
	    } catch (RuntimeException e) {
	        errorReported = true;
	        onFindConferenceError(e);
	        throw e;
	    } finally {
	        // Only failures not reported above get a generic error notification.
	        if (!conferencesValid && !errorReported)
	            onFindConferenceError(null);
	    }

	    return conferences;
	}

	
	/**
	 * Fires the started event with the raw arguments before validation, so an empty chair list
	 * gives a started event and then an error event carrying the ConferencingFacadeException.
	 */
	public Conference createConference(String promptId, List<String> chairNumbers, List<String> confereeNumbers) throws ConferencingFacadeException, WebServiceException {
	    Conference conference = null;
	    boolean conferenceValid = false;
	    boolean errorReported = false;

	    try {
	        onCreateConferenceStarted(promptId, chairNumbers, confereeNumbers);
	        conference = doCreateConference(promptId, chairNumbers, confereeNumbers);
	        onCreateConferenceCompleted(conference);
	        conferenceValid = true;
	    } catch (ConferencingFacadeException e) {
	        errorReported = true;
	        onCreateConferenceError(e);
	        throw e;
	    } catch (ThreadCancelledException e) {
	        errorReported = true;
	        onCreateConferenceCancelled();
	        throw e;
	    } catch (WebServiceException e) {
	        errorReported = true;
	        onCreateConferenceError(e);
	        throw e;
	    } catch (RuntimeException e) {
	        errorReported = true;
	        onCreateConferenceError(e);
	        throw e;
	    } finally {
	        // Reached only when none of the catch blocks ran and the completed flag was not set,
	        // for example when an Error propagates.
	        if (!conferenceValid && !errorReported)
	            onCreateConferenceError(null);
	    }

	    return conference;
	}

	/**
	 * Calls the service directly, with no started, completed or error events, unlike
	 * getConferenceInfo.
	 */
	public ConferenceInfo doGetConferenceInfo() throws ConferencingFacadeException, WebServiceException {
		return m_context.getConferencingService().getConferenceInfo(null);
	}
	
	/**
	 * Goes through findConferences, which fires the find events, then returns only an exact id
	 * match. With a null id, the whole service list is fetched and no entry equals null, so the
	 * result is null.
	 */
	public Conference findConference(String conferenceId) throws ConferencingFacadeException, WebServiceException {
		List<Conference> list = findConferences(conferenceId);
		if (list == null)
			return null;
		
		Iterator<Conference> iter = list.iterator();
		while (iter.hasNext()) {
			Conference conf = iter.next();
			if (conf.getId().equals(conferenceId))
				return conf;
		}
		
		return null;
	}


	/**
	 * Null id: skips the map lookup and always queries the service for the full list.
	 */
	List<Conference> findConferences() throws ConferencingFacadeException, WebServiceException {
		return findConferences(null);
	}


	/**
	 * Only the caller that inserts an id sees createNew true, so onNewConference fires once per
	 * id; the event is raised after this method's own lock is released.
	 */
	Conference findOrAddConference(String conferenceId) {
		boolean createNew = false;
		Conference conference = null;

		synchronized (m_conferences) {
			if (m_conferences.containsKey(conferenceId))
				conference = m_conferences.get(conferenceId);
			else {
				conference = new Conference(m_context, conferenceId);
				m_conferences.put(conferenceId, conference);
				createNew = true;
			}
		}

		if (createNew) {
			onNewConference(conference);
		}

		return conference;
	}

	/**
	 * Returns null for an unknown id; it never creates a conference.
	 */
	public Conference getConference(String conferenceId) {
		synchronized (m_conferences) {
			return m_conferences.get(conferenceId);
		}
	}

	
	public ConferenceInfo getConferenceInfo() throws ConferencingFacadeException, WebServiceException {
		ConferenceInfo result = null;
		boolean resultValid = false;
		boolean errorReported = false;

		try {
			onGetConferenceInfoStarted();
			result = doGetConferenceInfo();
			onGetConferenceInfoCompleted(result);
			resultValid = true;
		} catch (ConferencingFacadeException e) {
			errorReported = true;
			onGetConferenceInfoError(e);
			throw e;
		} catch (ThreadCancelledException e) {
			errorReported = true;
			onGetConferenceInfoCancelled();
			throw e;
		} catch (WebServiceException e) {
			errorReported = true;
			onGetConferenceInfoError(e);
			throw e;
		} catch (RuntimeException e) {
			errorReported = true;
			onGetConferenceInfoError(e);
			throw e;
		} finally {
			if (!resultValid && !errorReported)
				onGetConferenceInfoError(null);
		}

		return result;
	}
	
	/**
	 * Copies the values while holding the map lock, because iterating a synchronizedMap's views
	 * needs that lock; later changes to the map do not appear in the returned list.
	 */
	public List<Conference> getConferenceList() {
		synchronized (m_conferences) {
			List<Conference> result = new ArrayList<Conference>(m_conferences.size());
			Iterator<Conference> iter = m_conferences.values().iterator();
			while (iter.hasNext()) {
				result.add(iter.next());
			}
		
			return Collections.unmodifiableList(result);
		}
	}
	
	/**
	 * Returns a live read-only view, not a copy: later additions show through it, and the lock
	 * here covers only creating the wrapper.
	 */
	public Map<String, Conference> getConferenceMap() {
		synchronized (m_conferences) {
			Map<String, Conference> result = Collections.unmodifiableMap(m_conferences);
			return result;
		}
	}

	
	public ConferencingContext getContext() {
		return m_context;
	}
	
	ConferencingStatusUpdater getStatusUpdater() {
		return m_statusUpdater;
	}
	
	/**
	 * Gives the event source base class the concrete facade type.
	 */
	@Override
	protected ConferencingFacade getThis() {
		return this;
	}

	public boolean hasConference(String conferenceId) {
		synchronized (m_conferences) {
			return m_conferences.containsKey(conferenceId);
		}
	}
	
	/**
	 * Runs createConference on the context's executor, so its events fire on a pool thread; a
	 * thrown exception reaches the caller through Future.get.
	 */
	public Future<Conference> startCreateConference(final String promptId, final List<String> chairNumbers, final List<String> confereeNumbers) {
        return m_context.getExecutor().submit(new Callable<Conference>() {
            @Override public Conference call() throws Exception {
                return createConference(promptId, chairNumbers, confereeNumbers);
            }
        });
    }

	/**
	 * Asynchronous findConference; the Future yields null when no returned conference has this
	 * exact id.
	 */
	public Future<Conference> startFindConference(final String conferenceId) {
		return m_context.getExecutor().submit(new Callable<Conference>() {
			@Override public Conference call() throws Exception {
				return findConference(conferenceId);
			}
		});
	}

	/**
	 * Asynchronous search for all conferences through the service, with find events.
	 */
	public Future<List<Conference>> startFindConferences() {
		return m_context.getExecutor().submit(new Callable<List<Conference>>() {
			@Override public List<Conference> call() throws Exception {
				return findConferences();
			}
		});
	}

	/**
	 * Asynchronous getConferenceInfo, with its info events.
	 */
	public Future<ConferenceInfo> startGetConferenceInfo() {
		return m_context.getExecutor().submit(new Callable<ConferenceInfo>() {
			@Override public ConferenceInfo call() throws Exception {
				return getConferenceInfo();
			}
		});
	}

}
