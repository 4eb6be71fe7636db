/*
 * Downloads an M3U playlist over HTTP with ten-second connect and read timeouts, splits it into
 * lines and collects the stream entries in order. Plain files keep every line longer than one
 * character. Extended files, which contain #EXTM3U, keep only the lines after the tag that lack
 * EXTINF. The entry count then sets m3uStatus to streaming or playlist, and a failed download or
 * empty body yields null.
 */
package com.solretra.ORadio.Internals.ProbeEngine;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.util.Scanner;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class m3uContentParser {

	Scanner scanner;

	final int M3USTREAMING = 1;
	final int M3UPLAYLIST = 2;
	final int EXTENDEDM3U = 3;
	final String EXTENDEDM3U_TAG = "#EXTM3U";
	final String EXTENDEDM3U_SUB_TAG = "EXTINF";

	/**
	 * Zero until parse runs, then M3USTREAMING or M3UPLAYLIST.
	 */
	int m3uStatus = 0;

	/**
	 * Never cleared, so a second call on the same instance appends to the earlier entries.
	 */
	Vector<String> mcontentVctr;
	String m3uToParse;
	plainUrlParser plainParser = null;

	public m3uContentParser(String arg_url) {
		m3uToParse = arg_url;
		mcontentVctr = new Vector<String>();

	}

	
	public Vector<String> ProcssM3UContent() {
		
		return parse(getResponse(m3uToParse));
	}

	public String getResponse(String url) {
		int TIMEOUT_MILLISEC = 10000;
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams,
				TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT_MILLISEC);
		HttpClient httpclient = new DefaultHttpClient(my_httpParams);

		HttpGet httpget;
		String m3u_Content = null;
		try {
			httpget = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			m3u_Content = httpclient.execute(httpget, responseHandler);
		} catch (Exception e) {
			MyMediaEngine.Log_Exception_Site(e);
		}
		// Runs on both success and failure, releasing the connections held by this one-off client.
		httpclient.getConnectionManager().shutdown();

		return m3u_Content;
	}

	
	private Vector<String> parse(String response) {

		String nextString = null;
		String workingString = null;

		try {

			if (response != null && !response.equals("")) {

				if ( !response.contains(EXTENDEDM3U_TAG.trim())) {

					scanner = new Scanner(response);
					scanner.useDelimiter("\n");
					try {
						while (scanner.hasNextLine()) {
							// After the last line, a trailing newline leaves hasNextLine true
							// while next finds no token and throws; the catch ends the loop and
							// keeps the entries already read.
							nextString = scanner.next();
							if (nextString.trim().length() > 1
									&& nextString != "\n") {
								mcontentVctr.addElement(nextString.trim());
							}
								
						}
						
					} catch (Exception eee) {

					}

					// A single entry counts as a stream unless it ends in .mp3; for example, one
					// entry ending in /live gives M3USTREAMING, while one ending in song.mp3 gives
					// M3UPLAYLIST.
					if (mcontentVctr.size() == 1) {
						if (mcontentVctr.elementAt(0).endsWith(".mp3")) {
							m3uStatus = M3UPLAYLIST;
						} else {
							m3uStatus = M3USTREAMING;
						}
					} else {
						m3uStatus = M3UPLAYLIST;

					}

				} else if (response.contains(EXTENDEDM3U_TAG.trim())) {

					// Skips the tag plus one following character, normally its newline. If nothing
					// follows the tag, substring throws and the outer catch returns the
					// still-empty vector.
					workingString = response.substring(response
							.indexOf(EXTENDEDM3U_TAG)
							+ EXTENDEDM3U_TAG.length() + 1);

					scanner = new Scanner(workingString);
					scanner.useDelimiter("\n");
					try {
						while (scanner.hasNextLine()) {
							nextString = scanner.next();
							if (nextString.trim().length() > 1
									&& nextString != "\n"
									&& !nextString
											.contains(EXTENDEDM3U_SUB_TAG
													.trim())) {
								mcontentVctr.addElement(nextString.trim());
							}
						}
					} catch (Exception eee) {

					}

					if (mcontentVctr.size() == 1) {
						m3uStatus = M3USTREAMING;
					} else {
						m3uStatus = M3UPLAYLIST;

					}

				}

			} else {
				mcontentVctr = null;
			}

		} catch (Exception eeee) {

		}

		return mcontentVctr;
	}

}
