/*
 * Scrapes Icecast directory HTML pages line by line and refills the five Ice_Channel_* vectors on
 * data_engine with one aligned entry per stream, which the search code then copies.
 * start_parsing_IcecastPage first replaces the vectors, then builds a base URL either as a search
 * query or from a given listing URL, and requests successive pages numbered from 0. On each page
 * it finds the servers-list table and collects name, listeners, description and playlist link from
 * the row lines. It emits a row when it reaches a line with the format link. Paging stops at the
 * page limit, on a request or read failure, or when a page has no servers-list table.
 */
package com.solretra.ORadio.Internals.Channels_parse_search;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;

public class Icecast_Html_Parser_Search {

    /**
     * The counter is raised before this limit is checked, so with 5, pages 0 through 3 are fetched
     * and building the URL for page 4 ends the loop.
     */
    final int max_PageCount = 5;
    /**
     * Replaced with a new reader for every page fetched.
     */
    private BufferedReader iceCasttReader = null;

    public Icecast_Html_Parser_Search() {

    }

    /**
     * Results are left only in the data_engine vectors; when a later page fails, the streams
     * gathered from earlier pages stay.
     */
    public void start_parsing_IcecastPage(String arg_searchStr,
                                          boolean isSearch) {

        // Replacing the vectors first means each call discards the previous call's streams, even
        // when its first request fails.
        data_engine.Ice_Channel_CT = new Vector<String>();
        data_engine.Ice_Channel_LC = new Vector<String>();
        data_engine.Ice_Channel_MType = new Vector<String>();
        data_engine.Ice_Channel_Name = new Vector<String>();
        data_engine.Ice_Channel_URL = new Vector<String>();

        int page_count = 0;
        String url_add_formed = "";
        String search_PageStr = "";

        if (isSearch) {
            String search_str = "";

            // For example, "hip hop" becomes "hip%20hop" through Uri.encode, then "hip+hop". Only
            // the space-free branch trims the text.
            if (arg_searchStr.contains(" ")) {
                // The text is encoded once, its spaces as "+".
                search_str = Uri.encode(arg_searchStr).replaceAll("%20", "+");
            } else {

                search_str = Uri.encode(arg_searchStr.trim());
            }

            url_add_formed = data_engine.IceCast_Search_URL
                    + search_str;
            search_PageStr = "&page=";

        } else {

            // In listing mode, the page number is appended to the given URL as its first query
            // parameter.
            url_add_formed = arg_searchStr;
            search_PageStr = "?page=";

        }

        while (true) {
            // These fields are declared inside the page loop, so a half-read row never carries
            // over to the next page.
            boolean Server_List_Found = false;
            String read_Line = "";
            InputStream obj_is = null;
            HttpURLConnection conn_yp = null;
            boolean stop_parsing = false;
            String channel_Url = "";
            String channel_Name = "";
            String channel_Desc = "";
            String channel_Listeners = "";

            String url_address = url_add_formed + search_PageStr + page_count;
            page_count++;
            if (max_PageCount == page_count) {
                break;
            }

			/*
             * The below code will download the HttpRequest and will stream it
			 * to parse
			 */

            try {

                // getInputStream throws on an HTTP error status, so failed requests end the call
                // in one of the catches below, keeping the rows of earlier pages.
                URL url_yp = new URL(url_address);
                conn_yp = (HttpURLConnection) url_yp
                        .openConnection();
                conn_yp.setRequestMethod("GET");
                conn_yp.connect();
                obj_is = conn_yp.getInputStream();
                if (obj_is == null) {
                    return; // No Data received
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            } catch (ProtocolException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // conn_yp is still null if openConnection never returned, hence the check.
                if (conn_yp != null) {
                    conn_yp.disconnect();
                }
                return;
            }

            iceCasttReader = new BufferedReader(new InputStreamReader(obj_is));
            try {

				/*
                 * The Loop below reads the page line by line
				 */

                while ((read_Line = iceCasttReader.readLine()) != null) {

                    // The three nested loops share one reader. The outer loop skips to the
                    // servers-list table, the middle one skips to the first row marker, and the
                    // innermost reads every later line until "</table>".
                    if (read_Line.contains("<table class=\"servers-list\">")) {

                        Server_List_Found = true;

                        while ((read_Line = iceCasttReader.readLine()) != null) {

                            if (read_Line.contains("<tr class=\"row")) {

                                while ((read_Line = iceCasttReader.readLine()) != null) { // Start While


                                    read_Line.trim();

                                    // Each field is cut between an opening and a closing marker on
                                    // the same line. A line lacking either marker leaves the field
                                    // with its earlier value, or "" since the last reset.
                                    if (read_Line.contains("<span class=\"name\">")
                                            && read_Line.contains("</a></span>")
                                            && read_Line
                                            .contains("/stream/website');\">")) {
                                        String str_name = "/stream/website');\">";
                                        channel_Name = read_Line.substring(
                                                read_Line.indexOf(str_name) + str_name.length(),
                                                read_Line.indexOf("</a></span>"));

                                    }

                                    if (read_Line.contains("<span class=\"listeners\">")
                                            && read_Line.contains("&nbsp;")) {

                                        // The listener count is the text between the "[" after the
                                        // listeners span and the first "&nbsp;" on the line.
                                        String listen_str = "<span class=\"listeners\">[";
                                        channel_Listeners = read_Line.substring(
                                                read_Line.indexOf(listen_str) + listen_str.length(),
                                                read_Line.indexOf("&nbsp;"));

                                    }

                                    if (read_Line
                                            .contains("<p class=\"stream-description\">")
                                            && read_Line.contains("</p>")) {

                                        String str_desc = "<p class=\"stream-description\">";
                                        channel_Desc = read_Line.substring(read_Line.indexOf(str_desc) + str_desc.length(),
                                                read_Line.indexOf("</p>"));

                                    }

                                    if (read_Line.contains("<p>[ <a href=")
                                            && read_Line.contains(".m3u")) {

                                        String url_str = "<p>[ <a href=\"";
                                        // The end index adds 4 to keep ".m3u". For example, '<p>[
                                        // <a href="/listen/x.m3u">' gives "/listen/x.m3u", which
                                        // is later prefixed with Icecast_Directory.
                                        channel_Url = read_Line.substring(read_Line
                                                .indexOf(url_str) + url_str.length(), read_Line.indexOf(".m3u") + 4);
                                    }

                                    // The format link line closes a row: its text between
                                    // "streams\">" and the stream span becomes the media type, and
                                    // the fields collected since the last reset are emitted
                                    // together.
                                    if (read_Line.contains("<a href=\"/by_format")
                                            && read_Line.contains("streams\">")
                                            && read_Line
                                            .contains("<span class=\"stream\">")) {

                                        String mtype_str = "streams\">";
                                        String channel_Mtype = read_Line
                                                .substring(
                                                        read_Line
                                                                .indexOf(mtype_str)
                                                                + mtype_str
                                                                .length(),
                                                        read_Line
                                                                .indexOf("<span class=\"stream\">"));

                                        // Streams whose trimmed format is exactly "Ogg Vorbis" are
                                        // dropped, but the fields are still reset below.
                                        if (!channel_Mtype.trim().equals(
                                                "Ogg Vorbis")) {

                                            // All five vectors gain one entry together, so they
                                            // stay aligned with the index the search code uses
                                            // while looping over Ice_Channel_URL.
                                            data_engine.Ice_Channel_CT
                                                    .add(channel_Desc);
                                            data_engine.Ice_Channel_LC
                                                    .add(channel_Listeners);
                                            data_engine.Ice_Channel_MType
                                                    .add(channel_Mtype);
                                            data_engine.Ice_Channel_Name
                                                    .add(channel_Name);
                                            data_engine.Ice_Channel_URL
                                                    .add(data_engine.Icecast_Directory
                                                            + channel_Url);

                                        }
                                        // The row ends here; the next row starts with empty fields.
                                        channel_Url = channel_Name = channel_Desc = channel_Listeners = "";
                                    }

                                    // stop_parsing makes the middle and outer loops break too, so
                                    // the rest of the page is not read.
                                    if (read_Line.contains("</table>")) {
                                        stop_parsing = true;
                                        break;
                                    }


                                } // End while

                            }

                            if (stop_parsing)
                                break;

                        }

                        if (stop_parsing)
                            break;
                    }

                }

            } catch (IOException e) {
                // A read error stops paging entirely instead of moving on to the next page.
                break;
            } finally {
                // conn_yp is never null here, because reaching the reader required a successful
                // connect.
                conn_yp.disconnect();
            }

            // A page without the servers-list table ends paging.
            if (!Server_List_Found) {
                break;
            }

        }

    }

}
