/*
 * A map display settings panel that closes itself through LbsActivity. It closes when the finger
 * lifts anywhere on its root view or when its close button is tapped. The close button's top
 * margin comes from the constructor. After the activity is created, views are looked up through
 * the activity and a LayoutTransition is attached to the parent container so that visibility
 * changes animate. Each onResume posts a message to a handler bound to the main looper, and that
 * message makes the settings sub window visible on a later pass of the queue.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;

public class MapDisplaySetFragment extends FragmentEx implements View.OnClickListener {
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 常量
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    private static final int ACTION_SET_MAP_DISPLAY_SET_UI_VISIBLE = 1;

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 私有字段
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    private LbsActivity mActivity;
    private RelativeLayout mParentContainer;
    private LayoutTransition mTransitioner;
    private ImageButton mImgBtnMapDisplaySetUIClose;
    /**
     * Margin in pixels applied to the close button's RelativeLayout params. The no-argument
     * constructor leaves it at 0.
     */
    private int mTopMargin = 0;
    private ViewGroup mMapDisplaySetSubWindow;
    private MsgHandler mMsgHandler;
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 构造函数
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    public MapDisplaySetFragment() {
        mTopMargin = 0;
    }

    public MapDisplaySetFragment(int topMargin) {
        mTopMargin = topMargin;
    }

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 保护方法
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    @Override
    protected void setInterceptTouchEvent(View view) {
    	// Returning true consumes every touch, so nothing beneath the panel receives it. The close
    	// happens only on ACTION_UP, so a single tap closes the panel once.
    	view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Touches may arrive before onActivityCreated has set mActivity.
					if(mActivity != null){
						mActivity.closeMapDisplaySetUIFragment();	
					}
				}
				return true;
			}
		});
	}

	// ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 私有方法
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    private void getControlObjects() {
        mActivity = (LbsActivity) getActivity();
        mParentContainer = (RelativeLayout) mActivity.findViewById(R.id.fragment_layout_lbs_map_display_set_ui);
        mImgBtnMapDisplaySetUIClose = (ImageButton) mActivity.findViewById(R.id.imgbtn_lbs_map_display_set_ui_close);
        mMapDisplaySetSubWindow = (ViewGroup) mActivity.findViewById(R.id.layout_map_display_set_sub_window);
        mTransitioner = new LayoutTransition();
        // Created on the main thread with no explicit Looper, so messages are handled on the main
        // looper.
        mMsgHandler = new MsgHandler();
    }

    private void setControlObjects() {
        // The transition must be attached before the sub window's visibility changes, or the later
        // VISIBLE change would not animate.
        mParentContainer.setLayoutTransition(mTransitioner);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mImgBtnMapDisplaySetUIClose.getLayoutParams();
        // For example, a topMargin of 48 places the close button 48 px below the top edge of its
        // RelativeLayout parent.
        relativeLayoutParams.topMargin = mTopMargin;
        mImgBtnMapDisplaySetUIClose.setLayoutParams(relativeLayoutParams);
        mImgBtnMapDisplaySetUIClose.setOnClickListener(this);
    }

    // 保证显示按钮在最后出来
    private void sendSetUIVisibleMsgDelayed() {
        // Sent with no delay. Handling still waits for the main looper, so the sub window turns
        // visible only after the current lifecycle callbacks have returned.
        Message msg = mMsgHandler.obtainMessage();
        msg.what = ACTION_SET_MAP_DISPLAY_SET_UI_VISIBLE;
        mMsgHandler.sendMessage(msg);
    }

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 覆盖方法
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lbs_map_display_set, container, false);
        setInterceptTouchEvent(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getControlObjects();
        setControlObjects();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A message is posted on every resume. Setting VISIBLE again when the window is already
        // shown changes nothing.
        sendSetUIVisibleMsgDelayed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_lbs_map_display_set_ui_close:
                mActivity.closeMapDisplaySetUIFragment();
                break;
            default:
                break;
        }
    }
    
    @Override
	protected void updateArguments(Bundle data) {
	}

	/**
	 * Inner class, so it reaches the fragment's views directly. Any exception while handling is
	 * only printed.
	 */
	private class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ACTION_SET_MAP_DISPLAY_SET_UI_VISIBLE:
                        mMapDisplaySetSubWindow.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
