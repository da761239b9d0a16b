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

    protected final List parseChannels(String s) {
        NBPConfig.serviceUrls.clear();
        (new StatusParser()).parseStatus(NBPConfig.getStatusUrl());
        byte abyte0[] = HttpDownloader.download(s, 5000);
        if (abyte0 == null) {
            return null;
        }
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        XmlPullParser xmlpullparser = Xml.newPullParser();
        try {
            xmlpullparser.setInput(bytearrayinputstream, "UTF-8");
        } catch (XmlPullParserException xmlpullparserexception) {
            return null;
        }
        try {
            NBPChannelInfo nbpchannelinfo = null;
            for (int i = xmlpullparser.getEventType(); i != 1; i = xmlpullparser.next()) {
                switch (i) {
                    case 0:
                        channels = new ArrayList();
                        break;
                    case 2:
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
                                    String s1 = xmlpullparser.getAttributeValue(j);
                                    nbpchannelinfo.setServiceID(s1);
                                    NBPAuthType nbpauthtype = (NBPAuthType)NBPConfig.authTypes.get(s1);
                                    if (nbpauthtype == null)
                                        nbpauthtype = NBPAuthType.NONE;
                                    nbpchannelinfo.setAuthType(nbpauthtype);
                                }
                            }
                        }
                        break;
                    case 3:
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
