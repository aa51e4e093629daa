/*
 * Part of the cloud stand-in (TspServer): accounts (register, SMS codes, sign-in, third-party
 * sign-in, user info, passwords, bound phone), the head picture, the user's last position, and the
 * push channel registration. An SMS code is not sent anywhere: the stand-in prints it on the console.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountInfoReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CheckAccountReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CheckVerifyCodeReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.GetUserBindInfoReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.GetUserBindInfoResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.GetVerifyCodeReqBody;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.QueryUserInfoResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.RegisterAccountReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ReseUserNameReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ResetAccountMobileReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ResetPwdReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.SetPwdReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ThirdPartyLoginReqEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.request.UPLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountArea implements TspServer.Area {

	/** Module type of a code for a phone that no account holds yet (register, bind phone). */
	private static final String MODULE_NEW_PHONE = "01";

	/** The last SMS code sent to each phone, with the module type it was asked for. */
	private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	@Override
	public void register(final TspServer server) {
		server.route("account/logon", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				AccountLoginReqBodyEntity request = call.body(AccountLoginReqBodyEntity.class);
				Failure.require(request, request.getLoginName(), request.getPassword());
				User user = existing(server, request.getLoginName());
				if (!request.getPassword().equals(user.password)) {
					throw new Failure("1002", "密码错误");
				}
				return signedIn(server, user);
			}
		});
		server.route("account/check", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				CheckAccountReqBodyEntity request = call.body(CheckAccountReqBodyEntity.class);
				Failure.require(request, request.getUserName());
				free(server, request.getUserName());
				return null;
			}
		});
		server.route("account/send_mobile_vcode", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetVerifyCodeReqBody request = call.body(GetVerifyCodeReqBody.class);
				Failure.require(request, request.getModuleType());
				String mobile = request.getMobile();
				if (mobile == null || mobile.length() == 0) {
					// by login name: to the phone that account is bound to
					Failure.require(request.getLoginName());
					mobile = existing(server, request.getLoginName()).mobile;
					Failure.require(mobile);
				} else if (MODULE_NEW_PHONE.equals(request.getModuleType())) {
					freePhone(server, mobile);
				} else {
					existing(server, mobile);
				}
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(mobile, new String[] { code, request.getModuleType() });
				System.out.println("[cloud stand-in] SMS to " + mobile + ": verification code " + code);
				return null;
			}
		});
		server.route("account/valid_mobile_vcode", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				CheckVerifyCodeReqBodyEntity request = call.body(CheckVerifyCodeReqBodyEntity.class);
				Failure.require(request, request.getMobileVcode());
				String mobile = request.getMobile();
				if (mobile == null || mobile.length() == 0) {
					mobile = existing(server, request.getLoginName()).mobile;
				}
				String[] sent = checkCode(mobile, request.getMobileVcode());
				if (request.getModuleType() != null && !request.getModuleType().equals(sent[1])) {
					throw wrongCode();
				}
				return null;
			}
		});
		server.route("account/register", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				RegisterAccountReqBodyEntity request = call.body(RegisterAccountReqBodyEntity.class);
				Failure.require(request, request.getUserName(), request.getUserPassword(), request.getMobile(),
						request.getMobileVcode());
				free(server, request.getUserName());
				freePhone(server, request.getMobile());
				checkCode(request.getMobile(), request.getMobileVcode());
				User user = new User();
				user.userId = server.newId();
				user.userName = request.getUserName();
				user.password = request.getUserPassword();
				user.mobile = request.getMobile();
				server.users.put(user.userId, user);
				return null;
			}
		});
		server.route("account/reset_pwd", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				ResetPwdReqBodyEntity request = call.body(ResetPwdReqBodyEntity.class);
				Failure.require(request, request.getLoginName(), request.getInputVcode(), request.getPassword());
				User user = existing(server, request.getLoginName());
				checkCode(user.mobile, request.getInputVcode());
				user.password = request.getPassword();
				return null;
			}
		});
		server.route("third_party_login", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				ThirdPartyLoginReqEntity request = call.body(ThirdPartyLoginReqEntity.class);
				Failure.require(request, request.getAccountType(), request.getOpenId());
				String thirdPartyId = request.getAccountType() + ":" + request.getOpenId();
				for (User user : server.users.values()) {
					if (thirdPartyId.equals(user.thirdPartyId)) {
						return signedIn(server, user);
					}
				}
				// first sign-in with this third-party account: a new account without name or phone
				User user = new User();
				user.userId = server.newId();
				user.thirdPartyId = thirdPartyId;
				server.users.put(user.userId, user);
				return signedIn(server, user);
			}
		});
		server.route("account/get_user_info", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				User user = call.user();
				QueryUserInfoResBodyEntity body = new QueryUserInfoResBodyEntity();
				body.setAccountName(user.userName);
				body.setNickName(user.nickName);
				body.setMobile(user.mobile);
				body.setGender(user.gender);
				return body;
			}
		});
		server.route("account/get_user_bind_info", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetUserBindInfoReqBodyEntity request = call.body(GetUserBindInfoReqBodyEntity.class);
				User user = request == null || request.getLoginName() == null || request.getLoginName().length() == 0
						? call.user() : existing(server, request.getLoginName());
				GetUserBindInfoResBodyEntity body = new GetUserBindInfoResBodyEntity();
				body.setMobile(user.mobile);
				return body;
			}
		});
		server.route("account/set_user_info", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				AccountInfoReqBodyEntity request = call.body(AccountInfoReqBodyEntity.class);
				Failure.require(request);
				if (request.getNickName() != null && request.getNickName().length() > 0) {
					user.nickName = request.getNickName();
				}
				if (request.getGender() != null && request.getGender().length() > 0) {
					user.gender = request.getGender();
				}
				return null;
			}
		});
		server.route("account/set_pwd", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				SetPwdReqBodyEntity request = call.body(SetPwdReqBodyEntity.class);
				Failure.require(request, request.getOldPassword(), request.getNewPassword());
				if (!request.getOldPassword().equals(user.password)) {
					throw new Failure("1002", "密码错误");
				}
				user.password = request.getNewPassword();
				return null;
			}
		});
		server.route("account/reset_username", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				ReseUserNameReqBodyEntity request = call.body(ReseUserNameReqBodyEntity.class);
				Failure.require(request, request.getUserName());
				free(server, request.getUserName());
				user.userName = request.getUserName();
				return null;
			}
		});
		server.route("account/bind_phone", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				// read as a map: the request entity's code setter is not a bean setter
				Map<?, ?> request = call.body(Map.class);
				Failure.require(request, request.get("mobile"), request.get("mobileVcode"));
				String mobile = request.get("mobile").toString();
				freePhone(server, mobile);
				checkCode(mobile, request.get("mobileVcode").toString());
				user.mobile = mobile;
				return null;
			}
		});
		server.route("account/reset_mobile", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				ResetAccountMobileReqBodyEntity request = call.body(ResetAccountMobileReqBodyEntity.class);
				Failure.require(request, request.getMobile(), request.getMobileVcode());
				freePhone(server, request.getMobile());
				checkCode(request.getMobile(), request.getMobileVcode());
				user.mobile = request.getMobile();
				return signedIn(server, user);
			}
		});
		server.route("uploadheadpic", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				User user = call.user();
				Failure.require(call.file());
				user.headPicId = server.putFile(call.file());
				return null;
			}
		});
		server.route("downheadpic", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				User user = new Call(server, exchange).userOrNull();
				byte[] picture = user == null ? null : server.getFile(user.headPicId);
				if (picture == null) {
					Call.send(exchange, 404, "text/plain", "no head picture".getBytes("UTF-8"));
				} else {
					Call.send(exchange, 200, "image/jpeg", picture);
				}
			}
		});
		server.route("upload_pos", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				UPLoadRealTimePositionRequest request = call.body(UPLoadRealTimePositionRequest.class);
				Failure.require(request, request.getRealTimePosition());
				Location position = request.getRealTimePosition();
				try {
					user.latitude = Double.parseDouble(position.getLat());
					user.longitude = Double.parseDouble(position.getLon());
				} catch (RuntimeException e) {
					throw Failure.parameter();
				}
				return null;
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

	/** The user of the name, phone or id; refused when there is none. */
	private static User existing(TspServer server, String name) {
		User user = server.findUser(name);
		if (user == null) {
			throw new Failure("1001", "用户名不存在");
		}
		return user;
	}

	/** Refuses a user name that an account already has (or that is another account's phone or id). */
	private static void free(TspServer server, String name) {
		if (server.findUser(name) != null) {
			throw new Failure("1003", "用户名已被注册");
		}
	}

	private static void freePhone(TspServer server, String mobile) {
		if (server.findUser(mobile) != null) {
			throw new Failure("1005", "手机号已被绑定");
		}
	}

	/** The code sent last to the phone, refused unless it is the given one. */
	private String[] checkCode(String mobile, String code) {
		String[] sent = mobile == null ? null : codes.get(mobile);
		if (sent == null || !sent[0].equals(code)) {
			throw wrongCode();
		}
		return sent;
	}

	private static Failure wrongCode() {
		return new Failure("1004", "验证码错误");
	}
}
