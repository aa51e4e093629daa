/*
 * Runs the contacts cloud-upload screen, which shows one of three panels: ready, in progress or
 * finished. Pressing upload stores an unfinished flag and starts a background service. The inner
 * receiver takes that service's progress and failure broadcasts and updates the progress bar. On
 * completion, failure or a confirmed cancel, the code stops the service's static upload task and
 * the service itself, then sets the flag back to finished. The flag lives in mUploadFinish and is
 * mirrored under "uploadFinish" in preferences, so reopening the screen mid-upload shows the
 * in-progress panel again. onActivityCreated finds the views, wires the listeners, shows a panel
 * and registers the receiver; onDestroy unregisters it.
 */
package cn.sh.changxing.mobile.mijia.fragment.contacts.synchronize;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.service.ContactsSynchronizeService;

public class ContactsSynchronizeFragment extends FragmentEx
{
	/**
	 * Assigned in getControlObjects; it is used to find views, reach preferences, start and stop
	 * the service, and register the receiver.
	 */
	private ActivityEx mActivity; // 保存Activity的上下文对像

	/***********************************************************************
	 * 
	 * 功能： 定义控件
	 */
	// 全局返回按钮
	private ImageButton mbtnBack;

	/** 标题栏 */
	private TextView mTitle;
	/** 百分比textView */
	private TextView mRateText;
	/** 上传文件数量TextView */
	private TextView mFinishCountText;
	/** 上传按钮 */
	private Button mUploadButton;
	/** 取消按钮 */
	private Button mCancelButton;
	/** 进度条 */
	private ProgressBar mUploadProgress;
	/** 上传布局 */
	private LinearLayout mUploadLayout;
	/** 等待上传布局 */
	private LinearLayout mUploadingLayout;
	/** 已上传布局 */
	private LinearLayout mUploadedLayout;
	// 判断是否在上传接收广播对象
	private UploadReceiver mReceiver;
	/** 提示式的Dialog */
	private Dialog mDialog = null;
	// SharedPrefernces,获取上次上传状态
	private SharedPreferences mShared = null;

	// 记录上传是否上传成功
	private boolean mUploadFinish = true;
	
	/**
	 * One intent is reused for startService and every stopService call, so the stop always names
	 * the service that was started.
	 */
	private Intent mIntentService = new Intent();

	/*
	 * createView就是普通的在旧的Activity里面实现onCreate方法一样。
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_contacts_synchronize, container, false);
		// 拦截触摸事件
		setInterceptTouchEvent(view);
		return view;
	}

	/**********************************************************************************
	 * 描述: 生命周期与activiy绑定
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The order matters: the listeners use the fields found here, showUploadView needs the
		// flag read in setControlObjects, and registBroadCast needs the receiver created there.
		getControlObjects();
		setControlObjects();
		initView();
		registBroadCast();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/***********************************************************************
	 * 
	 * 功能： 找到控件
	 */
	private void getControlObjects()
	{
		// mActivity初始化Activity对应的一些公用对象，让Fragment能和Activity交互起来
		mActivity = (ActivityEx) getActivity();

		// Views are looked up through the activity rather than the returned view, which works
		// because they are already attached once onActivityCreated runs.
		mbtnBack = (ImageButton) mActivity.findViewById(R.id.btn_contacts_synchronize_back);
		mTitle = (TextView) mActivity.findViewById(R.id.tv_contacts_synchronize_title);
		mRateText = (TextView) mActivity.findViewById(R.id.contacts_synchronize_uploading_ratio);
		mFinishCountText = (TextView) mActivity.findViewById(R.id.contacts_synchronize_uploaded_tex2);

		mUploadButton = (Button) mActivity.findViewById(R.id.contacts_synchronize_upload);
		mCancelButton = (Button) mActivity.findViewById(R.id.contacts_synchronize_uploading_cancel);

		mUploadProgress = (ProgressBar) mActivity.findViewById(R.id.contacts_synchronize_uploading_progress);

		mUploadLayout = (LinearLayout) mActivity.findViewById(R.id.contacts_upload_layout);
		mUploadingLayout = (LinearLayout) mActivity.findViewById(R.id.contacts_uploading_layout);
		mUploadedLayout = (LinearLayout) mActivity.findViewById(R.id.contacts_uploaded_layout);

		// Mode 0 is the private mode, so only this app can read the stored upload state.
		mShared = mActivity.getSharedPreferences("mUploadInfo", 0);
		mIntentService.setAction("cn.sh.cx.mobile.contacts.synchronize");
		mIntentService.setPackage(mActivity.getPackageName());

	}

