/*
 * Serializes a BinarySensitivity to the layout above and back. write emits the header, the bounds
 * and the profiles in one pass over the sorted ids. read checks the magic bytes and the version,
 * then rebuilds the object through addProfile. The File overload opens the file, unwraps gzip if
 * asked and closes the file; the stream overloads never close what they are given. Both directions
 * wrap the stream in a buffer, which is why read may consume bytes past the record and write must
 * flush.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;

/**
 * Reads and writes binary sensitivity files. Layout, big-endian as written by DataOutputStream:
 * <pre>
 * 4 bytes   "SENB"
 * int       format version (1)
 * int       number of energy bounds n, then n doubles in decreasing energy
 * int       number of profiles, then for each profile:
 *           isotope id (modified UTF-8), reaction id (modified UTF-8), n-1 doubles
 * </pre>
 * Profiles are written in ProfileId order.
 */
public class BinarySensitivityIO {

	private static final byte[]	MAGIC	= { 'S', 'E', 'N', 'B' };

	private static final int	VERSION	= 1;

	/**
	 * @param gzipped true when the file content is gzip-compressed (binary sensitivities are
	 *            stored uncompressed)
	 */
	public static BinarySensitivity read(File f, boolean gzipped) throws IOException {
		// Try-with-resources closes the file whether reading succeeds or throws.
		try (InputStream fis = new FileInputStream(f)) {
			return read(gzipped ? new GZIPInputStream(fis) : fis);
		}
	}

	/**
	 * Reads one binary sensitivity from the stream, which is left open (and may have been read
	 * past the end of the binary sensitivity).
	 * @throws IOException when the stream ends early or does not hold this format
	 */
	public static BinarySensitivity read(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(is));
		byte[] magic = new byte[MAGIC.length];
		// readFully throws EOFException, which is an IOException, when fewer than four bytes
		// remain.
		in.readFully(magic);
		for (int i = 0; i < MAGIC.length; i++) {
			if (magic[i] != MAGIC[i]) {
				throw new IOException("Not a binary sensitivity file");
			}
		}
		int version = in.readInt();
		// Every version other than 1 is refused, so a layout change needs both a new constant and
		// new reading code.
		if (version != VERSION) {
			throw new IOException("Unsupported binary sensitivity version " + version);
		}
		// The count is read from the file; a negative count makes the allocation throw
		// NegativeArraySizeException.
		double[] eValues = new double[in.readInt()];
		for (int i = 0; i < eValues.length; i++) {
			eValues[i] = in.readDouble();
		}
		BinarySensitivity result = new BinarySensitivity(eValues);
		int nbProfiles = in.readInt();
		for (int iProfile = 0; iProfile < nbProfiles; iProfile++) {
			String isotopeIdStr = in.readUTF();
			String reactionIdStr = in.readUTF();
			// The group count is not stored; it is the number of bounds minus one, as write emits,
			// e.g. 4 bounds give 3 doubles per profile.
			double[] sens = new double[eValues.length - 1];
			for (int i = 0; i < sens.length; i++) {
				sens[i] = in.readDouble();
			}
			// A duplicate id or a length mismatch surfaces as IllegalArgumentException from
			// addProfile, not as IOException.
			result.addProfile(new ProfileId(isotopeIdStr, reactionIdStr), sens);
		}
		return result;
	}

	/**
	 * Writes the binary sensitivity to the stream, which is flushed and left open.
	 */
	public static void write(BinarySensitivity binarySens, OutputStream os) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(os));
		out.write(MAGIC);
		out.writeInt(VERSION);
		double[] eValues = binarySens.getEValues();
		out.writeInt(eValues.length);
		for (double e : eValues) {
			out.writeDouble(e);
		}
		// The count and the loop read the same sorted set, so the count written always matches the
		// number of profiles that follow.
		out.writeInt(binarySens.getProfilesIds().size());
		for (ProfileId profileId : binarySens.getProfilesIds()) {
			// writeUTF limits each id to 65535 encoded bytes and throws UTFDataFormatException
			// beyond that.
			out.writeUTF(profileId.getIsotopeIdStr());
			out.writeUTF(profileId.getReactionIdStr());
			for (double s : binarySens.getProfileUnchecked(profileId).getSens()) {
				out.writeDouble(s);
			}
		}
		// out is never closed, because closing it would close os, so flush is what pushes the
		// buffered bytes into os.
		out.flush();
	}
}
