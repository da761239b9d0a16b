package com.zaldaro;

import android.util.Xml;

import com.jalnobex.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EpgParser {

    protected static List loadEpg(String serviceId) {
        byte[] data = HttpDownloader.download(NBPConfig.getBaseUrl() + "/epg/" + serviceId + ".xml", 5000);
        if (data == null) {
            return null;
        } else {
            return parseEpg(data);
        }
    }

    private static List parseEpg(byte[] data) {
        ArrayList arraylist = null;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        XmlPullParser xmlpullparser = Xml.newPullParser();
        try {
            xmlpullparser.setInput(bytearrayinputstream, "UTF-8");
        } catch (XmlPullParserException xmlpullparserexception) {
            xmlpullparserexception.printStackTrace();
            return null;
        }
        try {
            String title = null;
            String date = null;
            String startTime = null;
            String endTime = null;
            for (int eventType = xmlpullparser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlpullparser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        arraylist = new ArrayList();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("programs".equals(xmlpullparser.getName())) {
                            date = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "date");
                        }
                        if (date != null && "program".equals(xmlpullparser.getName())) {
                            startTime = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "starttime");
                            endTime = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "endtime");
                            title = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "title");
                            // Drop the seconds from h:mm:ss times
                            if (startTime != null && startTime.matches("^(\\d+):(\\d{1,2}):(\\d{1,2})$")) {
                                startTime = startTime.substring(0, startTime.lastIndexOf(":"));
                            }
                            if (endTime != null && endTime.matches("^(\\d+):(\\d{1,2}):(\\d{1,2})$")) {
                                endTime = endTime.substring(0, endTime.lastIndexOf(":"));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("program".equals(xmlpullparser.getName()) && date != null && startTime != null && title != null) {
                            NBPEPGInfo nbpepginfo = new NBPEPGInfo();
                            nbpepginfo.setDate(date);
                            nbpepginfo.setProgramName(title);
                            nbpepginfo.setStartTime(startTime);
                            nbpepginfo.setEndTime(endTime);
                            arraylist.add(nbpepginfo);
                        }
                        if ("programs".equals(xmlpullparser.getName()))
                            date = null;
                        break;
                }
            }

            return arraylist;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
