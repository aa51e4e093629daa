/*
 * Shows a list of image files as swipeable pages, opening on a chosen index. In onActivityCreated
 * the paths and the index are read from saved state and then from the fragment arguments; one
 * image view is built per path, and a ViewPager is bound to those views. The page listener keeps
 * the index current, and onSaveInstanceState writes the index back with the paths under the same
 * keys the caller uses.
 */
package cn.sh.changxing.mobile.mijia.fragment.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.message.view.adapter.RoadTrafficPicViewPagerAdapter;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShowRoadTrafficInfoPhotosFragment extends BaseFragment {

	/* 图片切换 */
	private ViewPager 			mVpRoadTrafficInfoPhotos;
	/* 图片切换数据 */
	private List<ImageView>		mRoadTrafficPics;
	
	/* 路径集合 */
	private List<String>		mFilePaths;
	
	/* 选中图片索引 */
	private int 				mSelectedIndex = -1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSavedInstanceStateData(savedInstanceState);
		// This runs after the restore, so whenever arguments exist their paths and index replace
		// the restored ones; arguments survive recreation.
		getBundleData();
		
		for (int i = 0; i < mFilePaths.size(); i++) {
			
			Log.i("ShowRoadTrafficInfoPhotosFragment", mFilePaths.get(i));
		}
		getImageView();
		getControlObjects();
		setControlObjects();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match those read back in getSavedInstanceStateData and getBundleData. The cast
		// holds for lists that come from a Bundle or are created in this class.
		outState.putStringArrayList("FilePaths", (ArrayList<String>) mFilePaths);
		outState.putInt("selectedIndex", mSelectedIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_road_traffic_info_photos,
				container, false);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 控件初始化
	 */
	private void getControlObjects() {
		
		View view = getView();
		//获取控件
		mVpRoadTrafficInfoPhotos = (ViewPager) view.findViewById(R.id.vp_road_traffic_info_photos);	
	}
	
	/**
	 * 控件设置
	 */
	private void setControlObjects() {
		
		//设置查看图片的控件
		mVpRoadTrafficInfoPhotos.setAdapter(new RoadTrafficPicViewPagerAdapter(mRoadTrafficPics));
		
		mVpRoadTrafficInfoPhotos.setOnPageChangeListener(onPageChangeListener);
		
		// A caller index of -1, meaning the chosen picture was not found among the full-size
		// files, opens the first page.
		if (mSelectedIndex != -1) {
			mVpRoadTrafficInfoPhotos.setCurrentItem( mSelectedIndex );
		}else {
			mVpRoadTrafficInfoPhotos.setCurrentItem( 0 );
		}
		
		
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			
			Log.i("onPageSelected", "onPageSelected=====" + position);
			
			// Kept up to date so that onSaveInstanceState stores the page being viewed.
			mSelectedIndex = position;
			
			// With more than one picture, positions outside the range wrap around: below zero goes
			// to the last page, above the count goes to the first. The false argument skips the
			// scroll animation.
			if (mRoadTrafficPics.size() > 1) {
			
				if (position < 0) {
					Log.i("position", "position < 0");
					
					int lastIndex = mRoadTrafficPics.size() - 1;
					
					mVpRoadTrafficInfoPhotos.setCurrentItem( lastIndex ,false);
					
				}else if (position > mRoadTrafficPics.size()) {
					Log.i("position", "position > mRoadTrafficPics.size()");
					
					mVpRoadTrafficInfoPhotos.setCurrentItem( 0 , false );
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	/**
	 * 恢复数据
	 * @param savedInstanceState
	 */
	private void getSavedInstanceStateData(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			
			mFilePaths = savedInstanceState.getStringArrayList("FilePaths");
			// getInt returns 0 when the key is absent.
			mSelectedIndex = savedInstanceState.getInt("selectedIndex");
		}else {
			mFilePaths = new ArrayList<String>();
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getBundleData() {
		Bundle bundle = getArguments(); 
		
		if (bundle != null) {
			mFilePaths = bundle.getStringArrayList("FilePaths");
			mSelectedIndex = bundle.getInt("selectedIndex");
		}else {
			mFilePaths = new ArrayList<String>();
		}
		
	}
	
	/**
	 * 初始化图片视图
	 */
	private void getImageView() {
		
		// The view list is rebuilt on every onActivityCreated, one view per path, in path order,
		// so page positions match path indexes.
		mRoadTrafficPics = new ArrayList<ImageView>();
		
		for (int i = 0; i < mFilePaths.size(); i++) {
			
			LazyImageView iv = new LazyImageView(getActivity());
			
			String filePath = mFilePaths.get( i );
			Log.i("ShowRoadTrafficInfoPhotosFragment", "filePath====" + filePath);
			
			Uri mUri = Uri.fromFile(new File(filePath));
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			ContentResolver mContentResolver = getActivity().getContentResolver(); 
			
			// 只读取图片尺寸
			options.inJustDecodeBounds = true;
			RelativeLayout.LayoutParams lp = null;
			try {
				BufferedInputStream bis = new BufferedInputStream(mContentResolver.openInputStream(mUri), 16 * 1024);
				BitmapFactory.decodeStream(bis, null, options); 
				bis.close();
				Log.i("options", "width==" + options.outWidth + "height===" + options.outHeight);
				// The view is sized to the picture's pixel size, so a 640x480 file gives a 640x480
				// view. If opening fails, lp stays null and the view keeps its default layout.
				lp = new RelativeLayout.LayoutParams 
						(options.outWidth, options.outHeight);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			if (lp != null) {
				iv.setLayoutParams(lp);
			}
			// The picture itself is loaded through a new URI for the same file, separately from
			// the size pass above.
			iv.setImageURI(Uri.fromFile(new File(filePath)));
			mRoadTrafficPics.add(iv);
		}
	}
	
}
