package org.brametro.dice.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Runs an external program (a PDF, HTML or text viewer) and captures what it writes on its
 * standard and error outputs. {@link #execute()} returns when the program has ended.
 */
public class Command {

	private static final Logger logger = Logger.getLogger(Command.class);

	private final String[] commandLine;
	private String output = "";
	private String errorOutput = "";

	/**
	 * @param commandLine the program followed by its arguments
	 */
	public Command(String[] commandLine) {
		this.commandLine = commandLine.clone();
	}

	/**
	 * Starts the program, reads both of its outputs until it ends and keeps them.
	 * 
	 * @throws IOException when the program cannot be started or its outputs cannot be read
	 */
	public void execute() throws IOException {
		logger.debug("Executing " + Arrays.toString(commandLine));
		Process process = new ProcessBuilder(commandLine).start();
		process.getOutputStream().close();
		// The error output is read on its own thread, so a program filling one pipe while the
		// other is read cannot block.
		final InputStream errorStream = process.getErrorStream();
		final ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
		final IOException[] errorFailure = new IOException[1];
		Thread errorReader = new Thread("Command error output") {
			@Override
			public void run() {
				try {
					copy(errorStream, errorBytes);
				} catch (IOException e) {
					errorFailure[0] = e;
				}
			}
		};
		errorReader.start();
		ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
		copy(process.getInputStream(), outputBytes);
		try {
			errorReader.join();
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for " + commandLine[0], e);
		}
		if (errorFailure[0] != null) {
			throw errorFailure[0];
		}
		output = outputBytes.toString();
		errorOutput = errorBytes.toString();
	}

	private static void copy(InputStream is, ByteArrayOutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) >= 0) {
				os.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
	}

	/**
	 * @return the standard output of the last execution, "" before any
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * @return the error output of the last execution, "" before any
	 */
	public String getErrorOutput() {
		return errorOutput;
	}

}
