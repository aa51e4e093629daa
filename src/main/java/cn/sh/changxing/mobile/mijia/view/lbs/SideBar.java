/*
 * Vertical index strip of a star followed by A to Z, shown beside a contact list. Touching a
 * letter jumps the list to that letter and shows it in a floating overlay, while scrolling the
 * list moves the highlight to the first visible contact's initial. currentItem is shared by both
 * directions and by onDraw, and mHasContact decides whether that letter is drawn highlighted.
 * setListView must be called before the strip is touched, because onTouch reads the list's
 * adapter.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.CharConvertUtil;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.ContactAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据属性分散条
 */
public class SideBar extends View implements View.OnTouchListener {

	private List<Character> letters;
	private Context context;
	private ListView listView;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	/**
	 * Index into letters that is drawn highlighted; -1, from an initial not in the strip,
	 * highlights nothing.
	 */
	private int currentItem = 0;
	//边栏中的字母是否在联系人列表中有显示，包括拼音对应的字母
	private boolean mHasContact = true;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		char[] letterArray = new char[] { '★', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
				'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
				'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
		letters = toList(letterArray);

		// The overlay letter is added straight to the window manager when the view is built, and
		// it is removed in onDetachedFromWindow.
		mDialogText = (TextView) LayoutInflater.from(context).inflate(
				R.layout.layout_lbs_share_user_pinyin_dialog, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		setOnTouchListener(this);
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(20f);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		float widthCenter = getMeasuredWidth() / 2;
		// Each letter gets an equal row. With a measured height of 540 and 27 letters, rows are 20
		// px high and letter i sits on baseline (i+1)*20.
		float height = getMeasuredHeight() / letters.size();
		Log.i("currentItem", "92 currentItem:"+currentItem);
		for (int i = 0; i < letters.size(); i++) {
			if(currentItem == i && mHasContact)
				paint.setColor(context.getResources().getColor(R.color.button_blue_normal));
			else
				paint.setColor(context.getResources().getColor(R.color.common_sub_text_gray));
			canvas.drawText(String.valueOf(letters.get(i)), widthCenter, (i+1)*height, paint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// The touched row is y divided by the row height, clamped to 0..26. With 20 px rows, y
			// = 65 gives 3, the letter C, and dragging past either end clamps to the star or to Z.
			currentItem = y / (getMeasuredHeight() / letters.size());
			Log.i("currentItem", "116 currentItem:"+currentItem);
			if (currentItem >= letters.size())
				currentItem = letters.size() - 1;
			else if (currentItem < 0)
				currentItem = 0;
			Log.i("currentItem", "122 currentItem:"+currentItem);
			mDialogText.setText(""+String.valueOf(letters.get(currentItem)));
			mDialogText.setVisibility(View.VISIBLE);
			Log.i("currentItem", "125 letters:"+String.valueOf(letters.get(currentItem)));
			
			ContactAdapter adapter = (ContactAdapter) listView.getAdapter();
			// getSectionForPosition is called with the letter's char code, and its result is used
			// as the list position. The star always goes to position 0, and -1 turns the highlight
			// off without scrolling.
			int listIndex = adapter.getSectionForPosition(letters.get(currentItem).charValue());
			
			if(currentItem == 0)
				listIndex = 0;
			
			Log.i("listIndex", "136 listIndex:"+listIndex);
			if(listIndex != -1){
				mHasContact = true;
				listView.setSelection(listIndex);
			}else
				mHasContact = false;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			mDialogText.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		return result;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					ContactAdapter adapter = (ContactAdapter) view.getAdapter();
					if(adapter.getEntitys() != null){
						mHasContact = true;
						// Skips the adapter rows that come before the contacts. With 12 data rows,
						// 10 contacts and firstVisibleItem 5, the first visible contact is index
						// 3. A negative value means a leading row is on top, so the star is
						// highlighted.
						int contactFirst = firstVisibleItem - (adapter.getDatas().size()-adapter.getEntitys().size());
						if (contactFirst < 0) {
							currentItem = 0;
						} else {
							ContactEntity contact = (ContactEntity) adapter.getEntitys().get(contactFirst);
							String firstZm = CharConvertUtil
									.getPingYin(contact.getName()).toUpperCase();
							Log.i("currentItem",
									"172 name:"
											+ contact.getName() + "---firstZm:" + firstZm);
							// The initial comes from CharConvertUtil.getPingYin applied to the
							// name, upper-cased. An empty result maps to the star, and an initial
							// outside A to Z gives -1.
							if(TextUtils.isEmpty(firstZm))
								currentItem = 0;
							else
								currentItem = letters.indexOf(firstZm.charAt(0));
							Log.i("currentItem", "178 currentItem:"+currentItem);
						}
					}else{
						currentItem = 0;
					}
					Log.i("currentItem", "183。。。 currentItem:"+currentItem);
					invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Boxes each char into a Character list; null or empty input returns null.
	 */
	private List<Character> toList(char[] letter) {
		if (letter == null || letter.length < 1)
			return null;
		List<Character> letterList = new ArrayList<Character>();
		for (char l : letter) {
			letterList.add(Character.valueOf(l));
		}
		return letterList;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the overlay added in init so it does not stay on screen after this view is gone.
		if (mWindowManager != null)
			mWindowManager.removeView(mDialogText);
		super.onDetachedFromWindow();
	}
}
