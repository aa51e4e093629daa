/*
 * Holds one set of connection settings and builds the signed request body for them. build fills
 * UserID, ProgramID, a timestamped key, sendTime and version, and feeds each value into one
 * running MD5 as it goes, so MD5Str signs all five in that order. In this class only terminal, id
 * and secret feed build, while all five fields take part in equals and hashCode.
 */
package cn.sh.changxing.module.socketchannel;

import cn.sh.changxing.module.socketchannel.code.MD5;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestData;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestDataBody;
import cn.sh.changxing.module.socketchannel.util.Strings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SocketChannel {
	protected final String url;
	protected final String terminal;
	protected final String id;
	protected final String secret;
	protected final String charset;

	public SocketChannel(String url, String terminal, String id, String secret, String charset) {
		this.url = url;
		this.terminal = terminal;
		this.id = id;
		this.secret = secret;
		this.charset = charset;
	}

	public SocketChannelRequestData build() throws IOException {
		// One Date is shared, so the key timestamp and sendTime always name the same second.
		Date date = new Date();
		// vMD5 accumulates the fields in call order, so reordering any update call changes MD5Str.
		MD5 vMD5 = new MD5();
		SocketChannelRequestData vSocketChannelRequestData = new SocketChannelRequestData();
		vSocketChannelRequestData.body = new SocketChannelRequestDataBody();

		vSocketChannelRequestData.body.UserID = terminal;
		// getBytes uses the platform default charset, not the charset field.
		vMD5.update(terminal.getBytes());

		vSocketChannelRequestData.body.ProgramID = id;
		vMD5.update(id.getBytes());

		// 生成key段
		vSocketChannelRequestData.body.key = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault()).format(date);
		// The digest input is the 14-digit timestamp, then id, then secret, e.g. id "A" and secret
		// "S" give the timestamp followed by "AS".
		String value = vSocketChannelRequestData.body.key + id + secret;

		// The key becomes the 14-digit timestamp followed by the hex of that digest.
		vSocketChannelRequestData.body.key += Strings
				.convertBytesToHexString(MD5.create(value.getBytes()));

		// The running digest takes the key only after the hex has been appended, so the signature
		// covers the full key.
		vMD5.update(vSocketChannelRequestData.body.key.getBytes());

		vSocketChannelRequestData.body.sendTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
		vMD5.update(vSocketChannelRequestData.body.sendTime.getBytes());

		vSocketChannelRequestData.body.version = "0200";
		vMD5.update(vSocketChannelRequestData.body.version.getBytes());

		// The hex of the accumulated digest over UserID, ProgramID, key, sendTime and version.
		vSocketChannelRequestData.body.MD5Str = Strings.convertBytesToHexString(vMD5
				.getValue());

		return vSocketChannelRequestData;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0, and hashCode reads the same five fields as equals, so equal objects
		// hash equally.
		result = prime * result + ((charset == null) ? 0 : charset.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((secret == null) ? 0 : secret.hashCode());
		result = prime * result + ((terminal == null) ? 0 : terminal.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so an instance of a subclass never equals a plain SocketChannel.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SocketChannel other = (SocketChannel) obj;
		if (charset == null) {
			if (other.charset != null) {
				return false;
			}
		} else if (!charset.equals(other.charset)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (secret == null) {
			if (other.secret != null) {
				return false;
			}
		} else if (!secret.equals(other.secret)) {
			return false;
		}
		if (terminal == null) {
			if (other.terminal != null) {
				return false;
			}
		} else if (!terminal.equals(other.terminal)) {
			return false;
		}
		if (url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		return true;
	}
}
