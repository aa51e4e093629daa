/*
 * Lists image folders. Each row shows the folder's top image as a thumbnail plus a text built from
 * the folder name and its image count. Thumbnails come from the ImageLoader singleton: a bitmap
 * returned at once is shown directly, otherwise a placeholder and progress bar stay until the
 * callback arrives. The callback finds the row through view tags, the ImageView tagged with the
 * top image path and the ProgressBar tagged with that ImageView.
 */
package cn.sh.changxing.mobile.mijia.view.login.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.image.ImageBean;
import cn.sh.changxing.mobile.mijia.utils.image.ImageLoader;

import java.util.List;

public class SelPicFolderListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	private ListView mListView;

	/** 底层存放文件的文件夹的信息 */
	private List<ImageBean> mFloderInfo;

	private Point mPoint = new Point(70, 70);

	public static class ViewHolder {

		public ImageView mIvFolder;

		public ProgressBar mPbFolder;

		public TextView mTvFolder;
	}

	public SelPicFolderListViewAdapter(Context c, ListView listview,
			List<ImageBean> parentList) {
		mContext = c;
		mListView = listview;
		mFloderInfo = parentList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mFloderInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mFloderInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int folderIndex = position;
		// The folder's top image path serves both as the thumbnail source and as the tag the
		// loader callback searches for.
		final String path = mFloderInfo.get(folderIndex).getTopImagePath();
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.list_item_login_sel_pic_folder, parent, false);
			holder.mIvFolder = (ImageView) convertView
					.findViewById(R.id.iv_login_select_folder);
			holder.mTvFolder = (TextView) convertView
					.findViewById(R.id.tv_login_select_folder);
			holder.mPbFolder = (ProgressBar) convertView
					.findViewById(R.id.pb_login_select_folder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row shows the spinner again before its new thumbnail is requested.
			holder.mPbFolder.setVisibility(View.VISIBLE);
		}

		holder.mIvFolder.setTag(path);
		holder.mPbFolder.setTag(holder.mIvFolder);
		// login_folder_info_format receives the folder name, then the image count, in that order.
		String str = String.format(
				mContext.getString(R.string.login_folder_info_format),
				mFloderInfo.get(folderIndex).getFolderName(),
				mFloderInfo.get(folderIndex).getImageCounts());
		holder.mTvFolder.setText(str);

		Bitmap bitmap = ImageLoader.getInstance().loadNativeImage(path, mPoint,
				new ImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {

						// If the row has since been rebound to another folder, no view carries
						// this path, iv is null and the late bitmap is discarded.
						ImageView iv = (ImageView) mListView
								.findViewWithTag(path);
						ProgressBar pb = (ProgressBar) mListView
								.findViewWithTag(iv);
						if (bitmap != null && iv != null) {
							iv.setImageBitmap(bitmap);
							pb.setVisibility(View.GONE);
						}
					}
				});
		if (bitmap != null) {
			holder.mIvFolder.setImageBitmap(bitmap);
			holder.mPbFolder.setVisibility(View.GONE);
		} else {
			holder.mPbFolder.setVisibility(View.VISIBLE);
			holder.mIvFolder
					.setImageResource(R.drawable.pic_homepage_menu_account_nologin);
		}

		return convertView;
	}

}
