/*
 * Stand-in for the LibVLC video player (org.videolan.libvlc), which no registry serves. Written
 * for this project from its callers; it decodes nothing. playMRL() opens a connection to the
 * stream's host and port: when that works it counts as playing, draws a black frame into the
 * attached surface and reports that frame's size to the IVideoPlayer; when it fails it reports
 * an error. State changes go out as the "cn.sh.sis.globaleyes.play" broadcast the player screen
 * listens for (extras "category" and "cmd": opening, play, stop, encountered error).
 */
package org.videolan.libvlc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LibVLC {

	private static final String TAG = "LibVLC";
	private static final String ACTION_PLAY = "cn.sh.sis.globaleyes.play";
	private static final int CONNECT_TIMEOUT = 5000;

	private static LibVLC sInstance;
	private static volatile String sRequestCategory = "";
	private static volatile boolean sVlcStoped = true;

	private Context mContext;
	private Surface mSurface;
	private IVideoPlayer mPlayer;
	private volatile boolean mPlaying;

	public static synchronized LibVLC getInstance() {
		if (sInstance == null) {
			sInstance = new LibVLC();
		}
		return sInstance;
	}

	/** Category that later broadcasts carry, so that only the requesting player takes them. */
	public static void setRequestCategory(String category) {
		sRequestCategory = category;
	}

	public static boolean isVlcStoped() {
		return sVlcStoped;
	}

	public static void setVlcStopedState(boolean stoped) {
		sVlcStoped = stoped;
	}

	public void init(Context context, String category) {
		mContext = context;
		sRequestCategory = category;
	}

	public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
		mSurface = surface;
		mPlayer = player;
		if (mPlaying) {
			drawFrame();
		}
	}

	public synchronized void detachSurface() {
		mSurface = null;
		mPlayer = null;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** Blocks while the stream's host is reached; callers run it off the main thread. */
	public void playMRL(String mrl) {
		mPlaying = false;
		sVlcStoped = false;
		sendEvent("opening");
		if (!canOpen(mrl)) {
			Log.w(TAG, "cannot open " + mrl);
			sendEvent("encountered error");
			return;
		}
		mPlaying = true;
		synchronized (this) {
			drawFrame();
		}
		sendEvent("play");
	}

	public void stop() {
		boolean wasPlaying = mPlaying;
		mPlaying = false;
		if (wasPlaying) {
			sendEvent("stop");
		}
	}

	public synchronized void destroy() {
		stop();
		detachSurface();
		mContext = null;
		synchronized (LibVLC.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private boolean canOpen(String mrl) {
		if (mrl == null) {
			return false;
		}
		Uri uri = Uri.parse(mrl);
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return new File(scheme == null ? mrl : uri.getPath()).canRead();
		}
		int port = uri.getPort();
		if (port < 0) {
			port = "rtsp".equals(scheme) ? 554 : "https".equals(scheme) ? 443 : 80;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				// nothing to release
			}
		}
	}

	private void drawFrame() {
		if (mSurface == null || mPlayer == null) {
			return;
		}
		try {
			Canvas canvas = mSurface.lockCanvas(null);
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			canvas.drawColor(Color.BLACK);
			mSurface.unlockCanvasAndPost(canvas);
			mPlayer.setSurfaceSize(width, height, width, height, 1, 1);
		} catch (Exception e) {
			Log.w(TAG, "cannot draw into the surface", e);
		}
	}

	private void sendEvent(String cmd) {
		Context context = mContext;
		if (context == null) {
			return;
		}
		Intent intent = new Intent(ACTION_PLAY);
		intent.putExtra("category", sRequestCategory);
		intent.putExtra("cmd", cmd);
		context.sendBroadcast(intent);
	}
}
