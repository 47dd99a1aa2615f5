package com.ge.s24.util.rest.communication;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.ge.s24.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import moco.p2s.client.communication.json.parser.JSONParserStream;
import moco.p2s.client.communication.json.parser.ParseException;

/**
 * 
 * Generic connection to a rest server
 * 
 * provide it with an RestRequest after it's build instance, and it will perform the request and return the results
 *
 * @template <T> result class, depends on the request
 */
public class RestConnection<T extends RestResult> extends AsyncTask<RestRequest<T>, Integer, RestRequest<T>> {
	protected static final String CHARSET_NAME = "UTF-8";
	
	protected JSONParserStream parser = new JSONParserStream(1);
	
	/**
	 * 
	 * Executes a rest request in a background thread. Result is handed through to onPostExecute, which calls the provided callback
	 * 
	 * Construct a rest request and pass it to this method
	 */
	@Override
	protected RestRequest<T> doInBackground(RestRequest<T>... request) {
		// Only the first request is handled; any extra arguments are ignored.
		RestRequest<T> req = request[0];
		
		try {
			executeDirect(req);
		} catch (Exception e) {
			// Errors are logged and the result is marked as failed before onPostExecute hands it back.
			Log.e("RestConnection", "Could not receive data", e);
			req.getResult().setHttpResponseCode(-1);
		}
		
		return req;
	}
	
	/**
	 * Executes a rest request in synchronous.
	 */
	public T executeDirect(RestRequest<T> rr) throws IOException, ParseException {
		// A body is written only when getContent() is non-null, which must happen before the
		// response is read.
		HttpURLConnection connection;
		URL url;
		
		url = new URL(rr.getUrl());
		connection = (HttpURLConnection) url.openConnection();

		// set header fields
		setBasicSettings(connection);
		connection.setRequestMethod(rr.getMethod());
		
		if (rr.getContent() != null) {
			writePostData(rr.getContent(), rr.getContentType(), connection);
		}

		readContent(connection, rr.getResult());
		return rr.getResult();
	}
	
	/**
	 * Reads the content from the already opened connection and passes it into the result
	 * 
	 * @param connection
	 * @param restResult
	 * @throws IOException
	 * @throws ParseException
	 */
	protected RestResult readContent(HttpURLConnection connection, T restResult) throws IOException,
			ParseException {
		connection.connect();
		
		// The response code is set before the stream is chosen because getInputStream reads it.
		restResult.setHttpResponseCode(connection.getResponseCode());

		InputStream inp = getInputStream(connection, restResult);
		InputStreamReader isr = new InputStreamReader(inp, CHARSET_NAME);
		
		// Any code other than exactly 200 is treated as failure, so the body is kept as plain text
		// with line breaks removed.
		if (!restResult.success()) {
			// read text instead and store in message
			BufferedReader in = new BufferedReader(isr);
			StringBuilder b = new StringBuilder();
			String line;
			
			while ((line = in.readLine()) != null) {
				b.append(line);
			}
			in.close();
			
			restResult.setContent(b.toString());
			
			return restResult;
		} else {
			restResult.setContent(parser.parse(isr));
			
			isr.close();
			
			return restResult;
		}
	}
	
	protected InputStream getInputStream(HttpURLConnection connection, RestResult result) throws IOException {
		InputStream inp;
				
		// Codes of 400 and above expose their body only through the error stream.
		if (result.getResponseCode() >= 400) {
			inp = connection.getErrorStream();
		} else {
			inp = connection.getInputStream();
		}

		// read gzipped
		if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) { 
			// Decompresses only when the server reports gzip, as requested by Accept-Encoding.
			inp = new GZIPInputStream(inp);
		}
		
		return inp;
	}
	
	@Override
	protected void onPostExecute(RestRequest<T> result) {
		// A null callback would throw here; requestDirect never sets one but also never runs this
		// task.
		result.getCallback().get(result.getResult());
	}
	
	protected void writePostData(String strMessage, String str, HttpURLConnection connection) throws IOException {
		connection.setDoOutput(true);
		
		// Content Type
		connection.setRequestProperty("Content-Type", str);
        // Length is counted in UTF-8 bytes, not characters, to match what the writer sends.
        connection.setRequestProperty("Content-Length", "" 
                + Integer.toString(strMessage.getBytes(CHARSET_NAME).length));
		
		BufferedWriter writer;
		OutputStream os;

		os = connection.getOutputStream();

		writer = new BufferedWriter(new OutputStreamWriter(os, CHARSET_NAME));

		writer.write(strMessage);
		writer.flush();
		writer.close();

		os.close();
	}
	
	protected void setBasicSettings(HttpURLConnection connection) {
		// basic auth
		String login = Application.getLoginUser() + ":" + Application.getLoginPass();
		connection.setRequestProperty(
				"Authorization",
				"Basic "
						.concat(new String(Base64.encodeToString(
								login.getBytes(), Base64.NO_WRAP))));

		connection.setRequestProperty("Accept-Charset", CHARSET_NAME);
		connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.setRequestProperty("Cache-Control", "no-cache");
		
		// Gives the device locale, such as "de-DE"; the country part may be empty.
		connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
		connection.setUseCaches(false);
		connection.setDoInput(true);
	}
}
