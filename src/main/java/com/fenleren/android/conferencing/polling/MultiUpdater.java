package com.fenleren.android.conferencing.polling;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A concrete {@link AbstractMultiUpdater} that allows child {@link Updater} instances to be added or
 * removed when the {@link MultiUpdater} is idle or updating.
 * <p>
 * By default, the child {@link Updater} instances will be configured with {@link UpdaterErrorPolicy#Suspend}.
 * To configure the {@link UpdaterErrorPolicy} on a per {@link Updater} basis, use the
 * {@link #addUpdater(Updater, UpdaterErrorPolicy)} method.
 */
public class MultiUpdater extends AbstractMultiUpdater
{
    /**
     * Keyed by the child updater itself, so two updaters that are equal count as one child.
     * ConcurrentHashMap rejects null keys, so a null updater throws NullPointerException. Its
     * iterators tolerate removal while a pass is running.
     */
    ConcurrentMap<Updater, ChildState> m_updaters = new ConcurrentHashMap<Updater, ChildState>();
    /**
     * Read and written only under this object's monitor.
     */
    boolean m_suspended = false;

    /**
     * Per-child bookkeeping. The updater reference is fixed; the other fields change as the child
     * fails, is suspended or is resumed.
     */
    class ChildState
    {
        final Updater updater;
        boolean suspended;
        UpdaterErrorPolicy errorPolicy;
        Throwable error;

        public ChildState(Updater updater)
        {
            this(updater, UpdaterErrorPolicy.Suspend);
        }

        ChildState(Updater updater, UpdaterErrorPolicy errorPolicy)
        {
            this.updater = updater;
            this.suspended = false;
            this.errorPolicy = errorPolicy;
            this.error = null;
        }
    }

    /**
     * Decides what happens after a child's update throws. Ignore keeps updating the child on later
     * passes. Suspend stops updating it until resumeUpdater is called.
     */
    enum UpdaterErrorPolicy
    {
        Ignore,
        Suspend,
    }

    /**
     * Adds the specified {@link Updater} to the multi-updater with the default
     * {@link UpdaterErrorPolicy}: {@link UpdaterErrorPolicy#Suspend}.
     * @param updater the child {@link Updater} to be added to the multi-updater.
     */
    public synchronized void addUpdater(Updater updater)
    {
        addUpdater(updater, UpdaterErrorPolicy.Suspend);
    }

    /**
     * Adds the specified {@link Updater} to the multi-updater with the specified {@link UpdaterErrorPolicy}.
     * @param updater the child {@link Updater} to be added to the multi-updater.
     * @param policy the {@link UpdaterErrorPolicy} applied when the child {@link Updater} fails.
     */
    public void addUpdater(Updater updater, UpdaterErrorPolicy policy)
    {
        // Built before the put and thrown away if the updater is already assigned. A duplicate add
        // keeps the original policy and error.
        ChildState state = new ChildState(updater, policy);
        // putIfAbsent returns null only for a new entry, so onChildUpdaterAdded fires once per
        // updater, even with concurrent adds.
        if (null == m_updaters.putIfAbsent(updater, state))
        {
            onChildUpdaterAdded(updater);
        }
    }

    /**
     * Removes all currently assigned child {@link Updater} instance from the multi-updater
     */
    public void clearUpdaters()
    {
        // Removing while iterating is allowed here. Each removal fires onChildUpdaterRemoved.
        // Children added during this loop may or may not be removed.
        for (Updater updater : m_updaters.keySet())
        {
            removeUpdater(updater);
        }
    }

    /**
     * Checks to determine if the specified {@link Updater} instance is currently assigned to
     * the multi-updater.
     * @param updater the {@link Updater} to be tested for assignment.
     * @return TRUE if the {@link Updater} is assigned to the multi-updater, or FALSE otherwise.
     */
    public synchronized boolean containsUpdater(Updater updater)
    {
        return m_updaters.containsKey(updater);
    }

    /**
     * Retrieves the {@link Throwable} that was thrown by the specified {@link Updater} instance.
     * @param updater the {@link Updater} who's last {@link Throwable} value is to be returned.
     * @return the last {@link Throwable} that occurred while updating the specified {@link Updater}, or
     * null if no {@link Throwable} occurred.
     */
    public synchronized Throwable getUpdaterError(Updater updater)
    {
        // Null means either "not assigned" or "no failure recorded"; the two cases are not told
        // apart.
        Throwable result = null;
        ChildState state = m_updaters.get(updater);
        if (state != null)
        {
            synchronized (state)
            {
                result = state.error;
            }
        }
        return result;
    }

    /**
     * Retrieves the {@link UpdaterErrorPolicy} for the specified {@link Updater} instance.
     * @param updater the {@link Updater} who's {@link UpdaterErrorPolicy} is to be returned.
     * @return the {@link UpdaterErrorPolicy} for the specified {@link Updater}, or null if the
     * {@link Updater} is not assigned to the multi-updater.
     */
    public synchronized UpdaterErrorPolicy getUpdaterErrorPolicy(Updater updater)
    {
        UpdaterErrorPolicy result = null;
        ChildState state = m_updaters.get(updater);
        if (state != null)
        {
            synchronized (state)
            {
                result = state.errorPolicy;
            }
        }
        return result;
    }

    /**
     * Retrieves the complete set of child {@link Updater} instances.
     * @return the set of assigned {@link Updater} instances.
     */
    public synchronized Set<Updater> getUpdaters()
    {
        // Returns a snapshot copy, so later adds and removes do not show in the returned set.
        return Collections.unmodifiableSet(new HashSet<Updater>(m_updaters.keySet()));
    }

    /**
     * The {@link MultiUpdater} does not provide internal support of the {@link #isCompletable()} property,
     * so it always returns FALSE.
     * @return FALSE always.
     */
    @Override
    public boolean isCompletable()
    {
        // Never reports itself completable, even when it has no children left.
        return false;
    }

    /**
     * Checks to determine if the multi-updater has been suspended.
     * @return TRUE if the multi-updater is suspended, or FALSE otherwise.
     */
    public synchronized boolean isSuspended()
    {
        return m_suspended;
    }

    /**
     * Checks to determine if the specified {@link Updater} is currently suspended.
     * @param updater the {@link Updater} to be checked for suspension.
     * @return TRUE if the {@link Updater} is suspended, FALSE if the {@link Updater} is not
     * currently suspended, or NULL if the {@link Updater} has not been assigned to the
     * multi-updater.
     */
    public synchronized Boolean isUpdaterSuspended(Updater updater)
    {
        ChildState state = m_updaters.get(updater);
        Boolean result = null != state ?
                        Boolean.valueOf(state.suspended) : null;

        return result;
    }

    /**
     * Runs one pass over the children. Exceptions from a child are caught, so one failing child
     * does not stop the others in the same pass. The suspended flag is checked once, at the start
     * of the pass.
     */
    @Override
    protected void onUpdate()
                    throws WebServiceException
    {
        if (!isSuspended())
        {
            // Children added during the pass may or may not be visited.
            for (Updater updater : m_updaters.keySet())
            {
                ChildState state = m_updaters.get(updater);
                // The entry can vanish between reading the key and this lookup if the child is
                // removed concurrently.
                if (state != null)
                {
                    if (!state.suspended)
                    {
                        // A child that is already completed is dropped without calling update.
                        if (updater.getState().equals(Updater.UpdaterState.COMPLETED))
                        {
                            removeUpdater(updater);
                        }
                        else
                        {
                            try
                            {
                                updater.update();
                                if (updater.getState().equals(Updater.UpdaterState.COMPLETED))
                                {
                                    removeUpdater(updater);
                                }
                            }
                            catch (Exception e)
                            {
                                // Recorded before notifying, so listeners can read it through
                                // getUpdaterError. It holds the last failure and is not cleared by
                                // a later successful update.
                                state.error = e;
                                onChildUpdaterFailed(updater, e);

                                if (state.errorPolicy == UpdaterErrorPolicy.Suspend)
                                {
                                    // Fires onChildUpdaterSuspended after onChildUpdaterFailed.
                                    suspendUpdater(updater);
                                }
                                else if (state.errorPolicy == UpdaterErrorPolicy.Ignore)
                                {
                                    // Do nothing.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the specified {@link Updater} from the multi-updater.
     * @param updater the child {@link Updater} to be removed from the multi-updater.
     */
    public void removeUpdater(Updater updater)
    {
        // remove returns null when the updater is absent, so the removed event fires at most once
        // per assignment.
        if (m_updaters.remove(updater) != null)
        {
            onChildUpdaterRemoved(updater);
        }
    }

    /**
     * Resumes the multi-updater if it has been suspended, so that the assigned {@link Updater}
     * instances are updated again.
     */
    public void resume()
    {
        // The flag is flipped under the lock, and the listener is called outside it. onResumed
        // fires only on a real suspended-to-running transition.
        synchronized (this)
        {
            if (!m_suspended)
            {
                return;
            }

            m_suspended = false;
        }

        onResumed();
    }

    /**
     * Resumes processing of the specified {@link Updater} if it has been suspended.
     * @param updater the {@link Updater} to be resumed.
     */
    public synchronized void resumeUpdater(Updater updater)
    {
        // No-op for unassigned or running children. The recorded error is kept.
        ChildState state = m_updaters.get(updater);
        if ((null != state) && (state.suspended))
        {
            synchronized (state)
            {
                state.suspended = false;
                onChildUpdaterResumed(updater);
            }
        }
    }

    /**
     * Sets the {@link UpdaterErrorPolicy} for the specified {@link Updater} instance.
     * @param updater the {@link Updater} who's {@link UpdaterErrorPolicy} is to be set.
     * @param errorPolicy the {@link UpdaterErrorPolicy} to be set for the specified {@link Updater}.
     */
    public synchronized void setUpdaterErrorPolicy(Updater updater, UpdaterErrorPolicy errorPolicy)
    {
        ChildState state = m_updaters.get(updater);
        if (null != state)
        {
            synchronized (state)
            {
                // No-op when the updater is not assigned.
                state.errorPolicy = errorPolicy;
            }
        }
    }

    /**
     * Suspends the multi-updater from proceeding with any updates.
     * <p>
     * Call this method during the handling of the {@link UpdaterListener#onUpdaterStateChanged(Updater, Updater.UpdaterState, Updater.UpdaterState, Throwable)} to prevent the
     * multi-updater from proceeding to call {@link Updater#update()} on any assigned {@link Updater} <code>updater</code> instances.
     */
    public void suspend()
    {
        // Mirrors resume. onSuspended fires only on a real running-to-suspended transition,
        // outside the lock.
        synchronized (this)
        {
            if (m_suspended)
            {
                return;
            }

            m_suspended = true;
        }

        onSuspended();
    }

    /**
     * Suspends subsequent processing of the specified {@link Updater} instance.
     * <p>
     * Call this method to prevent the specified <code>updater</code> from being updated.
     * @param updater the {@link Updater} to be suspended.
     */
    public void suspendUpdater(Updater updater)
    {
        // Fires onChildUpdaterSuspended only when the child was running.
        ChildState state = m_updaters.get(updater);
        if (null != state)
        {
            synchronized (state)
            {
                if (!state.suspended)
                {
                    state.suspended = true;
                    onChildUpdaterSuspended(updater);
                }
            }
        }
    }
}
