package com.solretra.ORadio.Internals.Channels_parse_search;

/**
 * Held by My_Live_Sources, which calls none of its members.
 */
public class Parse_Bunty {
}
