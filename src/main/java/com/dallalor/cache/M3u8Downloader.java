/*
 * Reloads an HLS media playlist on a background thread, downloads each newer .ts segment, decrypts
 * it when a key tag is present, and stores it in the cache slot claimed for cacheIndex. start
 * claims the slot, copies the iv and launches a thread running PlaylistRunner, which calls
 * parseSegments in a loop. Between calls the last stored segment number is carried along, so only
 * newer segments are fetched. stop clears the callback, sets the volatile stopped flag that both
 * loops check, and releases the slot.
 */
package com.dallalor.cache;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.jalnobex.HttpDownloader;
import com.jalnobex.SegmentCodec;

public final class M3u8Downloader {

	private final Runnable loadTask;

	int cacheIndex;

	int segmentDuration;

	int segmentsLoaded;

	String method;

	byte[] key;

	byte[] iv;

	String keyUri;

	Callback callback;

	volatile boolean stopped;

	String url;

	private String baseUrl;

	private Thread loadThread;

	public M3u8Downloader(String url, int cacheIndex) {
		loadTask = new PlaylistRunner(this);
		this.url = url;
		this.cacheIndex = cacheIndex;
		iv = null;
		stopped = false;
		keyUri = "";
		int last = url.lastIndexOf("/");
		if (last <= 0) {
			baseUrl = url;
		} else {
			baseUrl = url.substring(0, last + 1);
		}
	}

	/**
	 * Returns the number of the last segment stored, or the given sequence unchanged when nothing
	 * new was stored.
	 */
	int parseSegments(byte[] content, int sequence) {
		if ((content != null) && (content.length > 0)) {
			String data = new String(content);
			String[] lines = data.split(System.getProperty("line.separator"));
			boolean withKey = false;
			for (int i = 0; (i < lines.length) && (!stopped); i++) {
				String upperLine = lines[i].trim().toUpperCase();
				// Lines shorter than four characters are skipped.
				if (upperLine.length() >= 4) {
					if (upperLine.startsWith("#EXT-X-KEY:")) {
						withKey = true;
						method = getAttribute(upperLine, "METHOD");
						// URI is read from the original-case line, since upperLine would alter the
						// URL.
						String uri = getAttribute(lines[i].trim(), "URI");
						// The key is fetched again only when the key URI changes or after a start,
						// and it is XORed with the iv given to start.
						if ((keyUri == null) || (!keyUri.equals(uri))) {
							keyUri = uri;
							key = xorBlock(resolveUrl(uri), iv);
						}
					} else if (upperLine.startsWith("#EXTINF:")) {
						// The duration is the number after "#EXTINF:" and applies to the segments
						// that follow.
						segmentDuration = SegmentCodec.parseNumber(upperLine
								.substring(8));
					} else if (upperLine.endsWith(".TS")) {
						// the segment number is taken from the last 8 characters before ".TS"
						String source = upperLine.substring(
								Math.max(0, upperLine.length() - 11), upperLine.length() - 3);
						int index = SegmentCodec.parseNumber(source);
						// A segment is taken only when its number is above the last stored one and
						// the slot has room. A skipped segment leaves sequence unchanged, so the
						// next reload offers it again.
						if (((index > sequence) || (sequence == 99999995))
								&& (CacheManager.getInstance().canAccept(
										cacheIndex))) {
							// The original-case line is resolved, because URLs can be case
							// sensitive.
							byte[] buffer = resolveUrl(lines[i]);
							if (buffer != null) {
								if ((withKey) && (key != null)) {
									byte[] useKey = key;
									// The IV comes from the segment number, not from the key tag.
									byte[] useIv = buildIv(index);
									if (method.equals("AES-128")) {
										buffer = decryptAes(buffer, useKey,
												useIv);
									} else if (method.equals("CHACHA")) {
										buffer = ChaChaDecryptor
												.decrypt(useKey, buffer,
														buffer.length);
									}
								}
								CacheManager.getInstance().addSegment(
										cacheIndex, buffer, segmentDuration);
								sequence = index;
								segmentsLoaded += 1;
								// onReady fires once per start, when the second segment is stored,
								// because start resets segmentsLoaded.
								if ((callback != null)
										&& (2 == segmentsLoaded)) {
									callback.onReady();
								}
							}
						}
					}
				}
			}
		}
		return sequence;
	}

