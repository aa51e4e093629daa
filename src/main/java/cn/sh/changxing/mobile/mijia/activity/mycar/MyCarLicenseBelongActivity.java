/*
 * Lists licence-plate regions for the user to pick and returns the picked region's short name to
 * the caller. The list is built from two parallel string-array resources, city names and short
 * names, paired by index into mInfoList. The adapter displays that list, and a row tap uses the
 * tapped position to index the same list. The activity then finishes with RESULT_OK and the short
 * name under license_belong. The back button finishes without setting a result.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.model.mycar.LicenseBelongEntity;
import cn.sh.changxing.mobile.mijia.view.mycar.adapter.LicenseBelongListAdapter;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class MyCarLicenseBelongActivity extends BaseActivity implements
		OnClickListener{

	/**
	 * Shared by the adapter and the item-click listener, so list positions match adapter rows.
	 */
	private List<LicenseBelongEntity> mInfoList;
	private ListView mListView;
	private LicenseBelongListAdapter mListAdapter;

	private TextView mTitleText;
	private ImageButton mReturnBtn;

	private static MyLogger logger = MyLogger
			.getLogger("MyCarLicenseBelongActivity");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mycar_detail_select_attr);
		init();
	}

	private void init() {
		mReturnBtn = (ImageButton) findViewById(R.id.fragment_mycar_detail_select_attr_title_back);
		mReturnBtn.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.fragment_mycar_detail_select_attr_title_text);
		mTitleText.setText(R.string.mycar_detail_select_attr_title);

		mListAdapter = new LicenseBelongListAdapter(this, getLicenseBelongInfoList());
		mListView = (ListView) findViewById(R.id.lv_mycar_detail_select_attr_list01);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
	}

	private List<LicenseBelongEntity> getLicenseBelongInfoList() {
		final String[] cityNames = getResources().getStringArray(R.array.license_city_name);
		final String[] cityShortNames = getResources().getStringArray(R.array.license_city_shortname);
		// A length mismatch is only logged. The loop walks cityNames and indexes cityShortNames by
		// the same position, so both arrays must be equal in length and order.
		if (cityNames.length != cityShortNames.length) {
			logger.d("license_city config is error");
		}
		mInfoList = new ArrayList<LicenseBelongEntity>();
		
		for (int i=0; i<cityNames.length; i++) {
			LicenseBelongEntity info = new LicenseBelongEntity();
			info.setCityName(cityNames[i]);
			info.setCityShortName(cityShortNames[i]);
			mInfoList.add(info);
		}
		return mInfoList;
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes the list built in getLicenseBelongInfoList, which the adapter also
			// shows.
			LicenseBelongEntity mInfo = mInfoList.get(position);
			// Only the short name is returned, not the full city name.
			setResult(RESULT_OK, new Intent().putExtra("license_belong", mInfo.getCityShortName()));
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		// Finishes without calling setResult, so the caller receives the default cancelled result.
		case R.id.fragment_mycar_detail_select_attr_title_back:
			finish();
			break;
		}
	}
}
