/*
 * Binds a list of my-car message entities to list rows. getCount treats a null list as empty.
 * getView inflates the caller's row layout only when no recycled row is passed in, then fills four
 * text fields from the entity at that position. The numeric message type is mapped to a label by
 * getMessageTypeText, which reads string resources through the stored Context, and the time is
 * formatted by FileUtils.formatTimeFromChat. The list is kept by reference, so the adapter sees
 * changes the caller makes to it.
 */
package cn.sh.changxing.mobile.mijia.message.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.message.db.entity.MyCarMessageDBEntity;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.util.List;

/**
 * 消息中心，我的车辆消息Adapter类：每行显示消息类型、车牌、内容和时间
 * 
 */
public class MessageMyCarAdapter extends BaseAdapter {

    /**
     * 消息类型：1 违章预警，2 代驾管家，3 账单提醒，4 充值管家
     */
    private static final int VIOLATION = 1;
    private static final int DESIGNATED_DRIVING = 2;
    private static final int BILL = 3;
    private static final int RECHARGE_INFORMATION = 4;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * ListView数据Adapter源对象
     */
    private List<MyCarMessageDBEntity> mListData;

    /**
     * Layout布局对象
     */
    private LayoutInflater mInflater;

    /**
     * 加载的子布局ID
     */
    private int mResId;

    /**
     * resID is the row layout inflated in getView, and it must contain all four TextView ids
     * looked up there; a missing id gives a null view, and setText then fails.
     */
    public MessageMyCarAdapter(Context context, List<MyCarMessageDBEntity> data, int resID) {
        super();
        mContext = context;
        mListData = data;
        mResId = resID;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so ListView never calls getItem or getView, which both
        // index the list directly.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row; the ListView attaches it itself.
            convertView = mInflater.inflate(mResId, parent, false);
        }
        MyCarMessageDBEntity entity = mListData.get(position);

        // Views are looked up and all four fields are set on every call, so a recycled row never
        // keeps text from its earlier item.
        TextView messageType = (TextView) convertView.findViewById(R.id.txt_message_type);
        TextView carNumber = (TextView) convertView.findViewById(R.id.txt_message_car_number);
        TextView messageContent = (TextView) convertView.findViewById(R.id.txt_message_content);
        TextView postMessageTime = (TextView) convertView.findViewById(R.id.txt_message_time);

        messageType.setText(getMessageTypeText(entity.getMsgType()));
        carNumber.setText(entity.getCarNumber());
        messageContent.setText(entity.getMsgContent());
        postMessageTime.setText(FileUtils.formatTimeFromChat(entity.getTime()));
        return convertView;
    }

    /**
     * 消息类型的显示文字，未知类型为空
     */
    private String getMessageTypeText(int msgType) {
        // Example: msgType 3 gives the bill label, while 0 or 5 falls to default and the label is
        // blank.
        switch (msgType) {
        case VIOLATION:
            return mContext.getString(R.string.message_my_car_msg_type_violation);
        case DESIGNATED_DRIVING:
            return mContext.getString(R.string.message_my_car_msg_type_designated_driving);
        case BILL:
            return mContext.getString(R.string.message_my_car_msg_type_bill);
        case RECHARGE_INFORMATION:
            return mContext.getString(R.string.message_my_car_msg_type_recharge_information);
        default:
            return "";
        }
    }
}
