/*
 * Fills the rows of the message-center list. getView inflates list_item_message only when no
 * recycled row is given, and keeps the row's views in a ViewHolder stored as the row's tag.
 * initViewItem then fills those views from the MessageEntity at that position. My-car and system
 * messages show a fixed drawable portrait, while chat messages load a portrait by group id or by
 * promoter user id. For any other command type, only the time is refreshed and the badge is
 * hidden. setDataList swaps the backing list and makes the ListView query getCount and getView
 * again.
 */
package cn.sh.changxing.mobile.mijia.message.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupInfoDetail;
import cn.sh.changxing.mobile.mijia.message.entity.MessageCategory;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.mobile.mijia.view.widget.BadgeView;

import java.util.List;

/**
 * 消息中心，列表Adapter类
 * 
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * ListView数据Adapter源对象
     */
    private List<MessageEntity> mListData;

    /**
     * layout布局对象
     */
    private LayoutInflater mInflater;

    /***
     * 构造方法
     * 
     * @param context
     * @param data
     */
    public MessageAdapter(Context context, List<MessageEntity> data) {
        super();
        // The list reference is kept as given, not copied, so the adapter reads the caller's list
        // on every getCount and getView call.
        mContext = context;
        mListData = data;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Replaces the backing list and notifies observers so the ListView rebuilds its visible rows;
     * passing null yields an empty list because getCount then returns 0.
     */
    public void setDataList(List<MessageEntity> list) {
        mListData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView shows nothing instead of calling
        // getView.
        return (mListData != null) ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes order or
        // size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // 当前位置的消息对象
        MessageEntity messageEntity = mListData.get(position);
        // A null convertView means there is no recycled row to reuse. Inflating with attachToRoot
        // false lets the ListView add the row to itself.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_message, parent, false);
            viewHolder.poraitView = (LazyImageView) convertView.findViewById(R.id.badge_view_message_type);
            viewHolder.messageType = (TextView) convertView.findViewById(R.id.txt_message_type);
            viewHolder.postMessageTime = (TextView) convertView.findViewById(R.id.txt_message_time);
            viewHolder.messageContent = (TextView) convertView.findViewById(R.id.txt_from_message);
            // The badge is created in code rather than found in the layout; initViewItem later
            // anchors it to the portrait with setTargetView.
            viewHolder.badgeView = new BadgeView(mContext);
            // Storing the holder as the tag lets the recycled-row branch below reuse the found
            // views without calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initViewItem(viewHolder, messageEntity);

        return convertView;
    }

    /*
     * 内部类，用于保存item中的View
     */
    private class ViewHolder {
        LazyImageView poraitView;
        TextView messageType;
        TextView postMessageTime;
        TextView messageContent;// 消息主体

        BadgeView badgeView;
    }

    /**
     * 初始化ListView中的item view内容
     * 
     * @param holder
     * @param messageEntity
     */
    private void initViewItem(ViewHolder holder, MessageEntity messageEntity) {

        // The badge is hidden first because the holder may come from a recycled row that was
        // showing a count.
        holder.badgeView.setVisibility(View.GONE);

        holder.postMessageTime.setText(FileUtils.formatTimeFromChat(messageEntity.getPostTime()));

        if (messageEntity.getCommondType() == MessageCategory.CATEGORY_MYCAR) {// 我的车辆
            holder.poraitView.setImageResource(R.drawable.pic_msg_portrait_mycar);
            // The tag holds the drawable resource id that was just set, recording which fixed icon
            // the portrait shows.
            holder.poraitView.setTag(R.drawable.pic_msg_portrait_mycar);

            holder.messageType.setText(messageEntity.getType());
            holder.messageContent.setText(messageEntity.getMessageContent());

            // The badge appears only for a positive count; zero or a negative count keeps it
            // hidden from the reset above. For example, a count of 3 shows a badge of 3 aligned
            // right on the portrait with no margins.
            if (messageEntity.getCount() > 0) {
                Log.i("MessageAdapter", "CommondType==" + messageEntity.getCommondType()
                        + "===messageEntity.getCount()===" + messageEntity.getCount());
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setBackgroundResource(R.drawable.message_main_list_view_num_bg);
                holder.badgeView.setBadgeCount(messageEntity.getCount());
                holder.badgeView.setTargetView(holder.poraitView);
                holder.badgeView.setBadgeGravity(Gravity.RIGHT);
                holder.badgeView.setBadgeMargin(0, 0, 0, 0);
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        } else if (messageEntity.getCommondType() == MessageCategory.CATEGORY_SYSTEM) {// 系统消息
            holder.poraitView.setImageResource(R.drawable.pic_msg_portrait_system);
            holder.poraitView.setTag(R.drawable.pic_msg_portrait_system);

            holder.messageType.setText(messageEntity.getType());
            holder.messageContent.setText(messageEntity.getMessageContent());

            if (messageEntity.getCount() > 0) {
                Log.i("MessageAdapter", "CommondType==" + messageEntity.getCommondType()
                        + "===messageEntity.getCount()===" + messageEntity.getCount());
                holder.badgeView.setBackgroundResource(R.drawable.message_main_list_view_num_bg);
                holder.badgeView.setBadgeCount(messageEntity.getCount());
                holder.badgeView.setTargetView(holder.poraitView);
                holder.badgeView.setBadgeGravity(Gravity.RIGHT);
                holder.badgeView.setBadgeMargin(0, 0, 0, 0);
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        } else if (messageEntity.getCommondType() == MessageCategory.CATEGORY_CHAT) {// 聊天消息
            // In the chat branch the badge is anchored before the portrait loads, whether or not a
            // count is shown.
            holder.badgeView.setTargetView(holder.poraitView);

            GroupInfoDetail groupInfoDetail = messageEntity.getGroupInfoDetail();

            if (messageEntity.isGroupChat()) {// 群聊消息
                // A group chat without group details still loads, with an empty id and pic_default
                // as the fallback drawable.
                if (groupInfoDetail != null) {
                    holder.poraitView.loadImageById(messageEntity.getGroupInfoDetail().getGroupId(),
                            R.drawable.pic_default, false, true);
                } else {
                    holder.poraitView.loadImageById("", R.drawable.pic_default, false, true);
                }
            } else {// 个人聊天消息
                // A private chat uses the promoter's user id and the three-argument overload, so
                // getPromoter must not return null here.
                holder.poraitView.loadImageById(messageEntity.getPromoter().getUserId(), R.drawable.pic_default,
                        true);
            }

            holder.messageType.setText(messageEntity.getType());
            holder.messageContent.setText(messageEntity.getMessageContent());
            Log.e("TTTTTTT","消息内容为："+messageEntity.getMessageContent());
            // The badge rule is the same as for the other categories: it is shown only when the
            // count is above zero.
            if (messageEntity.getCount() > 0) {
                Log.i("MessageAdapter", "CommondType==" + messageEntity.getCommondType()
                        + "===messageEntity.getCount()===" + messageEntity.getCount());
                holder.badgeView.setBackgroundResource(R.drawable.message_main_list_view_num_bg);
                holder.badgeView.setBadgeCount(messageEntity.getCount());
                holder.badgeView.setBadgeGravity(Gravity.RIGHT);
                holder.badgeView.setBadgeMargin(0, 0, 0, 0);
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
