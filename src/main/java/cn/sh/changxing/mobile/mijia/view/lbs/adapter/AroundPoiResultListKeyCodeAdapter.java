/*
 * Shows a fixed array of key-code strings as rows inflated from a caller-given layout, which must
 * contain txt_around_poi_result_key_code. Tapping a row forwards its trimmed text to the listener
 * set through setAroundPoiResultTypeListener. The first entry is drawn in a different color from
 * the rest.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

/**
 * 关于周边搜索结果键码列表的ListView GridView Adapter
 *
 */
public class AroundPoiResultListKeyCodeAdapter extends BaseAdapter {

    /**
     * Must be non-null because getCount reads its length directly.
     */
    private String[] keyCodes;
    private Context mContext;

    /**
     * Row layout id, inflated for each new row.
     */
    private int mResId;
    private LayoutInflater mInflater;

    /**
     * <p>Title: 构造函数</p>
     * @param context
     * @param listData
     * @param resId
     */
    public AroundPoiResultListKeyCodeAdapter(Context context,
            String[] listData, int resId) {
        this.mContext = context;
        this.keyCodes = listData;
        this.mResId = resId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return keyCodes.length;
    }

    @Override
    public Object getItem(int position) {
        return keyCodes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The key is read before view handling so binding gets the entry for this exact position.
        String keyCode = keyCodes[position];

        View view = null;
        if (convertView == null) {
            view = mInflater.inflate(mResId, parent, false);
        } else {
            view = convertView;
        }

        // Binding runs for new and recycled views alike, so the text, click listener and color
        // always match the current position.
        initViewItem(view, keyCode, position);

        return view;
    }

    /**
     * <p>Title: initViewItem</p>
     * <p>Description: 初始化视图</p>
     * <p>Parameters：</p> <ul>
     * <li>@param view</li>
     * <li>@param keyCode</li>
     * <li>@param position</li>
     * </ul>
     * @return void
     */
    public void initViewItem(View view, String keyCode, int position) {
        // Looked up on every bind because this adapter keeps no view holder.
        final TextView txtKeyCode = (TextView) view.findViewById(R.id.txt_around_poi_result_key_code);
        txtKeyCode.setText(keyCode);

        //设置Adapter的监听器
        txtKeyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (mOnClickListener != null) {
                    TextView textView = (TextView) v;
                    // Sends the displayed text trimmed rather than the raw array entry, so
                    // surrounding spaces never reach the listener.
                    mOnClickListener.onItemOnClick(textView.getText().toString().trim());
                }
            }
        });

        Log.i("AroundPoiResultListKeyCodeAdapter", "keyCode====" + keyCode);

        // Both branches set a color, so a recycled row that once showed position 0 does not keep
        // the highlight.
        if (position == 0) {
            txtKeyCode.setTextColor(mContext.getResources().getColor(R.color.sd_mate_item_btn_text_color));
        } else {
            txtKeyCode.setTextColor(mContext.getResources().getColor(R.color.btn_cancel_normal_color));
        }

    }

    /**
     * Read at click time, so a listener set after the rows are bound still receives clicks.
     */
    private IitemOnClickListener mOnClickListener;

    public void setAroundPoiResultTypeListener(IitemOnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * <p>Description: 周边搜索结果键值类型接口</p>
     */
    public interface IitemOnClickListener {
        /**
         * <p>Title: onItemOnClick</p>
         * <p>Parameters：</p> <ul>
         * <li>@param keyCode</li>
         * </ul>
         * @return void
         */
        public void onItemOnClick(String keyCode);

    }
}
