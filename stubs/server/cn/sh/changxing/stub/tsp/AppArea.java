/*
 * Part of the cloud stand-in (TspServer): what the cloud tells every app, from the data file: the
 * newest app version (its update package made and stored at start), the copyright text by version,
 * and the start-up and home advertisements with their pictures (files/NAME.png for picName NAME).
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementBodyEntity;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementReqImageEntity;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementReqInfoEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CopyRightReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CopyRightResBodyEntity;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionRequest;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionResBodyEntity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.type.TypeReference;

class AppArea implements TspServer.Area {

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
	}
}
