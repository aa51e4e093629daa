/*
 * Wraps an MD5 MessageDigest so bytes can be fed in over several update calls and the hash read
 * once; create hashes a single array in one step.
 */
package cn.sh.changxing.module.socketchannel.code;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A running MD5 digest; {@link #getValue()} ends it and starts a new one.
 */
public class MD5 {

	protected final MessageDigest digest;


	public MD5() {
		super();
		try {
			this.digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}


	public static byte[] create(final byte[] bytes) {
		final MD5 md5 = new MD5();
		md5.update(bytes);
		return md5.getValue();
	}


	public void update(final byte[] bytes) {
		this.digest.update(bytes);
	}

	public byte[] getValue() {
		// digest() resets the digest, so a second call with no updates in between returns the hash
		// of no bytes.
		return this.digest.digest();
	}

}
