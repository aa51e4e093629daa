/*
 * Binds chat history entries to rows of three kinds, system notices, sent messages and received
 * messages, and each kind has its own layout. setDataList supplies the entries, and
 * getItemViewType classifies each one by its sender marker and its numeric chat type. getView then
 * inflates or reuses the matching layout, hides every part through the ChatHolder, and shows and
 * fills only the part for that chat type: text, a photo, a voice icon, a map with one marker or a
 * trace of markers, or a route or place card. After filling the row, getView reattaches click
 * handlers that pass the row's entry to the listener set through setOnClickPrivateLetterListener,
 * sending avatar taps to the user-info callback and all other taps to the message callback.
 */
package cn.sh.changxing.mobile.mijia.view.together.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.SimpleTrace;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 对话页面内容适配器
 */
public class PrivateLetterAdapter extends BaseAdapter {

    private static MyLogger logger = MyLogger.getLogger(PrivateLetterAdapter.class.getSimpleName());

    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount()
     * minus 1.
     */
    private static final int MSG_TYPE_RECEIVE = 0;
    private static final int MSG_TYPE_SEND = 1;
    private static final int MSG_TYPE_SYSTEM = 2;

    private Context context = null;
    /**
     * Null until setDataList is first called; getCount reports 0 meanwhile, so the list asks for
     * no rows.
     */
    private List<ChatInfoHistoryEntity> chatList = null;
    private LayoutInflater inflater = null;
    /**
     * Shared parser for the location, route and place payloads that the entries store as JSON.
     */
    private Gson gson = new Gson();
    private IOnClickPrivateLetterListener mIOnClickPrivateLetterListener;

    public PrivateLetterAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces the whole list by reference and asks the attached views to redraw; passing null
     * empties the list view.
     */
    public void setDataList(List<ChatInfoHistoryEntity> list) {
        chatList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return chatList != null ? chatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ChatInfoHistoryEntity entity = chatList.get(position);
        // The chat type is stored as a decimal string; a value that is not an integer makes
        // Integer.valueOf throw NumberFormatException here.
        int chatType = Integer.valueOf(entity.getChatType());
        // 时间戳、类型13以及类型6~11的消息按系统消息显示
        if ("TIME_STAMP".equals(entity.getSender())
                || 13 == chatType
                || (chatType > 5 && chatType < 12)) {
            // Example: chat types 8 or 13, or a sender of TIME_STAMP, land here, while types 5 and
            // 12 fall through to send or receive depending on isSendType.
            return MSG_TYPE_SYSTEM;
        }
        return entity.isSendType() ? MSG_TYPE_SEND : MSG_TYPE_RECEIVE;
    }

