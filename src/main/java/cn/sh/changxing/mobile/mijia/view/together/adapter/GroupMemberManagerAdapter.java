/*
 * Feeds a list or grid of group members, each row showing a lazily loaded portrait and a nickname,
 * followed by one or two action cells drawn from fixed images. The number of cells depends on the
 * owner flag given at construction: an owner gets an add cell and a remove cell after the members,
 * anyone else gets only the add cell. getView tells these cells apart purely by comparing the
 * position with the member list size, and reuses rows through a holder kept in the view tag.
 */
package cn.sh.changxing.mobile.mijia.view.together.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.List;

/**
 * 成员管理列表；
 */
public class GroupMemberManagerAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * The member list is held by reference, so changes the caller makes to it appear only after
     * notifyDataSetChanged.
     */
    private List<UserInfo> mUserInfoList;

    private boolean mIsOwner;

    private LayoutInflater mInflater;
    /**
     * Row layout id supplied by the caller; it must contain the name and portrait ids that getView
     * looks up.
     */
    private int mResId;

    public GroupMemberManagerAdapter(Context context,
            List<UserInfo> listData,
            int res,
            boolean isOwner) {
        mContext = context;
        mUserInfoList = listData;
        mResId = res;
        mInflater = LayoutInflater.from(mContext);
        this.mIsOwner = isOwner;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mIsOwner) {// 群主可以添加成员和移除成员
            // Example: with 3 members an owner gets 5 cells, with add at position 3 and remove at
            // position 4; a non-owner gets 4 cells, with add at position 3.
            count = mUserInfoList.size() + 2;
        } else {
            count = mUserInfoList.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mUserInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(mResId, parent, false);
            holder.mName = (TextView) convertView.findViewById(R.id.txt_sd_chat_user_info_name);
            holder.mPortrait = (LazyImageView) convertView.findViewById(R.id.iv_sd_chat_user_info_portrait);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first extra position is the "add" cell and the next is the "remove" cell. Neither
        // shows a name, so the name is cleared before either is drawn.
        holder.mName.setText("");
        if (position == mUserInfoList.size()) {
            holder.mPortrait.setImageResource(R.drawable.pic_group_member_manager_add_member_normal);
        } else if (position == mUserInfoList.size() + 1) {
            holder.mPortrait.setImageResource(R.drawable.pic_group_member_manager_del_member_normal);
        } else {
            UserInfo entity = mUserInfoList.get(position);
            holder.mPortrait.loadImageById(entity.getUserId(), R.drawable.pic_sd_mate_private_letter_item_user_bg, true);
            holder.mName.setText(entity.getNickName());
        }
        return convertView;
    }

    private final class ViewHolder {
        LazyImageView mPortrait;
        TextView mName;
    }

}
