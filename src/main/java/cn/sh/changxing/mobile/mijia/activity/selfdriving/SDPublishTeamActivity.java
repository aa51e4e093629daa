/*
 * Lets the user publish a travel team for one route. The route id and name arrive as intent
 * extras. The start and return dates are picked one at a time in CalenderActivity, and the typed
 * description is sent with both dates and the current location as a PublishTeamRequest. The start
 * date must be picked first, and a later start date clears a return date that falls before it.
 * publishTeam checks the inputs, disables the publish button and starts PublishTeamHttp, whose two
 * callbacks this activity implements: success finishes with RESULT_OK, and failure re-enables the
 * button and shows an error.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.CalenderActivity;
import cn.sh.changxing.mobile.mijia.calender.CalenderItem;
import cn.sh.changxing.mobile.mijia.cloud.together.http.PublishTeamHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.PublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.PublishTeamResponse;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 发布结伴：为"routeId"的路线选择出发、返回日期(CalenderActivity)，填写说明后发布；发布成功时以RESULT_OK返回
 */
public class SDPublishTeamActivity extends BaseActivity implements View.OnClickListener,
		PublishTeamHttp.IOnRespReceivePublishTeamListener {

	private static MyLogger logger = MyLogger.getLogger(SDPublishTeamActivity.class
			.getSimpleName());

	/**
	 * Request codes that tell onActivityResult which of the two date fields the picked day belongs
	 * to.
	 */
	private static final int REQUEST_CODE_START_DATE = 1;
	private static final int REQUEST_CODE_END_DATE = 2;

	private ImageButton mBackButton;
	private TextView mPublishButton;
	private TextView mRouteNameText;
	private TextView mStartDateText;
	private TextView mEndDateText;
	private TextView mLocationText;
	private EditText mTeamInfoEdit;

	private String mRouteId;
	private String mRouteName;
	/**
	 * Null until the user picks a day. publishTeam refuses to send while either date is null, and
	 * mEndDate is reset to null when a newer start date passes it.
	 */
	private Calendar mStartDate;
	private Calendar mEndDate;
	/**
	 * Created in setControlObject with this activity as its result listener, and cancelled in
	 * onDestroy.
	 */
	private PublishTeamHttp mPublishTeamHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_publish_team);
		Intent intent = getIntent();
		mRouteId = intent.getStringExtra("routeId");
		mRouteName = intent.getStringExtra("routeName");
		getControlObject();
		setControlObject();
	}

	private void getControlObject() {
		mBackButton = (ImageButton) findViewById(R.id.sd_publish_team_back);
		mPublishButton = (TextView) findViewById(R.id.sd_publish_team_publish);
		mRouteNameText = (TextView) findViewById(R.id.sd_publish_team_route_name);
		mStartDateText = (TextView) findViewById(R.id.sd_publish_team_start_date);
		mEndDateText = (TextView) findViewById(R.id.sd_publish_team_end_date);
		mLocationText = (TextView) findViewById(R.id.sd_publish_team_location);
		mTeamInfoEdit = (EditText) findViewById(R.id.sd_publish_team_info);
	}

	private void setControlObject() {
		mBackButton.setOnClickListener(this);
		mPublishButton.setOnClickListener(this);
		mStartDateText.setOnClickListener(this);
		mEndDateText.setOnClickListener(this);
		mRouteNameText.setText(mRouteName);
		// The location line is filled once at creation and stays as laid out if no location is
		// known yet. publishTeam reads the location again at send time.
		BDLocation location = CXApplication.getInstance().getCurrentLocation();
		if (location != null) {
			mLocationText.setText(location.getAddrStr());
		}
		mPublishTeamHttp = new PublishTeamHttp(this, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sd_publish_team_back:
			finish();
			break;
		case R.id.sd_publish_team_start_date:
			// The start date picker opens from today, while the return date picker below opens
			// from the chosen start date.
			startCalender(REQUEST_CODE_START_DATE, Calendar.getInstance(),
					getString(R.string.sd_publish_team_start_date), false);
			break;
		case R.id.sd_publish_team_end_date:
			// 返回日期从出发日期开始选择
			if (mStartDate == null) {
				Toast.makeText(this, R.string.sd_publish_team_select_start_date_first, Toast.LENGTH_SHORT).show();
			} else {
				startCalender(REQUEST_CODE_END_DATE, mStartDate,
						getString(R.string.sd_publish_team_end_date), true);
			}
			break;
		case R.id.sd_publish_team_publish:
			publishTeam();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens CalenderActivity for a result, passing the first selectable day as the Calendar extra
	 * "startDate", the screen title, and isEnd to mark a return-date pick; requestCode comes back
	 * unchanged to onActivityResult.
	 */
	private void startCalender(int requestCode, Calendar startDate, String title, boolean isEnd) {
		Intent intent = new Intent(this, CalenderActivity.class);
		intent.putExtra("startDate", startDate);
		intent.putExtra("title", title);
		intent.putExtra("isEnd", isEnd);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, leaves both dates unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		CalenderItem item = (CalenderItem) data.getSerializableExtra("CalenderItem");
		if (item == null) {
			return;
		}
		Calendar date = Calendar.getInstance();
		// clear() wipes the time fields that getInstance() filled with the current time, so stored
		// dates are midnight values and before() compares whole days only.
		date.clear();
		// CalenderItem carries the date as strings with a 1-based month, while Calendar months are
		// 0-based: item month "3" becomes month 2, which is March. A non-numeric string throws
		// NumberFormatException.
		date.set(Integer.parseInt(item.year), Integer.parseInt(item.month) - 1,
				Integer.parseInt(item.dayOfMonth));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (requestCode == REQUEST_CODE_START_DATE) {
			mStartDate = date;
			mStartDateText.setText(format.format(date.getTime()));
			// 出发日期晚于已选的返回日期时，返回日期需要重选
			if (mEndDate != null && mEndDate.before(mStartDate)) {
				mEndDate = null;
				mEndDateText.setText("");
			}
		} else if (requestCode == REQUEST_CODE_END_DATE) {
			mEndDate = date;
			mEndDateText.setText(format.format(date.getTime()));
		}
	}

	/**
	 * 发布结伴：日期和说明都填写后发送请求
	 */
	private void publishTeam() {
		String teamInfo = mTeamInfoEdit.getText().toString().trim();
		if (mStartDate == null || mEndDate == null) {
			Toast.makeText(this, R.string.sd_publish_team_date_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (teamInfo.length() == 0) {
			Toast.makeText(this, R.string.sd_publish_team_info_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// 服务器时间格式 yyyyMMddHHmmss：出发日的开始到返回日的结束
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		PublishTeamRequest request = new PublishTeamRequest();
		request.setRouteId(mRouteId);
		// Each date is sent as yyyyMMddHHmmss covering whole days: the start date gets time 000000
		// and the return date 235959. A team leaving and returning on the same day therefore still
		// spans that whole day.
		request.setStartTime(format.format(mStartDate.getTime()) + "000000");
		request.setEndTime(format.format(mEndDate.getTime()) + "235959");
		request.setTeamInfo(teamInfo);
		// The location is optional; with no current location the request is sent without one.
		BDLocation bdLocation = CXApplication.getInstance().getCurrentLocation();
		if (bdLocation != null) {
			Location location = new Location();
			location.setName(bdLocation.getAddrStr());
			location.setAddress(bdLocation.getAddrStr());
			location.setLat(String.valueOf(bdLocation.getLatitude()));
			location.setLon(String.valueOf(bdLocation.getLongitude()));
			request.setLocation(location);
		}
		// Disabled so repeated taps cannot send a second request while one is pending. Only
		// onFailPublishTeam turns it back on, since success closes the screen.
		mPublishButton.setEnabled(false);
		mPublishTeamHttp.start(request);
	}

	@Override
	public void onSuccessPublishTeam(PublishTeamResponse response) {
		logger.d("onSuccessPublishTeam");
		Toast.makeText(this, R.string.sd_publish_team_success, Toast.LENGTH_SHORT).show();
		// RESULT_OK without data is the caller's only sign that a team was published.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailPublishTeam(ResponseHead head) {
		mPublishButton.setEnabled(true);
		String strErr;
		// With no response head there is no server error to translate, so a generic
		// publish-failure text is shown.
		if (head != null) {
			strErr = ErrorMessageUtil.getErrorMsg(this, head);
		} else {
			strErr = getString(R.string.sd_publish_team_fail);
		}
		logger.d("onFailPublishTeam:" + strErr);
		Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Cancels any publish request still pending before the activity is torn down.
		mPublishTeamHttp.cancel();
		super.onDestroy();
	}
}
