/*
 * Runs station searches against several sources in a fixed order and leaves the merged rows in the
 * Channel_* vectors on data_engine, which the two search methods first replace with new, empty
 * ones. Search_Channels and get_Gener_Search_Channels each query a directory URL and retry the
 * matching "_yp" URL only if the first request or parse failed. They turn the returned XML station
 * elements into rows, then have Icecast_Html_Parser_Search refill the Ice_Channel_* vectors and
 * copy those in. They finish by calling get_Channels_LeadaapsSearch, which appends a third batch.
 * Each row's name carries a source tag such as "[shoutcast]::", "[icecast]::" or "[leadapp]::".
 */
package com.solretra.ORadio.Internals.Channels_parse_search;

import android.net.Uri;

import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds one combined station list from a primary directory, a fallback directory, Icecast pages
 * and the solretra search, stored in eight parallel vectors on data_engine that must stay
 * index-aligned.
 */
public class Get_Search_Channels {

    // Resolves every external entity to empty content
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Because the parser is handed an empty InputSource for every external DTD or entity,
            // parsing a reply never opens a second resource by the system identifier.
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * Created once per instance and reused by both search methods; each start_parsing_IcecastPage
     * call replaces the Ice_Channel_* vectors, which the search methods read right after it
     * returns.
     */
    Icecast_Html_Parser_Search obj_Icecast_Html_Search = null;

    public Get_Search_Channels() {
        obj_Icecast_Html_Search = new Icecast_Html_Parser_Search();
    }

    /**
     * Overwritten by every request this class builds, including the fallback and the final search,
     * so after a call it holds the URL of the last request made.
     */
    String url_TO_Parse = "";