	/***********************************************************************
	 * 
	 * 功能： 设置控件监听
	 */
	private void setControlObjects()
	{
		mReceiver = new UploadReceiver();
		// With no stored value the default true means a first visit shows the ready panel.
		mUploadFinish = mShared.getBoolean("uploadFinish", true);

		// 返回全局响应事件
		mbtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 返回按钮调取的方法
				mActivity.finish();
			}
		});

		// The false flag is stored before showUploadView runs so that the in-progress panel
		// appears, and it is also written to preferences so a restarted screen keeps that panel.
		mUploadButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 初始化Btn事件
				changeShareData(false);

				// 界面刷新
				showUploadView();

				mRateText.setText(R.string.contacts_synchronize_cloud_prepare_text);
				Log.i("ContactsSynchronizeFragment", "点击上传按钮...");
				// setPackage limits the intent to this app's own package.
				mIntentService.setAction("cn.sh.cx.mobile.contacts.synchronize");
				mIntentService.setPackage(mActivity.getPackageName());
				mActivity.startService(mIntentService);

			}
		});

		// Cancel only opens a confirmation; the service is stopped in the dialog's OK handler.
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 取消按钮一些处理信息
				createDialog();
			}
		});
	}

	private void initView()
	{
		showUploadView();
	}

	/**
	 * 注册广播,当上传txt中开始服务，把此广播发出去，告知上传中
	 */
	private void registBroadCast()
	{
		IntentFilter filter = new IntentFilter();
		// Progress updates and failures arrive as two separate actions, both handled by
		// UploadReceiver.
		filter.addAction("cn.sh.cx.mobile.contacts.synchronize.upload.status");
		filter.addAction("cn.sh.cx.mobile.contacts.synchronize.fail");
		// The receiver is registered on the activity, so onDestroy must unregister it on the same
		// activity.
		mActivity.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void updateArguments(Bundle data)
	{
	}

	/**
	 * Runs on the main thread because it was registered without a handler, which is why it can
	 * change views directly.
	 */
	class UploadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			if ("cn.sh.cx.mobile.contacts.synchronize.upload.status".equals(strAction))
			{
				// Missing extras default to rate 0 and isFinish true. That case takes the else
				// branch with the flag true, so the ready panel shows.
				int rate = intent.getIntExtra("rateStatus", 0);
				boolean isFinish = intent.getBooleanExtra("isFinish", true);
				// 赋值给全局变量
				mUploadFinish = isFinish;
				Log.i("UploadReceiver", "rate:" + rate + "---isFinish:" + isFinish);
				// 判断isFinish和rate==3
				if (isFinish && rate == 3)
				{
					// 设置进度条为百分百
					mUploadProgress.setProgress(100);

					// 获取上传结束数量
					int finishCount = intent.getIntExtra("finishCount", 0);

					// 取消任务的运行
					if (ContactsSynchronizeService.mUploadTask != null && ContactsSynchronizeService.mUploadTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						// cancel(true) may interrupt the task's worker thread; it is only called
						// while the task is RUNNING.
						ContactsSynchronizeService.mUploadTask.cancel(true);
					}
					
					// Stopping the service and storing true make the next visit open on the ready
					// panel.
					mActivity.stopService(mIntentService);
					// 更新Preferences
					changeShareData(true);

					mTitle.setText(R.string.contacts_synchronize_cloud_title_uploading);
					
					// 更新数量
					String sAgeFormat1 = getResources().getString(R.string.contacts_synchronize_cloud_finish_count);
					// The count fills the resource's format placeholder, so a finishCount of 12 is
					// inserted into that text.
					String sFinal1 = String.format(sAgeFormat1, finishCount);
					mFinishCountText.setText(sFinal1);
					// 更新界面
					mUploadLayout.setVisibility(View.GONE);
					mUploadingLayout.setVisibility(View.GONE);
					// Only this branch shows the finished panel; showUploadView never selects it.
					mUploadedLayout.setVisibility(View.VISIBLE);

				}
				else
				{
					// 更新上传界面状态
					showUploadView();

					// 更新进度条和百分比
					switch (rate)
					{
					// Rate 1 leaves the bar as it is, and rate 2 sets it to 50. Any other value,
					// including 3 without isFinish, only refreshes the panel. For example, rate 2
					// with isFinish false gives the in-progress panel at 50%.
					case 1:
						break;
					case 2:
						mUploadProgress.setProgress(50);
						mRateText.setText(R.string.contacts_synchronize_cloud_uploading_text);
						break;
					}
				}
			}
			else if ("cn.sh.cx.mobile.contacts.synchronize.fail".equals(strAction))
			{
				String failInfo = intent.getStringExtra("failInfo");
				Log.i("UploadReceiver", "failInfo:" + failInfo);

				// 取消任务的运行
				if (ContactsSynchronizeService.mUploadTask != null && ContactsSynchronizeService.mUploadTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					ContactsSynchronizeService.mUploadTask.cancel(true);
				}
				// The failure path stops the task and service just as completion does, resets the
				// flag so the ready panel returns, and then shows the service's message.
				mActivity.stopService(mIntentService);
				// 更新Preferences
				changeShareData(true);
				
				// 刷新界面
				showUploadView();
				Toast.makeText(mActivity, failInfo, Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * 显示 {当前上传界面}
	 */
	private void showUploadView()
	{
		// Maps the flag to a panel and title: true gives the ready panel, false the in-progress
		// panel.
		if (mUploadFinish)
		{
			mTitle.setText(R.string.contacts_synchronize_cloud_title_toUpload);
			mUploadLayout.setVisibility(View.VISIBLE);
			mUploadingLayout.setVisibility(View.GONE);
			mUploadedLayout.setVisibility(View.GONE);
		}
		else
		{
			mTitle.setText(R.string.contacts_synchronize_cloud_title_uploading);
			mUploadLayout.setVisibility(View.GONE);
			mUploadingLayout.setVisibility(View.VISIBLE);
			mUploadedLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 改变sharedPreferences文件的值
	 * @param value 赋给上传开关的值
	 */
	private void changeShareData(boolean value)
	{
		mUploadFinish = value;
		// commit writes synchronously, so the stored state is already saved before any later read.
		mShared.edit().putBoolean("uploadFinish" , value).commit();
	}

	/**
	 * Unregistering here pairs with registBroadCast; skipping it would leak the receiver on the
	 * activity.
	 */
	@Override
	public void onDestroy()
	{
		// 注销广播
		mActivity.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 设置小提示Basedialog
	 */
	public void createDialog()
	{
		// A new dialog is built on each cancel press, and mDialog holds the latest one so both
		// button handlers close the one on screen.
		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(R.color.photo_pick_transparent);
		mDialog.setContentView(R.layout.layout_confirm_dialog);
		
		TextView title = (TextView) mDialog.findViewById(R.id.confirm_text);
		TextView ok = (TextView) mDialog.findViewById(R.id.confirm_ok);
		TextView cancel = (TextView) mDialog.findViewById(R.id.confirm_cancel);
		title.setText(R.string.contacts_synchronize_cloud_cancel_tex);
		// Touching outside does not dismiss the dialog, so only the two buttons close it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// OK stops the task and service, stores finished and returns to the ready panel, the same
		// teardown as the failure path but without a toast.
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i("ContactsSynchronizeFragment", "createDialog Status..." + (ContactsSynchronizeService.mUploadTask != null ? ContactsSynchronizeService.mUploadTask.getStatus() : null));
				// 点击确定，就取消任务的执行
				if (ContactsSynchronizeService.mUploadTask != null && ContactsSynchronizeService.mUploadTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					ContactsSynchronizeService.mUploadTask.cancel(true);
					Log.i("ContactsSynchronizeFragment", "createDialog cancle the task...");
				}
				
				mActivity.stopService(mIntentService);
				// 更新Preferences
				changeShareData(true);
				
				// 更新界面
				showUploadView();
				mDialog.cancel();

			}
		});

		// This button only closes the dialog, and the upload keeps running.
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDialog.cancel();
			}
		});

	}
}
