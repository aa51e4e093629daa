/*
 * Stand-in for the map vendor's place detail pages (the web host of PicAddressCapture), for tests and
 * the start command only: not the real service. On 127.0.0.1 it answers detail?qt=ninf&uid=... with a
 * small HTML page of the place, from the map stand-in's places data (Places, places.txt): its title, its
 * place link and, for places of a type that has one, the address of a head picture, a small placeholder
 * PNG of the folder pics/ beside it that it serves at pic/NAME.png.
 */
package cn.sh.changxing.stub.mapweb;

import com.baidu.mapapi.search.core.Places;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PlaceDetailServer {

	private static final String HOST = "127.0.0.1";
	private static final String PICS = "stubs/server/cn/sh/changxing/stub/mapweb/pics/";
	/** The head picture of a place by its type (the first of its categories). */
	private static final String[][] TYPE_PICTURES = {
		{"旅游景点", "sight"}, {"交通设施", "transport"}, {"购物", "shop"},
		{"酒店", "hotel"}, {"加油站", "fuel"}, {"汽车维修", "repair"}, {"美食", "food"},
	};

	private final String base;
	private final int port;
	private HttpServer http;

	/**
	 * @param url the base address of the pages ("http://host/"), whose port it serves
	 */
	public PlaceDetailServer(String url) {
		URI uri = URI.create(url);
		this.base = url.endsWith("/") ? url : url + "/";
		this.port = uri.getPort() < 0 ? 80 : uri.getPort();
	}

	public void start() throws IOException {
		// the host's address is looked up once here and kept (sun.net.inetaddr.ttl in pom.xml): a lookup
		// on a thread that Volley interrupts, as restarting its queue does, would fail to read the hosts file
		InetAddress.getByName(URI.create(base).getHost());
		http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		http.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if ("/detail".equals(path)) {
					detail(exchange, parameter(exchange.getRequestURI().getRawQuery(), "uid"));
				} else if (path.startsWith("/pic/") && path.endsWith(".png")
						&& new File(PICS + path.substring(5)).isFile()) {
					send(exchange, 200, "image/png", Files.readAllBytes(new File(PICS + path.substring(5)).toPath()));
				} else {
					send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void detail(HttpExchange exchange, String uid) throws IOException {
		Places.Place place = uid == null ? null : Places.byUid(uid);
		if (place == null) {
			send(exchange, 404, "text/html", "<html><head><title>404</title></head></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = place.name;
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"/><title>").append(name).append("</title></head><body>\n");
		html.append("<a href=\"").append(base).append("place/").append(uid).append("\">").append(name).append("</a>\n");
		String picture = picture(place.type());
		if (picture != null) {
			html.append("<div class=\"head\"><img src=\"").append(base).append("pic/").append(picture)
					.append(".png\" class=\"head-img\"/></div>\n");
		}
		html.append("<p>").append(place.address).append("</p><p>").append(place.phone == null ? "" : place.phone)
				.append("</p>\n</body></html>\n");
		send(exchange, 200, "text/html", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String picture(String type) {
		for (String[] picture : TYPE_PICTURES) {
			if (picture[0].equals(type)) {
				return picture[1];
			}
		}
		return null;
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
