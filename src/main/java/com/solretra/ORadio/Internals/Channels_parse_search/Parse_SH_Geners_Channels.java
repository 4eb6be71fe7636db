package com.solretra.ORadio.Internals.Channels_parse_search;

import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fills data_engine's eight Channel_ vectors with the stations of one SHOUTcast genre, from the
 * primary directory or, when that fails, from the fallback directory.
 */
public class Parse_SH_Geners_Channels {

    /**
     * Genre name sent instead of arg_gener when isPopular is true.
     */
    final String popular_Gener = "Top500";

    /**
     * isPopular asks for the most listened stations (genre Top500) instead of arg_gener. Returns
     * true when at least one station was found.
     */
    public boolean parse_Geners_Channels(String arg_gener, boolean isPopular,
            boolean is_usrPopulated, boolean arg_unused) {

        Document obj_doc = null;
        boolean got_Exception_WWW = false;
        // arg_gener is read only when isPopular is false, so it may then be null; otherwise a null
        // arg_gener throws NullPointerException here.
        String gener = isPopular ? popular_Gener : arg_gener.trim();

        // All eight vectors are new on every call, so the previous result is dropped even when
        // both directories fail. The loop below grows them together, which keeps them
        // index-aligned.
        data_engine.Channel_Name = new Vector<String>();
        data_engine.Channel_Id = new Vector<String>();
        data_engine.Channel_Brate = new Vector<String>();
        data_engine.Channel_MType = new Vector<String>();
        data_engine.Channel_CT = new Vector<String>();
        data_engine.Channel_LC = new Vector<String>();
        data_engine.Channel_Genre = new Vector<String>();
        data_engine.Channel_URL = new Vector<String>();

        try {
            // Uri.encode escapes spaces and reserved characters in the genre. For genre "Top500"
            // the address ends in "genre=Top500&limit=100", so at most 100 stations are asked for.
            obj_doc = get_Document(data_engine.gener_channel_parse + Uri.encode(gener)
                    + data_engine.search_limitStr + 100);
        } catch (Exception e) {
            got_Exception_WWW = true;
        }

        // Any failure on the primary directory switches to the fallback directory; a failure there
        // leaves the lists empty.
        if (got_Exception_WWW || obj_doc == null) {
            // Also set when no exception came but the document is null. From here on it means the
            // list comes from the fallback directory, and it picks the play prefix below.
            got_Exception_WWW = true;
            try {
                obj_doc = get_Document(data_engine.gener_channel_parse_yp + Uri.encode(gener)
                        + data_engine.search_limitStr + 100);
            } catch (Exception e) {
                obj_doc = null;
            }
        }

        if (obj_doc == null) {
            return false;
        }

        // Only "station" elements are read. A reply without any gives empty vectors and a false
        // result.
        NodeList obj_nod_list = obj_doc.getDocumentElement().getElementsByTagName("station");

        for (int i = 0; i < obj_nod_list.getLength(); i++) {
            Element station = (Element) obj_nod_list.item(i);

            // The prefix is part of the name that Display_Channels shows and passes to the player.
            data_engine.Channel_Name.add("[shoutcast]::" + station.getAttribute("name"));
            data_engine.Channel_Id.add(station.getAttribute("id"));
            data_engine.Channel_Brate.add(station.getAttribute("br"));
            data_engine.Channel_MType.add(station.getAttribute("mt"));
            data_engine.Channel_CT.add(station.getAttribute("ct"));
            data_engine.Channel_LC.add(station.getAttribute("lc"));
            data_engine.Channel_Genre.add(station.getAttribute("genre"));

            // The play URL prefix is that of the directory the list came from.
            if (got_Exception_WWW) {
                data_engine.Channel_URL.add(data_engine.station_grner_yp + station.getAttribute("id"));
            } else {
                data_engine.Channel_URL.add(data_engine.station_grner + station.getAttribute("id"));
            }
        }

        return data_engine.Channel_Name.size() > 0;
    }

    /**
     * An HTTP error status makes getInputStream throw, which the caller treats like any other
     * failure.
     */
    private Document get_Document(String arg_url) throws Exception {
        DocumentBuilder doc_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        HttpURLConnection conn = (HttpURLConnection) new URL(arg_url).openConnection();
        conn.setRequestMethod("GET");
        conn.connect();
        InputStream obj_is = conn.getInputStream();
        if (obj_is == null) {
            return null;
        }
        return doc_builder.parse(obj_is);
    }
}
