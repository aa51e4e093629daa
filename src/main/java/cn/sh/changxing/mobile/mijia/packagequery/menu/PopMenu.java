/*
 * A dropdown menu built on PopupWindow. The constructor asks the subclass for the layout and its
 * ListView, puts a private adapter over the item list, and creates a focusable popup. addItem
 * appends an item and refreshes the adapter. A click closes the popup and then passes the clicked
 * item and its position to the listener, if one is set. onCreateView and findListView run inside
 * this constructor, before any subclass field initializers, so they must work only from their
 * arguments and mContext.
 */
package cn.sh.changxing.mobile.mijia.packagequery.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 下拉弹出菜单：菜单项为文字加id，选中一项后关闭菜单并通知监听者。
 * <p/>
 * 子类提供菜单的布局、其中的列表和每一项的显示。
 */
public abstract class PopMenu {

    /**
     * 菜单项
     */
    public static class Item {
        public String text;
        public int id;

        public Item(String text, int id) {
            this.text = text;
            this.id = id;
        }
    }

    /**
     * 菜单项选中监听
     */
    public interface OnItemSelectedListener {
        void selected(View view, Item item, int position);
    }

    protected Context mContext;
    /**
     * Initialized at declaration, so the list and adapter exist before the constructor body calls
     * the subclass hooks.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private PopupWindow mPopupWindow;
    private OnItemSelectedListener mListener;
    private MenuAdapter mAdapter = new MenuAdapter();

    public PopMenu(Context context) {
        mContext = context;
        View view = onCreateView(context);
        ListView listView = findListView(view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the listener runs, so the menu is dismissed even if
                // the listener throws.
                mPopupWindow.dismiss();
                if (mListener != null) {
                    mListener.selected(view, mItems.get(position), position);
                }
            }
        });
        // The last argument makes the popup focusable, so it takes touch and key events while it
        // is shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击菜单外部才会关闭菜单
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * 菜单的布局
     */
    protected abstract View onCreateView(Context context);

    /**
     * 布局中显示菜单项的列表
     */
    protected abstract ListView findListView(View view);

    /**
     * 一个菜单项的显示
     */
    protected abstract View getItemView(Item item, View convertView, ViewGroup parent);

    public void addItem(String text, int id) {
        mItems.add(new Item(text, id));
        // Notifying the adapter keeps the list in step even when items are added while the menu is
        // showing.
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 在anchor下方弹出菜单
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the item's own id rather than its position, so the id that ListView reports
            // for a row is the value given to addItem.
            return mItems.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(mItems.get(position), convertView, parent);
        }
    }
}
