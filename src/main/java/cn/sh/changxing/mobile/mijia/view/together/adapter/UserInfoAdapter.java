/*
 * Supplies a list of chat members. Each member cell loads a portrait by user id and shows the
 * nickname, and when adding is allowed one extra cell after the last member shows an add icon. The
 * row layout is passed in by resource id and must contain the name and portrait views looked up in
 * getView. The add cell is recognised only by its position equalling the member count.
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
 * 聊天成员列表；可添加成员时，末尾多一个“添加”格。
 */
public class UserInfoAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<UserInfo> mUserInfoList;

    /**
     * true时末尾显示“添加”格
     */
    private boolean mCanAdd;

    private LayoutInflater mInflater;
    private int mResId;

    public UserInfoAdapter(Context context,
            List<UserInfo> listData,
            int res,
            boolean canAdd) {
        mContext = context;
        mUserInfoList = listData;
        mResId = res;
        mInflater = LayoutInflater.from(mContext);
        this.mCanAdd = canAdd;
    }

    @Override
    public int getCount() {
        // With adding allowed, three members give a count of 4, and the fourth cell (position 3)
        // is the add cell.
        return mCanAdd ? mUserInfoList.size() + 1 : mUserInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no backing member, so it returns null.
        return position < mUserInfoList.size() ? mUserInfoList.get(position) : null;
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
            // The caller-chosen layout is inflated here; it must hold both ids looked up below, or
            // the holder fields stay null.
            convertView = mInflater.inflate(mResId, parent, false);
            holder.mName = (TextView) convertView.findViewById(R.id.txt_sd_chat_user_info_name);
            holder.mPortrait = (LazyImageView) convertView.findViewById(R.id.iv_sd_chat_user_info_portrait);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may come from the add cell or from another member, so both branches set
        // the portrait and the name on every call.
        if (position == mUserInfoList.size()) {
            // “添加”格没有名字，清掉复用行留下的名字
            holder.mPortrait.setImageResource(R.drawable.pic_group_member_manager_add_member_normal);
            holder.mName.setText("");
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
