/*
 * Confirms a vehicle binding with an SMS verification code sent to the car's phone number (mdn).
 * onCreate reads a MyCarInfo and an add-mode flag from the intent extras, wires the views and the
 * three cloud requests, then immediately starts a 60-second countdown on the get-code button and
 * requests a code. The OK button stays disabled while the code field is empty; tapping it sends
 * either an add-bind or a plain bind request, chosen by the flag. On success the updated MyCarInfo
 * is dispatched through the controller's Dispatcher, and then either the info-input screen is
 * opened (add mode) or the application's edit stack is cleared.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.GetVerifyCode;
import cn.sh.changxing.mobile.mijia.cloud.mycar.AddBindVehicle;
import cn.sh.changxing.mobile.mijia.cloud.mycar.BindVehicle;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.model.mycar.AddBindVehicleResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

public class MyCarVerifyCodeActivity extends BaseActivity implements
		View.OnClickListener, GetVerifyCode.OnGetVerifyCodeListener {
	private MyLogger logger = MyLogger.getLogger("MyCarVerifyVehicleFragment");
	/**
	 * Total countdown in milliseconds; with the 1000 ms interval passed to TimeCount, each tick
	 * shows millisUntilFinished / 1000 whole seconds, so the label runs from about 60 down to 1.
	 */
	public static final int COUNT_DOWN_TIME = 60 * 1000;

	private ImageButton mReturnBtn;
	private TextView mTitleTv;
	private TextView mSimNoTV;
	private TextView mVerifyNoTV;
	private Button mGetVerifyNoBtn;
	private Button mOkBtn;
	/**
	 * Car being verified; its mdn supplies the phone number shown and sent, and it is updated in
	 * place on success before being dispatched or forwarded.
	 */
	private MyCarInfo mDetailInfo;
	private TimeCount mTimeCount;
	// 是否是新增车辆信息时点击的车辆
	private boolean addMyCar_Detail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mycar_detail_verify_vehicle);

		Intent intent = getIntent();
		Bundle myBundle = intent.getExtras();
		// A missing detailInfo parcel falls back to an empty MyCarInfo, and an absent flag reads
		// as false, which selects the plain bind path.
		if (myBundle != null) {
			Parcelable parcel = myBundle.getParcelable("detailInfo");
			if (parcel != null) {
				mDetailInfo = (MyCarInfo) parcel;
			} else {
				mDetailInfo = new MyCarInfo();
			}
			addMyCar_Detail = myBundle.getBoolean("addMyCar_Detail");

			logger.d("-------closeMeToback---------------" + "mycar_next:"
					+ addMyCar_Detail);
		}

		// Order matters: views and request objects must exist before setControlObjects starts the
		// timer on mGetVerifyNoBtn and calls mGetVerifyCode.
		getControlObjects();
		setControlObjects();
		// Registers this screen on the application's edit stack, which the plain bind success path
		// clears.
		CXApplication.getInstance().pushEditStack(this);
	}

	private void getControlObjects() {
		mReturnBtn = (ImageButton) findViewById(R.id.fragment_mycar_detail_verify_vehicle_title_back);
		mReturnBtn.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.fragment_mycar_detail_verify_vehicle_title_text);
		mTitleTv.setText(R.string.mycar_detail_verify_vehicle_title);

		mSimNoTV = (TextView) findViewById(R.id.tv_mycar_verify_vehicle_telno); // 手机号
		mVerifyNoTV = (TextView) findViewById(R.id.et_mycar_verify_vehicle_verifyno); // 验证码
		mVerifyNoTV.addTextChangedListener(verfiCodeWatcher);
		mGetVerifyNoBtn = (Button) findViewById(R.id.btn_mycar_verify_vehicle_getno); // 获取验证码
		mGetVerifyNoBtn.setOnClickListener(this);
		mOkBtn = (Button) findViewById(R.id.btn_mycar_verify_vehicle_ok); // 确定按钮
		mOkBtn.setOnClickListener(this);
		mOkBtn.setEnabled(false);// 进入的时候当验证码为空的时候将确定按钮设置为不可点击

		mGetVerifyCode = new GetVerifyCode();
		mGetVerifyCode.setReqResultListener(this);

		// 车辆绑定：
		mBindVehicle = new BindVehicle(this);
		// Plain bind path, used when addMyCar_Detail is false; it only flips the bind flag,
		// because the car's other fields are already known.
		mBindVehicle.setReqResultListener(new BindVehicle.OnRespReceiveListener() {

			@Override
			public void onSuccess() {
				showToast(CXApplication.getInstance(), R.string.mycar_bind_success);
				// 绑定成功后将列表项绑定标志位改为1
				mDetailInfo.setBindFlg("1");

				Dispatcher mDispatcher = Controller.getInstance()
						.getDispathcer();
				// Sends the updated info with what=1002 to the dispatcher's listeners; the
				// add-bind path uses 1001 instead.
				mDispatcher.dispatchMessage(mDispatcher.obtainMessage(1002,
						mDetailInfo));

				CXApplication.getInstance().clearEditStack();// 清除堆栈里的页面
			}

			@Override
			public void onFail(ResponseHead resHead) {
				if (resHead != null) {
					logger.d("BindVehicle" + resHead.getResCode());
					showToast(CXApplication.getInstance(), ErrorMessageUtil
							.getErrorMsg(CXApplication.getInstance(), resHead));
				} else {
					showToast(CXApplication.getInstance(),
							R.string.mycar_bind_fail);
				}

			}

		});

		// 车辆新增绑定
		mAddBindVehicle = new AddBindVehicle();
		mAddBindVehicle
				.setReqResultListener(new AddBindVehicle.OnRespReceiveListener() {

					@Override
					public void onSuccess(AddBindVehicleResponseBody body) {
						showToast(CXApplication.getInstance(),
								R.string.mycar_bind_success);

						// Copies the vehicle fields returned by the server into mDetailInfo, so
						// both the dispatched message and the next screen carry the server's
						// values.
						mDetailInfo.setCarNumber(body.getCarNumber());
						mDetailInfo.setLicenseBelong(body.getLicenseBelong());
						mDetailInfo.setLicenseNumber(body.getLicenseNumber());
						mDetailInfo.setCarName(body.getCarName());
						mDetailInfo.setEngineNumber(body.getEngineNumber());
						mDetailInfo.setModelCode(body.getModelCode());
						mDetailInfo.setModelName(body.getModelName());
						mDetailInfo.setBindFlg("1");

						Dispatcher mDispatcher = Controller.getInstance()
								.getDispathcer();
						mDispatcher.dispatchMessage(mDispatcher.obtainMessage(
								1001, mDetailInfo));

						// 绑定成功后进入填写车辆信息页面
						Intent intent = new Intent(MyCarVerifyCodeActivity.this,
								MyCarInfoInputlActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("detailInfo", mDetailInfo);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					@Override
					public void onFail(ResponseHead resHead) {
						if (resHead != null) {
							logger.d("AddBindVehicle" + resHead.getResCode());
							showToast(CXApplication.getInstance(),
									ErrorMessageUtil.getErrorMsg(
											CXApplication.getInstance(),
											resHead));
						} else {
							showToast(CXApplication.getInstance(),
									R.string.mycar_bind_fail);
						}

					}
				});
	}

	private void setControlObjects() {
		// 设置SIM卡号的显示
		mSimNoTV.setText(replaceSimNoForShow(mDetailInfo.getMdn()));
		// The countdown drives the get-code button's text and enabled state; it starts on entry
		// together with the first code request.
		mTimeCount = new TimeCount(COUNT_DOWN_TIME, 1000, mGetVerifyNoBtn);
		mTimeCount.start();// 进入时即开始计时
		getVerifCode("04"); // 自动开始获取验证码
	}

	/**
	 * Disables the given view while ticking and shows the remaining seconds in the mycar_cal_time
	 * format, e.g. 45300 ms left shows 45. onFinish restores the default label and re-enables the
	 * view, so the user can request a new code.
	 */
	public class TimeCount extends CountDownTimer {

		TextView tvContent;

		public TimeCount(long millisInFuture, long countDownInterval,
				TextView tv) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.tvContent = tv;
		}

		/** 计时完毕时触发 */
		@Override
		public void onFinish() {
			tvContent.setText(R.string.mycar_verify_vehicle_getno_content);
			tvContent.setEnabled(true);
		}

		/** 计时过程显示 */
		@Override
		public void onTick(long millisUntilFinished) {

			// Disabled on every tick, so the get-code button cannot be pressed until onFinish
			// runs.
			tvContent.setEnabled(false);
			tvContent.setText(String
					.format(getString(R.string.mycar_cal_time),
							millisUntilFinished / 1000));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_mycar_detail_verify_vehicle_title_back:
			onBackPressed();
			break;

		case R.id.btn_mycar_verify_vehicle_getno:// 获取验证码，重新计时，如果在60秒内立即点击的不受理
			logger.d("点击获取验证码按钮");
			// The button is disabled during ticks, so this normally runs after onFinish has
			// re-enabled it; the countdown starts again before the new request is sent.
			mTimeCount.start();// 并倒计时
			getVerifCode("04");
			break;

		case R.id.btn_mycar_verify_vehicle_ok:
			logger.d("点击确认按钮");
			// In add mode the request sends model code, mdn and the typed code. Otherwise it also
			// sends the car number. Results come back through the listeners set in
			// getControlObjects.
			if (checkInputData()) {
				if (addMyCar_Detail) {
					mAddBindVehicle.start(mDetailInfo.getModelCode(),
							mDetailInfo.getMdn(), mVerifyNoTV.getText()
									.toString());
				} else {
					mBindVehicle.start(mDetailInfo.getCarNumber(),
							mDetailInfo.getModelCode(), mDetailInfo.getMdn(),
							mVerifyNoTV.getText().toString());
				}
			}
		default:
			break;
		}

	}

	/**
	 * 检测页面上各个控件的输入是否正确
	 * 
	 * @return:true:检测成功 false:检测失败
	 */
	private boolean checkInputData() {
		boolean isValid = true;

		// The watcher already keeps OK disabled when the field is empty, so this check mainly adds
		// the hint toast.
		if (StringUtils.isEmpty(mVerifyNoTV.getText().toString())) {
			showToast(CXApplication.getInstance(),
					R.string.mycar_verify_vehicle_vno_hint_content);
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 将SIM卡号的第四位到第七位用****代替
	 */
	private String replaceSimNoForShow(String text) {
		String ret = "";
		if (StringUtils.isNotEmpty(text)) {
			// Keeps the first three characters and everything from index 7 on, so "12345678901"
			// becomes "123****8901". Null or empty input yields "".
			ret = text.substring(0, 3) + "****" + text.substring(7);
		}
		return ret;
	}

	private void getVerifCode(String moduleType) {
		// Results come back to this activity's onGetVerifyCode callbacks, because
		// getControlObjects registered it as the listener.
		mGetVerifyCode.startGetVerifCode(mDetailInfo.getMdn(), moduleType, "",
				true);
	}

	@Override
	public void onGetVerifyCodeSuccess() {

	}

	@Override
	public void onGetVerifyCodeFail(ResponseHead resHead) {
		// With a response head, the server's error text is shown through ErrorMessageUtil; without
		// one, a generic failure string is shown.
		if (resHead != null) {
			logger.d("onGetVerifyCodeFail" + resHead.getResCode());
			showToast(CXApplication.getInstance(),
					ErrorMessageUtil.getErrorMsg(CXApplication.getInstance(),
							resHead));
		} else {
			showToast(CXApplication.getInstance(),
					R.string.mycar_get_verifi_code_fail);
		}
	}

	private BindVehicle mBindVehicle;

	private AddBindVehicle mAddBindVehicle;

	// 车联网服务器接口
	private GetVerifyCode mGetVerifyCode;

	// 验证码输入框增加的监听器，用来监听当输入框为空的时候不可点击图标为否则可点击
	private TextWatcher verfiCodeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so the OK button is enabled exactly while the field holds
			// text that FileUtils.isTextEmpty does not treat as empty.
			if (FileUtils.isTextEmpty(s.toString())) {
				mOkBtn.setEnabled(false);
			} else {
				mOkBtn.setEnabled(true);
			}
		}
	};
}
