/*
 * Lists the user's cars and returns the chosen one or ones to the calling screen. initData picks
 * single-select mode when the request_code extra is 1001 or 1002, and multi-select otherwise.
 * getMyCarList then starts a GetMyCarList request, whose data is handled in onSuccessBindList.
 * With no cars an add prompt is shown, with exactly one car the screen returns it at once without
 * showing the list, and with more the list appears. In single-select mode a row tap returns that
 * car. In multi-select mode taps flip each MyCarInfo's checked flag, and Finish returns every
 * checked car. After the add screen, onResume reloads the list.
 */
package cn.sh.changxing.mobile.mijia.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarAddOrBindActivity;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarList;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆列表
 *
 */
public class MyCarListActivity extends BaseActivity implements
		View.OnClickListener, GetMyCarList.OnRespReceiveListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private TextView mTitle;
    private Button mFinish;
    private Button mCancel;
    private Button mAddBtn;
    private MyCarAdapter mAdapter;
    /**
     * Written only by onSuccessBindList and the adapter's setDataList; the adapter reads this
     * outer field, and checked state lives on the MyCarInfo items themselves.
     */
    private List<MyCarInfo> mDataList;
    private GetMyCarList mDataLogic;
    private LazyImageView mADImage;
    private ScrollView mNocarTipLay;

    /**
     * Stays -1 when the intent has no request_code; any value other than 1001 or 1002 means
     * multi-select.
     */
    private int requestCode = -1;
    private boolean isSingleSelect = false;

    /**
     * Set when the add button opens MyCarAddOrBindActivity, so the next onResume reloads the list
     * once and then resets it.
     */
    private boolean isAddBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mycar_list);
        initView();
        initData(getIntent());
        getMyCarList(false);
        // Finish starts disabled, since no car can be checked before the list arrives.
        notifiDeleteSateChangeed();
    }

    @Override
	protected void onResume() {
		super.onResume();
		MyLogger.getLogger(MyCarListActivity.class.getSimpleName()).d("--------------onResume,isAddBack:"+isAddBack);
		if(isAddBack){
			isAddBack=false;
			// This passes true, unlike the false used on first load and on a new intent; that
			// argument is the only difference between a reload after adding a car and a normal
			// load.
			getMyCarList(true);
		}
	}

	private void getMyCarList(boolean isUpdate) {
		// Each load builds a fresh request with this activity as its listener and stores it in the
		// inherited currentLogic field.
		mDataLogic = new GetMyCarList(this);
		mDataLogic.setReqResultListener(this);
		currentLogic = mDataLogic;
		mDataLogic.start(isUpdate);
	}

	private void initView() {
        mCancel = (Button) findViewById(R.id.ac_share_mycar_list_cancel);
        mCancel.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.ac_share_mycarlist_list);
        mListView.setOnItemClickListener(this);
        mTitle = (TextView) findViewById(R.id.ac_share_mycar_list_title_text);
        mFinish = (Button) findViewById(R.id.ac_share_mycar_list_finish);
        mFinish.setOnClickListener(this);
        mAddBtn = (Button) findViewById(R.id.ac_share_mycarlist_empty_add);
        mAddBtn.setOnClickListener(this);
        mADImage = (LazyImageView) findViewById(R.id.ac_share_mycarlist_ad);
        mADImage.setOnClickListener(this);
        mNocarTipLay = (ScrollView) findViewById(R.id.ac_share_mycarlist_empty_lay);
    }

    private void initData(Intent intent) {
        requestCode = intent.getIntExtra("request_code", -1);
        if (requestCode == 1001
                || requestCode == 1002) {
            isSingleSelect = true;
            // Finish is hidden in single-select mode because a row tap returns the car directly.
            mFinish.setVisibility(View.GONE);
            mTitle.setText(R.string.packagequery_select_car);
        } else {
            isSingleSelect = false;
            mFinish.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.share_to_mycar);
        }
        // A new adapter is set on every call, including from onNewIntent. It still reads the outer
        // mDataList, so rows from the previous load stay visible until new data arrives.
        mAdapter = new MyCarAdapter();
        mListView.setAdapter(mAdapter);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When this activity is reused with a new intent, it reads the mode again and reloads the
		// cars.
		initData(intent);
        getMyCarList(false);
	}

	@Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ac_share_mycar_list_cancel:
                onBackPressed();
                break;
            case R.id.ac_share_mycar_list_finish:
                // Collects the checked cars in list order. Single-select returns the first one's
                // number under car_number, and multi-select returns all of them under car_list.
                // With none checked no result is set, so the caller receives RESULT_CANCELED.
                if (mDataList != null) {
                    ArrayList<MyCarInfo> list = new ArrayList<MyCarInfo>();
                    for (MyCarInfo item : mDataList) {
                        if (item.isChecked()) {
                            list.add(item);
                        }
                    }
                    if (list.size() > 0) {
                        if (isSingleSelect) {
                            Intent one = new Intent();
                            one.putExtra("car_number", list.get(0).getCarNumber());
                            setResult(RESULT_OK, one);
                        } else {
                            Intent resIntent = new Intent();
                            resIntent.putExtra("car_list", list);
                            setResult(RESULT_OK, resIntent);
                        }
                    }

                }
                finish();
                break;
            case R.id.ac_share_mycarlist_empty_add:
                // The flag is set before leaving so that onResume knows to reload when the user
                // comes back.
                isAddBack=true;
                Intent intent = new Intent(this, MyCarAddOrBindActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back and the cancel button both end here, and both report RESULT_CANCELED with an empty
        // intent.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

   @Override
    public void onSuccess(List<MyCarInfo> baseInfoList) {
		MyLogger.getLogger(MyCarListActivity.class.getSimpleName()).e(
				"--------------onSuccess---------------");
		// Only logs; the list on this screen is filled from onSuccessBindList.
		return;
	}

	@Override
	public void onSuccessBindList(List<MyCarInfo> baseInfoList) {
		MyLogger.getLogger(MyCarListActivity.class.getSimpleName()).e(
				"--------------onSuccessBindList---------------");

		// No cars: show the empty prompt and the add button, and hide the title, list and Finish.
		if (baseInfoList == null || baseInfoList.size() == 0) {
			mNocarTipLay.setVisibility(View.VISIBLE);
			mAddBtn.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mFinish.setVisibility(View.GONE);

		} else if (baseInfoList.size() == 1) {
			// Exactly one car: return it without showing the list. Single-select sends it as
			// car_detail, while multi-select sends it under car_list. The cast requires the
			// request to deliver an ArrayList, otherwise a ClassCastException is thrown.
			Intent intent=new Intent();
			if(isSingleSelect){
				intent.putExtra("car_detail",baseInfoList.get(0));
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Intent resIntent=new Intent();
				resIntent.putExtra("car_list", (ArrayList<MyCarInfo>)baseInfoList);
				setResult(RESULT_OK, resIntent);
			}
			finish();
		} else {
			// Two or more cars: show the list, with Finish visible only in multi-select mode.
			mTitle.setVisibility(View.VISIBLE);
			mNocarTipLay.setVisibility(View.GONE);
			mAddBtn.setVisibility(View.GONE);
			if (isSingleSelect) {
				mFinish.setVisibility(View.GONE);
			} else {
				mFinish.setVisibility(View.VISIBLE);
			}
			mListView.setVisibility(View.VISIBLE);
			// Assigning here and again in setDataList leaves both pointing at the same list.
			mDataList = baseInfoList;
			mAdapter.setDataList(baseInfoList);			
		}

    }

    @Override
    public void onFail(ResponseHead resHead) {
        // The error message comes from the response head; the screen closes right after showing
        // it.
        showToast(this, ErrorMessageUtil.getErrorMsg(this, resHead));
        finish();
        mNocarTipLay.setVisibility(View.VISIBLE);
        mAddBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        mAdapter.OnItemClicked(position);
        notifiDeleteSateChangeed();
    }

    /**
     * Counts the checked cars; for example, three cars with one checked gives 1, so Finish is
     * enabled.
     */
    public boolean isHaveDeleteChecked() {
        int size = 0;
        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).isChecked()) {
                    size++;
                }
            }
        }
        return size > 0;
    }

    public void notifiDeleteSateChangeed() {
        if (isHaveDeleteChecked()) {
            mFinish.setEnabled(true);
        } else {
            mFinish.setEnabled(false);
        }
    }

    private class MyCarAdapter extends BaseAdapter {
        public void setDataList(List<MyCarInfo> list) {
            mDataList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_share_mycar_list, null);
                mHolder.mCheck = (CheckBox) convertView
                        .findViewById(R.id.item_share_mycarlist_check);
                mHolder.mName = (TextView) convertView
                        .findViewById(R.id.item_share_mycarlist_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // The checkbox follows the car's own flag, so a recycled row always shows the state of
            // the car at this position.
            MyCarInfo dataItem = mDataList.get(position);
            mHolder.mName.setText(dataItem.getCarName());
            mHolder.mCheck.setChecked(dataItem.isChecked());
            return convertView;
        }

        /**
         * In single-select mode a tap closes the screen with the tapped car as car_detail;
         * otherwise it flips the car's checked flag and redraws the rows.
         */
        public void OnItemClicked(int position) {
            MyCarInfo item = mDataList.get(position);
            if (isSingleSelect) {
                Intent intent = new Intent();
                intent.putExtra("car_detail", item);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                item.setChecked(!item.isChecked());
                notifyDataSetChanged();
            }

        }

        private class ViewHolder {
            TextView mName;
            CheckBox mCheck;
        }
    }

}
