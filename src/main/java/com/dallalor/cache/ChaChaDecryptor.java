package com.dallalor.cache;

/**
 * ChaCha20 with a 128-bit key ("expand 16-byte k"), a zero 64-bit nonce and the block counter
 * starting at 0. Encryption and decryption are the same XOR with the key stream.
 */
final class ChaChaDecryptor {

	private ChaChaDecryptor() {
	}

	/**
	 * The first length bytes of data, decrypted with the 16-byte key.
	 */
	static byte[] decrypt(byte[] key, byte[] data, int length) {
		int[] state = new int[16];
		// "expand 16-byte k", little-endian words
		state[0] = 0x61707865;
		state[1] = 0x3120646e;
		state[2] = 0x79622d36;
		state[3] = 0x6b206574;
		for (int i = 0; i < 4; i++) {
			state[4 + i] = littleEndian(key, i * 4);
			state[8 + i] = state[4 + i];
		}
		// words 12-13: block counter, 14-15: nonce (zero)
		byte[] result = new byte[length];
		byte[] block = new byte[64];
		for (int offset = 0; offset < length; offset += 64) {
			keyStream(state, block);
			for (int i = 0; i < 64 && offset + i < length; i++) {
				result[offset + i] = (byte) (data[offset + i] ^ block[i]);
			}
			if (++state[12] == 0) {
				state[13]++;
			}
		}
		return result;
	}

	private static void keyStream(int[] state, byte[] out) {
		int[] x = state.clone();
		for (int round = 0; round < 20; round += 2) {
			quarterRound(x, 0, 4, 8, 12);
			quarterRound(x, 1, 5, 9, 13);
			quarterRound(x, 2, 6, 10, 14);
			quarterRound(x, 3, 7, 11, 15);
			quarterRound(x, 0, 5, 10, 15);
			quarterRound(x, 1, 6, 11, 12);
			quarterRound(x, 2, 7, 8, 13);
			quarterRound(x, 3, 4, 9, 14);
		}
		for (int i = 0; i < 16; i++) {
			int word = x[i] + state[i];
			out[i * 4] = (byte) word;
			out[i * 4 + 1] = (byte) (word >>> 8);
			out[i * 4 + 2] = (byte) (word >>> 16);
			out[i * 4 + 3] = (byte) (word >>> 24);
		}
	}

	private static void quarterRound(int[] x, int a, int b, int c, int d) {
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
	}

	private static int littleEndian(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}
}
