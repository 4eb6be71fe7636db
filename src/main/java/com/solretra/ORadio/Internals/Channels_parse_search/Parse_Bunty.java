package com.solretra.ORadio.Internals.Channels_parse_search;

public class Parse_Bunty {
}
