/*
 * Supplies the rows of a route list. Each row shows a cover image loaded by id, a route name, a
 * duration in days, and an optional label picked from the route's flag string. Data arrives
 * through upateListData, which replaces the list and asks the attached list view to redraw.
 * getCount, getItem and getView all read that list, so it must be set before the list first draws.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDRouteListAdapter extends BaseAdapter {

    private List<RouteEntity> mList;
    private Context mContex;

    private Animation animation;
    private Map<Integer, Boolean> isFrist;


    public SDRouteListAdapter(Context context) {
        super();
       animation = AnimationUtils.loadAnimation(context, R.animator.list_anim);
        isFrist = new HashMap<Integer, Boolean>();
        mContex = context;
    }

    @Override
    public int getCount() {
        // mList stays null until upateListData has been called, so the list must be supplied
        // before the adapter is asked for its count.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LazyImageView bkImag = null;
        // Only the image view is cached, as the row's tag, so a recycled row skips that lookup.
        // The three text views are still found on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContex).inflate(R.layout.item_sd_route_list, parent, false);
            bkImag = (LazyImageView) convertView.findViewById(R.id.route_list_imag);

            convertView.setTag(bkImag);
        } else {
            bkImag = (LazyImageView) convertView.getTag();
        }

        TextView newFlag = (TextView) convertView.findViewById(R.id.new_route_flag);
        TextView name = (TextView) convertView.findViewById(R.id.route_list_name);
        TextView days = (TextView) convertView.findViewById(R.id.route_list_days);
        // A null entry blanks the name and days and hides the flag, so a recycled row does not
        // keep text from the route it showed before.
        if (mList.get(position)!=null) {
            bkImag.loadImageById(mList.get(position).getRouteCoverId(), R.drawable.pic_default, false);
        } else {
            newFlag.setVisibility(View.GONE);
            name.setText("");
            days.setText("");
            return convertView;
        }

        String strNewFlag =mList.get(position).getRouteNewFlag();
        // Flag "1" shows the new label, "0" the hot label and "2" the cold label. Any other value,
        // null included, hides the label, because equals is called on the literal.
        if ("1".equals(strNewFlag)) {
            newFlag.setVisibility(View.VISIBLE);
            newFlag.setText(mContex.getResources().getString(R.string.txt_route_flag_new));
        } else if ("0".equals(strNewFlag)) {
            newFlag.setVisibility(View.VISIBLE);
            newFlag.setText(mContex.getResources().getString(R.string.txt_route_flag_hot));
        }else if ("2".equals(strNewFlag)) {
            newFlag.setVisibility(View.VISIBLE);
            newFlag.setText(mContex.getResources().getString(R.string.txt_route_flag_cold));
        } else {
            newFlag.setVisibility(View.GONE);
        }

        name.setText(mList.get(position).getRouteName());
        // The duration is followed by the day character, so a duration of 3 shows as "3天".
        days.setText(""+mList.get(position).getRouteDuration()+"天");

        return convertView;
    }

    public void upateListData(List<RouteEntity> list) {
        // The caller's list is kept by reference, and notifyDataSetChanged makes the view ask for
        // its count and rows again.
        mList = list;
        notifyDataSetChanged();
    }
}