    @Override
    public int getViewTypeCount() {

        // Must equal the number of distinct MSG_TYPE values so that the list keeps a separate
        // recycling pool for each layout.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are pooled per view type, so a non-null convertView here came from the
        // same layout as type.
        int type = getItemViewType(position);
        final ChatHolder chatHolder;
        if (convertView == null) {
            chatHolder = new ChatHolder();
            if (type == MSG_TYPE_SYSTEM) {
                // Inflated without a parent, so the root layout parameters in the XML are not
                // resolved against the list.
                convertView = inflater.inflate(R.layout.chat_system_item, null);
            } else if (type == MSG_TYPE_SEND) {
                convertView = inflater.inflate(R.layout.chat_send_item, null);
            } else {
                convertView = inflater.inflate(R.layout.chat_receive_item, null);
            }
            // All eleven parts are looked up in every layout. Each of the three layouts must
            // therefore contain every one of these ids, since later lines call setVisibility on
            // them without null checks.
            chatHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
            chatHolder.userImageView = (LazyImageView) convertView.findViewById(R.id.iv_user_image);
            chatHolder.mediaImageView = (LazyImageView) convertView.findViewById(R.id.iv_media);
            chatHolder.mBaiduMapView = (MapView) convertView.findViewById(R.id.bmapView_sd_chat_info_foot_print);
            chatHolder.mSoundImageView = (ImageView) convertView.findViewById(R.id.iv_chat_info_sound);
            chatHolder.mShowMapView = convertView.findViewById(R.id.v_show_map);
            chatHolder.mRouteDetail = (RelativeLayout) convertView.findViewById(R.id.rl_chat_info_route_detail);
            chatHolder.mRouteDetailTitle = (TextView) convertView.findViewById(R.id.txt_chat_info_route_detail_title);
            chatHolder.mRouteDetaildescription = (TextView) convertView
                    .findViewById(R.id.txt_chat_info_route_detail_description);
            chatHolder.mRouteDetailIco = (LazyImageView) convertView.findViewById(R.id.iv_chat_info_route_detail_icon);
            chatHolder.mStatusMark = (ImageView) convertView.findViewById(R.id.chat_send_item_status);
            convertView.setTag(chatHolder);
        } else {
            chatHolder = (ChatHolder) convertView.getTag();
        }
        // Every part is hidden before binding because a reused row may still show parts from an
        // earlier message; each branch below then reveals only the parts it fills.
        chatHolder.contentTextView.setVisibility(View.GONE);
        chatHolder.mediaImageView.setVisibility(View.GONE);
        chatHolder.mBaiduMapView.setVisibility(View.GONE);
        chatHolder.mSoundImageView.setVisibility(View.GONE);
        chatHolder.mShowMapView.setVisibility(View.GONE);
        chatHolder.mRouteDetail.setVisibility(View.GONE);
        chatHolder.mRouteDetailTitle.setVisibility(View.GONE);
        chatHolder.mRouteDetaildescription.setVisibility(View.GONE);
        chatHolder.mRouteDetailIco.setVisibility(View.GONE);
        chatHolder.mStatusMark.setVisibility(View.GONE);
        final ChatInfoHistoryEntity chatEntity = chatList.get(position);
        // The avatar is loaded by sender id for every type, system rows included.
        chatHolder.userImageView.loadImageById(chatEntity.getSender(),
                R.drawable.pic_sd_mate_private_letter_item_user_bg,
                true);
        if (type == MSG_TYPE_SYSTEM) {
            chatHolder.contentTextView.setVisibility(View.VISIBLE);
            // Example: a system entry with empty content becomes a time label on a transparent
            // background, while one with content shows that content on the system bubble
            // background.
            if (FileUtils.isTextEmpty(chatEntity.getChatContent())) {
                chatHolder.contentTextView.setText(FileUtils.formatTimeFromMessage(chatEntity.getChatTime()));
                chatHolder.contentTextView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            } else {
                chatHolder.contentTextView.setText(chatEntity.getChatContent());
                chatHolder.contentTextView.setBackgroundResource(R.drawable.pic_msg_item_system_bg);
            }
        } else {
            // Chat types are compared as strings against each ChatInfoType value rendered with
            // String.valueOf; a type that matches none of them falls through to the text branch at
            // the end.
            if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_STRING.value()))) {// 文字
                chatHolder.contentTextView.setText(chatEntity.getChatContent());
                chatHolder.contentTextView.setVisibility(View.VISIBLE);
            } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_PHOTO.value()))) {// 图片
                // For photos, the content string is handed to the lazy loader as its id, and
                // pic_default is shown until the image loads.
                String filePath = chatEntity.getChatContent();
                logger.i("FilePath==========" + filePath);
                chatHolder.mediaImageView.setVisibility(View.VISIBLE);

                chatHolder.mediaImageView.loadImageById(filePath, R.drawable.pic_default, false);
            } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))) {// 语音消息
                String filePath = chatEntity.getChatContent();
                logger.i("FilePath==========" + filePath);
                // Voice entries only reveal the sound icon; tapping the icon passes the entry to
                // the message callback.
                chatHolder.mSoundImageView.setVisibility(View.VISIBLE);
            } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_LOCATION.value()))) {// 位置
                // Gson returns null for null or empty content, and in that case the row body shows
                // nothing.
                Location location = gson.fromJson(chatEntity.getChatContent(), Location.class);
                if (location != null) {
                    chatHolder.mBaiduMapView.setVisibility(View.VISIBLE);
                    chatHolder.mShowMapView.setVisibility(View.VISIBLE);
                    // The scale and zoom controls are hidden and the map's child at index 1 is
                    // removed, leaving a bare preview.
                    chatHolder.mBaiduMapView.showScaleControl(false);
                    chatHolder.mBaiduMapView.showZoomControls(false);
                    removeBaiduLogoView(chatHolder.mBaiduMapView);
                    final BaiduMap mBaiduMap = chatHolder.mBaiduMapView.getMap();
                    final UiSettings uiSettings = mBaiduMap.getUiSettings();
                    // Latitude and longitude arrive as strings; a non-numeric value makes
                    // Double.valueOf throw.
                    final LatLng point = new LatLng(Double.valueOf(location.getLat()), Double.valueOf(location.getLon()));
                    final BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.pic_sd_route_map_icon);
                    final OverlayOptions option = new MarkerOptions().position(point)
                            .icon(bitmap);
                    // Overlays from an earlier bind are cleared first, because the map is reused
                    // across rows.
                    mBaiduMap.clear();
                    mBaiduMap.addOverlay(option);
                    // Centres on the point over 1000 ms, and the loaded callback repeats the move
                    // so that it also applies once the map finishes loading.
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point), 1000);
                    mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

                        @Override
                        public void onMapLoaded() {
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point), 1000);
                        }
                    });
                    // Gestures are turned off so the preview cannot be panned or zoomed; taps
                    // still reach the map click listener set below.
                    uiSettings.setAllGesturesEnabled(false);
                }
            } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SEND_CAR_MODE.value()))) {// 车机模式
                chatHolder.contentTextView.setText(chatEntity.getChatContent());
                chatHolder.contentTextView.setVisibility(View.VISIBLE);
            } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_FOOT_PRINT.value()))) {// 行车轨迹
                chatHolder.mBaiduMapView.setVisibility(View.VISIBLE);
                chatHolder.mShowMapView.setVisibility(View.VISIBLE);
                chatHolder.mBaiduMapView.showScaleControl(false);
                chatHolder.mBaiduMapView.showZoomControls(false);
                removeBaiduLogoView(chatHolder.mBaiduMapView);
                final BaiduMap mBaiduMap = chatHolder.mBaiduMapView.getMap();
                final UiSettings uiSettings = mBaiduMap.getUiSettings();
                mBaiduMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                new MarkerOptions();
                Gson gson = new Gson();
                // The content is a JSON array of trace points; a null result skips the loop and
                // leaves the bounds builder without points.
                List<SimpleTrace> traceList = gson.fromJson(chatEntity.getChatContent(),
                        new TypeToken<List<SimpleTrace>>() {
                        }.getType());
                LatLng latLng = null;
                if (traceList != null) {
                    for (SimpleTrace trace : traceList) {
                        // Points missing either coordinate are skipped; each remaining point
                        // widens the bounds and gets its own marker.
                        if (!FileUtils.isTextEmpty(trace.getLat()) && !FileUtils.isTextEmpty(trace.getLon())) {
                            latLng = new LatLng(Double.valueOf(trace.getLat()), Double.valueOf(trace.getLon()));
                            builder = builder.include(latLng);
                            logger.i("LatLngBounds===" + latLng);
                            OverlayOptions markOptions =
                                    new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.pic_sd_route_map_icon));
                            mBaiduMap.addOverlay(markOptions);
                        }
                    }
                }
                final LatLngBounds latlngBounds = builder.build();
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // 加载足迹时实际图片宽高：
                int width = dm.widthPixels - 200;
                int heigt = (int) (185 * dm.density);
                final MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, width, heigt);
                logger.d("加载足迹实际宽度：" + width + "实际高度：" + heigt);
                // The fit is animated now and again when the map finishes loading, the same
                // pattern used for a single location.
                mBaiduMap.animateMapStatus(u);
                mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        mBaiduMap.animateMapStatus(u);
                    }
                });
                uiSettings.setAllGesturesEnabled(false);
            } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_ROUTE.value()))) {// 分享路书
                // Route and place cards read the separate data field, not the chat content.
                GetRouteDetailResBodyEntity entity =
                        gson.fromJson(chatEntity.getData(), GetRouteDetailResBodyEntity.class);
                if (entity != null) {
                    chatHolder.mRouteDetail.setVisibility(View.VISIBLE);
                    // The icon stays hidden when the cover image is empty, so the card shows only
                    // the title and the description.
                    if (!TextUtils.isEmpty(entity.getRouteFaceImg())) {
                        chatHolder.mRouteDetailIco.loadImageById(entity.getRouteFaceImg(), R.drawable.pic_default, false);
                        chatHolder.mRouteDetailIco.setVisibility(View.VISIBLE);
                    }
                    StringBuilder sb = new StringBuilder();
                    // The title joins the route name and the duration with a space; the duration
                    // is the routeDuration string filled with the route's duration value.
                    sb.append(entity.getRouteName()).append(" ").append(getRouteDuration(entity.getRouteDuration()));
                    chatHolder.mRouteDetailTitle.setText(sb.toString());
                    chatHolder.mRouteDetaildescription.setText(entity.getRouteSummary());
                    chatHolder.mRouteDetailTitle.setVisibility(View.VISIBLE);
                    chatHolder.mRouteDetaildescription.setVisibility(View.VISIBLE);
                }
            } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_POI.value()))) {// 分享设施
                PoiInfoDetailEx entity = gson.fromJson(chatEntity.getData(), PoiInfoDetailEx.class);
                if (entity != null) {
                    chatHolder.mRouteDetail.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(entity.getImageUrl())) {
                        // Place images go through the bordered loader, which is also given the
                        // place uid.
                        chatHolder.mRouteDetailIco.loadImageWithBorder(entity.getImageUrl(),
                                R.drawable.pic_default,
                                entity.getUid());
                        chatHolder.mRouteDetailIco.setVisibility(View.VISIBLE);
                    }
                    chatHolder.mRouteDetailTitle.setText(entity.getPoiName());
                    chatHolder.mRouteDetaildescription.setText(entity.getAddress());
                    chatHolder.mRouteDetailTitle.setVisibility(View.VISIBLE);
                    chatHolder.mRouteDetaildescription.setVisibility(View.VISIBLE);
                }
            } else {// 文字
                // Any chat type not matched above falls back to plain text.
                chatHolder.contentTextView.setText(chatEntity.getChatContent());
                chatHolder.contentTextView.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are set on every bind, not only on inflation, so that each one captures this
        // row's chatEntity; otherwise a recycled view would report the entry it was first bound
        // to.
        chatHolder.contentTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mIOnClickPrivateLetterListener != null) {
                    mIOnClickPrivateLetterListener.onClickedPrivateLetterForMessage(chatEntity);
                }
            }
        });
        chatHolder.mediaImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIOnClickPrivateLetterListener != null) {
                    mIOnClickPrivateLetterListener.onClickedPrivateLetterForMessage(chatEntity);
                }
            }
        });

        // The map listener is set even when the map is hidden; taps on a map point of interest
        // return false and are not forwarded.
        chatHolder.mBaiduMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                if (mIOnClickPrivateLetterListener != null) {
                    mIOnClickPrivateLetterListener.onClickedPrivateLetterForMessage(chatEntity);
                }
            }
        });
        chatHolder.mShowMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnClickPrivateLetterListener != null) {
                    mIOnClickPrivateLetterListener.onClickedPrivateLetterForMessage(chatEntity);
                }
            }
        });

        chatHolder.mRouteDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIOnClickPrivateLetterListener != null) {
                    mIOnClickPrivateLetterListener.onClickedPrivateLetterForMessage(chatEntity);
                }
            }
        });

        // Only the avatar routes to the user-info callback; every other part routes to the message
        // callback.
        chatHolder.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnClickPrivateLetterListener != null) {
                    mIOnClickPrivateLetterListener.onClickedPrivateLetterForUserInfo(chatEntity);
                }
            }
        });
        chatHolder.mSoundImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIOnClickPrivateLetterListener != null) {
                    mIOnClickPrivateLetterListener.onClickedPrivateLetterForMessage(chatEntity);
                }
            }
        });
        // The failure mark shows only on sent rows whose status matches SendStatus.FAIL; the reset
        // above keeps it hidden in every other case.
        if (type == MSG_TYPE_SEND && chatEntity.getSendStatus().equals(String.valueOf(SendStatus.FAIL.value()))) {
            chatHolder.mStatusMark.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Removes the MapView's child at index 1 when one exists, and leaves the view unchanged
     * otherwise.
     */
    private void removeBaiduLogoView(MapView mapView) {
        if (mapView.getChildAt(1) != null) {
            mapView.removeViewAt(1);
        }
    }

    /**
     * The listener may be set or replaced at any time, because each click reads the field at that
     * moment; while it is null, taps do nothing.
     */
    public void setOnClickPrivateLetterListener(IOnClickPrivateLetterListener listener) {
        mIOnClickPrivateLetterListener = listener;
    }

    /**
     * Callbacks for taps on a chat row: one for the sender avatar, and one for the message body in
     * any of its forms.
     */
    public interface IOnClickPrivateLetterListener {
        public void onClickedPrivateLetterForUserInfo(ChatInfoHistoryEntity entity);

        public void onClickedPrivateLetterForMessage(ChatInfoHistoryEntity entity);
    }

    /**
     * Caches the part lookups for one inflated row; it is stored as the row's tag, so reuse skips
     * findViewById.
     */
    private class ChatHolder {
        private LazyImageView userImageView;
        private LazyImageView mediaImageView;
        private TextView contentTextView;
        private MapView mBaiduMapView;
        private View mShowMapView;
        private ImageView mSoundImageView;
        private RelativeLayout mRouteDetail;
        private TextView mRouteDetailTitle;
        private TextView mRouteDetaildescription;
        private LazyImageView mRouteDetailIco;
        private ImageView mStatusMark;
    }

    /**
     * Fills the routeDuration string resource with the given duration text through String.format.
     */
    private String getRouteDuration(String cost) {
        return String.format(context.getResources().getString(R.string.routeDuration), cost);
    }

}
