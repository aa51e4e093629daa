/*
 * Shows a car's mobile plan summary: the plan name, remaining data, talk minutes and SMS as rings
 * with text, and the bill amount. On a fresh launch it first opens a car picker. When a car comes
 * back, it starts three requests at once: plan, usage, and the current month's bill. Each listener
 * stores its result entity and posts the matching updateServiceUI overload through sHandler. Each
 * callback also calls dismissLoadDialog, which closes the shared loading dialog after three
 * successes or on the first failure. The three entities and the car number are kept in saved state
 * and redrawn on recreation, and taps pass them on to the detail screens.
 */
package cn.sh.changxing.mobile.mijia.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.share.MyCarListActivity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.packagequery.BillInquiryReq;
import cn.sh.changxing.mobile.mijia.packagequery.PackageServiceReq;
import cn.sh.changxing.mobile.mijia.packagequery.PackageServiceUseReq;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceResItem;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceUseResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceUseResItem;
import cn.sh.changxing.mobile.mijia.progressbar.comm.RoundProgressBar;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 资费模块
 */
public class PackageQueryActivity extends BaseActivity implements
        View.OnClickListener {
    private final String TAG = getClass().getSimpleName().toString();

    private ImageButton mBtnBack;
    private RelativeLayout mrlPackageService;
    private RelativeLayout mrlPackageBillingDetails;
    protected DialogLoading mProgressDialog;
    private TextView mtvPackageName;
    private TextView mtvPayBill;
    private TextView mtvResidualFlow;
    private TextView mtvSurplusTime;
    private TextView mtvSmsNumber;
    private RoundProgressBar mpbResidualFlow;
    private RoundProgressBar mpbSurplusTime;
    private RoundProgressBar mpbSmsNumber;

    // 套餐接口
    private PackageServiceReq mPackageServiceReq;

    // 用量查询
    private PackageServiceUseReq mPackageServiceUseReq;

    // 账单查询
    private BillInquiryReq mBillInquiryReq;

    /**
     * Latest results of the three requests. Each is null until its request succeeds.
     * onSaveInstanceState saves them, and the detail tap bundles them.
     */
    private PackServiceResEntity mPackServiceResEntity;
    private PackServiceUseResEntity mPackServiceUseResEntity;
    private BillInquiryResEntity mBillInquiryResEntity;
    /**
     * Set from the car returned by the picker. It drives all three requests, is passed to the bill
     * detail screen, and survives recreation through the saved state.
     */
    private String carNumber;

    /**
     * Count of finished requests in the current round. showLoadDialog resets it to 0 and
     * dismissLoadDialog increments it, so the dialog closes when it reaches 3.
     */
    private int mProgress = 0;

    /**
     * A static Handler built with no Looper argument, so it is bound to the looper of the thread
     * that first loads this class. The listeners post UI work to it instead of touching views from
     * the thread that calls onSuccess.
     */
    private static Handler sHandler = new Handler();

    /**
     * The entity is stored before the post, so a state save that happens before the Runnable runs
     * still keeps it. The Runnable writes the plan name and counts one success toward closing the
     * dialog.
     */
    private PackageServiceReq.OnPackageServiceReqListener mOnPackageServiceReqListener = new PackageServiceReq.OnPackageServiceReqListener() {
        @Override
        public void onSuccess(final PackServiceResEntity result) {
            mPackServiceResEntity = result;
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateServiceUI(result);
                    dismissLoadDialog(false);
                }
            });
        }

        @Override
        public void onFail(ResponseHead error) {
            // A non-null head is turned into a message by ErrorMessageUtil; otherwise a generic
            // plan error string is shown. In both cases dismissLoadDialog(true) then closes the
            // dialog at once, whatever the other two requests are doing.
            if (error != null) {
                Toast.makeText(
                        PackageQueryActivity.this,
                        ErrorMessageUtil.getErrorMsg(
                                CXApplication.getInstance(), error),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PackageQueryActivity.this,
                        R.string.packagequery_package_error,
                        Toast.LENGTH_LONG).show();
            }
            Log.d(TAG, " mOnPackageServiceReqListener error:" + error);
            dismissLoadDialog(true);
        }
    };

    /**
     * Same pattern as the plan listener, but the posted update redraws the three usage rings and
     * their texts.
     */
    private PackageServiceUseReq.OnPackageServiceUseReqListener mOnPackageServiceUseReqListener = new PackageServiceUseReq.OnPackageServiceUseReqListener() {
        @Override
        public void onSuccess(final PackServiceUseResEntity result) {
            mPackServiceUseResEntity = result;
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateServiceUI(result);
                    dismissLoadDialog(false);
                }
            });
        }

        @Override
        public void onFail(ResponseHead error) {
            if (error != null) {
                Toast.makeText(
                        PackageQueryActivity.this,
                        ErrorMessageUtil.getErrorMsg(
                                CXApplication.getInstance(), error),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PackageQueryActivity.this,
                        R.string.packagequery_package_error,
                        Toast.LENGTH_LONG).show();
            }
            Log.d(TAG, " mOnPackageServiceUseReqListener error:" + error);
            dismissLoadDialog(true);
        }
    };

    private BillInquiryReq.OnBillInquiryReqListener mOnBillInquiryReqListener = new BillInquiryReq.OnBillInquiryReqListener() {
        @Override
        public void onSuccess(final BillInquiryResEntity result) {
            // A null bill result is ignored completely: nothing is stored, the UI is not redrawn,
            // and it does not count toward the three successes that close the dialog.
            if (result != null) {
                mBillInquiryResEntity = result;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateServiceUI(result);
                        dismissLoadDialog(false);
                    }
                });
            }
        }

        @Override
        public void onFail(ResponseHead error) {
            if (error != null) {
                Toast.makeText(
                        PackageQueryActivity.this,
                        ErrorMessageUtil.getErrorMsg(
                                CXApplication.getInstance(), error),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PackageQueryActivity.this,
                        R.string.packagequery_package_error,
                        Toast.LENGTH_LONG).show();
            }
            dismissLoadDialog(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_package_query);

        // Must run first: setControlObject and the updateServiceUI calls inside initObject both
        // use the view fields it fills.
        getControlObject();
        setControlObject();

        initObject(savedInstanceState);
        // A fresh launch first asks MyCarListActivity to pick a car. The queries run only in
        // onActivityResult.
        if (savedInstanceState == null) {
            getCarData();
        }
    }

    /**
     * The code 1001 is sent both as an extra and as the request code. onActivityResult does not
     * check requestCode, so any result that comes back is treated as the car choice.
     */
    private void getCarData() {
        Intent intent = new Intent(this, MyCarListActivity.class);
        intent.putExtra("request_code", 1001);
        startActivityForResult(intent, 1001);
    }

    /**
     * Each overload is chosen by the declared type of the field. Each returns early on null, so
     * missing keys in the bundle just leave the views as they are.
     */
    private void initObject(Bundle savedInstanceState) {
        // Results are restored from the saved state and redrawn. The car picker is not started
        // again in that case.
        if (savedInstanceState != null) {
            carNumber = savedInstanceState.getString("carNumber");
            mPackServiceResEntity = (PackServiceResEntity) savedInstanceState
                    .getParcelable("mPackServiceResEntity");
            updateServiceUI(mPackServiceResEntity);

            mPackServiceUseResEntity = (PackServiceUseResEntity) savedInstanceState
                    .getParcelable("mPackServiceUseResEntity");
            updateServiceUI(mPackServiceUseResEntity);

            mBillInquiryResEntity = (BillInquiryResEntity) savedInstanceState
                    .getParcelable("mBillInquiryResEntity");
            updateServiceUI(mBillInquiryResEntity);
        }
    }

    /**
     * Builds a year-month key for the bill request. Calendar.MONTH is zero-based, so January (0)
     * becomes 1 and is padded to "01" after the year. %4d pads the year with spaces, not zeros,
     * and Locale.CHINA keeps the digits ASCII.
     */
    private String getCurrentMonthDate() {
        String strDate;
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        strDate = String.format(Locale.CHINA, "%4d%02d", year, month);

        return strDate;
    }

    private void setControlObject() {
        mBtnBack.setOnClickListener(this);
        mrlPackageService.setOnClickListener(this);
        mrlPackageBillingDetails.setOnClickListener(this);
    }

    private void getControlObject() {
        mBtnBack = (ImageButton) findViewById(R.id.btn_query_service_back);
        mtvPackageName = (TextView) findViewById(R.id.tv_package_name);
        mtvPayBill = (TextView) findViewById(R.id.tv_pay_bill);

        mpbResidualFlow = (RoundProgressBar) findViewById(R.id.roundProgressBar_residual_flow);
        mtvResidualFlow = (TextView) findViewById(R.id.tv_residual_flow);

        mpbSurplusTime = (RoundProgressBar) findViewById(R.id.roundProgressBar_surplus_time);
        mtvSurplusTime = (TextView) findViewById(R.id.tv_surplus_time);

        mpbSmsNumber = (RoundProgressBar) findViewById(R.id.roundProgressBar_sms_number);
        mtvSmsNumber = (TextView) findViewById(R.id.tv_sms_number);

        mrlPackageService = (RelativeLayout) findViewById(R.id.rl_package_service_details);
        mrlPackageBillingDetails = (RelativeLayout) findViewById(R.id.rl_package_billing_details);
    }

    /**
     * An empty or null usage list returns before anything is reset, so the previous values stay on
     * screen. Otherwise all three rings and texts are first set to zero, so a unit type missing
     * from this result shows 0 instead of a stale value.
     */
    private void updateServiceUI(PackServiceUseResEntity data) {
        if (data != null) {
            List<PackServiceUseResItem> usageList = data.getUsageList();
            if ((usageList == null) || (usageList.size() == 0)) {
                return;
            }
            mtvResidualFlow.setText(getString(
                    R.string.packagequery_service_residual_flow_surplus, 0));
            mpbResidualFlow.setProgress(0);

            mtvSurplusTime.setText(getString(
                    R.string.packagequery_service_residual_flow_surplus_min, 0));
            mpbSurplusTime.setProgress(0);

            mtvSmsNumber.setText(getString(
                    R.string.packagequery_service_residual_flow_surplus_row, 0));
            mpbSmsNumber.setProgress(0);

            // These sums add up every data-flow item in the list, so several data items show as
            // one ring. The ring and text are rewritten after each data item, so the final display
            // is the total of all of them.
            Double total_data = Double.valueOf(0);
            Double used_data = Double.valueOf(0);
            for (PackServiceUseResItem item : usageList) {
                // Per-item values, used only by the talk and SMS branches. A null field counts as
                // 0, while non-numeric text makes Double.valueOf throw NumberFormatException.
                Double total = Double.valueOf(0);
                Double used = Double.valueOf(0);
                if (item.getTotal() != null) {
                    total = Double.valueOf(item.getTotal());
                }
                if (item.getUsed() != null) {
                    used = Double.valueOf(item.getUsed());
                }
                if (PackServiceUseResItem.UNIT_TYPE_DATA_FLOW
                        .equals(item.getUnitType())) {
                    // 按照KB算
                    if (item.getTotal() != null) {
                        total_data += Double.valueOf(item.getTotal());
                    }
                    if (item.getUsed() != null) {
                        used_data += Double.valueOf(item.getUsed());
                    }

                    // Percent still remaining, truncated. For example, total 2048 and used 512
                    // give (1536 / 2048) * 100 = 75.
                    int press = (int) ((total_data - used_data) / total_data * 100.0);
                    mpbResidualFlow.setProgress(press);

                    // Per the comment above, the remainder is in KB. It is scaled to MB, then to
                    // GB if above 999, then to TB if still above 999. For example, 1536 KB gives
                    // 1.5, shown as "1.50" with the MB string, and 2097152 KB gives 2048 MB, which
                    // becomes "2.00" GB. The "#.00" pattern drops the leading zero, so 0.5 prints
                    // as ".50".
                    Double surplus = total_data - used_data;
                    DecimalFormat df = new DecimalFormat("#.00");
                    surplus = surplus / 1024;
                    if (surplus > 999) {
                        surplus = surplus / 1024;
                        if (surplus > 999) {
                            surplus = surplus / 1024;
                            mtvResidualFlow
                                    .setText(getString(
                                            R.string.packagequery_service_residual_flow_surplus_T,
                                            df.format(surplus)));
                        } else {
                            mtvResidualFlow
                                    .setText(getString(
                                            R.string.packagequery_service_residual_flow_surplus_G,
                                            df.format(surplus)));
                        }
                    } else {
                        mtvResidualFlow
                                .setText(getString(
                                        R.string.packagequery_service_residual_flow_surplus,
                                        df.format(surplus)));
                    }

                } else if (PackServiceUseResItem.UNIT_TYPE_TALK
                        .equals(item.getUnitType())) {// 按照分钟算
                    // Remaining minutes, with ring and text both truncated to int. For example,
                    // total 100 and used 30 give a ring of 70 and the text "70".
                    int press = (int) ((total - used) / total * 100.0);
                    mpbSurplusTime.setProgress(press);
                    mtvSurplusTime
                            .setText(getString(
                                    R.string.packagequery_service_residual_flow_surplus_min,
                                    String.format("%d",
                                            (int) (total - used))));
                } else if (PackServiceUseResItem.UNIT_TYPE_SMS.equals(item
                        .getUnitType())) {// 按照条数算
                    // Same computation as talk, counted in messages. For example, total 50 and
                    // used 5 give 90 percent and "45".
                    int press = (int) ((total - used) / total * 100.0);
                    mpbSmsNumber.setProgress(press);
                    mtvSmsNumber
                            .setText(getString(
                                    R.string.packagequery_service_residual_flow_surplus_row,
                                    String.format("%d",
                                            (int) (total - used))));
                } else if (PackServiceUseResItem.UNIT_TYPE_MONEY.equals(item
                        .getUnitType())) {// 不处理余额
                }
            }
        }
    }

    /**
     * The own-charge value is divided by 100 and shown with two decimals, so "12345" displays as
     * "123.45". A null value shows "0.00".
     */
    private void updateServiceUI(BillInquiryResEntity data) {
        if (data != null) {
            Double v = Double.valueOf(0);
            if (data.getOwnCharge() != null) {
                v = Double.valueOf(data.getOwnCharge()) / 100;
            }
            String strPay = getString(R.string.packagequery_service_pay_bill,
                    String.format("%.2f", v));
            mtvPayBill.setText(strPay);
        }
    }

    /**
     * Only the first package in the list is shown. An empty or null list leaves the current name
     * unchanged.
     */
    private void updateServiceUI(PackServiceResEntity data) {
        if (data != null) {
            List<PackServiceResItem> packageList = data.getPackageList();
            if ((packageList == null) || packageList.isEmpty()) {
                return;
            }
            mtvPackageName.setText(packageList.get(0).getPackageName());
        }
    }

    /**
     * Writes the three entities, which may be null, and the car number under the same keys that
     * initObject reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mPackServiceResEntity", mPackServiceResEntity);
        outState.putParcelable("mPackServiceUseResEntity",
                mPackServiceUseResEntity);
        outState.putParcelable("mBillInquiryResEntity", mBillInquiryResEntity);
        outState.putString("carNumber", carNumber);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_query_service_back:
                onBackPressed();
                break;
            // Any null entity is replaced by an empty instance and stored back in its field. This
            // way the detail screen receives all three keys, and later taps reuse the same
            // objects.
            case R.id.rl_package_service_details:
                bundle = new Bundle();
                if (mPackServiceResEntity == null) {
                    mPackServiceResEntity = new PackServiceResEntity();
                }
                bundle.putParcelable("mPackServiceResEntity",
                        mPackServiceResEntity);

                if (mPackServiceUseResEntity == null) {
                    mPackServiceUseResEntity = new PackServiceUseResEntity();
                }
                bundle.putParcelable("mPackServiceUseResEntity",
                        mPackServiceUseResEntity);

                if (mBillInquiryResEntity == null) {
                    mBillInquiryResEntity = new BillInquiryResEntity();
                }
                bundle.putParcelable("mBillInquiryResEntity",
                        mBillInquiryResEntity);

                intent = new Intent(this, PackageQueryDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            // The bill detail screen gets only the car number, not the stored bill entity.
            case R.id.rl_package_billing_details:// 账单详情
                bundle = new Bundle();
                bundle.putString("carNumber", carNumber);
                intent = new Intent(this, BillDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Resets the success count so a new round of three requests starts from zero. The dialog is
     * created once and reused, and a show() failure is caught and printed instead of crashing the
     * screen.
     */
    @Override
    protected void showLoadDialog() {
        mProgress = 0;
        if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(this);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isKill is true only on a failure, which closes the dialog immediately. Otherwise the dialog
     * closes on the third call of the round. For example, two successes followed by a failure
     * reach count 3 with isKill true, and the dialog is dismissed once.
     */
    protected void dismissLoadDialog(boolean isKill) {
        ++mProgress;
        if (mProgress == 3 || (isKill)) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Any result other than RESULT_OK, or an OK result without a car, ends this screen. With a
     * car, the dialog is shown before the three requests start, so the count begins at 0 before
     * any callback can arrive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            MyCarInfo car = data.getParcelableExtra("car_detail");
			if (car == null) {
				finish();
				return;
			} else {
				carNumber = car.getCarNumber();
				showLoadDialog();
				mPackageServiceReq = new PackageServiceReq(this,
						mOnPackageServiceReqListener);
				mPackageServiceReq.startPackageServiceReq(carNumber);

				// 用量
				mPackageServiceUseReq = new PackageServiceUseReq(this,
						mOnPackageServiceUseReqListener);
				mPackageServiceUseReq.startPackageServiceUseReq(carNumber);

				// 账单
				mBillInquiryReq = new BillInquiryReq(this,
						mOnBillInquiryReqListener);
				// The bill is asked for the current month only, using the year-month key from
				// getCurrentMonthDate.
				mBillInquiryReq.startBillInquiryReq(carNumber,
						getCurrentMonthDate());
				return;
			}
        }
        finish();
    }
}
