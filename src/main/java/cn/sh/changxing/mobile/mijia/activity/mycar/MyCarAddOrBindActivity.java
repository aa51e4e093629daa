/*
 * Shows one car's vehicle model and SIM number and lets the user add, bind, unbind or re-edit it,
 * depending on the extras it was started with. onCreate picks the mode and the car.
 * setControlObjects shapes the title and buttons from that mode and the car's bind flag. onClick
 * sends each button to the verify-code screen, the info-input screen, a model-change request or an
 * unbind request. mDetailInfo is the single car object that every path edits and passes on, and a
 * model-type fragment slides over the form. Controller events 1001 and 1002 are listened to from
 * onCreate until onDestroy.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mycar.ModifyMyCarInfo;
import cn.sh.changxing.mobile.mijia.cloud.mycar.UnbindVehicle;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.mycar.MyCarInfoInputDialog;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.fragment.mycar.MyCarSelectVehicleTypeFragment;
import cn.sh.changxing.mobile.mijia.listener.IHttpEventListener;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

public class MyCarAddOrBindActivity extends BaseActivity implements OnClickListener, IHttpEventListener {

    private static MyLogger logger = MyLogger.getLogger("MyCarAddActivity");

    /**
     * Holds the SIM number. checkInputData reads and validates it, and the input dialog,
     * setControlObjects and unbind success write to it.
     */
    private EditText mSimNoTextView;

    private ImageButton mReturnBtn;
    private TextView mTitleTv;
    private TextView mJumpTv;
    private RelativeLayout mContainerLay;
    //用于选择车辆型号的fragment
    private MyCarSelectVehicleTypeFragment mVehiclTypeFragment;

    private RelativeLayout mVehicleTypeLayout;
    private TextView mVehicleTypeTextView;
    private Button mBindBtn;
    private Button mNextBtn;

    //标识是否需要新增车辆
    private boolean isNeedAdd = false;
    //标识是否仅绑定或解绑车辆
    private boolean isVehicleOnly = false;

    private MyCarInfo mDetailInfo; // 选择车辆简称之后的详细车辆信息
    /**
     * Kept in a field so onSaveInstanceState can read the text typed into the dialog while it is
     * open.
     */
    private MyCarInfoInputDialog mMyCarInfoInputDialog;

    /**
     * Created once in onCreate and reused for every model change. Its listener broadcasts the
     * result through the dispatcher.
     */
    private ModifyMyCarInfo logicModify;
    /**
     * Dialog text carried across activity recreation. It stays null when no dialog was open at
     * save time.
     */
    private String inputKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mycar_detail_vehicle_bind);
        Intent intent = getIntent();
        Bundle myBundle = intent.getExtras();
        // Without extras the screen is in add mode with an empty car. A caller that passes extras
        // must include detailInfo, because setControlObjects then reads its fields.
        if (myBundle != null) {
            Parcelable obj = myBundle.getParcelable("detailInfo");
            mDetailInfo = (MyCarInfo)obj;
            isVehicleOnly = myBundle.getBoolean("is_vehicle_type_only", false);
        } else {
            isNeedAdd = true;
            mDetailInfo = new MyCarInfo();
        }

        // Reopens the SIM dialog with the saved text after recreation. This runs before the views
        // are looked up, but the dialog's OK callback touches mSimNoTextView only when clicked,
        // and by then it is set.
        if (savedInstanceState != null) {
            inputKey = savedInstanceState.getString("inputKey");
            Log.d("TTT", "旋转后取到的输入值：" + inputKey);
            if (savedInstanceState.getBoolean("isDialogShow")) {
                showTipDialog(inputKey);
            }
        }
        logicModify = new ModifyMyCarInfo(new OnModifyResListener());

        getControlObjects();
        setControlObjects();
        registerHttpEvent();
        // Joins the application's edit stack. onBackPressed pops it, and a successful unbind
        // clears it.
        CXApplication.getInstance().pushEditStack(this);
    }

    /**
     * Routes every clickable view to onClick. The outer container is clickable too, so a tap on
     * empty space hides the keyboard and closes an open type fragment.
     */
    private void getControlObjects() {
        mContainerLay = (RelativeLayout) findViewById(R.id.fragment_mycar_detail_vehicle_bind_lay);
        mContainerLay.setOnClickListener(this);
        mReturnBtn = (ImageButton) findViewById(R.id.fragment_mycar_detail_vehicle_bind_title_back);
        mReturnBtn.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.fragment_mycar_detail_vehicle_bind_title_text);
        mTitleTv.setText(R.string.mycar_add_vehicle);

        mJumpTv = (TextView) findViewById(R.id.tv_jump);
        mJumpTv.setOnClickListener(this);

        mBindBtn = (Button) findViewById(R.id.btn_mycar_bind_vehicle);
        mBindBtn.setOnClickListener(this);
        mNextBtn = (Button) findViewById(R.id.btn_mycar_info_next);
        mNextBtn.setOnClickListener(this);
        mVehicleTypeLayout = (RelativeLayout) findViewById(R.id.layout_mycar_frag_detail_vehicle_type);
        mVehicleTypeLayout.setOnClickListener(this);
        mVehicleTypeTextView = (TextView) findViewById(R.id.tv_mycar_frag_detail_vehicle_type);
        mSimNoTextView = (EditText) findViewById(R.id.tv_mycar_frag_detail_sim_no);
    }

    /**
     * Renders the screen for the current mode. In add mode the next button and skip link show. If
     * isVehicleOnly, one button toggles between a warning-styled delete for a bound car (bindFlg
     * "1", fields locked) and bind. Otherwise the next button shows and the skip link is hidden
     * for a bound car. Unbind success calls this again so the screen turns into bind state.
     */
    private void setControlObjects() {
        // 新增车辆模式
        if (isNeedAdd) {
            mBindBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.VISIBLE);
            mTitleTv.setText(R.string.mycar_add_vehicle);
            mJumpTv.setVisibility(View.VISIBLE);

        } else {
            mBindBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.GONE);
            // 显示标题栏中的车牌号、地区、车辆名称信息
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(mDetailInfo.getLicenseBelong())) {
                sb.append(mDetailInfo.getLicenseBelong());
            }
            if (!TextUtils.isEmpty(mDetailInfo.getLicenseNumber())) {
                sb.append(mDetailInfo.getLicenseNumber() + " ");
            }
            if (!TextUtils.isEmpty(mDetailInfo.getCarName())) {
                sb.append(mDetailInfo.getCarName());
            }
            mTitleTv.setText(sb);
            if (isVehicleOnly) {
                mJumpTv.setVisibility(View.GONE);
                if ("1".equals(mDetailInfo.getBindFlg())) {
					/* 
					 * 修改解绑按钮 */
                    mBindBtn.setBackgroundResource(R.drawable.selector_btn_mycar_warn);
                    mBindBtn.setText(getResources().getString(R.string.mycar_delete));
                    mVehicleTypeLayout.setEnabled(false);
                    mSimNoTextView.setEnabled(false);
                } else {
                    mBindBtn.setBackgroundResource(R.drawable.selector_single_btn);
                    mBindBtn.setText(getResources().getString(R.string.mycar_detail_bind_name));
                    mVehicleTypeLayout.setEnabled(true);
                    mSimNoTextView.setEnabled(true);

                }
            } else {
                mBindBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.VISIBLE);
                if ("1".equals(mDetailInfo.getBindFlg())) {
                    mJumpTv.setVisibility(View.GONE);
                } else {
                    mJumpTv.setVisibility(View.VISIBLE);
                    mVehicleTypeTextView.setEnabled(true);
                    mSimNoTextView.setEnabled(true);
                }
            }
            // Only the non-add modes copy the car's model name and SIM into the fields, so add
            // mode starts with both empty.
            mVehicleTypeTextView.setText(mDetailInfo.getModelName());
            mSimNoTextView.setText(mDetailInfo.getMdn());
        }
    }

    /**
     * The OK callback writes the input into both the car and the field, so the two agree.
     */
    private void showTipDialog(String input) {
        mMyCarInfoInputDialog = new MyCarInfoInputDialog(this, 1,
                R.string.mycar_set_sim_no_title, R.string.mycar_set_sim_no_hint, input,
                11).setOnBtnOkClickListener(
                new MyCarInfoInputDialog.OnBtnOkClickListener() {
                    @Override
                    public void onOkClicked(String input) {
                        mDetailInfo.setMdn(input);
                        mSimNoTextView.setText(input);
                    }
                });
        mMyCarInfoInputDialog.show();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The keyboard is hidden on every click before routing, whichever view was tapped.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mSimNoTextView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // While the type fragment is visible, a click only hides it and performs no button action.
        if (isVehicleTypeFragmentShowing()) {
            removeVehicleTypeFragment();
        } else {
            switch (id) {
                case R.id.fragment_mycar_detail_vehicle_bind_title_back:
                    onBackPressed();
                    break;
                // This is reached only when the fragment is hidden, so it opens the fragment.
                case R.id.layout_mycar_frag_detail_vehicle_type:
                    if (isVehicleTypeFragmentShowing()) {
                        removeVehicleTypeFragment();
                    } else {
                        showVehicleTypeFragment();
                    }
                    break;

                case R.id.btn_mycar_bind_vehicle:
                    // For a bound car this button unbinds after confirmation. Otherwise the typed
                    // SIM is validated, stored in the car and taken to the verify-code screen.
                    if ("1".equals(mDetailInfo.getBindFlg())) {
                        //已绑定，本次按钮操作为解绑
                        showUnbindConfirmDialog();
                    } else {
                        if (checkInputData()) {
                            Bundle myBundle = new Bundle();
                            mDetailInfo.setMdn(mSimNoTextView.getText().toString());
                            myBundle.putParcelable("detailInfo", mDetailInfo);
                            Intent intent = new Intent(MyCarAddOrBindActivity.this,
                                    MyCarVerifyCodeActivity.class);
                            intent.putExtras(myBundle);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.btn_mycar_info_next:
                    // A bound car takes one of two paths. An unchanged SIM means only the model
                    // changed, so the request is sent and the info screen opens without waiting
                    // for the reply. A changed SIM needs verification. An unbound car is always
                    // verified.
                    if ("1".equals(mDetailInfo.getBindFlg())) {
                        String sim = mSimNoTextView.getText().toString();
                        if (mDetailInfo.getMdn().equals(sim)) {
                            //更换型号
                            logicModify.start(mDetailInfo);
                            Intent editIntent = new Intent(this, MyCarInfoInputlActivity.class);
                            Bundle editBundle = new Bundle();
                            editBundle.putParcelable("detailInfo", mDetailInfo);
                            editIntent.putExtras(editBundle);
                            startActivity(editIntent);

                        } else {
                            //更换sim卡
                            if (checkInputData()) {
                                Bundle bundles = new Bundle();
                                mDetailInfo.setMdn(mSimNoTextView.getText().toString());
                                bundles.putParcelable("detailInfo", mDetailInfo);
                                // A SIM change on a bound car is never an add, so false is sent.
                                // Below, isNeedAdd is sent instead, which is true only in add
                                // mode.
                                bundles.putBoolean("addMyCar_Detail", false);
                                Intent intent = new Intent(this, MyCarVerifyCodeActivity.class);
                                intent.putExtras(bundles);
                                startActivity(intent);
                            }
                        }
                    } else {
                        if (checkInputData()) {
                            Bundle bundles = new Bundle();
                            mDetailInfo.setMdn(mSimNoTextView.getText().toString());
                            bundles.putParcelable("detailInfo", mDetailInfo);
                            bundles.putBoolean("addMyCar_Detail", isNeedAdd);
                            Intent intent = new Intent(MyCarAddOrBindActivity.this,
                                    MyCarVerifyCodeActivity.class);
                            intent.putExtras(bundles);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.tv_jump:
                    // Skips straight to info input without passing any car data. The missing break
                    // falls into default, which only breaks.
                    startActivity(new Intent(this, MyCarInfoInputlActivity.class));
                default:
                    break;
            }
        }
    }

    /**
     * 校验输入项 车辆型号 SIM卡号
     */
    private boolean checkInputData() {
        // Returns true only when all three checks pass. The first failure shows its toast and
        // stops. An empty type and an empty SIM share one message, and a SIM that fails
        // FileUtils.checkPhoneNumberContent gets a separate long toast.
        boolean checkResult = false;
        if (StringUtils.isEmpty(mVehicleTypeTextView.getText().toString())) {
            showToast(this, R.string.mycar_type_or_sim_null_tip);
        } else if (StringUtils.isEmpty(mSimNoTextView.getText().toString())) {
            showToast(this, R.string.mycar_type_or_sim_null_tip);
        } else if (!FileUtils.checkPhoneNumberContent(mSimNoTextView.getText()
                .toString())) {
            Toast.makeText(this, R.string.mycar_sim_no_textview_fail,
                    Toast.LENGTH_LONG).show();
        } else {
            checkResult = true;
        }
        return checkResult;
    }

    private void unBindDevice() {
        // A new request object and listener are made for each unbind.
        UnbindVehicle mUnbindVehicle = new UnbindVehicle();
        mUnbindVehicle.setReqResultListener(new UnbindVehicle.OnRespReceiveListener() {
            @Override
            public void onSuccess() {
                showToast(MyCarAddOrBindActivity.this, R.string.mycar_unbind_success);
                // Clears the bind flag, model and SIM on the shared car so that the re-render, the
                // 1002 broadcast and any later bind all see it unbound.
                mDetailInfo.setBindFlg("0");
                mDetailInfo.setModelCode("");
                mDetailInfo.setModelName("");
                mDetailInfo.setMdn("");
                setControlObjects();

                Dispatcher dispatcher = Controller.getInstance().getDispathcer();
                dispatcher.dispatchMessage(dispatcher.obtainMessage(1002, mDetailInfo));

                // Clears the whole edit stack once the unbind is confirmed by the server.
                CXApplication.getInstance().clearEditStack();
            }

            @Override
            public void onFail(ResponseHead resHead) {
                // Shows the server's error message when a response head exists, and the generic
                // unbind failure otherwise. The application context is used, so the toast can
                // still show after this activity has gone.
                if (resHead != null) {
                    logger.d("UnbindVehicle" + resHead.getResCode());
                    showToast(CXApplication.getInstance(), ErrorMessageUtil.getErrorMsg(CXApplication.getInstance(), resHead));
                } else {
                    showToast(CXApplication.getInstance(), R.string.mycar_unbind_fail);
                }
            }
        });
        // The request is keyed by the car number, not by the SIM.
        mUnbindVehicle.start(mDetailInfo.getCarNumber());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only while the dialog is showing. onCreate reopens it only when isDialogShow is
        // true.
        if (mMyCarInfoInputDialog != null && mMyCarInfoInputDialog.isShowing()) {
            inputKey = mMyCarInfoInputDialog.getInputString();
            Log.d("TTT", "保存时取到的输入值：" + inputKey);
            outState.putString("inputKey", inputKey);
            outState.putBoolean("isDialogShow", true);
        }
    }

    public void showVehicleTypeFragment() {
        // The fragment is created lazily and then reused.
        if (mVehiclTypeFragment == null) {
            mVehiclTypeFragment = new MyCarSelectVehicleTypeFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // An instance that was hidden earlier is simply shown again and keeps its state. The first
        // time, it replaces whatever is in the container and slides in from the bottom.
        if (mVehiclTypeFragment.isAdded()) {
            fragmentTransaction.show(mVehiclTypeFragment);
        } else {
            fragmentTransaction.setCustomAnimations(
                    R.animator.push_bottom_in, R.animator.push_bottom_out);
            fragmentTransaction.replace(
                    R.id.fragment_mycar_add_bind_type_container,
                    mVehiclTypeFragment);
        }
        fragmentTransaction.commit();

    }

    /**
     * Returns false when the fragment was never created, and otherwise reports whether it is
     * visible.
     */
    public boolean isVehicleTypeFragmentShowing() {
        boolean isShowing = false;
        if (mVehiclTypeFragment != null) {
            isShowing = mVehiclTypeFragment.isVisible();
        }
        return isShowing;
    }

    /**
     * Hides the fragment rather than removing it, so it stays added and the next show reuses it.
     */
    private void removeVehicleTypeFragment() {
        if (mVehiclTypeFragment != null && mVehiclTypeFragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.hide(mVehiclTypeFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Takes the maker, type name and model code chosen in the type picker and closes the picker.
     */
    public void removeVehicleTypeFragment(String markerName, String typeName, String modelCode) {
        // The car's model is changed only when both code and name are non-empty, so an empty
        // choice keeps the previous model.
        if (!TextUtils.isEmpty(modelCode) && !TextUtils.isEmpty(typeName)) {
            mDetailInfo.setModelCode(modelCode);
            mDetailInfo.setModelName(typeName);
        }
        if (mVehiclTypeFragment != null && mVehiclTypeFragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.hide(mVehiclTypeFragment);
            fragmentTransaction.commit();
        }
        // The label is always rewritten, for example maker "M" and type "T" give "M T".
        mVehicleTypeTextView.setText(markerName + " " + typeName);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the type fragment. It does not call super, so leaving the screen
        // depends on the application's edit stack pop.
        if (isVehicleTypeFragmentShowing()) {
            removeVehicleTypeFragment();
        } else {
            CXApplication.getInstance().popEditStack();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerHttpEvent, so the Controller no longer calls this activity after it
        // is destroyed.
        unRegisterHttpEvent();
        super.onDestroy();
    }

    private void registerHttpEvent() {
        Controller mController = Controller.getInstance();
        // Listens for 1001, which closes this screen, and 1002, the car-updated event that this
        // activity also sends.
        mController.addHttpListener(1001, this);
        mController.addHttpListener(1002, this);
    }

    private void unRegisterHttpEvent() {
        Controller mController = Controller.getInstance();
        mController.removeHttpListener(1001, this);
        mController.removeHttpListener(1002, this);
    }

    @Override
    public void handleHttpEvent(Message msg) {
        switch (msg.what) {
            // 1001 hides any open type fragment and then finishes the activity.
            case 1001:
                if (isVehicleTypeFragmentShowing()) {
                    removeVehicleTypeFragment();
                }
                finish();
                break;
            // 1002 is received but needs no action on this screen.
            case 1002:
                break;

        }
    }

    private void showUnbindConfirmDialog() {
        logger.d("----------------showUnbindConfirmDialog------------------");
        // Only the confirm button starts the unbind. Both buttons dismiss the dialog first.
        final ConfrimNoTitleDialog mConfirmDialog = new ConfrimNoTitleDialog(this);
        mConfirmDialog.setContent(R.string.mycar_unbind_tip);
        mConfirmDialog.setOnCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
            }
        });

        mConfirmDialog.setOnConfirmClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                unBindDevice();
            }
        });
        mConfirmDialog.show();
    }

    /**
     * Receives the result of the model change sent for a bound car. Success broadcasts the updated
     * car as 1002; a failure shows the server's error message, or a save failure without one.
     */
    private class OnModifyResListener implements ModifyMyCarInfo.OnRespReceiveListener {

        @Override
        public void onSuccess() {
            Dispatcher mDispatcher = Controller.getInstance().getDispathcer();
            // The broadcast carries the same mDetailInfo instance that this screen keeps editing.
            mDispatcher.dispatchMessage(mDispatcher.obtainMessage(1002, mDetailInfo));
        }

        @Override
        public void onFail(ResponseHead resHead) {
            if (resHead != null) {
                logger.d("ModifyMyCarInfo" + resHead.getResCode());
                showToast(CXApplication.getInstance(), ErrorMessageUtil.getErrorMsg(CXApplication.getInstance(), resHead));
            } else {
                showToast(CXApplication.getInstance(), R.string.mycar_info_input_save_fail);
            }
        }
    }
}
