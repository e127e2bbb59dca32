package com.fenleren.android.conferencing;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.conferencing.polling.AbstractUpdater;
import com.fenleren.android.conferencing.polling.UpdaterListener;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reconciles the facade's conferences with the server-wide list on each update. isCompletable is
 * false, so unlike the dialout updater it is never meant to finish.
 */
class ConferencingStatusUpdater extends AbstractUpdater<UpdaterListener> {
	private final ConferencingContext m_context;
	private final ConferencingFacade m_facade;
	
	public ConferencingStatusUpdater(ConferencingContext context, ConferencingFacade facade) {
		super();
	    Preconditions.checkNotNull(context, "context");
	    Preconditions.checkNotNull(facade, "facade");
	    
	    m_context = context;
	    m_facade = facade;
	}
	
	// Synchronizes local state with a matching server-supplied list.
	private void sync(List<com.fenleren.android.webservices.conferencing.entities.Conference> list) {
		// Conferences that exist only on the server are added and announced. Local ones missing
		// from the server are kept but flagged not-found; none are removed.
		Map<String, Boolean> foundStates = new HashMap<String, Boolean>();
		// Initially mark all local conferences as being not-found on the server.
		for (Conference conf : m_facade.getConferenceList()) {
			foundStates.put(conf.getId(), false);
		}

		for (com.fenleren.android.webservices.conferencing.entities.Conference conf : list) {
			// Add missing conferences and mark them as being found on the server.
			Conference local = m_facade.findOrAddConference(conf.getId());
			foundStates.put(local.getId(), true);
		}

		// Updated local state to reflect presence/absence of server-side counterpart.
		for (String id : foundStates.keySet()) {
			Conference local = m_facade.getConference(id);
			if (local != null) {
				local.updateFoundState(foundStates.get(id));
			}
		}
	}

	@Override
	protected Class<UpdaterListener> getListenerClass() {
		return UpdaterListener.class;
	}

	@Override
	public boolean isCompletable() {
		return false;
	}

	@Override
	protected void onUpdate() throws WebServiceException {
		List<com.fenleren.android.webservices.conferencing.entities.Conference> list =
			m_context.getConferencingService().findConference(null, null);
		if (list != null)
			sync(list);
	}
}
