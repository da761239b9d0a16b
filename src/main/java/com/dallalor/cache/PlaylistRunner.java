/*
 * Runs the reload loop for one M3u8Downloader: it fetches the playlist, parses it with the last
 * stored segment number, then waits, polling the stop flag.
 */
package com.dallalor.cache;

import com.jalnobex.HttpDownloader;

final class PlaylistRunner implements Runnable {

	final M3u8Downloader loader;

	PlaylistRunner(M3u8Downloader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		int sequence = 0;
		while (!loader.stopped) {
			long begin = System.currentTimeMillis();
			byte[] buffer = HttpDownloader.download(loader.url, 3000);
			sequence = loader.parseSegments(buffer, sequence);
			// reload the playlist after half a segment duration
			int delay = loader.segmentDuration * 1000 / 2;
			while ((System.currentTimeMillis() - begin < delay)
					&& (!loader.stopped)) {
				try {
					// Short sleeps let a stop end the wait within about 20 ms.
					Thread.sleep(20L);
				} catch (Exception e) {
				}
			}
		}
	}
}
