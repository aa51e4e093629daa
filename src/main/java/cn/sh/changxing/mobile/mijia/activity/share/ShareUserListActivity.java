/*
 * Shows a checkable list of share targets and returns the checked ones to the caller as
 * "user_list". The targets are private-chat users and friends, plus groups when "is_select_group"
 * is set. The list comes from the "user_data_list" extra or, when that is absent, from local
 * chat-session, member and group tables loaded on a background AsyncTask. Both paths toggle the
 * entries of "user_select_list" against the data list and then empty mCheckedList, so every row
 * starts unchecked. mCheckedList is the same object the adapter toggles on each click.
 * notifiDeleteSateChangeed keeps the confirm button's enabled state and count in step with it.
 */
package cn.sh.changxing.mobile.mijia.activity.share;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupMemberListAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MemberListDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoSession;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupInfoDetail;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupMember;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareUserListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView mListView;

    /**
     * Shares mDataList and mCheckedList by reference once setDataList is called.
     */
    private ShareUserListAdapter mAdapter;

    /**
     * Shown when at least one target exists; mEmptyLay is shown instead when the locally loaded
     * list is empty.
     */
    private LinearLayout mCotentLay;
    private ScrollView mEmptyLay;
    private TextView mCancel;
    private TextView mTitle;
    private TextView mFinish;

    // 是否可以选择群组
    private boolean isSelectGroup = false;
    // 所有需要显示的数据列表
    private List<MessageEntity> mDataList;
    // 所有选择的数据集合
    private ArrayList<MessageEntity> mCheckedList;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friendlist);
        initView();
        initData(getIntent());
    }

    private void initView() {
        mCotentLay = (LinearLayout) findViewById(R.id.ac_friend_list_content_lay);
        mEmptyLay = (ScrollView) findViewById(R.id.ac_share_friendlist_empty_lay);

        mCancel = (TextView) findViewById(R.id.ac_friend_list_cancel);
        mCancel.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.ac_friend_list_title_text);

        mFinish = (TextView) findViewById(R.id.ac_friend_list_finish);
        mFinish.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.ac_share_friendlist_list);
        mListView.setOnItemClickListener(this);
        mAdapter = new ShareUserListAdapter();
        mListView.setAdapter(mAdapter);
    }

    @SuppressWarnings("unchecked")
    private void initData(Intent intent) {
        String title = intent.getStringExtra("title");
        if (FileUtils.isTextEmpty(title)) {
            // An empty or missing "title" extra falls back to the default select-friend title.
            mTitle.setText(R.string.share_select_friend);
        }
        else {
            mTitle.setText(title);
        }
        isSelectGroup = intent.getBooleanExtra("is_select_group", false);
        // The list taken from this extra is changed in place by the toggle loop below.
        mDataList = (List<MessageEntity>) intent.getSerializableExtra("user_data_list");
        mCheckedList = (ArrayList<MessageEntity>) intent.getSerializableExtra("user_select_list");
        if (mCheckedList == null) {
            mCheckedList = new ArrayList<MessageEntity>();
        }
        if (mDataList != null) {
            // Toggle by MessageEntity.equals: a selected item not in the list is appended, and one
            // already present is removed. For example, data [A, B] with selection [B, C] becomes
            // [A, C]. The clear that follows leaves nothing checked.
            for (MessageEntity item : mCheckedList) {
                if (!mDataList.contains(item)) {
                    mDataList.add(item);
                }
                else {
                    mDataList.remove(item);
                }
            }

            mCheckedList.clear();
            mAdapter.setDataList(mDataList, mCheckedList);
            // On this path the empty layout is not switched, so an empty list still shows the
            // content area.
            notifiDeleteSateChangeed();
        }
        else {
            initDataFromLocal();
        }
    }

    /**
     * 从数据库加载会话、好友以及群组列表
     */
    private void initDataFromLocal() {
        // The dialog stays up until onPostExecute dismisses it.
        showLoadDialog();
        AsyncTask<Integer, Integer, Integer> initTask = new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... params) {
                // A new list is built off the main thread. The adapter receives it only in
                // onPostExecute.
                mDataList = new ArrayList<MessageEntity>();
                ChatInfoSessionDBAdapter mChatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(
                        getApplicationContext());
                List<ChatInfoSession> sessionList = mChatInfoSessionDBAdapter.selectAllChatInfoSession();
                if (sessionList != null && !sessionList.isEmpty()) {
                    for (ChatInfoSession chatInfoSession : sessionList) {
                        MessageEntity chatInfoMessage;
                        // A value of 0 marks a one-to-one session, whose user comes from
                        // getUserInfo. Group sessions are skipped when groups may not be selected,
                        // or when the group row is gone and getGroupInfo returns null.
                        if (chatInfoSession.getIsGroupChatInfo() == 0) {
                            UserInfo userInfo = getUserInfo(chatInfoSession.getThreadId());
                            chatInfoMessage = new MessageEntity(chatInfoSession.getThreadId(), userInfo, null, false);
                        }
                        else {
                            if (!isSelectGroup) {
                                continue;
                            }
                            GroupInfoDetail detail = getGroupInfo(chatInfoSession.getThreadId());
                            if (detail == null) {
                                continue;
                            }
                            chatInfoMessage = new MessageEntity(chatInfoSession.getThreadId(), null, detail, true);
                        }
                        mDataList.add(chatInfoMessage);
                    }
                }
                // 其他联系方式
                MemberListDBAdapter memberListDBAdapter = new MemberListDBAdapter(ShareUserListActivity.this);
                List<UserInfo> friendList = memberListDBAdapter.selectAllMemberList();
                if (friendList != null) {
                    for (UserInfo user : friendList) {
                        MessageEntity chatInfoMessage = new MessageEntity(user.getUserId(), user, null, false);
                        // Friends already added through a chat session are skipped, using
                        // MessageEntity.equals.
                        if (!mDataList.contains(chatInfoMessage)) {
                            mDataList.add(chatInfoMessage);
                        }
                    }
                }
                // 如果可以选择群组，加入群组信息
                if (isSelectGroup) {
                    GroupInfoDBAdapter groupInfoDBAdapter = new GroupInfoDBAdapter(ShareUserListActivity.this);
                    List<GroupInfo> groupList = groupInfoDBAdapter.selectAllGroupInfo();
                    for (GroupInfo group : groupList) {
                        MessageEntity chatInfoMessage = new MessageEntity(group.getGroupId(), null, getGroupInfo(group
                                .getGroupId()), true);
                        // Groups already added through a group session are not added twice.
                        if (!mDataList.contains(chatInfoMessage)) {
                            mDataList.add(chatInfoMessage);
                        }
                    }
                }
                // 加载选择的数据，以实现反选的功能
                for (MessageEntity item : mCheckedList) {
                    if (!mDataList.contains(item)) {
                        mDataList.add(item);
                    }
                    else {
                        mDataList.remove(item);
                    }
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                dismissLoadDialog();
                // The selection always starts empty after loading, whatever "user_select_list"
                // held.
                mCheckedList.clear();
                mAdapter.setDataList(mDataList, mCheckedList);
                notifiDeleteSateChangeed();
                if (mDataList.size() == 0) {
                    mEmptyLay.setVisibility(View.VISIBLE);
                    mCotentLay.setVisibility(View.GONE);
                }
                else {
                    mEmptyLay.setVisibility(View.GONE);
                    mCotentLay.setVisibility(View.VISIBLE);
                }
            }
        };
        initTask.execute(0);
    }

    /**
     * Builds a display record for one group, or returns null when the group id is not in the group
     * table. Members are copied into UserInfo objects holding only id, nickname and sex.
     */
    private GroupInfoDetail getGroupInfo(String id) {
        GroupInfoDBAdapter groupInfoDBAdapter = new GroupInfoDBAdapter(this);
        GroupMemberListAdapter groupMemberListAdapter = new GroupMemberListAdapter(this);
        GroupInfo groupInfo = groupInfoDBAdapter.selectGroupInfoByGroupId(id);
        if (groupInfo != null) {
            UserInfo groupOwner = getUserInfo(id);
            List<GroupMember> memberUserList = groupMemberListAdapter.selectGroupMemberByGroupId(id);
            List<UserInfo> groupMemberList = new ArrayList<UserInfo>();
            for (GroupMember groupMember : memberUserList) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(groupMember.getUserId());
                userInfo.setNickName(groupMember.getNickName());
                userInfo.setUserSex(groupMember.getUserSex());
                groupMemberList.add(userInfo);
            }

            StringBuilder sbGroupName = new StringBuilder();
            // With no stored group name, the member nicknames are joined with commas and no
            // trailing comma, so members a, b, c give "a,b,c"; a group with no members gets an
            // empty name.
            if (FileUtils.isTextEmpty(groupInfo.getGroupName())) {
                for (int i = 0; i < groupMemberList.size(); i++) {
                    if (i < groupMemberList.size() - 1) {
                        sbGroupName.append(groupMemberList.get(i).getNickName());
                        sbGroupName.append(",");
                    }
                    else {
                        sbGroupName.append(groupMemberList.get(i).getNickName());
                    }
                }
            }
            else {
                sbGroupName.append(groupInfo.getGroupName());
            }
            // The loaded GroupInfo is renamed in memory, and that name is what the returned detail
            // carries.
            groupInfo.setGroupName(sbGroupName.toString());
            return new GroupInfoDetail(groupInfo.getGroupId(), groupInfo.getGroupName(), groupOwner, groupMemberList);
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter toggles the row in the shared checked list, so the button state is refreshed
        // right after.
        mAdapter.OnItemClicked(position);
        notifiDeleteSateChangeed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ac_friend_list_cancel:
                onBackPressed();
                break;
            case R.id.ac_friend_list_finish:
                // With nothing checked no result is set, so the caller receives the default
                // RESULT_CANCELED.
                if (mCheckedList.size() > 0) {
                    Intent resIntent = new Intent();
                    resIntent.putExtra("user_list", mCheckedList);
                    setResult(RESULT_OK, resIntent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 查询给定用户ID对应的用户信息，查不到时返回只含该ID的用户信息
     * 
     * @param userId
     * @return
     */
    private UserInfo getUserInfo(String userId) {
        // Opens and closes the member table on each call; it is called once per one-to-one
        // session.
        MemberListDBAdapter mMemberListDBAdapter = new MemberListDBAdapter(this);
        UserInfo data = mMemberListDBAdapter.selectUserInfoByUserId(userId);
        mMemberListDBAdapter.dbClose();
        if (data == null) {
            data = new UserInfo();
            data.setUserId(userId);
        }
        return data;
    }

    public boolean isHaveDeleteChecked() {
        // Despite its name, it only reports whether any target is checked.
        return mCheckedList.size() > 0;
    }

    /**
     * Enables confirm and appends the count, so two checked rows show the confirm text followed by
     * "(2)". With none checked the button is disabled and shows the plain text.
     */
    public void notifiDeleteSateChangeed() {
        String text = getString(R.string.confirm);
        if (isHaveDeleteChecked()) {
            mFinish.setEnabled(true);
            int size = mCheckedList.size();
            mFinish.setText(text + "(" + size + ")");
        }
        else {
            mFinish.setEnabled(false);
            mFinish.setText(text);
        }
    }

    /**
     * Renders mDataList with a checkbox per row. getItem returns null and getItemId returns 0, so
     * all lookups go by position in innerDataList.
     */
    private class ShareUserListAdapter extends BaseAdapter {
        private List<MessageEntity> innerDataList;
        private List<MessageEntity> innerCheckedList;

        public void setDataList(List<MessageEntity> list, List<MessageEntity> checkedList) {
            innerDataList = list;
            innerCheckedList = checkedList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before setDataList is called the list is empty, so getView is not reached with a
            // null list.
            return innerDataList != null ? innerDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            // Row views are inflated once and reused through the ViewHolder kept in the view's
            // tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_share_mycar_list, null);
                mHolder.mCheck = (CheckBox) convertView.findViewById(R.id.item_share_mycarlist_check);
                mHolder.mName = (TextView) convertView.findViewById(R.id.item_share_mycarlist_name);
                mHolder.mImage = (LazyImageView) convertView.findViewById(R.id.item_share_mycarlist_car_icon);
                convertView.setTag(mHolder);
            }
            else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            MessageEntity dataItem = innerDataList.get(position);
            // Group rows show the group name and an image keyed by group id; user rows use the
            // promoter's id and nickname.
            if (dataItem.isGroupChat()) {
                mHolder.mName.setText(dataItem.getGroupInfoDetail().getGroupName());
                mHolder.mImage.loadImageById(dataItem.getGroupInfoDetail().getGroupId(), R.drawable.pic_default, false,
                        true);
            }
            else {
                mHolder.mImage.loadImageById(dataItem.getPromoter().getUserId(),
                        R.drawable.pic_sd_mate_private_letter_item_user_bg, true);
                mHolder.mName.setText(dataItem.getPromoter().getNickName());
            }
            // The checkbox is set from list membership on every bind, so a reused row never keeps
            // a stale check.
            mHolder.mCheck.setChecked(innerCheckedList.contains(dataItem));
            return convertView;
        }

        public void OnItemClicked(int position) {
            // Toggles membership by equals. Because innerCheckedList is the activity's
            // mCheckedList, the activity sees the change without a callback.
            MessageEntity item = innerDataList.get(position);
            if (innerCheckedList.contains(item)) {
                innerCheckedList.remove(item);
            }
            else {
                innerCheckedList.add(item);
            }
            notifyDataSetChanged();
        }

        /**
         * Caches the three child views of one row so findViewById runs only when the row is
         * inflated.
         */
        private class ViewHolder {
            LazyImageView mImage;
            TextView mName;
            CheckBox mCheck;
        }
    }
}
