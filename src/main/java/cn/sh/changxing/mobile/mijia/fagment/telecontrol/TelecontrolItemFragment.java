/*
 * Fragment page that inflates a layout with four clickable text views and holds a car-info object
 * given to its constructor. Once the activity exists it finds the four views and registers itself
 * as their click listener, so all their clicks arrive at its single onClick.
 */
package cn.sh.changxing.mobile.mijia.fagment.telecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;

public class TelecontrolItemFragment extends BaseFragment implements View.OnClickListener {
    private MyCarInfo mCarInfo;
    private TextView mAirCondition;
    private TextView mCarLock;
    private TextView mCarLight;
    private TextView mWhistle;

    /**
     * The framework recreates fragments through this no-argument constructor, so a recreated
     * instance starts with null car info.
     */
    public TelecontrolItemFragment() {
    }

    public TelecontrolItemFragment(MyCarInfo mCarInfo) {
        this.mCarInfo = mCarInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's container layout params are not applied,
        // and the view is not attached here. The fragment framework attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_item_telecontrol, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView() in initView returns the inflated root rather
        // than null.
        initView();
    }

    private void initView() {
        View rootView = getView();
        mAirCondition = (TextView)rootView.findViewById(R.id.fragment_item_telecontrol_air_condition);
        mAirCondition.setOnClickListener(this);
        mCarLock = (TextView)rootView.findViewById(R.id.fragment_item_telecontrol_car_lock);
        mCarLock.setOnClickListener(this);
        mCarLight = (TextView)rootView.findViewById(R.id.fragment_item_telecontrol_car_light);
        mCarLight.setOnClickListener(this);
        mWhistle = (TextView)rootView.findViewById(R.id.fragment_item_telecontrol_whistle);
        mWhistle.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                return;
        }
    }
}
