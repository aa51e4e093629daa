/*
 * Part of the cloud stand-in (TspServer): stored files (pictures, the update package) by file id,
 * uploaded by signed-in users and downloaded by id (in a JSON request body, or as ?fileId= on a GET).
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.cloud.together.request.CommDownLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CommUpLoadFileResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class FileArea implements TspServer.Area {

	@Override
	public void register(final TspServer server) {
		server.route("file/upload", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				call.user();
				Failure.require(call.file());
				CommUpLoadFileResponse body = new CommUpLoadFileResponse();
				body.setFileId(server.putFile(call.file()));
				return body;
			}
		});
		server.route("file/download", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String id;
				if (query != null && query.startsWith("fileId=")) {
					id = query.substring("fileId=".length());
				} else {
					CommDownLoadFileRequest request = new Call(server, exchange).body(CommDownLoadFileRequest.class);
					id = request == null ? null : request.getFileId();
				}
				byte[] file = server.getFile(id);
				if (file == null) {
					Call.send(exchange, 404, "text/plain", ("no file: " + id).getBytes("UTF-8"));
				} else {
					Call.send(exchange, 200, "application/octet-stream", file);
				}
			}
		});
	}
}
