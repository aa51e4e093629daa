/*
 * Starts a PushServer stub and a SocketChannelManage, and points a SocketChannel at the stub's
 * /message/channel path for one terminal. manage.create opens the connection. The stub's poll
 * methods wait, with a bounded timeout, for connections, acknowledgements and incoming messages,
 * so each test waits for the connect before pushing or sending. tearDown stops the manager before
 * the server.
 */
package cn.sh.changxing.module.socketchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.sh.changxing.module.socketchannel.message.SocketResponse;
import cn.sh.changxing.stub.push.PushServer;

import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketChannelManageTest {

	private static final String TERMINAL = "terminal-1";

	private PushServer server;
	private SocketChannelManage manage;
	private SocketChannel channel;

	@Before
	public void setUp() throws Exception {
		server = new PushServer("app-1", "secret-1", Charset.forName("UTF-8"));
		server.start();
		manage = new SocketChannelManage();
		manage.start();
		channel = new SocketChannel(server.getUrl() + "/message/channel", TERMINAL, "app-1", "secret-1", "UTF-8");
	}

	@After
	public void tearDown() throws Exception {
		manage.stop();
		server.stop();
	}

	@Test
	public void connectsAndReceivesPushedMessage() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		ISocketChannelAdapt adapt = manage.create(channel, new SocketChannelArgument());
		// The callback is set before the connect is awaited and before anything is pushed, so no
		// pushed message can arrive before the callback exists.
		adapt.setSocketMessageReceiveCallback(new ISocketChannelMessageReceiveCallback() {

			@Override
			public void onMessage(String result) {
				received.add(result);
			}
		});

		assertEquals(TERMINAL, server.pollConnect(10));
		int serial = server.push(TERMINAL, "{\"msg\":\"你好\"}");

		assertEquals("{\"msg\":\"你好\"}", received.poll(10, TimeUnit.SECONDS));
		SocketResponse acknowledgement = server.pollAcknowledgement(10);
		assertNotNull(acknowledgement);
		// The acknowledgement must carry the serial that push returned, which ties it to this
		// exact message.
		assertEquals(Integer.valueOf(serial), acknowledgement.getSerial());
		assertEquals(SocketResponse.Code.SUCCESS, acknowledgement.getCode());
	}

	@Test
	public void answeredAliveChecksKeepTheConnection() throws Exception {
		SocketChannelArgument argument = new SocketChannelArgument();
		// These short settings make several alive checks happen inside the ten-second wait. The
		// loop polls every 100 ms until the stub has counted at least four.
		argument.setAliveCheckPeriod(1);
		argument.setAliveCheckRepeat(2);
		argument.setDaemonRetryPeriod(1);
		manage.create(channel, argument);

		assertEquals(TERMINAL, server.pollConnect(10));
		long end = System.currentTimeMillis() + 10000;
		while (server.getAliveChecks() < 4 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}

		assertTrue(server.getAliveChecks() >= 4);
		// A count of zero closed connections shows that answered checks never caused the channel
		// to be dropped.
		assertEquals(0, server.getClosedConnections());
	}

	@Test
	public void sentMessageIsAnswered() throws Exception {
		final BlockingQueue<SocketChannelResultCode> results = new LinkedBlockingQueue<SocketChannelResultCode>();
		ISocketChannelAdapt adapt = manage.create(channel, new SocketChannelArgument());
		assertEquals(TERMINAL, server.pollConnect(10));

		// Only onDone is recorded. Any other outcome leaves the queue empty, so the poll returns
		// null and the assertion fails.
		adapt.sendMessage("位置", new ISocketChannelMessageSendCallback() {

			@Override
			public void onDone(SocketChannelResultCode resultCode) {
				results.add(resultCode);
			}

			@Override
			public void onException(Exception e) {
			}

			@Override
			public void onTimeOut() {
			}

			@Override
			public void onCancelled() {
			}
		});

		assertEquals("位置", server.pollMessage(10));
		assertEquals(SocketChannelResultCode.SUCCESS, results.poll(10, TimeUnit.SECONDS));
	}
}
