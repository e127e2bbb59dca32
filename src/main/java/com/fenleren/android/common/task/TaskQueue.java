package com.fenleren.android.common.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a thread pool whose waiting tasks are ordered by priority, and tracks which tasks
 * are executing at the moment.
 */
public class TaskQueue {

    private static final TaskProxyComparator TASK_PROXY_COMPARATOR = new TaskProxyComparator();
    private static final TaskComparator TASK_COMPARATOR = new TaskComparator();
    private static final RejectedExecutionHandler s_defaultHandler = new ThreadPoolExecutor.AbortPolicy();

    /**
     * Used as a concurrent set of executing tasks. The Boolean value carries no meaning.
     */
    final ConcurrentHashMap<Task<?, ?>, Boolean> m_runningTasks = new ConcurrentHashMap<Task<?, ?>, Boolean>();
    final PriorityBlockingQueue<Runnable> m_queue;
    final ThreadPoolExecutor m_executor;

    /**
     * A wrapper class used to get the control over the task's lifecycle
     */
    private class TaskProxy implements Runnable {

        final Task<?, ?> m_task;

        TaskProxy(Task<?, ?> task) {
            m_task = task;
        }

        @Override
        public void run() {
            // The task is registered before it runs and removed in finally, so a task that throws
            // still leaves the running set.
            m_runningTasks.put(m_task, true);
            try {
                m_task.run();
            } finally {
                m_runningTasks.remove(m_task);
            }
        }

    }

    /**
     * A comparator which compares Task objects
     */
    static class TaskComparator implements Comparator<Runnable> {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            Task<?, ?> l = (Task<?, ?>) lhs;
            Task<?, ?> r = (Task<?, ?>) rhs;
            // Arguments are reversed: a PriorityQueue polls its least element, so the task greater
            // by Task.compareTo comes out first.
            return r.compareTo(l);
        }

    }

    /**
     * A comparator which compares TaskProxy objects
     */
    static class TaskProxyComparator implements Comparator<Runnable> {

        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            TaskProxy l = (TaskProxy) lhs;
            TaskProxy r = (TaskProxy) rhs;
            // The same reversal for wrappers. Every element of m_queue must be a TaskProxy, or
            // this cast throws ClassCastException.
            return r.m_task.compareTo(l.m_task);
        }
    }

    public TaskQueue(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
        this(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, s_defaultHandler);
    }

    public TaskQueue(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            RejectedExecutionHandler handler) {
        // The queue is unbounded, so ThreadPoolExecutor never starts threads beyond corePoolSize,
        // and the handler only sees tasks submitted after shutdown.
        m_queue = new PriorityBlockingQueue<Runnable>(10, TASK_PROXY_COMPARATOR);
        m_executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, m_queue, handler);
    }

    /**
     * Adds a task to the queue
     *
     * @param task
     */
    public void add(Task<?, ?> task) {
        // Priority is frozen before queuing because the heap behind m_queue places an element by
        // comparison at insertion time and never re-sorts it.
        task.freezePriority();
        m_executor.execute(new TaskProxy(task));
    }

    /**
     * add all the tasks into the queue
     *
     * @param tasks
     */
    public void add(Collection<Task<?, ?>> tasks) {
        // The batch is submitted highest first, so tasks handed straight to idle threads without
        // queuing are the most important ones. Math.max guards an empty collection, since a
        // capacity of 0 throws IllegalArgumentException.
        PriorityQueue<Task<?, ?>> queue = new PriorityQueue<Task<?, ?>>(Math.max(1, tasks.size()), TASK_COMPARATOR);
        queue.addAll(tasks);
        Task<?, ?> task = null;
        while ((task = queue.poll()) != null) {
            add(task);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.concurrent.ThreadPoolExecutor#awaitTermination(long,
     * java.util.concurrent.TimeUnit)
     */
    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // Only meaningful after shutdown(). Returns false if the timeout elapses first.
        return m_executor.awaitTermination(timeout, unit);
    }

    /**
     * Cancels the tasks both running and pending to run.
     */
    public void cancelAllTasks() {
        // Pending tasks are drained first so fewer of them can start while the running ones are
        // being cancelled.
        cancelPendingTasks();
        cancelRunningTasks();
    }

    /**
     * Terminates tasks pending to run.
     */
    public void cancelPendingTasks() {
        // The queue holds TaskProxy wrappers, not tasks
        List<Runnable> proxies = new ArrayList<Runnable>();
        // Removing the wrappers keeps these tasks from ever reaching a worker. Each is then
        // cancelled so its own state shows it will not run.
        m_queue.drainTo(proxies);
        for (Runnable r : proxies) {
            ((TaskProxy) r).m_task.cancel(false);
        }
    }

    /**
     * Terminates tasks currently running.
     */
    public void cancelRunningTasks() {
        // The ConcurrentHashMap key view tolerates tasks finishing during the loop without
        // throwing.
        for (Task<?, ?> t : m_runningTasks.keySet()) {
            t.cancel();
        }
    }

    /**
     * Returns a set of all currently queued tasks
     *
     * @return a set of all currently queued tasks
     */
    public Set<Task<?, ?>> getAllTasks() {
        // A task that moves from pending to running between the two snapshots is counted once,
        // because this is a set.
        Set<Task<?, ?>> tasks = new HashSet<Task<?, ?>>(getPendingTasks());
        tasks.addAll(getRunningTasks());
        return tasks;
    }

    /**
     * Returns a set of pending tasks
     *
     * @return a set of pending tasks
     */
    public Set<Task<?, ?>> getPendingTasks() {
        // Snapshot of the wrappers. Iteration order here is not priority order.
        Runnable[] proxies = m_queue.toArray(new Runnable[0]);
        Set<Task<?, ?>> set = new HashSet<Task<?, ?>>();
        for (Runnable r : proxies) {
            set.add(((TaskProxy) r).m_task);
        }
        return set;
    }

    /**
     * Returns a set of running tasks
     *
     * @return a set of running tasks
     */
    public Set<Task<?, ?>> getRunningTasks() {
        // The copy gives callers a snapshot that later starts and finishes do not change.
        return new HashSet<Task<?, ?>>(m_runningTasks.keySet());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.concurrent.ThreadPoolExecutor#shutdown()
     */
    void shutdown() {
        m_executor.shutdown();
    }
}
