/*
 * Shows a contact list that mixes title rows (type 3) with selectable contact rows, using two view
 * types so recycled rows keep a matching layout. mData holds every displayed row including titles,
 * and mEntitys holds just the contacts. Select-all flips isSelected on every row, and
 * getSectionForPosition maps an initial letter to a row index. setContacts must supply data before
 * rows are bound.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.CharConvertUtil;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.ContactEntity;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.DataMode;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Every displayed row in order, titles included; the selection state lives on these objects.
     */
    private List<DataMode> mData;

    /**
     * Contacts alone, used to find a row by initial letter.
     */
    private List<ContactEntity> mEntitys;

    /**
     * For title rows mCheckbox stays null because their layout has no checkbox.
     */
    private class Holder{
        CheckBox mCheckbox;
        TextView mName;
    };
    public ContactAdapter(Context context) {
        mContext = context;

    }

    public void setContacts(List<DataMode> data, List<ContactEntity> entitys){
        mData = data;
        mEntitys = entitys;
        notifyDataSetChanged();
    }

    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_VALUE = 1;

    @Override
    public int getViewTypeCount() {

        // Matches the two constants below, so recycled views keep a matching layout and holder.
        return 2;
    }

    /**
     * Works as a toggle: if every contact is already selected it clears all rows, otherwise it
     * selects all rows, titles included.
     */
    public void onSelectAllClicked(){
        if(isSelectAll()){
            for(int i = 0; i < mData.size(); i++){
                mData.get(i).isSelected =false;
            }
        }else{
            for(int i = 0; i < mData.size(); i++){
                mData.get(i).isSelected =true;
            }
        }
        notifyDataSetChanged();
    }

    /**是否所有联系人都已选中（标题项除外）
     * @return
     */
    public boolean isSelectAll(){
        // With no data the answer is false; an empty list, or one with only titles, counts as all
        // selected.
        if(mData != null){
            for(int i = 0; i< mData.size(); i++){
                DataMode dm =mData.get(i);
                // type 3 为标题项
                if(dm.type != 3 && !mData.get(i).isSelected){
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public int getItemViewType(int position) {

        DataMode model = mData.get(position);
        // Type 3 marks a title row; every other type is a selectable contact.
        return model.type == 3 ? VIEW_TYPE_TITLE : VIEW_TYPE_VALUE;
    }

    public List<DataMode> getDatas(){
        return mData;
    }

    public List<ContactEntity> getEntitys(){
        return mEntitys;
    }
    @Override
    public int getCount() {

        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {

        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Because the list view recycles only views of the same type, the holder taken from
        // convertView always has the fields this type needs.
        int type = getItemViewType(position);
        Holder viewHodler = null;
        if (convertView == null) {
            viewHodler = new Holder();
            if(type == VIEW_TYPE_TITLE){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_lbs_share_user_title_info,
                        null);
                viewHodler.mName = (TextView)convertView.findViewById(R.id.share_user_titleName);
                // 无选择框
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_lbs_share_user,
                        null);
                viewHodler.mName = (TextView)convertView.findViewById(R.id.share_user_contact);
                viewHodler.mCheckbox = (CheckBox)convertView.findViewById(R.id.share_user_checkbox);
            }
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (Holder)convertView.getTag();
        }
        DataMode dm = mData.get(position);
        // Only value rows have a checkbox, and it is reset from the model on every bind so
        // recycled rows show the right state.
        if(type == VIEW_TYPE_VALUE){
            viewHodler.mCheckbox.setChecked(dm.isSelected);

        }
        // Title rows also read dm.contact, so every row, titles included, must carry a contact.
        viewHodler.mName.setText(dm.contact.getName());
        return convertView;

    }

    /**
     * Scans contacts in order and compares the first letter of each name's pinyin, uppercased,
     * with c, so c must be an uppercase letter. The match index is shifted by the number of title
     * rows: with 10 rows and 7 contacts, a match at i = 2 returns 5. It returns -1 when nothing
     * matches or there are no contacts.
     */
    public int getSectionForPosition(char c){
        if(mEntitys != null){
            for(int i=0; i<mEntitys.size(); i++){
                String name = CharConvertUtil.getPingYin(mEntitys.get(i).getName());
                if(!TextUtils.isEmpty(name) && name.toUpperCase().charAt(0) == c){
                    return i+(mData.size()-mEntitys.size());  //每个选项前面有个标题，此处返回把标题算上
                }
            }
        }
        return -1;
    }
}
