// Part of the stand-in for CyberLink UPnP: the HTTP and XML plumbing that Device, Service and Action share.
package org.cybergarage.upnp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class UPnPHttp {
	private static final int TIMEOUT_MS = 3000;

	private UPnPHttp() {
	}

	/**
	 * GET url and parse the answer as XML, or null on any failure.
	 */
	static Document get(String url) {
		return request(url, null, null);
	}

	/**
	 * POST a SOAP body to url and parse the answer as XML, or null on any failure.
	 */
	static Document post(String url, String soapAction, String body) {
		return request(url, soapAction, body);
	}

	private static Document request(String url, String soapAction, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
				connection.setRequestProperty("SOAPACTION", "\"" + soapAction + "\"");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != 200) {
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			InputStream in = connection.getInputStream();
			try {
				return factory.newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The text of the first element called localName under parent, or "".
	 */
	static String text(Element parent, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/**
	 * A URL of a description, resolved against the description's own URL.
	 */
	static String resolve(String base, String url) {
		try {
			return new URL(new URL(base), url).toString();
		} catch (Exception e) {
			return url;
		}
	}
}
