package com.fenleren.vvm.android.services.push;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * The class uses selectors for working with SocketChannel's input. If the channel isn't in
 * blocking mode, the {@link Selector} will be created automatically.
 * 
 * The class is used for receiving packets from the server.
 * 
 */
public class InputSocketChannelStream extends InputStream
{
	SocketChannel m_channel;

	/**
	 * Constructor
	 * @param channel
	 */
	public InputSocketChannelStream(final SocketChannel channel)
	{
		m_channel = channel;
	}

	@Override
	public int read() throws IOException
	{
		final byte[] buffer = new byte[1];

		// A read of zero or fewer bytes is reported as end of stream. Otherwise the byte is masked
		// to 0–255 so it cannot be confused with -1.
		return read(buffer) <= 0 ? -1 : buffer[0] & 0xFF;
	}

	@Override
	public int read(final byte[] bytes) throws IOException
	{
		return read(bytes, 0, bytes.length);
	}
	
	@Override
	public int read(final byte[] bytes, final int offset, int length) throws IOException
	{
		final ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, length);

		// For a non-blocking channel, loops until the whole requested range is filled or the end of
		// stream is reached, waiting on a selector whenever no bytes are available.
		if (!m_channel.isBlocking())
		{
			final Selector selector = Selector.open();

			try
			{
				// register requires non-blocking mode, which is why it happens only in this branch.
				m_channel.register(selector, SelectionKey.OP_READ);

				while (buffer.remaining() > 0)
				{
					final int readCount = m_channel.read(buffer);

					if (readCount < 0)
					{
						final int readTotal = length - buffer.remaining();
						length = readTotal > 0 ? readTotal : -1;
						break;
					}

					if (readCount == 0)
					{
						selector.select();
						// The selector never removes selected keys itself, so they are cleared after
						// each wake-up.
						selector.selectedKeys().clear();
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
			// In blocking mode one channel read may return fewer bytes than asked, or -1 at end of
			// stream. That count is returned as is.
			length = m_channel.read(buffer);
		}

		return length;
	}
}
