package com.zaldaro;

/**
 * Looks for a gateway without UPnP: each candidate "host:port" of the system property
 * "zaldaro.vg.candidates" (comma separated) is asked for its version.xml, and the first that
 * names a device ID is taken. Without the property nothing is probed.
 */
final class VGProbe {
	static final String CANDIDATES = "zaldaro.vg.candidates";

	NBPVGInfo probe() {
		String candidates = System.getProperty(CANDIDATES, "").trim();
		if (candidates.length() == 0) {
			return null;
		}
		for (String candidate : candidates.split(",")) {
			int colon = candidate.lastIndexOf(':');
			if (colon <= 0) {
				continue;
			}
			NBPVGInfo info = new NBPVGInfo();
			try {
				info.setPort(Integer.parseInt(candidate.substring(colon + 1).trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			info.setIPAddr(candidate.substring(0, colon).trim());
			if (info.getDevID() != null) {
				return info;
			}
		}
		return null;
	}
}
