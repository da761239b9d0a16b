package com.zaldaro;

import java.util.Map;

/**
 * Reloads gateway status into NBPConfig.serviceStatus until stopPolling is called.
 */
final class StatusPollThread extends Thread {
	private volatile boolean running;

	public StatusPollThread(String name) {
		running = false;
		setName(name);
	}
	
	public final void stopPolling() {
		running = false;
	}
	
	/**
	 * running is set here, not in run, so that a stopPolling that comes before run still ends it.
	 */
	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}

	public final boolean isRunning() {
		return running;
	}
	
	@Override
	public final void run() {
		super.run();
		
		while (running) {
			if (NBPConfig.vgInfo != null) {
				StatusParser parser = new StatusParser();
				Map statusMap = parser.parseStatus(NBPConfig.getStatusUrl());
				// A failed parse keeps the previous statuses. A successful one replaces the whole
				// map under its lock.
				if (statusMap != null) {
					synchronized(NBPConfig.serviceStatus) {
						NBPConfig.serviceStatus.clear();
						NBPConfig.serviceStatus.putAll(statusMap);
					}
				}
			}
			try {
				// Pauses 5 milliseconds between polls.
				sleep(5);
			} catch (Exception e) {
			}
		}
	}
}
