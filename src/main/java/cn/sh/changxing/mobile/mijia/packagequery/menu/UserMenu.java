/*
 * A concrete PopMenu that inflates its layout and list from fixed resources and shows each item as
 * one line of text. Recycled rows are reused.
 */
package cn.sh.changxing.mobile.mijia.packagequery.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

/**
 * 账单日期等的下拉菜单：每一项一行文字。
 */
public class UserMenu extends PopMenu {

    public UserMenu(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // Inflated without a parent because the view becomes the PopupWindow's content; root
        // layout params in the XML are therefore not applied.
        return LayoutInflater.from(context).inflate(R.layout.layout_pop_menu_user, null);
    }

    @Override
    protected ListView findListView(View view) {
        return (ListView) view.findViewById(R.id.pop_menu_user_list);
    }

    @Override
    protected View getItemView(Item item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // mContext is safe to use here because the superclass sets it first, and rows are
            // requested only after the constructor has finished.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pop_menu_user,
                    parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.pop_menu_user_item_text);
        text.setText(item.text);
        return convertView;
    }
}
