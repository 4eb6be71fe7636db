package com.solretra.ORadio.Internals.Channels_parse_search;

public class Parse_SH_Geners_Channels {
	public boolean parse_Geners_Channels(String arg_gener, boolean isPopular, boolean b2, boolean b3) {
		return false;
	}
}
