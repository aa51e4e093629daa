/*
 * Runs as a sticky background service that opens a socket message channel while the user is logged
 * in and turns each incoming JSON message into database rows and notifications. Raw text from the
 * channel is posted to the shared dispatcher as event 1017, comes back through handleMessageEvent,
 * and setMessageForDB branches on its commandType into my-car, system, private or group chat,
 * route-share and POI-share handling. Friend, group, group-member and user-info lookups run as
 * asynchronous HTTP requests whose listeners write to their own database adapters and post
 * follow-up dispatcher events, so loading friends leads to a group-list request through event
 * 1018. The same event loop drives a repeating position upload, and system event 1010 starts a
 * background download of a new version file that reports progress back through the dispatcher.
 * Listeners are registered in onCreate and removed in onDestroy, and the two chat adapters opened
 * in onCreate stay open until then.
 */
package cn.sh.changxing.mobile.mijia.message.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.message.MyCarMessageActivity;
import cn.sh.changxing.mobile.mijia.activity.message.SystemMessageActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.group.SDGroupChatActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.ChatInfoMessageEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GetFriendsListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GetFriendsListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.SharePOIMessageEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.ShareRouteLine;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetFriendsListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetGroupInfoHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetGroupMemberHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetUserInfoByUserIdHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.UPLoadRealTimePositionHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupInfoResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupUserInfoRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserInfoByUserIDRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.UPLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetGroupUserInfoResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetUserInfoByUserIdResponse;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupMemberListAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MemberListDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MessageRemindDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupMember;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.MessageRemindEntity;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.mobile.mijia.logic.selfdriving.MessageExtraDataGet;
import cn.sh.changxing.mobile.mijia.message.db.adapter.MyCarMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.adapter.SystemMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.entity.MyCarMessageDBEntity;
import cn.sh.changxing.mobile.mijia.message.db.entity.SystemMessageEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MyCarBillEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MyCarMessageEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MyCarViolationEntity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.DispatcherType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SeenFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;
import cn.sh.changxing.module.socketchannel.ISocketChannelAdapt;
import cn.sh.changxing.module.socketchannel.ISocketChannelMessageReceiveCallback;
import cn.sh.changxing.module.socketchannel.SocketChannel;
import cn.sh.changxing.module.socketchannel.SocketChannelArgument;
import cn.sh.changxing.module.socketchannel.SocketChannelManage;
import cn.sh.changxing.module.socketchannel.log.Log;
import cn.sh.changxing.module.socketchannel.log.LogLevel;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements both listener interfaces so Controller can deliver the message and system events that
 * onCreate registers for by id; onBind returns null, so the service works only through those
 * callbacks, HTTP listeners and the dispatcher.
 */
