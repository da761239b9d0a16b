// Part of the stand-in video gateway: one live channel, its HLS playlist, TS segments and key file.
package gateway;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A live stream that gains one segment every SEGMENT_SECONDS from the gateway's start. Segment
 * numbers start at 1, and the playlist lists the newest PLAYLIST_LENGTH. Channels with an auth
 * mode are encrypted under key.bin XOR the auth mask: with METHOD=AES-128, segment n is
 * AES-128-CBC (PKCS#7) with IV 0^12 || n as big-endian uint32, which is also its media sequence
 * number; with METHOD=CHACHA it is ChaCha20 with a 128-bit key, zero nonce and counter, as the
 * client decrypts it.
 */
public final class LiveStream {
	public static final int SEGMENT_SECONDS = 2;
	static final int PLAYLIST_LENGTH = 3;
	static final int PACKETS = 16;

	final String id;
	final String name;
	/** 0 none, 1 COMMON, 2 USER_AUTH */
	final int authMode;
	/** AES-128 or CHACHA, for channels with an auth mode */
	final String method;
	final String[] programmes;
	volatile int msgType = 0;
	volatile int seqType = 1;
	private final long start;
	private final byte[] key = new byte[16];

	LiveStream(String id, String name, int authMode, String method, long start, String... programmes) {
		this.id = id;
		this.name = name;
		this.authMode = authMode;
		this.method = method;
		this.start = start;
		this.programmes = programmes;
		new SecureRandom().nextBytes(key);
	}

	/** The newest segment number at time now (milliseconds). */
	public int newest(long now) {
		return PLAYLIST_LENGTH + (int) ((now - start) / (SEGMENT_SECONDS * 1000L));
	}

	/** index.m3u8, key.bin or NNNNNNNN.ts as served at time now, or null. */
	byte[] file(String name, long now, byte[] mask) {
		if (name.equals("index.m3u8")) {
			return playlist(now).getBytes(StandardCharsets.UTF_8);
		}
		if (name.equals("key.bin")) {
			return authMode == 0 ? null : key.clone();
		}
		if (name.matches("\\d{8}\\.ts")) {
			int n = Integer.parseInt(name.substring(0, 8));
			if (n < 1 || n > newest(now)) {
				return null;
			}
			return authMode == 0 ? segment(n) : encrypt(segment(n), n, mask);
		}
		return null;
	}

	private String playlist(long now) {
		int last = newest(now);
		int first = Math.max(1, last - PLAYLIST_LENGTH + 1);
		StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n")
			.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n')
			.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
		if (authMode != 0) {
			m3u8.append("#EXT-X-KEY:METHOD=").append(method).append(",URI=\"key.bin\"\n");
		}
		for (int n = first; n <= last; n++) {
			m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000,\n")
				.append(String.format("%08d.ts", n)).append('\n');
		}
		return m3u8.toString();
	}

	/**
	 * Plain segment n: PACKETS transport stream packets of 188 bytes on PID 0x100, each saying
	 * which channel, segment and packet it is.
	 */
	public byte[] segment(int n) {
		byte[] ts = new byte[PACKETS * 188];
		for (int i = 0; i < PACKETS; i++) {
			int at = i * 188;
			ts[at] = 0x47;
			ts[at + 1] = (byte) (i == 0 ? 0x41 : 0x01);
			ts[at + 2] = 0x00;
			ts[at + 3] = (byte) (0x10 | (n * PACKETS + i) & 0x0f);
			byte[] label = ("ch=" + id + " seg=" + n + " pkt=" + i + " ").getBytes(StandardCharsets.US_ASCII);
			for (int j = 4; j < 188; j++) {
				ts[at + j] = j - 4 < label.length ? label[j - 4] : (byte) 0xff;
			}
		}
		return ts;
	}

	private byte[] encrypt(byte[] plain, int n, byte[] mask) {
		byte[] segmentKey = new byte[16];
		byte[] iv = new byte[16];
		for (int i = 0; i < 16; i++) {
			segmentKey[i] = (byte) (key[i] ^ mask[i]);
		}
		iv[12] = (byte) (n >>> 24);
		iv[13] = (byte) (n >>> 16);
		iv[14] = (byte) (n >>> 8);
		iv[15] = (byte) n;
		if (method.equals("CHACHA")) {
			ChaChaEngine chacha = new ChaChaEngine(20);
			chacha.init(true, new ParametersWithIV(new KeyParameter(segmentKey), new byte[8]));
			byte[] encrypted = new byte[plain.length];
			chacha.processBytes(plain, 0, plain.length, encrypted, 0);
			return encrypted;
		}
		try {
			// PKCS5Padding is PKCS#7 for 16-byte blocks
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(segmentKey, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(plain);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
