/*
 * Composes and publishes an opinion post made of text, photos, an optional location and a route
 * ID. Camera photos are written into a cache folder and picked up in onResume, and picker photos
 * are copied into that folder resized. Both are shown in a grid, and the list is rebuilt from the
 * folder after a preview. On send, each photo is uploaded on a background thread, and each upload
 * success appends a file ID; once the ID count equals the photo count, the release request is
 * built and sent. A reverse geocode of the current location at startup seeds the location list,
 * and a broadcast receiver updates the route when another screen picks one.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.PhotoPickActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.MineOpinionSelectRouteActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRouteOpinionPicAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.comm.CommUPLoadFileHttp;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.ReleaseOpinion;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommUPLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CommUpLoadFileResponse;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.logic.comm.ImageLogic;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.NoScrollGridView;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.util.common.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description   : 自定义路线-发表途说
 */
public class SDRouteReleaseOpinionActivity extends BaseActivity
												implements View.OnClickListener,
                                                            CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener,
																ReleaseOpinion.OnReleaseOpinionListListener,
                                                            OnGetGeoCoderResultListener
{
	//日志
    private static MyLogger logger = MyLogger.getLogger(SDRouteReleaseOpinionActivity.class.getSimpleName());

    //拍摄照片的路径
    private String mCurrentCameraFilePath = "";
    //是否是我的
    private boolean  mMineFlag = false;
    //发布途说中选择路线信息的ROUTEID
    private String   mRouteId = "";

	//选择照片页面
	private final int REQUESTCODE_SELECT_PIC       = 1;
	//选择POI页面
	private final int REQUESTCODE_SELECT_LOCATION  = 2;
	//预览照片页面
	private final int REQUESTCODE_PREVIEW_PIC      = 3;

    //上传图片类型
    private final String TYPE_OPINION_PIC = "6";
    //图片控件大小
    private final int IMAGE_VIEW_SIZE = 100;
    //途说内容输入框
    private EditText mEditText;
    //位置信息
    private TextView mLocation;
    //返回按钮
	private TextView mBackButton;
    //发送按钮
    private TextView mSendButton;
    //路线名称
    private TextView mRouteName;
	//途说图片
	private NoScrollGridView mGridView;
    //发布页面根布局
    private LinearLayout mReleaseLayout;
    //输入法
    private InputMethodManager mInputManager;

    //路线选择布局
    private RelativeLayout mRouteLayout;
    //位置选择布局
    private RelativeLayout mSelectLocationLayout;

    //路线选择完成receiver
    private SelectedRouteReceiver mReceiver;

	//数据
	private ArrayList<String>  mPreviewList;
	/**
	 * Number of photos in mPreviewList; a grid tap at exactly this position opens the photo menu
	 * instead of the preview.
	 */
	private int mPicCount;
    /**
     * Server file IDs collected from upload callbacks in arrival order; its size reaching
     * mPreviewList's size is what triggers releaseOpinion.
     */
    private List<String> mUploadPicFileIdList;
    //选中的位置信息
    private ArrayList<PoiInfoEx> mSelectedPoiInfo;
	//图片适配器
	private SDRouteOpinionPicAdapter mPicAdapter;

    //图片上传
    private CommUPLoadFileHttp mUploadFile;

    //发送途说基类
    private ReleaseOpinion mReleaseOpinion;

    // 根据经纬度获取区名、POI
    private GeoCoder mGeoCoder;

	//拍照存放路径(临时的)
	public static String TEMP_PHOTO_FILE_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/opinionCache/";
    /**
     * Prefix for cache photo files; getFilePath appends a 17-digit timestamp and ".jpg", giving
     * names like photo_temp_opinion followed by those digits.
     */
    public static String TEMP_PHOTO_FILE_PATH = Environment.getExternalStorageDirectory() + "/opinionCache/photo_temp_opinion";

    // 上传进度条
    private DialogLoading mProgressDialog;

	/**
	 * Extras are read before getControlObject because the route row's visibility depends on
	 * mMineFlag, and the receiver is registered only after getControlObject has created it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_route_release_opinion);
		// 初始化管理器
		mFragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        if (intent != null)
        {
            mMineFlag = intent.getBooleanExtra("MINE_FLAG", false);
            mRouteId = intent.getStringExtra("ROUTEID");

            // A missing extra becomes an empty string, so the request and the route picker's extra
            // never carry null from here.
            if (mRouteId == null)
            {
                mRouteId = "";
            }
        }

        // 初始化控件
        getControlObject();
        setControlObject();

        //注册广播
        registBroadCast();

		// 判断照片保存的文件夹是否存在，不存在则新建
		File path = new File(TEMP_PHOTO_FILE_FOLDER_PATH);
		// The folder must exist before the camera or the image converter writes into it.
		if (!path.exists())
		{
			path.mkdirs();
		}

        // 清空缓存文件
        File file = new File(TEMP_PHOTO_FILE_FOLDER_PATH);
        // Only the folder's contents are removed, not the folder itself; this matters because a
        // preview result reloads the list from every file in this folder, so leftovers from an
        // earlier session would reappear.
        deleteAllFiles(file);

        // 初始化显示
        initData();

        mReleaseLayout.setFocusable(true);
        mReleaseLayout.setFocusableInTouchMode(true);
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        // The camera is started without a result code, so its return is detected here by checking
        // for the file; getPicData then clears the stored path so a later resume does not add the
        // same photo twice.
        if (checkCameraOk())
        {
            updateView(false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onCreate and releases the geocoder created in
        // getControlObject.
        unregisterReceiver(mReceiver);
        mGeoCoder.destroy();
    }

    private void registBroadCast()
    {
        // Listens for the same action string that SelectedRouteReceiver checks, sent when the
        // route picker finishes.
        IntentFilter filter=new IntentFilter();
        filter.addAction("cn.sh.cx.mijia.mine.selected.route.finish");
        registerReceiver(mReceiver, filter);
    }

    /**
	 * @FunctionName : getControlObject
	 * @Param : void
	 * @Return : void
	 * @Description : 获取控件对象
	 */
	private void getControlObject()
	{
        // 根据经纬度获取区名、POI
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        // Asks for POIs around the application's current location, which must be non-null here;
        // the answer arrives in onGetReverseGeoCodeResult.
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(CXApplication.getInstance().getCurrentLocation().getLatitude()
                , CXApplication.getInstance().getCurrentLocation().getLongitude())));

		mGridView = (NoScrollGridView) findViewById(R.id.sd_release_opinion_pic_view);
        mReleaseLayout = (LinearLayout) findViewById(R.id.sd_release_opinion_layout);

        mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		mBackButton = (TextView) findViewById(R.id.sd_release_opinion_back);
        mSendButton = (TextView) findViewById(R.id.sd_release_opinion_release);
        mRouteName  = (TextView) findViewById(R.id.mine_opinion_route_name);
        mEditText   = (EditText) findViewById(R.id.sd_release_opinion_info);
        mLocation   = (TextView) findViewById(R.id.sd_release_opinion_location_txt);
        mRouteLayout= (RelativeLayout) findViewById(R.id.mine_release_opinion_route_layout);

        // The route selection row is shown only when the caller passed MINE_FLAG true.
        if (mMineFlag)
        {
            mRouteLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mRouteLayout.setVisibility(View.GONE);
        }

        mSelectLocationLayout = (RelativeLayout) findViewById(R.id.sd_release_opinion_location_view);

        // These objects must exist before registBroadCast and initData run, because both use them
        // straight away.
        mReceiver      = new SelectedRouteReceiver();
		mPreviewList   = new ArrayList<String>();
        mUploadPicFileIdList = new ArrayList<String>();
		mPicAdapter    = new SDRouteOpinionPicAdapter(SDRouteReleaseOpinionActivity.this);
        mSelectedPoiInfo = new ArrayList<PoiInfoEx>();
	}

    /**
     * @FunctionName : setControlObject
     * @Param :
     * @Return : void
     * @Description : 设置控件对象
     */
    private void setControlObject()
    {
        mBackButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mRouteLayout.setOnClickListener(this);
        mSelectLocationLayout.setOnClickListener(this);

        // Both helpers report back through this activity's listener methods: upload results and
        // release results.
        mUploadFile     = new CommUPLoadFileHttp(SDRouteReleaseOpinionActivity.this);
        mUploadFile.setReqResultListener(this);

        mReleaseOpinion = new ReleaseOpinion();
        mReleaseOpinion.setReqResultListener(this);
    }

    /**
	 * @FunctionName : initData
	 * @Param : void
	 * @Return : void
	 * @Description : 初始化显示
	 */
	private void initData()
	{
		// Starts with an empty photo list; true skips getPicData so no camera path is added.
		updateView(true);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                // Position 6 does nothing; otherwise, for example with two photos, position 2
                // opens the menu and position 0 or 1 opens the preview at that index.
                if (position != 6)
                {
                    if (position == mPicCount)
                    {
                        SelectPicMenuDialog selectPicDialog = new SelectPicMenuDialog(SDRouteReleaseOpinionActivity.this, R.style.Translucent_NoTitle);
                        selectPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A fresh LayoutParams with WRAP_CONTENT height, plus bottom gravity,
                        // makes the menu sit at the bottom only as tall as its buttons.
                        android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        selectPicDialog.getWindow().setAttributes(params);
                        selectPicDialog.getWindow().setGravity(Gravity.BOTTOM);
                        selectPicDialog.show();
                    }
                    else
                    {
                        // The preview gets the whole path list and the tapped index; its result is
                        // handled in the REQUESTCODE_PREVIEW_PIC branch of onActivityResult.
                        Intent intent = new Intent(SDRouteReleaseOpinionActivity.this, SDRouteReleaseOpinionPicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST", mPreviewList);
                        intent.putExtra("IMAGE_INDEX", position);
                        SDRouteReleaseOpinionActivity.this.startActivityForResult(intent, REQUESTCODE_PREVIEW_PIC);
                    }
                }
			}
		});
	}

    private void startUploadPic()
    {
        // Cleared on every send so the count compared in onUPLoadFileSuccess starts from zero.
        mUploadPicFileIdList.clear();
        // With no photos, the post is released at once; onClick has already ensured there is text
        // in that case.
        if (mPreviewList.size() == 0)
        {
            //若没有上传照片，直接发表非空判断在点击事件中进行
            logger.d("startUploadPic----没有照片，直接发布");
            releaseOpinion();
        }
        else
        {
            // 有照片的时候，先上传照片,然后发布
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < mPreviewList.size(); i++)
                    {
                        try
                        {
                            CommUPLoadFileRequest typeReq = new CommUPLoadFileRequest();
                            typeReq.setType(TYPE_OPINION_PIC);
                            File f = new File(mPreviewList.get(i));
                            mUploadFile.start(typeReq, f);
                        }
                        catch (Exception e)
                        {
                            // A file whose start call throws adds no ID, so for that send the ID
                            // count will not reach the photo total.
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }


    /**
	 * @FunctionName : updateView
	 * @Param : @param isFirstTime : 初始化传入true，其他情况没传入false
	 * @Return : void
	 * @Description : 更新界面
	 */
	private void updateView(boolean isFirstTime)
	{
		List<String> dataList = new ArrayList<String>();
		// On later calls getPicData appends the camera photo and returns the full list, which is
		// then pushed to the adapter.
		if (!isFirstTime) // 第一次进来是空的，不用添加内容
		{
			dataList = getPicData();
		}

		mPicAdapter.updateData(dataList);
		// The adapter is set again after updateData so the grid redraws with the new list.
		mGridView.setAdapter(mPicAdapter);
	}

	/**
	 * @FunctionName : getPicData
	 * @Param : @return
	 * @Return : List<String>
	 * @Description : 获取照片列表数据
	 */
	private List<String> getPicData()
	{
		// Reads the path stored by openCamera; the caller has already checked that the file
		// exists.
		String path = mCurrentCameraFilePath; // 通过getFilePath设置的路径
		// 对图片作处理
		ImageLogic.convertImageSize(path);

		mPreviewList.add(path);
        // Clearing the path makes checkCameraOk return false on the next resume, so each captured
        // photo is added once.
        mCurrentCameraFilePath = "";

		int picSize = mPreviewList.size();
		mPicCount = picSize;

		return mPreviewList;
	}

	/**
	 * @FunctionName : getCurrentDateStr
	 * @Param : @return
	 * @Return : String
	 * @Description : 获取当前日期
	 */
	private String getCurrentDateStr()
	{
		Date currentDate = new Date();
		// The pattern includes milliseconds, giving 17 digits used to keep cache file names
		// distinct.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String dateString = formatter.format(currentDate);
		return dateString;
	}

	/**
	 * @FunctionName : getFilePath
	 * @Param : @return
	 * @Return : String
	 * @Description : 获取拍照的路径
	 */
	private String getFilePath()
	{
		String canUserPath = TEMP_PHOTO_FILE_PATH + getCurrentDateStr() + ".jpg";
		return canUserPath;
	}

	/**
	 * @FunctionName : getImageViewSize
	 * @Param : @param context
	 * @Param : @param viewSize
	 * @Param : @return
	 * @Return : int
	 * @Description : 获取等比例View大小
	 */
	public static int getImageViewSize(Context context, int viewSize)
	{
		// 获取屏幕宽度
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// 通过屏幕(横竖屏)获取View大小(正方形，防止由于比例问题导致照片显示不全)
		float desity = dm.density;
		// Converts a size in dp to pixels by the screen density and truncates it, for example 100
		// at density 2.0 gives 200, and 75 at density 1.5 gives 112.
		return (int) (desity * viewSize);
	}

	/**
	 * @FunctionName : openCamera
	 * @Param :
	 * @Return : void
	 * @Description : 开启照相机
	 */
	private void openCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开Camera
		// The path is stored before the camera launches because onResume and getPicData read it
		// when the user returns.
		mCurrentCameraFilePath = getFilePath();
		File file = new File(mCurrentCameraFilePath);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Started without a result code, so the photo is detected in onResume rather than in
		// onActivityResult.
		startActivity(intent);
	}


	/**
	 * @FunctionName : checkCameraOk
	 * @Param : @return
	 * @Return : boolean
	 * @Description : 判断相机返回的照片是否存在
	 */
	private boolean checkCameraOk()
	{
        // True only when a path is stored and a file exists there; if the camera was cancelled, no
        // file exists, false is returned and the stored path is kept.
        boolean result = false;
		try
		{
			String path = mCurrentCameraFilePath;
			if (StringUtils.isNotEmpty(path))
			{
				File f = new File(path);
				if (f.exists())
				{
                    result = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        return result;
	}

	/**
	 * @FunctionName : deleteAllFiles
	 * @Param : @param root
	 * @Return : void
	 * @Description : 删除删除文件夹下所有内容
	 */
	private void deleteAllFiles(File root)
	{
		// Recursive: subfolders are emptied before being deleted, while the root passed in is
		// kept. A null listing from a missing folder or a plain file ends the call.
		File[] files = root.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					// 判断是否为文件夹
					deleteAllFiles(f);
					try
					{
						f.delete();
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					if (f.exists())
					{
						// 判断是否存在
						deleteAllFiles(f);
						try
						{
							f.delete();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}
	}

    /**
     * Returns every entry in the cache folder in whatever order listFiles gives; a missing or
     * empty folder yields an empty list.
     */
    private List<String> getLoacalPicPath()
    {
        List<String> picList = new ArrayList<String>();

        File root = new File(TEMP_PHOTO_FILE_FOLDER_PATH);
        File[] files = root.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                if (f.exists())
                {
                    picList.add(f.getPath());
                }
            }
            return picList;
        }
        return picList;
    }

	/**
	 * Bottom menu offering camera, album or cancel; any button press dismisses it after its
	 * action.
	 */
	public class SelectPicMenuDialog extends Dialog implements android.view.View.OnClickListener
	{
		private TextView takeButton,selectButton, cancelButton;

		public SelectPicMenuDialog(Context context, int them)
		{
			super(context,them);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_opinion_select_pic_menu);
			takeButton = (TextView) findViewById(R.id.select_pic_menu_take_a_pic);
			selectButton = (TextView) findViewById(R.id.select_pic_menu_select_from_album);
			cancelButton = (TextView) findViewById(R.id.select_pic_menu_cancel);

			takeButton.setOnClickListener(this);
			selectButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
                case R.id.select_pic_menu_take_a_pic:
                {
                    openCamera();
                    break;
                }
                case R.id.select_pic_menu_select_from_album:
                {
                    // Tells the picker how many more photos fit under the cap of six, for example
                    // 4 photos give a limit of 2.
                    int selectSize = 6 - mPreviewList.size();
                        Intent pickIntent = new Intent(SDRouteReleaseOpinionActivity.this, PhotoPickActivity.class);
                        pickIntent.putExtra("count_limit", selectSize);
                        startActivityForResult(pickIntent, REQUESTCODE_SELECT_PIC);
				    break;
                }
			}
			dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_SELECT_PIC)
		{
			if (data != null)
			{
				// The picker returns its chosen paths as a serializable list under path_list; a
				// missing list or intent is only logged.
				List<String> temList = (List<String>)data.getSerializableExtra("path_list");
				if (temList != null)
				{
					updateViewFromSelectPic(temList);
				}
				else
				{
					logger.d("select pic list is null....");
				}
			}
			else
			{
                logger.d("get intent data is null....");
			}
		}
		else if (requestCode == REQUESTCODE_SELECT_LOCATION)
        {
            if (data != null)
            {
                ArrayList<PoiInfoEx> selectedInfo = data.getParcelableArrayListExtra("SELECT_LOCATION_FINISH");
                // No selection resets the label to its default text; otherwise the first POI's
                // address is shown.
                if (selectedInfo == null || selectedInfo.size() == 0)
                {
                    mLocation.setText(getResources().getString(R.string.txt_opinion_release_location));
                }
                else
                {
                    mLocation.setText(selectedInfo.get(0).address);
                }

                // Stored even when null; releaseOpinion and onGetReverseGeoCodeResult both check
                // for null, and the next location pick passes this value back as its extra.
                mSelectedPoiInfo = selectedInfo;
            }
        }
        else if (requestCode == REQUESTCODE_PREVIEW_PIC)
        {
            if (data != null)
            {
                // 清空列表后按缓存目录重新加载图片
                clearList();
                // The list is rebuilt from whatever files are now in the cache folder, not from
                // the paths the preview was given.
                updateViewFromPreViewPic(getLoacalPicPath());
            }
            else
            {
                logger.d("preview intent data is null....");
            }
        }
	}

	/**
	 * Each picked image is converted into a new cache path, but it is listed only while fewer than
	 * six are held; for example with 5 photos and 3 picked, the first is added and the other two
	 * are converted but not shown.
	 */
	private void updateViewFromSelectPic(List<String> pathList)
	{
		for (int i = 0; i < pathList.size(); i++)
		{
            try
            {
                String path = getFilePath(); // 通过getFilePath设置的路径
                ImageLogic.convertImageSizeToDestPath(pathList.get(i), path);
                if (mPreviewList.size() < 6)
                {
                    mPreviewList.add(path);
                }

                int picSize = mPreviewList.size();
                mPicCount = picSize;
            }catch (Exception e)
            {
                e.printStackTrace();
            }

		}
		mPicAdapter.updateData(mPreviewList);
		mGridView.setAdapter(mPicAdapter);
	}

    private void updateViewFromPreViewPic(List<String> pathList)
    {
        for (int i = 0; i < pathList.size(); i++)
        {
            try
            {
                // Same cap of six as the picker path, applied to paths read from the cache folder.
                if (mPreviewList.size() < 6)
                {
                    mPreviewList.add(pathList.get(i));
                }

                int picSize = mPreviewList.size();
                mPicCount = picSize;
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        mPicAdapter.updateData(mPreviewList);
        mGridView.setAdapter(mPicAdapter);
    }

    private void clearList()
    {
        mPreviewList.clear();
        // The adapter gets a new empty list, so it no longer shows the cleared entries before the
        // reload.
        mPicAdapter.updateData(new ArrayList<String>());
    }

	@Override
	public void onClick(View v)
	{
        Intent intent = null;
		switch (v.getId())
		{
			case R.id.sd_release_opinion_back:
            {
                finish();
				break;
            }
            case R.id.sd_release_opinion_release:
            {
                // 没有填内容，返回
                if (StringUtils.isEmpty(mEditText.getText().toString())
                        && (mPreviewList == null || mPreviewList.size() == 0))
                {
                    Toast.makeText(SDRouteReleaseOpinionActivity.this, "您还未记录任何内容", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The loading dialog stays up until a failure callback or the release success
                    // callback dismisses it.
                    showLoadDialog();
                    startUploadPic();
                }

                break;
            }
            case R.id.mine_release_opinion_route_layout:
            {
                intent = new Intent(SDRouteReleaseOpinionActivity.this, MineOpinionSelectRouteActivity.class);
                // The route picker is not started for a result; its choice comes back through the
                // broadcast that SelectedRouteReceiver handles.
                intent.putExtra("SELECTED_ROUTEID", mRouteId);
                startActivity(intent);
                break;
            }
            case R.id.sd_release_opinion_location_view:
            {
                Intent locationIntent = new Intent(SDRouteReleaseOpinionActivity.this, SelectLocationActivity.class);
                // The current selection is passed along, and the picker's answer is handled in the
                // REQUESTCODE_SELECT_LOCATION branch.
                locationIntent.putParcelableArrayListExtra("SELECT_LOCATION_POIINFOEX", mSelectedPoiInfo);
                startActivityForResult(locationIntent, REQUESTCODE_SELECT_LOCATION);
                break;
            }
		}
	}

    @Override
    protected void showLoadDialog()
    {
        // Created lazily once and reused; it is shown only when not already visible, so repeated
        // sends do not stack dialogs.
        if (mProgressDialog == null)
        {
            mProgressDialog = new DialogLoading(SDRouteReleaseOpinionActivity.this);
        }

        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            try
            {
                mProgressDialog.show();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dismissLoadDialog()
    {
        if (mProgressDialog != null)
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * @FunctionName : refFormatNowDate
     * @Param :
     * @Return : String
     * @Description : 取得当前时间
     */
    private String refFormatNowDate()
    {
        // Publish time uses 14 digits, to the second, unlike the 17-digit file names.
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String retStrFormatNowDate = sdFormatter.format(nowTime);

        return retStrFormatNowDate;
    }

    private void releaseOpinion()
    {
        logger.d("releaseOpinion----发布途说 start...");

        ReleaseOpinionReqBodyEntity reqEntity = new ReleaseOpinionReqBodyEntity();
        Location location = new Location();
        // Only the first selected POI is sent; with no selection the location fields stay unset.
        if (mSelectedPoiInfo != null && mSelectedPoiInfo.size() > 0)
        {
            location.setLat(String.valueOf(mSelectedPoiInfo.get(0).location.latitude));
            location.setLon(String.valueOf(mSelectedPoiInfo.get(0).location.longitude));
            location.setAddress(mSelectedPoiInfo.get(0).address);
            location.setName(mSelectedPoiInfo.get(0).name);
        }

        reqEntity.setRouteId(mRouteId);
        reqEntity.setPublishTime(refFormatNowDate());
        reqEntity.setOpinionInfo(mEditText.getText().toString().trim());
        // Empty when no photos were uploaded; otherwise it holds one ID per successful upload.
        reqEntity.setImageIdList(mUploadPicFileIdList);

        // The location is attached only when getLat returns non-null, as it does after the
        // first-POI branch above has set it.
        if (location.getLat() != null)
        {
            reqEntity.setLocation(location);
        }

        mReleaseOpinion.startReleaseOpinion(reqEntity);
    }

    @Override
    public void onUPLoadFileSuccess(CommUpLoadFileResponse res, String uploadFileType, String tempFileId)
    {
        logger.d("onUPLoadFileSuccess-----fileId:" + res.getFileId());
        mUploadPicFileIdList.add(res.getFileId());

        // With three photos, the first two successes only record IDs and the third triggers the
        // release.
        if (mUploadPicFileIdList.size() == mPreviewList.size())
        {
            releaseOpinion();
        }
    }

    @Override
    public void onUPLoadFileFail(ResponseHead resHead)
    {
        // The first failed upload ends the wait and shows a message taken from the response head,
        // or the default upload-failed text when there is none.
        dismissLoadDialog();

        String strErr;

        if (resHead != null)
        {
            strErr = ErrorMessageUtil.getErrorMsg(SDRouteReleaseOpinionActivity.this,resHead);
        }
        else
        {
            strErr = getResources().getString(R.string.txt_pic_upload_fail);
        }

        logger.d("onUPLoadFileFail"+strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReleaseOpinionListSuccess(ReleaseOpinionResBodyEntity releaseOpinionResEntity)
    {
        dismissLoadDialog();

        Toast.makeText(this, "途说发布成功", Toast.LENGTH_SHORT).show();
        // The broadcast below still runs after finish, telling other screens that a post was
        // published.
        finish();

        Intent intent = new Intent("cn.sh.changxing.mijia.release.opinion.success");
        sendBroadcast(intent);
    }

    @Override
    public void onReleaseOpinionListFail(ResponseHead resHead)
    {
        dismissLoadDialog();

        // 清空图片id信息
        mUploadPicFileIdList = new ArrayList<String>();

        String strErr;

        if (resHead != null)
        {
            strErr = ErrorMessageUtil.getErrorMsg(SDRouteReleaseOpinionActivity.this,resHead);
        }
        else
        {
            strErr = getResources().getString(R.string.txt_opinion_release_fail);
        }

        logger.d("onReleaseOpinionListFail"+strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }

    /**
     * 地理编码查询结果回调函数
     * @param geoCodeResult  地理编码查询结果
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
    {

    }

    /**
     * 反向地理编码查询结果回调函数
     * @param result  反向地理编码查询结果
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
    {
        // Skipped when the location screen returned a null selection; in that case nothing is
        // appended.
        if (mSelectedPoiInfo != null)
        {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
            {
                logger.i("附近没有POI信息...");
                Toast.makeText(this, getString(R.string.txt_get_current_location_fail), Toast.LENGTH_SHORT).show();
            }
            else
            {
                List<PoiInfo> poiList = result.getPoiList();
                if (poiList != null && poiList.size() > 0)
                {
                    // The nearest POI is appended, so if the user picked a location before this
                    // arrived, theirs stays first and remains the one shown and sent.
                    mSelectedPoiInfo.add(new PoiInfoEx(result.getPoiList().get(0)));

                    mLocation.setText(mSelectedPoiInfo.get(0).address);
                }
            }
        }


    }

    /**
     * 接收由于自驾模式选择了路线而发出的Receiver
     *
     */
    class SelectedRouteReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Stores the chosen route ID for the next release request and shows the route name in
            // the route row.
            String action = intent.getAction();
            if ("cn.sh.cx.mijia.mine.selected.route.finish".equals(action))
            {
                String routeId   = intent.getStringExtra("SELECTED_ROUTEID");
                String routeName = intent.getStringExtra("SELECTED_ROUTENAME");
                mRouteName.setText(routeName);
                mRouteId = routeId;
            }
        }
    }
}
