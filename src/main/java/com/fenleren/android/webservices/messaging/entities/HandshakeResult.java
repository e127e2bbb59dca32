package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;

/**
 * <p>Handshake operation result.</p>
 *
 * <p>This is an immutable class.</p>
 *
 */
@Immutable
public class HandshakeResult {

    /**
     * <p>TCP push connection settings.</p>
     *
     * <p>This is an immutable class.</p>
     *
     */
    @Immutable
    public static class TcpPushSettings {

        /**
         * Token is a 64-bit value. Keep it as long when passing it on, since narrowing to int
         * would drop the upper bits.
         */
        private final long m_token;
        private final String m_address;

        /**
         * <p>Creates a new TCP push settings.</p>
         *
         * @param token Push inbox token.
         * @param address Push server address.
         */
        public TcpPushSettings(final long token, final String address) {
            m_token = token;
            m_address = address;
        }

        /**
         * <p>Returns the push server address.</p>
         *
         * @return Push server address.
         */
        public String getAddress() {
            return m_address;
        }

        /**
         * <p>Returns the push inbox token.</p>
         *
         * @return Push inbox token.
         */
        public long getToken() {
            return m_token;
        }

    }

    /**
     * <p>Server settings.</p>
     * 
     * <p>This is an immutable class.</p>
     *
     */
    @Immutable
    public static class ServerSettings {

        /**
         * These flags describe only what the server supports. Whether the account actually uses a
         * feature, such as transcription, is held in AccountSettings.
         */
        private final boolean m_transcriptionSupported;
        private final boolean m_tcpPushSupported;
        private final boolean m_greetingManagementSupported;
        private final boolean m_passwordManagementSupported;
        /**
         * Unlike the other settings this is an int, not a boolean, so it can carry more than two
         * states.
         */
        private final int m_c2dmSupported;

        /**
         * <p>Creates a new server settings.</p>
         * 
         * @param transcriptionSupported <code>true</code> if transcription is supported by the server.
         * @param tcpPushSupported <code>true</code> if TCP push is supported by the server.
         * @param greetingManagementSupported <code>true</code> if greeting management is supported by the server.
         * @param passwordManagementSupported <code>true</code> if password management is supported by the server.
         * @param c2dmSupported C2DM support setting of the server.
         */
        public ServerSettings(
                final boolean transcriptionSupported, 
                final boolean tcpPushSupported,
                final boolean greetingManagementSupported, 
                final boolean passwordManagementSupported,
                final int c2dmSupported) {
            
            m_transcriptionSupported = transcriptionSupported;
            m_tcpPushSupported = tcpPushSupported;
            m_greetingManagementSupported = greetingManagementSupported;
            m_passwordManagementSupported = passwordManagementSupported;
            m_c2dmSupported = c2dmSupported;
        }

        /**
         * Despite the is prefix, this returns the raw int passed to the constructor. Callers must
         * compare the value themselves rather than treat it as a flag.
         */
        public int isC2dmSupported() {
            return m_c2dmSupported;
        }
        
        /**
         * <p>Returns <code>true</code> if greeting management is supported by the server.</p>
         * 
         * @return Returns <code>true</code> if greeting management is supported by the server.
         */
        public boolean isGreetingManagementSupported() {
            return m_greetingManagementSupported;
        }

        /**
         * <p>Returns <code>true</code> if password management is supported by the server.</p>
         * 
         * @return Returns <code>true</code> if password management is supported by the server.
         */
        public boolean isPasswordManagementSupported() {
            return m_passwordManagementSupported;
        }

        /**
         * <p>Returns <code>true</code> if TCP push is supported by the server.</p>
         * 
         * @return Returns <code>true</code> if TCP push is supported by the server.
         */
        public boolean isTcpPushSupported() {
            return m_tcpPushSupported;
        }

        /**
         * <p>Returns <code>true</code> if transcription is supported by the server.</p>
         * 
         * @return Returns <code>true</code> if transcription is supported by the server.
         */
        public boolean isTranscriptionSupported() {
            return m_transcriptionSupported;
        }
    }

    /**
     * <p>User settings.</p>
     *
     * <p>This is an immutable class.</p>
     * 
     */
    @Immutable
    public static class AccountSettings {

        /**
         * Per the constructor docs, true also implies server support, so this flag alone is enough
         * to decide whether to show transcription.
         */
        private final boolean m_transcriptionEnabled;
        private final TcpPushSettings m_tcpPushSettings;
        /**
         * Stored as given; may be null, since nothing checks it.
         */
        private final String m_c2dmAccountId;
        
        /**
         * <p>Creates a new user settings.</p>
         * 
         * @param transcriptionEnabled <code>true</code> if transcription is enabled (and supported) for the user.
         * @param tcpPushSettings Push connection settings for the user. May be <code>null</code>.
         * @param c2dmAccountId C2DM account id.
         */
        public AccountSettings(final boolean transcriptionEnabled, final TcpPushSettings tcpPushSettings, final String c2dmAccountId) {
            m_transcriptionEnabled = transcriptionEnabled;
            m_tcpPushSettings = tcpPushSettings;
            m_c2dmAccountId = c2dmAccountId;
        }

        public String getC2DMAccountId() {
            return m_c2dmAccountId;
        }
        
        /**
         * <p>Returns a push connection settings.</p>
         *
         * @return Returns a push connection settings.
         */
        public TcpPushSettings getTcpPushSettings() {
            // May return null when the account has no push connection settings. Check before
            // reading the address or token.
            return m_tcpPushSettings;
        }

        /**
         * <p>Returns <code>true</code> if transcription is enabled (and supported) for the user.</p>
         * 
         * @return <code>true</code> if transcription is enabled (and supported) for the user.
         */
        public boolean isTranscriptionEnabled() {
            return m_transcriptionEnabled;
        }
    }

    private final ServerSettings m_serverSettings;
    /**
     * Kept under the name user settings but exposed through getAccountSettings; both names refer
     * to the same object.
     */
    private final AccountSettings m_userSettings;

    /**
     * <p>Creates a new handshake result.</p>
     * 
     * @param serverSettings Server settings.
     * @param userSettings User settings.
     */
    public HandshakeResult(final ServerSettings serverSettings, final AccountSettings userSettings) {
        // Neither argument is checked. A result may carry null server or account settings, so
        // callers reading nested values must allow for that.
        m_serverSettings = serverSettings;
        m_userSettings = userSettings;
    }
    
    /**
     * <p>Returns server settings.</p>
     * 
     * @return Returns server settings.
     */
    public ServerSettings getServerSettings() {
        return m_serverSettings;
    }

    /**
     * <p>Returns user settings.</p>
     * 
     * @return Returns user settings.
     */
    public AccountSettings getAccountSettings() {
        return m_userSettings;
    }

}
