/*
 * Shows a swipeable preview of local image files whose paths arrive in the launching intent, and
 * lets the user delete them one at a time. The activity builds one inflated page per path, hands
 * the page list to the pager adapter, and rebuilds the pages after each deletion. The path list is
 * the shared state: the delete buttons, the confirm dialog and page selection all index into it.
 * Every exit path sets RESULT_OK with an empty intent, so the caller gets no data back.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRoutePicPreviewAdapter;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;
import java.util.ArrayList;

public class SDRouteReleaseOpinionPicPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private static MyLogger logger = MyLogger.getLogger(SDRouteReleaseOpinionPicPreviewActivity.class.getSimpleName());
	@SuppressWarnings("unused")
	private final int REQUESTCODE_PREVIEW_PIC = 3;
	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private ArrayList<View> mViewList;
	private SDRoutePicPreviewAdapter mAdapter;
	/**
	 * 需要预览的图片的列表
	 */
	private ArrayList<String> mImagList;
	/**
	 * 被删除的点的index
	 */
	private int mDeleteIndex = -1;
	
	/**
	 * The order matters: the pager and inflater must exist before the listener is set, and
	 * initPage uses both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_pic_preview);
		getControlObject();
		setControlObject();
		initPage();
		
	}

	/**
	 * 获取到控件
	 */
	private void getControlObject(){
		mViewPager = (ViewPager)findViewById(R.id.activity_sd_pic_preview_viewpager);
		mInflater = LayoutInflater.from(this);
		mViewList = new ArrayList<View>();
	}
	
	/**
	 * 设置控件
	 */
	private void setControlObject(){
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 页面初始化
	 */
	private void initPage() {
		// IMAGE_LIST must be present, because the size is read for logging straight away.
		// IMAGE_INDEX defaults to -1, which leaves the pager on its first page.
		Intent intent = getIntent();
		mImagList = intent.getStringArrayListExtra("IMAGE_LIST");
		int index = intent.getIntExtra("IMAGE_INDEX", -1);
		logger.i("initPage index:" + index + "-----imag size:" + mImagList.size());
		mViewList = getViewList();
		mAdapter = new SDRoutePicPreviewAdapter(this, mViewList);
		mViewPager.setAdapter(mAdapter);
		if(index != -1){
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * 获取到view集合
	 * 
	 * @return
	 */
	private ArrayList<View> getViewList() {
		// Builds one page per path. A page is added only when its file exists, so page positions
		// can drift from path positions; the delete button's tag keeps the true path index.
		ArrayList<View> viewList = new ArrayList<View>();
		// The counter is 1-based for the label; i - 1 is the path index. For example, with five
		// paths the second page reads "2/5".
		for (int i = 1; i <= mImagList.size(); i++) {
			View view = mInflater.inflate(R.layout.item_sd_release_opinion_pic_preview, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.sd_release_op_pic_preview_layout);
			// Tapping the page background closes the preview with RESULT_OK.
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					SDRouteReleaseOpinionPicPreviewActivity.this.setResult(RESULT_OK, intent);
					SDRouteReleaseOpinionPicPreviewActivity.this.finish();
				}
			});
			LazyImageView img = (LazyImageView) view.findViewById(R.id.sd_release_op_pic_preview_image);
			TextView tv = (TextView) view.findViewById(R.id.sd_release_op_pic_preview_index);
			final ImageButton delete = (ImageButton) view.findViewById(R.id.sd_release_op_pic_preview_share);
			File file = new File(mImagList.get(i - 1));
			if (file.exists()) {
				Bitmap imag = BitmapFactory.decodeFile(mImagList.get(i - 1));
				img.loadLocalImageByFilePath(mImagList.get(i - 1), R.drawable.pic_default, false);
				img.setImageBitmap(imag);
				tv.setText(i + "/" + mImagList.size());
				viewList.add(view);
			}
			String[] fileList = mImagList.get(i-1).split("/");
			String s = fileList[fileList.length-1];
			// The tag stores the path index, which getView and the delete handler read back
			// instead of using the page position.
			delete.setTag(i - 1);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) delete.getTag();
					// The index is saved before the dialog opens, because the confirm handler
					// reads it later to choose which path to remove.
					mDeleteIndex = index;
					logger.i("当前删除的图片的index是：" + mDeleteIndex);

					createDialog();
				}
			});
		}
		return viewList;
	}

	/**
	 * 更新一个view
	 */
	private View getView(int index){
			// Reloads a page's image from disk, using the path index held in the delete button's
			// tag rather than the page position.
			View view = mViewList.get(index);
			LazyImageView img = (LazyImageView) view.findViewById(R.id.sd_release_op_pic_preview_image);
			int pathIndex = (Integer) view.findViewById(R.id.sd_release_op_pic_preview_share).getTag();
			img.loadLocalImageByFilePath(mImagList.get(pathIndex), R.drawable.pic_default, false);
			return view;
	}
	
	/**
	 * 刷新页面
	 */
	private void refleshView() {
		// Rebuilds every page from the shortened path list, so the labels and tags are renumbered
		// from scratch.
		mViewList = getViewList();
		mAdapter = new SDRoutePicPreviewAdapter(this, mViewList);
		mViewPager.setAdapter(mAdapter);
		// 如果被全部删除了，则关闭页面
		if (mImagList.size() == 0) {
			Intent intent = new Intent();
			SDRouteReleaseOpinionPicPreviewActivity.this.setResult(RESULT_OK, intent);
			SDRouteReleaseOpinionPicPreviewActivity.this.finish();
		} else if (mDeleteIndex <= (mImagList.size() - 1)) {
			mViewPager.setCurrentItem(mDeleteIndex);
		} else if (mDeleteIndex == mImagList.size()) {
			mViewPager.setCurrentItem(mDeleteIndex - 1);
		}
	}
	
	/**
	 * 删除本地的图片文件
	 */
	private void removeLocalPic(String picPath) {
		try {
			// A missing file is skipped, and any exception is only printed, so a failed delete
			// still lets the path be dropped from the list.
			File f = new File(picPath);
			// 判断文件是否存在，如果存在则进行删除
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Each selection reloads that page's image and pushes the list back to the adapter before
		// reselecting the same page.
		logger.i("onPageSelected index:" + index);
		View view = getView(index);
		mViewList.set(index, view);
		mAdapter.updateData(mViewList);
		mViewPager.setCurrentItem(index);	
	}
	
	/**
	 * 弹出对话框
	 */
	public void createDialog() {
		final ConfrimNoTitleDialog mConfirmDialog = new ConfrimNoTitleDialog(this);
		mConfirmDialog.setContent(R.string.txt_opinion_release_pic_delete);
		mConfirmDialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				
			}
		});
		mConfirmDialog.setOnConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				// The file must be deleted before the path is removed, because both steps use
				// mDeleteIndex against the same list.
				removeLocalPic(mImagList.get(mDeleteIndex));//删除本地文件
				mImagList.remove(mDeleteIndex); //从图片list中删除该路径
				refleshView();
			}
		});

		mConfirmDialog.show();
	}
	
	/**
	 * 返回时设置结果为RESULT_OK
	 */
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller sees
		// RESULT_OK.
		Intent intent = new Intent();
		SDRouteReleaseOpinionPicPreviewActivity.this.setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	
}
