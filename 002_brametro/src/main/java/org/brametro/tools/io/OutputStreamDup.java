/*
 * Forwards every write and flush to the first stream and then to the second one.
 */
package org.brametro.tools.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes everything to two streams ("tee"), e.g. the console and a log file.
 * Closing it flushes the first stream, which stays open (it is typically System.out), and closes
 * the second one.
 */
public class OutputStreamDup extends OutputStream {
	private final OutputStream first;
	private final OutputStream second;

	public OutputStreamDup(OutputStream first, OutputStream second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void write(int b) throws IOException {
		first.write(b);
		second.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// If the first stream throws, the second one does not receive the bytes.
		first.write(b, off, len);
		second.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		first.flush();
		second.flush();
	}

	@Override
	public void close() throws IOException {
		// The finally closes the second stream even when flushing the first one fails.
		try {
			first.flush();
		}
		finally {
			second.close();
		}
	}
}
