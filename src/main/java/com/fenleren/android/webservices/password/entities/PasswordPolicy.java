/*
 * Immutable holder for the policy of one account password. It records the password's state,
 * whether it expires, its lifetime and warning time, whether a change is forced at next login,
 * when it was last set, and whether the user may set it. All fields are final and set once in the
 * constructor, and the getters only return them.
 */
package com.fenleren.android.webservices.password.entities;

import com.fenleren.android.webservices.password.PasswordSpec;

public class PasswordPolicy {
    private final PasswordSpec.PasswordState m_passwordState;
    private final boolean m_passwordExpires;
    /**
     * Lifetime and warning time are plain ints, and this class fixes no unit for either.
     */
    private final int m_passwordLifeTime;
    private final int m_passwordWarningTime;
    private final boolean m_forceChangeNextLogin;
    /**
     * Kept as the raw string, since no date parsing happens here.
     */
    private final String m_lastSetDate;
    private final boolean m_userMaySet;

    /**
     * Argument order matters: booleans and ints sit next to each other, so two swapped arguments
     * of the same type still compile.
     */
    public PasswordPolicy(PasswordSpec.PasswordState passwordState, boolean passwordExpires, int passwordLifeTime,
                          int passwordWarningTime, boolean forceChangeNextLogin, String lastSetDate, boolean userMaySet) {
        m_passwordState = passwordState;
        m_passwordExpires = passwordExpires;
        m_passwordLifeTime = passwordLifeTime;
        m_passwordWarningTime = passwordWarningTime;
        m_forceChangeNextLogin = forceChangeNextLogin;
        m_lastSetDate = lastSetDate;
        m_userMaySet = userMaySet;
    }

    public String getLastSetDate() {
        return m_lastSetDate;
    }

    public int getPasswordLifetime() {
        return m_passwordLifeTime;
    }

    public PasswordSpec.PasswordState getPasswordState() {
        return m_passwordState;
    }

    public int getPasswordWarningTime() {
        return m_passwordWarningTime;
    }

    public boolean isForceChangeNextLogin() {
        return m_forceChangeNextLogin;
    }

    public boolean isPasswordExpires() {
        return m_passwordExpires;
    }

    public boolean isUserMaySet() {
        return m_userMaySet;
    }
}
