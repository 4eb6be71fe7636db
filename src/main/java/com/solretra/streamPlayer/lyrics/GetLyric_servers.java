/*
 * Downloads an XML list of lyrics servers from the address in DataEngine_Reg_Login.lyricsServerLoc
 * and flattens each server element's attributes into one Hashtable keyed by attribute name plus
 * index. Any network, parser or attribute failure gives null rather than a partial table, and so
 * does a list with no server elements, so callers must check for null. The connection is closed in
 * the finally block before the DOM is walked, which works because the whole document is already
 * parsed into memory.
 */
package com.solretra.streamPlayer.lyrics;

import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetLyric_servers {

	static String TAG = GetLyric_servers.class.getSimpleName();

	/**
	 * Result keys are name_i, location_i, edit_i and siteurl_i for i counting from 0, so two
	 * servers give eight entries, name_0 through siteurl_1; a missing attribute is stored as the
	 * empty string that getAttribute returns.
	 */
	public static Hashtable<String, String> parseGetLyricServers() {
		Document obj_doc = null;
		HttpURLConnection conn = null;
		try {
			DocumentBuilderFactory doc_build_fact = null;
			DocumentBuilder doc_builder = null;

			doc_build_fact = DocumentBuilderFactory.newInstance();
			// the server list is downloaded, so external entities are not resolved
			try {
				// If the parser rejects either feature, parsing still goes ahead with its default
				// settings.
				doc_build_fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
				doc_build_fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			doc_builder = doc_build_fact.newDocumentBuilder();
			URL url = new URL(DataEngine_Reg_Login.lyricsServerLoc);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			// For an error status, HttpURLConnection.getInputStream throws IOException, which the
			// catch below turns into null.
			InputStream obj_is = conn.getInputStream();
			if (obj_is != null) {
				obj_doc = doc_builder.parse(obj_is);
			}

			if (obj_doc == null)
				return (null);
		} catch (IOException obj_exp) {
			return (null);
		} catch (ParserConfigurationException e) {
			return (null);

		} catch (SAXException e) {

			return (null);
		} catch (Exception exp) {
			return (null);
		} finally {
			// This runs on success and on every early return alike.
			if (conn != null)
				conn.disconnect();
		}

		// getElementsByTagName searches all descendants, so server elements nested at any depth
		// are counted too.
		NodeList obj_nod_list = obj_doc.getDocumentElement()
				.getElementsByTagName("server");

		if (obj_nod_list == null || obj_nod_list.getLength() <= 0)
			return (null);
		Hashtable<String, String> lyricServer = new Hashtable<>();
		for (int i = 0; i < obj_nod_list.getLength(); ++i) {
			String name, location, edit, siteurl;
			try {
				name = ((Element) obj_nod_list.item(i)).getAttribute("name");
				location = ((Element) obj_nod_list.item(i)).getAttribute("location");
				edit = ((Element) obj_nod_list.item(i)).getAttribute("edit");
				siteurl = ((Element) obj_nod_list.item(i)).getAttribute("siteurl");

				lyricServer.put("name_" + i, name);
				lyricServer.put("location_" + i, location);
				lyricServer.put("edit_" + i, edit);
				lyricServer.put("siteurl_" + i, siteurl);

			} catch (Exception exp) {
				// A failure on any one server drops the whole table, not just that entry.
				return (null);
			}
		}
		
		return lyricServer;
	}

}
