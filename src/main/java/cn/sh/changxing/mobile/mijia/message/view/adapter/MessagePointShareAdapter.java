/*
 * Lists shared-location messages. Each row is inflated from the layout id given to the constructor
 * and filled with the promoter, formatted time and address of the PointMessageEntity at that
 * position. No holder is kept, so the row's text views are looked up again on every bind.
 */
package cn.sh.changxing.mobile.mijia.message.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.message.db.entity.PointMessageEntity;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.util.List;

/**
 * 消息中心，分享POI消息Adapter类
 * 
 */
public class MessagePointShareAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * ListView数据Adapter源对象
     */
    private List<PointMessageEntity> mListData;

    /**
     * Layout布局对象
     */
    private LayoutInflater mInflater;

    /**
     * 加载的子布局ID
     */
    private int mResId;

    /**
     * resID must name a layout that contains txt_message_promoter, txt_message_time and
     * txt_from_address_name, because initViewItem casts each of them to TextView.
     */
    public MessagePointShareAdapter(Context context, List<PointMessageEntity> data, int resID) {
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
        PointMessageEntity pointMessageEntity = mListData.get(position);

        // A recycled row is reused as is; initViewItem overwrites all three texts, so no content
        // from an earlier position remains.
        if (convertView == null) {
            convertView = mInflater.inflate(mResId, parent, false);
        }

        initViewItem(convertView, pointMessageEntity, position);

        return convertView;
    }

    /**
     * 初始化ListView中的item view内容
     * 
     * @param convertView
     * @param pointMessageEntity
     * @param position
     */
    private void initViewItem(View convertView, final PointMessageEntity pointMessageEntity,
            int position) {
        TextView messagePromoter = (TextView) convertView.findViewById(R.id.txt_message_promoter);
        TextView postMessageTime = (TextView) convertView.findViewById(R.id.txt_message_time);
        TextView messageContent = (TextView) convertView.findViewById(R.id.txt_from_address_name);

        Log.i("MessagePointShareAdapter", "Promoter===" + pointMessageEntity.getPromoter() + "==Time=="
                + pointMessageEntity.getTime() + "==AddressName==" + pointMessageEntity.getAddress());

        // The tv_promoter string resource is used as a format pattern, with the promoter as its
        // only argument.
        String promoter = String.format(mContext.getString(R.string.tv_promoter), pointMessageEntity.getPromoter());
        messagePromoter.setText(promoter);
        postMessageTime.setText(FileUtils.formatTimeFromChat(pointMessageEntity.getTime()));
        // The address text goes into the view whose id is txt_from_address_name.
        messageContent.setText(pointMessageEntity.getAddress());
    }

}
