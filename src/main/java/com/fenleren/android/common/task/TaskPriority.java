/*
 * Orders priorities by the enum level first and then by the integer minor value, which breaks
 * ties. equals and hashCode use the same pair, so two priorities are equal exactly when compareTo
 * returns 0.
 */
package com.fenleren.android.common.task;

import com.fenleren.android.common.utils.Objects;

public class TaskPriority implements Comparable<TaskPriority> {

    /**
     * Declaration order is the ranking: enum compareTo uses ordinals, so IDLE sorts lowest and
     * CRITICAL highest.
     */
    enum PriorityLevel {
        IDLE, LOW, NORMAL, HIGH, CRITICAL
    }

    private final PriorityLevel m_major;
    private final int m_minor;

    public TaskPriority() {
        this(PriorityLevel.NORMAL);
    }

    public TaskPriority(PriorityLevel major) {
        this(major, 0);
    }

    public TaskPriority(PriorityLevel major, int minor) {
        m_major = major;
        m_minor = minor;
    }

    @Override
    public int compareTo(TaskPriority t) {

        int r;
        // m_major must be non-null here and in hashCode.
        r = m_major.compareTo(t.m_major);
        if (r == 0) {
            r = 0;
            // Example: NORMAL:2 against NORMAL:5 yields -1, while HIGH:0 against NORMAL:9 is
            // already positive from the level step.
            if (m_minor < t.m_minor) {
                r = -1;
            } else if (m_minor > t.m_minor) {
                r = 1;
            }
        }
        return r;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TaskPriority) {
            return compareTo((TaskPriority) o) == 0;
        } else {
            return false;
        }
    }

    public PriorityLevel getMajor() {
        return m_major;
    }

    public int getMinor() {
        return m_minor;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_major.hashCode(), m_minor);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(m_major.name()).append(":").append(m_minor).append("]");
        return sb.toString();
    }

}