public class ReceiveSocketMessageService extends Service implements
		IMessageEventListener, ISystemEventListener {

	private static MyLogger logger = MyLogger
			.getLogger(ReceiveSocketMessageService.class.getSimpleName());

	private ChatInfoSessionDBAdapter mChatInfoSessionDBAdapter;
	/**
	 * Long-lived history adapter used by every incoming message and by event 1016; the group,
	 * member and remind adapters are instead opened and closed around each use.
	 */
	private ChatInfoHistoryDBAdapter mChatInfoHistoryDBAdapter;
	/**
	 * Every friend-list request, from checkSocketChannelStatus or event 1028, asks for page "1"
	 * with page size "1000"; no further pages are requested.
	 */
	private String mFriendsListPageSize = "1000";
	private String mFriendsListPageIndex = "1";
	/**
	 * Set once a download starts and not cleared anywhere in this class, so later 1010 events do
	 * nothing for the life of this service instance.
	 */
	private boolean isDownloadingVersion = false;
	/**
	 * Shared event hub taken from Controller in onCreate; socket text, follow-up requests, the
	 * position loop and download progress all travel through it as numbered messages.
	 */
	private Dispatcher mDispatcher;

	/**
	 * 我的车行宝消息中类型
	 */
	private static final String MESSAGE_PREFIX = "cn.sh.changxing.mobile.mijia.activity";
	/**
	 * Values of a my-car message's msgType, used by the inner switch in setMessageForDB and by
	 * getMyCarMessageType; only VIOLATION and BILL produce per-car database rows.
	 */
	private static final int VIOLATION = 1;// 违章预警
	private static final int DESIGNATED_DRIVING = 2;// 代驾管家
	private static final int BILL = 3;// 账单提醒
	private static final int RECHARGE_INFORMATION = 4;// 充值管家
	/**
	 * Values of the top-level commandType field; CHAT, ROUTELINE and POI share one outer case and
	 * are split again by a nested switch.
	 */
	private static final int CHAT = 24;// 交流分享
	private static final int ROUTELINE = 25;// 线路分享
	private static final int POI = 26;// POI分享
	/**
	 * MYCAR equals BILL and SYSTEM equals RECHARGE_INFORMATION, but these two are matched against
	 * commandType and the others against msgType, so the shared numbers never meet in one switch.
	 */
	private static final int MYCAR = 3;// 我的车行宝
	private static final int SYSTEM = 4;// 系统通知
	/**
	 * Broadcast actions sent with no extras once a system or my-car message has been written,
	 * before its notification is raised.
	 */
	private static final String UPDATAFINSHSYSTEM = "updata.finsh.share.system";
	private static final String UPDATAFINSHMYCAR = "updata.finsh.share.myCar";
	/**
	 * Action of the broadcast set as each notification's deleteIntent, fired when the user
	 * dismisses a notification posted by this service.
	 */
	private static final String CANCEL_HOME_ACTIVITY_MESSAGE_ICON_SWITCH = "cancel.homeActivity.message.icon.switch";
	/**
	 * Most recent group list from a successful group request; null until the first success, and an
	 * empty server list replaces it with an empty list. getGroupInfoWithoutMember reads it for
	 * event 1019.
	 */
	private List<GroupInfo> groupList;
	/**
	 * True while a group-list request is in flight; together with isGroupRequestAgain it collapses
	 * any number of 1018 events arriving meanwhile into one follow-up request.
	 */
	private boolean isRequestingGroup = false;
	/** 请求群信息期间又需要群信息时，应答后再请求一次 */
	private boolean isGroupRequestAgain = false;
	/** 已重试过一次获取用户信息的用户 */
	private Set<String> mUserInfoRetriedIds = new HashSet<String>();
	/**
	 * 获取群列表
	 */
	private GetGroupInfoHttp.IOnRespReceiveGetGroupInfoListener groupInfoListener = new GetGroupInfoHttp.IOnRespReceiveGetGroupInfoListener() {

		// Clears the in-flight flag and fires any queued follow-up before storing data, so a
		// second request can already be running while this response is written.
		@Override
		public void onGetGroupInfoSuccess(GetGroupInfoResponse res) {
			isRequestingGroup = false;
			requestGroupAgain();
			// A null response leaves groupList untouched; a non-null one always replaces it, but
			// rows are inserted and 1021 posted only for a non-empty list.
			if (res != null) {
				groupList = res.getGroupList();
				if (groupList != null && !groupList.isEmpty()) {
					GroupInfoDBAdapter groupInfoDBAdapter = new GroupInfoDBAdapter(
							ReceiveSocketMessageService.this);
					for (int i = 0; i < groupList.size(); i++) {
						GroupInfo groupInfo = groupList.get(i);
						groupInfoDBAdapter.insertGroupInfo(groupInfo);
					}
					groupInfoDBAdapter.dbClose();
					mDispatcher.sendEmptyMessage(1021);
				}
			}
		}

		// Failure also clears the flag and fires a queued follow-up, so a failed request never
		// blocks later 1018 events; the error text falls back to a fixed message when the response
		// head is missing.
		@Override
		public void onGetGroupInfoFail(ResponseHead resHead) {
			isRequestingGroup = false;
			requestGroupAgain();
			String strErr = "获取群信息失败";
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						ReceiveSocketMessageService.this, resHead);
			}
			logger.d("onGetGroupInfoFail:" + strErr);
		}
	};

	private GetGroupMemberHttp.IOnRespReceiveGetGroupUserInfoListener groupUserInfoListener = new GetGroupMemberHttp.IOnRespReceiveGetGroupUserInfoListener() {

		// Replaces the stored members of one group: rows for groupId are deleted first, then each
		// returned member is inserted, so an empty member list leaves the group with no member
		// rows. Ends by posting 1021 like the group listener.
		@Override
		public void onGetGroupUserInfoSuccess(GetGroupUserInfoResponse res,
				String groupId) {
			List<UserInfo> groupUserInfos = res.getMemberList();
			GroupMemberListAdapter groupMemberListAdapter = new GroupMemberListAdapter(
					ReceiveSocketMessageService.this);
			groupMemberListAdapter.deleteGroupMemberForGroupId(groupId);

			for (UserInfo userInfo : groupUserInfos) {
				logger.i("groupId=====" + groupId + "====userInfo===="
						+ userInfo.getUserId() + "=====" + userInfo.getNickName() +"======"+userInfo.getUserSex());
				GroupMember groupMember = new GroupMember();
				groupMember.setGroupID(groupId);
				groupMember.setUserId(userInfo.getUserId());
				groupMember.setNickName(userInfo.getNickName());
				groupMember.setUserSex(userInfo.getUserSex());
				groupMemberListAdapter.insertGroupMemberList(groupMember);
			}
			groupMemberListAdapter.dbClose();
			mDispatcher.sendEmptyMessage(1021);
		}

		@Override
		public void onGetGroupUserInfoFail(ResponseHead resHead) {
			String strErr = "获取群成员失败";
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						ReceiveSocketMessageService.this, resHead);
			}
			logger.d("onGetGroupUserInfoFail:" + strErr);
		}
	};

	/**
	 * 获取好友列表监听类
	 */
	private GetFriendsListHttp.OnRespReceiveGetFriendsListListener friendsListListener = new GetFriendsListHttp.OnRespReceiveGetFriendsListListener() {

		// Stores every friend returned, then dispatches 1018, which this service answers by
		// requesting the group list, chaining friend loading into group loading. A null or empty
		// list stores nothing and skips the group request.
		@Override
		public void onSuccess(GetFriendsListResponse res) {
			List<UserInfo> friendsList = res.getMemberList();
			if (friendsList != null && !friendsList.isEmpty()) {
				MemberListDBAdapter memberListDBAdapter = new MemberListDBAdapter(
						ReceiveSocketMessageService.this);
				List<String> friendUserIds = new ArrayList<String>();
				for (UserInfo userInfo : friendsList) {
					friendUserIds.add(userInfo.getUserId());
					memberListDBAdapter.insertMemberList(userInfo);
				}

				memberListDBAdapter.dbClose();
				logger.i("轻好友个数===" + friendUserIds.size());
				mDispatcher.dispatchMessage(mDispatcher.obtainMessage(1018));
			}
		}

		// A failure with a response head still dispatches 1018 so groups are loaded anyway; a
		// failure without a head ends here with nothing done.
		@Override
		public void onFail(ResponseHead resHead) {
			if (resHead != null) {
				logger.i("onFail====" + resHead.toString());
				mDispatcher.dispatchMessage(mDispatcher.obtainMessage(1018));
			}
		}
	};

	/**
	 * Returns null, so clients cannot bind; the service runs only through start requests and
	 * onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		logger.d("onBind=========");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.d("onCreate=========");
		// The dispatcher and database adapters are set up before the listeners are registered,
		// because the event handlers use both as soon as Controller delivers an event.
		mDispatcher = Controller.getInstance().getDispathcer();
		openDataAdapter();
		regesterChatMessageEvent(this);
		regesterSystemEvent(this);

		// The listener is kept in a field so onDestroy can remove the same instance; any account
		// change re-runs checkSocketChannelStatus to open or close the channel.
		loginDataAdapt = new LoginDataAdapter(this);
		loginDataAdapt
				.addAccountDataChangeListener(listener = new LoginDataAdapter.AccountDataChangeListener() {

					@Override
					public void onDataChanged() {

						checkSocketChannelStatus();
					}
				});

		Log.setLevelByContext(this, LogLevel.VERBOSE, LogLevel.VERBOSE);

		// Created and started here, before onStartCommand first calls checkSocketChannelStatus,
		// which needs the manager to create or dispose a channel.
		socketChannelManage = new SocketChannelManage();
		socketChannelManage.start();

		/*
		 * 车组模式为开
		 */
		SharePreferUtils.saveBooleanPrefer("is_in_car_team_mode", true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.d("onStartCommand=========");

		checkSocketChannelStatus();
		return Service.START_STICKY;
	}

	/**
	 * Four cases: no adapter and logged in creates the channel, its receive callback and a
	 * friend-list request; no adapter and logged out does nothing; an adapter and logged out
	 * disposes the channel; an adapter and logged in leaves it alone. Synchronized so the start
	 * path and the account listener cannot both see a null adapter and build two channels.
	 */
	public synchronized void checkSocketChannelStatus() {
		if (socketChannelAdapt == null) {

			if (CXApplication.isLogin()) {
				Resources res = getResources();
				// The endpoint is the two URL resources joined end to end; the account token, app
				// id, secret and encoding are passed as they stand.
				socketChannel = new SocketChannel(res
						.getString(R.string.url_tsp_local)
						+ res.getString(R.string.url_message_channel),
						loginDataAdapt.getAccountToken(),
						res.getString(R.string.url_message_channel_appid),
						res.getString(R.string.url_message_channel_secret),
						res.getString(R.string.url_message_channel_encode));
				socketChannelAdapt = socketChannelManage.create(socketChannel,
						new SocketChannelArgument());

				socketChannelAdapt
						.setSocketMessageReceiveCallback(new ISocketChannelMessageReceiveCallback() {

							// Each raw message is posted unparsed as event 1017;
							// handleMessageEvent then parses it with the current account user name
							// as owner.
							@Override
							public void onMessage(String message) {
								logger.d("postServiceMessage===jsonData==="
										+ message);
								mDispatcher.dispatchMessage(mDispatcher
										.obtainMessage(1017, message));
							}
						});

				/*
				 * 获取轻好友列表
				 */
				getfriendsList(mFriendsListPageIndex, mFriendsListPageSize);
			}

		} else if (!CXApplication.isLogin()) {
			// 已退出登录，释放消息通道
			socketChannelManage.dispose(socketChannel);
			// Clearing the reference lets the next check, after a fresh login, build a new
			// channel.
			socketChannelAdapt = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		logger.d("onDestroy=========");

		// Teardown mirrors onCreate: the account listener is removed, the channel manager stopped,
		// the long-lived adapters closed and the Controller registrations dropped.
		loginDataAdapt.removeAccountDataChangeListener(listener);
		listener = null;

		socketChannelManage.stop();
		socketChannelAdapt = null;

		closeDataAdapter();
		unRegesterChatMessageEvent(this);
		unRegesterSystemEvent(this);
	}

	@Override
	public void onLowMemory() {
		// This and the remaining lifecycle callbacks below only log and defer to Service.
		logger.d("onLowMemory=========");

		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		logger.d("onTrimMemory=========");

		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		logger.d("onUnbind=========");

		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		logger.d("onRebind=========");

		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		logger.d("onTaskRemoved=========");

		super.onTaskRemoved(rootIntent);
	}

	/**
	 * 打开数据库
	 */
	private void openDataAdapter() {

		// Both adapters must be open before any message event arrives; they are the only adapters
		// held across calls and are closed only in closeDataAdapter.
		mChatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(this);
		mChatInfoHistoryDBAdapter = new ChatInfoHistoryDBAdapter(this);
	}

	/**
	 * 关闭数据库
	 */
	private void closeDataAdapter() {

		mChatInfoSessionDBAdapter.dbClose();
		mChatInfoHistoryDBAdapter.dbClose();
	}

	/**
	 * Owns the socket channels; started in onCreate, used by checkSocketChannelStatus to create
	 * and dispose them, and stopped in onDestroy.
	 */
	private SocketChannelManage socketChannelManage;

	/** 账号切换变化通知 **/
	private volatile LoginDataAdapter.AccountDataChangeListener listener;

	/** 账号数据信息 **/
	private volatile LoginDataAdapter loginDataAdapt;

	/** socketchannel **/
	private volatile SocketChannel socketChannel;

	/** 圈内互动时聊天信息通道 **/
	private volatile ISocketChannelAdapt socketChannelAdapt;

	/**
	 * 获取群信息
	 */
	private void getGroupInfo() {
		// Each request uses a new GetGroupInfoHttp; the flag is raised before start so a 1018
		// event arriving before the response is deferred rather than issued twice.
		GetGroupInfoHttp groupInfoHttp = new GetGroupInfoHttp(this);
		groupInfoHttp.setReqResultListener(groupInfoListener);
		isRequestingGroup = true;
		groupInfoHttp.start();
	}

	/**
	 * 请求中收到的群信息变更，以新的请求取得
	 */
	private void requestGroupAgain() {
		// Issues at most one deferred request and clears the flag first, so 1018 events that
		// arrive while that new request runs queue exactly one more.
		if (isGroupRequestAgain) {
			isGroupRequestAgain = false;
			getGroupInfo();
		}
	}

	/**
	 * 获取群成员
	 * 
	 * @param groupId
	 */
	private void getGroupMemberListInfo(String groupId) {
		// Fetches one group's members; the result goes to groupUserInfoListener, which replaces
		// that group's stored member rows.
		GetGroupMemberHttp groupUserInfoHttp = new GetGroupMemberHttp(this);
		groupUserInfoHttp.setReqResultListener(groupUserInfoListener);
		GetGroupUserInfoRequest request = new GetGroupUserInfoRequest();
		request.setGroupId(groupId);
		groupUserInfoHttp.start(request);
	}

	/**
	 * 开启轻好友Http线程
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	private void getfriendsList(String pageIndex, String pageSize) {
		GetFriendsListHttp friendsListHttp = new GetFriendsListHttp(this, friendsListListener);

		GetFriendsListRequest request = new GetFriendsListRequest();
		request.setPageIndex(pageIndex);
		request.setPageSize(pageSize);
		friendsListHttp.start(request);
	}

	/**
	 * 获取前台activity
	 * 
	 * @return
	 */
	private ComponentName getTopActivity() {
		// Takes the top activity of the most recent task; the notification senders compare its
		// class name with MESSAGE_PREFIX to choose between sound only and a posted notification.
		ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			// With no task info the class name is empty, which never starts with MESSAGE_PREFIX,
			// so callers post a notification.
			return new ComponentName(getPackageName(), "");
		}
		ActivityManager.RunningTaskInfo info = tasks.get(0);
		ComponentName cn = info.topActivity;
		return cn;
	}

	/**
	 * 获取通知列表项
	 * 
	 * @return
	 */
	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 获取通知栏实例
	 * 
	 * @return
	 */
	private Notification getNotification() {

		// Builds a blank notification from the compatibility builder; each caller fills in icon,
		// text, sound and intents afterwards.
		@SuppressWarnings("deprecation")
		android.support.v4.app.NotificationCompat.Builder compat = new NotificationCompat.Builder(
				this);
		Notification notification = compat.getNotification();
		// Assignment leaves AUTO_CANCEL as the only flag, so tapping the notification removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	/**
	 * 获取InTent实例
	 * 
	 * @param notificationIntent
	 * @param userInfo
	 * @return
	 */
	private PendingIntent getPendingIntent(Intent notificationIntent,
			UserInfo userInfo) {
		// Puts the sender as Parcelable extra "userInfo"; request code 0 with FLAG_UPDATE_CURRENT
		// means a later chat notification for the same activity updates the extras of the earlier
		// pending intent instead of adding another.
		Bundle bundle = new Bundle();
		bundle.putParcelable("userInfo", userInfo);
		notificationIntent.putExtras(bundle);
		return PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getGroupPendingIntent(Intent notificationIntent,
			String groupId) {
		// Same pattern for group chats, passing the group id as extra "groupId".
		notificationIntent.putExtra("groupId", groupId);
		return PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 解析消息
	 * 
	 * @param ojectJSON
	 * @param owner
	 */
	private void setMessageForDB(String ojectJSON, String owner) {
		// Parses one raw socket message and stores it. Example: {"commandType":4,...} goes to the
		// SYSTEM case, while a commandType outside 3, 4, 24, 25 and 26 matches no case and nothing
		// happens. Any exception, from bad JSON to a missing field, is caught at the end, so rows
		// written before the failure stay written.
		logger.i("----setMessageForDB----jsonData---" + ojectJSON);
		try {
			// The foreground check is taken once here and reused by sendNotification for the
			// my-car and system cases.
			ComponentName cn = getTopActivity();
			JSONObject json = new JSONObject(ojectJSON);
			logger.i("json===" + json);
			int commandType = json.getInt("commandType");

			Gson gson = new Gson();
			NotificationManager mNotificationManager = getNotificationManager();
			Notification notification = getNotification();
			// This MainActivity intent is handed only to sendNotification; the pending intents
			// that open a screen are built separately in each case.
			Intent notificationIntent = new Intent(this, MainActivity.class);

			switch (commandType) {
			case MYCAR:

				MyCarMessageEntity myCarMessageEntity = gson.fromJson(
						ojectJSON, MyCarMessageEntity.class);

				ChatInfoHistoryEntity myCarInfoHistory = new ChatInfoHistoryEntity();
				// My-car and system entries use fixed thread and sender ids ("-1002" here, "-1001"
				// for system), so every entry of one kind lands in a single thread.
				myCarInfoHistory.setThreadId("-1002");
				myCarInfoHistory.setDispatcherType(String
						.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
								.value()));
				myCarInfoHistory.setReadFlag(String
						.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
				myCarInfoHistory.setSeen(String.valueOf(SeenFlag.UNSEEN
						.value()));
				myCarInfoHistory.setSender("-1002");
				myCarInfoHistory.setSendStatus(String
						.valueOf(SendStatus.SUCCESS.value()));
				// The thread summary row stores msgType as its chat type with empty content, and
				// is written through updateChatInfoSession.
				myCarInfoHistory.setChatType(myCarMessageEntity.getMsgType()
						+ "");
				myCarInfoHistory.setChatContent("");
				myCarInfoHistory.setChatTime(myCarMessageEntity.getTime());

				logger.i("要插入的私聊记录为=====" + gson.toJson(myCarMessageEntity));

				mChatInfoHistoryDBAdapter
						.updateChatInfoSession(myCarInfoHistory);
				logger.i("getMsgType==" + myCarMessageEntity.getMsgType());
				String violationStr = "";
				String billStr = "";
				MyCarMessageAdapter myCarMessageAdapter = new MyCarMessageAdapter(
						this);
				List<MyCarViolationEntity> violationList = null;
				List<MyCarBillEntity> billList = null;
				MyCarMessageDBEntity messageEntity = null;
				// Only VIOLATION and BILL write per-car rows; DESIGNATED_DRIVING,
				// RECHARGE_INFORMATION and any other msgType store only the thread summary but
				// still raise a notification below.
				switch (myCarMessageEntity.getMsgType()) {
				case VIOLATION:
					violationList = myCarMessageEntity.getMsgContent()
							.getViolationList();
					logger.i("violationList size " + violationList.size());
					violationStr = getResources().getString(
							R.string.message_my_car_msg_violation);
					// One row per car in the violation list; its text comes from a format resource
					// filled with that car's violation count.
					for (MyCarViolationEntity myCarViolationEntity : violationList) {
						messageEntity = new MyCarMessageDBEntity();
						messageEntity.setCommandType(myCarMessageEntity
								.getCommandType());
						messageEntity.setMsgType(myCarMessageEntity.getMsgType());
						String msgContent = String.format(violationStr,
								myCarViolationEntity.getViolationCount());
						messageEntity.setMsgContent(msgContent);
						messageEntity.setCarNumber(myCarViolationEntity
								.getCarNumber());
						messageEntity.setCarName(myCarViolationEntity
								.getCarName());
						messageEntity.setLicenseNumber(myCarViolationEntity
								.getLicenseNumber());
						messageEntity.setViolationCount(myCarViolationEntity
								.getViolationCount());
						messageEntity.setTime(myCarMessageEntity.getTime());
						messageEntity.setPromoter(myCarMessageEntity
								.getPromoter());
						messageEntity.setOwner(owner);

						myCarMessageAdapter
								.insertMyCarViolationMessage(messageEntity);

					}

					break;
				case BILL:
					billList = myCarMessageEntity.getMsgContent().getBillList();
					logger.i("billList size " + billList.size());
					billStr = getResources().getString(
							R.string.message_my_car_msg_bill);
					// One row per bill; the format resource receives the month from getMonth, and
					// the amounts are stored as strings through + "".
					for (MyCarBillEntity myCarBillEntity : billList) {
						messageEntity = new MyCarMessageDBEntity();
						messageEntity.setCommandType(myCarMessageEntity
								.getCommandType());
						messageEntity.setMsgType(myCarMessageEntity.getMsgType());
						String msgContent = String.format(billStr,
								getMonth(myCarBillEntity.getBillDate()));
						messageEntity.setMsgContent(msgContent);

						messageEntity.setCarNumber(myCarBillEntity
								.getCarNumber());
						messageEntity.setCarName(myCarBillEntity.getCarName());
						messageEntity.setBillDate(myCarBillEntity.getBillDate());
						messageEntity.setTotalAmount(myCarBillEntity
								.getTotalAmount() + "");
						messageEntity
								.setOwnCharge(myCarBillEntity.getOwnCharge()
										+ "");
						messageEntity.setTime(myCarMessageEntity.getTime());
						messageEntity.setPromoter(myCarMessageEntity
								.getPromoter());
						messageEntity.setOwner(owner);

						myCarMessageAdapter
								.insertMyCarBillMessage(messageEntity);

					}

					break;
				}
				myCarMessageAdapter.dbClose();

				String myCarShareMessage = getResources().getString(
						R.string.title_message_my_car_share);
				// The title is the promoter formatted through tv_promoter followed by the share
				// title; the body is the msgType label from getMyCarMessageType, empty for unknown
				// types.
				String myCarpromoter = String.format(getResources().getString(
						R.string.tv_promoter), myCarMessageEntity
						.getPromoter());
				String myCarcontentTitle = myCarpromoter + myCarShareMessage;
				String myCarMessag = getMyCarMessageType(myCarMessageEntity
						.getMsgType());
				String myCarcontentText = myCarMessag;
				notification.tickerText = myCarcontentTitle;
				notification.icon = R.drawable.pic_message_main_list_view_my_car_ico;
				// Tapping opens MyCarMessageActivity; FLAG_UPDATE_CURRENT reuses any existing
				// pending intent for it.
				PendingIntent contentMyCarIntent = PendingIntent.getActivity(
						this, 0, getMyCarMessageActivityIntent(),
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(this, myCarcontentTitle,
						myCarcontentText, contentMyCarIntent);
				// The broadcast goes out before sendNotification, which may only play a sound when
				// an activity whose class starts with MESSAGE_PREFIX is on top.
				sendBroadcast(UPDATAFINSHMYCAR);
				sendNotification(cn, mNotificationManager, notification,
						notificationIntent);
				break;
			case SYSTEM:
				SystemMessageEntity systemMessageEntity = gson.fromJson(
						ojectJSON, SystemMessageEntity.class);
				// System messages are recorded twice: a summary in thread "-1001" whose content is
				// the message text, and a full SystemMessageEntity row tagged with the owner.
				ChatInfoHistoryEntity systemInfoHistory = new ChatInfoHistoryEntity();
				systemInfoHistory.setThreadId("-1001");
				systemInfoHistory.setDispatcherType(String
						.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
								.value()));
				systemInfoHistory.setReadFlag(String
						.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
				systemInfoHistory.setSeen(String.valueOf(SeenFlag.UNSEEN
						.value()));
				systemInfoHistory.setSender("-1001");
				systemInfoHistory.setSendStatus(String
						.valueOf(SendStatus.SUCCESS.value()));
				systemInfoHistory.setChatType("");
				systemInfoHistory.setChatContent(systemMessageEntity
						.getMsgContent());
				systemInfoHistory.setChatTime(systemMessageEntity.getTime());

				logger.i("要插入的私聊记录为=====" + gson.toJson(systemMessageEntity));

				mChatInfoHistoryDBAdapter
						.updateChatInfoSession(systemInfoHistory);
				systemMessageEntity.setTime(systemMessageEntity.getTime());
				systemMessageEntity.setOwner(owner);
				SystemMessageAdapter systemMessageAdapter = new SystemMessageAdapter(
						this);

				systemMessageAdapter.insertSystemMessage(systemMessageEntity);
				systemMessageAdapter.dbClose();

				String systemMessage = getResources().getString(
						R.string.title_message_system_message_share);
				String systempromoter = String.format(getResources().getString(
						R.string.tv_promoter), systemMessageEntity
						.getPromoter());
				String systemcontentTitle = systempromoter + systemMessage;
				// The body shows the raw message text; tapping opens SystemMessageActivity.
				String systemcontentText = systemMessageEntity.getMsgContent();
				notification.tickerText = systemcontentTitle;
				notification.icon = R.drawable.notifi_icon;
				PendingIntent contentSystemIntent = PendingIntent.getActivity(
						this, 0, getSystemMessageActivityIntent(),
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(this, systemcontentTitle,
						systemcontentText, contentSystemIntent);
				sendBroadcast(UPDATAFINSHSYSTEM);
				sendNotification(cn, mNotificationManager, notification,
						notificationIntent);
				break;
			case CHAT:
			case ROUTELINE:
			case POI:
				// The nested switch re-reads commandType to split the three chat kinds; each kind
				// has a private branch and a group branch, chosen by the promoter format.
				switch (commandType) {
				case CHAT:

					ChatInfoMessageEntity chatMessageEntity = gson.fromJson(
							ojectJSON, ChatInfoMessageEntity.class);

					String promoterText = chatMessageEntity.getPromoter();

					// A promoter with no "(" is a single user id; otherwise it is split as
					// sender(group) using the first "(" and the last ")". Example: "u7(g42)" gives
					// sender "u7" and group "g42"; a "(" with no ")" makes substring throw, which
					// the outer catch absorbs.
					if (!promoterText.contains("(")) {

						String promoterID = chatMessageEntity.getPromoter();

						ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
						chatInfoHistory.setThreadId(promoterID);
						chatInfoHistory
								.setDispatcherType(String
										.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
												.value()));
						chatInfoHistory.setReadFlag(String
								.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
						chatInfoHistory.setSeen(String
								.valueOf(SeenFlag.UNSEEN.value()));
						chatInfoHistory.setSender(promoterID);
						chatInfoHistory.setSendStatus(String
								.valueOf(SendStatus.SUCCESS.value()));
						chatInfoHistory.setChatType(chatMessageEntity
								.getMsgType());
						// Location messages that carry a location object store it as JSON; all
						// other chat types, and location messages without one, store msgContent.
						if (chatMessageEntity.getMsgType().equals(
								String.valueOf(ChatInfoType.CHAT_TYPE_LOCATION
										.value()))
								&& chatMessageEntity.getLocation() != null) {
							chatInfoHistory.setChatContent(gson
									.toJson(chatMessageEntity.getLocation()));
						} else {
							chatInfoHistory
									.setChatContent(chatMessageEntity.getMsgContent());
						}
						chatInfoHistory.setChatTime(chatMessageEntity.getTime());

						logger.i("要插入的私聊记录为=====" + gson.toJson(chatInfoHistory));

						// The row is written before the sender lookup, so it exists even if the
						// user-info request later fails.
						mChatInfoHistoryDBAdapter.insertChatInfo(chatInfoHistory);

						// getUserInfo notifies and dispatches 1015 at once when the sender is
						// already stored, or fetches the sender first.
						getUserInfo(chatMessageEntity.getPromoter(),
								chatInfoHistory);

					} else {
						// 群消息跟新群信息
						boolean isNeesGetGroupList = false;
						// 获取群ID
						String groupId = promoterText.substring(
								promoterText.indexOf("(") + 1,
								promoterText.lastIndexOf(")"));

						// The stored group decides what to refresh. Unknown group: a placeholder
						// holding only the id is used and the group list requested. Name or owner
						// change: the group list is requested. Member change: that group's members
						// are fetched.
						GroupInfoDBAdapter groupInfoDBAdapter = new GroupInfoDBAdapter(
								ReceiveSocketMessageService.this);
						GroupInfo info = groupInfoDBAdapter
								.selectGroupInfoByGroupId(groupId);
						groupInfoDBAdapter.dbClose();
						String msgType = chatMessageEntity.getMsgType();
						if (info == null) {
							info = new GroupInfo();
							info.setGroupId(groupId);
							isNeesGetGroupList = true;
						} else {
							if (msgType
									.equals(String
											.valueOf(ChatInfoType.CHAT_TYPE_GROUP_NAME_CHANAGE
													.value()))
									|| msgType
											.equals(String
													.valueOf(ChatInfoType.CHAT_TYPE_GROUP_OWNER_CHANAGE
															.value()))) {
								logger.d("--------收到群信息变更消息-----------------:"
										+ msgType);
								isNeesGetGroupList = true;
							} else if (msgType
									.equals(String
											.valueOf(ChatInfoType.CHAT_TYPE_GROUP_MEMBER_CHANAGE
													.value()))) {
								logger.d("--------收到群成员变更消息-----------------:"
										+ msgType);
								// Besides the member fetch made for every group message below, a
								// member-change message issues this one as well.
								getGroupMemberListInfo(groupId);
							}
						}

						// Requesting through 1018 rather than calling getGroupInfo directly lets
						// the in-flight flag merge it with other pending group requests.
						if (isNeesGetGroupList) {
							mDispatcher.dispatchMessage(mDispatcher
									.obtainMessage(1018));
							logger.d("--------需要获取群列表信息-----------------");
						}

						// 获取消息发送者ID
						String sendUserId = promoterText.substring(0,
								promoterText.indexOf("("));
						ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
						chatInfoHistory.setThreadId(groupId);
						chatInfoHistory
								.setDispatcherType(String
										.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
												.value()));
						chatInfoHistory.setReadFlag(String
								.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
						chatInfoHistory.setSeen(String
								.valueOf(SeenFlag.UNSEEN.value()));
						chatInfoHistory.setSender(sendUserId);
						chatInfoHistory.setSendStatus(String
								.valueOf(SendStatus.SUCCESS.value()));
						chatInfoHistory.setChatType(chatMessageEntity
								.getMsgType());
						chatInfoHistory
								.setChatContent(chatMessageEntity.getMsgContent());

						chatInfoHistory.setChatTime(chatMessageEntity.getTime());
						// isGroup 1 marks the row as group chat; the private branches never set
						// it.
						chatInfoHistory.setIsGroup(1);

						Gson gsons = new Gson();
						logger.i("要插入的群聊记录为=====" + gsons.toJson(chatInfoHistory));

						mChatInfoHistoryDBAdapter.insertChatInfo(chatInfoHistory);
						// Every group chat message refreshes the members of its group, whatever
						// its type.
						getGroupMemberListInfo(chatInfoHistory.getThreadId());
						// Raised only if reminders are on for this group id; see
						// sendGroupChatInfoNotification for the title rules.
						sendGroupChatInfoNotification(info, groupId,
								chatInfoHistory.getChatContent());
						// Private chats dispatch 1015 from getUserInfo, group chats here, once the
						// row is stored.
						mDispatcher.dispatchMessage(mDispatcher
								.obtainMessage(1015, chatInfoHistory));
					}
					break;
				// Route shares store the road message id as content and the commandType as chat
				// type; the route itself is fetched afterwards through MessageExtraDataGet.
				case ROUTELINE:
					ShareRouteLine routeLineMessage = gson.fromJson(ojectJSON,
							ShareRouteLine.class);
					String strpromoterID = routeLineMessage.getPromoter();
					if (!strpromoterID.contains("(")) {

						String promoterID = routeLineMessage.getPromoter();

						ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
						chatInfoHistory.setThreadId(promoterID);
						chatInfoHistory
								.setDispatcherType(String
										.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
												.value()));
						chatInfoHistory.setReadFlag(String
								.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
						chatInfoHistory.setSeen(String
								.valueOf(SeenFlag.UNSEEN.value()));
						chatInfoHistory.setSender(promoterID);
						chatInfoHistory.setSendStatus(String
								.valueOf(SendStatus.SUCCESS.value()));
						chatInfoHistory.setChatType(routeLineMessage
								.getCommandType());
						chatInfoHistory.setChatContent(routeLineMessage
								.getRoadMsgId());
						chatInfoHistory
								.setChatTime(routeLineMessage.getTime());

						Gson gsons = new Gson();
						logger.i("要插入的线路分享记录为=====" + gsons.toJson(chatInfoHistory));

						mChatInfoHistoryDBAdapter.insertChatInfo(chatInfoHistory);

						// The private notification text is the fixed POI-share string rather than
						// the route id, since getUserInfoForPOI serves both route and POI shares.
						getUserInfoForPOI(promoterID);

						// 发送给后台进行线路查询
						MessageExtraDataGet.getInstance().getExtraData(
								chatInfoHistory);

					} else {

						// 获取消息发送者ID
						String sendUserId = strpromoterID.substring(0,
								strpromoterID.indexOf("("));
						// 获取群ID
						String groupId = strpromoterID.substring(
								strpromoterID.indexOf("(") + 1,
								strpromoterID.lastIndexOf(")"));

						// Unlike group chat, a known group triggers no refresh here; only an
						// unknown group gets a placeholder and dispatches 1018.
						GroupInfoDBAdapter groupInfoDBAdapter = new GroupInfoDBAdapter(
								ReceiveSocketMessageService.this);
						GroupInfo info = groupInfoDBAdapter
								.selectGroupInfoByGroupId(groupId);
						groupInfoDBAdapter.dbClose();
						if (info == null) {
							info = new GroupInfo();
							info.setGroupId(groupId);
							mDispatcher.dispatchMessage(mDispatcher
									.obtainMessage(1018));
						}

						ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
						chatInfoHistory.setThreadId(groupId);
						chatInfoHistory
								.setDispatcherType(String
										.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
												.value()));
						chatInfoHistory.setReadFlag(String
								.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
						chatInfoHistory.setSeen(String
								.valueOf(SeenFlag.UNSEEN.value()));
						chatInfoHistory.setSender(sendUserId);
						chatInfoHistory.setSendStatus(String
								.valueOf(SendStatus.SUCCESS.value()));
						chatInfoHistory.setChatType(routeLineMessage
								.getCommandType());
						chatInfoHistory.setChatContent(routeLineMessage
								.getRoadMsgId());

						chatInfoHistory
								.setChatTime(routeLineMessage.getTime());
						chatInfoHistory.setIsGroup(1);
						Gson gsons = new Gson();
						logger.i("要插入的群聊记录为=====" + gsons.toJson(chatInfoHistory));

						mChatInfoHistoryDBAdapter.insertChatInfo(chatInfoHistory);
						// Members are refreshed and extra data requested before the group
						// notification, whose text is the road message id.
						getGroupMemberListInfo(chatInfoHistory.getThreadId());

						logger.i("发送给后台进行线路查询=====" + gsons.toJson(chatInfoHistory));
						// 发送给后台进行线路查询
						MessageExtraDataGet.getInstance().getExtraData(
								chatInfoHistory);

						sendGroupChatInfoNotification(info, groupId,
								chatInfoHistory.getChatContent());
					}

					String routeLineMessageStr = getResources().getString(
							R.string.title_message_chat_message_chat);
					String routeLinepromoter = String
							.format(getResources().getString(
									R.string.tv_promoter), routeLineMessage
									.getPromoter());
					String routeLinecontentTitle = routeLinepromoter
							+ routeLineMessageStr;
					notification.tickerText = routeLinecontentTitle;
					break;
				// POI shares mirror route shares, with the POI id as content.
				case POI:
					SharePOIMessageEntity sharePOIMessageEntity = gson
							.fromJson(ojectJSON, SharePOIMessageEntity.class);
					String sharePOIPromoterID = sharePOIMessageEntity
							.getPromoter();
					if (!sharePOIPromoterID.contains("(")) {

						String promoterID = sharePOIMessageEntity
								.getPromoter();

						ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
						chatInfoHistory.setThreadId(promoterID);
						chatInfoHistory
								.setDispatcherType(String
										.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
												.value()));
						chatInfoHistory.setReadFlag(String
								.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
						chatInfoHistory.setSeen(String
								.valueOf(SeenFlag.UNSEEN.value()));
						chatInfoHistory.setSender(promoterID);
						chatInfoHistory.setSendStatus(String
								.valueOf(SendStatus.SUCCESS.value()));
						chatInfoHistory.setChatType(sharePOIMessageEntity
								.getCommandType());
						chatInfoHistory.setChatContent(sharePOIMessageEntity
								.getPoiID());
						chatInfoHistory.setChatTime(sharePOIMessageEntity
								.getTime());

						Gson gsons = new Gson();
						logger.i("要插入的POI分享记录为=====" + gsons.toJson(chatInfoHistory));

						mChatInfoHistoryDBAdapter.insertChatInfo(chatInfoHistory);

						// 发送给后台进行POI查询
						logger.i("发送给后台进行POI查询=====" + gsons.toJson(chatInfoHistory));
						// The private path notifies through getUserInfoForPOI before requesting
						// the POI data.
						getUserInfoForPOI(promoterID);
						MessageExtraDataGet.getInstance().getExtraData(
								chatInfoHistory);

					} else {

						// 获取消息发送者ID
						String sendUserId = sharePOIPromoterID.substring(0,
								sharePOIPromoterID.indexOf("("));
						// 获取群ID
						String groupId = sharePOIPromoterID.substring(
								sharePOIPromoterID.indexOf("(") + 1,
								sharePOIPromoterID.lastIndexOf(")"));

						// The group POI path only stores the row and requests extra data: no group
						// lookup, member refresh or notification.
						ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
						chatInfoHistory.setThreadId(groupId);
						chatInfoHistory
								.setDispatcherType(String
										.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE
												.value()));
						chatInfoHistory.setReadFlag(String
								.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
						chatInfoHistory.setSeen(String
								.valueOf(SeenFlag.UNSEEN.value()));
						chatInfoHistory.setSender(sendUserId);
						chatInfoHistory.setSendStatus(String
								.valueOf(SendStatus.SUCCESS.value()));
						chatInfoHistory.setChatType(sharePOIMessageEntity
								.getCommandType());
						chatInfoHistory.setChatContent(sharePOIMessageEntity
								.getPoiID());

						chatInfoHistory.setChatTime(sharePOIMessageEntity
								.getTime());
						chatInfoHistory.setIsGroup(1);
						Gson gsons = new Gson();
						logger.i("要插入的群聊POI分享为=====" + gsons.toJson(chatInfoHistory));

						mChatInfoHistoryDBAdapter.insertChatInfo(chatInfoHistory);

						// 发送给后台进行POI查询
						logger.i("发送给后台进行POI查询=====" + gsons.toJson(chatInfoHistory));
						MessageExtraDataGet.getInstance().getExtraData(
								chatInfoHistory);
					}
					break;
				}

				break;
			}

		} catch (Exception e) {
			// The error is logged and swallowed, so one malformed message does not stop the next
			// one from being handled.
			logger.i("error==" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 发送群信息通知
	 * 
	 * @param info
	 * @param groupId
	 * @param content
	 */
	private void sendGroupChatInfoNotification(GroupInfo info, String groupId,
			String content) {
		// Reminder settings are keyed by thread id, so the group id is passed, and a stored status
		// of "0" silences the group.
		if (remindMessage(groupId)) {
			// A null group gets its id as name, so the title shows the id.
			if (info == null) {
				info = new GroupInfo();
				info.setGroupId(groupId);
				info.setGroupName(groupId);
			}

			sendGroupChatInfoNotification(getNotificationManager(),
					getNotification(), getSDGroupChatInfoActivityIntent(),
					info, content);
		}
	}

	/**
	 * Sends an implicit broadcast carrying only the action.
	 */
	private void sendBroadcast(String content) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction(content);
		sendBroadcast(intentBroadcast);
	}

	/**
	 * Reads the two characters at indexes 5 and 6 of the bill date as the month and drops a
	 * leading zero: "03" gives "3", "11" gives "11", and "00" gives an empty string. A date
	 * shorter than 7 characters throws, which setMessageForDB's catch absorbs.
	 */
	private String getMonth(String date) {
		String month = "";
		String monthTemp = date.substring(5, 7);
		if (monthTemp.startsWith("0")) {

			if (!monthTemp.substring(1, 2).equals("0")) {
				month = monthTemp.substring(1, 2);
			}
		} else {
			month = monthTemp;
		}
		logger.i("getMonth==" + month);
		return month;
	}

	/**
	 * Maps a my-car msgType to its label resource; any other value returns "".
	 */
	private String getMyCarMessageType(int messageType) {
		String message = "";
		switch (messageType) {
		case VIOLATION:
			message = getResources().getString(
					R.string.message_my_car_msg_type_violation);
			break;

		case DESIGNATED_DRIVING:
			message = getResources().getString(
					R.string.message_my_car_msg_type_designated_driving);
			break;

		case BILL:
			message = getResources().getString(
					R.string.message_my_car_msg_type_bill);
			break;

		case RECHARGE_INFORMATION:
			message = getResources().getString(
					R.string.message_my_car_msg_type_recharge_information);
			break;
		}
		return message;
	}

	/**
	 * Sets the default notification ringtone, a NEW_TASK flag on the passed intent and a dismissal
	 * broadcast, then either only plays a sound, when an activity whose class starts with
	 * MESSAGE_PREFIX is on top, or posts the notification.
	 */
	private void sendNotification(ComponentName cn,
			NotificationManager mNotificationManager, Notification notification,
			Intent notificationIntent) {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
				ReceiveSocketMessageService.this,
				RingtoneManager.TYPE_NOTIFICATION);
		notification.sound = uri;
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent deleteIntent = new Intent();
		deleteIntent.setAction(CANCEL_HOME_ACTIVITY_MESSAGE_ICON_SWITCH);
		notification.deleteIntent = PendingIntent.getBroadcast(this, 0,
				deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 判断是否在前台界面显示
		if (cn.getClassName().startsWith(MESSAGE_PREFIX)) {
			logger.i("Show Current Activity====="+cn.getClassName());

			playNotifiSound();
		} else {
			// Every notification from this service uses id 1, so each new one replaces the one
			// before.
			mNotificationManager.notify(1, notification);
		}
	}

	/**
	 * 发送群通知
	 * 
	 * @param mNotificationManager
	 * @param notification
	 * @param notificationIntent
	 * @param groupInfo
	 * @param content
	 */
	private void sendGroupChatInfoNotification(
			NotificationManager mNotificationManager,
			Notification notification, Intent notificationIntent,
			GroupInfo groupInfo, String content) {
		// Group variant: the foreground test is repeated with a fresh getTopActivity call;
		// otherwise the title is the group name, or the default group-name string when isTextEmpty
		// reports it empty, and tapping opens the passed intent with the group id.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
				ReceiveSocketMessageService.this,
				RingtoneManager.TYPE_NOTIFICATION);

		ComponentName cn = getTopActivity();
		// 判断是否在前台界面显示
		if (cn.getClassName().startsWith(MESSAGE_PREFIX)) {
			// 播放提示音
			playNotifiSound();

		} else {

			StringBuilder title = new StringBuilder();

			if (!FileUtils.isTextEmpty(groupInfo.getGroupName())) {
				title.append(groupInfo.getGroupName());
			} else {
				title.append(getString(R.string.chat_group_name_default));
			}
			notification.icon = R.drawable.notifi_icon;

			notification.setLatestEventInfo(this, title.toString(), content,
					getGroupPendingIntent(notificationIntent, groupInfo.getGroupId()));
			notification.sound = uri;

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent deleteIntent = new Intent();
			deleteIntent.setAction(CANCEL_HOME_ACTIVITY_MESSAGE_ICON_SWITCH);
			notification.deleteIntent = PendingIntent.getBroadcast(this, 0,
					deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.sound = uri;

			mNotificationManager.notify(1, notification);

		}
	}

	/**
	 * Plays the default notification sound directly, used in place of a notification when one of
	 * the app's activities matching MESSAGE_PREFIX is in front.
	 */
	private void playNotifiSound() {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Ringtone ringtone = RingtoneManager.getRingtone(
				getApplicationContext(), notification);
		// 没有可播放的提示音时 getRingtone 返回 null
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * 发送通知
	 * 
	 * @param mNotificationManager
	 * @param notification
	 * @param notificationIntent
	 * @param userInfo
	 * @param content
	 */
	private void sendChatInfoNotification(
			NotificationManager mNotificationManager,
			Notification notification, Intent notificationIntent,
			UserInfo userInfo, String content) {

		// Private-chat variant: the title is the nickname, or the user id when the nickname is
		// empty, and tapping opens the passed activity with the sender as "userInfo" extra.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
				ReceiveSocketMessageService.this,
				RingtoneManager.TYPE_NOTIFICATION);

		ComponentName cn = getTopActivity();
		// 判断是否在前台界面显示
		if (cn.getClassName().startsWith(MESSAGE_PREFIX)) {
			// 播放提示音
			logger.d("觅驾页面在前端不显示通知栏通知"+cn.getClassName());
			playNotifiSound();
		} else {

			StringBuilder title = new StringBuilder();

			if (FileUtils.isTextEmpty(userInfo.getNickName())) {
				title.append(userInfo.getUserId());
			} else {
				title.append(userInfo.getNickName());
			}

			notification.icon = R.drawable.notifi_icon;
			notification.sound = uri;
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent deleteIntent = new Intent();
			deleteIntent.setAction(CANCEL_HOME_ACTIVITY_MESSAGE_ICON_SWITCH);
			notification.deleteIntent = PendingIntent.getBroadcast(this, 0,
					deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.sound = uri;
			notification.setLatestEventInfo(this, title.toString(), content,
					getPendingIntent(notificationIntent, userInfo));
			mNotificationManager.notify(1, notification);
		}
	}

	/**
	 * 注册聊天消息事件
	 * 
	 * @param listener
	 */
	private void regesterChatMessageEvent(IMessageEventListener listener) {
		// Registers for the ids that handleMessageEvent handles; unRegesterChatMessageEvent lists
		// the same ids so onDestroy removes every registration.
		Controller mController = Controller.getInstance();
		mController.addMessageEventListener(1016, listener);
		mController.addMessageEventListener(1017, listener);
		mController.addMessageEventListener(1018, listener);
		mController.addMessageEventListener(1019, listener);
		mController.addMessageEventListener(1022, listener);
		mController.addMessageEventListener(1023, listener);
		mController.addMessageEventListener(1028, listener);// 获取好友列表
	}

	/**
	 * 删除聊天消息事件
	 * 
	 * @param listener
	 */
	private void unRegesterChatMessageEvent(IMessageEventListener listener) {
		Controller mController = Controller.getInstance();
		mController.removeMessageEventListener(1016, listener);
		mController.removeMessageEventListener(1017, listener);
		mController.removeMessageEventListener(1018, listener);
		mController.removeMessageEventListener(1019, listener);
		mController.removeMessageEventListener(1022, listener);
		mController.removeMessageEventListener(1023, listener);
		mController.removeMessageEventListener(1028, listener);// 获取好友列表
	}

	/**
	 * 注册系统事件
	 * 
	 * @param listener
	 */
	private void regesterSystemEvent(ISystemEventListener listener) {
		// Registers for 1010 to 1012; handleSystemEvent acts only on 1010, while 1011 and 1012 are
		// the progress and result events that downloadVersion posts.
		Controller mController = Controller.getInstance();
		mController.addSystemEventListener(1010, listener);
		mController.addSystemEventListener(1011, listener);
		mController.addSystemEventListener(1012, listener);
	}

	/**
	 * 删除系统事件
	 * 
	 * @param listener
	 */
	private void unRegesterSystemEvent(ISystemEventListener listener) {
		Controller mController = Controller.getInstance();
		mController.removeSystemEventListener(1010, listener);
		mController.removeSystemEventListener(1011, listener);
		mController.removeSystemEventListener(1012, listener);
	}

	/**
	 * Handles the Controller's message events: 1016 updates a stored chat row and re-announces it
	 * as 1015; 1017 parses socket text; 1018 requests groups; 1019 fetches members for one group
	 * without any; 1022 and 1023 start and stop the position loop; 1028 reloads friends when
	 * logged in.
	 */
	@Override
	public void handleMessageEvent(Message msg) {
		switch (msg.what) {
		case 1016:
			ChatInfoHistoryEntity cInfoData = (ChatInfoHistoryEntity) msg.obj;
			mChatInfoHistoryDBAdapter.updateChatInfoHistoryChatData(cInfoData);
			mDispatcher.dispatchMessage(mDispatcher.obtainMessage(
					1015, cInfoData));
			break;
		case 1017:
			// The owner stored with my-car and system rows is the current account user name, read
			// when the event is handled.
			setMessageForDB((String) msg.obj, loginDataAdapt.getAccountUserName());
			break;
		case 1018:
			// While a request runs the event only sets isGroupRequestAgain, so several events
			// during one request lead to a single follow-up.
			if (!isRequestingGroup) {
				getGroupInfo();
			} else {
				isGroupRequestAgain = true;
			}
			break;
		case 1019:
			// Handles one group per event; with no cached group list, or every cached group
			// already having members, nothing is requested.
			GroupInfo tepGroup = getGroupInfoWithoutMember();
			if (tepGroup != null) {
				getGroupMemberListInfo(tepGroup.getGroupId());
			}
			break;
		case 1022:
			// 上传实时位置，每3秒一次
			upLoadUserRealTimePosition();
			// Removing pending 1022 messages before scheduling keeps at most one queued, so
			// repeated start events do not stack several loops; 1023 stops the loop by removing
			// that message.
			mDispatcher.removeMessages(1022);
			mDispatcher.sendEmptyMessageDelayed(1022, 3000);
			break;
		case 1023:
			mDispatcher.removeMessages(1022);
			break;
		case 1028:
			if (CXApplication.isLogin()) {
				getfriendsList(mFriendsListPageIndex, mFriendsListPageSize);
			}

			break;
		}
	}

	/**
	 * Returns the first cached group whose member lookup returns null; the adapter is closed on
	 * both the early return and the fall-through.
	 */
	private GroupInfo getGroupInfoWithoutMember() {
		GroupMemberListAdapter groupMemberListAdapter = new GroupMemberListAdapter(
				this);
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				GroupInfo item = groupList.get(i);
				if (groupMemberListAdapter
						.selectGroupMemberByGroupId(item.getGroupId()) == null) {
					groupMemberListAdapter.dbClose();
					return item;
				}
			}
		}
		groupMemberListAdapter.dbClose();
		return null;

	}

	private MessageRemindEntity selectMessageRemindByThreadId(String userId) {
		MessageRemindDBAdapter messageRemindDBAdapter = new MessageRemindDBAdapter(
				this);
		MessageRemindEntity entity = messageRemindDBAdapter
				.selectMessageRemindBy(userId);
		messageRemindDBAdapter.dbClose();
		return entity;
	}

	/**
	 * Reminders default to on: only an entry whose status is exactly "0" turns them off, and a
	 * missing entry counts as on.
	 */
	private boolean remindMessage(String userId) {
		boolean remind = false;
		MessageRemindEntity entity = selectMessageRemindByThreadId(userId);
		if (entity != null) {
			String status = entity.getMessageRemindStatus();
			if (status.equals("0")) {
				remind = false;
			} else {
				remind = true;
			}
		} else {
			remind = true;
		}
		return remind;
	}

	/**
	 * For route and POI shares: a stored sender is notified at once with the fixed POI-share text;
	 * an unknown one is fetched first and the notification follows in that request's listener.
	 */
	private void getUserInfoForPOI(String userId) {
		UserInfo userInfo = checkUserIsExist(userId);
		if (userInfo != null) {
			if (remindMessage(userId)) {
				sendChatInfoNotification(getNotificationManager(),
						getNotification(), getPrivateLetterActivityIntent(),
						userInfo, getString(R.string.message_poi_share_no_data));
			}
		} else {
			getUserInfoByUserIdForPOI(userId);
		}
	}

	/**
	 * For private chats: a stored sender gets a notification if reminders allow, and 1015 is
	 * dispatched either way; an unknown sender is fetched through getUserInfoByUserId.
	 */
	private void getUserInfo(String userId, ChatInfoHistoryEntity chatInfoHistory) {
		UserInfo userInfo = checkUserIsExist(userId);
		if (userInfo != null) {
			if (remindMessage(userId)) {
				sendChatInfoNotification(getNotificationManager(),
						getNotification(), getPrivateLetterActivityIntent(),
						userInfo, chatInfoHistory.getChatContent());
			}
			mDispatcher.dispatchMessage(mDispatcher.obtainMessage(1015,
					chatInfoHistory));
		} else {
			getUserInfoByUserId(userId, chatInfoHistory);
		}
	}

	private Intent getPrivateLetterActivityIntent() {
		Intent notificationIntent = new Intent(this,
				SDPrivateLetterActivity.class);
		return notificationIntent;
	}

	private Intent getSDGroupChatInfoActivityIntent() {
		Intent notificationIntent = new Intent(this, SDGroupChatActivity.class);
		return notificationIntent;
	}

	private Intent getSystemMessageActivityIntent() {
		Intent notificationIntent = new Intent(this, SystemMessageActivity.class);

		return notificationIntent;
	}

	private Intent getMyCarMessageActivityIntent() {
		Intent notificationIntent = new Intent(this, MyCarMessageActivity.class);
		return notificationIntent;
	}

	/**
	 * Looks the id up through the member adapter; callers treat a null result as an unknown user
	 * and fetch it from the server.
	 */
	private UserInfo checkUserIsExist(String userId) {

		MemberListDBAdapter memberListDBAdapter = new MemberListDBAdapter(this);
		UserInfo userInfo = memberListDBAdapter.selectUserInfoByUserId(userId);
		memberListDBAdapter.dbClose();
		return userInfo;
	}

	/**
	 * Fetches one user; on success the user is written through the member adapter that
	 * checkUserIsExist reads, and the notification and 1015 both follow only when reminders are on
	 * for that user.
	 */
	private void getUserInfoByUserId(String userId,
			final ChatInfoHistoryEntity chatInfoHistory) {

		GetUserInfoByUserIdHttp getUserInfoHttp = new GetUserInfoByUserIdHttp(
				this);
		final GetUserInfoByUserIDRequest request = new GetUserInfoByUserIDRequest();
		getUserInfoHttp.setReqResultListener(new GetUserInfoByUserIdHttp.IOnRespReceiveGetUserInfoListener() {

			@Override
			public void onSuccessUserInfo(GetUserInfoByUserIdResponse response) {
				// Success clears the id from the retried set, so a later failure for this user may
				// retry once again.
				mUserInfoRetriedIds.remove(request.getUserId());
				if (response.getMemberInfo() != null) {
					MemberListDBAdapter memberListDBAdapter = new MemberListDBAdapter(
							ReceiveSocketMessageService.this);
					memberListDBAdapter.insertMemberList(response
							.getMemberInfo());
					memberListDBAdapter.dbClose();
					if (remindMessage(response.getMemberInfo().getUserId())) {
						sendChatInfoNotification(getNotificationManager(),
								getNotification(),
								getPrivateLetterActivityIntent(),
								response.getMemberInfo(),
								chatInfoHistory.getChatContent());

						mDispatcher.dispatchMessage(mDispatcher
								.obtainMessage(1015, chatInfoHistory));
					}
				}
			}

			@Override
			public void onFailUserInfo(ResponseHead resHead) {
				// add returns false when the id is already in the set, so each user gets one retry
				// per run of failures; the set is shared with the POI fetch, so a failure in
				// either path uses up the retry for both until a success.
				if (mUserInfoRetriedIds.add(request.getUserId())) {// 重试一次
					getUserInfoByUserId(request.getUserId(), chatInfoHistory);
				}
				String strErr = "获取用户信息失败";
				if (resHead != null) {
					strErr = ErrorMessageUtil.getErrorMsg(
							ReceiveSocketMessageService.this, resHead);
				}
				logger.d("onFailUserInfo:" + strErr);
			}

		});

		// The user id is set after the listener is attached but before start; the listener reads
		// it back from the captured request.
		request.setUserId(userId);
		getUserInfoHttp.start(request);
	}

	/**
	 * Same fetch for route and POI shares; on success the notification uses the fixed POI-share
	 * text and no 1015 is dispatched.
	 */
	private void getUserInfoByUserIdForPOI(String userId) {

		GetUserInfoByUserIdHttp getUserInfoHttp = new GetUserInfoByUserIdHttp(
				this);
		final GetUserInfoByUserIDRequest request = new GetUserInfoByUserIDRequest();
		getUserInfoHttp.setReqResultListener(new GetUserInfoByUserIdHttp.IOnRespReceiveGetUserInfoListener() {

			@Override
			public void onSuccessUserInfo(GetUserInfoByUserIdResponse response) {
				mUserInfoRetriedIds.remove(request.getUserId());
				if (response.getMemberInfo() != null) {
					MemberListDBAdapter memberListDBAdapter = new MemberListDBAdapter(
							ReceiveSocketMessageService.this);
					memberListDBAdapter.insertMemberList(response
							.getMemberInfo());
					memberListDBAdapter.dbClose();
					if (remindMessage(response.getMemberInfo().getUserId())) {
						sendChatInfoNotification(
								getNotificationManager(),
								getNotification(),
								getPrivateLetterActivityIntent(),
								response.getMemberInfo(),
								getString(R.string.message_poi_share_no_data));
					}
				}
			}

			@Override
			public void onFailUserInfo(ResponseHead resHead) {
				String strErr = "获取用户信息失败";
				if (resHead != null) {
					strErr = ErrorMessageUtil.getErrorMsg(
							ReceiveSocketMessageService.this, resHead);
				}
				logger.d("onFailUserInfo:" + strErr);
				// Here the retry is issued after logging; the rule is the same one retry per run
				// of failures as in the chat fetch.
				if (mUserInfoRetriedIds.add(request.getUserId())) {// 重试一次
					getUserInfoByUserIdForPOI(request.getUserId());
				}
			}

		});

		request.setUserId(userId);
		getUserInfoHttp.start(request);
	}

	/**
	 * One upload of the current position, fired by each 1022 event.
	 */
	private void upLoadUserRealTimePosition() {
		UPLoadRealTimePositionHttp upLoadRealTimePositionHttp = new UPLoadRealTimePositionHttp(
				this);
		UPLoadRealTimePositionRequest request = new UPLoadRealTimePositionRequest();
		request.setRealTimePosition(getMyLocation());
		upLoadRealTimePositionHttp.start(request);
	}

	private Location getMyLocation() {

		// Converts the application's current location into the upload entity: address text,
		// latitude and longitude as strings, and coordinate type fixed to "1".
		BDLocation location = CXApplication.getInstance()
				.getCurrentLocation();
		Location myLocation = new Location();
		myLocation.setAddress(location.getAddrStr());
		myLocation.setCoordinateType("1");
		myLocation.setLat(String.valueOf(location.getLatitude()));
		myLocation.setLon(String.valueOf(location.getLongitude()));
		return myLocation;
	}

	@Override
	public void handleSystemEvent(Message msg) {
		switch (msg.what) {
		case 1010:
			// A download starts only if none has started yet and a non-empty "version_url"
			// preference exists; "version_size" defaults to "0" and must parse as an integer. The
			// flag is set once the thread is launched.
			if (!isDownloadingVersion) {
				String downloadPath = SharePreferUtils.getStringPrefer(
						"version_url", "");
				if (!FileUtils.isTextEmpty(downloadPath)) {
					String fileSize = SharePreferUtils.getStringPrefer(
							"version_size", "0");
					downloadVersion(downloadPath, Integer.valueOf(fileSize));
					isDownloadingVersion = true;
				}
			}
			break;
		}
	}

	/**
	 * Downloads on a new thread into a temporary file in the data directory, reporting percent
	 * through 1011 at most once a second, then renames it to its final name and posts 1012 with 0,
	 * or 1012 with -1 on any exception.
	 */
	private void downloadVersion(final String urlString, final int fileSize) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File file = new File(EnvInfo.getInstance().getmDataPath()
							+ File.separator + "mijia_update.temp");
					// The old temp file is deleted first because RandomAccessFile in "rw" mode
					// writes over an existing file from its start without shortening it, which
					// would leave stale bytes past the new end.
					if (file.exists()) {
						file.delete();
					}
					URL url = new URL(urlString);
					HttpURLConnection mHttpConn = (HttpURLConnection) url
							.openConnection();
					mHttpConn.setConnectTimeout(10000);
					mHttpConn.setRequestMethod("GET");
					mHttpConn.connect();// 连接远程服务器
					InputStream inStream = mHttpConn.getInputStream();

					RandomAccessFile rdfile = new RandomAccessFile(file, "rw");
					byte[] buf = new byte[1024 * 4];
					int size = -1;
					int mDownloadSize = 0;
					long lastFreshProgresstime = 0;
					// Reads 4 KB chunks until end of stream; end of stream is the exit whenever
					// the reported percent never lands on exactly 100.
					while (true) {
						// 循环读取 内容
						if ((size = inStream.read(buf)) == -1) {
							logger.d("---读取到的size为-1 download error fileSize:"
									+ fileSize);
							break;
						}
						rdfile.write(buf, 0, size);
						mDownloadSize += size;
						// Percent of the expected size: 2048 of 8192 bytes gives 25. With a size
						// of 0 the float division gives infinity and the cast yields
						// Integer.MAX_VALUE, so the early stop at 100 is never taken.
						int i = (int) ((float) mDownloadSize / (float) fileSize * 100);

						long curentTime = System.currentTimeMillis();
						// lastFreshProgresstime starts at 0, so the first chunk always reports;
						// after that at most one 1011 goes out per second.
						if (curentTime - lastFreshProgresstime > 1000) {// 每秒最多刷新一次下载进度
							lastFreshProgresstime = curentTime;
							logger.d("---版本下载进度："+i);
							mDispatcher.sendMessage(mDispatcher
									.obtainMessage(1011, i));
							// The stop at 100 is only checked inside the throttled branch, so a
							// chunk that reaches 100 between reports keeps the loop reading until
							// the next report or end of stream.
							if (i == 100) {
								break;
							}
						}

					}

					inStream.close();
					rdfile.close();

					mHttpConn.disconnect();

					// The file takes its .apk name only after both streams are closed, and 1012
					// with 0 follows the rename.
					file.renameTo(new File(EnvInfo.getInstance()
							.getmDataPath()
							+ File.separator + "mijia_update.apk"));
					mDispatcher.sendMessage(mDispatcher.obtainMessage(1012, 0));

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a malformed URL or an I/O error, ends in 1012 with -1;
					// a partial temp file stays until the next attempt deletes it.
					mDispatcher.sendMessage(mDispatcher.obtainMessage(1012, -1));
				}
			}
		}).start();

	}
}
