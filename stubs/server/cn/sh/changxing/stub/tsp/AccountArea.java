/*
 * Part of the cloud stand-in (TspServer): accounts and sign-in, and the push channel registration.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class AccountArea implements TspServer.Area {

	@Override
	public void register(final TspServer server) {
		server.route("account/logon", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				AccountLoginReqBodyEntity request = call.body(AccountLoginReqBodyEntity.class);
				Failure.require(request, request.getLoginName(), request.getPassword());
				User user = server.findUser(request.getLoginName());
				if (user == null) {
					throw new Failure("1001", "用户名不存在");
				}
				if (!request.getPassword().equals(user.password)) {
					throw new Failure("1002", "密码错误");
				}
				return signedIn(server, user);
			}
		});
		server.route("message/channel", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.getPush().register(exchange);
			}
		});
	}

	static AccountLoginResBodyEntity signedIn(TspServer server, User user) {
		AccountLoginResBodyEntity body = new AccountLoginResBodyEntity();
		body.setAccountId(user.userId);
		body.setAccessToken(server.signIn(user));
		body.setAccountStatus("0");
		body.setLastloginTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return body;
	}
}
