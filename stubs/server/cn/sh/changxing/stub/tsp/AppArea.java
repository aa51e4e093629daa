/*
 * Part of the cloud stand-in (TspServer): what the cloud tells every app, from the data file: the
 * newest app version (its update package made and stored at start), the copyright text by version,
 * the start-up and home advertisements with their pictures (files/NAME.png for picName NAME), and the
 * platform's system notices ("notices"), pushed to each user's app once when it connects.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementBodyEntity;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementReqImageEntity;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementReqInfoEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CopyRightReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CopyRightResBodyEntity;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionRequest;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionResBodyEntity;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.type.TypeReference;

class AppArea implements TspServer.Area {

	/** Who the platform's own messages are from. */
	static final String PLATFORM = "服务平台";
	/** ReceiveSocketMessageService's command type of a system notice. */
	private static final int SYSTEM = 4;
	/** Users whose app got the notices. */
	private final Set<String> noticed = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	@Override
	public void register(final TspServer server) throws IOException {
		final UpdateVersionResBodyEntity version = server.data("version",
				new TypeReference<UpdateVersionResBodyEntity>() { });
		final byte[] update = ("update package, version " + version.getVersionName()).getBytes("UTF-8");
		final String updateId = server.putFile(update);
		server.route("version/update", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				UpdateVersionRequest request = call.body(UpdateVersionRequest.class);
				Failure.require(request, request.getPackageName());
				UpdateVersionResBodyEntity body = new UpdateVersionResBodyEntity();
				body.setVersion(version.getVersion());
				body.setVersionName(version.getVersionName());
				body.setUpdateContent(version.getUpdateContent());
				body.setDownloadUrl("http://" + call.header("Host") + "/file/download?fileId=" + updateId);
				body.setFileSize(String.valueOf(update.length));
				return body;
			}
		});

		final TreeMap<String, String> copyright = server.data("copyright",
				new TypeReference<TreeMap<String, String>>() { });
		server.route("copyright", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				CopyRightReqBodyEntity request = call.body(CopyRightReqBodyEntity.class);
				String asked = request == null ? null : request.getVersion();
				// no version: the newest text
				String content = asked == null || asked.length() == 0 ? copyright.lastEntry().getValue()
						: copyright.get(asked);
				if (content == null) {
					throw Failure.parameter();
				}
				CopyRightResBodyEntity body = new CopyRightResBodyEntity();
				body.setContent(content);
				return body;
			}
		});

		Map<String, AdvertisementBodyEntity> ads = server.data("advertisements",
				new TypeReference<Map<String, AdvertisementBodyEntity>>() { });
		for (final String kind : new String[] { "startup", "home" }) {
			final AdvertisementBodyEntity ad = ads.get(kind);
			server.route("advertisement/" + kind + "_info", new TspServer.Route() {

				@Override
				public Object answer(Call call) throws IOException {
					AdvertisementReqInfoEntity request = call.body(AdvertisementReqInfoEntity.class);
					AdvertisementBodyEntity body = new AdvertisementBodyEntity();
					boolean update = request == null || !ad.getVersion().equals(request.getVersion());
					body.setUpdateFlg(update ? AdvertisementBodyEntity.UPDATE_FLG_UPDATE
							: AdvertisementBodyEntity.UPDATE_FLG_NOT_UPDATE);
					body.setVersion(ad.getVersion());
					body.setPicList(ad.getPicList());
					return body;
				}
			});
			server.route("advertisement/" + kind + "_img", new HttpHandler() {

				@Override
				public void handle(HttpExchange exchange) throws IOException {
					AdvertisementReqImageEntity request = new Call(server, exchange)
							.body(AdvertisementReqImageEntity.class);
					byte[] picture = null;
					for (AdvertisementBodyEntity.PicInfo pic : ad.getPicList()) {
						if (request != null && pic.picOrder.equals(request.getPicOrder())) {
							picture = server.getFile(pic.picName);
						}
					}
					if (picture == null) {
						Call.send(exchange, 404, "text/plain", "no such picture".getBytes("UTF-8"));
					} else {
						Call.send(exchange, 200, "image/png", picture);
					}
				}
			});
		}

		// the platform's notices (ReceiveSocketMessageService's SYSTEM): each user's app gets them once
		final List<Map<String, Object>> notices = server.data("notices", new TypeReference<List<Map<String, Object>>>() { });
		server.onConnect(new TspServer.Notices() {

			@Override
			public void connected(User user) throws IOException {
				if (!noticed.add(user.userId)) {
					return;
				}
				for (Map<String, Object> notice : notices) {
					Map<String, Object> message = new LinkedHashMap<String, Object>(notice);
					message.put("commandType", SYSTEM);
					message.put("time", ShareArea.now());
					message.put("promoter", PLATFORM);
					server.pushTo(user, JsonUtils.toJson(message));
				}
			}
		});
	}
}
