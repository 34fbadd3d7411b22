/*
 * Starts an external program through ProcessBuilder and drains its standard and error outputs on
 * two daemon threads, so execute returns as soon as the program is running. The error thread
 * copies into a buffer that the output thread also uses. The output thread finishes its own copy,
 * waits for the error thread, logs both texts and then publishes them into the volatile fields
 * read by the getters. Until that happens the getters return the empty strings set at
 * construction.
 */
package org.brametro.dice.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Runs an external program (a PDF, HTML or text viewer) and captures what it writes on its
 * standard and error outputs. {@link #execute()} returns once the program has started; its
 * outputs are read in the background and logged when it ends.
 */
public class Command {

	private static final Logger logger = Logger.getLogger(Command.class);

	private final String[] commandLine;
	/**
	 * Volatile because the reader thread writes it while other threads read it through the
	 * getters.
	 */
	private volatile String output = "";
	private volatile String errorOutput = "";

	/**
	 * @param commandLine the program followed by its arguments
	 */
	public Command(String[] commandLine) {
		// Copied so later changes to the caller's array cannot alter the command that is run or
		// the name the reader threads log.
		this.commandLine = commandLine.clone();
	}

	/**
	 * Starts the program and returns; both of its outputs are read on their own threads until
	 * it ends, then kept and logged (a viewer may stay open long after it is started).
	 * 
	 * @throws IOException when the program cannot be started
	 */
	public void execute() throws IOException {
		logger.debug("Executing " + Arrays.toString(commandLine));
		Process process = new ProcessBuilder(commandLine).start();
		// The program is given no input; closing its standard input lets a program that reads it
		// see end of file instead of waiting.
		process.getOutputStream().close();
		final InputStream outputStream = process.getInputStream();
		final InputStream errorStream = process.getErrorStream();
		// The error output is read on its own thread, so a program filling one pipe while the
		// other is read cannot block.
		final ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
		final Thread errorReader = new Thread("Command error output") {
			@Override
			public void run() {
				copy(errorStream, errorBytes);
			}
		};
		Thread outputReader = new Thread("Command output") {
			@Override
			public void run() {
				ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
				copy(outputStream, outputBytes);
				try {
					// Waits for the error copy to finish, so errorBytes is complete before it is
					// logged and published.
					errorReader.join();
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the code then goes on and publishes whatever
					// the error buffer holds at that moment.
					Thread.currentThread().interrupt();
				}
				if (outputBytes.size() > 0) {
					logger.debug("Output of " + commandLine[0] + ": " + outputBytes);
				}
				if (errorBytes.size() > 0) {
					logger.error("ErrorOutput of " + commandLine[0] + ": " + errorBytes);
				}
				output = outputBytes.toString();
				errorOutput = errorBytes.toString();
			}
		};
		// Daemon threads stop a viewer that is left open from keeping the JVM alive.
		errorReader.setDaemon(true);
		outputReader.setDaemon(true);
		errorReader.start();
		outputReader.start();
	}

	private void copy(InputStream is, ByteArrayOutputStream os) {
		try {
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream, once the program has closed its side, which ends
			// the loop.
			while ((n = is.read(buffer)) >= 0) {
				os.write(buffer, 0, n);
			}
			is.close();
		} catch (IOException e) {
			// On a read error the bytes copied so far stay in the buffer and are still logged and
			// published by the output thread.
			logger.error("Cannot read the output of " + commandLine[0], e);
		}
	}

	/**
	 * @return the standard output of the last execution once the program has ended, "" before
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * @return the error output of the last execution once the program has ended, "" before
	 */
	public String getErrorOutput() {
		return errorOutput;
	}

}
