/*
 * Loads a country's radio station list and its state names from XML into the shared static fields
 * of data_engine, then regroups the stations by state. Each public entry point prefers the
 * per-country files cached in the sdcard directory when both exist and the channel file is under
 * two days old. Otherwise it parses the app's bundled raw resources and starts a background
 * download that refreshes the cache for a later call. GetStatesOfCountry should run before
 * GetChannelsOfCountry, because populateStates builds Country_States and the per-state counter
 * stChCnt, which channel parsing increments and populateStateChannelsArray uses to size its rows.
 */
package com.solretra.android.radio.country;

import android.content.Context;
import android.net.Uri;

import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.android.radio.cherryrplayer.ncp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetCountryChannels {
	/**
	 * Used only to open the bundled raw resources.
	 */
	Context AppContext;

	public GetCountryChannels(Context argContext) {
		AppContext = argContext;

	}

	/**
	 * Loads the stations for the country, then regroups them by state. A cache that is fresh but
	 * fails to parse or holds no stations falls back to the bundled resource and is downloaded
	 * again. The download runs on its own thread, so the data built here comes from whichever
	 * source was read now, not from the new file.
	 */
	public void GetChannelsOfCountry(String argCountryName) {
		if (true == CheckChannelXmlAvail(argCountryName)) {
			if (false == populateCountryChannels(true, argCountryName)) {
				populateCountryChannels(false, argCountryName);
				DownLoadChannelXml(argCountryName, false);
			}
		} else {
			populateCountryChannels(false, argCountryName);
			DownLoadChannelXml(argCountryName, false);
		}

		populateStateChannelsArray();

	}

	/**
	 * Follows the same cache-or-resource choice as GetChannelsOfCountry, but reads state names and
	 * downloads the _states.xml file. Freshness is still judged by the channel file's age.
	 */
	public void GetStatesOfCountry(String argCountryName) {

		if (true == CheckChannelXmlAvail(argCountryName)) {
			if (false == populateStates(true, argCountryName)) {
				populateStates(false, argCountryName);
				DownLoadChannelXml(argCountryName, true);
			}
		} else {
			populateStates(false, argCountryName);
			DownLoadChannelXml(argCountryName, true);
		}
	}

	/**
	 * Returns true only when both cached files exist and the channel file was modified within two
	 * days; the states file's age is not checked. Example: a channel file written 50 hours ago is
	 * 180000000 ms old, above 172800000, so the cache counts as stale. When either file is missing
	 * it tries to create the cache directory so a later download can write into it. Any exception
	 * counts as unavailable.
	 */
	private boolean CheckChannelXmlAvail(String argCountry) {
		boolean retInd = true;
		try {
			File chxml = new File(directory_sdcrad + argCountry + postChxmlStr);
			File stxml = new File(directory_sdcrad + argCountry + postStxmlStr);

			if ((chxml.exists()) && (stxml.exists())) {
				Long FileTime;
				Long CutTime;
				Long twoDays = 172800000L;// 86400000 is oneday
				FileTime = chxml.lastModified();
				CutTime = System.currentTimeMillis();
				if (CutTime - FileTime > twoDays) {
					retInd = false;
				} else {
					retInd = true;
				}
			} else {
				File dir = new File(directory_sdcrad);
				dir.mkdir();
				retInd = false;
			}
		} catch (Exception e) {
			retInd = false;
		}

		return retInd;
	}

	/**
	 * Replaces every flat channel vector with a new empty one before parsing, so a failed read
	 * leaves empty lists rather than the previous country's stations. Returns true only when at
	 * least one station element was read. The bundled resource is the same for every country; the
	 * name selects only the cached file.
	 */
	public boolean populateCountryChannels(boolean sdcard, String CountryName) {
		data_engine.Channel_Name_C = new Vector<String>();
		data_engine.Channel_Id_C = new Vector<String>();
		data_engine.Channel_Brate_C = new Vector<String>();
		data_engine.Channel_MType_C = new Vector<String>();
		data_engine.Channel_CT_C = new Vector<String>();
		data_engine.Channel_LC_C = new Vector<String>();
		data_engine.Channel_Genre_C = new Vector<String>();
		data_engine.Channel_URL_C = new Vector<String>();
		data_engine.Channel_state_C = new Vector<String>();

		InputStream obj_is = null;
		Document obj_doc = null;
		DocumentBuilderFactory doc_build_fact;
		DocumentBuilder doc_builder;
		NodeList obj_nod_list = null;
		try {
			doc_build_fact = DocumentBuilderFactory.newInstance();
			doc_builder = doc_build_fact.newDocumentBuilder();
			if (sdcard) {
				File chXml = new File(directory_sdcrad + CountryName
						+ postChxmlStr);
				obj_is = new FileInputStream(chXml);
			} else {
				obj_is = AppContext.getResources().openRawResource(
						R.raw.channels);
			}

			if (obj_is != null) {
				obj_doc = doc_builder.parse(obj_is);
				if (obj_doc != null) {
					Element feed = obj_doc.getDocumentElement();
					obj_nod_list = feed.getElementsByTagName("station");
				}
			} else
				return false;

		} catch (IOException e) {
			return false;
		} catch (ParserConfigurationException e) {
			return false;
		} catch (SAXException e) {
			return false;
		} catch (Exception e) {
			return false;
		}

		if ((data_engine.Channel_Name_C != null) && (obj_nod_list != null)
				&& (obj_nod_list.getLength() > 0)) {

			for (int i = 0; i < obj_nod_list.getLength(); i++) {

				data_engine.Channel_Name_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("name"));
				data_engine.Channel_Id_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("id"));
				data_engine.Channel_Brate_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("br"));
				data_engine.Channel_MType_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("mt"));
				data_engine.Channel_CT_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("ct"));
				data_engine.Channel_LC_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("lc"));
				data_engine.Channel_Genre_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("genre"));
				data_engine.Channel_URL_C.add(((Element) obj_nod_list.item(i))
						.getAttribute("id"));
				// The trimmed state is both stored and matched against Country_States, which holds
				// trimmed names, so stray whitespace in the attribute still matches.
				String State = ((Element) obj_nod_list.item(i))
						.getAttribute("state").trim();
				data_engine.Channel_state_C.add(State.trim());

				// Stations whose state is not in Country_States stay in the flat lists but are
				// counted nowhere, so populateStateChannelsArray leaves them out of every row. The
				// counter comes from indexOf, so a duplicated state name is counted only at its
				// first index.
				if (data_engine.Country_States != null
						&& data_engine.Country_States.size() > 0
						&& data_engine.Country_States.contains(State)) {
					int indx = data_engine.Country_States.indexOf(State);
					stChCnt[indx][0] = stChCnt[indx][0] + 1;
				}
			}
		}
		if (obj_is != null) {
			try {
				obj_is.close();
			} catch (Exception e) {
			}
		}
		if ((data_engine.Channel_Name_C == null)
				|| (data_engine.Channel_Name_C.size() <= 0)) {
			return false;
		} else
			return true;
	}

	/**
	 * Turns the flat vectors into per-state jagged arrays: row i of each array holds, in document
	 * order, the stations whose state equals Country_States element i, and its length comes from
	 * stChCnt[i][0]. Example: states [A, B] and station states [B, A, B] give counts 1 and 2, so
	 * row 0 holds station 1 and row 1 holds stations 0 and 2. Any exception, such as
	 * Country_States being null, makes it return false.
	 */
	private boolean populateStateChannelsArray() {
		boolean retInd = false;
		try {
			if (((data_engine.Channel_Name_C != null) && (data_engine.Channel_Name_C
					.size() > 0)) || (stChCnt != null)) {
				data_engine.Channel_Name_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_Genre_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_Brate_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_Id_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_MType_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_CT_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_LC_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_URL_Array = new String[data_engine.Country_States
						.size()][];
				data_engine.Channel_state_Array = new String[data_engine.Country_States
						.size()][];
				int i;
				for (i = 0; i < data_engine.Country_States.size(); i++) {
					data_engine.Channel_Name_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_Genre_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_Brate_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_Id_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_MType_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_CT_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_LC_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_URL_Array[i] = new String[stChCnt[i][0]];
					data_engine.Channel_state_Array[i] = new String[stChCnt[i][0]];
				}

				for (i = 0; i < data_engine.Country_States.size(); i++) {
					int j = 0;
					for (int k = 0; k < data_engine.Channel_state_C.size(); k++) {
						if (data_engine.Country_States.elementAt(i).trim()
								.equals(data_engine.Channel_state_C.elementAt(k)
										.trim())) {
							// The guard keeps j inside the row sized by the count. A repeated
							// state name gets a zero-length row, because its matches were counted
							// only at the first index.
							if (j < stChCnt[i][0]) {
								data_engine.Channel_Name_Array[i][j] = data_engine.Channel_Name_C
										.elementAt(k);
								data_engine.Channel_Genre_Array[i][j] = data_engine.Channel_Genre_C
										.elementAt(k);
								data_engine.Channel_Brate_Array[i][j] = data_engine.Channel_Brate_C
										.elementAt(k);
								data_engine.Channel_Id_Array[i][j] = data_engine.Channel_Id_C
										.elementAt(k);
								data_engine.Channel_MType_Array[i][j] = data_engine.Channel_MType_C
										.elementAt(k);
								data_engine.Channel_CT_Array[i][j] = data_engine.Channel_CT_C
										.elementAt(k);
								data_engine.Channel_LC_Array[i][j] = data_engine.Channel_LC_C
										.elementAt(k);
								data_engine.Channel_URL_Array[i][j] = data_engine.Channel_URL_C
										.elementAt(k);
								data_engine.Channel_state_Array[i][j] = data_engine.Channel_state_C
										.elementAt(k);
							}
							j = j + 1;
						}
					}
				}
				// The flat vectors are emptied and set to null once every field has been copied
				// into the per-state arrays, so the flat data is gone for any later call.
				if (data_engine.Channel_Name_C != null)
					data_engine.Channel_Name_C.removeAllElements();
				data_engine.Channel_Name_C = null;

				if (data_engine.Channel_Genre_C != null)
					data_engine.Channel_Genre_C.removeAllElements();
				data_engine.Channel_Genre_C = null;

				if (data_engine.Channel_Brate_C != null)
					data_engine.Channel_Brate_C.removeAllElements();
				data_engine.Channel_Brate_C = null;

				if (data_engine.Channel_Id_C != null)
					data_engine.Channel_Id_C.removeAllElements();
				data_engine.Channel_Id_C = null;

				if (data_engine.Channel_MType_C != null)
					data_engine.Channel_MType_C.removeAllElements();
				data_engine.Channel_MType_C = null;

				if (data_engine.Channel_CT_C != null)
					data_engine.Channel_CT_C.removeAllElements();
				data_engine.Channel_CT_C = null;

				if (data_engine.Channel_LC_C != null)
					data_engine.Channel_LC_C.removeAllElements();
				data_engine.Channel_LC_C = null;

				if (data_engine.Channel_URL_C != null)
					data_engine.Channel_URL_C.removeAllElements();
				data_engine.Channel_URL_C = null;

				if (data_engine.Channel_state_C != null)
					data_engine.Channel_state_C.removeAllElements();
				data_engine.Channel_state_C = null;

				System.gc();
				retInd = true;
			}
		} catch (Exception e) {
			retInd = false;
		}
		return retInd;
	}

	/**
	 * Rebuilds Country_States from the trimmed name attribute of each state element. On success it
	 * allocates stChCnt with one zeroed counter per state, in the same order, for
	 * populateCountryChannels to fill. Returns false on any read or parse error or when no states
	 * were found, and in that case stChCnt keeps its previous value.
	 */
	private boolean populateStates(boolean sdcard, String argCountry) {
		data_engine.Country_States = new Vector<String>();
		InputStream obj_is = null;
		Document obj_doc = null;
		DocumentBuilderFactory doc_build_fact;
		DocumentBuilder doc_builder;
		NodeList obj_nod_list = null;

		try {
			doc_build_fact = DocumentBuilderFactory.newInstance();
			doc_builder = doc_build_fact.newDocumentBuilder();

			if (sdcard) {
				File stateXml = new File(directory_sdcrad + argCountry
						+ postStxmlStr);
				obj_is = new FileInputStream(stateXml);
			} else {
				obj_is = AppContext.getResources().openRawResource(R.raw.states);
			}

			if (obj_is != null) {
				obj_doc = doc_builder.parse(obj_is);
				if (obj_doc != null) {
					Element feed = obj_doc.getDocumentElement();
					obj_nod_list = feed.getElementsByTagName("state");
				}
			} else
				return false;

		} catch (IOException e) {
			return false;
		} catch (ParserConfigurationException e) {
			return false;
		} catch (SAXException e) {
			return false;
		} catch (Exception e) {
			return false;
		}

		if ((data_engine.Country_States != null) && (obj_nod_list != null)
				&& (obj_nod_list.getLength() > 0)) {

			for (int i = 0; i < obj_nod_list.getLength(); i++) {

				data_engine.Country_States.add(((Element) obj_nod_list
						.item(i)).getAttribute("name").trim());
			}
		}
		if (obj_is != null) {
			try {
				obj_is.close();
			} catch (Exception e) {

			}
		}

		if ((data_engine.Country_States != null)
				&& (data_engine.Country_States.size() > 0)) {
			// The second dimension of 1 holds just the channel count for each state index.
			stChCnt = new int[data_engine.Country_States.size()][1];

			for (int i = 0; i < data_engine.Country_States.size(); i++) {
				stChCnt[i][0] = 0;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Fetches the country's states or channels file in the background and overwrites the cached
	 * copy in the sdcard directory. The caller does not wait and gets no result, and every failure
	 * is silently dropped. The request is a POST to channelXmlLocation, then the country name,
	 * then /channelXmlFiles/ and the URI-encoded file name.
	 */
	private void DownLoadChannelXml(final String CountryName,
			final boolean states) {
		Runnable download_Xml = new Runnable() {
			public void run() {
				String channelXmlUrl;
				if (states)
					channelXmlUrl = DataEngine_Reg_Login.channelXmlLocation
							+ CountryName
							+ "/channelXmlFiles/"
							+ Uri.encode(CountryName + postStxmlStr);
				else
					channelXmlUrl = DataEngine_Reg_Login.channelXmlLocation
							+ CountryName + "/channelXmlFiles/"
							+ Uri.encode(CountryName + postChxmlStr);

				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httpost = new HttpPost(channelXmlUrl);
				HttpResponse response = null;
				try {
					response = httpclient.execute(httpost);
					HttpEntity my_entity = response.getEntity();

					if (my_entity != null) {

						InputStream input_Stream = my_entity.getContent();

						// The body is read only when the response gives a positive Content-Length,
						// and exactly that many bytes go into one buffer. An unknown length (-1)
						// or zero means nothing is saved.
						int len = (int) my_entity.getContentLength();
						if (len > 0) {
							byte[] byteresp = new byte[len];

							int st_pos = 0;
							int read_now = 0;
							int req_sz = len;
							int bytes_toRead = len;
							int read_cnt = 0;

							// read can return fewer bytes than asked, so the loop advances the
							// offset and shrinks the request until the full length arrives or the
							// stream ends.
							while (read_cnt < (bytes_toRead)) {
								read_now = 0;

								if (input_Stream != null)
									read_now = input_Stream.read(byteresp,
											st_pos, req_sz);

								if (-1 == read_now) // end of stream
									break;

								read_cnt += read_now;
								st_pos += read_now;
								req_sz = (bytes_toRead - read_cnt);
							}

							try {
								File myXml;
								if (states)
									myXml = new File(directory_sdcrad
											+ CountryName + postStxmlStr);
								else
									myXml = new File(directory_sdcrad
											+ CountryName + postChxmlStr);

								if (!myXml.exists()) {
									myXml.createNewFile();
								}

								FileOutputStream fos = new FileOutputStream(
										myXml);

								try {
									fos.write(byteresp);
								} finally {
									fos.close();
								}
							} catch (Exception e) {
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} finally {
					// Shutting down the connection manager in finally releases the connection
					// whether the request succeeded or threw.
					httpclient.getConnectionManager().shutdown();
				}
			}

		};
		// Runs on a new thread so the network call does not block the caller.
		new Thread(download_Xml).start();
	}

	/**
	 * Cache directory. A file name is the country name plus one of the two suffixes below, so a
	 * country X gives /sdcard/AOR/X_channels.xml.
	 */
	private String directory_sdcrad = "/sdcard/AOR/";

	private String postChxmlStr = "_channels.xml";

	private String postStxmlStr = "_states.xml";

	private final boolean lodAlwaysFromRes = false;

	/**
	 * Per-state channel counts, indexed like Country_States. populateStates sets them,
	 * populateCountryChannels increments them, and populateStateChannelsArray reads them.
	 */
	private int stChCnt[][];

}
