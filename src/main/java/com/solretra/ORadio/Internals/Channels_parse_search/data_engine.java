/*
 * Holds, as static fields, the pieces of the directory request addresses and the station lists
 * that parse classes fill and list screens read. Parse_SH_Geners_Channels replaces all eight
 * Channel_ vectors with new ones before each genre load, so a screen reading them afterwards sees
 * only that load's stations. Display_Channels lists them, then plays the Channel_URL entry at the
 * tapped position.
 */
package com.solretra.ORadio.Internals.Channels_parse_search;

import java.util.Vector;

/**
 * Shared channel lists and directory addresses. The vectors of one group stay index-aligned: entry
 * i of each describes the same station.
 */
public class data_engine {

    // ////////////// Directory addresses //////////////
    public static String channel_Search = "http://www.shoutcast.com/sbin/newxml.phtml?search=";
    /**
     * The yp counterpart of channel_Search, as each _yp address is for the yp directory.
     */
    public static String channel_Search_yp = "http://yp.shoutcast.com/sbin/newxml.phtml?search=";
    /**
     * Genre list request: parse_Geners_Channels appends the URI-encoded genre, then
     * search_limitStr and 100, e.g. this prefix + "Rock" + "&limit=" + 100.
     */
    public static String gener_channel_parse = "http://www.shoutcast.com/sbin/newxml.phtml?genre=";
    /**
     * Requested with the same genre and limit when the request on gener_channel_parse throws or
     * returns no document.
     */
    public static String gener_channel_parse_yp = "http://yp.shoutcast.com/sbin/newxml.phtml?genre=";
    /**
     * The station id attribute is appended to form Channel_URL when the genre list came from the
     * www directory.
     */
    public static String station_grner = "http://www.shoutcast.com/sbin/tunein-station.pls?id=";
    /**
     * Used instead of station_grner when the list came from the yp directory, so a station is
     * tuned in on the directory that listed it.
     */
    public static String station_grner_yp = "http://yp.shoutcast.com/sbin/tunein-station.pls?id=";
    /**
     * parse_Geners_Channels follows it with the maximum station count, 100.
     */
    public static String search_limitStr = "&limit=";
    public static String IceCast_Search_URL = "http://dir.xiph.org/search?search=";
    public static String Icecast_Channels_ByFormat_URL = "http://dir.xiph.org/by_format/";
    public static String Icecast_Directory = "http://dir.xiph.org";

    // ////////////// Searched and genre channels //////////////
    public static Vector<String> Channel_Name = null;
    /**
     * Null until the first load. Each genre load makes all eight vectors new and appends one entry
     * per station to each, so they keep the same length.
     */
    public static Vector<String> Channel_Id = null;
    public static Vector<String> Channel_Brate = null;
    public static Vector<String> Channel_MType = null;
    public static Vector<String> Channel_CT = null;
    public static Vector<String> Channel_LC = null;
    public static Vector<String> Channel_Genre = null;
    /**
     * The play link, station_grner or station_grner_yp plus the id; Display_Channels passes it to
     * the player as URL_PLAY.
     */
    public static Vector<String> Channel_URL = null;

    // ////////////// Icecast page channels //////////////
    public static Vector<String> Ice_Channel_Name = null;
    public static Vector<String> Ice_Channel_MType = null;
    public static Vector<String> Ice_Channel_CT = null;
    public static Vector<String> Ice_Channel_LC = null;
    public static Vector<String> Ice_Channel_URL = null;

    // ////////////// NPR stations //////////////
    public static Vector<String> NPR_Channel_name = null;
    public static Vector<String> NPR_Channel_Id = null;
    public static Vector<String> NPR_Channel_Brate = null;
    public static Vector<String> NPR_Channel_MType = null;
    public static Vector<String> NPR_Channel_CT = null;
    public static Vector<String> NPR_Channel_LC = null;
    public static Vector<String> NPR_Channel_Genre = null;
    public static Vector<String> NPR_Channel_URL = null;

    // ////////////// Country channels, as read //////////////
    public static Vector<String> Country_States = null;
    public static Vector<String> Channel_Name_C = null;
    public static Vector<String> Channel_Id_C = null;
    public static Vector<String> Channel_Brate_C = null;
    public static Vector<String> Channel_MType_C = null;
    public static Vector<String> Channel_CT_C = null;
    public static Vector<String> Channel_LC_C = null;
    public static Vector<String> Channel_Genre_C = null;
    public static Vector<String> Channel_URL_C = null;
    public static Vector<String> Channel_state_C = null;

    // ////////////// Country channels, one row a state //////////////
    public static String[][] Channel_Name_Array = null;
    public static String[][] Channel_Id_Array = null;
    public static String[][] Channel_Brate_Array = null;
    public static String[][] Channel_MType_Array = null;
    public static String[][] Channel_CT_Array = null;
    public static String[][] Channel_LC_Array = null;
    public static String[][] Channel_Genre_Array = null;
    public static String[][] Channel_URL_Array = null;
    public static String[][] Channel_state_Array = null;
}
