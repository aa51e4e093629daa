/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which no registry serves.
 * Written for this project from its callers; it reaches no platform. Every action reports to the
 * PlatformActionListener at once, on the calling thread:
 * - share() checks the parameters (a web page needs a link, an image needs image data or a
 *   readable image file) and reports an error, or completion with the parameters it was given;
 * - showUser() signs in with the user id in the system property "sharesdk.userId", set by a run
 *   or a test; with none set the sign-in is cancelled. No other account data is made up.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_USER_INFOR = 8;
	static final int ACTION_SHARE = 9;

	static final String PROPERTY_USER_ID = "sharesdk.userId";

	public static class ShareParams {
		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setImagePath(String imagePath) {
			mParams.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			mParams.put("imageData", imageData);
		}
	}

	private final String mName;
	private final int mId;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private boolean mSSODisabled;

	Platform(String name, int id) {
		mName = name;
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public int getId() {
		return mId;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** true turns off signing in through the platform's own client app. */
	public void SSOSetting(boolean disabled) {
		mSSODisabled = disabled;
	}

	public void share(ShareParams params) {
		if (mListener == null) {
			return;
		}
		HashMap<String, Object> p = params.mParams;
		Object type = p.get("shareType");
		String missing = null;
		if (Integer.valueOf(SHARE_WEBPAGE).equals(type)) {
			if (p.get("url") == null && p.get("titleUrl") == null) {
				missing = "a web page share needs a link";
			}
		} else if (Integer.valueOf(SHARE_IMAGE).equals(type)) {
			String path = (String) p.get("imagePath");
			if (p.get("imageData") == null && (path == null || !new File(path).canRead())) {
				missing = "an image share needs an image";
			}
		} else {
			missing = "unknown share type " + type;
		}
		if (missing != null) {
			mListener.onError(this, ACTION_SHARE, new IllegalArgumentException(missing));
		} else {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(p));
		}
	}

	/** Asks for the profile of the given account, or of the signed-in user for null. */
	public void showUser(String account) {
		String userId = account != null ? account : System.getProperty(PROPERTY_USER_ID);
		if (userId == null || userId.length() == 0) {
			removeAccount();
			if (mListener != null) {
				mListener.onCancel(this, ACTION_USER_INFOR);
			}
			return;
		}
		if (account == null) {
			mDb.setUserId(userId);
		}
		if (mListener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", userId);
			mListener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** Forgets the signed-in account. */
	public void removeAccount() {
		mDb.setUserId(null);
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}
}
