package com.solretra.android.radio.cherryrplayer;

import com.solretra.ORadio.Internals.Channels_parse_search.Get_Search_Channels;

/**
 * Lists the Icecast stream formats; a tap loads that format's stations on a new thread and opens
 * Display_Channels with them.
 */
public class Display_Geners_Icecast extends Display_Geners_Shoutcast {

	Get_Search_Channels obj_Get_Search_Channels = new Get_Search_Channels();
	/**
	 * Each entry is passed unchanged to Search_Channels as the search term.
	 */
	private final String[] Icecast_Formats = { "MP3", "AAC", "AACP" };

	@Override
	protected String[] list_Items() {
		return Icecast_Formats;
	}

	@Override
	protected boolean load_Channels(String arg_format) {
		// Runs on the loading thread, like the load_Channels it overrides.
		return obj_Get_Search_Channels.Search_Channels(arg_format, true);
	}
}
