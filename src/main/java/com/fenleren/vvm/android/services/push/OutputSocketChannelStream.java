package com.fenleren.vvm.android.services.push;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * The class uses selectors for working with SocketChannel's output. If the channel isn't in
 * blocking mode, the {@link Selector} will be created automatically.
 * 
 * The class is used for sending packets to the server.
 * 
 */
public class OutputSocketChannelStream extends OutputStream
{
	SocketChannel m_channel;

	/**
	 * Constructor
	 * @param channel
	 */
	public OutputSocketChannelStream(final SocketChannel channel)
	{
		m_channel = channel;
	}

	@Override
	public void write(final int oneByte) throws IOException
	{
		// Only the low eight bits of oneByte are sent, as the OutputStream contract requires.
		final byte[] buffer = new byte[] { (byte) oneByte };

		write(buffer);
	}

	@Override
	public void write(final byte[] buffer) throws IOException
	{
		write(buffer, 0, buffer.length);
	}

	@Override
	public void write(final byte[] bytes, final int offset, final int count) throws IOException
	{
		final ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, count);

		if (!m_channel.isBlocking())
		{
			// For a non-blocking channel, retries until every byte is written, waiting for
			// writability whenever a write makes no progress.
			final Selector selector = Selector.open();

			try
			{
				m_channel.register(selector, SelectionKey.OP_WRITE);

				while (buffer.remaining() > 0)
				{
					final int writeCount = m_channel.write(buffer);

					if (writeCount <= 0)
					{
						selector.select();
					}
				}
			}
			finally
			{
				selector.close();
			}
		}
		else
		{
			// A blocking socket channel writes all remaining bytes before returning.
			m_channel.write(buffer);
		}
	}
}
