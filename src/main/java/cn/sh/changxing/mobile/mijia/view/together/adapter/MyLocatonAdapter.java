/*
 * Lists locations, each row showing a name and an address, with one row marked as selected. The
 * selected index is kept in mPosition, which starts at 0 and is changed from outside through
 * setAdapterPosition. getView reuses or inflates a row, and initViewItem fills it, checking and
 * showing the radio button only on that index.
 */
package cn.sh.changxing.mobile.mijia.view.together.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import java.util.List;

/**
 * 位置列表适配器
 */
public class MyLocatonAdapter extends BaseAdapter {

    private Context context = null;
    private List<Location> chatList = null;
    private LayoutInflater mInflater;
    private int mResId;
    /**
     * Index of the selected row; the first row is selected until setAdapterPosition changes it,
     * and a value outside the list selects nothing.
     */
    private int mPosition = 0;

    public MyLocatonAdapter(Context context, List<Location> list, int res) {
        this.context = context;
        this.chatList = list;
        this.mInflater = LayoutInflater.from(this.context);
        mResId = res;
    }

    @Override
    public int getCount() {
        return chatList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        Location entity = chatList.get(position);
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
     * 子View界面赋值
     */
    private void initViewItem(View view, Location entity, int position) {
        TextView poiName = (TextView) view.findViewById(R.id.txt_location_name);
        TextView poiAddres = (TextView) view.findViewById(R.id.txt_location_addres);
        RadioButton rb = (RadioButton) view.findViewById(R.id.rb_location_selected);
        poiName.setText(entity.getName());
        poiAddres.setText(entity.getAddress());
        // Both branches set the checked state and the visibility because a recycled row may still
        // carry the other state. Example: with mPosition 2, only row 2 shows a checked button, and
        // rows 0, 1 and 3 hide theirs.
        if (position == mPosition) {
            rb.setChecked(true);
            rb.setVisibility(View.VISIBLE);
        } else {
            rb.setChecked(false);
            rb.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the index; rows redraw with the new selection once notifyDataSetChanged is
     * called.
     */
    public void setAdapterPosition(int position) {
        this.mPosition = position;
    }
}
