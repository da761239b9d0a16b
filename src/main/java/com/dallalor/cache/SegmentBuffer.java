/*
 * Holds one segment in a fixed 1048576-byte array that is reused across writes. setData copies at
 * most that many bytes, and getData returns a new copy of the stored length.
 */
package com.dallalor.cache;

final class SegmentBuffer {

	private byte[] data = new byte[1048576];

	private int length = 0;

	public final void setData(byte[] value) {
		if (value == null) {
			length = 0;
		} else {
			int limit = 1048576;
			if (value.length <= limit) {
				limit = value.length;
			}
			System.arraycopy(value, 0, data, 0, limit);
			length = limit;
		}
	}

	public final byte[] getData() {
		byte[] result = new byte[length];
		System.arraycopy(data, 0, result, 0, length);
		return result;
	}
}
