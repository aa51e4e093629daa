/*
 * Binds system message entities to rows of one fixed layout. Each row shows the content and the
 * formatted time, and shows a link line only when the entity has a URL. A null list counts as zero
 * rows. Rows are recycled through convertView, so every call rewrites the content, the time and
 * the link visibility.
 */
package cn.sh.changxing.mobile.mijia.message.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.message.db.entity.SystemMessageEntity;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.util.List;

/**
 * 消息中心，系统消息Adapter类：每行显示消息内容和时间，有链接时一并显示
 * 
 */
public class MessageSystemAdapter extends BaseAdapter {

    /**
     * ListView数据Adapter源对象
     */
    private List<SystemMessageEntity> mListData;

    /**
     * Layout布局对象
     */
    private LayoutInflater mInflater;

    /**
     * The context is used only to get the inflater and is not kept.
     */
    public MessageSystemAdapter(Context context, List<SystemMessageEntity> data) {
        super();
        mListData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_message_system_share, parent, false);
        }
        SystemMessageEntity entity = mListData.get(position);

        TextView messageContent = (TextView) convertView.findViewById(R.id.txt_message_content);
        TextView postMessageTime = (TextView) convertView.findViewById(R.id.txt_message_time);
        TextView linkUrl = (TextView) convertView.findViewById(R.id.txt_message_link);

        messageContent.setText(entity.getMsgContent());
        postMessageTime.setText(FileUtils.formatTimeFromChat(entity.getTime()));
        // 复用的行两个分支都要设定可见性
        if (FileUtils.isTextEmpty(entity.getLinkUrl())) {
            linkUrl.setVisibility(View.GONE);
        } else {
            linkUrl.setVisibility(View.VISIBLE);
            // Text is set only in the visible branch; a GONE row may keep an older link text, but
            // that text is never shown.
            linkUrl.setText(entity.getLinkUrl());
        }
        return convertView;
    }
}
