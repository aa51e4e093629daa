/*
 * Runs a screen that crops a chosen picture into the user's head image. It reads the "filePath"
 * argument, decodes the file into a bitmap bounded to 500 by 500, and hands it to the clip layout.
 * Cancel returns to user info. Confirm clips the bitmap, saves it to the head file path from
 * LoginDataAdapter, returns to user info and sends a broadcast.
 */
package cn.sh.changxing.mobile.mijia.fragment.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity.UIFragmentType;
import cn.sh.changxing.mobile.mijia.logic.login.ImageFileLogic;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.image.ImageLoader;
import cn.sh.changxing.mobile.mijia.view.widget.ClipImage.ClipImageLayout;

import java.io.File;

/**
 * 
 * @ClassName: UserInfoCuttingPicFragment
 * @Description: 裁剪头像界面的Fragment
 */
public class UserInfoCuttingPicFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * First holds the decoded source, then the clipped result after confirm.
     */
    private Bitmap mBitmap;
    private TextView mBtnCancel, mBtnConfirm;
    private ClipImageLayout mClipImageLayout;// 裁剪头像控件类
    private String mFilePath = null;// 文件路径

    /**
     * 
     * @Title: getControlObject
     * @Description: 获取界面控件对象
     */
    private void getControlObject() {
        // Looked up through the activity rather than the fragment's view, which works because the
        // fragment view is already attached when onActivityCreated runs.
        mBtnCancel = (TextView) mActivity
                .findViewById(R.id.userinfo_cut_pic_cancel);
        mBtnConfirm = (TextView) mActivity
                .findViewById(R.id.userinfo_cut_pic_comfirm);
        mClipImageLayout = (ClipImageLayout) mActivity
                .findViewById(R.id.id_clipImageLayout);

    }

    /**
     * 
     * @Title: setControlObject
     * @Description: 设定控件对象
     */
    private void setControlObject() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info_cut_pic, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be set and carry "filePath" before this runs.
        this.mFilePath = this.getArguments().getString("filePath");

        getControlObject();
        setControlObject();

        // Bounding the decode to 500 by 500 keeps the bitmap given to the clip layout small,
        // whatever the source file's size.
        mBitmap = ImageLoader.getInstance().decodeThumbBitmapForFile(mFilePath,
                500, 500, true);
        mClipImageLayout.setBitmap(mBitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Left by cancel, back or confirm (not just recreated): the camera's photo is done with, so
        // the user info screen does not offer it for cropping again when it resumes.
        if (isRemoving()) {
            new File(UserInfoFragment.TEMP_PHOTO_FILE_PATH + ".jpg").delete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.userinfo_cut_pic_cancel:
            mActivity.backToRemoveFragment(UserInfoCuttingPicFragment.class
                    .getName());
            ((UserInfoActivity) mActivity)
                    .changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
            break;
        case R.id.userinfo_cut_pic_comfirm:
            // The clipped bitmap replaces the source in mBitmap before it is saved.
            mBitmap = mClipImageLayout.clip();
            // The target path comes from LoginDataAdapter, built on the application's base
            // context.
            ImageFileLogic.saveBitmap(mBitmap, new LoginDataAdapter(CXApplication.getInstance()
                    .getBaseContext()).getHeadFilePath());

            mActivity.backToRemoveFragment(UserInfoCuttingPicFragment.class
                    .getName());
            ((UserInfoActivity) mActivity)
                    .changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);

            // Sent after saving, so components registered for this action can load the new head
            // file.
            Intent i = new Intent(
                    "cn.sh.cx.mijia.user.head.pic.cut.success");
            mActivity.sendBroadcast(i);
            break;
        }

    }

}
