/*
 * Shows image files from a list of paths as grid cells, each with a thumbnail and a progress bar.
 * getView asks the ImageLoader singleton for a bitmap and shows it at once if one comes back.
 * Otherwise a placeholder and spinner stay until the callback delivers one. The callback finds the
 * cell again through view tags: the ImageView carries the path and the ProgressBar carries that
 * ImageView.
 */
package cn.sh.changxing.mobile.mijia.view.login.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.image.ImageLoader;

import java.util.List;

public class SelPicFileGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	private GridView mGridView;

	private List<String> mDataList;

	/**
	 * Size handed to the loader for every thumbnail: 70 by 70.
	 */
	private Point mPoint = new Point(70, 70);

	public static class ViewHolder {

		public ImageView mIvFile;

		public ProgressBar mPbFile;
	}

	public SelPicFileGridViewAdapter(Context c, GridView gridview,
			List<String> data) {
		mContext = c;
		mGridView = gridview;
		mDataList = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int location = position;
		final String path = mDataList.get(location);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.grid_item_login_select_pic_file, parent, false);

			holder.mIvFile = (ImageView) convertView
					.findViewById(R.id.iv_login_sel_pic_file);
			holder.mPbFile = (ProgressBar) convertView
					.findViewById(R.id.pb_login_sel_pic_file);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled cell shows its spinner again until the new image state is known.
			holder.mPbFile.setVisibility(View.VISIBLE);
		}

		// Retagging on each bind makes a recycled cell answer only to its newest path, so a late
		// callback for the old path finds no view and is dropped.
		holder.mIvFile.setTag(path);
		holder.mPbFile.setTag(holder.mIvFile);

		Bitmap bitmap = ImageLoader.getInstance().loadNativeImage(path, mPoint,
				new ImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {

						ImageView iv = (ImageView) mGridView
								.findViewWithTag(path);
						// pb is looked up by the ImageView found just above, so it belongs to the
						// same cell.
						ProgressBar pb = (ProgressBar) mGridView
								.findViewWithTag(iv);
						if (bitmap != null && iv != null) {
							iv.setImageBitmap(bitmap);
							pb.setVisibility(View.GONE);
						}
					}
				});

		if (bitmap != null) {
			holder.mIvFile.setImageBitmap(bitmap);
			holder.mPbFile.setVisibility(View.GONE);
		} else {
			holder.mPbFile.setVisibility(View.VISIBLE);
			holder.mIvFile.setImageResource(R.drawable.pic_homepage_menu_account_nologin);
		}
		return convertView;
	}

}
