/*
 * Static helpers for file names and files: reading a name's extension, making text usable as a
 * file name, copying streams, and listing or opening files. listDirectoryFilesRecursively walks
 * folders through safeListFiles, so an unreadable folder yields nothing instead of failing.
 */
package org.brametro.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * File name and file system helpers.
 */
public final class FileToolbox {

	/**
	 * Characters no file name may hold on Windows or Unix, beside the control characters.
	 */
	private static final String FORBIDDEN_CHARS = "\\/:*?\"<>|";

	private FileToolbox() {}

	/**
	 * The extension of the file's name, without the dot, as it is written. Never null: a name
	 * with no dot, or ending with a dot, gives "".
	 */
	public static String getFileExtension(File f) {
		return getFileExtension(f.getName());
	}

	/**
	 * The extension of the last name in {@code fileName} (after the last '/' or '\'), without
	 * the dot: "a/report.TXT" gives "TXT", "report." and "report" give "".
	 */
	public static String getFileExtension(String fileName) {
		// Both separators are checked on every platform; when there is neither, iSep is -1 and the
		// whole string is the name.
		int iSep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = fileName.substring(iSep + 1);
		// Only the last name is searched, so "a.b/c" gives "" and ".bashrc" gives "bashrc".
		int iDot = name.lastIndexOf('.');
		if (iDot < 0) {
			return "";
		}
		return name.substring(iDot + 1);
	}

	/**
	 * Copies everything from {@code in} to {@code out}. The streams are closed afterwards, even on
	 * failure, only when {@code closeStreams} is true.
	 */
	public static void copy(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			// With closeStreams false the caller keeps both streams and must close them; the
			// nested finally closes out even when closing in throws.
			if (closeStreams) {
				try {
					in.close();
				} finally {
					out.close();
				}
			}
		}
	}

	/**
	 * Replaces, one for one, each character that cannot stand in a file name (control characters
	 * and \ / : * ? " < > |) and each of {@code extraForbiddenChars} with {@code replacement}.
	 * Other characters are kept: "ENDF/B-VII.0" with "-" and {' ', '+', '/', '\'} gives
	 * "ENDF-B-VII.0", and "MCNP 5" gives "MCNP-5".
	 */
	public static String safeFilename(String text, String replacement, char[] extraForbiddenChars) {
		// replacement may be several characters or empty, so the length of the result can differ
		// from that of the text.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (isForbidden(c, extraForbiddenChars)) {
				sb.append(replacement);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isForbidden(char c, char[] extraForbiddenChars) {
		// The characters below space are the control characters 0 to 31, and 0x7f is DEL.
		if (c < ' ' || c == 0x7f || FORBIDDEN_CHARS.indexOf(c) >= 0) {
			return true;
		}
		// extraForbiddenChars is iterated, so it must not be null; pass an empty array when there
		// are none.
		for (char x : extraForbiddenChars) {
			if (x == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The regular files under {@code root}: those directly in it, and those in sub folders down to
	 * {@code maxDepth} levels (1: the files of the direct sub folders too). The entries have the
	 * form {@code new File(new File(root, sub), name)}, as File.listFiles gives them. An
	 * unreadable folder adds nothing.
	 */
	public static Set<File> listDirectoryFilesRecursively(File root, int maxDepth) {
		Set<File> result = new HashSet<File>();
		addFiles(root, maxDepth, result);
		return result;
	}

	private static void addFiles(File folder, int depthLeft, Set<File> result) {
		for (File f : safeListFiles(folder)) {
			if (f.isDirectory()) {
				// With maxDepth 0 or below only the direct files are kept; each level down uses
				// one unit of depth, which also bounds loops through linked folders.
				if (depthLeft > 0) {
					addFiles(f, depthLeft - 1, result);
				}
			} else if (f.isFile()) {
				result.add(f);
			}
		}
	}

	/**
	 * Opens the file for reading, buffered.
	 */
	public static InputStream open(File f) throws IOException {
		// The caller owns the returned stream and must close it.
		return new BufferedInputStream(new FileInputStream(f));
	}

	/**
	 * File.listFiles, but never null: a missing or unreadable folder, or a plain file, gives an
	 * empty array.
	 */
	public static File[] safeListFiles(File dir) {
		// listFiles returns null when the path is not a folder or cannot be read.
		File[] files = dir.listFiles();
		return files == null ? new File[0] : files;
	}
}
