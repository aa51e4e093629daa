/*
 * Lists the device's photo folders, each with a cover image and a name, and opens the photo grid
 * for the folder the user taps. Folder data comes from the shared media-scan singleton; the
 * fragment registers as its listener when constructed and unregisters in onDestroy. initData fills
 * the list only when the scan reports nothing pending; otherwise it waits, and fileScanState(true)
 * calls initData again once the scan ends. The chosen folder name travels to the next screen in
 * the same argument bundle this fragment received.
 */
package cn.sh.changxing.mobile.mijia.fragment.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.PhotoPickActivity;
import cn.sh.changxing.mobile.mijia.utils.image.ImageBean;
import cn.sh.changxing.mobile.mijia.utils.image.UpdateMediaFilesLogic;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolderListFragment extends FragmentEx implements View.OnClickListener,
		UpdateMediaFilesLogic.OnUpdateFileListener,AdapterView.OnItemClickListener{
	private static MyLogger logger = MyLogger.getLogger("PhotoFolderListFragment");
	private PhotoFolderListAdapter mAdapter;
	private ListView mListView;
	/**
	 * initData replaces this with the singleton's own list, so the adapter and onItemClick index
	 * the same list and a tapped position maps to the right folder.
	 */
	private List<ImageBean> mImageDataList = new ArrayList<ImageBean>();
	private Bundle dataBundle;
	private UpdateMediaFilesLogic mUpdateMediaFilesLogic = UpdateMediaFilesLogic.getInstance();
	private TextView mTitle;
	private ImageButton mBackBtn;

	public PhotoFolderListFragment()
	{
		mUpdateMediaFilesLogic.addUpdateFileListener(this);
	}

	@Override
	protected void updateArguments(Bundle data)
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Kept so the arguments received here, plus the folder name added on click, are passed on
		// to the grid screen.
		dataBundle = getArguments();
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws the rows from the current contents of the shared list when returning to this
		// screen; before the first load there is no adapter to refresh.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		mUpdateMediaFilesLogic.removeUpdateFileListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_photo_folder_list, container, false);
	}

	private void initView()
	{
		View view = getView();
		mTitle = (TextView)view.findViewById(R.id.layout_share_photo_pick_title);
		mTitle.setText(R.string.login_select_pic_folder);
		mBackBtn =(ImageButton)view.findViewById(R.id.layout_share_photo_pick_back);
		mBackBtn.setOnClickListener(this);
		mListView = (ListView)view.findViewById(R.id.fragment_photo_folder_list_list);
		mListView.setOnItemClickListener(this);
	}

	private void initData()
	{
		// fileScanState can call this before the fragment is attached, when there is no activity
		// to post to. runOnUiThread runs the body at once on the UI thread and posts it from any
		// other thread, so the list view is only touched on the UI thread.
		if (mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!mUpdateMediaFilesLogic.isFileNeedUpdate())
					{
						logger.d("--------load finish----------------------------");
						mImageDataList = mUpdateMediaFilesLogic.getListImgaeBean();
						mAdapter = new PhotoFolderListAdapter(mImageDataList);
						mListView.setAdapter(mAdapter);
					} else
					{
						logger.d("---------------正在更新-------------------");
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.layout_share_photo_pick_back:
				getActivity().onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void fileScanState(boolean isOver)
	{
		logger.d("-----------------fileScanState-----------------------------:" + isOver);
		if (isOver)
		{
			initData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String folderName = mImageDataList.get(position).getFolderName();
		// Without arguments a fresh bundle is created, so the folder key is always set before the
		// grid is shown.
		if(dataBundle == null)
		{
			dataBundle = new Bundle();
		}
		dataBundle.putString("folder_name",folderName);
		((PhotoPickActivity)mActivity).showUIFragment(PhotoPickActivity.UIFragmentType.TYPE_SELECT_PIC_LIST,
				PhotoPickActivity.UIFragmentType.TYPE_SELECT_PIC_LIST.toString(), dataBundle, true);

	}

	private class PhotoFolderListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = LayoutInflater.from(getActivity());
		private List<ImageBean> mDataList;

		public PhotoFolderListAdapter(List<ImageBean> list)
		{
			mDataList = list;
		}

		@Override
		public int getCount()
		{
			return mDataList != null ? mDataList.size() : 0;
		}

		/**
		 * Returns a placeholder; clicks look up folders through mImageDataList by position
		 * instead.
		 */
		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder mHolder;
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in the tag so recycled rows skip findViewById.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_item_photo_pick_folder, null);
				mHolder = new ViewHolder();
				mHolder.mImage = (LazyImageView)convertView.findViewById(R.id.list_item_photo_pick_folder_image);
				mHolder.mName = (TextView)convertView.findViewById(R.id.list_item_photo_pick_folder_name);
				convertView.setTag(mHolder);
			} else
			{
				mHolder = (ViewHolder)convertView.getTag();
			}

			ImageBean item = mDataList.get(position);
			// The folder's top image is loaded lazily from its local path, with pic_default as the
			// placeholder.
			mHolder.mImage.loadLocalImage(item.getTopImagePath(),R.drawable.pic_default);
			mHolder.mName.setText(item.getFolderName());
			return convertView;
		}

		private class ViewHolder
		{
			LazyImageView mImage;
			TextView mName;
		}
	}
}
