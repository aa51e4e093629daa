/*
 * Looks up traffic violations for one car and lists each violation detail, or shows a prompt text
 * instead of the list. The car comes from one of three sources: a car number in the intent,
 * resolved through GetMyCarDetail; province, licence and engine numbers passed directly; or a car
 * picked in MyCarListActivity and returned through onActivityResult. Every path ends in
 * startPackageServiceReq, and the IllegalQueryReq callbacks post their UI work through a static
 * Handler. The last result is kept across recreation so the list can be rebuilt without querying
 * again.
 */
package cn.sh.changxing.mobile.mijia.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.share.MyCarListActivity;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarDetail;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.illegalquery.IllegalQueryReq;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryResEntity;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryResOffenceDetailList;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryResOffenceList;
import cn.sh.changxing.mobile.mijia.model.mycar.DetailInfoResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.illegalquery.adapter.ResultViwAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.ArrayList;

public class IllegalQueryActivity extends BaseActivity implements View.OnClickListener,
		IllegalQueryReq.OnIllegalQueryReqListener {
	public static final String ACTION_NAME_QUERY = "cn.sh.cx.mobile.CarInfoResult";
	public static final String ACTION_NAME_QUERY_CARD_NUMBER = "cn.sh.cx.mobile.CarInfoResult.cardNumber";

	/**
	 * Intent extra keys for the direct query path; PROVINCE decides whether that path is taken.
	 */
	public static final String PROVINCE = "province";
	public static final String CAR_LICENSE_NO = "carLicenseNo";
	public static final String CAR_ENGINE_NO = "carEngineNo";

	private TextView mtvPrompt;
	private ImageButton mReturnBtn;
	private IllegalQueryResEntity mIllegalQueryResEntity;

	// 车牌号
	private String mCarNumber;
	// Loading对话框
	protected DialogLoading mProgressDialog;

	// 请求查违章信息
	private IllegalQueryReq mIllegalQueryReq;
	/**
	 * Callbacks are run on this handler's looper thread instead of the thread that delivered them.
	 */
	private static Handler sHandler = new Handler();

	private ListView mListViewResult;
	private ResultViwAdapter mResultViwAdapter;
	// 获取车辆详情
	private GetMyCarDetail mLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_illegal_query_car_info_result);
		getControlObjects();
		setControlObjects();
		initData(getIntent(), savedInstanceState);
	}

	private void initData(Intent intent, Bundle savedInstanceState) {
		// A recreated activity only redraws the saved result; a null one shows the error prompt
		// and sends no new request.
		if (savedInstanceState != null) {
			mIllegalQueryResEntity = savedInstanceState.getParcelable("Bundle");
			updateUI(mIllegalQueryResEntity);
		} else if (intent != null) {
			mCarNumber = intent.getStringExtra("carNumber");
			if (FileUtils.isTextEmpty(mCarNumber)) {
				String province = intent.getStringExtra(PROVINCE);
				String carLicenseNo = intent.getStringExtra(CAR_LICENSE_NO);
				String carEngineNo = intent.getStringExtra(CAR_ENGINE_NO);
				// Without a province, the user is sent to pick a car instead of querying.
				if (FileUtils.isTextEmpty(province)) {
					getCarData();
				} else {
					startPackageServiceReq(province, carLicenseNo, carEngineNo);
				}
			} else {
				// A car number takes priority over the direct query extras, which are then
				// ignored.
				mLogic = new GetMyCarDetail(new OnMyCarDetailLisener());
				mLogic.start(mCarNumber);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is treated as a car pick, whatever the request code; a cancelled pick or a
		// missing car closes this screen.
		if (resultCode == RESULT_OK) {
			MyCarInfo car = data.getParcelableExtra("car_detail");
			if (car == null) {
				finish();
				return;
			}
			showLoadDialog();
			startPackageServiceReq(car.getLicenseBelong(), car.getLicenseNumber(), car.getEngineNumber());
		} else {
			finish();
		}
	}

	private void getCarData() {
		Intent intent = new Intent(this, MyCarListActivity.class);
		// Tells MyCarListActivity it was opened for selection; 1002 is also the request code used
		// here.
		intent.putExtra("request_code", 1002);
		startActivityForResult(intent, 1002);

	}

	private void startPackageServiceReq(String province, String carLicenseNo, String carEngineNo) {
		// The dialog is shown before validation, so the invalid-input branch has to dismiss it
		// again.
		showLoadDialog();
		// All three values are required; if any is empty the parameter error prompt appears and no
		// request is sent.
		if (FileUtils.isTextEmpty(province) || FileUtils.isTextEmpty(carLicenseNo)
				|| FileUtils.isTextEmpty(carEngineNo)) {
			setPromptInfo(R.string.illegal_query_prompt_param_error);
			dismissLoadDialog();
			return;
		}
		// Created lazily and reused; this activity is both its context and its result listener.
		if (mIllegalQueryReq == null) {
			mIllegalQueryReq = new IllegalQueryReq(this, this);
		}
		mIllegalQueryReq.startPackageServiceReq(province, carLicenseNo, carEngineNo);
	}

	private void getControlObjects() {
		mReturnBtn = (ImageButton) findViewById(R.id.bt_back);
		mReturnBtn.setOnClickListener(this);
		mtvPrompt = (TextView) findViewById(R.id.tv_prompt);
		mListViewResult = (ListView) findViewById(R.id.lv_resuilt_info);
	}

	private void setControlObjects() {
		mResultViwAdapter = new ResultViwAdapter(this);
		mListViewResult.setAdapter(mResultViwAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key "Bundle" must match the one read in initData.
		outState.putParcelable("Bundle", mIllegalQueryResEntity);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void showLoadDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(this);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(R.string.illegal_query_doing));
			mProgressDialog.setCancelable(true);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void dismissLoadDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

	}

	@Override
	public void onSuccess(final IllegalQueryResEntity result) {
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissLoadDialog();
				mIllegalQueryResEntity = result;
				updateUI(result);
			}
		});
	}

	private void updateUI(IllegalQueryResEntity result) {
		// A null result shows the general error prompt, the same text used by onFail.
		if (result == null) {
			setPromptInfo(R.string.illegal_query_prompt_error);
			return;
		}

		ArrayList<IllegalQueryResOffenceDetailList> data = new ArrayList<IllegalQueryResOffenceDetailList>();
		ArrayList<IllegalQueryResOffenceList> offenceList = result.getOffenceList();
		if (offenceList == null || offenceList.isEmpty()) {
			setPromptInfo(R.string.illegal_query_prompt_no_illega);
			return;
		}
		// Flattens every offence's detail list into one list; offences without details are
		// skipped.
		for (IllegalQueryResOffenceList offence : offenceList) {
			ArrayList<IllegalQueryResOffenceDetailList> detailList = offence.getOffenceDetailList();
			if (detailList == null || detailList.isEmpty()) {
				continue;
			}
			for (IllegalQueryResOffenceDetailList detail : detailList) {
				data.add(detail);
			}
		}
		// Offences that all have empty detail lists count as no violations.
		if (data.isEmpty()) {
			setPromptInfo(R.string.illegal_query_prompt_no_illega);
		} else {
			mtvPrompt.setVisibility(View.GONE);
			mListViewResult.setVisibility(View.VISIBLE);
			mResultViwAdapter.setDataAdapter(data);
		}
	}

	/**
	 * Makes the prompt and the result list mutually exclusive on screen.
	 */
	private void setPromptInfo(int id) {
		mListViewResult.setVisibility(View.GONE);
		mtvPrompt.setVisibility(View.VISIBLE);
		mtvPrompt.setText(id);
	}

	@Override
	public void onFail(String error) {
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissLoadDialog();
				setPromptInfo(R.string.illegal_query_prompt_error);
			}
		});
	}

	private class OnMyCarDetailLisener implements GetMyCarDetail.OnRespReceiveListener {

		@Override
		public void onSuccess(DetailInfoResponseBody detailInfo) {
			// A null body is reported with a network error toast and no query is started.
			if (detailInfo == null) {
				dismissLoadDialog();
				Toast.makeText(IllegalQueryActivity.this, R.string.mycar_network_error, Toast.LENGTH_LONG).show();
			} else {
				startPackageServiceReq(detailInfo.getLicenseBelong(), detailInfo.getLicenseNumber(),
						detailInfo.getEngineNumber());
			}
		}

		@Override
		public void onFail(ResponseHead resHead) {
			// Only the dialog is closed; the prompt and list views are left unchanged.
			dismissLoadDialog();
		}
	}
}
