/*
 * Shows the details of one plan from three entities that the caller bundles under fixed keys. It
 * displays the plan name, validity range and business rules, the bill total in the base row, and
 * the total data, talk and SMS allowances. On a fresh launch the entities come from the intent
 * extras. On recreation they come from saved state, which onSaveInstanceState fills by copying
 * those same extras. setControlObject sets the fixed row labels, and the updateUI overloads then
 * fill in the values.
 */
package cn.sh.changxing.mobile.mijia.activity.service;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceResItem;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceUseResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceUseResItem;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.util.List;

/**
 * 套餐详情
 */
public class PackageQueryDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * The ll_* fields are the tv_name and tv_value children of the repeated row layouts, found
     * through the two-argument findView.
     */
    private ImageButton mBtnBack;
    private TextView tv_package_name;
    private TextView ll_base_bills_name;
    private TextView ll_base_bills_value;
    private TextView ll_call_bills_name;
    private TextView ll_call_bills_value;
    private TextView ll_data_bills_name;
    private TextView ll_data_bills_value;
    private TextView ll_sms_bills_name;
    private TextView ll_sms_bills_value;
    private TextView ll_package_date_name;
    private TextView ll_package_date_value;
    private TextView tv_package_description;

    private PackServiceResEntity mPackServiceResEntity;
    private PackServiceUseResEntity mPackServiceUseResEntity;
    private BillInquiryResEntity mBillInquiryResEntity;

    /**
     * Reads the keys that PackageQueryActivity puts in its bundle. A missing entity comes back
     * null and its update is skipped.
     */
    private void initObject(Bundle savedInstanceState) {
        mPackServiceResEntity = (PackServiceResEntity) savedInstanceState
                .getParcelable("mPackServiceResEntity");
        mPackServiceUseResEntity = (PackServiceUseResEntity) savedInstanceState
                .getParcelable("mPackServiceUseResEntity");
        mBillInquiryResEntity = (BillInquiryResEntity) savedInstanceState
                .getParcelable("mBillInquiryResEntity");

        updateUI(mPackServiceResEntity);
        updateUI(mPackServiceUseResEntity);
        // The bill's total amount is written into the base-bill row, formatted by getYuan.
        if (mBillInquiryResEntity != null) {
            ll_base_bills_value.setText(getYuan(mBillInquiryResEntity
                    .getTotalAmount()));
        }
    }

    /**
     * Text that FileUtils.isTextEmpty accepts is replaced by "0". The value is then divided by 100
     * and shown with two decimals in the yuan string, so "2550" becomes "25.50".
     */
    private String getYuan(String strValue) {
        String value = getString(R.string.packagequery_service_residual_flow_surplus_yuan,
                String.format("%.2f", Double.valueOf(FileUtils.isTextEmpty(strValue) ? "0" : strValue) / 100 ));
        return value;
    }

    /**
     * The date row's value view is hidden. updateUI writes the validity range into that row's name
     * view instead.
     */
    private void setControlObject() {
        mBtnBack.setOnClickListener(this);
        ll_base_bills_name.setText(R.string.packagequery_base_bills);
        ll_call_bills_name.setText(R.string.packagequery_call_bills);
        ll_data_bills_name.setText(R.string.packagequery_data_bills);
        ll_sms_bills_name.setText(R.string.packagequery_sms_bills);
        ll_package_date_value.setVisibility(View.GONE);
    }

    /**
     * Searches inside one container instead of the whole layout. This is needed because each row
     * reuses the same tv_name and tv_value ids, so a plain findViewById would always return the
     * first row's views. Returns null if the container is absent. A wrong type shows up as a
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int fromid, int findid) {
        View v = findViewById(fromid);
        return v == null ? null : (T) v.findViewById(findid);
    }

    /**
     * Unchecked cast of a whole-layout lookup, so the caller's field type decides T.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(int findid) {
        return (T) findViewById(findid);
    }

    private void getControlObject() {
        mBtnBack = findView(R.id.btn_query_service_details_back);
        tv_package_name = findView(R.id.tv_detail_package_name);
        ll_base_bills_name = findView(R.id.ll_base_bills, R.id.tv_name);
        ll_base_bills_value = findView(R.id.ll_base_bills, R.id.tv_value);
        ll_call_bills_name = findView(R.id.ll_call_bills, R.id.tv_name);
        ll_call_bills_value = findView(R.id.ll_call_bills, R.id.tv_value);
        ll_data_bills_name = findView(R.id.ll_data_bills, R.id.tv_name);
        ll_data_bills_value = findView(R.id.ll_data_bills, R.id.tv_value);
        ll_sms_bills_name = findView(R.id.ll_sms_bills, R.id.tv_name);
        ll_sms_bills_value = findView(R.id.ll_sms_bills, R.id.tv_value);
        ll_package_date_name = findView(R.id.ll_package_date, R.id.tv_name);
        ll_package_date_value = findView(R.id.ll_package_date, R.id.tv_value);
        tv_package_description = findView(R.id.tv_package_description);
    }

    /**
     * Null or empty input gives null. Otherwise the first four characters, the next two and the
     * next two are joined with hyphens. Input shorter than eight characters makes substring throw.
     */
    private String dateServiceToLocal(String serviceDate) {
        if ((serviceDate == null) || (serviceDate.isEmpty())) {
            return null;
        }

        String strDate = serviceDate.substring(0, 4) + "-"
                + serviceDate.substring(4, 6) + "-"
                + serviceDate.substring(6, 8);

        return strDate;
    }

    private void updateUI(PackServiceResEntity data) {
        if (data != null) {
            List<PackServiceResItem> lsit = data.getPackageList();
            if ((lsit == null) || lsit.isEmpty()) {
                return;
            }

            PackServiceResItem itemData = lsit.get(0);
            tv_package_name.setText(itemData.getPackageName());

            String validBeginTime = dateServiceToLocal(itemData
                    .getValidBeginTime());
            String validEndTime = dateServiceToLocal(itemData.getValidEndTime());
            // The range is written only when both dates are present. Otherwise the name view keeps
            // its previous text.
            if (validBeginTime == null || validEndTime == null) {
            } else {
                ll_package_date_name.setText(validBeginTime + "~"
                        + validEndTime);
            }

            // Business rules are shown only when present, so the description view keeps its layout
            // default otherwise.
            if (itemData.getBusinessRules() != null) {
                tv_package_description.setText(itemData.getBusinessRules());
            }
        }
    }

    /**
     * Shows plan totals, not remaining amounts, for each unit type. An empty or null list returns
     * without changing anything.
     */
    private void updateUI(PackServiceUseResEntity data) {
        if (data != null) {
            List<PackServiceUseResItem> usageList = data.getUsageList();
            if ((usageList == null) || usageList.isEmpty()) {
                return;
            }

            for (PackServiceUseResItem item : usageList) {
                Resources res = getResources();

                if (PackServiceUseResItem.UNIT_TYPE_DATA_FLOW.equals(item
                        .getUnitType())) {
                    // KB to MB
                    String strTotla = "";
                    // Total KB is integer-divided by 1024, so "1536" shows as "1MB". A null total
                    // gives "MB" alone, and non-integer text makes Integer.valueOf throw.
                    if (item.getTotal() != null) {
                        strTotla += (Integer.valueOf(item.getTotal()) / 1024);
                    }
                    strTotla += "MB";
                    ll_data_bills_value.setText(strTotla);

                } else if (PackServiceUseResItem.UNIT_TYPE_TALK.equals(item
                        .getUnitType())) {// 按照分钟算
                    String strTotla = "";
                    // The total text is put into the minutes string as is. A null total formats an
                    // empty string.
                    if (item.getTotal() != null) {
                        strTotla = item.getTotal();
                    }
                    strTotla = res
                            .getString(
                                    R.string.packagequery_service_residual_flow_surplus_min,
                                    strTotla);
                    ll_call_bills_value.setText(strTotla);
                } else if (PackServiceUseResItem.UNIT_TYPE_SMS.equals(item
                        .getUnitType())) {// 按照条数算
                    String strTotla = "";
                    // Same as talk, using the message-count string.
                    if (item.getTotal() != null) {
                        strTotla = item.getTotal();
                    }
                    strTotla = res
                            .getString(
                                    R.string.packagequery_service_residual_flow_surplus_row,
                                    strTotla);
                    ll_sms_bills_value.setText(strTotla);
                } else if (PackServiceUseResItem.UNIT_TYPE_SMS.equals(item
                        .getUnitType())) {// 按照条数算
                    String strTotla = "";
                    if (item.getTotal() != null) {
                        strTotla = item.getTotal();
                    }
                    strTotla = res
                            .getString(
                                    R.string.packagequery_service_residual_flow_surplus_row,
                                    strTotla);
                    ll_sms_bills_value.setText(strTotla);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_package_query_details);

        // Views must be bound and labels set before initObject, because the updates write into
        // them.
        getControlObject();
        setControlObject();
        if (savedInstanceState != null) {
            initObject(savedInstanceState);
        } else {
            initObject(getIntent().getExtras());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The intent extras are copied into the saved state, so recreation reads the same three
        // keys. The entities are not saved separately.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outState.putAll(extras);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_query_service_details_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }
}
