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
        NBPConfig.serviceUrls.clear();
        (new StatusParser()).parseStatus(NBPConfig.getStatusUrl());
        byte[] data = HttpDownloader.download(url, 5000);
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        XmlPullParser xmlpullparser = Xml.newPullParser();
        try {
            xmlpullparser.setInput(bytearrayinputstream, "UTF-8");
        } catch (XmlPullParserException xmlpullparserexception) {
            return null;
        }
        try {
            NBPChannelInfo nbpchannelinfo = null;
            for (int eventType = xmlpullparser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlpullparser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        channels = new ArrayList();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("item".equalsIgnoreCase(xmlpullparser.getName())) {
                            nbpchannelinfo = new NBPChannelInfo();
                            for (int j = 0; j < xmlpullparser.getAttributeCount(); j++)
                            {
                                if (xmlpullparser.getAttributeName(j).equalsIgnoreCase("cover"))
                                {
                                    nbpchannelinfo.setLogoUrl(xmlpullparser.getAttributeValue(j));
                                    continue;
                                }
                                if (xmlpullparser.getAttributeName(j).equalsIgnoreCase("link"))
                                    nbpchannelinfo.setPlayUrl(xmlpullparser.getAttributeValue(j));
                                else
                                if (!xmlpullparser.getAttributeName(j).equalsIgnoreCase("serviceid") && !xmlpullparser.getAttributeName(j).equalsIgnoreCase("title"))
                                {
                                    if (xmlpullparser.getAttributeName(j).equalsIgnoreCase("servicename"))
                                        nbpchannelinfo.setServiceName(xmlpullparser.getAttributeValue(j));
                                } else
                                {
                                    String serviceId = xmlpullparser.getAttributeValue(j);
                                    nbpchannelinfo.setServiceID(serviceId);
                                    NBPAuthType nbpauthtype = (NBPAuthType)NBPConfig.authTypes.get(serviceId);
                                    if (nbpauthtype == null)
                                        nbpauthtype = NBPAuthType.NONE;
                                    nbpchannelinfo.setAuthType(nbpauthtype);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("item".equalsIgnoreCase(xmlpullparser.getName())) {
                            NBPConfig.serviceUrls.put(nbpchannelinfo.getServiceID(), nbpchannelinfo.getPlayUrl());
                            channels.add(nbpchannelinfo);
                            nbpchannelinfo = null;
                        }
                        break;
                    default:
                        break;
                }
            }
            return channels;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
