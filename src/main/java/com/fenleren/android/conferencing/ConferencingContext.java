/*
 * Bundles the conferencing service, the executor that runs the start* operations and one
 * MultiUpdater on which conference and dialout status updaters are registered.
 */
package com.fenleren.android.conferencing;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.conferencing.polling.MultiUpdater;
import com.fenleren.android.webservices.conferencing.ConferencingService;

import java.util.concurrent.ScheduledExecutorService;

public class ConferencingContext
{
  private final ConferencingService m_conferencingService;
  private final ScheduledExecutorService  m_executor;
  private final MultiUpdater              m_multiUpdater;
  
  /**
   * Leaves all three fields null; it backs createFakeContext, so a fake context's getters return
   * null.
   */
  private ConferencingContext()
  {
    m_conferencingService = null;
    m_executor = null;
    m_multiUpdater = null;
  }
  
  public ConferencingContext(ConferencingService conferencingService, ScheduledExecutorService executor)
  {
    Preconditions.checkNotNull(conferencingService, "conferencingService");
    Preconditions.checkNotNull(executor, "executor");
    m_conferencingService = conferencingService;
    m_executor = executor;
    // Each real context makes its own MultiUpdater, so updaters added through one context are not
    // shared with another.
    m_multiUpdater = new MultiUpdater();
  }
  
  public static ConferencingContext createFakeContext()
  {
    return new ConferencingContext();
  }
  /**
   * get the conference service for fenleren api used in the context 
   */
  public ConferencingService getConferencingService()
  {
    return m_conferencingService;
  }

  public ScheduledExecutorService getExecutor()
  {
    return m_executor;
  }

  public MultiUpdater getMultiUpdater()
  {
    return m_multiUpdater;
  }
}
