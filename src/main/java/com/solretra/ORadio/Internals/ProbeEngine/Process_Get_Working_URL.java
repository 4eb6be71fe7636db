/*
 * Runs MediaTypeProbe synchronously on each URL that is set and keeps the playable stream URL it
 * returns.
 */
package com.solretra.ORadio.Internals.ProbeEngine;

public class Process_Get_Working_URL {

	MediaTypeProbe mediaProbe_obj = null;
	String url_To_Process = "";
	String url_To_Give = "";

	public Process_Get_Working_URL() {
		mediaProbe_obj = new MediaTypeProbe();
		url_To_Process = "";
		url_To_Give = "";

	}

	public void set_Url_Value(String arg_URL) {
		
		// Resets the shared parsingError markers so values left by a previous probe are not read
		// for this URL.
		parsingError.Content_Type_IN_PLAIN_URL = "";
		parsingError.parse_Error = "";
		url_To_Process = arg_URL;
		url_To_Give = mediaProbe_obj.getWorkingUrl(url_To_Process);

	}

	public String get_Url_Woking() {
		return this.url_To_Give;
	}

} // End of Process_Get_Working_URL class.
