/*
 * Stand-in for the push server of the message channel, for tests only: not the real service.
 * On 127.0.0.1 it answers the registration request of the message web service over HTTP (checking
 * the request's key and signature with the program id and secret it is given) and speaks the
 * socket channel protocol with the module's own data and message classes: it accepts the connect
 * request carrying a token it issued, answers alive checks and message requests, pushes messages
 * to a connected client and records what the client sends.
 */
package cn.sh.changxing.stub.push;

import cn.sh.changxing.module.http.utils.JsonUtils;
import cn.sh.changxing.module.socketchannel.code.CRC16CCITT;
import cn.sh.changxing.module.socketchannel.code.MD5;
import cn.sh.changxing.module.socketchannel.data.SocketASCIIStringData;
import cn.sh.changxing.module.socketchannel.data.SocketCharsetStringData;
import cn.sh.changxing.module.socketchannel.data.SocketCheckSumData;
import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.data.SocketDataList;
import cn.sh.changxing.module.socketchannel.data.SocketHexStringData;
import cn.sh.changxing.module.socketchannel.data.SocketLongData;
import cn.sh.changxing.module.socketchannel.data.SocketRawData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedByteData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedIntegerData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedShortData;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestData;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestDataBody;
import cn.sh.changxing.module.socketchannel.http.SocketChannelResponseData;
import cn.sh.changxing.module.socketchannel.message.SocketAliveCheck;
import cn.sh.changxing.module.socketchannel.message.SocketMessage;
import cn.sh.changxing.module.socketchannel.message.SocketRequest;
import cn.sh.changxing.module.socketchannel.message.SocketResponse;
import cn.sh.changxing.module.socketchannel.util.Strings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PushServer {

	/** Bytes of an issued token (sent as 32 hex digits). */
	private static final int TOKEN_LENGTH = 16;
	private static final String HOST = "127.0.0.1";

	private final String programId;
	private final String secret;
	private final Charset charset;
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong channelIds = new AtomicLong();
	private final Map<Long, String> tokens = new ConcurrentHashMap<Long, String>();
	private final Map<String, OutputStream> clients = new ConcurrentHashMap<String, OutputStream>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private final BlockingQueue<String> connects = new LinkedBlockingQueue<String>();
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	private final BlockingQueue<SocketResponse> acknowledgements = new LinkedBlockingQueue<SocketResponse>();
	private final AtomicInteger aliveChecks = new AtomicInteger();
	private final AtomicInteger closedConnections = new AtomicInteger();
	private HttpServer http;
	private ServerSocket channel;
	private volatile ConnectListener connectListener;

	/** Told of each terminal whose connect request was accepted, after the answer is written. */
	public interface ConnectListener {
		void onConnect(String terminal);
	}

	public PushServer(String programId, String secret, Charset charset) {
		this.programId = programId;
		this.secret = secret;
		this.charset = charset;
	}

	public void start() throws IOException {
		channel = new ServerSocket(0, 50, InetAddress.getByName(HOST));
		http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		http.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				register(exchange);
			}
		});
		http.start();

		Thread accept = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = channel.accept();
						sockets.add(socket);
						Thread serve = new Thread(new Runnable() {

							@Override
							public void run() {
								serve(socket);
							}
						}, "push-server-connection");
						serve.setDaemon(true);
						serve.start();
					}
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		}, "push-server-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		channel.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}

	/** The base URL of the registration service; any path under it registers. */
	public String getUrl() {
		return "http://" + HOST + ":" + http.getAddress().getPort();
	}

	/** The terminal of the next client whose connect request was accepted, or null on timeout. */
	public String pollConnect(long seconds) throws InterruptedException {
		return connects.poll(seconds, TimeUnit.SECONDS);
	}

	/** The next message a client sent, or null on timeout. */
	public String pollMessage(long seconds) throws InterruptedException {
		return messages.poll(seconds, TimeUnit.SECONDS);
	}

	/** The next response a client gave to a pushed message, or null on timeout. */
	public SocketResponse pollAcknowledgement(long seconds) throws InterruptedException {
		return acknowledgements.poll(seconds, TimeUnit.SECONDS);
	}

	public void setConnectListener(ConnectListener listener) {
		connectListener = listener;
	}

	public boolean isConnected(String terminal) {
		return clients.containsKey(terminal);
	}

	public int getAliveChecks() {
		return aliveChecks.get();
	}

	/** Connections that ended, whichever side closed them. */
	public int getClosedConnections() {
		return closedConnections.get();
	}

	/**
	 * Pushes a message to the connected client of the terminal; returns the request's serial.
	 */
	public int push(String terminal, final String message) throws IOException {
		OutputStream output = clients.get(terminal);
		if (output == null) {
			throw new IOException("terminal not connected: " + terminal);
		}
		SocketRequest request = new SocketRequest(SocketRequest.RequestType.MESSAGE_IN,
				SocketRequest.Priority.NORMAL) {

			@Override
			protected SocketDataList getSocketBodyData() {
				return new SocketDataList(new SocketCharsetStringData(charset, message));
			}
		};
		write(output, request);
		return request.getSerial();
	}

	/** Answers a channel registration request (also handed over by the cloud stand-in at message/channel). */
	public void register(HttpExchange exchange) throws IOException {
		InputStream input = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int count; (count = input.read(buffer)) > 0;) {
			body.write(buffer, 0, count);
		}
		SocketChannelRequestDataBody request = JsonUtils.fromJson(body.toString("UTF-8"),
				SocketChannelRequestData.class).body;

		SocketChannelResponseData response = new SocketChannelResponseData();
		if (isSigned(request)) {
			byte[] token = new byte[TOKEN_LENGTH];
			random.nextBytes(token);
			long id = channelIds.incrementAndGet();
			tokens.put(id, Strings.convertBytesToHexString(token));
			response.result = "0";
			response.token = tokens.get(id);
			response.channeAddressId = String.valueOf(id);
			response.ip = HOST;
			response.port = String.valueOf(channel.getLocalPort());
		} else {
			response.result = "1";
		}

		byte[] data = JsonUtils.toJson(response).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	/**
	 * The key is a 14-digit time followed by the hex MD5 of time, program id and secret; the
	 * signature is the hex MD5 of user id, program id, key, send time and version.
	 */
	private boolean isSigned(SocketChannelRequestDataBody request) {
		if (request == null || request.key == null || request.key.length() < 14
				|| !programId.equals(request.ProgramID)) {
			return false;
		}
		String time = request.key.substring(0, 14);
		String key = time + Strings.convertBytesToHexString(MD5.create((time + programId + secret).getBytes()));
		String signature = Strings.convertBytesToHexString(MD5.create((request.UserID + request.ProgramID
				+ request.key + request.sendTime + request.version).getBytes()));
		return key.equals(request.key) && signature.equals(request.MD5Str);
	}

	private void serve(Socket socket) {
		String terminal = null;
		OutputStream output = null;
		try {
			SocketDataInputStream input = new SocketDataInputStream(socket.getInputStream(), new byte[1024]);
			output = socket.getOutputStream();
			while (true) {
				input.refresh();
				if (!readMark(input)) {
					continue;
				}
				byte type = input.readSocketData(new SocketUnsignedByteData()).getValue().byteValue();

				if (type == SocketAliveCheck.AliveCheckType.ECHO_OUT.getValue()) {
					int serial = readInteger(input);
					if (isChecked(input)) {
						aliveChecks.incrementAndGet();
						write(output, new AliveInCheck(serial));
					}
				} else if (type == SocketResponse.ResponseType.MESSAGE_IN.getValue()) {
					int serial = readInteger(input);
					ByteBuffer body = input.readSocketData(new SocketRawData(readInteger(input))).getValue();
					if (isChecked(input)) {
						acknowledgements.add(new SocketResponse(SocketResponse.ResponseType.MESSAGE_IN, serial,
								SocketResponse.Code.findByValue(new SocketUnsignedShortData(body).getValue())));
					}
				} else if (type == SocketRequest.RequestType.CONNECT_OUT.getValue()) {
					input.readSocketData(new SocketUnsignedByteData());
					int serial = readInteger(input);
					int length = readInteger(input);
					Long id = input.readSocketData(new SocketLongData()).getValue();
					String token = input.readSocketData(new SocketHexStringData(TOKEN_LENGTH)).getValue();
					String device = input.readSocketData(new SocketASCIIStringData(length - 8 - TOKEN_LENGTH)).getValue();
					if (isChecked(input)) {
						boolean isValid = token.equals(tokens.get(id));
						write(output, new SocketResponse(SocketResponse.ResponseType.CONNECT_OUT, serial,
								isValid ? SocketResponse.Code.SUCCESS : SocketResponse.Code.FAILURE_WRONG_CONNECT));
						if (isValid) {
							terminal = device;
							clients.put(terminal, output);
							connects.add(terminal);
							if (connectListener != null) {
								connectListener.onConnect(terminal);
							}
						}
					}
				} else if (type == SocketRequest.RequestType.MESSAGE_OUT.getValue()
						|| type == SocketRequest.RequestType.MESSAGE_OUT_NO_RESPONSE.getValue()) {
					input.readSocketData(new SocketUnsignedByteData());
					int serial = readInteger(input);
					String message = input.readSocketData(new SocketCharsetStringData(charset, readInteger(input))).getValue();
					if (isChecked(input)) {
						messages.add(message);
						if (type == SocketRequest.RequestType.MESSAGE_OUT.getValue()) {
							write(output, new SocketResponse(SocketResponse.ResponseType.MESSAGE_OUT, serial,
									SocketResponse.Code.SUCCESS));
						}
					}
				}
			}
		} catch (IOException e) {
			// the client went away or the server stopped
		} finally {
			if (terminal != null) {
				clients.remove(terminal, output);
			}
			try {
				socket.close();
			} catch (IOException e) { }
			closedConnections.incrementAndGet();
		}
	}

	private static boolean readMark(SocketDataInputStream input) throws IOException {
		for (int i = 0; i < 3; i++) {
			if (input.readSocketData(new SocketUnsignedByteData()).getValue() != 0xFE) {
				return false;
			}
		}
		return true;
	}

	private static int readInteger(SocketDataInputStream input) throws IOException {
		return input.readSocketData(new SocketUnsignedIntegerData()).getValue().intValue();
	}

	/** Compares the CRC of the frame read so far with the checksum field that follows it. */
	private static boolean isChecked(SocketDataInputStream input) throws IOException {
		int checksum = CRC16CCITT.create(input.history());
		return checksum == input.readSocketData(new SocketCheckSumData()).getValue();
	}

	private static void write(OutputStream output, SocketMessage message) throws IOException {
		synchronized (output) {
			SocketMessage.write(output, message);
		}
	}

	/** The alive check answer, carrying the serial of the check it answers. */
	private static class AliveInCheck extends SocketAliveCheck {

		AliveInCheck(int serial) {
			super(SocketAliveCheck.AliveCheckType.ECHO_IN);
			this.serial = serial;
		}
	}
}
