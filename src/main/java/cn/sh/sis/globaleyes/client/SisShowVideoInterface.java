/*
 * Drives one playback area that shows either a LibVLC video stream or a still image refreshed on a
 * timer, chosen by the reply to an asynchronous play-info request. start() cancels earlier
 * requests and runs a GetPlayInfoTask, whose result comes back through updateViews(); that call
 * sets the media type and either schedules DrawImageTask on a Timer or hands the URL to
 * StartPlayThread. Stops of video go through StopLibVlcThread, which shares VLC_STOP_LOCKER with
 * the play path so playMRL and stop do not overlap. Worker threads post every view change to
 * VideoPlayerHandler. Player events arrive as category-filtered broadcasts in VideoStateReceiver,
 * which drives retries, error dialogs and the load, play and stop layouts set by setPlayView.
 */
package cn.sh.sis.globaleyes.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.sis.globaleyes.data.entity.FavoriteGlobalEye;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.task.AsyncUpdate;
import cn.sh.sis.globaleyes.task.GetPlayInfoTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;

public class SisShowVideoInterface implements IVideoPlayer, AsyncUpdate {

	/**
	 * Passed to LibVLC.init and setRequestCategory, and compared with the "category" extra of each
	 * broadcast, so it must not be null: onReceive calls equals on it.
	 */
	private String mCategory = "";
	protected String TAG = this.getClass().getSimpleName();
	/**
	 * Static, so every instance shares one LibVLC; systemExit destroys it and sets it to null for
	 * all of them.
	 */
	protected static volatile LibVLC mLibVLC;

	private Context mContext;
	private SurfaceView mSurfaceView;

	private RelativeLayout mLinearLayoutPlay;
	private RelativeLayout mRelativeLayoutLoad;
	private TextView mAddrView;
	private ProgressBar mProgressBar;
	private TextView mLoadView;

	private ImageView mPlayImageView;

	/**
	 * Filled from the last successful play-info reply; used as the VLC MRL in video mode, as the
	 * HTTP image URL in picture mode, and again for retries.
	 */
	private String mRtspUrl = null;

	// surface size
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	/**
	 * A fixed display size; if either value is 0, changeSurfaceSize uses the view's measured size
	 * instead.
	 */
	private int mSurfaceViewWidth = 0;
	private int mSurfaceViewHeight = 0;
	/**
	 * Sample aspect ratio reported by LibVLC; equal numerator and denominator are treated as
	 * square pixels.
	 */
	private int mSarNum;
	private int mSarDen;

