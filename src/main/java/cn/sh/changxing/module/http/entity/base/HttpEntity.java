/*
 * Generic envelope holding a message head and a message body of any types; its getters and setters
 * give the JSON keys "head" and "body" when Jackson maps it.
 */
package cn.sh.changxing.module.http.entity.base;

/**
 * 通信实体基类：消息头和消息体<br/>
 *
 * @param <H> 消息头类型
 * @param <B> 消息体类型
 */
public class HttpEntity<H, B> {

	// 消息头
	private H head;

	// 消息体
	private B body;

	public H getHead() {
		return head;
	}

	public void setHead(H head) {
		this.head = head;
	}

	public B getBody() {
		return body;
	}

	public void setBody(B body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [head=" + head + ", body=" + body + "]";
	}
}
