/*
 * Subscription request that the client sends first on each connection. After the Packet header
 * come the major version byte, the minor version byte and the 8-byte big-endian token, making 10
 * body bytes. read consumes the fields in the same order that write produces them.
 */
package com.fenleren.vvm.android.services.push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SubscribeRequestPacket extends Packet {
    public byte m_versionMajor;
    public byte m_versionMinor;
    public long m_token;

    public SubscribeRequestPacket() {
        super(PKT_TYPE_SUBSCRIPTION_REQUEST);
    }

    public byte getMajorVersion() {
        return m_versionMajor;
    }

    public void setMajorVersion(byte majorVersion) {
        this.m_versionMajor = majorVersion;
    }

    public byte getMinorVersion() {
        return m_versionMinor;
    }

    public void setMinorVersion(byte minorVersion) {
        this.m_versionMinor = minorVersion;
    }

    public long getToken() {
        return m_token;
    }

    public void setToken(long token) {
        this.m_token = token;
    }

    /**
     * PushNotificationThread fills all three fields with this one call before writing the packet.
     */
    public void set(byte major, byte minor, long token) {
        m_versionMajor = major;
        m_versionMinor = minor;
        m_token = token;
    }

    @Override
    public void read(DataInputStream in, boolean readPacketId) throws IOException {
        super.read(in, readPacketId);

        m_versionMajor = in.readByte();
        m_versionMinor = in.readByte();
        m_token = in.readLong();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);

        out.writeByte(m_versionMajor);
        out.writeByte(m_versionMinor);
        out.writeLong(m_token);
    }
}
