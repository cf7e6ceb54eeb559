/*
 * Shared byte and hashing helpers: reading a whole stream, gzip packing and unpacking, hex output,
 * public-key encryption in pieces returned as Base64, a digest over the sorted union of id lists,
 * and Adler-32 checksums of nested values where order does not matter. Charset, algorithm and
 * format names are looked up by index in the strings table built when the class loads. On failure
 * a method either rethrows through sneakyThrow, or logs and returns an empty string, or logs and
 * carries on.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CryptoUtil {

	/**
	 * Filled once by the static block: each char of an encoded entry is XORed with a key picked by
	 * its position modulo 5, and the result is interned.
	 */
	private static final String[] strings;
	static {
		// Decode the obfuscated string constants
		String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] charArray = encoded[n].toCharArray();
			for (int i = 0, length = charArray.length; i < length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 21;
						break;
					case 1:
						key = 39;
						break;
					case 2:
						key = 27;
						break;
					case 3:
						key = 38;
						break;
					default:
						key = 88;
						break;
				}
				charArray[i] = (char) (charArray[i] ^ key);
			}
			strings[n] = new String(charArray).intern();
		}
	}

	private static final String logTag = CryptoUtil.class.getSimpleName();

	public static final byte[] publicKeyBytes = new byte[]{
	};

	@SuppressWarnings("resource")
	public static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toByteArray();
			}
			 finally {
				in.close();
				out.close();
			}
		} catch (Throwable t) {
			// Any failure reaches the caller unchanged, checked IOException included, even though
			// readAll declares no exceptions.
			throw sneakyThrow(t);
		}
	}

	public static byte[] gzip(String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] orig = text.getBytes(strings[0]);
			GZIPOutputStream gz = new GZIPOutputStream(out);
			try {
				gz.write(orig);
			}
			 finally {
				gz.close();
				out.close();
			}
			// Read only after gz.close() in the finally block has finished the stream and written
			// the gzip trailer, so the returned bytes are complete.
			return out.toByteArray();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static String gunzipToString(byte[] compressed) throws IOException {
		byte[] unzipped = readAll(new GZIPInputStream(new ByteArrayInputStream(compressed)));
		return new String(unzipped, strings[4]);
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format(strings[1], b));
		}
		return sb.toString();
	}

	public static String encryptWithPublicKey(String text) {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
			PublicKey publicKey = KeyFactory.getInstance(strings[12]).generatePublic(keySpec);
			Cipher cipher = Cipher.getInstance(strings[11]);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// The text is encoded with a stored charset and encrypted in pieces by doCipherBlocks,
			// and the joined ciphertext is then Base64-encoded.
			byte[] encrypted = doCipherBlocks(text.getBytes(strings[13]), cipher.ENCRYPT_MODE, cipher);
			return Base64Codec.encode(encrypted);
		} catch (GeneralSecurityException e) {
			ApptimizeLog.errorForced(logTag, strings[9], e);
		} catch (UnsupportedEncodingException e) {
			ApptimizeLog.errorForced(logTag, strings[10], e);
		}
		return "";
	}

	private static byte[] doCipherBlocks(byte[] input, int mode, Cipher cipher)
	throws BadPaddingException,IllegalBlockSizeException {
		byte[] output = new byte[] {};
		// Plaintext pieces are 100 bytes and ciphertext pieces are 128. Example, encrypting 250
		// bytes: pieces end at i = 100 and i = 200, the third piece gets 250 - 200 = 50 bytes, and
		// the final doFinal call handles it, so three outputs are joined in order.
		int chunkSize = ((mode == cipher.ENCRYPT_MODE) ? 100 : 128);
		byte[] chunk = new byte[Math.min(chunkSize, input.length)];
		for (int i = 0;; i++) {
			if (i == input.length) break;
			if ((i > 0) && (i % chunkSize == 0)) {
				chunk = cipher.doFinal(chunk);
				output = concatBytes(output, chunk);
				// The last chunk only holds the remaining bytes
				int nextSize = (((i + chunkSize) > input.length)) ? (input.length - i) : chunkSize;
				chunk = new byte[nextSize];
			}
			chunk[i % chunkSize] = input[i];
		}
		chunk = cipher.doFinal(chunk);
		return concatBytes(output, chunk);
	}

	private static byte[] concatBytes(byte[] left, byte[] right) {
		byte[] combined = new byte[left.length + right.length];
		System.arraycopy(left, 0, combined, 0, left.length);
		System.arraycopy(right, 0, combined, left.length, right.length);
		return combined;
	}

	public static String hashSortedStrings(
	List<String> experimentsAndVariants, List<String> appReleaseVersions,
	List<String> activeExperiments, List<String> assignedTestIds) {
		// Fetch combined (unique) set of ids
		// using sorted set and sorted the ids
		try {
			// A TreeSet drops duplicates and sorts the ids, so the same ids in any order, or
			// repeated across lists, give the same hash, and null lists are skipped.
			SortedSet<String> total = new TreeSet<String>();
			if (experimentsAndVariants != null) {
				total.addAll(experimentsAndVariants);
			}
			if (appReleaseVersions != null) {
				total.addAll(appReleaseVersions);
			}
			if (activeExperiments != null) {
				total.addAll(activeExperiments);
			}
			if (assignedTestIds != null) {
				total.addAll(assignedTestIds);
			}
			// Digest the ids, each prefixed by two zero bytes
			MessageDigest md = MessageDigest.getInstance(strings[6]);
			for (String id : total) {
				// The zero bytes before each id keep neighbours apart, so the ids "ab","c" and
				// "a","bc" feed different bytes to the digest.
				md.update((byte) 0);
				md.update((byte) 0);
				md.update(id.getBytes(strings[5]));
			}
			return CryptoUtil.toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			ApptimizeLog.error(logTag, strings[7], e);
		} catch (UnsupportedEncodingException e) {
			ApptimizeLog.error(logTag, strings[8], e);
		}

		// On hashing failure return empty string as cumulative hash
		return "";
	}

	// If this is a whole number, always hash it as a long
	private static Object normalizeNumber(Object value) {

		if (value instanceof Double) {
			Double dval = (Double) value;
			// Unboxes and compares with the value cast to long, so 3.0 becomes Long 3 and hashes
			// as "3" like an integer, while 2.5 stays unchanged.
			if (dval == (long) dval.doubleValue())
				return dval.longValue();
		}
		else if (value instanceof Float) {
			Float fval = (Float) value;
			if (fval == (long) fval.floatValue())
				return fval.longValue();
		}

		return value;
	}

	/**
	 * Return a checksum for the given value
	 */
	public static long hashValue(Object value) {
		Adler32 checksum = new Adler32();
		// Elements are combined by XOR, so their order does not matter, and a pair of equal
		// elements cancels: [x, x] leaves the accumulator at 0, like an empty collection.
		if (value instanceof Collection<?>) {
			long accum = 0;
			for (Object element : (Collection<?>) value) {
				accum ^= hashValue(element);
			}
			updateChecksum(checksum, accum);
			return checksum.getValue();
		}
		else if (value instanceof Map<?, ?>) {
			updateChecksum(checksum, hashMap((Map<?, ?>) value));
			return checksum.getValue();
		}
		else if (value == null) {
			checksum.update(strings[3].getBytes());
		}
		else {
			// Other values hash the bytes of their toString text in the platform default charset.
			checksum.update(normalizeNumber(value).toString().getBytes());
		}
		return checksum.getValue();
	}

	/**
	 * Hashes each entry on its own and XORs the entry results, so entry order does not matter, and
	 * an empty map gives 0.
	 */
	public static long hashMap(Map<?, ?> map) {
		Adler32 checksum = new Adler32();
		long accum = 0;
		for (Map.Entry<?, ?> e : map.entrySet()) {
			updateChecksum(checksum, hashValue(e.getKey()));
			updateChecksum(checksum, hashValue(e.getValue()));
			// The entry checksum takes the key hash first and then the value hash, so a swapped
			// key and value usually give a different result.
			accum ^= checksum.getValue();
			checksum.reset();
		}
		return accum;
	}

	public static void updateChecksum(Checksum checksum, long value) {
		byte[] bytes = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();
		checksum.update(bytes, 0, bytes.length);
	}

	public static void assertSerializable(Object value) {
		// With assertions on, the value is written to a discarded in-memory stream, and an
		// IOException such as NotSerializableException is logged, not thrown.
		if (Config.assertionsEnabled) {
			try {
				new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(value);
			} catch (IOException e) {
				ApptimizeLog.error(logTag, strings[2], e);
			}
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as it is, and the
		// return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

}
