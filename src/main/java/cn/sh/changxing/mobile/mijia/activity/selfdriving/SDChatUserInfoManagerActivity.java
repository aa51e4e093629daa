/*
 * Activity that shows the members of one chat thread in a grid and manages that thread's settings.
 * onCreate reads the members, a type flag and a thread id from the intent extras. It then wires
 * the grid, the back and clear buttons and a reminder checkbox that mirrors a MessageRemind
 * database row keyed by that id. Tapping a member opens their profile. Tapping the cell after the
 * last member opens a friend picker. onActivityResult merges the picked friends with the current
 * members and, when there are at least two, creates a group on the server. On success it stores
 * the group and its members locally and switches to the group chat.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.group.SDGroupChatActivity;
import cn.sh.changxing.mobile.mijia.activity.share.ShareUserListActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.CreateGroupHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CreateGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CreateGroupResponse;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupMemberListAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MessageRemindDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupMember;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.MessageRemindEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.together.adapter.UserInfoAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SDChatUserInfoManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private static final MyLogger logger = MyLogger
			.getLogger(SDChatUserInfoManagerActivity.class.getSimpleName());

	private GridView mGvUserList;
	private UserInfoAdapter mAdapter;
	/**
	 * Grid cell count: the member count plus one when mUserType is true (3 members give 4),
	 * otherwise just the member count.
	 */
	private int mPicCount = 0;
	private ImageButton mBack;
	private TextView mTxtClearChatInfo;
	private TextView mTxtTitle;

	/**
	 * Chooses the title text and is passed to UserInfoAdapter; true selects the publish title and
	 * the extra cell in mPicCount.
	 */
	private boolean mUserType;

	private CheckBox mCbSwich;

	/**
	 * Thread id used as the key for the reminder row and for the chat history and session rows.
	 */
	private String mUserId;

	MessageRemindEntity mMessageRemindEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sd_chat_user_info_manager);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; a missing bundle would throw here, and mUserList
		// must be set before initControls reads it.
		mUserList = bundle.getParcelableArrayList("userList");
		mUserType = bundle.getBoolean("userType");
		mUserId = bundle.getString("userId");
		// initControls must run before setMessageSwb, which sets mCbSwich and relies on the change
		// listener already being attached.
		initControls();
		setMessageSwb();
		logger.i("list size =====" + mUserList.size());
	}

	/**
	 * 初始化消息提醒开关状态
	 */
	private void setMessageSwb() {
		// 默认可以设置，且打开
		mMessageRemindEntity = selectMessageRemindByThreadId(mUserId);
		// No row, or a row with a null status, gets a default "1" row inserted and the box
		// checked; "0" unchecks it and any other status checks it. A setChecked that changes the
		// state also runs the change listener, which swaps the drawable and writes the same status
		// back.
		if (mMessageRemindEntity != null) {
			if (mMessageRemindEntity.getMessageRemindStatus() == null) {
				insertMessageRemind(mUserId);
				mCbSwich.setChecked(true);
			} else {
				if (mMessageRemindEntity.getMessageRemindStatus().equals("0")) {
					mCbSwich.setChecked(false);
				} else {
					mCbSwich.setChecked(true);
				}
			}
		} else {
			insertMessageRemind(mUserId);
			mCbSwich.setChecked(true);
		}
		
	}

	private void initControls() {
		mGvUserList = (GridView) findViewById(R.id.gv_userInfo_List);
		mTxtTitle = (TextView) findViewById(R.id.txt_chat_user_info_user_name);
		mTxtClearChatInfo = (TextView) findViewById(R.id.btn_clear_chat_info);
		mBack = (ImageButton) findViewById(R.id.btn_chat_user_info__back);
		mCbSwich = (CheckBox) findViewById(R.id.cb_chat_user_info_swich);

		mAdapter = new UserInfoAdapter(this, mUserList,
				R.layout.grid_item_sd_chat_user_info, mUserType);

		if (mUserType) {
			mPicCount = mUserList.size() + 1;
			mTxtTitle.setText(R.string.txt_chat_manager_title_text_publish);

		} else {
			mPicCount = mUserList.size();
			mTxtTitle.setText(R.string.txt_chat_manager_title_text_normal);
		}
		mGvUserList.setAdapter(mAdapter);
		// 返回
		mBack.setOnClickListener(this);

		// 消息提醒开关状态监听事件
		mCbSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Checked writes status "1" and shows the open drawable; unchecked writes "0" and
			// shows the closed one.
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mCbSwich.setButtonDrawable(getResources().getDrawable(
							R.drawable.offline_local_button_open));
					upDateMessageRemind(mUserId, "1");
				} else {
					mCbSwich.setButtonDrawable(getResources().getDrawable(
							R.drawable.offline_local_button_colse));
					upDateMessageRemind(mUserId, "0");
				}
			}
		});
		mGvUserList.setOnItemClickListener(onItemClickListener);
		mTxtClearChatInfo.setOnClickListener(this);
		// The same checkbox also gets a click listener; CompoundButton toggles before calling
		// onClick, so the status is already updated when onClick runs.
		mCbSwich.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat_user_info__back:
			finish();
			break;
		case R.id.cb_chat_user_info_swich:
			MessageRemindEntity entity = selectMessageRemindByThreadId(mUserId);
			// Reads the status the change listener has just written, so a freshly unchecked box
			// reads "0" and becomes selected. This relies on setMessageSwb having created the row,
			// since a null entity would throw.
			if (entity.getMessageRemindStatus().equals("0")) {
				mCbSwich.setSelected(true);
			} else {
				mCbSwich.setSelected(false);
			}
			break;
		case R.id.btn_clear_chat_info:
			onClickClearChatInfoHistroy();
			break;
		default:
			break;
		}
	}

	/**
	 * ChatInfoHistoryIsNull returns true when history exists, so history is cleared only when
	 * there is something to clear; otherwise only the "nothing to clear" notice is shown.
	 */
	private void onClickClearChatInfoHistroy() {
		if (ChatInfoHistoryIsNull(mUserId)) {
			clearChatInfo();
		} else {
			clearChatInfoIsNull();
		}
	}

	/**
	 * The notice is shown before the deletion runs, and the deletion happens on the calling
	 * thread.
	 */
	private void clearChatInfo() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_content_no_title, null);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_content_no_title_content);
		content.setText(getResources().getString(
				R.string.txt_clearing_group_chat));

		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(3000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		clearChatHistory(mUserId);

	}

	private void clearChatInfoIsNull() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_content_no_title, null);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_content_no_title_content);
		content.setText(getResources().getString(
				R.string.txt_clearing_group_chat_is_null));
		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(3000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns true when at least one history row exists for the thread; a null or empty list gives
	 * false.
	 */
	private boolean ChatInfoHistoryIsNull(String userId) {
		ChatInfoHistoryDBAdapter chatInfoHistoryAdapter = new ChatInfoHistoryDBAdapter(
				this);
		List<ChatInfoHistoryEntity> list = chatInfoHistoryAdapter
				.selectAllChatInfo(userId);
		if (list != null && !list.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			// A position equal to the member count is one past the last member index, so it is
			// handled as the add-member cell instead of being looked up in mUserList.
			if (position == mUserList.size()) {
				logger.i("点击了添加用户按钮");
				String title = getResources().getString(
						R.string.txt_friend_member_add);
				intent = new Intent(SDChatUserInfoManagerActivity.this,
						ShareUserListActivity.class);
				intent.putExtra("title", title);
				// Current members are sent, wrapped as MessageEntity by getFriendMember, as the
				// picker's starting selection.
				intent.putExtra("user_select_list",
						(Serializable) getFriendMember());
				startActivityForResult(intent, mReqCode);
			} else {
				logger.i("点击了用户按钮");
				intent = new Intent(SDChatUserInfoManagerActivity.this,
						MemberUserInfoShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("userInfo", mUserList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * Request code for the friend picker started from the add cell.
	 */
	private int mReqCode = 10;

	private List<UserInfo> mUserList;

	/**
	 * 合并选中的好友与当前成员，成员数大于1时创建群组
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK with a non-empty "user_list" goes on. Picked users are added to a copy so
		// mUserList stays unchanged, and any already found by List.contains are skipped. With 2
		// members and 1 new friend, 3 MemberIds are built and a group is created. A merged list of
		// one user creates nothing.
		if (RESULT_OK == resultCode) {
			List<MessageEntity> addFriendMember = (List<MessageEntity>) data
					.getSerializableExtra("user_list");
			if (addFriendMember == null || addFriendMember.isEmpty()) {
				return;
			}
			Gson gson = new Gson();
			logger.i("addGroupInfoMember=======" + gson.toJson(addFriendMember));
			List<UserInfo> temList = new ArrayList<UserInfo>(mUserList);
			for (MessageEntity messageEntity : addFriendMember) {
				if (!temList.contains(messageEntity.getPromoter())) {
					temList.add(messageEntity.getPromoter());
				}
			}

			List<MemberId> memberList = new ArrayList<MemberId>();
			for (UserInfo userInfo : temList) {
				MemberId memberId = new MemberId();
				memberId.setMemberId(userInfo.getUserId());
				memberList.add(memberId);
			}
			if (temList.size() > 1) {
				logger.i("memberList size===" + memberList.size());
				createGroup(memberList);
			}
		}
	}

	/**
	 * 调用接口创建群组
	 * 
	 * @param list
	 */
	private void createGroup(List<MemberId> list) {
		// The loading dialog stays up until one of the two listener callbacks dismisses it.
		showLoadDialog();
		CreateGroupHttp createGroupHttp = new CreateGroupHttp(this);
		createGroupHttp.setReqResultListener(createGroupListener);
		CreateGroupRequest request = new CreateGroupRequest();
		request.setMemberList(list);
		createGroupHttp.start(request);
	}

	private GroupInfo mGroupInfo;
	private CreateGroupHttp.IOnRespReceiveCreateGroupListener createGroupListener = new CreateGroupHttp.IOnRespReceiveCreateGroupListener() {

		@Override
		public void onSuccessCreateGroup(CreateGroupResponse response,
				CreateGroupRequest request) {
			// The local group row gets an empty name and an owner id taken from the login
			// preferences through getCurrLoginUserInfo.
			dismissLoadDialog();

			logger.i("create group success groupID====" + response.getGroupId());
			// 数据库中生成数据，进入群组聊天界面
			mGroupInfo = new GroupInfo();
			mGroupInfo.setGroupId(response.getGroupId());
			mGroupInfo.setGroupName("");
			mGroupInfo.setGroupOwnerID(getCurrLoginUserInfo().getUserId());
			GroupInfoDBAdapter groupInfoDBAdapter = new GroupInfoDBAdapter(
					SDChatUserInfoManagerActivity.this);
			groupInfoDBAdapter.insertGroupInfo(mGroupInfo);
			GroupMemberListAdapter groupMemberListAdapter = new GroupMemberListAdapter(
					SDChatUserInfoManagerActivity.this);
			// 新创建的群组，首先删除之前相同的groupId数据
			groupMemberListAdapter
					.deleteGroupMemberForGroupId(mGroupInfo.getGroupId());

			// Member rows are written only when the application has a current user. That user is
			// inserted first with nickname and sex. Every other requested member follows with only
			// an id, and a matching id is skipped so it is not inserted twice.
			GroupMember groupMember = null;
			UserInfo cUser = CXApplication.getInstance().getCurrLoginUserInfo();
			if (null != cUser) {
				groupMember = new GroupMember();
				groupMember.setGroupID(mGroupInfo.getGroupId());
				groupMember.setUserId(cUser.getUserId());
				groupMember.setNickName(cUser.getNickName());
				groupMember.setUserSex(cUser.getUserSex());

				groupMemberListAdapter.insertGroupMemberList(groupMember);
				String userId = null;
				for (MemberId memberId : request.getMemberList()) {
					userId = memberId.getMemberId();
					if (userId.equals(cUser.getUserId())) {
						continue;
					}
					groupMember = new GroupMember();
					groupMember.setGroupID(mGroupInfo.getGroupId());
					groupMember.setUserId(userId);
					groupMemberListAdapter.insertGroupMemberList(groupMember);
				}
			}
			// Both adapters are closed before leaving, then the group chat is opened and this
			// screen finishes, so Back does not return here.
			groupMemberListAdapter.dbClose();
			groupInfoDBAdapter.dbClose();

			startGroupChatActivity();
			finish();
		}

		@Override
		public void onFailCreateGroup(ResponseHead resHead) {
			dismissLoadDialog();
			String strErr = null;
			if (null != resHead) {
				strErr = ErrorMessageUtil.getErrorMsg(
						SDChatUserInfoManagerActivity.this, resHead);
			} else {
				strErr = "创建群失败";
			}
			logger.d("onFailCreateGroup:" + strErr);
			Toast.makeText(SDChatUserInfoManagerActivity.this, strErr,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Depends on mGroupInfo, which is set only in onSuccessCreateGroup before this call.
	 */
	private void startGroupChatActivity() {
		Intent intent = new Intent(SDChatUserInfoManagerActivity.this,
				SDGroupChatActivity.class);
		intent.putExtra("groupId", mGroupInfo.getGroupId());
		startActivity(intent);
	}

	/**
	 * 依据threadId查找是否已经设置过消息提醒
	 */
	private MessageRemindEntity selectMessageRemindByThreadId(String threadId) {
		// Opens and closes its own adapter on each call; callers treat a null return as no row for
		// the thread.
		MessageRemindDBAdapter messageRemindDBAdapter = new MessageRemindDBAdapter(
				this);
		MessageRemindEntity mMessageRemindEntity = messageRemindDBAdapter
				.selectMessageRemindBy(threadId);
		messageRemindDBAdapter.dbClose();
		return mMessageRemindEntity;
	}

	/**
	 * 跟新消息提醒数据
	 */
	private void upDateMessageRemind(String threadId, String messageRemindStatus) {
		// Only updates an existing row for the thread; it never inserts one, so setMessageSwb must
		// have created it first.
		MessageRemindDBAdapter messageRemindDBAdapter = new MessageRemindDBAdapter(
				this);
		MessageRemindEntity messageRemindEntity = new MessageRemindEntity();
		messageRemindEntity.setMessageRemindStatus(messageRemindStatus);
		messageRemindEntity.setThreadId(threadId);
		messageRemindDBAdapter.updateMessageRemindForThreadId(messageRemindEntity);
		messageRemindDBAdapter.dbClose();
	}

	/**
	 * 向数据库中插入消息提醒数据（默认为允许提醒 “1”）
	 */
	private void insertMessageRemind(String threadId) {
		// Inserts a new row with the default status "1"; setMessageSwb calls this only when no row
		// or no status was found.
		MessageRemindDBAdapter messageRemindDBAdapter = new MessageRemindDBAdapter(
				this);
		MessageRemindEntity messageRemindEntity = new MessageRemindEntity();
		messageRemindEntity.setMessageRemindStatus("1");
		messageRemindEntity.setThreadId(threadId);
		messageRemindDBAdapter.insertMessageRemind(messageRemindEntity);
		messageRemindDBAdapter.dbClose();
	}

	/**
	 * 删除消息表的历史消息
	 * 
	 * @param threadId
	 */
	private void clearChatHistory(String threadId) {
		// 删除HistoryInfo数据
		ChatInfoHistoryDBAdapter chatInfoHistoryDBAdapter = new ChatInfoHistoryDBAdapter(
				this);
		// History rows are deleted first, then the thread's session row is emptied, with each
		// adapter closed right after use.
		chatInfoHistoryDBAdapter.deleteChatInfoByThreadId(threadId);
		chatInfoHistoryDBAdapter.dbClose();
		// 清空sessionInfo内容
		ChatInfoSessionDBAdapter chatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(
				this);
		chatInfoSessionDBAdapter.emptyChatInfoSessionForThreadId(threadId);
		chatInfoSessionDBAdapter.dbClose();
	}

	/**
	 * 获取当前登录用户信息
	 * 
	 * @return
	 */
	private UserInfo getCurrLoginUserInfo() {
		// Builds a fresh UserInfo from the stored login data on each call, holding id, nickname
		// and gender.
		LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(this);
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(mLoginDataAdapter.getAccountKey());
		userInfo.setNickName(mLoginDataAdapter.getAccountUserName());
		userInfo.setUserSex(mLoginDataAdapter.getAccountGender());

		return userInfo;
	}

	@SuppressWarnings("unchecked")
	private List<MessageEntity> getFriendMember() {
		MessageEntity messageEntity;
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		for (UserInfo userInfo : mUserList) {
			messageEntity = new MessageEntity(userInfo.getUserId(), userInfo,
					null, false);
			list.add(messageEntity);
		}
		return list;
	}
}
