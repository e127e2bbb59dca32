/*
 * Signal packet whose body is one code byte after the Packet header. The notification thread
 * writes it with the NOOP code as a keep-alive, and a signal received from the server triggers a
 * full sync.
 */
package com.fenleren.vvm.android.services.push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SignalResponsePacket extends Packet {
    public static final byte SIGNAL_CODE_NOOP   = 1;
    public static final byte SIGNAL_CODE_UPDATE = 2;

    /**
     * Defaults to NOOP, so a packet written without any setter call carries the NOOP code.
     */
    private byte m_code = SIGNAL_CODE_NOOP;

    public SignalResponsePacket() {
        super(PKT_TYPE_SIGNAL_RESPONSE);
    }

    public byte getCode() {
        return m_code;
    }

    public void setCode(byte code) {
        m_code = code;
    }

    public void setNoopResponse() {
        m_code = SIGNAL_CODE_NOOP;
    }

    public void setUpdateResponse() {
        m_code = SIGNAL_CODE_UPDATE;
    }

    @Override
    public void read(DataInputStream in, boolean readPacketId) throws IOException {
        super.read(in, readPacketId);

        m_code = in.readByte();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);

        // write(int) sends only the low 8 bits, which is exactly the code byte.
        out.write(m_code);
    }
}
