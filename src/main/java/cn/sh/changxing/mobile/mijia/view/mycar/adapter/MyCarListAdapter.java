/*
 * Binds a list of MyCarInfo items to car rows, each showing the license text, the car name and a
 * bound or unbound label. An edit-mode flag swaps that label for a checkbox and a delete button.
 * Ticking the checkbox writes straight into the item's checked flag, and tapping delete hands the
 * row position to the listener given at construction. Row views are reused through a ViewHolder
 * kept in each view's tag. setData only stores the list, while setEditMode also refreshes it.
 */
package cn.sh.changxing.mobile.mijia.view.mycar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;

import java.util.List;

/**
 * “我的车辆”列表的适配器类。
 * 
 */
public class MyCarListAdapter extends BaseAdapter {
    
    /**
     * When true, rows show the checkbox and delete button instead of the bind status; it is
     * changed only through setEditMode, which also refreshes the list.
     */
    private boolean isEditMode = false;
    
    /**
     * Receives the row position when a delete button is tapped; it is set once in the constructor.
     */
    private OnDeleteBtnClickListener mListener = null;
    
    private Context mContext = null;
    
    /**
     * Stays null until setData is called, and getCount reports zero rows while it is null.
     */
    private List<MyCarInfo> mDataList = null;

    /**
     * Implemented by the owner of the list to act on a delete tap; it gets the position in the
     * data list, not the item itself.
     */
    public interface OnDeleteBtnClickListener {
        
        /**
         * 删除按钮点击的监听器
         * 
         * @param pos
         */
        abstract void onClick(int pos);
        
    }
    
    public MyCarListAdapter(Context context, OnDeleteBtnClickListener listener) {
        mContext = context;
        mListener = listener;
    }
    
    @Override
    public int getCount() {
        
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        
        return mDataList.get(position);
    }

    /**
     * Every row reports the same id 0.
     */
    @Override
    public long getItemId(int position) {
        
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        
        ViewHolder mViewHolder = null;
        // A fresh row is inflated once, and its child views are looked up and cached in a
        // ViewHolder stored as the view's tag; reused rows fetch that holder instead of searching
        // again.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mycar, parent, false);

            mViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_mycar_frag_chk);
            mViewHolder.mLicenseNoTv = (TextView) convertView.findViewById(R.id.tv_mycar_frag_license);
            mViewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_mycar_frag_name);
            mViewHolder.mMaintDescTv = (TextView) convertView.findViewById(R.id.tv_mycar_frag_desc);
            mViewHolder.mBindStatusTv = (TextView) convertView.findViewById(R.id.tv_mycar_frag_bind_status);
            mViewHolder.mDeleteBtn = (ImageButton) convertView.findViewById(R.id.btn_mycar_frag_delete);

            convertView.setTag(mViewHolder);
            
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Declared final so the checkbox listener below can capture it and write the checked state
        // back to this exact item.
        final MyCarInfo info = mDataList.get(position);
        
        // 复用视图时先解除旧的监听，避免设置选中状态时修改上一条数据
        mViewHolder.mCheckBox.setOnCheckedChangeListener(null);
        updateViewData(mViewHolder, info);
        
        // Outside edit mode only the bind status shows; in edit mode it becomes INVISIBLE rather
        // than GONE, so it still takes up its space while the checkbox and delete button are
        // shown.
        if (!isEditMode) {
            mViewHolder.mCheckBox.setVisibility(View.GONE);
            mViewHolder.mBindStatusTv.setVisibility(View.VISIBLE);
            mViewHolder.mDeleteBtn.setVisibility(View.GONE);
        } else {
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
            mViewHolder.mBindStatusTv.setVisibility(View.INVISIBLE);
            mViewHolder.mDeleteBtn.setVisibility(View.VISIBLE);
        }
        
        // Attached only after updateViewData has set the checked state, so that change made in
        // code is not written back; from here on only user taps update the item.
        mViewHolder.mCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                
                info.setChecked(isChecked);
            }
        });

        // Passes the position captured for this call; a reused view gets a new listener on each
        // bind, so the position matches the row currently shown.
        mViewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                mListener.onClick(position);
            }
        });
        
        return convertView;
    }
    
    private void updateViewData(ViewHolder mViewHolder, MyCarInfo info) {
        // The checkbox state comes from the item, so ticks survive view reuse while scrolling.
        mViewHolder.mCheckBox.setChecked(info.isChecked());
        StringBuilder sb = new StringBuilder();
                
        // The license text joins the region part and the number with no separator, skipping either
        // one when empty; for example 沪 and A12345 give 沪A12345, and two empty parts give empty
        // text.
        if (!TextUtils.isEmpty(info.getLicenseBelong())) {
            sb.append(info.getLicenseBelong());
        }
        
        if (!TextUtils.isEmpty(info.getLicenseNumber())) {
            sb.append(info.getLicenseNumber());
        }

        mViewHolder.mLicenseNoTv.setText(sb);
        mViewHolder.mNameTv.setText(info.getCarName());
        // The maintenance description is hidden on every row.
        mViewHolder.mMaintDescTv.setVisibility(View.GONE);
        
        // Only the exact string "0" counts as unbound and is shown in the warning color; any other
        // value, null included, is shown as bound in gray.
        if ("0".equals(info.getBindFlg())) {
            mViewHolder.mBindStatusTv.setText("未绑定");
            mViewHolder.mBindStatusTv.setTextColor(
                    mContext.getResources().getColor(
                            R.color.mycar_text_warning_color));
        } else {
            mViewHolder.mBindStatusTv.setText("已绑定");
            mViewHolder.mBindStatusTv.setTextColor(
                    mContext.getResources().getColor(
                            R.color.common_sub_text_gray));
        }
    }
    
    /**
     * 设置绑定的数据
     * @param list
     */
    public void setData(List<MyCarInfo> list) {
        
        // Only swaps the reference and requests no refresh, so the caller has to trigger one, for
        // example through setEditMode or notifyDataSetChanged.
        mDataList = list;
    }
    
    /**
     * 设置“编辑模式”标志。
     * @param isEditMode
     */
    public void setEditMode(boolean isEditMode) {
        
        this.isEditMode = isEditMode;
        // Rebinds the visible rows so the visibility rules of the new mode take effect.
        notifyDataSetChanged();
    }
    
    /**
     * 为了提高效率，列表项的可视组件保存在ViewHolder内。
     */
    class ViewHolder {
        
        /** 选择框 **/
        CheckBox mCheckBox;
        
        /** 车牌号（号牌种类＋号牌号码） **/
        TextView mLicenseNoTv;
        
        /** 昵称 **/
        TextView mNameTv;
        
        /** 维护描述 **/
        TextView mMaintDescTv;
        
        /** 绑定 **/
        TextView mBindStatusTv;
        
        /** 删除按钮 **/
        ImageButton mDeleteBtn;
    }
}
