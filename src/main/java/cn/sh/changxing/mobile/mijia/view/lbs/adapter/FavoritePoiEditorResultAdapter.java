/*
 * Lists favorite addresses for editing: each row shows a number, the favorite name, the address, a
 * checkbox and a delete button. Checked state is read from a caller-owned map keyed by POI name.
 * The adapter never writes to that map; checkbox changes and delete taps are only reported to the
 * listener. setData just swaps references, so the list redraws only after notifyDataSetChanged is
 * called.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.interfaces.IFavoriteAddrEditorOnClickListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritePoiEditorResultAdapter extends BaseAdapter {
    /**
     * Receives check changes and delete taps; events are dropped while it is null.
     */
    private IFavoriteAddrEditorOnClickListListener mIFavoriteAddrEditorOnClickListListener;
    /**
     * Replaced by the constructor argument, which may be null; the bind code checks for null.
     */
    private Map<String, Boolean> mCheckStatusMap = new HashMap<String, Boolean>();
    private LayoutInflater mInflater;
    /**
     * Row layout id; it must contain all four child views looked up in initViewItem.
     */
    private int mResId;
    /**
     * Must be non-null, because getCount reads its size directly.
     */
    List<FavoriteAddrEntity> mData;

    public FavoritePoiEditorResultAdapter(LbsActivity resultActivity, List<FavoriteAddrEntity> data, Map<String, Boolean> checkStatusMap,
            int resId) {
        mData = data;
        mInflater = LayoutInflater.from(resultActivity);
        mResId = resId;
        mCheckStatusMap = checkStatusMap;
    }

    public void setIFavoriteAddrEditorOnClickListListener(IFavoriteAddrEditorOnClickListListener data) {
        this.mIFavoriteAddrEditorOnClickListListener = data;
    }

    @Override
    public int getCount() {
        // Throws if the list is null.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * <p>Title: setData</p>
     * <p>Parameters：</p> <ul>
     * <li>@param data</li>
     * <li>@param checkStatusMap</li>
     * </ul>
     * @return void
     */
    public void setData(List<FavoriteAddrEntity> data, Map<String, Boolean> checkStatusMap) {
        // Does not redraw on its own, so the caller must follow it with notifyDataSetChanged.
        mData = data;
        mCheckStatusMap = checkStatusMap;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The entity is final so the listeners created during binding can capture it.
        final FavoriteAddrEntity entity = (FavoriteAddrEntity) getItem(position);
        View view;
        if (convertView == null) {
            view = mInflater.inflate(mResId, parent, false);
        } else {
            view = convertView;
        }

        initViewItem(view, entity, position);

        return view;
    }

    /**
     * Runs on every bind, replacing all listeners so a recycled row reports events for its current
     * entity.
     */
    public void initViewItem(View view, final FavoriteAddrEntity entity, int position) {

        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.favorite_edite_checkbox);
        TextView name = (TextView) view.findViewById(R.id.favorite_edite_result_name);
        TextView mAddress = (TextView) view.findViewById(R.id.favorite_edite_address);
        ImageButton mDeleteButton = (ImageButton) view.findViewById(R.id.favorite_edite_delete_button);

        //根据position设置数字编号
        int num = position + 1;
        // Numbers are 1-based, so position 0 shows as "1." followed directly by the favorite name.
        String numString = num + ".";
        //设置编号+收藏名称
        name.setText(numString + entity.getFavoriteName());
        //设置地址
        mAddress.setText(entity.getAddr());

        //点击整行时切换选择框状态
        view.setOnClickListener(new View.OnClickListener() {

            // Tapping anywhere on the row toggles the checkbox, which in turn fires the change
            // listener below.
            @Override
            public void onClick(View v) {
                if (checkbox.isChecked()) {
                    checkbox.setChecked(false);
                } else {
                    checkbox.setChecked(true);
                }
            }
        });

        //设置选择状态
        checkbox.setOnCheckedChangeListener(null);
        // The old listener was detached just before this, so restoring state from the map does not
        // report a change for the previous entity of a recycled row. The map is keyed by POI name,
        // not favorite name, and a missing key shows as unchecked.
        if (mCheckStatusMap != null && mCheckStatusMap.get(entity.getPoiName()) != null) {
            boolean checkStatusModify = mCheckStatusMap.get(entity.getPoiName());
            checkbox.setChecked(checkStatusModify);
        } else {
            checkbox.setChecked(false);
        }

        //checkbox的选择状态变化事件，即CompoundButton
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Attached only after the state is restored, so only user-driven changes reach the
            // listener.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIFavoriteAddrEditorOnClickListListener != null) {
                    mIFavoriteAddrEditorOnClickListListener.onOnCheckedChangeListener(entity, isChecked);
                }
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIFavoriteAddrEditorOnClickListListener != null) {
                    // The delete tap passes the current checked state along with the entity.
                    mIFavoriteAddrEditorOnClickListListener.onClickDeleteListener(entity, checkbox.isChecked());
                }
            }
        });
    }

}
