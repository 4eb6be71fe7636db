package com.solretra.ORadio.Internals.ProbeEngine;

import android.util.Log;

import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.nprstations.NprStationExtractor;

import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * Resolves a station link to a playable stream URL by following m3u, pls, redirect and
 * embedded-playlist cases; returns null when nothing checks out.
 */
public class MediaTypeProbe {

	plainUrlParser plain_parser_obj = new plainUrlParser();
	PlsContentParser plsParser_obj = null;
	NprStationExtractor nprparser_obj = null;
	m3uContentParser m3uParser_obj = null;
	String url_To_Caller = "";
	final int maxRetrys = 4;

	public MediaTypeProbe() {

	}

	public enum eMediaType {
		M3U, SHOUTCAST, ICECAST, SIMPLE_MP3, SIMPLE_AAC, SIMPLE_M4A, SIMPLE_MEDIA, DEFAULT_MEDIA
	}

	// Entry point of this class
	public String getWorkingUrl(String MediaLink) {

		// If current url is m3u then we will call m3u parser
		if (MediaLink.endsWith(".m3u")) {
			// Candidates are tried in order; the first that checks as a working stream wins, and
			// an empty entry stops the search with null.
			m3uParser_obj = new m3uContentParser(MediaLink);
			Vector<String> m3u_urls_Found = m3uParser_obj.ProcssM3UContent();
			if (m3u_urls_Found != null) {
				if (m3u_urls_Found.size() > 0) {
					for (int cc = 0; cc < m3u_urls_Found.size(); cc++) {
						url_To_Caller = m3u_urls_Found.elementAt(cc);
						if (url_To_Caller.equals("")) {
							return null;
						}
						if (check_Working_URL(url_To_Caller)) {
							return url_To_Caller;
						}
					}
					return null;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		// If current url is npr url then we will call its relevant parser
		// then add its returned url into to plain parser to check its
		// connectivity status e.g. shoutcast,pls,m3u etc...
		if (MediaLink.contains("http://api.npr.org/stations?")) {
			// The NPR extractor fills data_engine.NPR_Channel_URL; only its first element is
			// resolved, recursively through this same method.
			try {
				nprparser_obj = new NprStationExtractor();
				Boolean response_From_Npr = nprparser_obj
						.extract_Station_Url(MediaLink);
				if (response_From_Npr) { // NPR URLs have been added into
											// data_engine.NPR_Channel_URL
					// Add this just to check that NPR URL has
					// been added properly...
					Log.i("******************", "###############");
					return getWorkingUrl(data_engine.NPR_Channel_URL
							.firstElement());
				} else {
					Log.i("In the False Loop   ", "please check it once...");
				}
			} catch (Exception eee) {
				eee.printStackTrace();
			}

		} else // If current url is pls file then we will call its
				// relevant parser
		{
			if (MediaLink.endsWith(".pls")) {
				Vector<String> Plsurls_Found = null;
				plsParser_obj = new PlsContentParser(MediaLink);
				try {
					Plsurls_Found = plsParser_obj.processLineByLine();
				} catch (FileNotFoundException e) {
					MyMediaEngine.Log_Exception_Site(e);
				}
				if (Plsurls_Found != null) {
					if (Plsurls_Found.size() > 0) {
						for (int cc = 0; cc < Plsurls_Found.size(); cc++) {
							url_To_Caller = Plsurls_Found.elementAt(cc);
							if (url_To_Caller.equals("")) {
								return null;
							}
							if (check_Working_URL(url_To_Caller)) {
								return url_To_Caller;
							}
						}
						return null;
					} else {
						return null;
					}
				} else {
					return null;
				}
			}

			// If Current Url is Plain Url
			String type = plain_parser_obj.parsr_url(MediaLink);

			// A plain URL that answers as a stream is returned unchanged.
			if (type != null && type.equals("SHOUTCAST")) {
				return url_To_Caller = MediaLink;

				// Here we found a URL which is redirecting to main shoutcast
				// URL...
			} else if (type != null && type.equals("URL_REDIRECT")) {
				// Follows redirects at most maxRetrys + 1 times, 5 with maxRetrys of 4; if no new
				// redirect target is set, the loop just counts down without reparsing.
				int no_try = 0;
				while (type != null && type.equals("URL_REDIRECT")) {
					if (parsingError.RedirectUrl_founded != null
							&& !parsingError.RedirectUrl_founded.equals("")) {
						url_To_Caller = parsingError.RedirectUrl_founded;
						type = plain_parser_obj.parsr_url(url_To_Caller);
					}
					if (no_try == maxRetrys) {
						break;
					} else
						no_try++;
				}
				if (type != null && type.equals("SHOUTCAST")) {
					// The redirect target is cleared only on success, so a failed chain leaves it
					// set for the next call.
					parsingError.RedirectUrl_founded = "";
					return url_To_Caller;
				}
			}

			// In this case we found PLS link in url which server returned
			// to us...
			if (type == null) {
				if (parsingError.Content_Type_IN_PLAIN_URL.equals("Inner_Pls")) {
					parsingError.Content_Type_IN_PLAIN_URL = "";
					Vector<String> Plsurls_Found = null;
					plsParser_obj = new PlsContentParser(MediaLink);
					try {
						Plsurls_Found = plsParser_obj.processLineByLine();
					} catch (FileNotFoundException e) {
						MyMediaEngine.Log_Exception_Site(e);
					}
					if (Plsurls_Found != null) {
						if (Plsurls_Found.size() > 0) {
							for (int cc = 0; cc < Plsurls_Found.size(); cc++) {
								url_To_Caller = Plsurls_Found.elementAt(cc);
								if (url_To_Caller.equals("")) {
									return null;
								}
								if (check_Working_URL(url_To_Caller)) {
									return url_To_Caller;
								}
							}
							return null;
						} else {
							return null;
						}
					} else {
						return null;
					}

					// In this case we found M3U link in url which server returned
					// to us...
				} else if (parsingError.Content_Type_IN_PLAIN_URL
						.equals("Inner_M3u")) {
					parsingError.Content_Type_IN_PLAIN_URL = "";
					m3uParser_obj = new m3uContentParser(MediaLink);
					Vector<String> m3u_urls_Found = m3uParser_obj
							.ProcssM3UContent();
					if (m3u_urls_Found != null) {
						if (m3u_urls_Found.size() > 0) {
							for (int cc = 0; cc < m3u_urls_Found.size(); cc++) {
								url_To_Caller = m3u_urls_Found.elementAt(cc);
								if (url_To_Caller.equals("")) {
									return null;
								}
								if (check_Working_URL(url_To_Caller)) {
									return url_To_Caller;
								}
							}
							return null;
						} else {
							return null;
						}
					} else {
						return null;
					}
				}

			}
		}
		return null;

	}

	/**
	 * Returns true only for a stream, following redirect targets recursively, at most maxRetrys + 1
	 * of them as getWorkingUrl does; it also overwrites url_To_Caller as a side effect.
	 */
	public boolean check_Working_URL(String arg_urlToCheck) {
		return check_Working_URL(arg_urlToCheck, 0);
	}

	private boolean check_Working_URL(String arg_urlToCheck, int no_try) {

		String type = plain_parser_obj.parsr_url(arg_urlToCheck);

		if (type != null && type.equals("SHOUTCAST")) {
			return true;

			// Here we found a URL which is redirecting to main shoutcast
			// URL...
		} else if (type != null && type.equals("URL_REDIRECT")) {
			if (parsingError.RedirectUrl_founded != null
					&& !parsingError.RedirectUrl_founded.equals("") && no_try <= maxRetrys) {
				url_To_Caller = parsingError.RedirectUrl_founded;
				return check_Working_URL(url_To_Caller, no_try + 1);
			}
		} else if (type == null) {
			return false;
		}
		return false;
	}

}
