/*
 * Lets the user pick a channel for sharing a position, a route or an image, and then performs the
 * share. onCreate initialises ShareSDK and fills a grid from three parallel resource arrays,
 * keeping only the channels allowed for the share_type extra. A grid tap goes through
 * ChannelAdapter.OnItemClicked, which stores the chosen channel in shareChannel and then does one
 * of three things: calls a ShareSDK platform directly, starts a server route share, or opens a
 * chat or car picker for a result. onActivityResult then sends the share to the picked chats or
 * cars through the cloud request classes. Chat shares are also written as sent messages into the
 * local chat history on background threads, and image shares to chats first upload the file and
 * then share the returned file id.
 */
package cn.sh.changxing.mobile.mijia.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.comm.CommUPLoadFileHttp;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.ShareRoute;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ShareRouteRequestEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ShareRouteResponseEntity;
import cn.sh.changxing.mobile.mijia.cloud.share.SharePicture;
import cn.sh.changxing.mobile.mijia.cloud.share.SharePoi;
import cn.sh.changxing.mobile.mijia.cloud.share.SharePosition;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PictureShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PoiShareObject;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PoiShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareResponse;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.ShareObject;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommUPLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CommUpLoadFileResponse;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.ResourceUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.CommandType;
import cn.sh.changxing.mobile.mijia.view.entity.together.DispatcherType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SeenFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示分享渠道
 * 
 */