	// error dialog
	private AlertDialog mErrorConnectDialog = null;
	/**
	 * Set on each error dialog: releasing the back key dismisses it and clears the field, so the
	 * next failure can build a new dialog; returning false leaves the key unconsumed.
	 */
	private final DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (mErrorConnectDialog != null && mErrorConnectDialog.isShowing()) {
				// 按返回键关闭对话框
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					mErrorConnectDialog.dismiss();
					mErrorConnectDialog = null;
				}
			}
			return false;
		}
	};

	private AsyncStopVlcListener mAsyncStopVlcListener;

	// message
	private final Handler mHandler = new VideoPlayerHandler(this);

	/**
	 * Handler message codes; SURFACE_SIZE goes to the same handler, so these values must stay
	 * distinct from it.
	 */
	private static final int MSG_VIDEO_STOP = 2;
	private static final int MSG_START_PLAY_PIC = 3;
	private static final int MSG_RETRY_PLAY_VIDEO = 4;
	private static final int MSG_RETRY_PLAY_FAIL = 5;

	/**
	 * Values of the reply's video type that updatePlayType maps to picture or video mode.
	 */
	private static final String VIDEO_TYPE_VIDEO = "0";
	private static final String VIDEO_TYPE_PIC = "1";

	public static final int PLAY_FOR_SIS_APP = 1; // 用来识别是否是在运行中的 SIS

	/**
	 * The surface is attached to LibVLC on every surfaceChanged rather than on creation, so a
	 * resized or reformatted surface is attached again; mIsDetached records the current state.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format,
				int width, int height) {
			if (format == PixelFormat.RGBX_8888) {
				Log.d(TAG, "Pixel format is RGBX_8888");
			} else if (format == PixelFormat.RGB_565) {
				Log.d(TAG, "Pixel format is RGB_565");
			} else if (format == ImageFormat.YV12) {
				Log.d(TAG, "Pixel format is YV12");
			} else {
				Log.d(TAG, "Pixel format is other/unknown");
			}
			// This instance is passed as the IVideoPlayer, so LibVLC reports video sizes back
			// through setSurfaceSize.
			mLibVLC.attachSurface(surfaceholder.getSurface(),
					SisShowVideoInterface.this);
			mIsDetached = false;
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			Log.i(TAG, "surfaceCreated...");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			try {
				Log.i(TAG, "surfaceDestroyed...");
				mLibVLC.detachSurface();
				mIsDetached = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Scaling modes read by the switch in changeSurfaceSize through mCurrentSize; SURFACE_SIZE
	 * below is a handler message code, not a mode, even though it equals SURFACE_FIT_HORIZONTAL.
	 */
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;

	private static final int SURFACE_ORIGINAL = 6;
	private static final int SURFACE_SIZE = 1;

	private SurfaceHolder mSurfaceHolder;
	private boolean mIsDetached = true;

	/**
	 * Upper bound of each idle wait in StopLibVlcThread, so it checks its flags again at least
	 * every 5 seconds even without a notify.
	 */
	private static final int VLC_STOP_WAIT_LONG_TIME = 5 * 1000;
	/**
	 * Static, so it is shared across instances: held around playMRL in startThreadPlay and around
	 * stop in StopLibVlcThread.
	 */
	public static final ReentrantLock VLC_STOP_LOCKER = new ReentrantLock(); // 锁定
	/**
	 * Static; true while StopLibVlcThread is stopping VLC, and while true isNotifyDialogShow
	 * returns false so no error dialog appears.
	 */
	private static boolean mIsVideoStoping = false;

	/**
	 * How long startThreadPlay waits for VLC_STOP_LOCKER before it plays without it.
	 */
	protected int TIMEOUT_MILLISECONDS = 5 * 1000;

	
	/**
	 * Non-null only while picture mode is active: every stop cancels it and sets it to null, and
	 * drawPic and retryPlayPic check for null to tell that playback has stopped.
	 */
	private Timer mPicPlayTimer = new Timer();
	private Bitmap mBitmap = null;
	private int mPicUpdatePeriod;
	/**
	 * Set while a PlayPicThread is fetching, so timer ticks that come during a slow fetch are
	 * skipped rather than queued.
	 */
	private boolean mGetPicExcuting = false;
	private static final int MAX_RETRY_TIMES = 3;
	/**
	 * Shared by picture-fetch failures and VLC "error" broadcasts; a success resets it to 0.
	 */
	private int mRetryTimes = 0;
	private PlayPicThread mPlayPicThread;

	private String mAddrName;
	private Drawable mDrawable;
	/**
	 * Static list of pending play-info tasks across all instances; an empty list when a result
	 * arrives means a stop or new start has cancelled the requests.
	 */
	private static List<GetPlayInfoTask> mListStartEyes = new ArrayList<GetPlayInfoTask>();
	
	private enum PLAY_STATUS {
		STATUS_PLAY, STATUS_STOP, STATUS_LOAD, STATUS_STOPING
	};
	/**
	 * updateViews acts only while this equals PLAY_FOR_SIS_APP; nothing in this class changes it.
	 */
	private int mPlayState = PLAY_FOR_SIS_APP;
	
	private enum SisPlayInfoType {
		SIS_PIC_TYPE, SIS_VIDEO_TYPE
	};

	/**
	 * Set by updatePlayType from each reply; an unrecognised type keeps the previous mode.
	 */
	private SisPlayInfoType mPlayInfoType = SisPlayInfoType.SIS_VIDEO_TYPE;

	private GetPlayInfoTask mGetPlayInfoTask;
	private FavoriteGlobalEye mPlayEye = new FavoriteGlobalEye();

	private VideoStateReceiver mReceiver;

	private UpdateTidTokenListener mUpdateTidTokenListener;
	private CloseGlobalEyesListener mCloseGlobalEyesListener;
	private StartPlayThread mStartPlayThread;
	private StopLibVlcThread mStopLibVlcThread;

	/**
	 * Stays SURFACE_FILL in this class, so changeSurfaceSize keeps the full display size and
	 * stretches the video.
	 */
	private int mCurrentSize = SURFACE_FILL;
	private boolean mSurfaceViewNotNeedClose = false; // 为 true 时，停止后不回调 AsyncStopVlcListener

	private final String VIDEO_STOPING = "正在关闭视频...";
	private final String VIDEO_CONNECT_SERVER = "正在连接服务器...";

	/**
	 * Must be built on a thread with a Looper, because the handler field is created during
	 * construction; it also starts both worker threads and registers the broadcast receiver.
	 */
	public SisShowVideoInterface(Context context, SurfaceView surfaceView,
			TextView textView, ProgressBar progressBar,
			RelativeLayout linearLayout, RelativeLayout relativeLayout,
			TextView textView2, String category, ImageView imageView,
			int picUpdatePeriod) {
		mContext = context;
		mCategory = category;
		mSurfaceView = surfaceView;
		mAddrView = textView;
		mProgressBar = progressBar;
		mLinearLayoutPlay = linearLayout;
		mRelativeLayoutLoad = relativeLayout;
		mLoadView = textView2;

		mPlayImageView = imageView;
		mPicUpdatePeriod = picUpdatePeriod;
		setPlayView(PLAY_STATUS.STATUS_STOP);
		
		initLibVlc();
		
		initSurfaceView();
	}

	/**
	 * Same as the other constructor but with a fixed display size; a 0 width or height falls back
	 * to the view's measured size.
	 */
	public SisShowVideoInterface(Context context, SurfaceView surfaceView,
			TextView textView, ProgressBar progressBar,
			RelativeLayout linearLayout, RelativeLayout relativeLayout,
			TextView textView2, int width, int height, String category,
			ImageView imageView, int picUpdatePeriod) {
		mContext = context;
		mCategory = category;
		mSurfaceView = surfaceView;
		mAddrView = textView;
		mProgressBar = progressBar;
		mLinearLayoutPlay = linearLayout;
		mRelativeLayoutLoad = relativeLayout;
		mLoadView = textView2;

		mSurfaceViewWidth = width;
		mSurfaceViewHeight = height;

		mPlayImageView = imageView;
		mPicUpdatePeriod = picUpdatePeriod;
		setPlayView(PLAY_STATUS.STATUS_STOP);

		initLibVlc();
		
		initSurfaceView();
	}

	public void setOnUpdateTidTokenListener(
			UpdateTidTokenListener UpdateTidTokenListener) {
		mUpdateTidTokenListener = UpdateTidTokenListener;
	}

	public void setOnCloseGlobalEyesListener(
			CloseGlobalEyesListener closeGlobalEyesListener) {
		mCloseGlobalEyesListener = closeGlobalEyesListener;
	}

	public void setOnAsyncStopListener(AsyncStopVlcListener asyncStopListener) {
		mAsyncStopVlcListener = asyncStopListener;
	}

	/**
	 * Each instance starts its own pair of worker threads over the shared LibVLC; if init throws,
	 * the threads are not created.
	 */
	private void initLibVlc() {
		try {
			mLibVLC = LibVLC.getInstance();
			mLibVLC.init(mContext.getApplicationContext(), mCategory);
			
			mStopLibVlcThread = new StopLibVlcThread();
			mStopLibVlcThread.start();
			
			mStartPlayThread = new StartPlayThread();
			mStartPlayThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 初始化SurfaceView,并注册广播接收者
	 */
	private void initSurfaceView() {
		// Registered once per instance; destoryActivity or systemExit unregisters it.
		if (mReceiver == null) {
			mReceiver = new VideoStateReceiver();
			IntentFilter filter = new IntentFilter("cn.sh.sis.globaleyes.play");
			mContext.registerReceiver(mReceiver, filter);
		}

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceCallback);
		// Requests RGBX_8888; surfaceChanged logs the format the surface reports.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
	}

	public boolean isDetached() {
		return mIsDetached;
	}

	public static LibVLC getLibVLC() {
		return mLibVLC;
	}

	public boolean isVideoStoping() {
		return mIsVideoStoping;
	}

	/**
	 * 开始播放
	 * 
	 * @param globalEye
	 *            : 用来构造请求的全球眼对象
	 * @param showProgressDialog
	 *            : 未使用，请求时始终不显示ProgressDialog
	 */
	public void start(FavoriteGlobalEye globalEye, String tokenId,
			boolean showProgressDialog) {
		// A null eye or one without an id is ignored and leaves the current playback as it is.
		if (globalEye == null || globalEye.getGeyeId() == null) {
			return;
		}
		// Queues an async video stop, or cancels the picture timer at once, before the new request
		// starts.
		stopForStartPlay();
		LibVLC.setRequestCategory(mCategory);
		mPlayEye = globalEye;
		mAddrName = mPlayEye.getPuName();

		mAddrView.setText(mAddrName);
		setPlayView(PLAY_STATUS.STATUS_LOAD);
		mLoadView.setText(VIDEO_CONNECT_SERVER);

		// 每次启动新的请求时，都先将已生成的请求取消
		removeStopedPlayReq();

		// The 10 is the update type that comes back to updateViews; playInActivityWidget treats
		// type 10 with result 1 as this task's success.
		mGetPlayInfoTask = new GetPlayInfoTask(this, mContext, 10);
		mGetPlayInfoTask.setShowProgressDialog(false);
		mGetPlayInfoTask.execute(tokenId, mPlayEye.getGeyeId());
		
		// Kept so the next start or stop can cancel it before its result arrives.
		mListStartEyes.add(mGetPlayInfoTask);
	}

	private void retryPlayPic(String url) {
		if (url != null && mPicPlayTimer != null) {
			// Retries by sending a whole new play-info request with a fresh token instead of
			// fetching the same URL again; needs the token listener to be set.
			start(mPlayEye, mUpdateTidTokenListener.getAccessToken(), false);
		}
	}

	public boolean isPlaying() {
		return mLibVLC != null ? mLibVLC.isPlaying() : false;
	}

	/**
	 * 异步停止视频
	 */
	public void asyncStop() {
		// Returns at once for video: StopLibVlcThread runs the stop while the view shows the
		// stopping text until MSG_VIDEO_STOP; picture mode is stopped here on the caller's thread.
		try {
			if (mLibVLC != null) {
				removeStopedPlayReq();
				setPlayView(PLAY_STATUS.STATUS_STOPING);

				if (mPlayInfoType == SisPlayInfoType.SIS_VIDEO_TYPE) {
					mStopLibVlcThread.setThreadRun(true);
				}
			}

			if (mPlayInfoType == SisPlayInfoType.SIS_PIC_TYPE) {
				stopPlayPic();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike asyncStop it does not show the stopping view, and it cancels the picture timer
	 * without setting the stopped view, because start shows the load view right after.
	 */
	private void stopForStartPlay() {
		try {
			if (mLibVLC != null) {
				removeStopedPlayReq();
				if (mPlayInfoType == SisPlayInfoType.SIS_VIDEO_TYPE) {
					mStopLibVlcThread.setThreadRun(true);
				}
			}

			if (mPlayInfoType == SisPlayInfoType.SIS_PIC_TYPE
					&& mPicPlayTimer != null) {
				mPicPlayTimer.cancel();
				mPicPlayTimer = null;
				mBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 只停止视频，并不释放资源
	public void stop() {
		// Stops on the caller's thread without taking VLC_STOP_LOCKER or setting LibVLC's stopped
		// state.
		try {
			if (mLibVLC != null) {
				mLibVLC.stop();
				Log.i(TAG, "stop show video....");
			}

			if (mPlayInfoType == SisPlayInfoType.SIS_PIC_TYPE) {
				stopPlayPic();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destoryActivity() {
		// Keeps the shared LibVLC alive but clears view references; the null checks in the stop
		// branches of setPlayView let later stop messages run after this.
		try {
			if (mLibVLC.isPlaying()) {
				asyncStop();
			}

			stopPlayPic();
			mStartPlayThread.stopThread();
			// stopThread on the stop thread only clears its flag, so that thread ends after its
			// current timed wait of up to 5 seconds.
			mStopLibVlcThread.stopThread();
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
			}
			
			mContext = null;
			mSurfaceView = null;
			mAddrView = null;
			mProgressBar = null;
			mLinearLayoutPlay = null;
			mRelativeLayoutLoad = null;
			mLoadView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void systemExit() {
		// Also destroys the shared LibVLC, which ends playback for every instance that uses it.
		try {
			if (mLibVLC != null && mLibVLC.isPlaying()) {
				asyncStop();
			}
			
			stopPlayPic();
			mStartPlayThread.stopThread();
			mStopLibVlcThread.stopThread();

			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			if (mLibVLC != null) {
				mLibVLC.destroy();
				mLibVLC = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlayPic() {
		if (mPicPlayTimer != null) {
			mPicPlayTimer.cancel();
			mPicPlayTimer = null;
			mBitmap = null;
		}
		setPlayView(PLAY_STATUS.STATUS_STOP);
	}

	/**
	 * Cancels every tracked task, including those started by other instances, because the list is
	 * static.
	 */
	private void removeStopedPlayReq() {
		try {
			if(mListStartEyes.size()!= 0){
				for (GetPlayInfoTask request : mListStartEyes) {
					request.cancel(true);
				}
			}
			mListStartEyes.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when VLC is not marked stopped and no stop is running; the error handlers show a
	 * dialog only then.
	 */
	private boolean isNotifyDialogShow() {
		return !LibVLC.isVlcStoped() && !mIsVideoStoping;
	}

	/**
	 * The stop and stopping branches check each view for null because destoryActivity may have
	 * cleared them; the play and load branches assume the views exist.
	 */
	private void setPlayView(PLAY_STATUS status) {
		if (status == PLAY_STATUS.STATUS_PLAY) {
			mRelativeLayoutLoad.setVisibility(View.GONE);
			mLinearLayoutPlay.setVisibility(View.VISIBLE);

			if (mPlayInfoType == SisPlayInfoType.SIS_PIC_TYPE) {
				mPlayImageView.setVisibility(View.VISIBLE);
				mSurfaceView.setVisibility(View.GONE);
			} else if (mPlayInfoType == SisPlayInfoType.SIS_VIDEO_TYPE) {
				mPlayImageView.setVisibility(View.GONE);
				mSurfaceView.setVisibility(View.VISIBLE);
			}
		} else if (status == PLAY_STATUS.STATUS_LOAD) {
			mLinearLayoutPlay.setVisibility(View.GONE);
			mRelativeLayoutLoad.setVisibility(View.VISIBLE);

			mProgressBar.setVisibility(View.VISIBLE);
			mLoadView.setVisibility(View.VISIBLE);
		} else if (status == PLAY_STATUS.STATUS_STOP) {
			if (mLinearLayoutPlay != null)
				mLinearLayoutPlay.setVisibility(View.GONE);

			if (mRelativeLayoutLoad != null)
				mRelativeLayoutLoad.setVisibility(View.VISIBLE);

			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);

			if (mLoadView != null)
				mLoadView.setVisibility(View.GONE);
		} else if (status == PLAY_STATUS.STATUS_STOPING) {
			if (mLinearLayoutPlay != null)
				mLinearLayoutPlay.setVisibility(View.GONE);

			if (mRelativeLayoutLoad != null)
				mRelativeLayoutLoad.setVisibility(View.VISIBLE);

			if (mProgressBar != null)
				mProgressBar.setVisibility(View.VISIBLE);

			if (mLoadView != null)
				mLoadView.setVisibility(View.VISIBLE);

			if (mLoadView != null)
				mLoadView.setText(VIDEO_STOPING);
		}
	}

	public void removeSurfaceHolderCallback() {
		try {
			mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the sizes and posts SURFACE_SIZE so the layout change runs on the handler's thread.
	 */
	@Override
    public void setSurfaceSize(int width, int height, int visible_width,
                               int visible_height, int sar_num, int sar_den)
    {
		try {
			mVideoHeight = height;
	        mVideoWidth = width;
	        mVideoVisibleHeight = visible_height;
	        mVideoVisibleWidth = visible_width;
	        mSarNum = sar_num;
	        mSarDen = sar_den;
	        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
	        mHandler.sendMessage(msg);	
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    private void changeSurfaceSize()
    {
    	try {
    		
    		if(mSurfaceView != null){
                // get screen size
    	        int dw;
    	        int dh;
    	        
    	        // A product of 0 means one of the fixed sizes was not given.
    	        if(mSurfaceViewWidth * mSurfaceViewHeight != 0) {
    	        	dw = mSurfaceViewWidth;
    	        	dh = mSurfaceViewHeight;
    	        }else {
    	        	dw  = mSurfaceView.getWidth();
    		        dh  = mSurfaceView.getHeight();
    	        }

    	        // sanity check
    	        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0)
    	        {
    	            Log.e(TAG, "Invalid surface size");
    	            return;
    	        }

    	        // compute the aspect ratio
    	        double ar, vw;
    	        // Example: visible 720x576 with SAR 16:15 gives density about 1.067, vw 768 and ar
    	        // 768/576 ≈ 1.333; with equal SAR values ar is 720/576 = 1.25.
    	        double density = (double)mSarNum / (double)mSarDen;
    	        if (mSarNum == mSarDen)
    	        {
    	            /* No indication about the density, assuming 1:1 */
    	            vw = mVideoVisibleWidth;
    	            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
    	        }
    	        else
    	        {
    	            /* Use the specified aspect ratio */
    	            vw = mVideoVisibleWidth * density;
    	            ar = vw / mVideoVisibleHeight;
    	        }

    	        // compute the display aspect ratio
    	        double dar = (double) dw / (double) dh;

    	        switch (mCurrentSize)
    	        {
    	            // Example: a 1280x720 view has dar ≈ 1.778; with ar 1.333, dar is not smaller,
    	            // so dw = 720 × 1.333 = 960 and the view becomes 960x720.
    	            case SURFACE_BEST_FIT:
    	                if (dar < ar)
    	                    dh = (int) (dw / ar);
    	                else
    	                    dw = (int) (dh * ar);
    	                break;
    	            case SURFACE_FIT_HORIZONTAL:
    	                dh = (int) (dw / ar);
    	                break;
    	            case SURFACE_FIT_VERTICAL:
    	                dw = (int) (dh * ar);
    	                break;
    	            case SURFACE_FILL:
    	                break;
    	            case SURFACE_16_9:
    	                ar = 16.0 / 9.0;
    	                if (dar < ar)
    	                    dh = (int) (dw / ar);
    	                else
    	                    dw = (int) (dh * ar);
    	                break;
    	            case SURFACE_4_3:
    	                ar = 4.0 / 3.0;
    	                if (dar < ar)
    	                    dh = (int) (dw / ar);
    	                else
    	                    dw = (int) (dh * ar);
    	                break;
    	            case SURFACE_ORIGINAL:
    	                dh = mVideoVisibleHeight;
    	                dw = (int) vw;
    	                break;
    	        }

    	        // The buffer keeps the full decoded size while the layout params take the computed
    	        // display size, so scaling is done by the view.
    	        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
    	        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
    	        lp.width  = dw;
    	        lp.height = dh;
    	        mSurfaceView.setLayoutParams(lp);
    	        mSurfaceView.invalidate();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Called back by GetPlayInfoTask through AsyncUpdate; synchronized on this instance so two
	 * results are not handled at once.
	 */
	@Override
	public void updateViews(int updateType, int updateResult) {
		//不是在运行的 SIS 中进入全球眼播放界面时，直接 return
		if(mPlayState != PLAY_FOR_SIS_APP) {
			return;
		}
		try {
			synchronized (this) {
				playInActivityWidget(updateType, updateResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playInActivityWidget(int updateType, int updateResult) {

		// A result that arrives while the latest task is still running is dropped, so only the
		// newest request drives playback.
		if (mGetPlayInfoTask != null && mGetPlayInfoTask.isExcuting()) {
			Log.e(TAG, "new play request,this result is jumped...");
		} else {
			if (updateType == 10 && updateResult == 1) { // 成功
				ClientResponse response = mGetPlayInfoTask.getResponse();
				if (response != null) {
					mRtspUrl = mGetPlayInfoTask.getRtspUrl();
					updatePlayType(mGetPlayInfoTask.getVideoType());
					startPlayMrl(mRtspUrl);
					return; // 成功直接return
				}
			}

			// 请求队列数量为 0，说明手动停止上一个视频，再次请求。手动停止视频会有更高的优先级
			if (mListStartEyes.size() == 0) {
				// 非正常结束，停止后不回调停止监听
				mSurfaceViewNotNeedClose = true;
				asyncStop();
			} else {
				if (mErrorConnectDialog == null
						|| !mErrorConnectDialog.isShowing()) {
					// At most one error dialog is shown at a time; pressing OK resets the view and
					// asks the owner to close through the listener.
					mErrorConnectDialog = new AlertDialog.Builder(mContext)
							.setTitle("播放提示")
							.setCancelable(false)
							.setMessage(
									"全球眼服务器没有响应，获取播放信息失败!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											mErrorConnectDialog = null;
											setPlayView(PLAY_STATUS.STATUS_STOP);
											if (mCloseGlobalEyesListener != null) {
												mCloseGlobalEyesListener
														.closeListener();
											}
										}
									}).show();
					mErrorConnectDialog.setOnKeyListener(mOnKeyListener);
				}
			}
		}
	}

	/**
	 * In picture mode the first fetch runs after 1 second and then every mPicUpdatePeriod
	 * milliseconds; a running timer is replaced and the image cleared to black first.
	 */
	private void startPlayMrl(String mrl) {
		if (mPlayInfoType == SisPlayInfoType.SIS_PIC_TYPE) {
			if (mPicPlayTimer == null) {
				mPicPlayTimer = new Timer();
			} else {
				mPicPlayTimer.cancel();
				mPicPlayTimer = null;
				mBitmap = null;
				mPlayImageView.setBackgroundColor(Color.BLACK);
				mPlayImageView.invalidate();

				mPicPlayTimer = new Timer();
			}
			// 定时启动任务
			mPicPlayTimer.schedule(new DrawImageTask(), 1000, mPicUpdatePeriod);
		} else if (mPlayInfoType == SisPlayInfoType.SIS_VIDEO_TYPE) {
			mStartPlayThread.setThreadRun(true, mrl);
		}
	}

	protected void startThreadPlay(String mrl) {
		// Runs on StartPlayThread; it waits at most TIMEOUT_MILLISECONDS for the lock so play does
		// not overlap a stop, then plays anyway without it; calls slower than 3000 ms are logged.
		long secondTime = -1;
		try {
			// 与 stop 共用同一把锁，计时只统计 playMRL() 的耗时
			if (VLC_STOP_LOCKER.tryLock(TIMEOUT_MILLISECONDS,
					TimeUnit.MILLISECONDS)) {
				secondTime = System.currentTimeMillis();

				Log.d(TAG, "start play mrl,rtspUrl is " + mrl);
				mLibVLC.playMRL(mrl);

				secondTime = System.currentTimeMillis() - secondTime;

				VLC_STOP_LOCKER.unlock();
			} else {
				Log.w(TAG, "start play mrl timeout,rtspUrl is "
						+ mrl);
				//加锁失败时，仍旧执行播放流程
				secondTime = System.currentTimeMillis();
				mLibVLC.playMRL(mrl);
				secondTime = System.currentTimeMillis() - secondTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (secondTime > 3000) {
			Log.i(TAG, "playMRL time is " + secondTime);
		}
	}

	private void updatePlayType(String videoType) {
		// Any other value, null included, leaves the mode unchanged.
		if (VIDEO_TYPE_PIC.equals(videoType)) {
			// 增加媒体变量，使其与类型对应
			mPlayInfoType = SisPlayInfoType.SIS_PIC_TYPE;
		} else if (VIDEO_TYPE_VIDEO.equals(videoType)) {
			mPlayInfoType = SisPlayInfoType.SIS_VIDEO_TYPE;
		}
	}

	/**
	 * Runs on the Timer thread; each tick starts a new PlayPicThread unless a fetch is still
	 * running.
	 */
	private class DrawImageTask extends TimerTask {
		public void run() {
			if (!mGetPicExcuting) {
				mPlayPicThread = new PlayPicThread();

				mPlayPicThread
						.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

							@Override
							public void uncaughtException(Thread arg0,
									Throwable arg1) {
								mGetPicExcuting = false;
								arg1.printStackTrace();
							}
						});
				mPlayPicThread.start();
			}
		}
	}

	/**
	 * 获取图片，后续进入主线程绘制
	 * 
	 */
	private class PlayPicThread extends Thread {
		public void run() {
			mGetPicExcuting = true;
			mBitmap = null;

			try {
				// In picture mode the play URL is fetched over HTTP with 5-second connect and read
				// timeouts.
				URL myFileUrl = new URL(mRtspUrl);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				// decodeStream gives null for data it cannot decode, which is handled the same as
				// a network failure.
				mBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Example: counts 0, 1 and 2 post a retry, which is a full new start; with the count
			// at 3 a failure posts MSG_RETRY_PLAY_FAIL instead.
			if (mBitmap != null) {
				mRetryTimes = 0;
				Message message = new Message();
				message.what = MSG_START_PLAY_PIC;
				mHandler.sendMessage(message);
			} else {
				if (mRetryTimes < MAX_RETRY_TIMES) {
					mGetPicExcuting = false;

					Message message = new Message();
					message.what = MSG_RETRY_PLAY_VIDEO;
					mHandler.sendMessage(message);
					mRetryTimes++;

					Log.w(TAG, "play pic error,retry " + mRetryTimes);
				} else {
					Message message = new Message();
					message.what = MSG_RETRY_PLAY_FAIL;
					mHandler.sendMessage(message);
				}
			}
			mGetPicExcuting = false;
		}
	}

	private void retryPlayFail() {
		// Stops playback, then shows the network-error dialog unless one is already showing; OK
		// calls the close listener.
		asyncStop();

		if (mErrorConnectDialog == null || !mErrorConnectDialog.isShowing()) {
			mErrorConnectDialog = new AlertDialog.Builder(mContext)
					.setTitle("播放提示").setCancelable(false)
					.setMessage("当前网络不稳定，请稍后再试!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mErrorConnectDialog = null;

							if (mCloseGlobalEyesListener != null) {
								mCloseGlobalEyesListener.closeListener();
							}
						}
					}).show();
			mErrorConnectDialog.setOnKeyListener(mOnKeyListener);
		}

	}

	private void drawPic() {
		// A null timer means playback stopped while the fetch ran, so the late bitmap is not
		// shown.
		if (mBitmap != null && mPicPlayTimer != null) {
			mDrawable = new BitmapDrawable(mBitmap);
			mPlayImageView.setBackgroundDrawable(mDrawable);
			mPlayImageView.invalidate();

			setPlayView(PLAY_STATUS.STATUS_PLAY);
		}
	}

	/**
	 * 接收VLC等信息
	 * 
	 */
	private class VideoStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String category = intent.getStringExtra("category");
			// Broadcasts for another category or another action are ignored, so several players
			// can share one action.
			if (!mCategory.equals(category) || !"cn.sh.sis.globaleyes.play".equals(action))
				return;

			String value = intent.getStringExtra("cmd");
			// -1 means the broadcast had no percent value, and the text is then left unchanged.
			int percent = intent.getIntExtra("percent", -1);
			
			if("buffering".equals(value)){
				if(percent != -1){
					mLoadView.setText("视频加载中 "+ percent+"%");
				}
			}else if ("error".equals(value)) {
				mAddrView.setText("");
				// 非正常结束，停止后不回调停止监听
				mSurfaceViewNotNeedClose = true;
				// Video errors replay the same URL through StartPlayThread without a new play-info
				// request; after three consecutive failures playback is stopped.
				if (mRetryTimes < MAX_RETRY_TIMES) {
					Log.i(TAG, "retry,retryTimes = " + mRetryTimes);
					mRetryTimes++;
					
					mStartPlayThread.setThreadRun(true, mRtspUrl);
				} else {
					// 需要先设置播放状态为关闭
					setPlayView(PLAY_STATUS.STATUS_STOP);
					
					// Both branches stop playback; the dialog is shown only when no stop is
					// running and VLC is not marked stopped.
					if (!isNotifyDialogShow()) {
						asyncStop();
					} else {
						asyncStop();
						
						if (mErrorConnectDialog == null || !mErrorConnectDialog.isShowing()) {
							mErrorConnectDialog = new AlertDialog.Builder(mContext)
											.setTitle("播放提示")
											.setCancelable(false)
											.setMessage("当前网络不稳定，请稍后再试!")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															dialog.dismiss();
															mErrorConnectDialog = null;
															
															if(mCloseGlobalEyesListener != null){
																mCloseGlobalEyesListener
																		.closeListener();
															}
														}
													}).show();
							mErrorConnectDialog.setOnKeyListener(mOnKeyListener);
						}
					}
				}
			} 
			else if ("opening".equals(value)){
				// loading dialog.
				if (mRetryTimes == 0) {
					setPlayView(PLAY_STATUS.STATUS_LOAD);
				}
			}
			else if ("play".equals(value)) {
				// success, cancel loading dialog.
				setPlayView(PLAY_STATUS.STATUS_PLAY);
				mAddrView.setText(mAddrName);
				
				// A successful start resets the retry count, so later errors get three retries
				// again.
				mRetryTimes = 0;
			} 
			else if ("stop".equals(value)) {
				// nothing to do on stop
			}
			else if ("encountered error".equals(value)) {
				mAddrView.setText("");
				// 非正常结束，停止后不回调停止监听
				mSurfaceViewNotNeedClose = true;
				// Unlike "error", this event stops at once with no retry and resets the count.
				mRetryTimes = 0;

				// 需要先设置播放状态为关闭
				setPlayView(PLAY_STATUS.STATUS_STOP);
				mAddrView.setText("");

				if (!isNotifyDialogShow()) {
					asyncStop();
				} else {
					asyncStop();

					if (mErrorConnectDialog == null
							|| !mErrorConnectDialog.isShowing()) {
						mErrorConnectDialog = new AlertDialog.Builder(mContext)
								.setTitle("播放提示")
								.setCancelable(false)
								.setMessage("当前网络不稳定，请稍后再试!")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												mErrorConnectDialog = null;
												
												if(mCloseGlobalEyesListener != null){
													mCloseGlobalEyesListener
															.closeListener();
												}
											}
										}).show();
						mErrorConnectDialog.setOnKeyListener(mOnKeyListener);
					}
				}
			}
		}
	}

	/**
	 * 异步播放线程（也用于重连）
	 * 
	 */
	protected class StartPlayThread extends Thread {
		/**
		 * Requests are handed over through this thread's monitor: setThreadRun stores the URL and
		 * raises isRun, and run clears isRun as it reads the URL.
		 */
		protected volatile boolean isRun = false;
		protected volatile String mRtspUrl = null;
		protected volatile boolean isThreadRunning = true;

		/**
		 * A null URL is only logged and does not wake the thread; if several URLs arrive before it
		 * wakes, only the last is played.
		 */
		public void setThreadRun(boolean isRun, String rtspUrl) {
			if (rtspUrl == null) {
				Log.e(TAG, "rtspUrl is null...");
			} else {
				synchronized (this) {
					this.isRun = isRun;
					mRtspUrl = rtspUrl;

					notify();
					Log.d(TAG, "StartPlayThread Activation");
				}
			}
		}

		public void stopThread() {
			synchronized (this) {
				isThreadRunning = false;
				// 唤醒等待中的线程，使其退出
				notify();
			}
		}

		@Override
		public void run() {

			while (isThreadRunning) {
				// isRun is cleared together with reading the URL, so a request that arrives during
				// a play sets it again and is played on the next pass of this loop.
				while (isRun) {
					String url;
					synchronized (this) {
						url = mRtspUrl;
						isRun = false;
					}
					if (url == null) {
						Log.w(TAG, "play mrl error,rtspUrl is null...");
						break;
					}

					startThreadPlay(url);
				}

				synchronized (this) {
					try {
						Log.v(TAG, "StartPlayThread wait...");
						// Checked while holding the monitor, so a request or stopThread that came
						// after the inner loop ended is not missed by waiting.
						if (!isRun && isThreadRunning) {
							wait();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 异步停止VLC
	 * 
	 */
	private class StopLibVlcThread extends Thread {
		private volatile boolean isRun = false;
		private volatile boolean isThreadRunning = true;

		/**
		 * Each call wakes the thread for one stop pass; isRun is cleared again when the pass ends.
		 */
		public void setThreadRun(boolean isRun) {
			synchronized (this) {
				this.isRun = isRun;

				notify();
			}
		}

		public void stopThread() {
			// No notify here, so the thread sees the flag only after its current timed wait ends.
			isThreadRunning = false;
		}

		@Override
		public void run() {

			while (isThreadRunning) {
				while (isRun) {
					//驱动未初始化时，不运行 stop() 方法
					if(mLibVLC!=null && !mIsVideoStoping){
						mIsVideoStoping = true;

						try{
							VLC_STOP_LOCKER.lock();
							Log.v(TAG, "Thread stop get locker...");
							mLibVLC.stop();
							// 标记为停止的状态
							LibVLC.setVlcStopedState(true);
							
							// The stopped view is set on the handler's thread, not on this worker
							// thread.
							mHandler.sendEmptyMessage(MSG_VIDEO_STOP);
							Log.v(TAG, "Thread stop release locker...");
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							VLC_STOP_LOCKER.unlock();
						}
					}
					mIsVideoStoping = false;

					//非正常结束时只复位标记，不回调停止监听
					if (mSurfaceViewNotNeedClose) {
						mSurfaceViewNotNeedClose = false;
					} else {
						if (mAsyncStopVlcListener != null) {
							mAsyncStopVlcListener.isStoped(true);
						}
					}

					isRun = false;
				}

				synchronized (this) {
					try {
						// 超时等待，防止停止回调超时的情况
						wait(VLC_STOP_WAIT_LONG_TIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public interface AsyncStopVlcListener {
		/**
		 * Called on StopLibVlcThread, not the UI thread; its return value is ignored here.
		 */
		public boolean isStoped(boolean flag);
	}

	public interface UpdateTidTokenListener {
		/**
		 * Called on the handler's thread when a picture fetch is retried.
		 */
		public String getAccessToken();
	}

	public interface CloseGlobalEyesListener {
		/**
		 * Called when the user confirms one of the error dialogs.
		 */
		public void closeListener();
	}

	/**
	 * Routes each message code to its method on the handler's thread; its own reference points at
	 * the same instance as the enclosing class.
	 */
	private class VideoPlayerHandler extends Handler {

		private SisShowVideoInterface mPlayInterface;

		public VideoPlayerHandler(SisShowVideoInterface showapi) {
			this.mPlayInterface = showapi;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SURFACE_SIZE:
				mPlayInterface.changeSurfaceSize();
				break;
			case MSG_VIDEO_STOP:
				setPlayView(PLAY_STATUS.STATUS_STOP);
				break;
			case MSG_START_PLAY_PIC:
				drawPic();
				break;

			case MSG_RETRY_PLAY_VIDEO:
				retryPlayPic(mRtspUrl);
				break;

			case MSG_RETRY_PLAY_FAIL:
				retryPlayFail();
				break;
			}
		}
	}
}
