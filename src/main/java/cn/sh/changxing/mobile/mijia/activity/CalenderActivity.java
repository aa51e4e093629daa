/*
 * Presents a calendar list for picking a date and returns the chosen item to the caller. onCreate
 * reads the start date, title and isEnd flag from the launching intent and binds the views. It
 * then builds a CalenderAdapter that calls back into this activity when an item is picked. That
 * callback puts the item in the result under "CalenderItem" with RESULT_OK and finishes.
 */
package cn.sh.changxing.mobile.mijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.calender.CalenderItem;
import cn.sh.changxing.mobile.mijia.calender.adapter.CalenderAdapter;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.util.Calendar;

public class CalenderActivity extends Activity implements CalenderAdapter.OnCalenderSelectListener, View.OnClickListener{
	
	
	private ImageButton mBack;
	private TextView mTitle;
	private ListView mListView;
	private CalenderAdapter mAdapter;
	
	private Calendar startDate;
	private String title;
	private boolean isEnd = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aclender);
		// Must run before initData, which hands startDate and isEnd to the adapter; initView must
		// also come first because initData uses mListView.
		initStartDate(getIntent());
		initView();
		initData();
		
	}
	
	private void initStartDate(Intent intent){
		if(intent!=null){
			startDate = (Calendar) intent.getSerializableExtra("startDate");
			title = intent.getStringExtra("title");
			isEnd = intent.getBooleanExtra("isEnd",false);
		}
		// With no "startDate" extra, the list starts from the current date and time.
		if(startDate==null)
			startDate = Calendar.getInstance();
	}
	
	private void initView(){
		mBack = (ImageButton) findViewById(R.id.ac_calender_tilte_back);
		mTitle = (TextView) findViewById(R.id.ac_calender_title_text);
		mListView = (ListView) findViewById(R.id.ac_calender_list);
		mBack.setOnClickListener(this);
	}
	
	private void initData(){
		// This activity is both the context and the selection listener, so a pick ends up in
		// onCalenderSelected.
		mAdapter = new CalenderAdapter(this,this,startDate,isEnd);
		mListView.setAdapter(mAdapter);
		// Without a non-empty "title" extra, the layout's own title text stays.
		if(!FileUtils.isTextEmpty(title))
			mTitle.setText(title);
	}

	@Override
	public void onCalenderSelected(CalenderItem item) {
		Intent intent = new Intent();
		intent.putExtra("CalenderItem", item);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_calender_tilte_back:
			// Leaves without calling setResult, so the caller gets RESULT_CANCELED and no data.
			finish();
			break;
		default:
			break;
		}
	}
}
