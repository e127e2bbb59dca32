/*
 * Server reply to a subscription. After the Packet header comes one response-type byte. Only for
 * RESPONSE_SERVER_INFO does it also carry a major version byte, a minor version byte, a 16-bit
 * length and that many data bytes. read and write follow the same layout, and write refuses a
 * server-info response that has no ServerInformation.
 */
package com.fenleren.vvm.android.services.push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SubscribeResponsePacket extends Packet {
    public static final byte RESPONSE_SERVER_INFO = 0;
    public static final byte RESPONSE_COMPATIBILITY_ERROR = 1;
    public static final byte RESPONSE_AUTHENTICATION_ERROR = 2;

    /**
     * Defaults to the compatibility error, so an unread packet does not look like a successful
     * subscription.
     */
    byte m_responseType = RESPONSE_COMPATIBILITY_ERROR;
    ServerInformation m_serverInfo = null;

    /**
     * Immutable: the data array is copied on construction and again on each getData call, so
     * callers can never change the stored bytes.
     */
    public static class ServerInformation {
        private final byte m_versionMajor;
        private final byte m_versionMinor;
        private final byte[] m_data;

        public ServerInformation(byte majorVer, byte minorVer, byte[] data) {
            m_versionMajor = majorVer;
            m_versionMinor = minorVer;

            if (data == null) {
                m_data = null;
            } else {
                m_data = data.clone();
            }
        }

        public ServerInformation(byte majorVer, byte minorVer) {
            this(majorVer, minorVer, null);
        }

        public byte getMajorVersion() {
            return m_versionMajor;
        }

        public byte getMinorVersion() {
            return m_versionMinor;
        }

        public byte[] getData() {
            return m_data == null ? null : m_data.clone();
        }
    }

    public SubscribeResponsePacket() {
        super(PKT_TYPE_SUBSCRIPTION_RESPONSE);
    }

    public byte getResponseType() {
        return m_responseType;
    }

    public void setResponseType(byte responseType) {
        this.m_responseType = responseType;
    }

    public ServerInformation getServerInfo() {
        return m_serverInfo;
    }

    public void setServerInfo(ServerInformation info) {
        m_serverInfo = info;
    }

    public void setCompatibilityErrorResponse() {
        m_responseType = RESPONSE_COMPATIBILITY_ERROR;
        m_serverInfo = null;
    }

    public void setAuthenticationErrorResponse() {
        m_responseType = RESPONSE_AUTHENTICATION_ERROR;
        m_serverInfo = null;
    }

    public void setServerInformationResponse(ServerInformation info) {
        m_responseType = RESPONSE_SERVER_INFO;
        m_serverInfo = info;
    }

    @Override
    public void read(DataInputStream in, boolean readPacketId) throws IOException {
        super.read(in, readPacketId);

        // For the error types no further bytes are read, and m_serverInfo keeps whatever value it
        // had before.
        m_responseType = in.readByte();

        if (m_responseType == RESPONSE_SERVER_INFO) {
            byte major = in.readByte();
            byte minor = in.readByte();

            // readShort is signed, so a length field above 32767 reads as negative. For example,
            // 0x8000 gives -32768; like 0, it skips the data and leaves it null.
            short dataSize = in.readShort();
            byte[] data = null;

            if (dataSize > 0) {
                data = new byte[dataSize];
                in.readFully(data);
            }

            m_serverInfo = new ServerInformation(major, minor, data);
        }
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);

        out.writeByte(m_responseType);

        if (m_responseType == RESPONSE_SERVER_INFO) {
            if (m_serverInfo == null) {
                throw new IllegalStateException();
            }

            out.writeByte(m_serverInfo.getMajorVersion());
            out.writeByte(m_serverInfo.getMinorVersion());

            byte[] data = m_serverInfo.getData();

            // Both a null array and an empty array are written as length 0, and a length of 0 is
            // read back as null data.
            if (data == null) {
                out.writeShort(0);
            } else {
                // writeShort keeps only the low 16 bits of the length, while write sends the whole
                // array.
                out.writeShort(data.length);
                out.write(data);
            }
        }
    }
}
