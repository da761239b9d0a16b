/*
 * Keeps the newest segments of one owner in a ring of four reusable buffers, plus a matching list
 * of playlist entries. It builds a local playlist from these entries. Segments get consecutive
 * numbers from sequence. readSegment records how far a reader has got, and hasRoom refuses new
 * writes once four unread segments are held.
 */
package com.dallalor.cache;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.jalnobex.SegmentCodec;

final class SegmentCache {

	/**
	 * The lock is static, so every SegmentCache shares it and all slots serialize on it.
	 */
	private static Lock lock = new ReentrantLock();

	private int capacity = 4;

	private int sequence;

	private int readIndex;

	private int ownerId;

	private boolean finished;

	private List segments;

	private List buffers;

	public SegmentCache() {
		segments = new ArrayList();
		buffers = new ArrayList();
		for (int i = 0; i < capacity; i++) {
			buffers.add(new SegmentBuffer());
		}
	}

	public final void reset() {
		lock.lock();
		try {
			sequence = 0;
			readIndex = 0;
			ownerId = -1;
			finished = false;
			segments.clear();
			for (int i = 0; i < capacity; i++) {
				((SegmentBuffer) buffers.get(i)).setData(null);
			}
		} finally {
			lock.unlock();
		}
	}

	public final void setOwnerId(int value) {
		lock.lock();
		try {
			ownerId = value;
		} finally {
			lock.unlock();
		}
	}

	public final void addSegment(byte[] content, int duration) {
		lock.lock();
		try {
			int index = this.sequence;
			String format = "0000";
			DecimalFormat ownerFormat = new DecimalFormat(format);
			format = ownerFormat.format(ownerId);
			// Segment 5 goes to buffer 1, overwriting segment 1, whose entry the size check below
			// drops.
			int position = index % capacity;
			((SegmentBuffer) buffers.get(position)).setData(content);
			// The entry names the segment by owner id padded to four digits followed by its
			// number, so owner 3, segment 12 gives 000312.ts.
			segments.add("#EXTINF:" + duration + "," + "\n" + format + index
					+ ".ts" + "\n");
			if (segments.size() > capacity) {
				segments.remove(0);
			}
			sequence += 1;
			if (sequence >= Integer.MAX_VALUE) {
				sequence = 0;
			}
		} finally {
			lock.unlock();
		}
	}

	public final int getOwnerId() {
		lock.lock();
		try {
			return ownerId;
		} finally {
			lock.unlock();
		}
	}

	public final byte[] readSegment(int input) {
		if (input < 0) {
			return new byte[0];
		}
		lock.lock();
		byte[] result;
		try {
			// The reader passes a segment number, and the modulo picks its buffer; readIndex then
			// points just past it.
			int i = input % capacity;
			result = ((SegmentBuffer) buffers.get(i)).getData();
			readIndex = (input + 1);
		} finally {
			lock.unlock();
		}
		return result;
	}

	public final void markFinished() {
		lock.lock();
		try {
			finished = true;
		} finally {
			lock.unlock();
		}
	}

	public final boolean isFinished() {
		lock.lock();
		try {
			return finished;
		} finally {
			lock.unlock();
		}
	}

	public final boolean hasRoom() {
		lock.lock();
		try {
			// For example, sequence 7 and readIndex 3 differ by 4, so there is no room.
			return sequence - readIndex < capacity;
		} finally {
			lock.unlock();
		}
	}

	public final String buildPlaylist() {
		lock.lock();
		String header = "#EXTM3U\n";
		try {
			// After six segments the entries hold 2 to 5, so the media sequence is 6 − 4 = 2,
			// clamped to 0 before four segments exist.
			int targetSequence = sequence - capacity;
			if (targetSequence < 0) {
				targetSequence = 0;
			}
			// The target duration is the largest EXTINF value in the entries, but never below 4.
			int max = 4;
			for (int i = 0; i < segments.size(); i++) {
				String item = (String) segments.get(i);
				// substring(8) skips "#EXTINF:", and parseNumber reads the duration.
				int duration = SegmentCodec
						.parseNumber(item.substring(8));
				if (duration > max) {
					max = duration;
				}
			}
			StringBuilder builder = new StringBuilder();
			builder.append(header);
			builder.append("#EXT-X-VERSION:3\n");
			builder.append("#EXT-X-TARGETDURATION:");
			builder.append(max);
			builder.append("\n");
			builder.append("#EXT-X-MEDIA-SEQUENCE:");
			builder.append(targetSequence);
			builder.append("\n");
			for (int it = 0; it < segments.size(); it++) {
				builder.append((String) segments.get(it));
			}
			return builder.toString();
		} finally {
			lock.unlock();
		}
	}
}
