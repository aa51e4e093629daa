/*
 * Shows a swipeable full-screen preview of local image files whose paths come from IMAGE_LIST,
 * opening at the 1-based IMAGE_INDEX. onPageSelected keeps currentPage, the 1-based position, and
 * a "current/total" counter up to date. onClick uses currentPage to choose which path to share or
 * save. Saving copies the file into the camera folder. Tapping a picture closes the screen.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.share.ChannelSelectActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRoutePicPreviewAdapter;
import cn.sh.changxing.mobile.mijia.logic.comm.ImageLogic;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SDRoutePicPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private static MyLogger logger = MyLogger.getLogger(SDRoutePicPreviewActivity.class.getSimpleName());

    private ImageButton mDownload;
    private ImageButton mShare;
    private LayoutInflater mInflater;
    private ViewPager mViewPager;
    private SDRoutePicPreviewAdapter mAdapter;
    private TextView mPageShow;

    /**
     * 1-based page number; it starts at 1, matching the pager's first page when no index is
     * passed.
     */
    private int currentPage = 1;

    private ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_pic_preview);

        getControlObject();
        setControlObject();
        initPage();
    }

    private void getControlObject() {
        mPageShow = (TextView) findViewById(R.id.sd_pic_preview_index);
        mDownload = (ImageButton) findViewById(R.id.sd_pic_preview_download);
        mDownload.setOnClickListener(this);
        mShare = (ImageButton) findViewById(R.id.sd_pic_preview_share);
        mShare.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.activity_sd_pic_preview_viewpager);
        mInflater = LayoutInflater.from(this);
    }

    private void setControlObject() {
        mViewPager.setOnPageChangeListener(this);
    }

    private void initPage() {
        Intent intent = this.getIntent();
        // IMAGE_LIST must be present: its size is read at once.
        imageList = intent.getStringArrayListExtra("IMAGE_LIST");
        int index = intent.getIntExtra("IMAGE_INDEX", -1);
        logger.d("initPage index:" + index + "-----imag size:" + imageList.size());
        mAdapter = new SDRoutePicPreviewAdapter(this, getViewList(imageList));
        mViewPager.setAdapter(mAdapter);
        // IMAGE_INDEX is 1-based: 3 selects pager item 2 and shows "3/N". onPageSelected is called
        // directly so the counter is set even when the pager reports no change, for example for
        // index 1, where item 0 is already current.
        if (index != -1) {
            mViewPager.setCurrentItem(index - 1);
            onPageSelected(index - 1);
        }
    }

    private ArrayList<View> getViewList(ArrayList<String> images) {
        ArrayList<View> viewList = new ArrayList<View>();
        // A path whose file does not exist keeps its page without a picture, so pager positions
        // match imageList indices.
        for (int i = 1; i <= images.size(); i++) {
            // Every page gets its own inflated view; a tap anywhere on its layout closes the
            // activity.
            View view = mInflater.inflate(R.layout.item_sd_pic_preview, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.sd_pic_preview_layout);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SDRoutePicPreviewActivity.this.finish();
                }
            });
            ImageView img = (ImageView) view.findViewById(R.id.sd_pic_preview_image);
            File file = new File(images.get(i - 1));
            if (file.exists()) {
                Bitmap bitmap = FileUtils.readBitMap(getApplicationContext(), file);
                img.setImageBitmap(bitmap);
            }
            viewList.add(view);
        }
        return viewList;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        logger.d("onPageSelected index:" + index);
        // Converts the pager's 0-based index to the 1-based page: index 0 of 5 shows "1/5".
        currentPage = 1 + index;
        mPageShow.setText(new StringBuilder().append(currentPage).append("/").append(imageList.size()).toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sd_pic_preview_share:
                Intent intent = new Intent(this, ChannelSelectActivity.class);
                Bundle data = new Bundle();
                // Hands the current image's path to the channel picker as share_info, with
                // share_type 3.
                data.putInt("share_type", 3);
                data.putSerializable("share_info", imageList.get(currentPage - 1));
                intent.putExtras(data);
                startActivity(intent);
                break;
            case R.id.sd_pic_preview_download:
                String filePath = imageList.get(currentPage - 1);
                // The file name is the last segment after '/', for example "/a/b/c.jpg" gives
                // "c.jpg", and it is copied under the same name into DCIM/Camera.
                String[] fileList = filePath.split("/");
                String fileId = fileList[fileList.length - 1];
                String savePath = "/sdcard/DCIM/Camera/" + fileId;
                logger.d("save path:" + savePath);
                try {
                    boolean result = ImageLogic.copyFile(filePath, savePath, true);
                    // Success is reported only if the copy returns true and the target file
                    // exists. The media scan notice is sent before the toast.
                    if (result) {
                        File file = new File(savePath);
                        if (file.exists()) {
                            FileUtils.notifiFileAdded(savePath);
                            Toast.makeText(this, getResources().getString(R.string.preview_pic_download_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.preview_pic_download_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.preview_pic_download_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
