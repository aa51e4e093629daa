/*
 * Shows the photos of one folder in a grid of square cells and returns the user's choice to the
 * calling activity as a path_list result. With a count limit of 1 the Finish button is hidden, and
 * tapping a photo immediately resizes it to a fixed width in a background task, then returns the
 * resized path. With a higher limit, taps toggle selection and Finish returns the chosen paths
 * unchanged. Paths chosen earlier arrive in checkList, count against the limit and are returned
 * ahead of the new ones. The folder, limit, paths and selection are saved, so a recreated fragment
 * rebuilds the grid without querying the media singleton again.
 */
package cn.sh.changxing.mobile.mijia.fragment.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.image.UpdateMediaFilesLogic;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoListFragment extends FragmentEx implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	private static MyLogger logger = MyLogger.getLogger("PhotoListFragment");
	private String mFolderName;
	private PhotoGridAdapter mAdapter;
	private GridView mGrid;
	private ArrayList<String> mPathList = new ArrayList<String>();
	private TextView mCancel;
	private TextView mFinish;
	/**
	 * Paths selected before this screen opened; they count toward countLimit and are returned
	 * first, followed by the new choices.
	 */
	private ArrayList<String> checkList = null;
	private HashMap<String, List<String>> mGroupMap = new HashMap<String, List<String>>();
	/**
	 * Filled by the background task in single-pick mode with the paths of the resized copies.
	 */
	private ArrayList<String> picHandledList = null;
	/**
	 * Maximum total picks, including checkList; 1 means single-pick mode.
	 */
	private int countLimit = 1;
	protected DialogLoading mProgressDialog;
	private UpdateMediaFilesLogic mUpdateMediaFilesLogic;
	private TextView mTitle;

	@Override
	protected void updateArguments(Bundle data)
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_photo_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
		// Restored state is read back under the same keys onSaveInstanceState writes. The grid is
		// rebuilt from the saved paths, and the saved selection replaces the adapter's empty one.
		if (savedInstanceState != null)//保存了信息，然后屏幕发生了旋转
		{
			checkList = savedInstanceState.getStringArrayList("checkList");
			mFolderName = savedInstanceState.getString("folderName");
			mPathList = savedInstanceState.getStringArrayList("pathList");
			countLimit = savedInstanceState.getInt("countLimit");
			mAdapter = new PhotoGridAdapter(getActivity(), mPathList);
			ArrayList<String> temList = savedInstanceState.getStringArrayList("temList");
			mAdapter.setSelectList(temList);
			mGrid.setAdapter(mAdapter);
		} else
		{
			Bundle bundle = getArguments();
			mFolderName = bundle.getString("folder_name");
			checkList = bundle.getStringArrayList("path_list");//用户之前已经选中了的
			// A missing count_limit defaults to 1, meaning single-pick mode with no Finish button.
			countLimit = bundle.getInt("count_limit", 1);
			if (checkList == null)
			{
				checkList = new ArrayList<String>();
			}
			logger.d("传过来的list大小为:" + checkList.size());
			if (countLimit == 1)
			{
				mFinish.setVisibility(View.GONE);
			} else
			{
				mFinish.setVisibility(View.VISIBLE);
			}
			initData();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView()
	{
		View view = getView();
		mTitle = (TextView)view.findViewById(R.id.fragment_photo_list_title_text);
		mTitle.setText(R.string.login_select_pic_folder);
		mCancel = (TextView)view.findViewById(R.id.fragment_photo_list_title_cancel);
		mCancel.setOnClickListener(this);
		mFinish = (TextView)view.findViewById(R.id.fragment_photo_list_finish);
		mFinish.setOnClickListener(this);
		mGrid = (GridView)view.findViewById(R.id.fragment_photo_list_grid);
		mGrid.setOnItemClickListener(this);
	}

	private void initData()
	{
		mUpdateMediaFilesLogic = UpdateMediaFilesLogic.getInstance();
		mGroupMap = mUpdateMediaFilesLogic.getImageGruopMap();
		mPathList.clear();
		logger.d("mUpdateMediaFilesLogic:" + mUpdateMediaFilesLogic);
		logger.d("mGroupMap:" + mGroupMap);
		// mPathList is cleared and refilled rather than replaced, and the adapter is built on it,
		// so onItemClick and the adapter share one list.
		mPathList.addAll(mGroupMap.get(mFolderName));//跟据文件夹的名字填充数据
		mAdapter = new PhotoGridAdapter(getActivity(), mPathList);
		mGrid.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.fragment_photo_list_title_cancel:
				getActivity().onBackPressed();
				break;
			case R.id.fragment_photo_list_finish:
				// The dialog is shown first and dismissed on each path that does not finish the
				// activity, for example when nothing new is selected.
				showLoadDialog();
				if (mAdapter != null)
				{
					ArrayList<String> temList = mAdapter.getSelectedList();
					if (temList != null && temList.size() > 0)
					{
						Intent it = new Intent();
						if (checkList != null)
						{
							// New picks are appended after the earlier ones, so two earlier and
							// three new paths give a result of five in that order.
							checkList.addAll(temList);
							it.putExtra("path_list", checkList);
						} else
						{
							it.putExtra("path_list", temList);
						}
						getActivity().setResult(Activity.RESULT_OK, it);
						getActivity().finish();
					}
					else
					{
						dismissLoadDialog();
					}
				}
				else
				{
					dismissLoadDialog();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 得到加工好以后的数据
	 *
	 * @param list
	 */
	private void generateHandledList(List<String> list)
	{
		AsyncTask<List<String>, Integer, Boolean> handleTask = new AsyncTask<List<String>, Integer, Boolean>()
		{
			@Override
			protected Boolean doInBackground(List<String>... params)
			{
				// Uses the captured list argument, not params. Blank paths and empty conversion
				// results are skipped, so picHandledList can be shorter than the selection.
				if (list != null && list.size() > 0)
				{
					int size = list.size();
					picHandledList = new ArrayList<String>();
					for (int i = 0; i < size; i++)
					{
						String path = list.get(i);
						if (!FileUtils.isTextEmpty(path))
						{
							File temFile = new File(path);
							// Each source file is converted to a share copy at a fixed width of
							// 1080, and only a non-empty result path is kept.
							String resPath = FileUtils.generateSharePicWithFixedWidth(mActivity, temFile, 1080);
							if (!FileUtils.isTextEmpty(resPath))
							{
								picHandledList.add(resPath);
							}
						}
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				Activity activity = getActivity();
				// The fragment may have been detached while the task ran; then there is no
				// activity to deliver the result to.
				if (activity == null)
				{
					return;
				}
				dismissLoadDialog();
				Intent it = new Intent();
				// If no copy was produced, RESULT_OK is still sent, but the intent carries no
				// path_list extra.
				if (picHandledList != null && picHandledList.size() > 0)
				{
					if (checkList != null)
					{
						checkList.addAll(picHandledList);
						it.putExtra("path_list", checkList);
					} else
					{
						it.putExtra("path_list", picHandledList);
					}
				}
				activity.setResult(Activity.RESULT_OK, it);
				activity.finish();
			}
		};
		handleTask.execute(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (mAdapter != null)
		{
			mAdapter.onItemClicked(mPathList.get(position));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("folderName", mFolderName);
		outState.putStringArrayList("checkList", checkList);
		outState.putInt("countLimit", countLimit);
		// pathList and temList are what let onActivityCreated rebuild the grid and its selection
		// without calling initData.
		if (mPathList != null)
		{
			outState.putStringArrayList("pathList", mPathList);//恢复屏幕 的时候需要
		}
		if (mAdapter != null)
		{
			ArrayList<String> temList = mAdapter.getSelectedList();
			if (temList != null)
			{
				outState.putStringArrayList("temList", temList);
			}
		}
	}

	private class PhotoGridAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<String> dataList;
		private Context mContext;
		private ArrayList<String> selectedList;

		public PhotoGridAdapter(Context c, List<String> list)
		{
			mContext = c;
			mInflater = LayoutInflater.from(c);
			dataList = list;
			selectedList = new ArrayList<String>();
		}

		public ArrayList<String> getSelectedList()
		{
			return selectedList;
		}

		public void setSelectList(ArrayList<String> list)
		{
			selectedList = list;
		}

		@Override
		public int getCount()
		{
			return dataList != null ? dataList.size() : 0;
		}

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

		/**
		 * 处理选中逻辑
		 *
		 * @param path
		 */
		public void onItemClicked(String path)
		{
			// Deselecting is checked first, so it is always allowed. In multi-pick mode a new pick
			// is refused with a toast once earlier plus current picks reach the limit: with
			// countLimit 9 and 3 earlier paths, the seventh new tap is refused. In single-pick
			// mode the check is skipped and the pick starts processing at once.
			if (selectedList.contains(path))
			{
				selectedList.remove(path);
			} else if (countLimit > 1 && selectedList.size() + checkList.size() == countLimit)
			{
				showToast(CXApplication.getInstance(),getString(R.string.share_photo_select_more,countLimit));
			} else
			{
				selectedList.add(path);

				if (countLimit == 1)
				{
					showLoadDialog();
					// The adapter's own selectedList is handed to the background task, which
					// finishes the activity when done.
					generateHandledList(selectedList);
				}
			}
			notifyDataSetChanged();
		}

		final class ViewHolder
		{
			LazyImageView mImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_item_photo_gird, null);
				holder = new ViewHolder();
				holder.mImage = (LazyImageView)convertView.findViewById(R.id.list_item_photo_list_grid_image);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.mImage.getLayoutParams();
			// Cells are square, each side a third of the grid's width; a 1080-pixel-wide grid
			// gives 360 by 360.
			params.height = parent.getWidth() / 3;
			params.width = params.height;
			holder.mImage.setLayoutParams(params);
			String path = dataList.get(position);
			holder.mImage.loadLocalImage(path, R.drawable.pic_default);
			// Selection is shown by the background colour behind the image. selectedList may be
			// null after a restore in which no selection was saved.
			if (selectedList != null && selectedList.contains(path))
			{
				holder.mImage.setBackgroundColor(mContext.getResources().getColor(R.color.phone_pick_selected));
			} else
			{
				holder.mImage.setBackgroundColor(mContext.getResources().getColor(R.color.photo_pick_transparent));
			}
			return convertView;
		}
	}

	protected void showLoadDialog()
	{

		// The dialog is created once and reused; asking to show it while it is already visible
		// does nothing.
		if (mProgressDialog == null)
		{
			mProgressDialog = new DialogLoading(mActivity);
		}

		if (!mProgressDialog.isShowing())
		{
			mProgressDialog.setMessage(mActivity.getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			// A failing show only prints the stack trace, and the caller carries on as if the
			// dialog were up.
			try
			{
				mProgressDialog.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void dismissLoadDialog()
	{

		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
}
