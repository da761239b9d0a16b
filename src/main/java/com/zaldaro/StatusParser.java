/*
 * Turns an XML status feed into a map of StreamState values. Key "0" holds the overall state, and
 * every other key is a channel ID holding that channel's state. parseStatus downloads and parses
 * the feed into the VideoStatus and per-channel ChannelStatus fields. computeStatusCode then ranks
 * the overall condition, and applyStatuses maps each channel while refilling NBPConfig.authTypes.
 * The two fields survive between calls. When a download fails, the map is rebuilt from the last
 * parsed feed, and NO_SIGNAL is returned only when nothing usable has been parsed.
 */
package com.zaldaro;

import android.util.Xml;

import com.jalnobex.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class StatusParser {

    /**
     * Maps channel ID to ChannelStatus from the latest parse. It is null before any parse and
     * after a failed one.
     */
    private Map channelStatuses;
    /**
     * Holds the device-wide flags from the vstatus element and has the same lifetime as
     * channelStatuses.
     */
    private VideoStatus status;

    /**
     * Checks in priority order: searching gives 0xe1 (225), and not locked gives 0xe2 (226). Next,
     * the first channel whose message type is 1 to 4 returns that type. Then kicked gives 0xe3
     * (227), else 0. For a locked, non-searching device with one channel of message type 3, the
     * result is 3, which parseStatus maps to NO_SMART_CARD. HashMap iteration order decides which
     * channel comes first when several qualify.
     */
    private int computeStatusCode() {
        if (status.isSearching()) {
            return 0xe1;
        }
        if (!status.isLocked()) {
            return 0xe2;
        }
        Iterator iterator;
        int code;
        if (channelStatuses != null) {
            for (iterator = channelStatuses.entrySet().iterator(); iterator.hasNext(); ) {
                code = statusCodeOf((ChannelStatus) ((Map.Entry) iterator.next()).getValue());
                if (code != 0) {
                    return code;
                }
            }

        }
        if (status.isKicked()) {
            return 0xe3;
        } else {
            return 0;
        }
    }

    /**
     * Only message types 1 to 4 count here. Any other value, including 9, gives 0 and is left to
     * applyStatuses.
     */
    private static int statusCodeOf(ChannelStatus channelStatus) {
        int msgType = channelStatus.getMsgType();
        if (msgType == 1 || msgType == 3 || msgType == 2 || msgType == 4) {
            return msgType;
        } else {
            return 0;
        }
    }

    /**
     * Reads the channelStatuses field, which callers check for null, and writes into the given
     * map. NBPConfig.authTypes is cleared first, then every channel gets an entry there. Auth mode
     * 1 becomes COMMON, 2 becomes USER_AUTH, and anything else becomes NONE.
     */
    private void applyStatuses(Map statuses) {
        NBPConfig.authTypes.clear();
        ChannelStatus channelStatus;
        String serviceId;
        int code;
        NBPAuthType authType;
        for (Iterator iterator = channelStatuses.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            channelStatus = (ChannelStatus) entry.getValue();
            serviceId = (String) entry.getKey();
            code = statusCodeOf(channelStatus);
            authType = NBPAuthType.NONE;
            switch (channelStatus.getAuthMode()) {
                case 1:
                    authType = NBPAuthType.COMMON;
                    break;

                case 2:
                    authType = NBPAuthType.USER_AUTH;
                    break;
            }
            NBPConfig.authTypes.put(serviceId, authType);
            // Error message types take priority over everything else. 1 or 2 gives
            // INCORRECT_SMART_CARD, 3 gives NO_SMART_CARD and 4 gives INVALID_OPERATOR.
            if (code != 0) {
                switch (code) {
                    case 1:
                    case 2:
                        statuses.put(serviceId, StreamState.INCORRECT_SMART_CARD);
                        continue;

                    case 3:
                        statuses.put(serviceId, StreamState.NO_SMART_CARD);
                        break;

                    case 4:
                        statuses.put(serviceId, StreamState.INVALID_OPERATOR);
                        break;
                }
                continue;
            }

            // Message type 9 gives NO_ENTITLE. Otherwise the sequence type decides, and any value
            // other than 0, 1 or 2 leaves the channel out of the map.
            if (channelStatus.getMsgType() == 9) {
                statuses.put(serviceId, StreamState.NO_ENTITLE);
                continue;
            }
            switch (channelStatus.getSeqType()) {
                case 0:
                    statuses.put(serviceId, StreamState.NO_SEGMENTS);
                    break;

                case 1:
                    statuses.put(serviceId, StreamState.NORMAL);
                    break;

                case 2:
                    statuses.put(serviceId, StreamState.DATA_BUFFERING);
                    break;
            }
        }

    }

    /**
     * Reads the digits at the start of the trimmed text, so " 12ab" gives 12. Null gives 0. Text
     * starting with a non-digit, such as "-1" or "abc", leaves an empty digit string that makes
     * parseInt throw, so it gives 0. Digit runs beyond int range also give 0.
     */
    private static int parseLeadingInt(String s) {
        if (s == null) {
            return 0;
        }

        try {
            StringBuilder digits = new StringBuilder();
            char[] chars = s.trim().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (c < '0' || c > '9') {
                    break;
                }
                digits.append(c);
            }

            return Integer.parseInt(digits.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    protected final Map parseStatus(String url) {
        XmlPullParser parser;
        byte[] data = HttpDownloader.download(url, 5000);
        if (data != null) {
            parser = Xml.newPullParser();
        } else {
			// The download failed, so the result is built from the fields of the previous parse
			// and nothing new is read.
			HashMap statuses = new HashMap();
			if (status == null && channelStatuses == null) {
				statuses.put("0", StreamState.NO_SIGNAL);
			} else {
				if (status != null) {
					switch (computeStatusCode()) {
						case 0:
							statuses.put("0", StreamState.NORMAL);
							break;

						case 1:
						case 2:
							statuses.put("0", StreamState.INCORRECT_SMART_CARD);
							break;

						case 3:
							statuses.put("0", StreamState.NO_SMART_CARD);
							break;

						case 4:
							statuses.put("0", StreamState.INVALID_OPERATOR);
							break;

						case 225:
							statuses.put("0", StreamState.SEARCHING);
							break;

						case 226:
							statuses.put("0", StreamState.NO_SIGNAL);
							break;

						case 227:
							statuses.put("0", StreamState.KICKED);
							break;
					}
				}
				if (channelStatuses != null) {
					applyStatuses(statuses);
				}
			}
			return statuses;
        }

        try {
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)  {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Both fields are replaced at document start, so state from an earlier
                        // feed never mixes with this one.
                        channelStatuses = new HashMap();
                        status = new VideoStatus();
                        break;

                    case XmlPullParser.START_TAG:
                        if ("vstatus".equals(parser.getName())) {
                            // Each flag is true only when its attribute parses to exactly 1. A
                            // missing attribute reads as 0.
                            status.setLocked(parseLeadingInt(parser.getAttributeValue(parser.getNamespace(), "locked")) == 1);
                            status.setKicked(parseLeadingInt(parser.getAttributeValue(parser.getNamespace(), "kicked")) == 1);
                            status.setSearching(parseLeadingInt(parser.getAttributeValue(parser.getNamespace(), "search")) == 1);
                            break;
                        }
                        if ("status".equals(parser.getName())) {
                            ChannelStatus channelStatus = new ChannelStatus();
                            channelStatus.setMsgType(parseLeadingInt(parser.getAttributeValue(parser.getNamespace(), "msgtype")));
                            channelStatus.setSeqType(parseLeadingInt(parser.getAttributeValue(parser.getNamespace(), "seqtype")));
                            // Example: a value of 35 gives an auth mode of 35 / 16 = 2 and a media
                            // type of 35 % 16 = 3.
                            int authAndMedia = parseLeadingInt(parser.getAttributeValue(parser.getNamespace(), "mediatype"));
                            // High nibble: auth mode, low nibble: media type
                            channelStatus.setAuthMode(authAndMedia / 16);
                            channelStatus.setMediaType(authAndMedia % 16);
                            // Keyed by the channel attribute. If a channel ID repeats, the last
                            // status element for it is kept.
                            channelStatuses.put(parser.getAttributeValue(parser.getNamespace(), "channel"), channelStatus);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any parse error discards both fields. The result then becomes NO_SIGNAL, and the
            // next failed download has nothing to reuse.
            status = null;
            channelStatuses = null;
        }
		HashMap statuses = new HashMap();
		// Key "0" holds the overall state. Channel entries from applyStatuses are added beside it.
		if (status == null && channelStatuses == null) {
			statuses.put("0", StreamState.NO_SIGNAL);
		} else {
			if (status != null) {
				switch (computeStatusCode()) {
					case 0:
						statuses.put("0", StreamState.NORMAL);
						break;

					case 1:
					case 2:
						statuses.put("0", StreamState.INCORRECT_SMART_CARD);
						break;

					case 3:
						statuses.put("0", StreamState.NO_SMART_CARD);
						break;

					case 4:
						statuses.put("0", StreamState.INVALID_OPERATOR);
						break;

					case 225:
						statuses.put("0", StreamState.SEARCHING);
						break;

					case 226:
						statuses.put("0", StreamState.NO_SIGNAL);
						break;

					case 227:
						statuses.put("0", StreamState.KICKED);
						break;
				}
			}
			if (channelStatuses != null) {
				applyStatuses(statuses);
			}
		}
		return statuses;
    }
}
