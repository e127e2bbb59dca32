/*
 * Immutable pair of a short title and a detail text for an error; toString joins them, so
 * ("Error", "Timeout") gives "Error: Timeout".
 */
package com.fenleren.vvm.android.exceptions;

public class ErrorMessage {

    private final String m_short;
    private final String m_details;

    public ErrorMessage(String aShort, String details) {
        m_short = aShort;
        m_details = details;
    }

    public String getShortDescription() {
        return m_short;
    }

    public String getDetailedDescription() {
        return m_details;
    }

    @Override
    public String toString() {
        return String.format("%s: %s", m_short, m_details);
    }
}
