/*
 * Response envelope for body type B; its head starts as a new ResponseHead.
 */
package cn.sh.changxing.module.http.entity.response;

import cn.sh.changxing.module.http.entity.base.HttpEntity;

public class HttpEntityResponse<B> extends HttpEntity<ResponseHead, B> {
	public HttpEntityResponse() {
		super();
		super.setHead(new ResponseHead());
	}

}
