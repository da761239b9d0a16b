/*
 * Keeps one process-wide pool of six SegmentCache slots and routes per-owner calls to the slot
 * that owner has claimed. A caller claims a slot with allocate, and every other method finds that
 * slot by owner id. When the owner holds no slot, the other methods do nothing or return an empty
 * or false result.
 */
package com.dallalor.cache;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {

	private static CacheManager instance;

	private List caches = new ArrayList();

	private CacheManager() {
		for (int i = 0; i < 6; i++) {
			SegmentCache cache = new SegmentCache();
			cache.reset();
			caches.add(cache);
		}
	}

	public static CacheManager getInstance() {
		// Creation happens under the class lock, so concurrent first calls still produce a single
		// instance.
		synchronized (CacheManager.class) {
			if (instance == null) {
				instance = new CacheManager();
			}
			return instance;
		}
	}

	private SegmentCache findCache(int index) {
		for (int i = 0; i < 6; i++) {
			SegmentCache cache = (SegmentCache) caches.get(i);
			// A slot counts as owned only while finished is true; allocate sets it and reset
			// clears it.
			if ((cache.isFinished()) && (cache.getOwnerId() == index)) {
				return cache;
			}
		}
		return null;
	}

	public final void addSegment(int index, byte[] content, int duration) {
		SegmentCache cache = findCache(index);
		if (cache != null) {
			cache.addSegment(content, duration);
		}
	}

	public final boolean allocate(int owner) {
		// Releasing first means one owner never holds two slots at once.
		release(owner);
		for (int i = 0; i < 6; i++) {
			SegmentCache cache = (SegmentCache) caches.get(i);
			// A free slot is in the state reset leaves: not finished and owner -1.
			if ((!cache.isFinished()) && (-1 == cache.getOwnerId())) {
				cache.markFinished();
				cache.setOwnerId(owner);
				return true;
			}
		}
		// Returns false when all six slots are owned.
		return false;
	}

	public final byte[] readSegment(int index, int sequence) {
		SegmentCache cache = findCache(index);
		if (cache != null) {
			return cache.readSegment(sequence);
		}
		return new byte[0];
	}

	public final void release(int index) {
		SegmentCache cache = findCache(index);
		if (cache != null) {
			cache.reset();
		}
	}

	public final boolean canAccept(int index) {
		SegmentCache cache = findCache(index);
		if (cache != null) {
			return cache.hasRoom();
		}
		return false;
	}

	public final String buildPlaylist(int index) {
		SegmentCache cache = findCache(index);
		if (cache != null) {
			return cache.buildPlaylist();
		}
		return "";
	}
}
