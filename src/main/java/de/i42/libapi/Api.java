package de.i42.libapi;

import de.i42.libapi.event.ApiProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a request on a new background thread and hands the answer to the ApiResponse on that
 * same thread: a 2xx answer parsed as JSON to onSuccess, anything else to onError.
 */
public class Api {

	private static final String LINE_END = "\r\n";

	public void execute(final ApiRequest request, final ApiResponse response) {
		send(request.getUrlString(), request.getHeaders(), response, new Body() {
			@Override
			public void write(HttpURLConnection connection) throws IOException {
				OutputStream out = connection.getOutputStream();
				out.write(request.getJsonBody().getBytes("UTF-8"));
				out.close();
			}
		});
	}

	/**
	 * Sends a multipart/form-data POST: the JSON body as part "data", then each file as part
	 * "file". An ApiProgressEvent is posted on the default EventBus after every block written.
	 */
	public void upload(final ApiUploadRequest request, final ApiResponse response) {
		final String boundary = "ApiBoundary" + System.currentTimeMillis();
		Map<String, String> headers = request.getHeaders();
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		send(request.getUrlString(), headers, response, new Body() {
			@Override
			public void write(HttpURLConnection connection) throws IOException {
				byte[] dataPart = ("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"data\"" + LINE_END
						+ "Content-Type: application/json; charset=utf-8" + LINE_END + LINE_END
						+ request.getJsonBody() + LINE_END).getBytes("UTF-8");
				String[] filePaths = request.getFilePaths();
				byte[][] fileHeads = new byte[filePaths.length][];
				byte[] lineEnd = LINE_END.getBytes("UTF-8");
				byte[] end = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8");
				long total = dataPart.length + end.length;
				for (int i = 0; i < filePaths.length; i++) {
					File file = new File(filePaths[i]);
					fileHeads[i] = ("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8");
					total += fileHeads[i].length + file.length() + lineEnd.length;
				}

				connection.setFixedLengthStreamingMode(total);
				OutputStream out = connection.getOutputStream();
				long written = Api.this.write(out, dataPart, dataPart.length, 0, total);
				byte[] buffer = new byte[8192];
				for (int i = 0; i < filePaths.length; i++) {
					written = Api.this.write(out, fileHeads[i], fileHeads[i].length, written, total);
					InputStream in = new FileInputStream(filePaths[i]);
					int read;
					while ((read = in.read(buffer)) != -1) {
						written = Api.this.write(out, buffer, read, written, total);
					}
					in.close();
					written = Api.this.write(out, lineEnd, lineEnd.length, written, total);
				}
				Api.this.write(out, end, end.length, written, total);
				out.close();
			}
		});
	}

	/**
	 * Writes a request body into an open connection.
	 */
	private interface Body {
		void write(HttpURLConnection connection) throws IOException;
	}

	/**
	 * POSTs on a new thread and hands the answer to the response there.
	 */
	private void send(final String urlString, final Map<String, String> headers, final ApiResponse response, final Body body) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				HttpURLConnection connection = null;
				try {
					connection = open(urlString, headers);
					body.write(connection);
					json = readAnswer(connection);
				} catch (IOException | JSONException | ApiError e) {
					response.onError(e);
					return;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				response.onSuccess(json);
			}
		}).start();
	}

	private HttpURLConnection open(String urlString, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		return connection;
	}

	private long write(OutputStream out, byte[] bytes, int length, long written, long total) throws IOException {
		out.write(bytes, 0, length);
		written += length;
		EventBus.getDefault().post(new ApiProgressEvent(written * 100f / total));
		return written;
	}

	/**
	 * A non-2xx answer becomes an ApiError with the server's "error" text (the whole answer when
	 * it has none) and the status.
	 */
	private JSONObject readAnswer(HttpURLConnection connection) throws IOException, JSONException, ApiError {
		int status = connection.getResponseCode();
		if (status < 200 || status > 299) {
			String text = read(connection.getErrorStream());
			String message = text;
			try {
				message = new JSONObject(text).getString("error");
			} catch (JSONException e) {
				// not a JSON error answer: keep the text as it is
			}
			throw new ApiError(message, status);
		}
		return new JSONObject(read(connection.getInputStream()));
	}

	private String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
