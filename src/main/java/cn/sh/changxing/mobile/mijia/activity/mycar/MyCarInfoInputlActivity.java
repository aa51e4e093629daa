/*
 * Form for a car's name, license region, license number and engine number, filled from a car
 * passed in the intent or left empty for a new car. Saving copies the fields into mDetailInfo and
 * then sends one of two requests. A modify request is handled by this activity's own callbacks. An
 * add request is followed by a car list reload through nested listeners. On success, either path
 * dispatches a message, sets RESULT_OK, finishes, and clears the application's edit stack. Any
 * failure re-enables the save button and shows an error. The license region comes back from a
 * separate picker activity through onActivityResult.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mycar.AddMyCar;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarList;
import cn.sh.changxing.mobile.mijia.cloud.mycar.ModifyMyCarInfo;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarConsts;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.List;

/**
 * 填写车辆信息：车辆名称、车牌(归属地由MyCarLicenseBelongActivity选择)和发动机号。
 * 车辆由"detailInfo"传入，保存后发送修改请求，成功时以消息1002通知爱车画面；
 * 没有传入车辆(跳过绑定时)保存后发送添加请求，成功时以消息1001通知新增的车辆
 */
public class MyCarInfoInputlActivity extends BaseActivity implements View.OnClickListener,
        ModifyMyCarInfo.OnRespReceiveListener {
    private static MyLogger logger = MyLogger.getLogger(MyCarInfoInputlActivity.class.getSimpleName());

    /**
     * Request code matched in onActivityResult for the license region picker.
     */
    private static final int REQUEST_CODE_LICENSE_BELONG = 1;

    private ImageButton mBackButton;
    private TextView mSaveButton;
    private EditText mCarNameEdit;
    private TextView mLicenseBelongText;
    private EditText mLicenseNumberEdit;
    private EditText mEngineNumberEdit;

    private MyCarInfo mDetailInfo;
    /**
     * Created in initData for both new and existing cars, so onDestroy can always cancel it.
     */
    private ModifyMyCarInfo mModifyLogic;
    // 跳过绑定时为新增车辆
    private boolean mIsNewCar;
    /**
     * Created only when a new car is saved, and null otherwise.
     */
    private AddMyCar mAddLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycar_info_input);
        getControlObject();
        initData();
    }

    private void getControlObject() {
        mBackButton = (ImageButton) findViewById(R.id.mycar_info_input_back);
        mSaveButton = (TextView) findViewById(R.id.mycar_info_input_save);
        mCarNameEdit = (EditText) findViewById(R.id.mycar_info_input_car_name);
        mLicenseBelongText = (TextView) findViewById(R.id.mycar_info_input_license_belong);
        mLicenseNumberEdit = (EditText) findViewById(R.id.mycar_info_input_license_number);
        mEngineNumberEdit = (EditText) findViewById(R.id.mycar_info_input_engine_number);
        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mLicenseBelongText.setOnClickListener(this);
    }

    private void initData() {
        mDetailInfo = getIntent().getParcelableExtra(MyCarConsts.DETAILINFO_KEY);
        mModifyLogic = new ModifyMyCarInfo(this);
        // Whether the car extra is present decides add versus modify for the whole lifetime of the
        // screen.
        mIsNewCar = mDetailInfo == null;
        if (mIsNewCar) {
            // A new car starts empty, and the input fields keep their layout content.
            mDetailInfo = new MyCarInfo();
        } else {
            mCarNameEdit.setText(mDetailInfo.getCarName());
            mLicenseBelongText.setText(mDetailInfo.getLicenseBelong());
            mLicenseNumberEdit.setText(mDetailInfo.getLicenseNumber());
            mEngineNumberEdit.setText(mDetailInfo.getEngineNumber());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mycar_info_input_back:
            finish();
            break;
        case R.id.mycar_info_input_license_belong:
            startActivityForResult(new Intent(this, MyCarLicenseBelongActivity.class),
                    REQUEST_CODE_LICENSE_BELONG);
            break;
        case R.id.mycar_info_input_save:
            saveCarInfo();
            break;
        default:
            break;
        }
    }

    /**
     * 保存车辆信息；没有传入车辆(跳过绑定时)时添加车辆
     */
    private void saveCarInfo() {
        // The name and engine number are trimmed, the license number is trimmed and upper-cased,
        // and the region is taken as displayed; for example, " ab123 " is saved as "AB123".
        mDetailInfo.setCarName(mCarNameEdit.getText().toString().trim());
        mDetailInfo.setLicenseBelong(mLicenseBelongText.getText().toString());
        mDetailInfo.setLicenseNumber(mLicenseNumberEdit.getText().toString().trim().toUpperCase());
        mDetailInfo.setEngineNumber(mEngineNumberEdit.getText().toString().trim());
        // Save stays disabled while a request runs; only onFail enables it again, because success
        // finishes the screen.
        mSaveButton.setEnabled(false);
        if (mIsNewCar) {
            addCar();
        } else {
            mModifyLogic.start(mDetailInfo);
        }
    }

    /**
     * 添加车辆，成功后重新取得爱车列表，以消息1001通知新增的车辆(列表的最后一辆)
     */
    private void addCar() {
        mAddLogic = new AddMyCar(new AddMyCar.OnRespReceiveListener() {
            @Override
            public void onSuccess() {
                // After the add succeeds, the full list is requested again with start(true), and
                // its last element is dispatched as the new car.
                new GetMyCarList(new GetMyCarList.OnRespReceiveListener() {
                    @Override
                    public void onSuccess(List<MyCarInfo> result) {
                        Dispatcher dispatcher = Controller.getInstance().getDispathcer();
                        dispatcher.dispatchMessage(dispatcher.obtainMessage(1001, result.get(result.size() - 1)));
                        // setResult comes before finish so that the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                        // 关闭添加、验证车辆的编辑画面，回到爱车画面
                        CXApplication.getInstance().clearEditStack();
                    }

                    // The bound-list callback is not used on this screen.
                    @Override
                    public void onSuccessBindList(List<MyCarInfo> bindList) {
                    }

                    @Override
                    public void onFail(ResponseHead resHead) {
                        // Failures of both the add and the reload go through the activity's
                        // onFail, which enables save again.
                        MyCarInfoInputlActivity.this.onFail(resHead);
                    }
                }).start(true);
            }

            @Override
            public void onFail(ResponseHead resHead) {
                MyCarInfoInputlActivity.this.onFail(resHead);
            }
        });
        mAddLogic.start(mDetailInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, leaves the region unchanged.
        if (requestCode == REQUEST_CODE_LICENSE_BELONG && resultCode == RESULT_OK && data != null) {
            mLicenseBelongText.setText(data.getStringExtra(MyCarConsts.LICENSE_BELONG));
        }
    }

    @Override
    public void onSuccess() {
        logger.d("modify car info success");
        Dispatcher dispatcher = Controller.getInstance().getDispathcer();
        // The edited mDetailInfo object itself is dispatched, carrying the values set in
        // saveCarInfo.
        dispatcher.dispatchMessage(dispatcher.obtainMessage(1002, mDetailInfo));
        setResult(RESULT_OK);
        finish();
        CXApplication.getInstance().clearEditStack();
    }

    @Override
    public void onFail(ResponseHead resHead) {
        mSaveButton.setEnabled(true);
        String strErr;
        // Without a response head, a generic save-failure text is shown.
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
        } else {
            strErr = getString(R.string.mycar_info_input_save_fail);
        }
        logger.d("modify car info fail:" + strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Any request still running is cancelled when the screen is destroyed.
        mModifyLogic.cancel();
        if (mAddLogic != null) {
            mAddLogic.cancel();
        }
        super.onDestroy();
    }
}
