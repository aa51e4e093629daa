/*
 * Stand-in for the traffic camera service (the host and port of cn.sh.sis.globaleyes.constas.EnvInfo),
 * for tests and the start command only: not the real service. On 127.0.0.1 it answers getprovlst,
 * getcitylst, getcameralst (by city code) and getcameraurl as JSON of the form the globaleyes response
 * classes parse ({"head":{"resultCode"},"body":{...}}), from the data file cameras.txt beside it. A camera
 * that is on line gets a stream address at the stand-in's stream port, which accepts the player's
 * connection; an off-line camera is refused.
 */
package cn.sh.changxing.stub.globaleyes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraServer {

	private static final String HOST = "127.0.0.1";
	private static final String DATA = "stubs/server/cn/sh/changxing/stub/globaleyes/cameras.txt";
	/** The port of the stream addresses (RTSP's own). */
	public static final int STREAM_PORT = 554;

	private final String host;
	private final int port;
	private final List<String[]> cameras = new ArrayList<String[]>();
	private final List<Socket> streams = new CopyOnWriteArrayList<Socket>();
	private HttpServer http;
	private ServerSocket stream;

	/**
	 * @param url one of the service's addresses (EnvInfo), whose host and port it serves
	 */
	public CameraServer(String url) throws IOException {
		URI uri = URI.create(url);
		this.host = uri.getHost();
		this.port = uri.getPort();
		for (String line : Files.readAllLines(new File(DATA).toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				cameras.add(line.split("\\|", -1));
			}
		}
	}

	public void start() throws IOException {
		// the host's address is looked up once here and kept (sun.net.inetaddr.ttl in pom.xml)
		InetAddress.getByName(host);
		http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		http.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				JsonObject body = request(exchange);
				JsonObject answer;
				try {
					answer = answer(path.substring(path.lastIndexOf('/') + 1), body);
				} catch (IllegalArgumentException e) {
					answer = response("2", null);
				}
				byte[] data = answer.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		http.start();
		stream = new ServerSocket(STREAM_PORT, 50, InetAddress.getByName(HOST));
		Thread accept = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						streams.add(stream.accept());
					}
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		}, "camera-stream-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		stream.close();
		for (Socket socket : streams) {
			socket.close();
		}
	}

	/** Connections the stream port accepted (players that opened a stream). */
	public int getStreamConnections() {
		return streams.size();
	}

	private JsonObject answer(String operation, JsonObject body) {
		JsonObject result = new JsonObject();
		if ("getprovlst".equals(operation)) {
			Map<String, String> provinces = new LinkedHashMap<String, String>();
			for (String[] camera : cameras) {
				provinces.put(camera[2], camera[3]);
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String> province : provinces.entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("provinceId", province.getKey());
				item.addProperty("provinceName", province.getValue());
				list.add(item);
			}
			result.add("provinceList", list);
		} else if ("getcitylst".equals(operation)) {
			String provinceId = required(body, "provinceId");
			Map<String, String> cities = new LinkedHashMap<String, String>();
			for (String[] camera : cameras) {
				if (camera[2].equals(provinceId)) {
					cities.put(camera[4], camera[5]);
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String> city : cities.entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("cityId", city.getKey());
				item.addProperty("cityName", city.getValue());
				list.add(item);
			}
			result.add("cityList", list);
		} else if ("getcameralst".equals(operation)) {
			String cityId = required(body, "cityId");
			JsonArray list = new JsonArray();
			for (String[] camera : cameras) {
				if (camera[4].equals(cityId)) {
					list.add(camera(camera));
				}
			}
			result.add("cameraList", list);
		} else if ("getcameraurl".equals(operation)) {
			String[] camera = find(required(body, "cameraId"));
			if (camera == null || !"1".equals(camera[11])) {
				// 不存在或离线的摄像头没有播放地址
				return response("1", null);
			}
			result.addProperty("rtspUrl", "rtsp://" + host + ":" + STREAM_PORT + "/" + camera[0]);
			result.addProperty("videoType", "0");
		} else {
			return response("1", null);
		}
		return response("0", result);
	}

	private static JsonObject camera(String[] camera) {
		JsonObject item = new JsonObject();
		item.addProperty("cameraId", camera[0]);
		item.addProperty("cameraName", camera[1]);
		item.addProperty("cameraProvince", camera[3]);
		item.addProperty("cameraCity", camera[5]);
		item.addProperty("cameraCounty", camera[6]);
		item.addProperty("cameraAddress", camera[7]);
		item.addProperty("cameraLat", camera[8]);
		item.addProperty("cameraLon", camera[9]);
		item.addProperty("cameraType", camera[10]);
		item.addProperty("onLine", camera[11]);
		return item;
	}

	private String[] find(String cameraId) {
		for (String[] camera : cameras) {
			if (camera[0].equals(cameraId)) {
				return camera;
			}
		}
		return null;
	}

	private static String required(JsonObject body, String name) {
		JsonElement value = body == null ? null : body.get(name);
		if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
			throw new IllegalArgumentException(name);
		}
		return value.getAsString();
	}

	private static JsonObject response(String resultCode, JsonObject body) {
		JsonObject head = new JsonObject();
		head.addProperty("resultCode", resultCode);
		JsonObject response = new JsonObject();
		response.add("head", head);
		response.add("body", body == null ? new JsonObject() : body);
		return response;
	}

	/** The request's body part, or null when the request is not the client's JSON. */
	private static JsonObject request(HttpExchange exchange) throws IOException {
		InputStream input = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = input.read(buffer)) > 0;) {
			out.write(buffer, 0, count);
		}
		try {
			JsonElement request = JsonParser.parseString(out.toString("UTF-8"));
			JsonElement body = request.isJsonObject() ? request.getAsJsonObject().get("body") : null;
			return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
