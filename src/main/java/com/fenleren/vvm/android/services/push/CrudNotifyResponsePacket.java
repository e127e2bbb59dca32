/*
 * Holds and serializes a push protocol packet naming an entity, by type code and byte ID, and the
 * operation done on it. On the wire, the base type byte is followed by one byte each for entity
 * type, operation type and ID length, then the ID bytes. The ID array is copied on get and set, so
 * callers never share it with the packet.
 */
package com.fenleren.vvm.android.services.push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class represents CRUD Notify Response packet.
 */
public class CrudNotifyResponsePacket extends Packet
{
	/**
	 * Operation and entity codes are stored in byte fields and written as one byte each.
	 */
	public static final int OPERATION_TYPE_CREATE = 1;
	public static final int OPERATION_TYPE_UPDATE = 2;
	public static final int OPERATION_TYPE_MODIFY = 3;
	public static final int OPERATION_TYPE_DELETE = 4;

	public static final int ENTITY_TYPE_MSG_LIST = 1;
	public static final int ENTITY_TYPE_MSG_ENVELOPE = 2;
	public static final int ENTITY_TYPE_MSG_ATTACHMENT = 3;
	public static final int ENTITY_TYPE_MSG_TRANSCRIPTION = 4;

	byte m_entityType;

	byte m_operationType;

	byte[] m_entityId = new byte[0];

	public CrudNotifyResponsePacket()
	{
		super(PKT_TYPE_CRUD_RESPONSE);
	}

	byte getEntityType()
	{
		return m_entityType;
	}

	void setEntityType(final byte entityType)
	{
		m_entityType = entityType;
	}

	byte getOperationType()
	{
		return m_operationType;
	}

	void setOperationType(final byte operationType)
	{
		m_operationType = operationType;
	}

	byte[] getEntityId()
	{
		return m_entityId.clone();
	}

	void setEntityId(final byte[] id)
	{
		// Null and empty both become an empty array, so write always sees a non-null ID.
		if (id == null || id.length == 0)
		{
			m_entityId = new byte[0];
		}
		else
		{
			m_entityId = id.clone();
		}
	}

	@Override
	public void read(final DataInputStream in, final boolean readPacketId) throws IOException
	{
		// The base reads and checks the packet type byte only when readPacketId is true.
		super.read(in, readPacketId);

		m_entityType = in.readByte();
		m_operationType = in.readByte();

		// The length is read as a signed byte. A value of 1 to 127 reads that many ID bytes, while
		// 0 or a value read back as negative gives an empty ID.
		final short length = in.readByte();
		if (length > 0)
		{
			m_entityId = new byte[length];
			in.readFully(m_entityId);
		}
		else
		{
			m_entityId = new byte[0];
		}
	}

	@Override
	public void write(final DataOutputStream out) throws IOException
	{
		super.write(out);

		// write(int) keeps only the low 8 bits, the single byte that read takes back with
		// readByte.
		out.write(m_entityType);
		out.write(m_operationType);

		if (m_entityId == null || m_entityId.length == 0)
		{
			out.writeByte(0);
		}
		else
		{
			out.writeByte(m_entityId.length);
			out.write(m_entityId);
		}
	}
}
