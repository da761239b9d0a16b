package com.zaldaro;

import android.util.Xml;

import com.jalnobex.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class StatusParser {

    private Map channelStatuses;
    private VideoStatus status;

    private int computeStatusCode() {
        if (status.isSearching()) {
            return 0xe1;
        }
        if (!status.isLocked()) {
            return 0xe2;
        }
        Iterator iterator;
        int i;
        if (channelStatuses != null) {
            for (iterator = channelStatuses.entrySet().iterator(); iterator.hasNext(); ) {
                i = statusCodeOf((ChannelStatus) ((java.util.Map.Entry) iterator.next()).getValue());
                if (i != 0) {
                    return i;
                }
            }

        }
        if (status.isKicked()) {
            return 0xe3;
        } else {
            return 0;
        }
    }

    private static int statusCodeOf(ChannelStatus channelstatus) {
        int i = channelstatus.getMsgType();
        if (i == 1 || i == 3 || i == 2 || i == 4) {
            return i;
        } else {
            return 0;
        }
    }

    private void applyStatuses(Map map) {
        NBPConfig.authTypes.clear();
        ChannelStatus channelstatus;
        String s;
        int i;
        NBPAuthType nbpauthtype;
        for (Iterator iterator = channelStatuses.entrySet().iterator(); iterator.hasNext(); ) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            channelstatus = (ChannelStatus) entry.getValue();
            s = (String) entry.getKey();
            i = statusCodeOf(channelstatus);
            nbpauthtype = NBPAuthType.NONE;
            switch (channelstatus.getAuthMode()) {
                case 1:
                    nbpauthtype = NBPAuthType.COMMON;
                    break;

                case 2:
                    nbpauthtype = NBPAuthType.USER_AUTH;
                    break;
            }
            NBPConfig.authTypes.put(s, nbpauthtype);
            if (i != 0) {
                switch (i) {
                    case 1:
                    case 2:
                        map.put(s, StreamState.INCORRECT_SMART_CARD);
                        continue;

                    case 3:
                        map.put(s, StreamState.NO_SMART_CARD);
                        break;

                    case 4:
                        map.put(s, StreamState.INVALID_OPERATOR);
                        break;
                }
                continue;
            }

            if (channelstatus.getMsgType() == 9) {
                map.put(s, StreamState.NO_ENTITLE);
                continue;
            }
            switch (channelstatus.getSeqType()) {
                case 0:
                    map.put(s, StreamState.NO_SEGMENTS);
                    break;

                case 1:
                    map.put(s, StreamState.NORMAL);
                    break;

                case 2:
                    map.put(s, StreamState.DATA_BUFFERING);
                    break;
            }
        }

    }

    private static int parseLeadingInt(String s) {
        if (s == null) {
            return 0;
        }

        try {
            StringBuilder stringbuilder = new StringBuilder();
            char ac[] = s.trim().toCharArray();
            char ac1[] = ac;
            int i = ac1.length;
            for (int j = 0; j < i; j++) {
                char c = ac1[j];
                if (c < '0' || c > '9') {
                    break;
                }
                stringbuilder.append(c);
            }

            return Integer.parseInt(stringbuilder.toString());
        } catch (Exception exception) {
            return 0;
        }
    }

    protected final Map parseStatus(String s) {
        XmlPullParser xmlpullparser;
        byte abyte0[] = HttpDownloader.download(s, 5000);
        if (abyte0 != null) {
            xmlpullparser = Xml.newPullParser();
        } else {
			HashMap hashmap = new HashMap();
			if (status == null && channelStatuses == null) {
				hashmap.put("0", StreamState.NO_SIGNAL);
			} else {
				if (status != null) {
					switch (computeStatusCode()) {
						case 0:
							hashmap.put("0", StreamState.NORMAL);
							break;

						case 1:
						case 2:
							hashmap.put("0", StreamState.INCORRECT_SMART_CARD);
							break;

						case 3:
							hashmap.put("0", StreamState.NO_SMART_CARD);
							break;

						case 4:
							hashmap.put("0", StreamState.INVALID_OPERATOR);
							break;

						case 225:
							hashmap.put("0", StreamState.SEARCHING);
							break;

						case 226:
							hashmap.put("0", StreamState.NO_SIGNAL);
							break;

						case 227:
							hashmap.put("0", StreamState.KICKED);
							break;
					}
				}
				if (channelStatuses != null) {
					applyStatuses(hashmap);
				}
			}
			return hashmap;
        }

        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        try {
            xmlpullparser.setInput(bytearrayinputstream, "UTF-8");
            XmlPullParser xmlpullparser1 = xmlpullparser;
            int i = xmlpullparser1.getEventType();
            while (i != 1)  {
                switch (i) {
                    case 0:
                        channelStatuses = new HashMap();
                        status = new VideoStatus();
                        break;

                    case 2:
                        if ("vstatus".equals(xmlpullparser1.getName())) {
                            status.setLocked(parseLeadingInt(xmlpullparser1.getAttributeValue(xmlpullparser1.getNamespace(), "locked")) == 1);
                            status.setKicked(parseLeadingInt(xmlpullparser1.getAttributeValue(xmlpullparser1.getNamespace(), "kicked")) == 1);
                            status.setSearching(parseLeadingInt(xmlpullparser1.getAttributeValue(xmlpullparser1.getNamespace(), "search")) == 1);
                            break;
                        }
                        if ("status".equals(xmlpullparser1.getName())) {
                            ChannelStatus channelstatus = new ChannelStatus();
                            channelstatus.setMsgType(parseLeadingInt(xmlpullparser1.getAttributeValue(xmlpullparser1.getNamespace(), "msgtype")));
                            channelstatus.setSeqType(parseLeadingInt(xmlpullparser1.getAttributeValue(xmlpullparser1.getNamespace(), "seqtype")));
                            int j = parseLeadingInt(xmlpullparser1.getAttributeValue(xmlpullparser1.getNamespace(), "mediatype"));
                            // High nibble: auth mode, low nibble: media type
                            channelstatus.setAuthMode(j / 16);
                            channelstatus.setMediaType(j % 16);
                            channelStatuses.put(xmlpullparser1.getAttributeValue(xmlpullparser1.getNamespace(), "channel"), channelstatus);
                        }
                        break;
                }
                i = xmlpullparser1.next();
            }
        } catch (Exception exception) {
            status = null;
            channelStatuses = null;
        }
		HashMap hashmap = new HashMap();
		if (status == null && channelStatuses == null) {
			hashmap.put("0", StreamState.NO_SIGNAL);
		} else {
			if (status != null) {
				switch (computeStatusCode()) {
					case 0:
						hashmap.put("0", StreamState.NORMAL);
						break;

					case 1:
					case 2:
						hashmap.put("0", StreamState.INCORRECT_SMART_CARD);
						break;

					case 3:
						hashmap.put("0", StreamState.NO_SMART_CARD);
						break;

					case 4:
						hashmap.put("0", StreamState.INVALID_OPERATOR);
						break;

					case 225:
						hashmap.put("0", StreamState.SEARCHING);
						break;

					case 226:
						hashmap.put("0", StreamState.NO_SIGNAL);
						break;

					case 227:
						hashmap.put("0", StreamState.KICKED);
						break;
				}
			}
			if (channelStatuses != null) {
				applyStatuses(hashmap);
			}
		}
		return hashmap;
    }
}
