/*
 * Manages one group chat's settings screen. It takes a GroupInfo from the launching intent, loads
 * that group's members from the local database, moves the owner to the front and shows them in a
 * grid, and offers a reminder switch, rename, owner change, history clearing and exit. Adding and
 * removing members goes through a picker screen, then an HTTP request; on success the local group
 * member table is rewritten and the grid is rebuilt from it. editMemberList carries the picked
 * users from onActivityResult to the confirm dialog and the HTTP callbacks, so it must stay
 * unchanged between those steps. The screen registers for controller message 1021 in onCreate and
 * unregisters in onDestroy.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.share.ShareUserListActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.AddGroupMemberHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.DelGroupMemberHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.ExitGroupHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.ExitGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.OperatingGroupMemberRequest;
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
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.ContentNoTitleDialog;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.together.adapter.GroupMemberManagerAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SDGroupChatUserManageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		IMessageEventListener {
	/**
	 * Used both as the request code for the add picker and as an action type. The request codes 1,
	 * 2, 10 and 11 share one switch in onActivityResult, so they must all differ.
	 */
	private final static int ACTION_ADD_GROUP_MEMBER = 1;

	/**
	 * Serves as the request code for picking members to remove. It is also the confirm dialog
	 * action type that makes confirmListener send the delete request.
	 */
	private final static int ACTION_DEL_GROUP_MEMBER = 2;

	/**
	 * Used only as a confirm dialog action type, which confirmListener turns into an exitGroup
	 * call.
	 */
	private final static int ACTION_EXIT_GROUP = 3;

	/**
	 * Request codes for the owner change and rename screens. They are handled in the same
	 * onActivityResult switch as the two member request codes, so they must not equal 1 or 2.
	 */
	private static final int CHANGE_OWNER_REQUEST_CODE = 10;

	private static final int SET_GROUP_GROUP_NAME_REQUEST_CODE = 11;

	private ImageButton mBackButton;

	private TextView mTitle;

	private GridView mGVMemberUserInfo;

	/**
	 * Progress dialog for member add and delete requests. showNotTitleDialog replaces it and
	 * closeNotTitleDialog dismisses it, so every close must follow an earlier show.
	 */
	private ContentNoTitleDialog mloadTipDialog;

	/**
	 * Rebuilt on every showConfirmDialog call. confirmListener reads its action type to decide
	 * what the confirm button does.
	 */
	private ConfrimNoTitleDialog mConfirmDialog;

	private Button mBtnClearGroupChatHistory; // 清空聊天请记录

	private Button mBtnDelAndExitGroup; // 删除并退出

	private CheckBox mCBGroupChatSwich;

	private static MyLogger logger = MyLogger
			.getLogger(SDGroupChatUserManageActivity.class.getSimpleName());

	/**
	 * Members shown in the grid, reloaded from the group member table by updateUI and reordered so
	 * the owner sits at index 0 when found. Grid positions map directly onto this list.
	 */
	private List<UserInfo> mGroupMember;

	/**
	 * Replaced when the owner change screen returns a new GroupInfo. Ownership checks and all
	 * requests read the group id and owner id from it.
	 */
	private GroupInfo mGroupInfo;

	private TextView mtxtGroupName;// 群名称

	private MessageRemindEntity mMessageRemindEntity;

	private GroupMemberManagerAdapter mGroupMemberManagerAdapter;

	private RelativeLayout mRLChangeGroupName;// 更改群名称
	
	private RelativeLayout mRLChanageGroupOwner;// 更改群主
	
	private ImageView mTVChangeGroupOwnerLine;// 更改群主 分隔线

	/**
	 * Progress dialog shown while the exit request runs; both exit callbacks dismiss it.
	 */
	private ContentNoTitleDialog mContentNoTitleDialog;

	/**
	 * Users picked in the last add or delete selection. It is set in onActivityResult and read
	 * later by confirmListener and editUserListAfterSuccess, after the server has answered.
	 */
	private List<MessageEntity> editMemberList;// 用户数据缓存list

	/**
	 * Requires a "groupInfo" parcelable in the intent extras. initView must run before
	 * setMessageSwb so the checked-change listener already exists when the switch gets its stored
	 * state; updateUI then fills the grid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_group_chat_user_manage);

		// Paired with unRegesterMessageEvent in onDestroy, so 1021 events reach handleMessageEvent
		// only while this screen exists.
		regesterMessageEvent(this);

		Intent intent = getIntent();
		mGroupInfo = (GroupInfo) intent.getExtras().getParcelable("groupInfo");

		initView();
		setMessageSwb();
		updateUI();
	}

	// 初始化
	private void initView() {
		// Binds the views, routes every click to onClick and routes grid taps to onItemClick.
		mBackButton = (ImageButton) findViewById(R.id.btn_group_chat_user_info_back);
		mTitle = (TextView) findViewById(R.id.txt_group_chat_user_info_user_name);
		mGVMemberUserInfo = (GridView) findViewById(R.id.gv_group_userInfo_List);
		mCBGroupChatSwich = (CheckBox) findViewById(R.id.cb_group_chat_user_info_swich);
		mBtnClearGroupChatHistory = (Button) findViewById(R.id.btn_group_clear_chat_info);
		mtxtGroupName = (TextView) findViewById(R.id.txt_group_name_show);
		mBtnDelAndExitGroup = (Button) findViewById(R.id.btn_group_delete_exit);
		mRLChangeGroupName = (RelativeLayout) findViewById(R.id.rl_set_group_name);
		mRLChanageGroupOwner = (RelativeLayout) findViewById(R.id.rl_set_group_owner);
		mTVChangeGroupOwnerLine =(ImageView) findViewById(R.id.iv_set_group_owner_line);

		mBackButton.setOnClickListener(this);
		mRLChangeGroupName.setOnClickListener(this);
		mRLChanageGroupOwner.setOnClickListener(this);
		mCBGroupChatSwich.setOnClickListener(this);
		mBtnClearGroupChatHistory.setOnClickListener(this);
		mBtnDelAndExitGroup.setOnClickListener(this);
		mGVMemberUserInfo.setOnItemClickListener(this);

		// Each change of the checked state swaps the drawable and at once stores "1" (on) or "0"
		// (off) as the reminder status for this group.
		mCBGroupChatSwich
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mCBGroupChatSwich.setButtonDrawable(getResources()
									.getDrawable(
											R.drawable.offline_local_button_open));
							upDateMessageRemind(mGroupInfo.getGroupId(), "1");// 记录开关状态
						} else {
							mCBGroupChatSwich.setButtonDrawable(getResources()
									.getDrawable(
											R.drawable.offline_local_button_colse));

							upDateMessageRemind(mGroupInfo.getGroupId(), "0");// 记录开关状态
						}
					}
				});

	}

	/**
	 * Reads the stored reminder row for this group. With no row or a null status, it inserts a row
	 * with status "1" and turns the switch on. Status "0" turns it off, and any other value turns
	 * it on. When setChecked changes the state, the listener from initView fires, sets the
	 * matching drawable and writes the status again.
	 */
	private void setMessageSwb() {
		mMessageRemindEntity = selectMessageRemindByThreadId(mGroupInfo
				.getGroupId());
		if (mMessageRemindEntity != null) {
			if (mMessageRemindEntity.getMessageRemindStatus() == null) {
				insertMessageRemind(mGroupInfo.getGroupId());
				mCBGroupChatSwich.setChecked(true);
			} else {
				if (mMessageRemindEntity.getMessageRemindStatus()
						.equals("0")) {
					mCBGroupChatSwich.setChecked(false);
				} else {
					mCBGroupChatSwich.setChecked(true);
				}
			}
		} else {
			insertMessageRemind(mGroupInfo.getGroupId());
			mCBGroupChatSwich.setChecked(true);
		}
	}

	// 更新UI
	private void updateUI() {
		// Rebuilds the whole grid from the database in this order: reload the members, move the
		// owner first, show or hide the owner change row, create a new adapter told whether the
		// current user owns the group, then refresh the title with the new count.
		mGroupMember = getMemberFrmDB(mGroupInfo.getGroupId());
		reSortMember();
		showIsGroupOwner();
		
		mGroupMemberManagerAdapter = new GroupMemberManagerAdapter(this,
				mGroupMember, R.layout.grid_item_sd_chat_user_info,
				isCurrentUserOwner());
		mGVMemberUserInfo.setAdapter(mGroupMemberManagerAdapter);

		setTitle();
	}
	
	/**
	 * 显示是不是群主
	 */
	private void showIsGroupOwner(){
		// The owner change row and its divider are visible only to the group owner.
		if(isCurrentUserOwner()){
			mRLChanageGroupOwner.setVisibility(View.VISIBLE);
			mTVChangeGroupOwnerLine.setVisibility(View.VISIBLE);
		}else{
			mRLChanageGroupOwner.setVisibility(View.GONE);
			mTVChangeGroupOwnerLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断当前登录用户，是否群主
	 */
	private boolean isCurrentUserOwner() {
		// True when the group's owner id equals the logged-in account key. getGroupOwnerID must
		// not return null here, or the equals call throws.
		LoginDataAdapter adapter = new LoginDataAdapter(this);
		String cUserId = adapter.getAccountKey();
		return mGroupInfo.getGroupOwnerID().equals(cUserId);
	}
	
	/**
	 * Returns an empty list, never null, when the table has no rows for the group. Each row
	 * becomes a UserInfo holding only the user id, nickname and sex, and the adapter is closed
	 * before returning.
	 */
	private List<UserInfo> getMemberFrmDB(String groupId) {
		GroupMemberListAdapter memberDBAdapter = new GroupMemberListAdapter(
				this);
		List<GroupMember> temMemberList = memberDBAdapter
				.selectGroupMemberByGroupId(groupId);
		List<UserInfo> temUserList = new ArrayList<UserInfo>();

		if (temMemberList != null && temMemberList.size() > 0) {
			for (GroupMember member : temMemberList) {
				UserInfo user = new UserInfo();
				user.setUserId(member.getUserId());
				user.setNickName(member.getNickName());
				user.setUserSex(member.getUserSex());
				temUserList.add(user);
			}
		}
		memberDBAdapter.dbClose();
		return temUserList;
	}

	/**
	 * Builds a UserInfo from the stored login data: the account key as user id, the account user
	 * name as nickname and the account gender as sex.
	 */
	private UserInfo getCurrLoginUserInfo() {
		LoginDataAdapter adapter = new LoginDataAdapter(this);
		UserInfo mCurrentUser = new UserInfo();
		mCurrentUser.setUserId(adapter.getAccountKey());
		mCurrentUser.setNickName(adapter.getAccountUserName());
		mCurrentUser.setUserSex(adapter.getAccountGender());
		return mCurrentUser;
	}

	/**
	 * Dispatches clicks by view id. The exit button does not exit at once; it opens a confirm
	 * dialog tagged ACTION_EXIT_GROUP, which confirmListener then handles.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_chat_user_info_back:
			finish();
			break;
		case R.id.rl_set_group_name:
			setGroupName();
			break;
		case R.id.rl_set_group_owner:
			chanageGroupOwner();
			break;
		case R.id.cb_group_chat_user_info_swich:
			onClickMessageSwb();
			break;
		case R.id.btn_group_clear_chat_info:
			onClickClearChatInfoHistroy();
			break;
		case R.id.btn_group_delete_exit:
			showConfirmDialog(getString(R.string.text_delete_exit),
					ACTION_EXIT_GROUP);
			break;
		default:
			break;
		}
	}

	// 修改消息提示
	private void onClickMessageSwb(){
		// Reads this group's reminder row and marks the switch as selected when the stored status
		// is "0". The checked state and its saving are handled by the listener set in initView.
		MessageRemindEntity entity = selectMessageRemindByThreadId(mGroupInfo.getGroupId());
		if(entity.getMessageRemindStatus().equals("0")){
			mCBGroupChatSwich.setSelected(true);
		} else {
			mCBGroupChatSwich.setSelected(false);
		}
	}
	
	// 更改群主
	private void chanageGroupOwner(){
		Intent intent = new Intent(this, SDChanageGroupOwnerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("groupInfo", mGroupInfo);
		// Passes every member except index 0 to the owner change screen. After reSortMember, index
		// 0 is the current owner, so the owner is left out of the candidates. The result comes
		// back under CHANGE_OWNER_REQUEST_CODE.
		bundle.putParcelableArrayList("mGroupMember", new ArrayList<UserInfo>(mGroupMember.subList(1, mGroupMember.size())));
		intent.putExtras(bundle);
		startActivityForResult(intent, CHANGE_OWNER_REQUEST_CODE);
	}

	// 设置群名称
	private void setGroupName() {
		// Opens the rename screen with the current GroupInfo. The new name comes back as
		// "groupName" under SET_GROUP_GROUP_NAME_REQUEST_CODE.
		Intent intentSetGroupName = new Intent(this,
				SDSetGroupNameActivity.class);
		Bundle bundleSetGroupName = new Bundle();
		bundleSetGroupName.putParcelable("groupInfo", mGroupInfo);
		intentSetGroupName.putExtras(bundleSetGroupName);
		startActivityForResult(intentSetGroupName,
				SET_GROUP_GROUP_NAME_REQUEST_CODE);
	}

	// 清空聊天记录
	private void onClickClearChatInfoHistroy() {
		// ChatInfoHistoryIsNull returns true when records exist. The true branch clears them; the
		// false branch only shows a notice that there is nothing to clear.
		if (ChatInfoHistoryIsNull(mGroupInfo.getGroupId())) {
			clearChatInfo(); // 清空聊天记录
		} else {
			clearChatInfoIsNull();// 清空聊天记录为空
		}
	}

	// 查询是否有聊天记录,true:有 false:无
	private boolean ChatInfoHistoryIsNull(String groupId) {
		// Returns true when selectAllChatInfo gives at least one record for the group, and false
		// for a null or empty result.
		ChatInfoHistoryDBAdapter chatInfoHistoryDBAdapter = new ChatInfoHistoryDBAdapter(
				this);
		List<ChatInfoHistoryEntity> list = chatInfoHistoryDBAdapter
				.selectAllChatInfo(groupId);
		boolean isNull = false;
		if (list == null || list.isEmpty()) {
			isNull = false;
		} else {
			isNull = true;
		}
		return isNull;
	}

	// 清空聊天记录
	private void clearChatInfo() {
		// Shows a centred custom toast saying the history is being cleared, then deletes the
		// records right away on the calling thread.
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
		clearChatHistory(mGroupInfo.getGroupId());// 清空聊天记录
	}

	// 清空聊天记录
	private void clearChatHistory(String groupID) {
		// Deletes this group's rows from the chat history table and calls
		// emptyChatInfoSessionForThreadId on the session table. When leaving the group,
		// clearAllGroupChat calls deleteChatInfoSessionByThreadId instead. Each adapter is closed
		// right after its single call.
		ChatInfoHistoryDBAdapter chatInfoHistoryDBAdapter = new ChatInfoHistoryDBAdapter(
				this);
		chatInfoHistoryDBAdapter.deleteChatInfoByThreadId(groupID);
		chatInfoHistoryDBAdapter.dbClose();

		ChatInfoSessionDBAdapter chatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(
				this);
		chatInfoSessionDBAdapter.emptyChatInfoSessionForThreadId(groupID);
		chatInfoSessionDBAdapter.dbClose();
	}

	// 没有聊天记录
	private void clearChatInfoIsNull() {
		// Uses the same centred toast layout as clearChatInfo but with the no-history text;
		// nothing is deleted.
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
	 * Confirm handler for the shared dialog. ACTION_EXIT_GROUP starts exitGroup.
	 * ACTION_DEL_GROUP_MEMBER shows the progress dialog and passes delGroupMember one MemberId per
	 * selected user, taken from each entity's thread id. The dialog is dismissed for every action
	 * type, right after the request starts rather than when the reply arrives.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int action = mConfirmDialog.getActionType();
			if (action == ACTION_EXIT_GROUP) {
				exitGroup(mGroupInfo);
			} else if (action == ACTION_DEL_GROUP_MEMBER) {
				showNotTitleDialog(getString(R.string.del_group_member));
				List<MemberId> delMemberList = new ArrayList<MemberId>();
				for (MessageEntity messageEntity : editMemberList) {
					MemberId memberId = new MemberId();
					memberId.setMemberId(messageEntity.getThreadId());
					delMemberList.add(memberId);
				}
				delGroupMember(delMemberList);
			}
			mConfirmDialog.dismiss();
		}
	};

	/**
	 * Cancel only closes the dialog. editMemberList keeps the last selection until the next pick
	 * replaces it.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mConfirmDialog.cancel();
		}
	};

	/**
	 * The grid has one cell per member plus trailing action cells, and remainder counts those
	 * extras. Example: 4 members and 6 cells give remainder 6-1-3 = 2, so position 4 opens the add
	 * picker and position 5 the delete picker. With 5 cells, remainder is 1 and position 4 is add.
	 * A tap on any member position opens that member's profile. Both pickers return through
	 * onActivityResult.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		int adapterCount = adapterView.getCount();
		int groupMember = mGroupMember.size();

		int remainder = adapterCount - 1 - (groupMember - 1);
		logger.i("adapterCount====" + adapterCount + "===groupMember===="
				+ groupMember + "===remainder====" + remainder);

		if (remainder == 2) {
			if (position == adapterCount - 1 - 1) {
				// add user
				String title = getResources().getString(
						R.string.txt_group_member_add);

				Intent intent = new Intent(this, ShareUserListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("user_select_list",
						(Serializable) getGroupMember());
				startActivityForResult(intent, ACTION_ADD_GROUP_MEMBER);
				return;
			} else if (position == adapterCount - 1) {
				// delete
				String title = getResources().getString(
						R.string.btn_group_member_delete);

				Intent intent = new Intent(this, ShareUserListActivity.class);
				intent.putExtra("title", title);
				List<MessageEntity> messageList = getGroupMember();
				// The delete picker gets every member except index 0, which is the owner after
				// resorting, so the owner cannot be picked for removal.
				intent.putExtra("user_data_list",
						new ArrayList<MessageEntity>(messageList.subList(1,
								messageList.size())));
				startActivityForResult(intent, ACTION_DEL_GROUP_MEMBER);
				return;
			}
		} else if (remainder == 1) {
			if (position == adapterCount - 1) {
				// add user
				String title = getResources().getString(
						R.string.txt_group_member_add);

				Intent intent = new Intent(this, ShareUserListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("user_select_list",
						(Serializable) getGroupMember());
				startActivityForResult(intent, ACTION_ADD_GROUP_MEMBER);
				return;
			}
		}
		// Reached by member cells and by any action cell not matched above. The bound check keeps
		// those action cells from indexing past mGroupMember.
		if(position <= groupMember-1){
			UserInfo userInfo = mGroupMember.get(position);
			Intent intent = new Intent(this, MemberUserInfoShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("userInfo", userInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// 设置标题和群名称
	private void setTitle() {
		// With members, the title is the chat_group_name_title format filled with the base title
		// text and the count; for example, 3 members put 3 into that format. With no members, the
		// title is the base text alone. An empty group name shows a placeholder string instead.
		int count = 0;
		if (mGroupMember != null) {
			count = mGroupMember.size();
		}
		if (count > 0) {
			mTitle.setText(getString(R.string.chat_group_name_title, getString(
					R.string.txt_chat_manager_title_text_publish), count));
		} else {
			mTitle.setText(R.string.txt_chat_manager_title_text_publish);
		}
		if (FileUtils.isTextEmpty(mGroupInfo.getGroupName())) {
			mtxtGroupName
					.setText(getResources()
							.getString(
									R.string.txt_group_user_manager_group_owner_name_null));
		} else {
			mtxtGroupName.setText(mGroupInfo.getGroupName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent  data) {
		// Returns when the result is not OK or data is null, so only an OK result with data
		// reaches the getSerializableExtra and getExtras calls below.
		if ( resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case ACTION_ADD_GROUP_MEMBER:
			// The picker returns its selection under "user_list". It is kept in editMemberList
			// because the success callback needs it after the request returns. A missing or empty
			// selection ends here with no request.
			editMemberList = (List<MessageEntity>) data
					.getSerializableExtra("user_list");
			if (editMemberList == null || editMemberList.isEmpty()) {
				return;
			}
			List<MemberId> addMemberList = new ArrayList<MemberId>();
			for (MessageEntity messageEntity : editMemberList) {
				MemberId memberId = new MemberId();
				memberId.setMemberId(messageEntity.getPromoter().getUserId());
				addMemberList.add(memberId);
			}
			// The progress dialog is shown before the request so addGroupMemberListener has one to
			// close.
			if (addMemberList.size() > 0) {
				String title = getResources().getString(
						R.string.add_group_member);
				showNotTitleDialog(title);
				addGroupMember(addMemberList);
			}
			break;

		case ACTION_DEL_GROUP_MEMBER:
			editMemberList = (List<MessageEntity>) data
					.getSerializableExtra("user_list");
			if (editMemberList == null || editMemberList.isEmpty()) {
				return;
			}
			// Deletion needs a confirmation first; confirmListener then builds and sends the
			// request from editMemberList.
			showConfirmDialog(getString(R.string.del_group_member_tip),
					ACTION_DEL_GROUP_MEMBER);
			break;
		case SET_GROUP_GROUP_NAME_REQUEST_CODE:
			// The new name is stored in mGroupInfo and in the group table, then setTitle refreshes
			// the label. No server request is made in this branch.
			String groupName = data.getExtras().getString("groupName");
			mGroupInfo.setGroupName(groupName);
			upDateGroupNameForDB(mGroupInfo);
			setTitle();
			break;
		case CHANGE_OWNER_REQUEST_CODE:
			// When the owner change screen returns an updated GroupInfo, it replaces mGroupInfo.
			// updateUI then reloads and resorts the members, so the new owner moves to the front
			// and the owner-only views follow the new owner.
			GroupInfo tem = (GroupInfo) data.getSerializableExtra("groupInfo");
			if(tem!=null){
				mGroupInfo = tem;
				reSortMember();
				updateUI();
			}
			break;
		default:
			break;
		}
	}

	// 更新群名称
	private void upDateGroupNameForDB(GroupInfo groupInfo) {
		// Writes the group name from groupInfo into the group table, then closes the adapter.
		GroupInfoDBAdapter dbAdapter = new GroupInfoDBAdapter(this);
		dbAdapter.updateGroupName(groupInfo);
		dbAdapter.dbClose();
	}

	/**
	 * 清除与该群聊天相关的表中的数据
	 */
	private void clearAllGroupChat(GroupInfo groupInfo) {
		// 删除聊天记录
		ChatInfoHistoryDBAdapter dbAdapter = new ChatInfoHistoryDBAdapter(this);
		// Runs after a successful exit. It deletes both the chat history rows and the session
		// entry for the group.
		dbAdapter.deleteChatInfoByThreadId(groupInfo.getGroupId());
		dbAdapter.dbClose();

		// 删除聊天对话
		ChatInfoSessionDBAdapter mChatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(
				this);
		mChatInfoSessionDBAdapter
				.deleteChatInfoSessionByThreadId(groupInfo.getGroupId());
		mChatInfoSessionDBAdapter.dbClose();

		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		Thread t = new Thread(thread);
		t.start();
	}

	/**
	 * Builds a fresh dialog on each call. The action type set here is what confirmListener reads
	 * when the user confirms.
	 */
	private void showConfirmDialog(String title, int action) {
		mConfirmDialog = new ConfrimNoTitleDialog(this);
		mConfirmDialog.setContent(title);
		mConfirmDialog.setActionType(action);
		mConfirmDialog.setOnCancelClickListener(cancelListener);
		mConfirmDialog.setOnConfirmClickListener(confirmListener);
		mConfirmDialog.show();
	}

	/**
	 * 退出群
	 */
	private void exitGroup(GroupInfo groupInfo) {
		// Shows a progress dialog, then sends an ExitGroupRequest with the group id from
		// mGroupInfo. The reply arrives in exitGroupListener, which dismisses the dialog on either
		// outcome.
		mContentNoTitleDialog = new ContentNoTitleDialog(this);
		mContentNoTitleDialog.setContent(getResources().getString(
				R.string.txt_exiting_group));
		mContentNoTitleDialog.show();

		ExitGroupHttp exitGroupHttp = new ExitGroupHttp(this);
		exitGroupHttp.setReqResultListener(exitGroupListener);
		ExitGroupRequest request = new ExitGroupRequest();
		request.setGroupId(mGroupInfo.getGroupId());
		exitGroupHttp.start(request);
	}

	/**
	 * On success, the local history and session rows are deleted, message 1025 is sent through the
	 * controller's dispatcher and the screen closes. On failure, the server's error text is shown
	 * when a response head exists, otherwise a fixed message, and the screen stays open.
	 */
	private ExitGroupHttp.IOnRespReceiveExitGroupListener exitGroupListener = new ExitGroupHttp.IOnRespReceiveExitGroupListener() {
		@Override
		public void onSuccessExitGroup(String code) {
			mContentNoTitleDialog.dismiss();
			clearAllGroupChat(mGroupInfo);
			Controller.getInstance().getDispathcer()
					.sendEmptyMessage(1025);
			finish();
		}

		@Override
		public void onFailExitGroup(ResponseHead resHead) {
			mContentNoTitleDialog.dismiss();
			String strErr = "退出群失败";
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						SDGroupChatUserManageActivity.this, resHead);
			}
			logger.d("onFailExitGroup:" + strErr);
			Toast.makeText(SDGroupChatUserManageActivity.this, strErr,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 新加群成员
	 */
	private void addGroupMember(List<MemberId> groupMemberIdList) {
		// Sends the chosen member ids for this group. The caller has already shown the progress
		// dialog that the listener closes.
		AddGroupMemberHttp addGroupMemberHttp = new AddGroupMemberHttp(this);
		addGroupMemberHttp.setReqResultListener(addGroupMemberListener);
		OperatingGroupMemberRequest request = new OperatingGroupMemberRequest();
		request.setGroupId(mGroupInfo.getGroupId());
		request.setMemberList(groupMemberIdList);
		addGroupMemberHttp.start(request);
	}

	/**
	 * Both callbacks close the progress dialog. Success applies editMemberList to the local tables
	 * as an addition; failure only shows an error toast and leaves local data unchanged.
	 */
	private AddGroupMemberHttp.IOnRespReceiveAddGroupMemberListener addGroupMemberListener = new AddGroupMemberHttp.IOnRespReceiveAddGroupMemberListener() {
		@Override
		public void onSuccessAddGroupMember(String strErr) {
			closeNotTitleDialog();
			editUserListAfterSuccess(true);
		}

		@Override
		public void onFailAddGroupMember(ResponseHead resHead) {
			closeNotTitleDialog();
			String strErr = "添加群成员失败";
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						SDGroupChatUserManageActivity.this, resHead);
			}
			logger.d("onFailAddGroupMember:" + strErr);
			Toast.makeText(SDGroupChatUserManageActivity.this, strErr,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 刷新用户数据
	 */
	private void editUserListAfterSuccess(boolean isAdd) {
		// Applies the last selection to local data after the server accepted it. Each selected
		// entity's thread id is looked up in the member list table, and users not found are
		// skipped. Added users are appended and inserted into the group member table. Removed
		// users are taken out of the list by equals, and their group member row is deleted.
		// updateUI then reloads from the group member table, so those writes decide what the grid
		// shows. Finally, message 1020 carrying the group id goes out through the controller.
		if (editMemberList == null || editMemberList.size() <= 0) {
			return;
		}

		MemberListDBAdapter mMemberListDBAdapter = new MemberListDBAdapter(
				getApplicationContext());
		GroupMemberListAdapter groupMemberListAdapter = new GroupMemberListAdapter(
				this);
		for (MessageEntity entity : editMemberList) {
			UserInfo uinfo = mMemberListDBAdapter
					.selectUserInfoByUserId(entity.getThreadId());
			if (uinfo != null) {
				if (isAdd) {
					mGroupMember.add(uinfo);
					GroupMember groupMember = new GroupMember();
					groupMember.setGroupID(mGroupInfo.getGroupId());
					groupMember.setUserId(uinfo.getUserId());
					groupMember.setNickName(uinfo.getNickName());
					groupMember.setUserSex(uinfo.getUserSex());
					groupMemberListAdapter
							.insertGroupMemberList(groupMember);
				} else {
					mGroupMember.remove(uinfo);
					GroupMember groupMember = new GroupMember();
					groupMember.setGroupID(mGroupInfo.getGroupId());
					groupMember.setUserId(uinfo.getUserId());
					groupMemberListAdapter.deleteGroupMember(groupMember);
				}
			}
		}
		mGroupMemberManagerAdapter.notifyDataSetChanged();
		updateUI();

		groupMemberListAdapter.dbClose();
		mMemberListDBAdapter.dbClose();

		Controller.getInstance().dispatchMessage(
				1020, mGroupInfo.getGroupId());
	}

	/**
	 * 删除群成员
	 */
	private void delGroupMember(List<MemberId> groupMember) {
		// Builds the same request type as addGroupMember but sends it with DelGroupMemberHttp.
		// confirmListener shows the progress dialog before calling this.
		DelGroupMemberHttp delGroupMemberHttp = new DelGroupMemberHttp(this);
		delGroupMemberHttp.setReqResultListener(delGroupMemberListener);
		OperatingGroupMemberRequest request = new OperatingGroupMemberRequest();
		request.setGroupId(mGroupInfo.getGroupId());
		request.setMemberList(groupMember);
		delGroupMemberHttp.start(request);
	}

	/**
	 * Mirrors addGroupMemberListener, except that success applies editMemberList as a removal.
	 */
	private DelGroupMemberHttp.IOnRespReceiveDelGroupMemberListener delGroupMemberListener = new DelGroupMemberHttp.IOnRespReceiveDelGroupMemberListener() {
		@Override
		public void onSuccessDelGroupMember(String strErr) {
			closeNotTitleDialog();
			editUserListAfterSuccess(false);
		}

		@Override
		public void onFailDelGroupMember(ResponseHead resHead) {
			closeNotTitleDialog();
			String strErr = "删除群成员失败";
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						SDGroupChatUserManageActivity.this, resHead);
			}
			logger.d("onFailAddUserToTogether:" + strErr);
			Toast.makeText(SDGroupChatUserManageActivity.this, strErr,
					Toast.LENGTH_SHORT).show();
		}
	};

	// 查询消息提示
	private MessageRemindEntity selectMessageRemindByThreadId(String ThreadId) {
		// Opens the reminder adapter, reads the row for the thread id and closes the adapter.
		// setMessageSwb treats a null result as a missing row and inserts one.
		MessageRemindDBAdapter messageRemindDBAdapter = new MessageRemindDBAdapter(
				this);
		MessageRemindEntity entity = messageRemindDBAdapter
				.selectMessageRemindBy(ThreadId);
		messageRemindDBAdapter.dbClose();
		return entity;
	}

	// 修改消息提示状态
	private void upDateMessageRemind(String ThreadId, String MessageRemind) {
		// Only updates an existing row. setMessageSwb inserts the row when none exists, and it
		// runs in onCreate before any user toggle.
		MessageRemindDBAdapter messageRemindDBAdapter = new MessageRemindDBAdapter(
				this);
		MessageRemindEntity messageRemindEntity = new MessageRemindEntity();
		messageRemindEntity.setMessageRemindStatus(MessageRemind);
		messageRemindEntity.setThreadId(ThreadId);
		messageRemindDBAdapter
				.updateMessageRemindForThreadId(messageRemindEntity);
		messageRemindDBAdapter.dbClose();
	}

	// 添加消息提示
	private void insertMessageRemind(String ThreadId) {
		// New rows start with status "1", reminders on, matching the switch being checked.
		MessageRemindDBAdapter messageRemindDBAdapter = new MessageRemindDBAdapter(
				this);
		MessageRemindEntity messageRemindEntity = new MessageRemindEntity();
		messageRemindEntity.setMessageRemindStatus("1");
		messageRemindEntity.setThreadId(ThreadId);
		messageRemindDBAdapter.insertMessageRemind(messageRemindEntity);
		messageRemindDBAdapter.dbClose();
	}

	/**
	 * 将群成员转换为MessageEntity的list数据
	 */
	private List<MessageEntity> getGroupMember() {
		// Wraps each member in a MessageEntity built from its user id and UserInfo, keeping list
		// order. Index 0 is therefore the owner after reSortMember, which the delete picker's
		// subList relies on.
		List<MessageEntity> list = new ArrayList<>();
		for (UserInfo userInfo : mGroupMember) {
			MessageEntity messageEntity = new MessageEntity(userInfo.getUserId(), userInfo,
					null, false);
			list.add(messageEntity);
		}
		return list;
	}

	/**
	 * Each call creates a new dialog and overwrites the field, so closeNotTitleDialog dismisses
	 * only the latest one.
	 */
	private void showNotTitleDialog(String content) {
		mloadTipDialog = new ContentNoTitleDialog(this);
		mloadTipDialog.setContent(content);
		mloadTipDialog.show();
	}

	private void closeNotTitleDialog() {
		mloadTipDialog.dismiss();
	}

	/**
	 * Moves the owner to index 0 by calling indexOf with a probe that holds only the owner id, so
	 * the match depends on how UserInfo defines equals. If the owner is not found, the order is
	 * left unchanged.
	 */
	private void reSortMember(){
		if(mGroupMember!=null){
			UserInfo owner = new UserInfo();
			owner.setUserId(mGroupInfo.getGroupOwnerID());
			int index = mGroupMember.indexOf(owner);
			if(index>=0){
				UserInfo removedOwner = mGroupMember.remove(index);
				mGroupMember.add(0, removedOwner);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops 1021 events from reaching this screen once it
		// is being destroyed.
		unRegesterMessageEvent(this);
		super.onDestroy();
	}

	private void regesterMessageEvent(IMessageEventListener listener) {
		Controller.getInstance().addMessageEventListener(
				1021, listener);
	}

	private void unRegesterMessageEvent(IMessageEventListener listener) {
		Controller.getInstance().removeMessageEventListener(
				1021, listener);
	}

	@Override
	public void handleMessageEvent(Message msg) {
		// On message 1021, the grid is reloaded from the database, and the screen closes when the
		// current user is no longer listed in this group.
		switch (msg.what) {
		case 1021:
			updateUI();
			if(!isExistInTeam()){
				finish();
			}
			break;
		}
	}
	
	/**
	 * Returns false only when a logged-in user exists and has no row for this group. With no
	 * logged-in user it returns true, so the screen stays open.
	 */
	private boolean isExistInTeam(){
		GroupMemberListAdapter memberDBAdapter = new GroupMemberListAdapter(this);
		UserInfo user = CXApplication.getInstance().getCurrLoginUserInfo();
		if(user!=null){
			GroupMember member =memberDBAdapter.selectGroupMemberByGroupIdAndUserId(mGroupInfo.getGroupId(), user.getUserId());
			memberDBAdapter.dbClose();
			if(member==null){
				return false;
			}	
		}
		return true;
	}
}
