package com.fenleren.vvm.android.services.push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base abstract class represents Request/Response packet (without header) for Push-Notification protocol.
 *
 */
public abstract class Packet
{
    /**
     * Packet type codes. Every packet starts with its code as one byte.
     */
    public static final byte PKT_TYPE_SUBSCRIPTION_REQUEST = 1;

    public static final byte PKT_TYPE_SUBSCRIPTION_RESPONSE = 2;

    public static final byte PKT_TYPE_SIGNAL_RESPONSE = 3;

    public static final byte PKT_TYPE_CRUD_RESPONSE = 4;

    protected Packet(final byte packetType)
    {
        m_packetType = packetType;
    }

    /**
     * Fixed by the subclass constructor. write emits it first and read checks it.
     */
    private final byte m_packetType;

    /**
     * Writes the packet.
     *
     * @param out
     * @throws IOException
     */
    public void write(final DataOutputStream out) throws IOException
    {
        // Subclasses call super.write first so the type byte comes before their own fields.
        out.writeByte(m_packetType);
    }

    /**
     * Reads the packet. <b>Reads packet by packet ID (checks if ID == {@link #m_packetType}).</b>
     *
     * @see {@link #read(DataInputStream, boolean)}
     * @param in
     * @throws IOException
     */
    public final void read(final DataInputStream in) throws IOException
    {
        read(in, true);
    }

    /**
     * Reads the packet. <b>Reads packet by packet ID (checks if ID == {@link #m_packetType}).</b>
     *
     * @param in
     * @param readPacketId read packet ID flag, if true, packet ID would be read, if false, not.
     * @throws IOException
     */
    public void read(final DataInputStream in, final boolean readPacketId) throws IOException
    {
        // Pass false when the type byte has already been consumed from the stream.
        if (readPacketId)
        {
            final byte pktType = in.readByte();

            // A mismatch aborts the read. For example, expecting 4 but reading 2 gives "Bad packet
            // type. Expected 4, but was 2".
            if (m_packetType != pktType)
            {
                final String msg = String.format("Bad packet type. Expected %d, but was %d", m_packetType, pktType);

                throw new IOException(msg);
            }
        }
    }

    public byte getPacketType()
    {
        return m_packetType;
    }
}
