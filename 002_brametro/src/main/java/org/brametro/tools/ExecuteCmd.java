/*
 * Finds the program Windows associates with a file by running the cmd built-ins assoc and ftype,
 * then turns the returned template into an argument array. The public method checks the platform
 * and the extension, asks assoc for the file type, asks ftype for that type's template, and splits
 * it with buildCommandLine. Any failure to find or run these gives null instead of an exception.
 */
package org.brametro.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Looks up the program Windows opens a file with.
 */
public final class ExecuteCmd {

	private static final Logger logger = Logger.getLogger(ExecuteCmd.class);

	private ExecuteCmd() {}

	/**
	 * The command line Windows associates with the file's extension (through "assoc .ext" and
	 * "ftype type"), with the file name put in place of %1 (or %L). Null when not on Windows, when
	 * the name has no extension, or when no association is registered.
	 */
	public static String[] getWindowsFileAssociationCommand(String fileName) {
		String os = System.getProperty("os.name", "");
		if (!os.startsWith("Windows")) {
			return null;
		}
		String extension = FileToolbox.getFileExtension(fileName);
		// An empty extension, or one holding a blank or any character listed in the pattern, is
		// refused before it is put into a cmd command line.
		if (extension.length() == 0 || !extension.matches("[^&|<>^\"%!()\\s]+")) {
			return null;
		}
		try {
			String fileType = runCmdAndGetValue("assoc ." + extension);
			if (fileType == null) {
				return null;
			}
			String template = runCmdAndGetValue("ftype " + fileType);
			if (template == null) {
				return null;
			}
			return buildCommandLine(template, fileName);
		} catch (IOException e) {
			logger.warn("No association found for [" + fileName + "]", e);
			return null;
		} catch (InterruptedException e) {
			// waitFor clears the interrupt flag when it throws, so the flag is set again for
			// callers.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * Runs a cmd.exe built-in that prints "name=value" and returns the value, or null if it fails
	 * or prints nothing after '='.
	 */
	private static String runCmdAndGetValue(String command) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder("cmd", "/c", command);
		// Error output is merged into the stream that is read, so one read drains both and the
		// process cannot block on a full error pipe.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// Closing its input keeps the command from waiting for keyboard input.
		p.getOutputStream().close();
		// The output is read to the end before waitFor, so a full output pipe cannot stall the
		// process while this thread waits.
		String output = readAll(p.getInputStream()).trim();
		if (p.waitFor() != 0) {
			return null;
		}
		// For "assoc .txt" the output is ".txt=txtfile". Only the text after the first '=' is
		// kept, so later '=' signs in an ftype template survive.
		int iEq = output.indexOf('=');
		if (iEq < 0 || iEq == output.length() - 1) {
			return null;
		}
		return output.substring(iEq + 1).trim();
	}

	private static String readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileToolbox.copy(is, bos, false);
			return bos.toString();
		} finally {
			is.close();
		}
	}

	/**
	 * Splits the template at blanks outside double quotes, drops the quotes, puts the file name in
	 * place of %1 and %L and drops the tokens that are only other parameters (%*, %2...).
	 * {@code "C:\Viewer\view.exe" "%1"} gives {C:\Viewer\view.exe, fileName}. If the template has no
	 * %1 or %L the file name is added at the end.
	 */
	static String[] buildCommandLine(String template, String fileName) {
		List<String> tokens = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		boolean inToken = false;
		for (int i = 0; i < template.length(); i++) {
			char c = template.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				// A quote starts a token even when nothing follows, so "" gives an empty argument.
				inToken = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (inToken) {
					tokens.add(token.toString());
					token.setLength(0);
					inToken = false;
				}
			} else {
				token.append(c);
				inToken = true;
			}
		}
		if (inToken) {
			tokens.add(token.toString());
		}
		List<String> result = new ArrayList<String>();
		boolean fileNamePlaced = false;
		for (String t : tokens) {
			if (t.contains("%1") || t.contains("%L") || t.contains("%l")) {
				result.add(t.replace("%1", fileName).replace("%L", fileName).replace("%l", fileName));
				fileNamePlaced = true;
			} else if (!t.matches("%[*0-9]")) {
				result.add(t);
			}
		}
		if (!fileNamePlaced) {
			result.add(fileName);
		}
		return result.toArray(new String[result.size()]);
	}
}
