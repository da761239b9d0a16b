/*
 * Fetches a channel's programme guide from the configured base URL and parses it into NBPEPGInfo
 * entries. A programs element supplies the date for the program elements inside it. Each program's
 * start, end and title attributes are read on its start tag and become an entry on its end tag.
 * Null is returned when the download fails or the XML cannot be read.
 */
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
        // For serviceId "12", the guide is fetched from the base URL followed by /epg/12.xml.
        byte[] data = HttpDownloader.download(NBPConfig.getBaseUrl() + "/epg/" + serviceId + ".xml", 5000);
        if (data == null) {
            return null;
        } else {
            return parseEpg(data);
        }
    }

    private static List parseEpg(byte[] data) {
        ArrayList programs = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
        try {
            String title = null;
            String date = null;
            String startTime = null;
            String endTime = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created on start-document, so a guide with no programs gives
                        // an empty list.
                        programs = new ArrayList();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("programs".equals(parser.getName())) {
                            date = parser.getAttributeValue(parser.getNamespace(), "date");
                        }
                        // Program tags outside a programs element, where date is null, are
                        // ignored.
                        if (date != null && "program".equals(parser.getName())) {
                            startTime = parser.getAttributeValue(parser.getNamespace(), "starttime");
                            endTime = parser.getAttributeValue(parser.getNamespace(), "endtime");
                            title = parser.getAttributeValue(parser.getNamespace(), "title");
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
                        // An entry needs a date, start time and title, while endTime may still be
                        // null. The three attributes are read again on each program start tag, so
                        // a missing attribute comes back as null rather than the previous
                        // program's value.
                        if ("program".equals(parser.getName()) && date != null && startTime != null && title != null) {
                            NBPEPGInfo program = new NBPEPGInfo();
                            program.setDate(date);
                            program.setProgramName(title);
                            program.setStartTime(startTime);
                            program.setEndTime(endTime);
                            programs.add(program);
                        }
                        if ("programs".equals(parser.getName()))
                            date = null;
                        break;
                }
            }

            return programs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
