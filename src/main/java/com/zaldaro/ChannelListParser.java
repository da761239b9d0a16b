/*
 * Downloads an XML channel list and turns each item element into an NBPChannelInfo. It returns
 * them as a list, or null when the download or parse fails. Before reading the list it runs a
 * StatusParser on the status feed, which can refill NBPConfig.authTypes. Item parsing then looks
 * up each channel's auth type there. As each item closes, the service ID and play URL pair is
 * recorded in NBPConfig.serviceUrls. The channels field holds the list built by the latest call.
 */
package com.zaldaro;

import android.util.Xml;

import com.jalnobex.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ChannelListParser {

    private List channels;

    protected ChannelListParser() {
    }

    protected final List parseChannels(String url) {
        // serviceUrls is cleared and the status feed is parsed first, so the auth-type lookups
        // below see data from this call. The status map returned by parseStatus is not used here.
        NBPConfig.serviceUrls.clear();
        (new StatusParser()).parseStatus(NBPConfig.getStatusUrl());
        byte[] data = HttpDownloader.download(url, 5000);
        if (data == null) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
        } catch (XmlPullParserException e) {
            return null;
        }
        try {
            NBPChannelInfo channel = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created on the start-document event, so a document with no
                        // items yields an empty list rather than null.
                        channels = new ArrayList();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("item".equalsIgnoreCase(parser.getName())) {
                            channel = new NBPChannelInfo();
                            // Attribute names are compared ignoring case. cover sets the logo URL,
                            // link the play URL and servicename the service name. serviceid or
                            // title sets the service ID together with its auth type, which is NONE
                            // when NBPConfig.authTypes has no entry. If both serviceid and title
                            // appear, the later attribute's value is kept.
                            for (int j = 0; j < parser.getAttributeCount(); j++)
                            {
                                if (parser.getAttributeName(j).equalsIgnoreCase("cover"))
                                {
                                    channel.setLogoUrl(parser.getAttributeValue(j));
                                    continue;
                                }
                                if (parser.getAttributeName(j).equalsIgnoreCase("link"))
                                    channel.setPlayUrl(parser.getAttributeValue(j));
                                else
                                if (!parser.getAttributeName(j).equalsIgnoreCase("serviceid") && !parser.getAttributeName(j).equalsIgnoreCase("title"))
                                {
                                    if (parser.getAttributeName(j).equalsIgnoreCase("servicename"))
                                        channel.setServiceName(parser.getAttributeValue(j));
                                } else
                                {
                                    String serviceId = parser.getAttributeValue(j);
                                    channel.setServiceID(serviceId);
                                    NBPAuthType authType = (NBPAuthType)NBPConfig.authTypes.get(serviceId);
                                    if (authType == null)
                                        authType = NBPAuthType.NONE;
                                    channel.setAuthType(authType);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("item".equalsIgnoreCase(parser.getName())) {
                            // Each closed item is registered and added to the list. channel is
                            // then reset so the next item starts from a new object.
                            NBPConfig.serviceUrls.put(channel.getServiceID(), channel.getPlayUrl());
                            channels.add(channel);
                            channel = null;
                        }
                        break;
                    default:
                        break;
                }
            }
            return channels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
