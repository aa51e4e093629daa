/*
 * Shows a vehicle's bill for one of the six months before the current one, chosen from a drop-down
 * date menu. The month list is built first, and the starting month comes from the launching
 * intent. Each month is fetched through BillInquiryReq only once: results land in an array of six
 * slots, indexed like the month list, and later selections of that month are drawn from the slot.
 * The slots, the car number and the selected index go into the saved state, so a recreated screen
 * can redraw without a new request. A generic list adapter renders both fee level rows and
 * business type bill rows, converting fen amounts to yuan text.
 */
package cn.sh.changxing.mobile.mijia.activity.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.packagequery.BillInquiryReq;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResBillList;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResLevelList;
import cn.sh.changxing.mobile.mijia.packagequery.menu.PopMenu;
import cn.sh.changxing.mobile.mijia.packagequery.menu.UserMenu;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.NoScrollListView;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BillDetailActivity extends BaseActivity implements View.OnClickListener {

	// 车牌号
	private String carNumber;

	private RelativeLayout rl_bill_date;
	private TextView tv_bill_date;
	private ImageButton mBtnBack;
	private UserMenu mMenuBillDate;
	private BillInquiryReq mBillInquiryReq;
	protected DialogLoading mProgressDialog;

	private TextView ll_monthly_basic_fee_name;
	private TextView ll_monthly_basic_fee_value;
	private NoScrollListView listFeeLevel;
	private NoScrollListView list_data_fee;
	private ListViewAdapter<BillInquiryResLevelList> listFeeLevelAdapter;
	private ListViewAdapter<BillInquiryResBillList> list_data_feeAdapter;

	/**
	 * Size of both the month list and the result cache, so an index into one is valid for the
	 * other.
	 */
	private final int MAX_DATE_NUMBER = 6;

	/**
	 * Display dates in yyyy-MM form, newest first; built in initMenu and never changed afterwards.
	 */
	private ArrayList<String> mListBillDate;
	/**
	 * Index into mListBillDate and mArrBillInquiryResEntity of the month now shown.
	 */
	private int mCurSelectDateIndex;
	/**
	 * Per-month cache of server results, parallel to mListBillDate; a null slot means that month
	 * has not been received yet.
	 */
	private BillInquiryResEntity[] mArrBillInquiryResEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_package_query_billing_details);

		// Must run before initObject, because getControlObject builds mListBillDate and
		// mBillInquiryReq, and initObject reads both.
		getControlObject();
		setControlObject();
		initObject(savedInstanceState);
	}

	private void initObject(Bundle savedInstanceState) {
		mCurSelectDateIndex = 0;
		// 首次进入时提取参数
		String tvDateString = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			carNumber = bundle.getString("carNumber");
			String billing_date = bundle.getString("billing_date");
			if (billing_date != null) {
				// A billing_date that is not in the month list falls back to index 0, the most
				// recent month.
				mCurSelectDateIndex = getListBillDateIndex(billing_date);
			}
		}
		if (savedInstanceState != null) {

			// The restored car number replaces the intent one; with none saved, setup stops here
			// and sends no request.
			carNumber = savedInstanceState.getString("carNumber");
			if (carNumber == null || carNumber.isEmpty())
				return;
			Parcelable[] arrSaved = savedInstanceState
					.getParcelableArray("mArrBillInquiryResEntity");
			mArrBillInquiryResEntity = arrSaved == null ? null : Arrays.copyOf(
					arrSaved, arrSaved.length, BillInquiryResEntity[].class);
			if (mArrBillInquiryResEntity == null) {
				// Nothing was cached, so the label shows the newest month but no request is sent
				// on this path.
				mArrBillInquiryResEntity = new BillInquiryResEntity[MAX_DATE_NUMBER];
				tvDateString = mListBillDate.get(0);
			} else {
				// 更新显示界面
				mCurSelectDateIndex = savedInstanceState.getInt(
						"mCurSelectDateIndex", 0);
				// The restored index is trusted as is. If that slot was never filled, updateUI
				// gets null and does nothing, and the month is requested again.
				updateUI(mArrBillInquiryResEntity[mCurSelectDateIndex]);
				// The restored index also drives the date label, so label and content stay in
				// step.
				tvDateString = mListBillDate.get(mCurSelectDateIndex);
				if (mArrBillInquiryResEntity[mCurSelectDateIndex] == null) {
					mBillInquiryReq.startBillInquiryReq(carNumber,
							dateLocalToService(tvDateString));
					showLoadDialog();
				}
			}
		} else {
			mArrBillInquiryResEntity = new BillInquiryResEntity[MAX_DATE_NUMBER];
			tvDateString = mListBillDate.get(mCurSelectDateIndex);
			String dateService = dateLocalToService(mListBillDate
					.get(mCurSelectDateIndex));
			// A fresh start sends a request. A restored instance relies on the cached entries
			// and requests only a selected month that is missing.
			mBillInquiryReq.startBillInquiryReq(carNumber, dateService);
			showLoadDialog();
		}
		// Stays null if the saved state had no car number, because that path returns before this
		// line.
		tv_bill_date.setText(tvDateString);
	}

	/**
	 * 根据时间从时间列表中查找索引
	 */
	private int getListBillDateIndex(String date) {
		// Returns the first exact match on the yyyy-MM text, or 0 for null or unknown input.
		if (date != null) {
			for (int i = 0; i < mListBillDate.size(); i++) {
				if (date.equals(mListBillDate.get(i))) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 转换服务器时间到内部时间
	 * 
	 * @param serviceDate
	 *            服务端时间,格式yyyyMM
	 * @return 内部时间,格式yyyy-MM
	 */
	private String dateServiceToLocal(String serviceDate) {
		// Inserts a dash after the four-digit year: characters 0 to 4, a dash, then characters 4
		// to 6. Null or empty input gives null.
		if (serviceDate != null && !serviceDate.isEmpty()) {
			return new StringBuilder(serviceDate.substring(0, 4)).append("-")
					.append(serviceDate.substring(4, 6)).toString();
		}
		return null;
	}

	/**
	 * 转换内部时间到服务器时间
	 * 
	 * @param localDate
	 *            内部时间,格式yyyy-MM
	 * @return 服务端时间,格式yyyyMM
	 */
	private String dateLocalToService(String localDate) {
		// Inverse of dateServiceToLocal: keeps characters 0 to 4 and 5 to 7, dropping the dash at
		// index 4.
		if (localDate != null && !localDate.isEmpty()) {
			return new StringBuilder(localDate.substring(0, 4)).append(
					localDate.substring(5, 7)).toString();
		}
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three keys are the ones initObject reads back when the activity is recreated.
		outState.putString("carNumber", carNumber);
		outState.putInt("mCurSelectDateIndex", mCurSelectDateIndex);
		outState.putParcelableArray("mArrBillInquiryResEntity",
				mArrBillInquiryResEntity);
	}

	private void setControlObject() {
		mBtnBack.setOnClickListener(this);
		rl_bill_date.setOnClickListener(this);
		listFeeLevel.setAdapter(listFeeLevelAdapter);
		list_data_fee.setAdapter(list_data_feeAdapter);
		ll_monthly_basic_fee_value.setText("");
		ll_monthly_basic_fee_name.setText(R.string.packagequery_service_total_fee);
	}

	private void getControlObject() {
		// The listener field is assigned when the activity is constructed, so it already exists
		// when this request object is built.
		mBillInquiryReq = new BillInquiryReq(this, mOnBillInquiryReqListener);

		mBtnBack = (ImageButton) findViewById(R.id.btn_query_billing_details_back);
		tv_bill_date = (TextView) findViewById(R.id.tv_bill_date);
		rl_bill_date = (RelativeLayout) findViewById(R.id.rl_bill_date);
		View ll_monthly_basic_fee = findViewById(R.id.ll_monthly_basic_fee);
		ll_monthly_basic_fee_name = (TextView) ll_monthly_basic_fee
				.findViewById(R.id.ll_monthly_basic_name);
		ll_monthly_basic_fee_value = (TextView) ll_monthly_basic_fee
				.findViewById(R.id.ll_monthly_basic_value);

		listFeeLevel = (NoScrollListView) findViewById(R.id.list_fee_level);
		list_data_fee = (NoScrollListView) findViewById(R.id.list_data_fee);
		listFeeLevelAdapter = new ListViewAdapter<BillInquiryResLevelList>(this);
		list_data_feeAdapter = new ListViewAdapter<BillInquiryResBillList>(this);
		initMenu();
	}

	/**
	 * 将分转换为元并拼接上元
	 */
	private String getYuan(String strValue) {
		// Empty or null input counts as zero. A value such as "1234" fen becomes 12.34 and is
		// formatted as "12.34" into the yuan string resource.
		String value = getString(
				R.string.packagequery_service_residual_flow_surplus_yuan,
				String.format("%.2f", Double
						.valueOf(FileUtils.isTextEmpty(strValue) ? "0"
								: strValue) / 100));
		return value;
	}

	private void updateUI(BillInquiryResEntity data) {
		// A missing result leaves the previous month's figures on screen.
		if (data == null)
			return;
		ll_monthly_basic_fee_value.setText(getYuan(data.getTotalAmount()));
		List<BillInquiryResLevelList> levelList = data.getLevelList();
		listFeeLevelAdapter.setData(levelList);
		listFeeLevelAdapter.notifyDataSetChanged();

		List<BillInquiryResBillList> billList = data.getBillList();
		list_data_feeAdapter.setData(billList);
		list_data_feeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_query_billing_details_back:
			onBackPressed();
			break;
		case R.id.rl_bill_date:
			mMenuBillDate.showAsDropDown(tv_bill_date, -20, 0);
			break;
		default:
			break;
		}
	}

	private void initMenu() {
		mListBillDate = getLast6MonthDate();
		mMenuBillDate = new UserMenu(this);
		// 填充日期菜单
		for (int i = 0; i < mListBillDate.size(); i++) {
			mMenuBillDate.addItem(mListBillDate.get(i), i);
		}

		mMenuBillDate.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {

			@Override
			public void selected(View view, PopMenu.Item item, int position) {
				// Guards the cache index; both lists share the same size, so this also bounds
				// mListBillDate.get.
				if (position < 0
						|| position >= mArrBillInquiryResEntity.length) {
					return;
				}
				tv_bill_date.setText(mListBillDate.get(position));
				// The index is recorded for every selection, cached or not.
				mCurSelectDateIndex = position;
				// 判断是否已经请求过了
				if (mArrBillInquiryResEntity[position] != null) {
					// A cached month redraws immediately with no network call and no loading
					// dialog.
					updateUI(mArrBillInquiryResEntity[position]);
				} else {
					String dateService = dateLocalToService(mListBillDate
							.get(position));
					mBillInquiryReq.startBillInquiryReq(carNumber, dateService);
					showLoadDialog();
				}
			}
		});
	}

	/**
	 * 获取之前六个月的时间日期
	 */
	private ArrayList<String> getLast6MonthDate() {
		ArrayList<String> list = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		// 获取之前六个月的时间日期
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so month - i is the calendar number of the month i + 1
		// months back. With MONTH at 2 (March), the entries are months 02 and 01 of this year,
		// then 12, 11, 10 and 09 of the previous year.
		for (int i = 0; i < MAX_DATE_NUMBER; i++) {
			String item = new String();
			if (month - i > 0) {
				item = String.format(Locale.getDefault(), "%04d-%02d", year,
						month - i);
			} else {
				// Values of zero or below wrap into the previous year by adding 12.
				item = String.format(Locale.getDefault(), "%4d-%02d", year - 1,
						month - i + 12);
			}
			list.add(item);
		}
		return list;
	}

	private BillInquiryReq.OnBillInquiryReqListener mOnBillInquiryReqListener = new BillInquiryReq.OnBillInquiryReqListener() {

		@Override
		public void onSuccess(BillInquiryResEntity result) {
			// The dialog is closed before the null check, so an empty result still ends the
			// loading state.
			dismissLoadDialog();
			// 存放当前的数据,刷新界面
			if (result != null) {
				String billDate = result.getBillDate();
				// The result is matched to a slot by its own bill date, not by the currently
				// selected index.
				billDate = dateServiceToLocal(billDate);
				// 更新对应日期
				for (int i = 0; i < mListBillDate.size(); i++) {
					if (billDate.equals(mListBillDate.get(i))) {
						// A bill date outside the six-month list is not cached and not displayed.
						mArrBillInquiryResEntity[i] = result;
						updateUI(result);
						break;
					}
				}
			}
		}

		@Override
		public void onFail(ResponseHead error) {
			dismissLoadDialog();
			// With an error head, a server-derived message is shown first, then the generic
			// package error toast; without one, only the generic toast appears.
			if (error != null) {
				Toast.makeText(
						BillDetailActivity.this,
						ErrorMessageUtil.getErrorMsg(
								CXApplication.getInstance(), error),
						Toast.LENGTH_LONG).show();
			}
			Toast.makeText(BillDetailActivity.this,
					R.string.packagequery_package_error, Toast.LENGTH_LONG)
					.show();
		}
	};

	// 通用list适配器
	class ListViewAdapter<T> extends BaseAdapter {

		private Context mContext;
		/**
		 * Set by reference through setData; null makes getCount report zero rows.
		 */
		private List<T> mData;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		/**
		 * 设置数据
		 */
		public void setData(List<T> data) {
			mData = data;
		}

		public ListViewAdapter(Context context, List<T> data) {
			mContext = context;
			mData = data;
		}

		@Override
		public int getCount() {
			if (mData == null || mData.isEmpty())
				return 0;
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < mData.size()) {
				return mData.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_package_query_billing_details_tiem,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_value = (TextView) convertView
						.findViewById(R.id.tv_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row text depends on the runtime type of the item, so one adapter class serves both
			// lists.
			T itemData = mData.get(position);
			if (itemData instanceof BillInquiryResLevelList) {
				viewHolder.tv_name
						.setText(((BillInquiryResLevelList) itemData)
								.getLevelName());
				viewHolder.tv_value.setText(getYuan(((BillInquiryResLevelList) itemData)
						.getAmount()));
			} else if (itemData instanceof BillInquiryResBillList) {
				String type = ((BillInquiryResBillList) itemData)
						.getBusiType();
				int typeNameId = getBillListTypeNameId(type);
				// An unrecognised or empty business type leaves tv_name as it was, which may be
				// text from a recycled row.
				if (typeNameId != -1) {
					viewHolder.tv_name.setText(typeNameId);
				}
				viewHolder.tv_value.setText(getYuan(((BillInquiryResBillList) itemData)
						.getAmount()));
			}
			return convertView;
		}

		/**
		 * BillInquiryResBillList type 转换对应文案
		 */
		private int getBillListTypeNameId(String type) {
			// Maps the known business type codes to string resources and returns -1 for null,
			// empty or any other code.
			if (type == null || type.isEmpty())
				return -1;
			if (BillInquiryResBillList.TYPE_SCP.equals(type)) {
				return R.string.packagequery_service_billing_details_type_SCP;
			} else if (BillInquiryResBillList.TYPE_SMSC.equals(type)) {
				return R.string.packagequery_service_billing_details_type_SMSC;
			} else if (BillInquiryResBillList.TYPE_AAA.equals(type)) {
				return R.string.packagequery_service_billing_details_type_AAA;
			} else if (BillInquiryResBillList.TYPE_ISMP.equals(type)) {
				return R.string.packagequery_service_billing_details_type_ISMP;
			} else if (BillInquiryResBillList.TYPE_RC.equals(type)) {
				return R.string.packagequery_service_billing_details_type_RC;
			}
			return -1;
		}

		private class ViewHolder {
			TextView tv_name;
			TextView tv_value;
		}
	}

	@Override
	protected void showLoadDialog() {
		// One dialog instance is created on first use and reused for later requests.
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(this);
		}
		// Skipping when already showing keeps repeated requests from stacking dialogs.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog
					.setMessage(getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			// Exceptions thrown by show() are caught and printed, so they do not reach the caller.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void dismissLoadDialog() {
		// Safe to call before any dialog exists; it does nothing then.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
