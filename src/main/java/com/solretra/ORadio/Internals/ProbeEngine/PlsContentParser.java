package com.solretra.ORadio.Internals.ProbeEngine;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.FileNotFoundException;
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

/**
 * Downloads a pls playlist and collects the value of every line whose key contains "File".
 */
public class PlsContentParser {

	Vector<String> url_Address = null;
	String pls_To_Parse;

	public PlsContentParser(String pls_File) {

		pls_To_Parse = pls_File;
		url_Address = new Vector<String>();
	}

	// It will download the pls content and read it line by
	// line, collecting the stream urls it contains
	public final Vector<String> processLineByLine()
			throws FileNotFoundException {

		String pls_Content = null;
		try {
			pls_Content = get_Pls(pls_To_Parse);
		} catch (Exception eee) {
		}
		Scanner scanner = null;
		// A failed download returns null, while a fetched body with no entries returns an empty
		// vector and sets the shared empty-response flag.
		if (pls_Content != null) {
			scanner = new Scanner(pls_Content);
			try {
				while (scanner.hasNextLine()) {
					processLine(scanner.nextLine());
				}
			} finally {
				scanner.close();
			}
			if (url_Address != null && url_Address.size() > 0) {
				MyMediaEngine.response_Pls_Is_Empty = false;
			} else {
				MyMediaEngine.response_Pls_Is_Empty = true;
			}

		} else {
			url_Address = null;
		}
		return url_Address;
	}

	// It will fetch the pls link from a "FileN=..." line
	// of the downloaded content
	protected void processLine(String aLine) {

		Scanner scanner_line = new Scanner(aLine);
		scanner_line.useDelimiter("=");
		if (scanner_line.hasNext()) {
			String name = scanner_line.next();
			String value = null;
			if (scanner_line.findInLine("=") != null) {
				if (scanner_line.hasNext())
					value = scanner_line.next();
				if (name.contains("File") && value != null) {
					url_Address.add(value);
				}
			}
		}
		scanner_line.close();
	}

	// It will return the response which
	// ever we get from the server end.
	public String get_Pls(String url_Pls) {
		// Both connect and read time out after 10 seconds; any failure yields null rather than an
		// exception.
		int TIMEOUT_MILLISEC = 10000;
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams,
				TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT_MILLISEC);
		HttpClient httpclient = new DefaultHttpClient(my_httpParams);
		HttpGet httpget;
		String pls_Content = null;
		try {
			httpget = new HttpGet(url_Pls);

			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// Execute the GET call and obtain the response
			pls_Content = httpclient.execute(httpget, responseHandler);

		} catch (Exception e) {
		}
		httpclient.getConnectionManager().shutdown();

		return pls_Content;
	}

} // End of PlsContentParser Class.
