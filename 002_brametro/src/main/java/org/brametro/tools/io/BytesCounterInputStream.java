/*
 * Passes every read and skip through to the wrapped stream and adds the bytes actually obtained to
 * a running total. FilterInputStream routes read(byte[]) to read(byte[], int, int), so every read
 * path is counted exactly once.
 */
package org.brametro.tools.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that counts the bytes read (and skipped) from the stream it wraps.
 */
public class BytesCounterInputStream extends FilterInputStream {
	private long bytesRead = 0;

	public BytesCounterInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// End of stream (-1) adds nothing.
		if (b >= 0) {
			bytesRead++;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// A return of 0 or -1 leaves the count unchanged.
		if (n > 0) {
			bytesRead += n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		if (skipped > 0) {
			bytesRead += skipped;
		}
		return skipped;
	}

	/**
	 * @return the number of bytes read or skipped so far
	 */
	public long getBytesRead() {
		return bytesRead;
	}
}
