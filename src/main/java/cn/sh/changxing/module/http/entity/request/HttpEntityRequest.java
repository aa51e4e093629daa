/*
 * Request envelope for body type B; its head starts as a new RequestHead.
 */
package cn.sh.changxing.module.http.entity.request;

import cn.sh.changxing.module.http.entity.base.HttpEntity;

public class HttpEntityRequest<B> extends HttpEntity<RequestHead, B> {
	public HttpEntityRequest() {
		super();
		super.setHead(new RequestHead());
	}

}