    /**
     * Keyword search, or format search when by_Format is true; in that case arg_search_Str is a
     * format name that is appended to Icecast_Channels_ByFormat_URL. Returns true when at least
     * one row from any source ends up in Channel_Name.
     */
    public boolean Search_Channels(String arg_search_Str, boolean by_Format) {

        Document obj_doc = null;
        DocumentBuilderFactory docBuilderFactory = null;
        DocumentBuilder doc_builder = null;
        boolean got_Exception_WWW = false;
        HttpURLConnection conn = null;

        // New vectors are assigned rather than cleared, so code still holding the previous vectors
        // keeps the old results. From here on, all eight must grow together, one element per row.
        data_engine.Channel_Name = new Vector<String>();
        data_engine.Channel_Id = new Vector<String>();
        data_engine.Channel_Brate = new Vector<String>();
        data_engine.Channel_MType = new Vector<String>();
        data_engine.Channel_CT = new Vector<String>();
        data_engine.Channel_LC = new Vector<String>();
        data_engine.Channel_Genre = new Vector<String>();
        data_engine.Channel_URL = new Vector<String>();

        try {

            docBuilderFactory = DocumentBuilderFactory.newInstance();
            doc_builder = docBuilderFactory.newDocumentBuilder();
            doc_builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

            // Uri.encode turns spaces into "%20": " rock fm " is trimmed and becomes "rock%20fm".
            // String concatenation then appends search_limitStr and the int 100 as the text "100".
            url_TO_Parse = data_engine.channel_Search
                    + Uri.encode(arg_search_Str.trim())
                    + data_engine.search_limitStr + 100;

            URL url_sc = new URL(url_TO_Parse);
            conn = (HttpURLConnection) url_sc
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            // HttpURLConnection.getInputStream throws on an HTTP error status, so most failed
            // requests reach the catch blocks rather than the null branch.
            InputStream obj_is = conn.getInputStream();
            if (obj_is != null) {
                obj_doc = doc_builder.parse(obj_is);
            } else {
                got_Exception_WWW = true;
            }

        } catch (IOException e) {
            // Every failure, including a parse error on a reply that did arrive, marks the primary
            // directory as failed and triggers the fallback request below.
            got_Exception_WWW = true;

        } catch (ParserConfigurationException e) {
            got_Exception_WWW = true;

        } catch (SAXException e) {
            got_Exception_WWW = true;

        } catch (Exception e) {
            got_Exception_WWW = true;

        } finally {
            // Runs on success and on every failure, so this connection is released before any
            // fallback request opens another.
            if (conn != null) {
                conn.disconnect();
            }
        }

        // The fallback swallows all of its failures. If it also fails, obj_doc is still null,
        // because a failed parse never assigned it, so no directory rows are added and the Icecast
        // and final search still run.
        if (got_Exception_WWW) {

            HttpURLConnection conn_yp = null;
            try {

                docBuilderFactory = DocumentBuilderFactory.newInstance();
                doc_builder = docBuilderFactory.newDocumentBuilder();
                doc_builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

                url_TO_Parse = data_engine.channel_Search_yp
                        + Uri.encode(arg_search_Str.trim())
                        + data_engine.search_limitStr + 100;

                URL url_yp = new URL(url_TO_Parse);
                conn_yp = (HttpURLConnection) url_yp
                        .openConnection();
                conn_yp.setRequestMethod("GET");
                conn_yp.connect();
                InputStream obj_is = conn_yp.getInputStream();
                if (obj_is != null) {
                    obj_doc = doc_builder.parse(obj_is);
                }

            } catch (IOException e) {

            } catch (ParserConfigurationException e) {

            } catch (SAXException e) {

            } catch (Exception e) {

            } finally {
                if (conn_yp != null) {
                    conn_yp.disconnect();
                }
            }

        }

        Element feed = null;
        if (obj_doc != null) {
            feed = obj_doc.getDocumentElement();
        }

        NodeList obj_nod_list = null;
        // getElementsByTagName searches all descendants of the root, so station elements are
        // collected at any depth, in document order.
        if (feed != null) {
            obj_nod_list = feed.getElementsByTagName("station");
        }

        if (data_engine.Channel_Name != null && obj_nod_list != null) {
            if (obj_nod_list.getLength() > 0) {

                for (int i = 0; i < obj_nod_list.getLength(); i++) {

                    // Each station adds exactly one element to each of the eight vectors. DOM
                    // getAttribute returns "" for a missing attribute, so an absent field becomes
                    // an empty string, never null.
                    data_engine.Channel_Name
                            .add("[shoutcast]::"
                                    + ((Element) obj_nod_list.item(i))
                                    .getAttribute("name"));
                    data_engine.Channel_Id.add(((Element) obj_nod_list
                            .item(i)).getAttribute("id"));
                    data_engine.Channel_Brate.add(((Element) obj_nod_list
                            .item(i)).getAttribute("br"));
                    data_engine.Channel_MType.add(((Element) obj_nod_list
                            .item(i)).getAttribute("mt"));
                    data_engine.Channel_CT.add(((Element) obj_nod_list.item(i))
                            .getAttribute("ct"));
                    data_engine.Channel_LC.add(((Element) obj_nod_list.item(i))
                            .getAttribute("lc"));
                    data_engine.Channel_Genre
                            .add(((Element) obj_nod_list.item(i))
                                    .getAttribute("genre"));

                    // got_Exception_WWW also records which directory answered: true means the rows
                    // came from the fallback, so the play URL is station_grner_yp plus the id,
                    // otherwise station_grner plus the id.
                    if (got_Exception_WWW) {

                        data_engine.Channel_URL
                                .add(data_engine.station_grner_yp
                                        + ((Element) obj_nod_list.item(i))
                                        .getAttribute("id"));

                    } else {

                        data_engine.Channel_URL
                                .add(data_engine.station_grner
                                        + ((Element) obj_nod_list.item(i))
                                        .getAttribute("id"));
                    }
                }
            }
        }

		/*
         * Add Icecast Channels
		 */

        if (by_Format) {

            String parse_URL = "";

            // Only the exact trimmed value "AACP" is mapped to "AAC+"; any other format text is
            // appended to the base URL as is, without encoding.
            if (arg_search_Str.trim().equals("AACP")) {

                parse_URL = data_engine.Icecast_Channels_ByFormat_URL + "AAC+" ;


            } else

                parse_URL = data_engine.Icecast_Channels_ByFormat_URL + arg_search_Str.trim();

            /*Start parsing the Icecast Channel Listing by formats*/
            obj_Icecast_Html_Search.start_parsing_IcecastPage(parse_URL, false);


        } else {
            // With isSearch true, the parser builds its own search query from this text; with
            // false, the string passed is used as the base listing URL.
            obj_Icecast_Html_Search.start_parsing_IcecastPage(arg_search_Str.trim(), true);
        }

        // The Ice_Channel_* vectors were just replaced by the call above, so only this search's
        // Icecast streams are copied. Those rows get the id "NULL", an empty bit rate and the
        // genre "Icecast", and their URL is used as the parser built it.
        if (data_engine.Ice_Channel_URL != null) {

            if (data_engine.Ice_Channel_URL.size() > 0) {

                for (int i = 0; i < data_engine.Ice_Channel_URL.size(); i++) {
                    data_engine.Channel_Name
                            .add("[icecast]::" + data_engine.Ice_Channel_Name.elementAt(i)) ;
                    data_engine.Channel_Id.add("NULL");
                    data_engine.Channel_Brate.add("");
                    data_engine.Channel_MType.add(data_engine.Ice_Channel_MType.elementAt(i));
                    data_engine.Channel_CT.add(data_engine.Ice_Channel_CT.elementAt(i));
                    data_engine.Channel_LC.add(data_engine.Ice_Channel_LC.elementAt(i));
                    data_engine.Channel_Genre.add("Icecast");
                    data_engine.Channel_URL.add(data_engine.Ice_Channel_URL.elementAt(i));
                }
            }
        }

        // The boolean result is ignored; solretra stations are appended to the same lists when the
        // request succeeds.
        get_Channels_LeadaapsSearch("NONE", "NONE",  arg_search_Str) ;


        // False only when none of the three sources added a row.
        if (data_engine.Channel_Name != null) {
            if (data_engine.Channel_Name.size() > 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Genre search: stations for arg_Gener are filtered by arg_userText, or by bit rate if no text
     * match exists, then Icecast and solretra results are appended. Returns true if any channel is
     * present.
     */
    public boolean get_Gener_Search_Channels(String arg_Gener,
                                             String arg_Brate, String arg_userText) {

        Document obj_doc = null;
        DocumentBuilderFactory docBuilderFactory = null;
        DocumentBuilder doc_builder = null;
        boolean got_exception_www = false;
        HttpURLConnection conn = null;

        data_engine.Channel_Name = new Vector<String>();
        data_engine.Channel_Id = new Vector<String>();
        data_engine.Channel_Brate = new Vector<String>();
        data_engine.Channel_MType = new Vector<String>();
        data_engine.Channel_CT = new Vector<String>();
        data_engine.Channel_LC = new Vector<String>();
        data_engine.Channel_Genre = new Vector<String>();
        data_engine.Channel_URL = new Vector<String>();

        // Directory rows are gathered here first so they can be filtered before being copied to
        // data_engine. These vectors stay null when neither directory produced a document, which
        // skips both filter passes.
        Vector<String> m_Channel_Name = null;
        Vector<String> m_Channel_Genre = null;
        Vector<String> m_Channel_Brate = null;
        Vector<String> m_Channel_Id = null;
        Vector<String> m_Channel_MType = null;
        Vector<String> m_Channel_CT = null;
        Vector<String> m_Channel_LC = null;
        Vector<String> m_Channel_URL = null;

        try {

            docBuilderFactory = DocumentBuilderFactory.newInstance();
            doc_builder = docBuilderFactory.newDocumentBuilder();
            doc_builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

            // Only the genre goes into the directory query; arg_userText and arg_Brate are applied
            // locally afterwards. Unlike Search_Channels, the genre is not trimmed before it is
            // encoded.
            url_TO_Parse = data_engine.gener_channel_parse + Uri.encode(arg_Gener)
                    + data_engine.search_limitStr + 100;


            URL url_by_gener = new URL(url_TO_Parse);
            conn = (HttpURLConnection) url_by_gener.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream obj_is = conn.getInputStream();
            if (obj_is != null) {
                obj_doc = doc_builder.parse(obj_is);
            } else {
                got_exception_www = true;
            }

        } catch (IOException e) {
            got_exception_www = true;
        } catch (ParserConfigurationException e) {
            got_exception_www = true;
        } catch (SAXException e) {
            got_exception_www = true;
        } catch (Exception e) {
            got_exception_www = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (got_exception_www) {

            HttpURLConnection conn_yp = null;
            try {

                docBuilderFactory = DocumentBuilderFactory.newInstance();
                doc_builder = docBuilderFactory.newDocumentBuilder();
                doc_builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

                url_TO_Parse = data_engine.gener_channel_parse_yp + Uri.encode(arg_Gener)
                        + data_engine.search_limitStr + 100;

                URL url_by_gener = new URL(url_TO_Parse);
                conn_yp = (HttpURLConnection) url_by_gener.openConnection();
                conn_yp.setRequestMethod("GET");
                conn_yp.connect();
                InputStream obj_is = conn_yp.getInputStream();
                if (obj_is != null) {
                    obj_doc = doc_builder.parse(obj_is);
                }

            } catch (IOException e) {

            } catch (ParserConfigurationException e) {

            } catch (SAXException e) {

            } catch (Exception e) {

            } finally {
                if (conn_yp != null) {
                    conn_yp.disconnect();
                }
            }


        }

        NodeList obj_nod_list = null;
        Element feed = null;
        if (obj_doc != null) {
            feed = obj_doc.getDocumentElement();
            obj_nod_list = feed.getElementsByTagName("station");

            m_Channel_Name = new Vector<String>();
            m_Channel_Genre = new Vector<String>();
            m_Channel_Brate = new Vector<String>();
            m_Channel_Id = new Vector<String>();
            m_Channel_MType = new Vector<String>();
            m_Channel_CT = new Vector<String>();
            m_Channel_LC = new Vector<String>();
            m_Channel_URL = new Vector<String>();

        }

        if (m_Channel_Name != null && obj_nod_list != null) {
            if (obj_nod_list.getLength() > 0) {

                for (int i = 0; i < obj_nod_list.getLength(); i++) {

                    m_Channel_Name
                            .add("[shoutcast]::" + ((Element) obj_nod_list.item(i))
                                    .getAttribute("name"));
                    m_Channel_Id.add(((Element) obj_nod_list
                            .item(i)).getAttribute("id"));
                    m_Channel_Brate.add(((Element) obj_nod_list
                            .item(i)).getAttribute("br"));
                    m_Channel_MType.add(((Element) obj_nod_list
                            .item(i)).getAttribute("mt"));
                    m_Channel_CT.add(((Element) obj_nod_list.item(i))
                            .getAttribute("ct"));
                    m_Channel_LC.add(((Element) obj_nod_list.item(i))
                            .getAttribute("lc"));
                    m_Channel_Genre
                            .add(((Element) obj_nod_list.item(i))
                                    .getAttribute("genre"));
                    // As in Search_Channels, the URL prefix is that of the directory that answered.
                    m_Channel_URL.add((got_exception_www ? data_engine.station_grner_yp : data_engine.station_grner)
                            + ((Element) obj_nod_list.item(i))
                            .getAttribute("id"));


                }
            }
        }

        // Set once the text pass keeps a station; it decides whether the bit-rate pass runs, so
        // the two passes never both add rows.
        boolean channels_Found = false;

        if (m_Channel_Name != null) {

            if (m_Channel_Name.size() > 0) {
                // arg_userText must not be null when there are stations to test. An empty
                // arg_userText is contained in every string, so it keeps every station and the
                // bit-rate pass is skipped.
                for (int i = 0; i < m_Channel_Name.size(); i++) {

                    // A match on name (without its "[shoutcast]::" source tag), genre or ct,
                    // ignoring case, keeps the station.
                    if (m_Channel_Name.elementAt(i).substring("[shoutcast]::".length()).toLowerCase()
                            .contains(arg_userText.toLowerCase())
                            || m_Channel_Genre.elementAt(i).toLowerCase()
                            .contains(arg_userText.toLowerCase())
                            || m_Channel_CT.elementAt(i).toLowerCase()
                            .contains(arg_userText.toLowerCase())) {

                        channels_Found = true;

                        data_engine.Channel_Name.add(m_Channel_Name.elementAt(i));
                        data_engine.Channel_Id.add(m_Channel_Id.elementAt(i));
                        data_engine.Channel_Brate.add(m_Channel_Brate.elementAt(i));
                        data_engine.Channel_MType.add(m_Channel_MType.elementAt(i));
                        data_engine.Channel_CT.add(m_Channel_CT.elementAt(i));
                        data_engine.Channel_LC.add(m_Channel_LC.elementAt(i));
                        data_engine.Channel_Genre.add(m_Channel_Genre.elementAt(i));
                        data_engine.Channel_URL.add(m_Channel_URL.elementAt(i));

                    }
                }
            }
        }

        if (!channels_Found) { // No text match, fall back to matching the bit rate
            // The number must end exactly one character before the first "k". For example, with
            // "128 kbps", indexOf("k") is 4 and substring(0, 3) gives "128", while "128k" would
            // give "12". Without any "k", substring(0, -2) throws StringIndexOutOfBoundsException,
            // which nothing here catches. This line runs even when no station list was fetched.
            String bitRate = arg_Brate.substring(0, arg_Brate.indexOf("k") - 1).trim();

            if (m_Channel_Name != null) {

                if (m_Channel_Name.size() > 0) {
                    for (int i = 0; i < m_Channel_Name.size(); i++) {

                        // Exact text comparison against the br attribute, which is not trimmed:
                        // "128" matches, but "128.0" or " 128" does not.
                        if (m_Channel_Brate.elementAt(i).equals(bitRate)) {

                            data_engine.Channel_Name.add(m_Channel_Name.elementAt(i));
                            data_engine.Channel_Id.add(m_Channel_Id.elementAt(i));
                            data_engine.Channel_Brate.add(m_Channel_Brate.elementAt(i));
                            data_engine.Channel_MType.add(m_Channel_MType.elementAt(i));
                            data_engine.Channel_CT.add(m_Channel_CT.elementAt(i));
                            data_engine.Channel_LC.add(m_Channel_LC.elementAt(i));
                            data_engine.Channel_Genre.add(m_Channel_Genre.elementAt(i));
                            data_engine.Channel_URL.add(m_Channel_URL.elementAt(i));


                        }
                    }
                }
            }
        }

        // The Icecast search uses the user text, not the genre.
        if (obj_Icecast_Html_Search != null)
            obj_Icecast_Html_Search.start_parsing_IcecastPage(arg_userText.trim(), true);


        /*Add Icecast Channels */


        if (data_engine.Ice_Channel_URL != null) {

            // Icecast streams are appended unfiltered; the text and bit-rate filters above apply
            // only to directory rows.
            if (data_engine.Ice_Channel_URL.size() > 0) {

                for (int i = 0; i < data_engine.Ice_Channel_URL.size(); i++) {
                    data_engine.Channel_Name
                            .add("[icecast]::" + data_engine.Ice_Channel_Name.elementAt(i)) ;
                    data_engine.Channel_Id.add("NULL");
                    data_engine.Channel_Brate.add("");
                    data_engine.Channel_MType.add(data_engine.Ice_Channel_MType.elementAt(i));
                    data_engine.Channel_CT.add(data_engine.Ice_Channel_CT.elementAt(i));
                    data_engine.Channel_LC.add(data_engine.Ice_Channel_LC.elementAt(i));
                    data_engine.Channel_Genre.add("Icecast");
                    data_engine.Channel_URL.add(data_engine.Ice_Channel_URL.elementAt(i));
                }
            }
        }

         // Genre and bit rate are passed so the solretra query can filter by them too.
         get_Channels_LeadaapsSearch(arg_Gener, arg_Brate,  arg_userText) ;

        // True when the filtered directory rows, the Icecast streams or the appended search rows
        // left at least one entry.
        if (data_engine.Channel_Name != null) {
            if (data_engine.Channel_Name.size() > 0) {
                return true;
            }
        }

        return false;
    }
    // ********************* LeadAapps Search Start

    public boolean get_Channels_LeadaapsSearch(String arg_Gener_lap,
                                               String arg_Brate_lap, String arg_userText_lap) {

        // Appends to the Channel_* vectors without replacing them, so it relies on a search method
        // having assigned them first; the station loop is skipped when Channel_Name is null.
        Document obj_doc_lap = null;
        DocumentBuilderFactory docBuilderFactory_lap = null;
        DocumentBuilder doc_builder_lap = null;
        boolean got_exception_www_lap = false;
        HttpURLConnection conn = null;

        try {

            String search_lap_Keword = "Keyword=";

            docBuilderFactory_lap = DocumentBuilderFactory.newInstance();
            doc_builder_lap = docBuilderFactory_lap.newDocumentBuilder();
            doc_builder_lap.setEntityResolver(NO_EXTERNAL_ENTITIES);

            // Genre and bit rate are added only when neither argument is "NONE" after trimming; if
            // just one is "NONE", the query carries the keyword alone. For example, ("Jazz", "128
            // kbps", "blue") gives Keyword=blue&Genre=Jazz&Br=128%20kbps, then search_limitStr and
            // 100. A null argument throws inside the try and ends in a false return.
            if (!arg_Gener_lap.trim().equals("NONE")
                    && !arg_Brate_lap.trim().equals("NONE")) {

                String search_lap_Genre = "&Genre=";
                String search_lap_Br = "&Br=";

                url_TO_Parse = DataEngine_Reg_Login.solretra_Search
                        + search_lap_Keword + Uri.encode(arg_userText_lap)
                        + search_lap_Genre + Uri.encode(arg_Gener_lap)
                        + search_lap_Br + Uri.encode(arg_Brate_lap)
                        + data_engine.search_limitStr + 100;


            }

            else {

                url_TO_Parse = DataEngine_Reg_Login.solretra_Search
                        + search_lap_Keword + Uri.encode(arg_userText_lap)
                        + data_engine.search_limitStr + 100;


            }

            URL url_lap = new URL(url_TO_Parse);
            conn = (HttpURLConnection) url_lap.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream obj_is_lap = conn.getInputStream();
            if (obj_is_lap != null) {
                obj_doc_lap = doc_builder_lap.parse(obj_is_lap);
            } else {
                got_exception_www_lap = true;
            }

        } catch (IOException e) {

            // Any failed request or parse returns false before anything is appended, so the
            // vectors keep the rows of the earlier sources.
            return false;

        } catch (ParserConfigurationException e) {

            return false;

        } catch (SAXException e) {

            return false;

        } catch (Exception e) {

            return false;

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        Element feed_lap = null;
        if (obj_doc_lap != null) {
            feed_lap = obj_doc_lap.getDocumentElement();
        }

        NodeList obj_nod_list_lap = null;
        if (feed_lap != null) {
            obj_nod_list_lap = feed_lap.getElementsByTagName("station");
        }

        if (data_engine.Channel_Name != null && obj_nod_list_lap != null) {
            if (obj_nod_list_lap.getLength() > 0) {

                for (int i = 0; i < obj_nod_list_lap.getLength(); i++) {

                    // Rows from this source get the "[leadapp]::" name tag, and their play URL is
                    // the id attribute alone, with no prefix, unlike directory rows.
                    data_engine.Channel_Name
                            .add("[leadapp]::"+
                                    ((Element) obj_nod_list_lap
                                            .item(i)).getAttribute("name"));
                    data_engine.Channel_Id
                            .add(((Element) obj_nod_list_lap.item(i))
                                    .getAttribute("id"));
                    data_engine.Channel_Brate
                            .add(((Element) obj_nod_list_lap.item(i))
                                    .getAttribute("br"));
                    data_engine.Channel_MType
                            .add(((Element) obj_nod_list_lap.item(i))
                                    .getAttribute("mt"));
                    data_engine.Channel_CT
                            .add(((Element) obj_nod_list_lap.item(i))
                                    .getAttribute("ct"));
                    data_engine.Channel_LC
                            .add(((Element) obj_nod_list_lap.item(i))
                                    .getAttribute("lc"));
                    data_engine.Channel_Genre
                            .add(((Element) obj_nod_list_lap.item(i))
                                    .getAttribute("genre"));


                    data_engine.Channel_URL
                            .add(((Element) obj_nod_list_lap.item(i))
                                    .getAttribute("id"));

                }
            }
        }

        // Only a null stream sets this flag, so a parsed reply with no station elements still
        // returns true.
        if(got_exception_www_lap){
            return false ;
        } else
            return true ;


    }
}
