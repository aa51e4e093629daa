package cn.sh.changxing.mobile.mijia.fragment.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.MessageActivity;
import cn.sh.changxing.mobile.mijia.activity.message.MyCarMessageActivity;
import cn.sh.changxing.mobile.mijia.activity.message.SystemMessageActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.group.SDGroupChatActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetUserInfoByUserIdHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserInfoByUserIDRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetUserInfoByUserIdResponse;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupMemberListAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MemberListDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoSession;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupInfoDetail;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupMember;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.message.db.adapter.MyCarMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.adapter.PointShareMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.adapter.RoadTrafficInfoMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.adapter.SystemMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.entity.MyCarMessageDBEntity;
import cn.sh.changxing.mobile.mijia.message.db.entity.SystemMessageEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MessageCategory;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.message.view.adapter.MessageAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageFragment extends BaseFragment implements IMessageEventListener {

    private ImageButton mBack;
    private View mEmptyLay;
    private TextView mNoDataView;
    private SwipeMenuListView mMessageListView;
    private MessageAdapter mMessageAdapter;
    private List<MessageEntity> mListMessageEntity;
    private static MyLogger logger = MyLogger.getLogger(MessageFragment.class.getSimpleName());

    private static final String UPDATAFINSHPOINT = "updata.finsh.share.point";
    private static final String UPDATAFINSHMYCAR = "updata.finsh.share.myCar";
    private static final String UPDATAFINSHROADTRAFFICINFO = "updata.finsh.share.roadTrafficInfo";
    private static final String UPDATAFINSHSYSTEM = "updata.finsh.share.system";
    private static final String UPDATAFINSHCHAT = "updata.finsh.share.chat";

    PointShareMessageAdapter mPointShareMessageAdapter;
    MyCarMessageAdapter mMyCarMessageAdapter;
    RoadTrafficInfoMessageAdapter mRoadTrafficInfoMessageAdapter;
    SystemMessageAdapter mSystemMessageAdapter;
    MemberListDBAdapter mMemberListDBAdapter;
    ChatInfoSessionDBAdapter mChatInfoSessionDBAdapter;
    ChatInfoHistoryDBAdapter mChatInfoHistoryDBAdapter;
    GroupMemberListAdapter mGroupMemberListAdapter;
    GroupInfoDBAdapter mGroupInfoDBAdapter;
     MessageFragment mMessageMainFragment;
    private UpDataFinishReceiver mUpDataFinishReceiver;
    private HashMap<MessageActivity.UIFragmentType, Class<?>> mUIFragmentTypeMap;
    private static final String CANCEL_HOME_ACTIVITY_MESSAGE_ICON_SWITCH = "cancel.homeActivity.message.icon.switch";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the DB adapters must exist before the list listeners or onResume use
        // them, and the views must be bound before the receiver can refresh them.
        openDBAdapter();
        getControlObjects();
        setControlObjects();
        registBroadcast();
        initUIFragmentMap();
        regesterChatMessageEvent(this);
        sendIconSwitchBroadCast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the database on every resume, so data changed on child screens
        // shows on return.
        initMessageData();
    }

    private void getControlObjects() {
        View view = getView();
        mBack = (ImageButton) view.findViewById(R.id.ivb_back);
        mEmptyLay = view.findViewById(R.id.fragment_message_list_is_null);
        mNoDataView = (TextView) view.findViewById(R.id.txt_common_content_is_null);
        mNoDataView.setText(R.string.message_is_null);
        mMessageListView = (SwipeMenuListView) view.findViewById(R.id.lv_message);
        mMessageListView.setMenuCreator(creator);
    }

    private void setControlObjects() {
        mMessageAdapter = new MessageAdapter(getActivity(), mListMessageEntity);
        mMessageListView.setAdapter(mMessageAdapter);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageEntity messageEntity = mListMessageEntity.get(position);

                // The row's category picks the screen to open; CATEGORY_CHAT goes to the group
                // screen or the private-letter screen depending on the group flag.
                switch (messageEntity.getCommondType()) {
                    case CATEGORY_MYCAR:
                        if (messageEntity.isOnClicView()) {
                            Intent intent = new Intent(getActivity(), MyCarMessageActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case CATEGORY_SYSTEM:
                        if (messageEntity.isOnClicView()) {
                            Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case CATEGORY_CHAT:
                        if (messageEntity.isOnClicView()) {
                            if (messageEntity.isGroupChat()) {
                                Intent intent = new Intent(getActivity(), SDGroupChatActivity.class);
                                intent.putExtra("groupId", messageEntity.getThreadId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), SDPrivateLetterActivity.class);
                                Bundle bundle = new Bundle();
                                // A private chat is opened with the whole UserInfo as a
                                // Parcelable, not just an id, so the target screen gets the
                                // placeholder when the profile was not cached.
                                bundle.putParcelable("userInfo", messageEntity.getPromoter());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Clears notification id 1 on any row click, whatever the category, and then asks
                // the home screen to reset its message icon.
                NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(1);
                sendIconSwitchBroadCast();
            }
        });
        mMessageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The only swipe-menu item is delete at index 0. It removes the session
                        // and its whole history by thread id before dropping the row, so the row
                        // does not come back on the next refresh.
                        MessageEntity messageEntity = mListMessageEntity.get(position);
                        mChatInfoSessionDBAdapter.deleteChatInfoSessionByThreadId(messageEntity.getThreadId());
                        mChatInfoHistoryDBAdapter.deleteChatInfoByThreadId(messageEntity.getThreadId());
                        mListMessageEntity.remove(position);
                        mMessageAdapter.notifyDataSetChanged();

                        // 1027 is one of the events this fragment listens for, so the delete also
                        // triggers its own initMessageData reload through handleMessageEvent.
                        Controller.getInstance().dispatchMessage(1027, null);
                        break;
                }
            }
        });
    }

    private void sendIconSwitchBroadCast() {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(CANCEL_HOME_ACTIVITY_MESSAGE_ICON_SWITCH);
        mActivity.sendBroadcast(intentBroadcast);
    }

    @Override
    public void onDestroyView() {
        // Unregister the update-finished broadcast receiver.
        if (mUpDataFinishReceiver != null) {
            mActivity.unregisterReceiver(mUpDataFinishReceiver);
        }
        // Removed together with the receiver so no event reaches a fragment that has lost its
        // view.
        unRegesterChatMessageEvent(this);
        super.onDestroyView();
    }

    // Registers a broadcast receiver for the update-finished actions.
    private void registBroadcast() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATAFINSHPOINT);
        filter.addAction(UPDATAFINSHMYCAR);
        filter.addAction(UPDATAFINSHROADTRAFFICINFO);
        filter.addAction(UPDATAFINSHSYSTEM);
        filter.addAction(UPDATAFINSHCHAT);
        mUpDataFinishReceiver = new MessageFragment.UpDataFinishReceiver();
        mActivity.registerReceiver(mUpDataFinishReceiver, filter);
    }

    private void initMessageData() {
        // Every session row is read again on each call; all counts and titles are derived fresh,
        // with nothing kept between refreshes.
        List<ChatInfoSession> chatInfoSessionList = mChatInfoSessionDBAdapter.selectAllChatInfoSession();
        mListMessageEntity = new ArrayList<>();
        if (null != chatInfoSessionList && !chatInfoSessionList.isEmpty()) {

            for (ChatInfoSession chatInfoSession : chatInfoSessionList) {
                logger.e("会话内容为：" + chatInfoSession.getChatContent());
                MessageEntity chatInfoMessage = null;
                String chatType = chatInfoSession.getChatType();
                // Thread id "-1001" is a reserved session row that stands for the system-message
                // category, not a real chat; it is rebuilt from the system message table rather
                // than from the session's own content.
                if ("-1001".equals(chatInfoSession.getThreadId())) {
                    int systemCount = 0;
                    List<SystemMessageEntity> systemList = mSystemMessageAdapter.selectAllUnReaderSystemMessages();
                    if (systemList != null) {
                        systemCount = systemList.size();
                    }
                    // With unread system messages the row shows the first unread entry and the
                    // unread count, so the badge lights up; only when none are unread does it fall
                    // back to the full list with a count of 0.
                    if (systemCount > 0) {
                        chatInfoMessage =
                                new MessageEntity("-1001",
                                        MessageCategory.CATEGORY_SYSTEM,
                                        getString(R.string.title_message_system_message_share),
                                        systemList.get(0).getTime(),
                                        systemList.get(0).getMsgContent(),
                                        systemList.size(), true);

                    } else {
                        // Falls back to all system messages so the row still appears after
                        // everything is read; if that list is also empty, chatInfoMessage stays
                        // null and the row is dropped.
                        systemList = mSystemMessageAdapter.selectAllSystemMessages();
                        if (systemList != null && systemList.size() > 0) {
                            int systemReadedCount = systemList.size();
                            chatInfoMessage =
                                    new MessageEntity("-1001", MessageCategory.CATEGORY_SYSTEM,
                                            getString(R.string.title_message_system_message_share),
                                            systemList.get(0).getTime(),
                                            systemList.get(0).getMsgContent(),
                                            0, true);
                        }
                    }

                } else if ("-1002".equals(chatInfoSession.getThreadId())) {
                    int carCount = 0;
                    List<MyCarMessageDBEntity> myCarList = mMyCarMessageAdapter.selectAllUnReaderMyCarMessages();
                    if (myCarList != null) {
                        carCount = myCarList.size();
                    }
                    if (carCount > 0) {
                        chatInfoMessage =
                                new MessageEntity("-1002",
                                        MessageCategory.CATEGORY_MYCAR,
                                        getString(R.string.title_message_my_car_share),
                                        myCarList.get(0).getTime(),
                                        myCarList.get(0).getMsgContent(),
                                        carCount, true);

                    } else {
                        // Unlike the system row, the read-only fallback here passes the total
                        // number of my-car messages as the count, so sendUIRefresh treats any
                        // stored my-car message as unread. With 3 read messages the row reports 3.
                        myCarList = mMyCarMessageAdapter.selectAllMyCarMessages();
                        if (myCarList != null && myCarList.size() > 0) {
                            int myCarReadedCount = myCarList.size();
                            chatInfoMessage =
                                    new MessageEntity("-1002", MessageCategory.CATEGORY_MYCAR,
                                            getString(R.string.title_message_my_car_share),
                                            myCarList.get(0).getTime(),
                                            myCarList.get(0).getMsgContent(),
                                            myCarReadedCount, true);
                        }
                    }

                } else if (chatInfoSession.getIsGroupChatInfo() != 0){
                    // 群显示处理
                    String groupId = chatInfoSession.getThreadId();
                    GroupInfo groupInfo = mGroupInfoDBAdapter.selectGroupInfoByGroupId(groupId);
                    // Without cached group info the session is skipped for this pass and message
                    // 1018 is dispatched; the row can only appear on a later refresh, once the
                    // group info is stored.
                    if (groupInfo == null) {
                        logger.d("这个群的信息没有，请求获取群信息groupId：" + groupId);
                        Controller.getInstance().getDispathcer().dispatchMessage(
                                Controller.getInstance().getDispathcer().obtainMessage(1018));
                        // 有可能群信息部存在。。
                          continue;
                    }
                    String groupOwnerId = groupInfo.getGroupOwnerID();
                    UserInfo groupOwner = getUserInfo(groupOwnerId);
                    // A placeholder owner whose id doubles as the nickname keeps the row
                    // renderable while the real profile is fetched in the background; the fetch
                    // only fills the member table, so the real name shows on a later refresh.
                    if (groupOwner == null) {
                        groupOwner = new UserInfo(groupOwnerId, groupOwnerId, "1");
                        getUserInfoByUserId(groupOwnerId);
                    }

                    List<GroupMember> memberUserList = mGroupMemberListAdapter.selectGroupMemberByGroupId(groupId);

                    List<UserInfo> groupMemberList = new ArrayList<>();

                    for (GroupMember groupMember : memberUserList) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(groupMember.getUserId());
                        userInfo.setNickName(groupMember.getNickName());
                        userInfo.setUserSex(groupMember.getUserSex());
                        groupMemberList.add(userInfo);
                    }
                    StringBuilder sbGroupName = new StringBuilder();
                    // An unnamed group is titled by its members' nicknames joined with commas,
                    // with no trailing comma; members "A", "B", "C" give "A,B,C". With no members
                    // the title is empty.
                    if (FileUtils.isTextEmpty(groupInfo.getGroupName())) {
                        for (int i = 0; i < groupMemberList.size(); i++) {
                            if (i < groupMemberList.size() - 1) {
                                sbGroupName.append(groupMemberList.get(i).getNickName());
                                sbGroupName.append(",");
                            } else {
                                sbGroupName.append(groupMemberList.get(i).getNickName());
                            }
                        }
                    } else {
                        sbGroupName.append(groupInfo.getGroupName());
                    }
                    String groupName =  sbGroupName.toString();
                    String sendtime = chatInfoSession.getChatTime();
                    String sendId = chatInfoSession.getSender();
                    UserInfo userInfo = getUserInfo(sendId);
                    if (userInfo == null) {
                        userInfo = new UserInfo(sendId, sendId, "1");
                        getUserInfoByUserId(sendId);
                    }

                    int unReadChatInfoHistoryCount = getUnReaderChatInfoHistoryCountBythreadId(chatInfoSession.getThreadId());

                    GroupInfoDetail groupInfoDetail =  new GroupInfoDetail(groupInfo.getGroupId(),groupInfo.getGroupName(), groupOwner, groupMemberList);

                    // Matches on endsWith, not equals, so any chat type whose text ends with the
                    // route-share value takes this branch.
                    if (chatType.endsWith(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_ROUTE.value()))) {
                        // The stored payload is JSON; a null result falls back to a placeholder
                        // summary. Malformed JSON is not caught and makes Gson throw out of the
                        // whole refresh.
                        GetRouteDetailResBodyEntity routeDetail = gson.fromJson(chatInfoSession.getData(), GetRouteDetailResBodyEntity.class);
                        String routeSummary;
                        if (routeDetail != null) {
                            routeSummary = routeDetail.getRouteSummary();
                        } else {
                            routeSummary = getString(R.string.message_route_share_no_data);
                        }
                        chatInfoMessage =
                                new MessageEntity(chatInfoSession.getThreadId(), MessageCategory.CATEGORY_CHAT, groupName,
                                        chatInfoSession.getChatTime(),
                                        routeSummary,
                                        unReadChatInfoHistoryCount, true, userInfo, true);
                    } else if (chatType.endsWith(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_POI.value()))) {
                        PoiInfoDetailEx poiDetail = gson.fromJson(chatInfoSession.getData(), PoiInfoDetailEx.class);
                        String poiName;
                        if (poiDetail != null) {
                            poiName = poiDetail.getPoiName();
                        } else {
                            poiName = getString(R.string.message_poi_share_no_data);
                        }
                        chatInfoMessage =
                                new MessageEntity(chatInfoSession.getThreadId(), MessageCategory.CATEGORY_CHAT, groupName,
                                        chatInfoSession.getChatTime(),
                                        poiName,
                                        unReadChatInfoHistoryCount, true, userInfo, true);

                    } else {

                        // Only this branch carries groupInfoDetail; the route and POI share rows
                        // are built without it.
                        chatInfoMessage =
                                new MessageEntity(chatInfoSession.getThreadId(), MessageCategory.CATEGORY_CHAT, groupName,
                                        sendtime, getChatTypeContent(chatInfoSession.getChatType(), chatInfoSession.getChatContent()),
                                        unReadChatInfoHistoryCount, true, userInfo, true, groupInfoDetail);
                    }
                } else {
                    // In a private chat the thread id is the other user's id, so it is used both
                    // as the lookup key and as the fallback name.
                    UserInfo userInfo = getUserInfo(chatInfoSession.getThreadId());
                    int unReadChatInfoHistoryCount = getUnReaderChatInfoHistoryCountBythreadId(chatInfoSession.getThreadId());
                    String userName = "";
                    String userId = chatInfoSession.getThreadId();
                    // When the profile is not cached, userName stays "" and only the placeholder
                    // UserInfo carries the id as nickname; the fetched profile is used on the next
                    // refresh.
                    if (userInfo == null) {
                        getUserInfoByUserId(userId);
                        userInfo = new UserInfo();
                        userInfo.setUserId(userId);
                        userInfo.setNickName(userId);
                    } else {
                        if (TextUtils.isEmpty(userInfo.getNickName())) {
                            userName = chatInfoSession.getThreadId();
                        } else {
                            userName = userInfo.getNickName();
                        }
                    }
                    if (chatType.endsWith(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_ROUTE.value()))) {
                        GetRouteDetailResBodyEntity routeDetail = gson.fromJson(chatInfoSession.getData(), GetRouteDetailResBodyEntity.class);
                        String routeSummary;
                        if (routeDetail != null) {
                            routeSummary = routeDetail.getRouteSummary();
                        } else {
                            routeSummary = getString(R.string.message_route_share_no_data);
                        }
                        chatInfoMessage =
                                new MessageEntity(chatInfoSession.getThreadId(), MessageCategory.CATEGORY_CHAT, userName,
                                        chatInfoSession.getChatTime(),
                                        routeSummary,
                                        unReadChatInfoHistoryCount, true, userInfo, false);
                    } else if (chatType.endsWith(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_POI.value()))) {
                        PoiInfoDetailEx poiDetail = gson.fromJson(chatInfoSession.getData(), PoiInfoDetailEx.class);
                        String poiName;
                        if (poiDetail != null) {
                            poiName = poiDetail.getPoiName();
                        } else {
                            poiName = getString(R.string.message_poi_share_no_data);
                        }
                        chatInfoMessage =
                                new MessageEntity(chatInfoSession.getThreadId(), MessageCategory.CATEGORY_CHAT, userName,
                                        chatInfoSession.getChatTime(),
                                        poiName,
                                        unReadChatInfoHistoryCount, true, userInfo, false);

                    } else {
                        chatInfoMessage =
                                new MessageEntity(chatInfoSession.getThreadId(), MessageCategory.CATEGORY_CHAT, userName,
                                        chatInfoSession.getChatTime(), getChatTypeContent(chatInfoSession.getChatType(), chatInfoSession.getChatContent()),
                                        unReadChatInfoHistoryCount, true, userInfo, false);
                    }
                }

                // Reserved rows with no messages and skipped groups leave chatInfoMessage null and
                // are left out, so the list can be shorter than the session table.
                if (chatInfoMessage != null) mListMessageEntity.add(chatInfoMessage);
            }
        }

        // mListMessageEntity was just rebuilt, so it is never null here; an empty list shows the
        // empty-state layout.
        if (null == mListMessageEntity || mListMessageEntity.size() == 0) {
            mEmptyLay.setVisibility(View.VISIBLE);
        } else {
            mEmptyLay.setVisibility(View.GONE);
        }

        // The list is replaced rather than mutated. Click and swipe handlers index
        // mListMessageEntity, so it must stay the same instance the adapter displays.
        mMessageAdapter.setDataList(mListMessageEntity);

    }

    @Override
    public void onDestroy() {
        closeDBAdapter();
        super.onDestroy();
    }

    private void openDBAdapter() {
        mPointShareMessageAdapter = new PointShareMessageAdapter(getActivity());
        mMyCarMessageAdapter = new MyCarMessageAdapter(getActivity());
        mRoadTrafficInfoMessageAdapter = new RoadTrafficInfoMessageAdapter(getActivity());
        mSystemMessageAdapter = new SystemMessageAdapter(getActivity());
        mMemberListDBAdapter = new MemberListDBAdapter(getActivity());
        mChatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(getActivity());
        mChatInfoHistoryDBAdapter = new ChatInfoHistoryDBAdapter(getActivity());
        mGroupInfoDBAdapter = new GroupInfoDBAdapter(getActivity());
        mGroupMemberListAdapter = new GroupMemberListAdapter(getActivity());
    }

    /**
     * The history, group-info and group-member adapters opened in openDBAdapter are not closed
     * here.
     */
    private void closeDBAdapter() {
        mPointShareMessageAdapter.dbClose();
        mMyCarMessageAdapter.dbClose();
        mRoadTrafficInfoMessageAdapter.dbClose();
        mSystemMessageAdapter.dbClose();
        mMemberListDBAdapter.dbClose();
        mChatInfoSessionDBAdapter.dbClose();
    }

    private UserInfo getUserInfo(String userId) {
        return mMemberListDBAdapter.selectUserInfoByUserId(userId);
    }

    private int getUnReaderChatInfoHistoryCountBythreadId(String threadId) {
        return mChatInfoHistoryDBAdapter.selectAllUnReaderChatInfoHistoryCount(threadId);
    }


    public class UpDataFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // The filter already limits the actions to these five, so this check only guards
            // against a direct call with another action.
            if (strAction.equals(UPDATAFINSHPOINT)
                    || strAction.equals(UPDATAFINSHMYCAR)
                    || strAction.equals(UPDATAFINSHROADTRAFFICINFO)
                    || strAction.equals(UPDATAFINSHSYSTEM)
                    || strAction.equals(UPDATAFINSHCHAT)) {
                // 更新消息列表
                initMessageData();
                // The adapter is recreated on the application context and reattached, which also
                // resets the list's scroll position.
                mMessageAdapter = new MessageAdapter(CXApplication.getInstance().getApplicationContext(), mListMessageEntity);
                mMessageListView.setAdapter(mMessageAdapter);
                sendUIRefresh();
                logger.i("接收广播");
            }
        }

    }

    /**
     * The unread flag is true when any row has a count above zero, so the my-car total counted as
     * unread above also turns the home icon on.
     */
    private void sendUIRefresh() {
        boolean isUnReader = false;
        for (MessageEntity messageEntity : mListMessageEntity) {
            if (messageEntity.getCount() > 0) {
                isUnReader = true;
                break;
            }
        }
        Intent intentBroadcast = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showFlag", isUnReader);
        intentBroadcast.putExtras(bundle);
        intentBroadcast.setAction(CANCEL_HOME_ACTIVITY_MESSAGE_ICON_SWITCH);
        mActivity.sendBroadcast(intentBroadcast);
    }

    @Override
    public void handleMessageEvent(Message msg) {
        // 1015, 1021 and 1027 are the events registered in regesterChatMessageEvent. They can
        // arrive off the main thread, so the refresh is posted to the UI thread.
        switch (msg.what) {
            case 1015:
            case 1021:
            case 1027:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initMessageData();
                    }
                });

                break;
        }
    }


    private void initUIFragmentMap() {
        // Sized to the enum count so all five entries fit without resizing.
        mUIFragmentTypeMap = new HashMap<>(MessageActivity.UIFragmentType.values().length);
        mUIFragmentTypeMap.put(MessageActivity.UIFragmentType.TYPE_MAIN_MESSAGE, MessageFragment.class);
        mUIFragmentTypeMap.put(MessageActivity.UIFragmentType.TYPE_POINT_MESSAGE, PointShareMessageFragment.class);
        mUIFragmentTypeMap.put(MessageActivity.UIFragmentType.TYPE_MY_CAR_MESSAGE, MyCarShareMessageFragment.class);
        mUIFragmentTypeMap.put(MessageActivity.UIFragmentType.TYPE_ROAD_TRAFFIC_INFO_MESSAGE, ShareRoadTrafficInfoMessageFragment.class);
        mUIFragmentTypeMap.put(MessageActivity.UIFragmentType.TYPE_SYSTEM_MESSAGE, ShareSystemMessageFragment.class);
    }

    /**
     * 聊天监听初始化
     */
    private void regesterChatMessageEvent(IMessageEventListener listener) {
        Controller mController = Controller.getInstance();
        mController.addMessageEventListener(1015, listener);
        mController.addMessageEventListener(1027, listener);
        mController.addMessageEventListener(1021, listener);

    }

    private void unRegesterChatMessageEvent(IMessageEventListener listener) {
        Controller mController = Controller.getInstance();
        mController.removeMessageEventListener(1015, listener);
        mController.removeMessageEventListener(1027, listener);
        mController.removeMessageEventListener(1021, listener);
    }

    /**
     * Non-text chat types are shown as a fixed Chinese label instead of their raw content; an
     * unknown type shows the content unchanged.
     */
    private String getChatTypeContent(String chatType, String chatContent) {
        String content = chatContent;
        if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_STRING.value()))) {
            content = chatContent;
        } else if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_PHOTO.value()))) {
            content = "图片";
        } else if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))) {
            content = "语音";
        } else if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_VIDEO.value()))) {
            content = "视频";
        } else if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_LOCATION.value()))) {
            content = "位置";
        } else if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_FOOT_PRINT.value()))) {
            content = "足迹";
        }
        return content;
    }

    Gson gson = new Gson();


    private void getUserInfoByUserId(String userId) {
        GetUserInfoByUserIdHttp getUserInfoHttp = new GetUserInfoByUserIdHttp(getActivity());
        GetUserInfoByUserIDRequest request = new GetUserInfoByUserIDRequest();
        getUserInfoHttp.setReqResultListener(new GetUserInfoByUserIdHttp.IOnRespReceiveGetUserInfoListener() {
            @Override
            public void onSuccessUserInfo(GetUserInfoByUserIdResponse response) {
                // The callback can arrive after the fragment is detached; isAdded guards the
                // getActivity() call used to open the DB. A fresh adapter is opened and closed so
                // it does not depend on the fragment's own adapter.
                if (isAdded()) {
                    if (response.getMemberInfo() != null) {
                        MemberListDBAdapter memberListDBAdapter = new MemberListDBAdapter(getActivity());
                        memberListDBAdapter.insertMemberList(response.getMemberInfo());
                        memberListDBAdapter.dbClose();
                    }
                }

            }

            @Override
            public void onFailUserInfo(ResponseHead resHead) {
                String strErr;
                if (null != resHead) {
                    // getActivity() is not guarded here and may be null if the fragment has been
                    // detached.
                    strErr = ErrorMessageUtil.getErrorMsg(getActivity(), resHead);
                } else {
                    strErr = "获取用户信息失败";
                }
                logger.d("onFailUserInfo:" + strErr);
            }
        });
        request.setUserId(userId);
        getUserInfoHttp.start(request);
    }

    /**
     * 页面重新显示时刷新消息列表。
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Fragments switched with show/hide get no onResume, so the list is also refreshed when
        // the fragment becomes visible.
        if(!hidden){
            initMessageData();
        }
    }

    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // The item is built on the application context, so this closure only needs the
            // fragment for resources.
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    CXApplication.getInstance());
            // set item background
            deleteItem.setBackground(new ColorDrawable(getResources().getColor(
                    R.color.msg_item_delete_bg_red)));
            // set item width
            deleteItem.setWidth(dp2px(68));
            // set item title color
            deleteItem.setTitleColor(Color.WHITE);
            // set item title
            deleteItem.setTitle(getString(R.string.favorite_poi_fragment_delete));
            // set item title fontsize
            deleteItem.setTitleSize((int) getResources().getDimension(
                    R.dimen.common_normal_text_size));
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Converts with the display density and truncates toward zero; at density 2.0, 68 dp becomes
     * 136 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


}
