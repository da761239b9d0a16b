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

    private static int statusCodeOf(ChannelStatus channelstatus) {
        int msgType = channelstatus.getMsgType();
        if (msgType == 1 || msgType == 3 || msgType == 2 || msgType == 4) {
            return msgType;
        } else {
            return 0;
        }
    }

    private void applyStatuses(Map statuses) {
        NBPConfig.authTypes.clear();
        ChannelStatus channelstatus;
        String serviceId;
        int code;
        NBPAuthType nbpauthtype;
        for (Iterator iterator = channelStatuses.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            channelstatus = (ChannelStatus) entry.getValue();
            serviceId = (String) entry.getKey();
            code = statusCodeOf(channelstatus);
            nbpauthtype = NBPAuthType.NONE;
            switch (channelstatus.getAuthMode()) {
                case 1:
                    nbpauthtype = NBPAuthType.COMMON;
                    break;

                case 2:
                    nbpauthtype = NBPAuthType.USER_AUTH;
                    break;
            }
            NBPConfig.authTypes.put(serviceId, nbpauthtype);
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

            if (channelstatus.getMsgType() == 9) {
                statuses.put(serviceId, StreamState.NO_ENTITLE);
                continue;
            }
            switch (channelstatus.getSeqType()) {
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

    private static int parseLeadingInt(String s) {
        if (s == null) {
            return 0;
        }

        try {
            StringBuilder stringbuilder = new StringBuilder();
            char[] chars = s.trim().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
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

    protected final Map parseStatus(String url) {
        XmlPullParser xmlpullparser;
        byte[] data = HttpDownloader.download(url, 5000);
        if (data != null) {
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

        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        try {
            xmlpullparser.setInput(bytearrayinputstream, "UTF-8");
            int eventType = xmlpullparser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)  {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        channelStatuses = new HashMap();
                        status = new VideoStatus();
                        break;

                    case XmlPullParser.START_TAG:
                        if ("vstatus".equals(xmlpullparser.getName())) {
                            status.setLocked(parseLeadingInt(xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "locked")) == 1);
                            status.setKicked(parseLeadingInt(xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "kicked")) == 1);
                            status.setSearching(parseLeadingInt(xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "search")) == 1);
                            break;
                        }
                        if ("status".equals(xmlpullparser.getName())) {
                            ChannelStatus channelstatus = new ChannelStatus();
                            channelstatus.setMsgType(parseLeadingInt(xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "msgtype")));
                            channelstatus.setSeqType(parseLeadingInt(xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "seqtype")));
                            int authAndMedia = parseLeadingInt(xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "mediatype"));
                            // High nibble: auth mode, low nibble: media type
                            channelstatus.setAuthMode(authAndMedia / 16);
                            channelstatus.setMediaType(authAndMedia % 16);
                            channelStatuses.put(xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "channel"), channelstatus);
                        }
                        break;
                }
                eventType = xmlpullparser.next();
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
