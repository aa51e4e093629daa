/*
 * Lets the user pick friends from a paged friend list and returns them to the calling screen.
 * onCreate reads any preselected UserInfo list from the "user_list" extra into mCheckedList and
 * requests the first page of PAGE_SIZE entries. The Finish button stays disabled until something
 * is checked. When scrolling stops with the last row in view, the next page is requested;
 * onSuccess appends the rows and clears isLoading, and a short or empty page ends paging through
 * isHasMore. Row taps toggle entries in mCheckedList, and Finish sends that list back under the
 * same extra.
 */
package cn.sh.changxing.mobile.mijia.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GetFriendsListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GetFriendsListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetFriendsListHttp;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends BaseActivity implements
		View.OnClickListener, GetFriendsListHttp.OnRespReceiveGetFriendsListListener,AdapterView.OnItemClickListener,
		android.widget.AbsListView.OnScrollListener {
	
	private static MyLogger logger=MyLogger.getLogger(FriendListActivity.class.getSimpleName());
	
	private TextView mCancel;
	private TextView mFinish;
	private ListView mListView;
	private TextView mTitle;
	private List<UserInfo>  mDataList;
	private FriendAdapter mAdapter;
	/**
	 * Selected friends. It starts from the caller's list and is shared by reference with the
	 * adapter, so toggles made there change this list directly.
	 */
	private ArrayList<UserInfo> mCheckedList;
	private GetFriendsListHttp dataLogic;
	
	/**
	 * Index of the last row on screen, updated in onScroll and compared in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Set while a next-page request is running and cleared when it succeeds or fails; a bottom
	 * reach in between only shows the "please wait" toast.
	 */
	private boolean isLoading = false;
	/**
	 * Cleared once a page arrives with fewer than PAGE_SIZE entries or none at all; after that,
	 * reaching the bottom requests nothing more.
	 */
	private boolean isHasMore = true;
	
	private static final int PAGE_SIZE=20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friendlist);
		initView();
		initData(getIntent());
		// Runs after initData so the Finish button already reflects any friends preselected by the
		// caller.
		notifiDeleteSateChangeed();
	}
	private void initView() {
		mCancel=(TextView) findViewById(R.id.ac_friend_list_cancel);
		mCancel.setOnClickListener(this);
		mTitle=(TextView) findViewById(R.id.ac_friend_list_title_text);
		mFinish=(TextView) findViewById(R.id.ac_friend_list_finish);
		mFinish.setOnClickListener(this);
		mListView=(ListView) findViewById(R.id.ac_share_friendlist_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}
	private void initData(Intent intent) {
		mCheckedList=intent.getParcelableArrayListExtra("user_list");
		if(mCheckedList==null){
			mCheckedList=new ArrayList<UserInfo>();
		}
		mTitle.setText(R.string.share_select_friend);
		mAdapter=new FriendAdapter();
		mListView.setAdapter(mAdapter);
		getData();
	}
	private void getData() {
		// A new request object is built for every page and also stored in the inherited
		// currentLogic field.
		dataLogic=new GetFriendsListHttp(this,this);
		currentLogic=dataLogic;
		// Page size and page number are sent as strings; the page number is worked out from how
		// many friends are already loaded.
		dataLogic.start(new GetFriendsListRequest(PAGE_SIZE + "", getPageIndex() + ""));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ac_friend_list_cancel:
			onBackPressed();
			break;
		case R.id.ac_friend_list_finish:
			// With nothing checked, the screen closes without setting a result, so the caller
			// receives Android's default RESULT_CANCELED.
			if(mCheckedList.size()>0){
				Intent resIntent=new Intent();
				resIntent.putExtra("user_list", mCheckedList);
				setResult(RESULT_OK, resIntent);
			}
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter toggles the row first, then the Finish button is enabled or disabled from
		// the new selection.
		mAdapter.OnItemClicked(position);
		notifiDeleteSateChangeed();
	}

	@Override
	public void onSuccess(GetFriendsListResponse res) {
		isLoading = false;
		if(res!=null){
			List<UserInfo> list=res.getMemberList();
			if(list!=null&&list.size()>0){
				// The first non-empty page's list becomes mDataList and is handed to the adapter
				// as is. Later pages are appended to that same list object, so
				// notifyDataSetChanged is enough to show them.
				if(mDataList==null){
					mDataList=list;
					mAdapter.setDataList(mDataList,mCheckedList);
				}else{
					mDataList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				// A full page leaves isHasMore true and returns early: 20 rows keep paging, while
				// 7 rows stop it. A null response or an empty list also falls through to the final
				// assignment and stops paging.
				if(list.size()>=PAGE_SIZE){
					return;
				}else{
					//数据小于20条了，设置为不能再加载
					isHasMore = false;
				}
			}
		}
		//数据小于20条了，设置为不能再加载
		isHasMore = false;
	}

	@Override
	public void onFail(ResponseHead resHead) {
		// Clearing isLoading lets the next bottom scroll request the same page again, since
		// getPageIndex depends only on the rows already loaded.
		isLoading = false;
		showToast(this, ErrorMessageUtil.getErrorMsg(this, resHead));
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 拖动停止时scroll state 是0*
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		// Loading fires only when scrolling is idle and the last row is visible. For example, with
		// 20 rows, first visible 12 and 8 visible, visibleLastIndex is 19, which matches
		// itemsLastIndex 19.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			logger.d("--------------加载下一页数据------------------------");
			if (isLoading) {
				Toast.makeText(this, "正在加载数据请稍后...", Toast.LENGTH_LONG).show();
			} else {
				if (isHasMore) {
					// 如果有后续数据则加载,否则不去请求新数据
					isLoading = true;
					getData();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//当显示到底时最后一个索引：第一个索引+总的显示个数-1
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	/**
	 * Page numbers start at 1: no data gives 1, 20 rows give 2, and 40 rows give 3.
	 */
	private int getPageIndex() {
		int size = 1;
		if (mDataList != null) {
			int count = mDataList.size();
			size = count / PAGE_SIZE + 1;
		}
		return size;
	}
	
	private class FriendAdapter extends BaseAdapter{
		private List<UserInfo> innerDataList;
		private List<UserInfo> innerCheckedList;
		public void setDataList(List<UserInfo> list,List<UserInfo> checkedList){
			innerDataList=list;
			innerCheckedList=checkedList;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return innerDataList!=null?innerDataList.size():0;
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
			if(convertView==null){
				mHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.item_share_mycar_list, null);
				mHolder.mCheck=(CheckBox) convertView.findViewById(R.id.item_share_mycarlist_check);
				mHolder.mName=(TextView) convertView.findViewById(R.id.item_share_mycarlist_name);
				mHolder.mImage=(LazyImageView) convertView.findViewById(R.id.item_share_mycarlist_car_icon);
				convertView.setTag(mHolder);
			}else{
				mHolder=(ViewHolder) convertView.getTag();
			}
			UserInfo dataItem = innerDataList.get(position);
			mHolder.mName.setText(dataItem.getNickName());
			// contains uses UserInfo's equals, so a friend preselected through the intent shows as
			// checked only if it compares equal to this row's object.
			mHolder.mCheck.setChecked(innerCheckedList.contains(dataItem));
			
			mHolder.mImage.loadImageById(dataItem.getUserId(),
					R.drawable.pic_sd_mate_private_letter_item_user_bg, true);
			return convertView;
		}
		/**
		 * Adds or removes the friend in the shared checked list; the removal also matches through
		 * UserInfo's equals.
		 */
		public void OnItemClicked(int position) {
			UserInfo item = innerDataList.get(position);
			if(innerCheckedList.contains(item)){
				innerCheckedList.remove(item);
			}else{
				innerCheckedList.add(item);
			}
			notifyDataSetChanged();
		}
		
		private class ViewHolder{
			LazyImageView mImage;
			TextView mName;
			CheckBox mCheck;
		}
	}
	/**
	 * True when at least one friend is selected; it decides whether Finish is enabled.
	 */
	public boolean isHaveDeleteChecked() {
		return mCheckedList.size()>0;
	}
	public void notifiDeleteSateChangeed() {
		if (isHaveDeleteChecked()) {
			mFinish.setEnabled(true);
		} else {
			// 关闭禁止删除
			mFinish.setEnabled(false);
		}
	}
}