	/**
	 * The value starts one character past the name, skipping '=', ends at the next comma and loses
	 * its surrounding quotes; for METHOD=AES-128,URI="k.bin" and name URI the result is k.bin.
	 */
	private static String getAttribute(String data, String name) {
		int found = data.indexOf(name);
		if (found < 0) {
			return "";
		}
		int start = found + name.length() + 1;
		if (start > data.length()) {
			return "";
		}
		String[] parts = data.substring(start).split(",");
		String result = (parts.length > 0) ? parts[0] : "";
		if (result.startsWith("\"")) {
			result = (result.length() > 1) ? result.substring(1,
					result.length() - 1) : "";
		}
		return result;
	}

	/**
	 * The index fills the last four bytes big-endian: 258 gives byte 14 = 0x01 and byte 15 = 0x02,
	 * all others zero.
	 */
	private static byte[] buildIv(int index) {
		byte[] result = new byte[16];
		for (int i = 0; i < 16; i++) {
			result[i] = 0;
		}
		result[15] = (byte) (index & 0xFF);
		result[14] = (byte) (index >> 8 & 0xFF);
		result[13] = (byte) (index >> 16 & 0xFF);
		result[12] = (byte) (index >> 24 & 0xFF);
		return result;
	}

	/**
	 * Relative targets are appended to baseUrl after dropping a leading "./" or "/", so "/x.ts"
	 * resolves against the playlist's directory, not the host root.
	 */
	private byte[] resolveUrl(String target) {
		String source = target.trim();
		if (!source.matches("(?i)https?://.*")) {
			if (source.startsWith("./")) {
				source = baseUrl + source.substring(2);
			} else if (source.startsWith("/")) {
				source = baseUrl + source.substring(1);
			} else {
				source = baseUrl + source;
			}
		}
		return HttpDownloader.download(source, 3000);
	}

	// a valid left block without a valid right block is returned unchanged
	private static byte[] xorBlock(byte[] left, byte[] right) {
		// Returns null unless left has 16 bytes; the XOR works on a copy, so left itself is not
		// changed.
		byte[] result = null;
		if ((left != null) && (left.length == 16)) {
			result = left;
			if ((right != null) && (right.length == 16)) {
				result = new byte[16];
				System.arraycopy(left, 0, result, 0, 16);
				for (int i = 0; i < 16; i++) {
					result[i] = (byte) (result[i] ^ right[i]);
				}
			}
		}
		return result;
	}

	/**
	 * With a key that is not 16 bytes, or when any caught exception occurs, the input comes back
	 * unchanged and only a printed stack trace shows the failure.
	 */
	static byte[] decryptAes(byte[] data, byte[] key, byte[] iv) {
		if ((key != null) && (key.length == 16)) {
			try {
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				IvParameterSpec aesIv = new IvParameterSpec(iv);
				cipher.init(Cipher.DECRYPT_MODE, keySpec, aesIv);
				byte[] result = cipher.doFinal(data);
				// keep only whole 188-byte TS packets
				int packetBytes = result.length / 188 * 188;
				byte[] target = new byte[packetBytes];
				System.arraycopy(result, 0, target, 0, packetBytes);
				data = target;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public final void stop() {
		// The callback is cleared before the flag, so no onReady reaches the caller after stop.
		callback = null;
		stopped = true;
		// The slot is released at once, while the load thread may still be running; start waits
		// for that thread.
		CacheManager.getInstance().release(cacheIndex);
	}

	/**
	 * Returns false when no slot is free; then no thread starts and the earlier state stays.
	 */
	public final boolean start(byte[] iv, Callback callback) {
		// After a stop, the load thread of the last start ends first, so it stores nothing in the
		// new cache.
		if ((stopped) && (loadThread != null)) {
			try {
				loadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A null iv keeps the previous iv; otherwise a copy is kept, so later changes by the
		// caller have no effect.
		if (iv != null) {
			this.iv = new byte[iv.length];
			System.arraycopy(iv, 0, this.iv, 0, iv.length);
		}
		// allocate also releases any slot already held for cacheIndex.
		boolean allocated = CacheManager.getInstance().allocate(cacheIndex);
		if (allocated) {
			segmentsLoaded = 0;
			this.callback = callback;
			// the key is fetched again, for it depends on iv
			keyUri = "";
			stopped = false;
			loadThread = new Thread(loadTask, "loadAndParseM3u8");
			loadThread.start();
		}
		return allocated;
	}
}
