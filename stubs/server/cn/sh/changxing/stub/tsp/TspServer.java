/*
 * Stand-in for the app's cloud (the service platform at url_tsp_local), for tests and the start command
 * only: not the real service. On 127.0.0.1 it answers the app's JSON requests, read as the app's own
 * HttpEntityRequest and answered as its HttpEntityResponse, from an in-memory store that starts with
 * the data file cloud.json beside it. Each area of the cloud registers its routes in areas.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.utils.JsonUtils;
import cn.sh.changxing.stub.push.PushServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.type.TypeReference;

public class TspServer {

	/** The folder of the data file and of the pictures the cloud holds beforehand. */
	public static final String DIR = "stubs/server/cn/sh/changxing/stub/tsp/";

	/** Mates, groups and chat: other areas send to its users and groups through it. */
	final TogetherArea together = new TogetherArea();
	/** The areas of the cloud, new for each server: the one place where an area's routes are registered. */
	private final Area[] areas = { new AccountArea(), new FileArea(), new AppArea(), new MyCarArea(),
			new RouteArea(), together, new ShareArea() };
	/** What the areas send a user's app of themselves when it connects to the push channel. */
	private final List<Notices> notices = new CopyOnWriteArrayList<Notices>();

	/** An area of the cloud, registering its routes and reading its part of the data file. */
	public interface Area {
		void register(TspServer server) throws IOException;
	}

	/** Messages an area sends a user of itself, pushed when the user's app connects. */
	public interface Notices {
		void connected(User user) throws IOException;
	}

	/** A JSON route: answers the body of a successful response (null for none), or throws a Failure. */
	public interface Route {
		Object answer(Call call) throws IOException;
	}

	private final String host;
	private final int port;
	private final PushServer push;
	private final Map<String, Object> data;
	private final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong ids = new AtomicLong(1000);
	/** Users by id; those of the data file first, then those who register. */
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** Signed-in users by access token. */
	private final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
	/** Stored files (pictures) by file id. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Pushed messages waiting for their user to connect, by user id. */
	private final Map<String, List<String>> pending = new ConcurrentHashMap<String, List<String>>();
	/** The paths of the requests it has had, in order: tests count the app's requests by them. */
	public final List<String> requested = new CopyOnWriteArrayList<String>();
	private HttpServer http;
	private ExecutorService executor;

	/**
	 * @param url the app's cloud address (url_tsp_local), whose host and port it serves
	 * @param push the push stand-in, which answers the message channel registration
	 */
	@SuppressWarnings("unchecked")
	public TspServer(String url, PushServer push) throws IOException {
		URI uri = URI.create(url);
		this.host = uri.getHost();
		this.port = uri.getPort();
		this.push = push;
		this.data = JsonUtils.fromJson(new String(Files.readAllBytes(new File(DIR + "cloud.json").toPath()),
				"UTF-8"), Map.class);
		for (User user : data("users", new TypeReference<List<User>>() { })) {
			users.put(user.userId, user);
		}
		File[] pictures = new File(DIR + "files").listFiles();
		if (pictures != null) {
			for (File picture : pictures) {
				files.put(picture.getName().replaceFirst("\\.[^.]*$", ""), Files.readAllBytes(picture.toPath()));
			}
		}
		push.setConnectListener(new PushServer.ConnectListener() {

			@Override
			public void onConnect(String terminal) {
				User user = signedIn(terminal);
				List<String> messages = user == null ? null : pending.remove(user.userId);
				if (messages != null) {
					for (String message : messages) {
						pushTo(user, message);
					}
				}
				for (Notices notice : notices) {
					try {
						if (user != null) {
							notice.connected(user);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		for (Area area : areas) {
			area.register(this);
		}
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
				requested.add(path);
				HttpHandler route = routes.get(path);
				try {
					if (route == null) {
						Call.send(exchange, 404, "text/plain", ("no route: " + path).getBytes("UTF-8"));
					} else {
						route.handle(exchange);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					Call.send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public PushServer getPush() {
		return push;
	}

	/** Registers a JSON route under its path, the value of the app's url_* string. */
	public void route(String path, final Route route) {
		routes.put(path, new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Call call = new Call(TspServer.this, exchange);
				HttpEntityResponse<Object> response = new HttpEntityResponse<Object>();
				try {
					response.setBody(route.answer(call));
					response.getHead().setResCode("0");
				} catch (Failure failure) {
					response.getHead().setResCode(failure.code);
					response.getHead().setResMessage(failure.getMessage());
				}
				call.sendJson(response);
			}
		});
	}

	/** Registers a route that answers the exchange itself (pictures, pages, the channel registration). */
	/** Registers what an area sends a user's app when it connects. */
	public void onConnect(Notices notice) {
		notices.add(notice);
	}

	public void route(String path, HttpHandler handler) {
		routes.put(path, handler);
	}

	/** A part of the data file, read as the given type. */
	public <T> T data(String key, TypeReference<T> type) throws IOException {
		return JsonUtils.fromJson(JsonUtils.toJson(data.get(key)), type);
	}

	/** A new id, unique in this server. */
	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** Signs the user in: a new access token. */
	public String signIn(User user) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		tokens.put(token.toString(), user);
		return token.toString();
	}

	/** The user signed in with the token, or null. */
	public User signedIn(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** The user whose user name, phone or id is the given name, or null. */
	public User findUser(String name) {
		for (User user : users.values()) {
			if (name != null && (name.equals(user.userName) || name.equals(user.mobile) || name.equals(user.userId))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Pushes a message (the JSON that ReceiveSocketMessageService dispatches) to the user's connected
	 * apps; the app registers its channel with its access token as terminal. Kept until the user
	 * connects when no app of theirs is connected.
	 */
	public void pushTo(User user, String message) {
		boolean sent = false;
		for (Map.Entry<String, User> token : tokens.entrySet()) {
			if (token.getValue() == user && push.isConnected(token.getKey())) {
				try {
					push.push(token.getKey(), message);
					sent = true;
				} catch (IOException e) {
					// gone meanwhile: kept below
				}
			}
		}
		if (!sent) {
			List<String> messages = pending.get(user.userId);
			if (messages == null) {
				messages = new CopyOnWriteArrayList<String>();
				pending.put(user.userId, messages);
			}
			messages.add(message);
		}
	}

	public byte[] getFile(String id) {
		return id == null ? null : files.get(id);
	}

	/** Stores a file; returns its id. */
	public String putFile(byte[] content) {
		String id = newId();
		files.put(id, content);
		return id;
	}
}
