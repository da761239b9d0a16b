package com.zaldaro;

import android.util.Xml;

import com.jalnobex.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EpgParser {

    protected static List loadEpg(String s) {
        byte abyte0[] = HttpDownloader.download((new StringBuilder(String.valueOf(NBPConfig.getBaseUrl()))).append("/epg/").append(s).append(".xml").toString(), 5000);
        if (abyte0 == null) {
            return null;
        } else {
            return parseEpg(abyte0);
        }
    }

    private static List parseEpg(byte abyte0[]) {
        ArrayList arraylist = null;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        XmlPullParser xmlpullparser = Xml.newPullParser();
        try {
            xmlpullparser.setInput(bytearrayinputstream, "UTF-8");
        } catch (XmlPullParserException xmlpullparserexception) {
            xmlpullparserexception.printStackTrace();
            return null;
        }
        try {
            String s = null;
            String s1 = null;
            String s2 = null;
            String s3 = null;
            for (int i = xmlpullparser.getEventType(); i != 1; i = xmlpullparser.next()) {
                switch (i) {
                    case 0:
                        arraylist = new ArrayList();
                        break;
                    case 2:
                        if ("programs".equals(xmlpullparser.getName())) {
                            s1 = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "date");
                        }
                        if (s1 != null && "program".equals(xmlpullparser.getName())) {
                            s2 = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "starttime");
                            s3 = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "endtime");
                            s = xmlpullparser.getAttributeValue(xmlpullparser.getNamespace(), "title");
                            // Drop the seconds from h:mm:ss times
                            if (s2 != null && s2.matches("^(\\d+):(\\d{1,2}):(\\d{1,2})$")) {
                                s2 = s2.substring(0, s2.lastIndexOf(":"));
                            }
                            if (s3 != null && s3.matches("^(\\d+):(\\d{1,2}):(\\d{1,2})$")) {
                                s3 = s3.substring(0, s3.lastIndexOf(":"));
                            }
                        }
                        break;
                    case 3:
                        if ("program".equals(xmlpullparser.getName()) && s1 != null && s2 != null && s != null) {
                            NBPEPGInfo nbpepginfo = new NBPEPGInfo();
                            nbpepginfo.setDate(s1);
                            nbpepginfo.setProgramName(s);
                            nbpepginfo.setStartTime(s2);
                            nbpepginfo.setEndTime(s3);
                            arraylist.add(nbpepginfo);
                        }
                        if ("programs".equals(xmlpullparser.getName()))
                            s1 = null;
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
