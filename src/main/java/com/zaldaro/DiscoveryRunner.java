/*
 * Starts the searcher's UPnP control point on its own thread with the gateway search target,
 * printing and swallowing any exception.
 */
package com.zaldaro;

final class DiscoveryRunner implements Runnable {
	final NBPDeviceSearcher searcher;
	DiscoveryRunner(NBPDeviceSearcher searcher) {
		this.searcher = searcher;
	}
	
    @Override
    public final void run() {
    	try {
			if (searcher.controlPoint != null) {
				searcher.controlPoint.start("urn:nstv:device:nbpvg:");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
