/*
 * Part of the cloud stand-in (TspServer): one request, read as the app sends it (an HttpEntityRequest in
 * JSON, or a multipart upload whose "entity" part is one), with the signed-in user from its headers.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class Call {

	private final TspServer server;
	private final HttpExchange exchange;
	private final byte[] content;
	private String entity;
	private byte[] file;

	Call(TspServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		this.exchange = exchange;
		this.content = read(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readParts(type.substring(type.indexOf("boundary=") + "boundary=".length()));
		} else {
			entity = new String(content, "UTF-8");
		}
	}

	/** The body of the request entity, read as the caller's body class; null when it has none. */
	public <T> T body(Class<T> type) throws IOException {
		if (entity == null || entity.trim().length() == 0) {
			return null;
		}
		Object body = JsonUtils.fromJson(entity, HttpEntityRequest.class).getBody();
		return body == null ? null : JsonUtils.fromJson(JsonUtils.toJson(body), type);
	}

	/** The file of a multipart upload, or null. */
	public byte[] file() {
		return file;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/**
	 * The signed-in user of the AccessToken header; refused with 9001 without one. The UserName header
	 * is not checked: the app sends it empty, or the previous user's, until its first user info query
	 * after signing in has answered.
	 */
	public User user() {
		User user = server.signedIn(header("AccessToken"));
		if (user == null) {
			throw new Failure(Failure.LOGIN_INVALID, "登录已失效，请重新登录");
		}
		return user;
	}

	/** The signed-in user, or null when the request is not signed in. */
	public User userOrNull() {
		try {
			return user();
		} catch (Failure e) {
			return null;
		}
	}

	public void sendJson(Object response) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", JsonUtils.toJson(response).getBytes("UTF-8"));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	static byte[] read(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = input.read(buffer)) > 0;) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/** Splits multipart/form-data into its "entity" JSON and its "file" content. */
	private void readParts(String boundary) throws IOException {
		byte[] mark = ("--" + boundary).getBytes("UTF-8");
		int start = indexOf(content, mark, 0);
		while (start >= 0) {
			int headerEnd = indexOf(content, "\r\n\r\n".getBytes("UTF-8"), start);
			int next = indexOf(content, mark, start + mark.length);
			if (headerEnd < 0 || next < 0) {
				return;
			}
			String headers = new String(content, start, headerEnd - start, "UTF-8");
			byte[] part = Arrays.copyOfRange(content, headerEnd + 4, next - 2);
			if (headers.contains("name=\"entity\"")) {
				entity = new String(part, "UTF-8");
			} else if (headers.contains("name=\"file\"")) {
				file = part;
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
