/*
 * Lists road-traffic messages. Each row is inflated from the layout id given to the constructor.
 * initViewItem fills in the promoter, time, current position and road type, and builds a
 * horizontal strip of photos from the entity's list of picture paths. Each photo's size comes from
 * decoding only the image bounds through the ContentResolver, and files that cannot be opened are
 * skipped. Tapping a photo passes the file path stored in its tag to the listener set with
 * setReqResultListener, which is checked for null on each tap.
 */
package cn.sh.changxing.mobile.mijia.message.view.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.message.db.entity.RoadTrafficInfoMessageEntity;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 消息中心，路况信息消息Adapter类
 * 
 */
public class MessageRoadTrafficInfoAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * ListView数据Adapter源对象
     */
    private List<RoadTrafficInfoMessageEntity> mListData;

    /**
     * Layout布局对象
     */
    private LayoutInflater mInflater;

    /**
     * 加载的子布局ID
     */
    private int mResId;

    /**
     * resID must name a layout containing the promoter, time, address and road-type text views,
     * plus vp_road_traffic_info_photo and id_gallery, because initViewItem casts each of them.
     */
    public MessageRoadTrafficInfoAdapter(Context context, List<RoadTrafficInfoMessageEntity> data, int resID) {
        super();
        mContext = context;
        mListData = data;
        mResId = resID;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The size is read directly, so the list given to the constructor must be non-null.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoadTrafficInfoMessageEntity roadTrafficInfoMessageEntity = mListData.get(position);

        // A recycled row is reused; initViewItem rebuilds its photo strip and overwrites its
        // texts.
        if (convertView == null) {
            convertView = mInflater.inflate(mResId, parent, false);
        }

        initViewItem(convertView, roadTrafficInfoMessageEntity, position);

        return convertView;
    }

    /**
     * 初始化ListView中的item view内容
     * 
     * @param convertView
     * @param roadTrafficInfoMessageEntity
     * @param position
     */
    private void initViewItem(View convertView, RoadTrafficInfoMessageEntity roadTrafficInfoMessageEntity, int position) {
        convertView.findViewById(R.id.badge_view_message_type);
        TextView messagePromoter = (TextView) convertView.findViewById(R.id.txt_message_promoter);
        TextView postMessageTime = (TextView) convertView.findViewById(R.id.txt_message_time);
        TextView messageAddres = (TextView) convertView.findViewById(R.id.txt_from_address_name);
        TextView roadTrafficType = (TextView) convertView.findViewById(R.id.txt_road_traffic_info);
        HorizontalScrollView roadTrafficPhotoLayout = (HorizontalScrollView) convertView.findViewById(R.id.vp_road_traffic_info_photo);

        // getRoadPicList must return a non-null list; an empty list hides the whole photo strip.
        if (!roadTrafficInfoMessageEntity.getRoadPicList().isEmpty()) {

            LinearLayout gallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);
            // Clearing the gallery first stops a recycled row from keeping the photos of the
            // entity it showed before.
            gallery.removeAllViews();

            for (int i = 0; i < roadTrafficInfoMessageEntity.getRoadPicList().size(); i++) {
                // A new image view is created for each path on every bind. The click handler reads
                // the tag only at tap time, after the tag has been set below.
                final LazyImageView iv = new LazyImageView(mContext);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mIOnClickRoadTrafficPhotoListener != null) {
                            mIOnClickRoadTrafficPhotoListener.onClickedRoadTrafficPhoto(iv.getTag().toString());
                        }

                    }
                });
                // 只解码图片边界，取得图片宽高用于布局
                String filePath = roadTrafficInfoMessageEntity.getRoadPicList().get(i);
                Log.i("initViewItem", "filePath====" + filePath);
                Uri mUri = Uri.fromFile(new File(filePath));
                BitmapFactory.Options opts = new BitmapFactory.Options();
                ContentResolver cr = mContext.getContentResolver();
                // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills in
                // outWidth and outHeight.
                opts.inJustDecodeBounds = true;
                LinearLayout.LayoutParams lp = null;
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(cr.openInputStream(mUri), 16384);
                    BitmapFactory.decodeStream(in, null, opts);
                    Log.i("options", "width==" + opts.outWidth + "height===" + opts.outHeight);
                    // The view is sized to the image's own pixel dimensions, so a 640x480 file
                    // gets a 640x480-pixel view.
                    lp = new LinearLayout.LayoutParams(opts.outWidth, opts.outHeight);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally whether or not the decode succeeded; a
                    // stream that failed to open stays null and is not closed.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 图片文件不存在时跳过
                if (lp == null) {
                    continue;
                }

                // The first index gets no margin and every later index gets a 20-pixel left
                // margin. For three photos, that gives margins of 0, 20 and 20. The margin depends
                // on the list index, not on how many photos were actually added.
                if (i == 0) {
                    lp.setMargins(0, 0, 0, 0);
                    iv.setLayoutParams(lp);
                    gallery.addView(iv);
                } else {
                    lp.setMargins(20, 0, 0, 0);
                    iv.setLayoutParams(lp);
                    gallery.addView(iv);
                }

                iv.setImageURI(Uri.fromFile(new File(filePath)));
                // The tag holds the file path that the click handler hands to the listener.
                iv.setTag(filePath);

            }
            // The strip is made visible after the loop, even if every file was skipped.
            roadTrafficPhotoLayout.setVisibility(View.VISIBLE);
        } else {
            Log.i("MessageRoadTrafficInfoAdapter", "RoadPicList is null");
            roadTrafficPhotoLayout.setVisibility(View.GONE);
        }

        Log.i("MessagePointShareAdapter", "Promoter===" + roadTrafficInfoMessageEntity.getPromoter() + "==Time=="
                + roadTrafficInfoMessageEntity.getTime() + "==AddressName==" + roadTrafficInfoMessageEntity.getRoadMsgId());

        // The tv_promoter string resource is used as a format pattern, with the promoter as its
        // only argument.
        String promoter = String.format(mContext.getString(R.string.tv_promoter), roadTrafficInfoMessageEntity.getPromoter());
        messagePromoter.setText(promoter);
        postMessageTime.setText(FileUtils.formatTimeFromChat(roadTrafficInfoMessageEntity.getTime()));
        // The address view shows the entity's current position.
        messageAddres.setText(roadTrafficInfoMessageEntity.getCurrentPosition());
        roadTrafficType.setText(roadTrafficInfoMessageEntity.getRoadType());
    }

    /**
     * 回调接口，点击了路况照片后返回
     * 
     * 
     */
    public interface IOnClickRoadTrafficPhotoListener {
        /**
         * Receives the file path of the tapped photo, taken from that photo view's tag.
         */
        public void onClickedRoadTrafficPhoto(String photoPath);
    }

    /**
     * 点击路况照片回调接口
     */
    private IOnClickRoadTrafficPhotoListener mIOnClickRoadTrafficPhotoListener;

    /**
     * 设置结果回调接口方法
     * 
     * @param l
     */
    public void setReqResultListener(IOnClickRoadTrafficPhotoListener l) {
        // Replaces any earlier listener; passing null means taps on photos notify nobody.
        mIOnClickRoadTrafficPhotoListener = l;
    }
}
