package moco.p2s.client.communication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import moco.p2s.client.CurrentSynchro;
import moco.p2s.client.I18N;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.parser.JSONParserStream;
import moco.p2s.client.communication.json.parser.ParseException;
import moco.p2s.client.configuration.Configuration;
import moco.p2s.client.events.ErrorMessageEvent;
import moco.p2s.client.exceptions.HandledException;
import moco.p2s.client.protocol.SuperProtocol;

/**
 * The HTTP transport of a synchro (one client per run). Every call is a POST to the configured
 * URL.
 * <p>
 * JSON request: Content-Type "application/json; charset=UTF-8", gzipped with
 * "Content-Encoding: gzip" when gzip transmission is on, the body being
 * {"protocol":id,"action":a,"version":v,"params":{..},"request":{the request's JSON}}.
 * <p>
 * Upload: "multipart/form-data", never gzipped: part "json" holds the same envelope with
 * "request":{"to_server":directory,"filename":name}, part "file" (filename = name) the raw bytes.
 * <p>
 * Request bodies are sent chunked, with "Accept-Encoding: gzip". The answer is HTTP 200 with a
 * JSON object (getJsonResponse) or the raw file (getResponseAsFile), gzipped or not. Its "msg"
 * is fired as events. Another HTTP status (message: the body text) or a JSON answer with a
 * non-null "error" is an error: an ErrorMessageEvent is fired and a HandledException thrown.
 * Connection failures are retried retriesAfterFailure times. Cookies set by the server (the
 * session) are sent back on the following calls.
 */
public class SynchroClient {

	private static final String ENCODING = "UTF-8";
	private static final String GZIP = "gzip";

	private Configuration configuration;
	private CookieManager cookieManager = new CookieManager();

	public SynchroClient(Configuration configuration) {
		this.configuration = configuration;
	}

	public JSONObject getJsonResponse(SuperProtocol protocol, SynchroRequest request) {
		JSONObject json = null;
		for (int attempt = 0; json == null; attempt++) {
			try {
				HttpURLConnection connection = send(protocol, request);
				try {
					Object answer = new JSONParserStream(1).parse(new InputStreamReader(getInputStream(connection), ENCODING));
					if (!(answer instanceof JSONObject)) {
						throw error(I18N.get("Invalid answer from the server"));
					}
					json = (JSONObject) answer;
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				if (attempt >= this.configuration.getRetriesAfterFailure()) {
					throw error(I18N.get("Connection to the server failed") + ": " + e);
				}
			} catch (ParseException e) {
				throw error(I18N.get("Invalid answer from the server") + ": " + e.getMessage());
			}
		}
		protocol.parseMessages(json);
		Object serverError = json.get("error");
		if (serverError != null) {
			throw error(serverError.toString());
		}
		return json;
	}

	/**
	 * Stores the answer body in the file.
	 */
	public void getResponseAsFile(SuperProtocol protocol, SynchroRequest request, File file) {
		for (int attempt = 0;; attempt++) {
			try {
				HttpURLConnection connection = send(protocol, request);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						copy(getInputStream(connection), out);
					} finally {
						out.close();
					}
				} finally {
					connection.disconnect();
				}
				return;
			} catch (IOException e) {
				if (attempt >= this.configuration.getRetriesAfterFailure()) {
					throw error(I18N.get("Connection to the server failed") + ": " + e);
				}
			}
		}
	}

	/**
	 * Posts the request and returns the connection of a 200 answer; throws the error of any
	 * other status.
	 */
	private HttpURLConnection send(SuperProtocol protocol, SynchroRequest request) throws IOException {
		URI uri = URI.create(this.configuration.getUrl());
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setChunkedStreamingMode(0);
		connection.setRequestProperty("Accept-Encoding", GZIP);
		List<String> cookies = this.cookieManager.get(uri, new HashMap<String, List<String>>()).get("Cookie");
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder cookieHeader = new StringBuilder();
			for (String cookie : cookies) {
				if (cookieHeader.length() > 0) {
					cookieHeader.append("; ");
				}
				cookieHeader.append(cookie);
			}
			connection.setRequestProperty("Cookie", cookieHeader.toString());
		}

		JSONObject envelope = new JSONObject();
		envelope.put("protocol", protocol.getProtocolId());
		envelope.put("action", protocol.getAction());
		envelope.put("version", protocol.getVersion());
		JSONObject params = new JSONObject();
		if (protocol.getParams() != null) {
			params.putAll(protocol.getParams());
		}
		envelope.put("params", params);

		UploadFile uploadFile = request.getUploadFile();
		if (uploadFile == null) {
			envelope.put("request", request.getJson());
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (this.configuration.isGZipTransmissionActive()) {
				connection.setRequestProperty("Content-Encoding", GZIP);
			}
			OutputStream out = connection.getOutputStream();
			if (this.configuration.isGZipTransmissionActive()) {
				out = new GZIPOutputStream(out);
			}
			Writer writer = new OutputStreamWriter(out, ENCODING);
			envelope.writeJSONString(writer);
			writer.close();
		} else {
			JSONObject upload = new JSONObject();
			upload.put("to_server", uploadFile.getDirectory());
			upload.put("filename", uploadFile.getFilename());
			envelope.put("request", upload);
			String boundary = "----p2s" + Long.toHexString(System.nanoTime());
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			Writer writer = new OutputStreamWriter(out, ENCODING);
			writer.write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
					+ "Content-Type: application/json; charset=UTF-8\r\n\r\n");
			envelope.writeJSONString(writer);
			writer.write("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ uploadFile.getFilename() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			writer.flush();
			InputStream in = uploadFile.openInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			writer.write("\r\n--" + boundary + "--\r\n");
			writer.close();
		}

		int status = connection.getResponseCode();
		this.cookieManager.put(uri, connection.getHeaderFields());
		if (status != HttpURLConnection.HTTP_OK) {
			String message = I18N.get("Server error") + ": HTTP " + status + " " + connection.getResponseMessage();
			InputStream errorStream = connection.getErrorStream();
			if (errorStream != null) {
				if (GZIP.equalsIgnoreCase(connection.getContentEncoding())) {
					errorStream = new GZIPInputStream(errorStream);
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(errorStream, body);
				if (body.toString(ENCODING).trim().length() > 0) {
					message = body.toString(ENCODING).trim();
				}
			}
			connection.disconnect();
			throw error(message);
		}
		return connection;
	}

	private static InputStream getInputStream(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		if (GZIP.equalsIgnoreCase(connection.getContentEncoding())) {
			in = new GZIPInputStream(in);
		}
		return in;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Reports the error to the running synchro (so it counts as failed) and gives the exception
	 * that ends the run.
	 */
	private static HandledException error(String message) {
		CurrentSynchro.fireEvent(new ErrorMessageEvent(message));
		return new HandledException(message);
	}
}
