/*
 * Shows the start and destination names from the launching intent's extras. When both points have
 * coordinates, it also shows the straight-line distance between them. The exit button closes the
 * screen.
 */
package cn.sh.changxing.mobile.mijia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 导航界面：由BdNaviManagerAdapter在导航SDK算路成功(onJumpToNavigator)后启动，extras为SDK给出的导航参数
 * (起点、终点的名称和坐标，键见EXTRA_*)，显示起点、终点和直线距离，"结束导航"关闭本界面
 */
public class NavigatorActivity extends Activity implements View.OnClickListener {

	private static final String TAG = NavigatorActivity.class.getSimpleName();

	public static final String EXTRA_START_NAME = "start_name";
	public static final String EXTRA_START_LATITUDE = "start_latitude";
	public static final String EXTRA_START_LONGITUDE = "start_longitude";
	public static final String EXTRA_DEST_NAME = "end_name";
	public static final String EXTRA_DEST_LATITUDE = "end_latitude";
	public static final String EXTRA_DEST_LONGITUDE = "end_longitude";

	private TextView mStartName;
	private TextView mDestName;
	private TextView mDistance;
	private Button mExitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigator);
		initView();
		initData(getIntent().getExtras());
	}

	private void initView() {
		mStartName = (TextView) findViewById(R.id.ac_navigator_start_name);
		mDestName = (TextView) findViewById(R.id.ac_navigator_dest_name);
		mDistance = (TextView) findViewById(R.id.ac_navigator_distance);
		mExitButton = (Button) findViewById(R.id.ac_navigator_exit);
		mExitButton.setOnClickListener(this);
	}

	private void initData(Bundle configParams) {
		// Without extras, an error is logged and every view keeps its layout content.
		if (configParams == null) {
			Log.e(TAG, "initData(): no navigation parameters!");
			return;
		}
		// 起点名固定为"MyLocationData"(BdNaviManagerAdapter)，显示为"我的位置"
		String startName = configParams.getString(EXTRA_START_NAME);
		// A missing start name is also shown with the my-location text.
		if (startName == null || "MyLocationData".equals(startName)) {
			mStartName.setText(R.string.navigator_my_location);
		} else {
			mStartName.setText(startName);
		}
		mDestName.setText(configParams.getString(EXTRA_DEST_NAME));

		// Only the latitude keys are checked, and a missing longitude reads as 0.0 from getDouble;
		// when either latitude is absent, the distance view keeps its layout text.
		if (configParams.containsKey(EXTRA_START_LATITUDE) && configParams.containsKey(EXTRA_DEST_LATITUDE)) {
			LatLng start = new LatLng(configParams.getDouble(EXTRA_START_LATITUDE),
					configParams.getDouble(EXTRA_START_LONGITUDE));
			LatLng dest = new LatLng(configParams.getDouble(EXTRA_DEST_LATITUDE),
					configParams.getDouble(EXTRA_DEST_LONGITUDE));
			// The int cast drops the fraction before formatting; for example, 1234.9 becomes 1234.
			mDistance.setText(DistanceFormatStringUtils.formatDistance((int) DistanceUtil.getDistance(start, dest)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_navigator_exit:
			finish();
			break;
		default:
			break;
		}
	}
}
