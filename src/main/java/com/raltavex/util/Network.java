/*
 * Performs one HTTP exchange and hands the outcome to a Handler taken from the callback table. The
 * Runnable sets timeouts, headers and a Cookie header, writes a body through formFields or
 * writeMultipart when there is something to send, then reads the reply with readAll. A status
 * outside 200 to 299, or any exception inside the try, marks the result as an error. The callback
 * must hold an Integer under "handlerMode" and a Handler under "handler", because both are read
 * outside the try.
 */
package com.raltavex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * One HTTP request; the answer goes to callback's "handler" as a Message whose what is
 * callback's "handlerMode" and whose obj holds "error", "body", "sendThrough" and, when given,
 * "context".
 */
public class Network {

	/**
	 * cookies are sent as a Cookie header, post as form fields, files (field to a path or File)
	 * as multipart parts. With no fields and no files the request is a GET. On the UI thread the
	 * request runs on a thread of its own.
	 */
	public static void http(final String url, final Hashtable<String, Object> callback, final Map<String, String> headers,
			final Map<String, ?> cookies, final Map<String, ?> post, final Map<String, ?> files,
			final int timeoutMs, final boolean binary, final String charset) {
		Runnable request = new Runnable() {
			public void run() {
				Hashtable<String, Object> result = new Hashtable<String, Object>();
				boolean error = true;
				Object body = "";
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					// The same timeout covers connecting and each read, and 0 means wait without
					// limit.
					con.setConnectTimeout(timeoutMs);
					con.setReadTimeout(timeoutMs);
					// headers, cookies, post and files must be non-null maps, since a null one
					// throws inside the try and comes back as an error body.
					for (Map.Entry<String, String> h : headers.entrySet()) con.setRequestProperty(h.getKey(), h.getValue());
					if (!cookies.isEmpty()) {
						StringBuilder cookie = new StringBuilder();
						for (Map.Entry<String, ?> c : cookies.entrySet()) {
							// Pairs are joined with "; " and are not encoded, so {a=1, b=2} gives
							// "a=1; b=2" in the map's own order.
							if (cookie.length() > 0) cookie.append("; ");
							cookie.append(c.getKey()).append('=').append(c.getValue());
						}
						con.setRequestProperty("Cookie", cookie.toString());
					}
					if (!post.isEmpty() || !files.isEmpty()) {
						con.setDoOutput(true);
						con.setRequestMethod("POST");
						if (files.isEmpty()) {
							con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
							OutputStream out = con.getOutputStream();
							// Form bytes use the caller's charset, so {q="a b"} is sent as q=a+b.
							out.write(formFields(post, charset).getBytes(charset));
							out.close();
						} else {
							writeMultipart(con, post, files, charset);
						}
					}
					int status = con.getResponseCode();
					error = status < 200 || status > 299;
					// The error stream can be null, for example when the server sent no body, and
					// then the body is empty.
					InputStream in = error ? con.getErrorStream() : con.getInputStream();
					byte[] bytes = in == null ? new byte[0] : readAll(in);
					// Only a successful binary request yields a byte array, and error replies are
					// always decoded to text.
					body = (binary && !error) ? bytes : new String(bytes, charset);
					con.disconnect();
				} catch (Exception e) {
					error = true;
					body = String.valueOf(e);
				}
				result.put("error", error);
				result.put("body", body);
				// These are copied only when present, because Hashtable rejects null values.
				if (callback.get("sendThrough") != null) result.put("sendThrough", callback.get("sendThrough"));
				if (callback.get("context") != null) result.put("context", callback.get("context"));
				Message msg = new Message();
				msg.what = (Integer) callback.get("handlerMode");
				msg.obj = result;
				((Handler) callback.get("handler")).sendMessage(msg);
			}
		};
		// Network calls on the main thread throw on Android, so there the request gets a new
		// thread, and elsewhere the message is sent before http returns.
		if (Looper.myLooper() == Looper.getMainLooper()) new Thread(request).start();
		else request.run();
	}

	/**
	 * Values go through String.valueOf, so null becomes "null". An empty map gives "", and an
	 * unknown charset throws, which the request reports as an error.
	 */
	private static String formFields(Map<String, ?> fields, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> f : fields.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(f.getKey(), charset)).append('=')
					.append(URLEncoder.encode(String.valueOf(f.getValue()), charset));
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection con, Map<String, ?> fields, Map<String, ?> files, String charset) throws IOException {
		String boundary = "----" + SimpleCrypto.randomString();
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = con.getOutputStream();
		for (Map.Entry<String, ?> f : fields.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n"
					+ f.getValue() + "\r\n").getBytes(charset));
		}
		for (Map.Entry<String, ?> f : files.entrySet()) {
			// String.valueOf turns each value into a path, so either a String path or a File
			// works.
			File file = new File(String.valueOf(f.getValue()));
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
			// readAll closes this stream, and a missing file throws FileNotFoundException, which
			// fails the request.
			FileInputStream in = new FileInputStream(file);
			out.write(readAll(in));
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies in 8 KB chunks until read gives -1, then closes the stream for the caller.
		for (int n; (n = in.read(buf)) != -1; ) bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}
}