public class ChannelSelectActivity extends BaseActivity 
implements View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener
{
    
    /**
     * Shared by onActivityResult, the three ShareSDK callbacks and the upload listener; it only
     * writes debug and info lines.
     */
    private static MyLogger logger = MyLogger.getLogger("ChannelSelectActivity");
    
    //取消按钮
    private Button mCancelBtn;
    
    /**
     * Its column count is set in initData to the number of channels kept, so all kept channels sit
     * in a single row.
     */
    private GridView mGridView;
    
    /**
     * Created once at the end of initData over the filtered channel list; grid taps are forwarded
     * to its OnItemClicked, which does the actual dispatch.
     */
    private ChannelAdapter mAdapter;
    
    //第三方分享
    private final int SHARE_CHANNEL_WECHAT_MOMENT = 1;
    
    /**
     * These type values must equal the integers in the share_channels array.
     * ChannelInfo.channelType is parsed from that array and compared against these constants in
     * initData, in OnItemClicked and in the route listener, so a mismatch would hide a channel or
     * make a tap do nothing.
     */
    private final int SHARE_CHANNEL_WECHAT_FRIEND = 2;
    
    private final int SHARE_CHANNEL_QQ_FRIEND = 3;
    
    //路友分享
    private final int SHARE_CHANNEL_ROAD_PAL = 4;
    
    //分享到我的车
    private final int SHARE_CHANNEL_MYCAR = 5;
    
    /**
     * Written on every grid tap before any share starts. mRouteShareListener reads it when the
     * server answers, to pick the platform that receives the route link, so it always reflects the
     * most recently tapped channel.
     */
    private int shareChannel;
    
    //请求码
    private static final int REQUEST_CODE_FOR_MYCAR = 101;
    
    /**
     * The two request codes tell onActivityResult which picker answered; any other code, or any
     * result other than RESULT_OK, is ignored and nothing is shared.
     */
    private static final int REQUEST_CODE_FOR_ROADPAL = 102;
    
    //1:位置，2：路线 , 3：图片
    private int shareType; 
    
    /**
     * Set only when shareType is 1. The car share, the position share and the POI share all read
     * its address and location, and the POI path also reads its uid.
     */
    private PoiInfoEx sharePoiInfo; //要分享的Poi
    
    /**
     * Filled from the SearchDataManage cache in sharePoiToRPFriend; a null value there makes the
     * share fall back to a plain position share.
     */
    private PoiInfoDetailEx sharePoiInfoDetail;//要分享的Poi详细信息
    
    /**
     * Set only when shareType is 2; its route id goes into every route share request, and the
     * whole object is stored as JSON in the chat history.
     */
    private GetRouteDetailResBodyEntity routeDetail; //要分享的路线信息
    
    /**
     * Kept in a field rather than passed along because image shares to chats finish
     * asynchronously: the upload listener reads this list when the upload succeeds.
     */
    private List<MessageEntity> userList = null;
    
    /**
     * Local path of the image to share; ShareSDK receives it directly, and shares to chats upload
     * the file first.
     */
    private String imagePath;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView and throws otherwise, so
        // these two calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_channel_select);
        // Must run before any ShareSDK.getPlatform call made by the share methods below.
        ShareSDK.initSDK(this);
        // initView has to come first because initData sets the column count and the adapter on
        // mGridView.
        initView();
        initData(getIntent());
    }
    
    //初始化界面
    private void initView() {
        mCancelBtn = (Button) findViewById(R.id.ac_share_channel_select_cancel);
        mCancelBtn.setOnClickListener(this);
        
        mGridView = (GridView) findViewById(R.id.ac_share_channel_grid);
        // Grid taps go to onItemClick, which hands the position to the adapter.
        mGridView.setOnItemClickListener(this);
    }
    
    private void initData(Intent intent){
        List<ChannelInfo> mChannelfoList = new ArrayList<ChannelInfo>();
        // channels, labels and iconIds are parallel arrays read at the same index i. labels and
        // iconIds must be at least as long as channels, and every channels entry must be a decimal
        // integer, or Integer.valueOf throws NumberFormatException.
        String[] channels = ResourceUtils.getStringArray(this, R.array.share_channels);
        String[] labels = ResourceUtils.getStringArray(this, R.array.share_channel_labels);
        int[] iconIds = ResourceUtils.getIntArrayRescId(this, R.array.share_channel_icons);
        // With a null intent the list stays empty, so the grid is created with no items because
        // getCount returns 0.
        if(intent != null){
            Bundle bData =  intent.getExtras();
            // getInt returns 0 when the extra is missing, and 0 lands in the failure-toast branch
            // below.
            shareType = bData.getInt("share_type");
            if(shareType == 1){
                sharePoiInfo = (PoiInfoEx)bData.getSerializable("share_info");
                for(int i=0; i<channels.length; i++){
                    ChannelInfo item = new ChannelInfo(Integer.valueOf(channels[i]), labels[i], iconIds[i]);
                    // A position share keeps only the chat and car channels, so the third-party
                    // cases in OnItemClicked's position branch get no grid item.
                    if(item.channelType == SHARE_CHANNEL_MYCAR || item.channelType == SHARE_CHANNEL_ROAD_PAL){
                        mChannelfoList.add(item);
                    } 
                }
                // For example, if the arrays hold types 1 to 5 once each, a position share keeps
                // types 4 and 5 and gets two columns, while a route or an image share drops only
                // type 5 and gets four.
                mGridView.setNumColumns(mChannelfoList.size());
            } else if(shareType == 2){
                routeDetail = (GetRouteDetailResBodyEntity)bData.getSerializable("share_info");
                for(int i=0; i<channels.length; i++){
                    ChannelInfo item = new ChannelInfo(Integer.valueOf(channels[i]), labels[i], iconIds[i]);
                    // Routes can go to every channel except the car channel.
                    if(item.channelType != SHARE_CHANNEL_MYCAR){
                        mChannelfoList.add(item);
                    } 
                }
                mGridView.setNumColumns(mChannelfoList.size());
            } else if (shareType == 3){
            	// The image path arrives as a serializable extra and is cast to String.
            	imagePath = (String)bData.getSerializable("share_info");
                for(int i=0; i<channels.length; i++){
                    ChannelInfo item = new ChannelInfo(Integer.valueOf(channels[i]), labels[i], iconIds[i]);
                    if(item.channelType != SHARE_CHANNEL_MYCAR){
                        mChannelfoList.add(item);
                    } 
                }
                mGridView.setNumColumns(mChannelfoList.size());
            }
            else {
                // Any other share type only shows a toast; the adapter below is still built, over
                // an empty list.
                showToast(this, R.string.share_init_fail);
            }
        }
        
        // The adapter keeps a reference to this same list, and OnItemClicked reads channel types
        // from it by grid position.
        mAdapter = new ChannelAdapter(mChannelfoList);
        mGridView.setAdapter(mAdapter);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.ac_share_channel_select_cancel:
                // Cancel behaves like the back key.
                onBackPressed();
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position reported by the grid indexes the adapter's list directly.
        mAdapter.OnItemClicked(position);
    }
    
    //第三方分享地点到微信朋友圈
    private void sharePoiToWechatMoment(){
        // Sends a webpage card with a fixed title literal, a fixed link and the launcher icon as
        // thumbnail; nothing from sharePoiInfo is included. The activity receives the result
        // through onComplete, onError or onCancel.
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("觅驾");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl("http://www.share-site.example/");
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    
    //第三方分享微信好友
    private void sharePoiToWechatFriend(){
        // Same card as the Moments version, sent through the Wechat platform.
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("觅驾");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl("http://www.share-site.example/");
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    
    //分享到QQ朋友
    private void sharePoiToQQFriend(){
        // Same fixed card, sent through the QQ platform.
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("觅驾");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl("http://www.share-site.example/");
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    
    //分享路线到微信朋友圈
    private void shareRouteToWechatMoment(String url){
        // Unlike the POI cards, this card links to the share URL that the server returned for the
        // route, and its title is the app_name string resource.
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(getString(R.string.app_name));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this); 
        plat.share(sp);
    }
    
    //第三方分享路线到微信好友
    private void shareRouteToWechatFriend(String url){
        // Same route card as the Moments version, sent through the Wechat platform.
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(getString(R.string.app_name));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this); 
        plat.share(sp);
    }
    
    //分享路线到QQ朋友
    private void shareRouteToQQFriend(String url){
        // The QQ route card attaches the URL with setTitleUrl instead of setUrl and sends no
        // thumbnail image.
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(getString(R.string.app_name));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitleUrl(url); // 标题的超链接
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    
    /**
     * Receives the server reply for every route share, both the chat-recipient and the third-party
     * flow, and closes the loading dialog first.
     */
    private ShareRoute.OnShareRouteListener mRouteShareListener = 
            new ShareRoute.OnShareRouteListener(){

        @Override
        public void onShareRouteSuccess(ShareRouteResponseEntity res) {
            dismissLoadDialog();
            // Third-party channels now get the returned share URL. The chat channel falls to the
            // default case and only shows a toast, because the server request already named the
            // recipients. The activity finishes in both cases.
            switch(shareChannel){
                case SHARE_CHANNEL_WECHAT_MOMENT:
                    shareRouteToWechatMoment(res.getRouteShareUrl());
                    break;
                case SHARE_CHANNEL_WECHAT_FRIEND:
                    shareRouteToWechatFriend(res.getRouteShareUrl());
                    break;
                case SHARE_CHANNEL_QQ_FRIEND:
                    shareRouteToQQFriend(res.getRouteShareUrl());
                    break;
                default:
                    showToast(ChannelSelectActivity.this, R.string.share_success_tip);
            }
            //关闭当前界面
            finish();
        }

        @Override
        public void onShareRouteFail(ResponseHead resHead) {
            // On failure the activity stays open, so the user can pick another channel;
            // ErrorMessageUtil turns the response head into a message.
            dismissLoadDialog();
            showToast(ChannelSelectActivity.this, ErrorMessageUtil.getErrorMsg(ChannelSelectActivity.this, resHead));
        }
        
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        logger.d("-----onActivityResult--resultCode:" + resultCode + "requestCode:"+requestCode);
        //如果请求成功
        if (resultCode == Activity.RESULT_OK) {
            // The car picker returns the chosen cars under "car_list"; the cast is unchecked and
            // assumes a List of MyCarInfo.
            if (requestCode == REQUEST_CODE_FOR_MYCAR) {
                List<MyCarInfo> carList = (List<MyCarInfo>) intent
                        .getSerializableExtra("car_list");
                sharePositionToMyCar(carList);
            } else if (requestCode == REQUEST_CODE_FOR_ROADPAL) {
                // Stored in the field, not a local, because the image branch reads it later from
                // the upload listener.
                userList = (List<MessageEntity>)intent.getSerializableExtra("user_list");
                if(shareType == 1){
                    sharePoiToRPFriend(userList);
                } else if (shareType == 2) {
                    // User type "1" marks a share to chat recipients; the third-party route path
                    // in OnItemClicked passes "2" with no recipients.
                    shareRoute(routeDetail.getRouteId(), "1", userList);
                } else if (shareType == 3) {
                	 // Images must be uploaded before they can be shared to chats. "-1" is passed
                	 // as the temporary file id, and commUPLoadImageListFileListener continues the
                	 // chain.
                	 commUpLoadImageListFile(new File(imagePath), "-1");
                }
            }
        }
    }
    
    @Override
    public void onCancel(Platform platform, int action) {
        // All three ShareSDK callbacks only log; the user gets no toast and the activity does not
        // close from them.
        logger.d("--ChannelSelectActivity---onCancel-----------");
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        logger.d("--ChannelSelectActivity---onComplete-----------");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        logger.d("---ChannelSelectActivity--onError-----------");
    }
    
    public void shareRoute(String routeId, String userType, List<MessageEntity> list) {
        // Each recipient becomes a UserInfo whose id is the group id for a group chat and the
        // promoter's user id otherwise. A null list, as on the third-party path, gives an empty
        // user list.
        ShareRoute shareLogic = new ShareRoute(mRouteShareListener);
        ShareRouteRequestEntity request = new ShareRouteRequestEntity();
        request.setRouteId(routeId);
        request.setUserType(userType);
        List<UserInfo> userList = new ArrayList<UserInfo>();
        if(list != null){
            for(MessageEntity entity:list){
                UserInfo usinfo = new UserInfo();
                if(entity.isGroupChat()){
                    usinfo.setUserId(entity.getGroupInfoDetail().getGroupId());
                } else {
                    usinfo.setUserId(entity.getPromoter().getUserId());
                }
                userList.add(usinfo);
            }
        }
        if (userList != null) {
            request.setUserList(userList);
        }
        //保存分享消息到消息列表
        writeRouteShareToMsgDB(routeDetail, list); 
        // The chat-history write just above runs on its own thread and writes nothing for a null
        // or empty list. The request object is then stored in BaseActivity's currentLogic before
        // it starts.
        super.currentLogic = shareLogic;
        shareLogic.start(request);
    }
    
    /**
     * Used by both the car share and the position fallback of sharePoiToRPFriend. Success and
     * failure both close the activity; a null response head gets the generic failure text.
     */
    private SharePosition.OnRespReceiveListener mSharePositionListener = 
            new SharePosition.OnRespReceiveListener(){
        @Override
        public void onSuccess(PositionShareResponse response) {
            dismissLoadDialog();
            showToast(ChannelSelectActivity.this, R.string.share_success_tip);
            //关闭当前界面
            finish();
        }

        @Override
        public void onFail(ResponseHead resHead) {
            dismissLoadDialog();
            if(resHead == null){
                showToast(ChannelSelectActivity.this, R.string.share_fail_tip);
            } else {
                showToast(ChannelSelectActivity.this, ErrorMessageUtil.getErrorMsg(ChannelSelectActivity.this, resHead));
            }
            //关闭当前界面
            finish();
        }
        
    };
    
    private void sharePositionToMyCar(List<MyCarInfo> dataList){
        // The loading dialog is closed by mSharePositionListener on either outcome.
        showLoadDialog();
        List<ShareObject> soList = new ArrayList<ShareObject>();
        // Each car becomes a ShareObject of type "2" keyed by its car number; dataList must be
        // non-null.
        for (int i = 0; i < dataList.size(); i++) {
            MyCarInfo item = dataList.get(i);
            soList.add(new ShareObject("2", item.getCarNumber()));
        }

        new SharePosition(ChannelSelectActivity.this);
        SharePosition spLogic = new SharePosition(ChannelSelectActivity.this);
        spLogic.setReqResultListener(mSharePositionListener);
        PositionShareRequest request = new PositionShareRequest();
        // Address and coordinates come from sharePoiInfo; latitude and longitude are sent as
        // strings built by concatenation with an empty string.
        request.setAddr(sharePoiInfo.address);
        // The same "1" is written as coordinate type in writePositionShareToMsgDB, so the stored
        // message matches the request.
        request.setCoordinateFormat("1");
        request.setLat(sharePoiInfo.location.latitude + "");
        request.setLon(sharePoiInfo.location.longitude + "");
        request.setShareObjectList(soList);

        spLogic.start(request);
    }
    
    private void sharePoiToRPFriend(List<MessageEntity> list){
        showLoadDialog();
        // Looks up the cached detail for this POI's uid; the result decides between a plain
        // position share and a POI share.
        sharePoiInfoDetail = SearchDataManage.getInstance().getPoiInfoDetailEx(sharePoiInfo.uid);
        
        // Fallback when the POI has no uid or no cached detail: the position is shared as address
        // and coordinates. Chat recipients use ShareObject type "1" here, and cars use "2". list
        // must be non-null because size() is called on it.
        if(FileUtils.isTextEmpty(sharePoiInfo.uid) || sharePoiInfoDetail == null){
            List<ShareObject> soList = new ArrayList<ShareObject>();
            for (int i = 0; i < list.size(); i++) {
                MessageEntity item = list.get(i);
                if(item.isGroupChat()){
                    soList.add(new ShareObject("1", item.getGroupInfoDetail().getGroupId()));
                } else {
                    soList.add(new ShareObject("1", item.getPromoter().getUserId()));
                }
            }
            
            // sharePoiInfo is a PoiInfoEx, passed where a PoiInfo is expected; the history write
            // does not wait for the server reply.
            writePositionShareToMsgDB(sharePoiInfo, list); //保存分享消息到消息列表
            
            SharePosition spLogic = new SharePosition(ChannelSelectActivity.this);
            spLogic.setReqResultListener(mSharePositionListener);
            PositionShareRequest request = new PositionShareRequest();
            request.setAddr(sharePoiInfo.address);
            request.setCoordinateFormat("1");
            request.setLat(sharePoiInfo.location.latitude + "");
            request.setLon(sharePoiInfo.location.longitude + "");
            request.setShareObjectList(soList);

            spLogic.start(request);
            // Returns so the POI-share path below does not also run.
            return;
        }
        
        sharePoiInfoDetail = SearchDataManage.getInstance().getPoiInfoDetailEx(sharePoiInfo.uid);
        // A POI share object holds only the recipient id, which is the group id for group chats
        // and the promoter's user id otherwise.
        List<PoiShareObject> soList = new ArrayList<PoiShareObject>();
        for (int i = 0; i < list.size(); i++) {
            MessageEntity item = list.get(i);
            if (item.isGroupChat()) {
                soList.add(new PoiShareObject(item.getGroupInfoDetail()
                        .getGroupId()));
            } else {
                soList.add(new PoiShareObject(item.getPromoter().getUserId()));
            }
        }
        
        SharePoi spLogic = new SharePoi(ChannelSelectActivity.this);
        // Unlike mSharePositionListener, this listener does not finish the activity, so the
        // channel grid stays open after a POI share succeeds or fails.
        spLogic.setReqResultListener(new SharePoi.OnRespReceiveListener(){
            @Override
            public void onSuccess() {
                dismissLoadDialog();
                showToast(ChannelSelectActivity.this, R.string.share_success_tip);
            }

            @Override
            public void onFail(ResponseHead resHead) {
                dismissLoadDialog();
                if(resHead == null){
                    showToast(ChannelSelectActivity.this, R.string.share_fail_tip);
                } else {
                    showToast(ChannelSelectActivity.this, ErrorMessageUtil.getErrorMsg(ChannelSelectActivity.this, resHead));
                }
            }
        });
        
        // History rows are written as successfully sent before the server answers, and the failure
        // callback does not remove them.
        writePoiShareToMsgDB(sharePoiInfoDetail, list); //保存分享消息到消息列表
        
        PoiShareRequest request = new PoiShareRequest();
        // The server identifies the POI only by the uid of the cached detail.
        request.setPoiId(sharePoiInfoDetail.getUid());
        request.setShareObjectList(soList);
        spLogic.start(request);
    }
    
    private void shareImageToWechatMoment()
    {
    	// Image shares use SHARE_IMAGE with the local imagePath, plus the launcher icon as image
    	// data.
    	Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("觅驾");
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    
    private void shareImageToWechatFriend(){
        // Same image share as the Moments version, sent through the Wechat platform.
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("觅驾");
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    private void shareImageToQQFriend(){
        // Same image share, sent through the QQ platform.
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("觅驾");
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }
    
    /**
     * Continues an image share to chats once the upload finishes; success hands off to
     * shareImageToRPFriend.
     */
    private CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener commUPLoadImageListFileListener
        = new CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener() {

		@Override
		public void onUPLoadFileSuccess(CommUpLoadFileResponse res, String uploadFileType, String tempFileId) {
			logger.i("上传图片成功");
			// The server file id replaces the temporary id. The cached copy is renamed to it, so
			// the cache path for the new id points at the same file.
			String fileId = res.getFileId();
			// 修改缓存文件名称为服务器文件ID
			new File(EnvInfo.getInstance().getCacheFilePath(tempFileId))
			        .renameTo(new File(EnvInfo.getInstance().getCacheFilePath(fileId)));
			// userList was stored by onActivityResult before the upload began, which is why it is
			// read from the field.
			shareImageToRPFriend(userList, res.getFileId());
		}

		@Override
		public void onUPLoadFileFail(ResponseHead resHead) {
			// On failure the dialog is closed and a log line written; the user sees no toast and
			// the activity stays open.
			logger.i("上传图片失败=======" + resHead);
			dismissLoadDialog();
		}
    	
    };
    
    // 上传要分享的图片
    private void commUpLoadImageListFile(File file, String tempFileId)
    {
        // The dialog shown here is closed by the upload failure callback or later by the
        // SharePicture listener.
        showLoadDialog();
        CommUPLoadFileHttp commUPLoadFileHttp = new CommUPLoadFileHttp(getApplicationContext());
        commUPLoadFileHttp.setReqResultListener(commUPLoadImageListFileListener );

        CommUPLoadFileRequest upLoadFileRequest = new CommUPLoadFileRequest();
        // Upload type "12" and the temporary id travel with the request; the temporary id comes
        // back to the success callback as tempFileId.
        upLoadFileRequest.setType("12");
        upLoadFileRequest.setTemId(tempFileId);
        commUPLoadFileHttp.start(upLoadFileRequest, file);
    }
    
    private void shareImageToRPFriend(List<MessageEntity> list, String fileId)
    {
    	 // Nothing is shared when imagePath is empty; otherwise every recipient gets the uploaded
    	 // file id.
    	 if(FileUtils.isTextEmpty(imagePath)){
         } else {
             showLoadDialog();
             
             // Picture requests take plain id strings: the group id for a group chat and the
             // promoter's user id otherwise.
             List<String> soList = new ArrayList<String>();
             for (int i = 0; i < list.size(); i++) {
            	 MessageEntity item = list.get(i);
                 if(item.isGroupChat()){
                     soList.add(item.getGroupInfoDetail().getGroupId());
                 } else {
                     soList.add(item.getPromoter().getUserId());
                 }
             }
             
             // The history rows carry the server file id and are written before the share request
             // is sent.
             writePictureShareToMsgDB(fileId, list); //保存分享消息到消息列表
             
             SharePicture spLogic = new SharePicture(ChannelSelectActivity.this);
             // As with POI shares, neither outcome finishes the activity; both close the dialog
             // and show a toast.
             spLogic.setReqResultListener(new SharePicture.OnRespReceiveListener(){

                 @Override
                 public void onSuccess() {
                     dismissLoadDialog();
                     showToast(ChannelSelectActivity.this, R.string.share_success_tip);
                 }

                 @Override
                 public void onFail(ResponseHead resHead) {
                     dismissLoadDialog();
                     if(resHead == null){
                         showToast(ChannelSelectActivity.this, R.string.share_fail_tip);
                     } else {
                         showToast(ChannelSelectActivity.this, ErrorMessageUtil.getErrorMsg(ChannelSelectActivity.this, resHead));
                     }
                 }
             });
             
             PictureShareRequest request = new PictureShareRequest();
             // The request names the picture by the id the upload returned, not by its local path.
             request.setPictureId(fileId);
             request.setUserIdList(soList);
             spLogic.start(request);
         }
    }
    
    /**
     * Renders the filtered ChannelInfo list as icon-and-label cells and turns a tapped cell into
     * the right share action for the current shareType.
     */
    private class ChannelAdapter extends BaseAdapter{
        
        private List<ChannelInfo> mDataList;
        
        public ChannelAdapter(List<ChannelInfo> channelList){
            mDataList = channelList;
        }
        
        @Override
        public int getCount() {
            // A null list counts as zero items, so the grid shows nothing.
            return (mDataList != null ? mDataList.size() : 0);
        }
        
        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; OnItemClicked reads mDataList by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled: a new view is inflated only when there is none to reuse, and its
            // ViewHolder is kept in the tag so findViewById runs once per view.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_share_channel, null);
                holder.mImage = (ImageView) convertView.findViewById(R.id.item_share_channel_icon);
                holder.mName = (TextView)convertView.findViewById(R.id.item_share_channel_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChannelInfo dataItem = mDataList.get(position);
            holder.mImage.setImageResource(dataItem.iconId);
            holder.mName.setText(dataItem.channelLabel);
            return convertView;
        }
        
        private final class ViewHolder {
            ImageView mImage;
            TextView mName;
        }
        
        /**
         * Stores the tapped channel in shareChannel first, because mRouteShareListener reads that
         * field later, and then branches on shareType.
         */
        public void OnItemClicked(int position){
            ChannelInfo dataItem = mDataList.get(position);
            shareChannel = dataItem.channelType;
            
            // Chat and car channels open a picker for a result; the actual share starts in
            // onActivityResult.
            if(shareType == 1){ // share a position 
                switch(shareChannel){
                    case SHARE_CHANNEL_WECHAT_MOMENT:
                        sharePoiToWechatMoment();
                        break;
                    case SHARE_CHANNEL_WECHAT_FRIEND:
                        sharePoiToWechatFriend();
                        break;
                    case SHARE_CHANNEL_QQ_FRIEND:
                        sharePoiToQQFriend();
                        break;
                    case SHARE_CHANNEL_ROAD_PAL:
                        // The chat picker is opened with is_select_group set to true; its answer
                        // comes back under REQUEST_CODE_FOR_ROADPAL.
                        Intent intent = new Intent(ChannelSelectActivity.this, ShareUserListActivity.class);
                        intent.putExtra("is_select_group", true);
                        startActivityForResult(intent, REQUEST_CODE_FOR_ROADPAL);
                        break;
                    case SHARE_CHANNEL_MYCAR:
                        Intent carIntent = new Intent(ChannelSelectActivity.this, MyCarListActivity.class);
                        startActivityForResult(carIntent, REQUEST_CODE_FOR_MYCAR);
                        break;
                }
            } else if (shareType == 3){ //share a picture
            	// The picture branch has no car case, which matches initData dropping that channel
            	// for images.
            	switch(shareChannel){
                case SHARE_CHANNEL_WECHAT_MOMENT:
                	shareImageToWechatMoment();
                    break;
                case SHARE_CHANNEL_WECHAT_FRIEND:
                	shareImageToWechatFriend();
                    break;
                case SHARE_CHANNEL_QQ_FRIEND:
                	shareImageToQQFriend();
                    break;
                case SHARE_CHANNEL_ROAD_PAL:
                    Intent intent = new Intent(ChannelSelectActivity.this, ShareUserListActivity.class);
                    intent.putExtra("is_select_group", true);
                    startActivityForResult(intent, REQUEST_CODE_FOR_ROADPAL);
                	break;
                }
            } else { // share a route
                // This branch handles every shareType other than 1 and 3.
                switch (shareChannel) {
                    case SHARE_CHANNEL_WECHAT_MOMENT:
                    case SHARE_CHANNEL_WECHAT_FRIEND:
                    case SHARE_CHANNEL_QQ_FRIEND:
                        // Third-party route shares first ask the server for a share URL with user
                        // type "2" and no recipients; mRouteShareListener then passes the URL to
                        // the platform stored in shareChannel.
                        shareRoute(routeDetail.getRouteId(), "2", null);
                        break;
                    case SHARE_CHANNEL_ROAD_PAL:
                        Intent intent = new Intent(ChannelSelectActivity.this, ShareUserListActivity.class);
                        intent.putExtra("is_select_group", true);
                        startActivityForResult(intent, REQUEST_CODE_FOR_ROADPAL);
                        break;
                }
            }
        }
    }
    
    /**
     * One grid cell: the numeric channel type compared against the SHARE_CHANNEL constants, the
     * label text and the icon resource id.
     */
    private class ChannelInfo{
        
        public int channelType;
        
        public String channelLabel;

        public int iconId;
        
        public ChannelInfo(int type, String label, int iconId){
            channelType = type;
            channelLabel = label;
            this.iconId = iconId;
        }
    }
    
 // 写入地点分享的消息
    private void writePoiShareToMsgDB(final PoiInfoDetailEx poi, final List<MessageEntity> list) {
        // Writes nothing, and starts no thread, when the detail is null or there are no
        // recipients.
        if (poi != null && list != null && list.size() > 0) {
            // The database work runs on a new thread, so the insert loop stays off the UI thread;
            // nothing waits for it to finish.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    ChatInfoHistoryDBAdapter abAdapter = new ChatInfoHistoryDBAdapter(
                            ChannelSelectActivity.this);

                    LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(ChannelSelectActivity.this);
                    // The logged-in account key becomes the sender of every row.
                    String cUserId = mLoginDataAdapter.getAccountKey();

                    for (MessageEntity item : list) {
                        ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
                        chatInfoHistory.setThreadId(item.getThreadId());
                        // Each row is stored as an outgoing message that is already read, seen and
                        // successfully sent.
                        chatInfoHistory.setDispatcherType(String
                                .valueOf(DispatcherType.DISPATHER_TYPE_SEND
                                        .value()));
                        chatInfoHistory
                                .setReadFlag(String
                                        .valueOf(ChatInfoReadFlag.CHAT_READED
                                                .value()));
                        chatInfoHistory.setSeen(String
                                .valueOf(SeenFlag.SEENED.value()));
                        chatInfoHistory.setSender(cUserId);
                        chatInfoHistory.setSendStatus(String
                                .valueOf(SendStatus.SUCCESS.value()));
                        chatInfoHistory.setChatType(String
                                .valueOf(CommandType.COMMAND_TYPE_POI.value()));
                        // Content is the POI uid; the full detail goes into the data column as
                        // Gson JSON.
                        chatInfoHistory.setChatContent(poi.getUid());
                        Gson gsons = new Gson();
                        chatInfoHistory.setData(gsons.toJson(poi));
                        chatInfoHistory.setChatTime(FileUtils.getCurrentTime());
                        // isGroup is 1 for group chats and 0 otherwise; the thread id is taken
                        // from the recipient entry.
                        if (item.isGroupChat()) {
                            chatInfoHistory.setIsGroup(1);
                        } else {
                            chatInfoHistory.setIsGroup(0);
                        }
                        abAdapter.insertChatInfo(chatInfoHistory);
                    }
                    // The adapter is closed once, after all rows are inserted.
                    abAdapter.dbClose();
                }
            });
            thread.start();
        }
    }
    
    /**
     * 写入路线分享的消息
     */
    private void writeRouteShareToMsgDB(final GetRouteDetailResBodyEntity route, final List<MessageEntity> list) {
        // Nothing is written for third-party route shares, because they pass a null list.
        if (route != null && list != null && list.size() > 0 ){
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    ChatInfoHistoryDBAdapter abAdapter = new ChatInfoHistoryDBAdapter(
                            ChannelSelectActivity.this);

                    LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(ChannelSelectActivity.this);
                    String cUserId = mLoginDataAdapter.getAccountKey();

                    for (MessageEntity item : list) {
                        ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
                        chatInfoHistory.setThreadId(item.getThreadId());
                        chatInfoHistory.setDispatcherType(String
                                .valueOf(DispatcherType.DISPATHER_TYPE_SEND
                                        .value()));
                        chatInfoHistory
                                .setReadFlag(String
                                        .valueOf(ChatInfoReadFlag.CHAT_READED
                                                .value()));
                        chatInfoHistory.setSeen(String
                                .valueOf(SeenFlag.SEENED.value()));
                        chatInfoHistory.setSender(cUserId);
                        chatInfoHistory.setSendStatus(String
                                .valueOf(SendStatus.SUCCESS.value()));
                        chatInfoHistory.setChatType(String
                                .valueOf(CommandType.COMMAND_TYPE_ROUTE.value()));
                        // Content is the route id, and the whole route object goes into the data
                        // column as JSON.
                        chatInfoHistory.setChatContent(route.getRouteId());
                        Gson gsons = new Gson();
                        chatInfoHistory.setData(gsons.toJson(route));
                        chatInfoHistory.setChatTime(FileUtils.getCurrentTime());
                        if (item.isGroupChat()) {
                            chatInfoHistory.setIsGroup(1);
                        } else {
                            chatInfoHistory.setIsGroup(0);
                        }
                        abAdapter.insertChatInfo(chatInfoHistory);
                    }
                    abAdapter.dbClose();
                }
            });
            thread.start();
        }
    }
    
 // 写入位置分享的消息
    private void writePositionShareToMsgDB(final PoiInfo poi, final List<MessageEntity> list)
    {
        // Called only from the position fallback in sharePoiToRPFriend; a null POI or an empty
        // list skips the write.
        if (poi != null && list != null && list.size() > 0)
        {
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ChatInfoHistoryDBAdapter abAdapter = new ChatInfoHistoryDBAdapter(
                            ChannelSelectActivity.this);

                    LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(ChannelSelectActivity.this);
                    String cUserId = mLoginDataAdapter.getAccountKey();

                    for (MessageEntity item : list)
                    {
                        ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
                        chatInfoHistory.setThreadId(item.getThreadId());
                        chatInfoHistory
                                .setDispatcherType(String
                                        .valueOf(DispatcherType.DISPATHER_TYPE_SEND
                                                .value()));
                        chatInfoHistory
                                .setReadFlag(String
                                        .valueOf(ChatInfoReadFlag.CHAT_READED
                                                .value()));
                        chatInfoHistory.setSeen(String
                                .valueOf(SeenFlag.SEENED.value()));
                        chatInfoHistory.setSender(cUserId);
                        chatInfoHistory.setSendStatus(String
                                .valueOf(SendStatus.SUCCESS.value()));
                        // Position rows use ChatInfoType's location value, while POI and route
                        // rows use CommandType values.
                        chatInfoHistory.setChatType(String
                                .valueOf(ChatInfoType.CHAT_TYPE_LOCATION
                                        .value()));
                        // The position is stored as a JSON Location with address, coordinates as
                        // strings, the POI name and coordinate type "1", the same format the
                        // position request sends.
                        Location location = new Location();
                        location.setAddress(poi.address);
                        location.setLat(String
                                .valueOf(poi.location.latitude));
                        location.setLon(String
                                .valueOf(poi.location.longitude));
                        location.setName(poi.name);
                        location.setCoordinateType("1");
                        Gson gsons = new Gson();
                        chatInfoHistory.setChatContent(gsons.toJson(location));
                        chatInfoHistory
                                .setChatTime(FileUtils.getCurrentTime());
                        if (item.isGroupChat())
                        {
                            chatInfoHistory.setIsGroup(1);
                        }
                        else
                        {
                            chatInfoHistory.setIsGroup(0);
                        }
                        abAdapter.insertChatInfo(chatInfoHistory);
                    }
                    abAdapter.dbClose();
                }
            });
            thread.start();
        }
    }
    
    
    /**
     * write a message contain the shared picture to database
     */
    private void writePictureShareToMsgDB(final String picId, final List<MessageEntity> list) {
        // Needs a non-empty file id and at least one recipient; otherwise no thread is started.
        if(!FileUtils.isTextEmpty(picId) && list != null && list.size() > 0 ){
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    ChatInfoHistoryDBAdapter abAdapter = new ChatInfoHistoryDBAdapter(
                            ChannelSelectActivity.this);

                    LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(ChannelSelectActivity.this);
                    String cUserId = mLoginDataAdapter.getAccountKey();

                    for (MessageEntity item : list) {
                        ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
                        chatInfoHistory.setThreadId(item.getThreadId());
                        chatInfoHistory.setDispatcherType(String
                                .valueOf(DispatcherType.DISPATHER_TYPE_SEND
                                        .value()));
                        chatInfoHistory
                                .setReadFlag(String
                                        .valueOf(ChatInfoReadFlag.CHAT_READED
                                                .value()));
                        chatInfoHistory.setSeen(String
                                .valueOf(SeenFlag.SEENED.value()));
                        chatInfoHistory.setSender(cUserId);
                        chatInfoHistory.setSendStatus(String
                                .valueOf(SendStatus.SUCCESS.value()));
                        chatInfoHistory.setChatType(String
                                .valueOf(ChatInfoType.CHAT_TYPE_PHOTO
                                        .value()));
                        // Photo rows store only the server file id as content and set no data
                        // column.
                        chatInfoHistory.setChatContent(picId);
                        
                        chatInfoHistory.setChatTime(FileUtils.getCurrentTime());
                        if (item.isGroupChat()) {
                            chatInfoHistory.setIsGroup(1);
                        } else {
                            chatInfoHistory.setIsGroup(0);
                        }
                        abAdapter.insertChatInfo(chatInfoHistory);
                    }
                    abAdapter.dbClose();
                }
            });
            thread.start();
        }
    }
}
