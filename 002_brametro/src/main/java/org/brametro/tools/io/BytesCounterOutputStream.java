/*
 * Writes straight to the wrapped stream and adds to a running total only once the write returns,
 * so a write that throws is not counted.
 */
package org.brametro.tools.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that counts the bytes written to the stream it wraps.
 */
public class BytesCounterOutputStream extends FilterOutputStream {
	private long bytesWritten = 0;

	public BytesCounterOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		bytesWritten++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Writing the block in one call avoids FilterOutputStream's byte-by-byte loop;
		// write(byte[]) also lands here.
		out.write(b, off, len);
		bytesWritten += len;
	}

	/**
	 * @return the number of bytes written so far
	 */
	public long getBytesWritten() {
		return bytesWritten;
	}
}
