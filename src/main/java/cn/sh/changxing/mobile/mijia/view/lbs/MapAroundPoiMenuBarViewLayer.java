/*
 * Bottom menu for the selected point of interest on the map. It is a grid whose cells, built from
 * paired icon and label resource arrays, dial the POI's phone, share it, toggle it as a favourite
 * in the local database, or start navigation from the current location. setPoiInfoEx supplies the
 * POI and forces a redraw, and the adapter then derives the favourite cell (position 2) either
 * from the last click or from the database. mClickFavorteFlag and the setPoiInfoVavorite field
 * carry a click's result from showFragment into the next getView of that cell. initComponent must
 * run before setPoiInfoEx, because setPoiInfoEx notifies the adapter that setControlObjects
 * creates.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.utils.ResourceUtils;

import com.baidu.mapapi.map.BaiduMap;

import java.util.ArrayList;
import java.util.List;

public class MapAroundPoiMenuBarViewLayer extends RelativeLayout implements IOperViewLayer, AdapterView.OnItemClickListener{
	private final String LOGTAG = this.getClass().getSimpleName();
	
	// 周边信息“菜单”快捷方式的视图列表
	private GridView mMapAroundPoiMenuGridView;
	private List<MapMenuDataModel> mListMapMenuItem;
	private MapMenuGridViewAdapter mMapMenuGridViewAdapter;
	private LbsActivity mActivity;
	private Context mContext;
	private PoiInfoEx mPoiInfoEx;
	/**
	 * This holds the favourite state read just before the last toggle, and getView uses it to
	 * choose the icon and label after a click.
	 */
	boolean setPoiInfoVavorite;
	
	/**
	 * This stays false until setPoiInfoEx runs; until then getView draws every cell straight from
	 * the resource arrays and makes no database lookups.
	 */
	private boolean mPoiInfoLoadFlag = false;
	
	/**
	 * This is raised by a click on the favourite cell and cleared by the next getView of position
	 * 2, so only that one redraw takes the click path.
	 */
	private boolean mClickFavorteFlag = false;
	private boolean mTelIsNull;
	
	public MapAroundPoiMenuBarViewLayer(Context context) {
		super(context);
		mContext = context;
		this.initMapMenuItemData();
	}

	public MapAroundPoiMenuBarViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.initMapMenuItemData();
	}

	public MapAroundPoiMenuBarViewLayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.initMapMenuItemData();
	}
	
	/**
	 * 一个记录动态菜单项信息的数据模型
	 */
	private class MapMenuDataModel
	{
		int picId;
		String label;
	}
	
	/**
	 * 初始化地图上周边信息菜单项的数据
	 */
	private void initMapMenuItemData(){
	    // The two arrays are paired by index: the icon array's length sets the number of cells,
	    // and the label array must be at least as long, or the loop throws.
	    int[] mapMenuIconIds = ResourceUtils.getIntArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_icons);
        	String [] mapMenuLabels = ResourceUtils.getStringArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_labels);
        mListMapMenuItem = new ArrayList<MapMenuDataModel>(mapMenuIconIds.length);
        for(int i = 0; i < mapMenuIconIds.length; ++i){
        	MapMenuDataModel model = new MapMenuDataModel();
        	model.picId = mapMenuIconIds[i];
        	model.label = mapMenuLabels[i];
        	mListMapMenuItem.add(model);
        }
	}
	
	/*
	 * 设置截取消息事件
	 */
	private void setInterceptTouchEvent(View view){
		// Returning true consumes touches that no grid cell handles, so they stop at this menu
		// instead of reaching the map beneath.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
	}
	
	/*
	 * 获取组件对象
	 */
	private void getControlObjects(){
		mActivity = (LbsActivity)mContext;
		mMapAroundPoiMenuGridView = (GridView)findViewById(R.id.gv_lbs_map_around_poi_menu);
	}
	
	/*
	 * 设置组件对象
	 */
	private void setControlObjects(){
		this.setInterceptTouchEvent(this);
		mMapMenuGridViewAdapter = new MapMenuGridViewAdapter();
		mMapAroundPoiMenuGridView.setAdapter(mMapMenuGridViewAdapter);
		mMapAroundPoiMenuGridView.setOnItemClickListener(this);
	}
	
	private final class ViewHolder{
		ImageView img;
		TextView tv;
	}
	
	/*
	 * 地图上周边信息菜单的网格视图适配器
	 */
	private class MapMenuGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListMapMenuItem.size();
		}
		@Override
		public Object getItem(int position) {
			return mListMapMenuItem.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// Recycled cells carry their ViewHolder in the tag, so the child views are looked up
			// only once per inflated cell.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_lbs_map_menu_info, parent, false);
				holder.img = (ImageView) convertView.findViewById(R.id.img_lbs_map_menu_icon);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_lbs_map_menu_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Log.i(this.getClass().getSimpleName(), "position=[" + position + "], MapMenuItemModel.picId=[" + mListMapMenuItem.get(position).picId 
					+ "], MapMenuItemModel.label=[" + mListMapMenuItem.get(position).label+"]");
			// The base icon and label from the model are applied first; once a POI is loaded, cell
			// 2 may override them below.
			holder.img.setBackgroundResource((int)mListMapMenuItem.get(position).picId);
			holder.tv.setText((String)mListMapMenuItem.get(position).label);
			
			if (mPoiInfoLoadFlag) {
				Log.i(LOGTAG, "mPoiInfoLoadFlag is true");
				// Position 2 is the favourite cell, matching case 2 in showFragment.
				if (position == 2) {
					if (mClickFavorteFlag) {
						Log.i(LOGTAG, "mClickFavorteFlag is true");
						// On the click path the field holds the state before the toggle. True (it
						// was a favourite and has just been deleted) shows entry 1 of the
						// favourite arrays, and false shows entry 0. Only the views change; the
						// model is left as it was.
						setOnclickMapMenuDataModelForFavorited(position, setPoiInfoVavorite, holder.img, holder.tv);
						mClickFavorteFlag = false;
					} else {
						// Without a click, the state is read from the database and written into
						// the model, and the row is redrawn from it.
						boolean ret = checkPoiIsFavorited(mPoiInfoEx);
						setMapMenuDataModelForFavorited(position, ret);
						holder.img.setBackgroundResource(mListMapMenuItem.get(position).picId);
						holder.tv.setText(mListMapMenuItem.get(position).label);
					}
				}
			}
			return convertView;
		}
	}
	
	// 根据周边信息菜单项的序号，显示各自视图
	private void showFragment(int idx){
		// idx is the grid position: 0 dials, 1 shares, 2 toggles the favourite and 3 navigates;
		// any other position does nothing.
		switch (idx) {
		case 0:
		// Dialling happens only when the POI has a non-empty phone number, which is the case in
		// which checkTelIsNull returns true.
		boolean TelIsNull=	checkTelIsNull(mPoiInfoEx);
		if (TelIsNull) {
			setCellPhone(mPoiInfoEx);
		}
			break;
		case 1:
			showUIShareFragment(mPoiInfoEx);
			break;
		case 2:
			// The flag is raised before the toggle, so the redraw that setPoiInfoVavorite requests
			// takes the click path in getView.
			mClickFavorteFlag = true;
			Log.i(LOGTAG, "on click");
			setPoiInfoVavorite();
			break;
		case 3:
			showUINaviDestFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public void initComponent() {
		this.getControlObjects();
		this.setControlObjects();
	}

	@Override
	public boolean isHiding() {
		return this.getVisibility() != View.VISIBLE;
	}

	@Override
	public void appearSelf() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelf() {
		this.setVisibility(View.GONE);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.showFragment(position);
	}
	
	/**
	 * poiInfoEx must be non-null because its name is logged, and the adapter must already exist
	 * from initComponent.
	 */
	public void setPoiInfoEx(PoiInfoEx poiInfoEx) {
		this.mPoiInfoEx = poiInfoEx;
		Log.i(LOGTAG, "setPoiInfoEx==" + mPoiInfoEx.name);
		mPoiInfoLoadFlag = true;
		mMapMenuGridViewAdapter.notifyDataSetChanged();
	}
	

	private void setPoiInfoVavorite() {
		// A user who is not logged in is sent to login and nothing is toggled; mClickFavorteFlag
		// stays raised from showFragment.
		if (!CXApplication.isLogin()) {
			CXApplication.goToLogin();
		} else {
			FavoriteAddrDbAdapter adrrAdapter = new FavoriteAddrDbAdapter(mActivity);
			// The check result both chooses between delete and insert and is kept in the field, so
			// getView knows the state before the toggle.
			setPoiInfoVavorite = adrrAdapter.checkPoiIsFavorited(mPoiInfoEx);
			 if (setPoiInfoVavorite) {
				 Log.i(LOGTAG, "setPoiInfoVavorite is true");
				 adrrAdapter.deleteFavoriteAddr(new FavoriteAddrEntity(mPoiInfoEx));
			 } else {
				 Log.i(LOGTAG, "setPoiInfoVavorite is true");
				 adrrAdapter.insertFavoriteAddr(new FavoriteAddrEntity(mPoiInfoEx));
			 }
			// The adapter is closed before the redraw, and the getView path that follows opens its
			// own adapter only when the click flag is down.
			adrrAdapter.dbClose();
			Log.i(LOGTAG, "dbClose");
			mMapMenuGridViewAdapter.notifyDataSetChanged();
		}
	}
	
	private void showUIShareFragment(PoiInfoEx poiInfoEx) {
		Bundle bundle = new Bundle();
	}
	

	// 检查当前的兴趣点是否已经被收藏了
	private boolean checkPoiIsFavorited(PoiInfoEx poiInfoEx) {
		// A fresh database adapter is opened for each check and closed before the result returns.
		FavoriteAddrDbAdapter adrrAdapter = new FavoriteAddrDbAdapter(mActivity);
		boolean ret = adrrAdapter.checkPoiIsFavorited(poiInfoEx);
		adrrAdapter.dbClose();
		return ret;
	}
	
	/**
	 * The favourite icon and label go straight onto the given views; the entry in mListMapMenuItem
	 * is not touched.
	 */
	private void setOnclickMapMenuDataModelForFavorited(int index, boolean isSelected, ImageView iv, TextView tv) {
	    int[] favoriteIconIds =  ResourceUtils.getIntArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_favorite_icons);
	    String[] favoriteLabels = ResourceUtils.getStringArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_favorite_labels);
		
		MapMenuDataModel model= mListMapMenuItem.get(index);
		Log.i("setMapMenuDataModelForFavorited","model=="+model.label+"=="+model.picId);
			if (isSelected) {
				Log.i("setMapMenuDataModelForFavorited","label=="+favoriteLabels[1]+"=="+"picId==="+favoriteIconIds[1]);
				iv.setBackgroundResource(favoriteIconIds[1]);
				tv.setText(favoriteLabels[1]);
			} else {
				iv.setBackgroundResource(favoriteIconIds[0]);
				tv.setText(favoriteLabels[0]);
				Log.i("setMapMenuDataModelForFavorited","label=="+favoriteLabels[0]+"=="+"picId==="+favoriteIconIds[0]);
			}
			Log.i("setMapMenuDataModelForFavorited","293 model=="+model.label+"=="+model.picId);
	}
	
	/**
	 * The favourite icon and label are written into the model, so later redraws reuse them: true
	 * stores entry 0 and false stores entry 1. This agrees with the click path; for example,
	 * deleting a favourite shows entry 1, and the database then reports false, which also stores
	 * entry 1.
	 */
	private void setMapMenuDataModelForFavorited(int index, boolean isSelected) {
	    int[] favoriteIconIds =  ResourceUtils.getIntArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_favorite_icons);
	    String[] favoriteLabels = ResourceUtils.getStringArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_favorite_labels);
		
		MapMenuDataModel model= mListMapMenuItem.get(index);
		Log.i("setMapMenuDataModelForFavorited","model=="+model.label+"=="+model.picId);
			if (isSelected) {
				Log.i("setMapMenuDataModelForFavorited","label=="+favoriteLabels[1]+"=="+"picId==="+favoriteIconIds[1]);
				model.label = favoriteLabels[0];
				model.picId = favoriteIconIds[0];
			} else {
				model.label = favoriteLabels[1];
				model.picId = favoriteIconIds[1];
				Log.i("setMapMenuDataModelForFavorited","label=="+favoriteLabels[0]+"=="+"picId==="+favoriteIconIds[0]);
			}
			Log.i("setMapMenuDataModelForFavorited","293 model=="+model.label+"=="+model.picId);
	}

	
	/**
	 * Works like the favourite model update but uses the telephone arrays: true stores entry 1 and
	 * false stores entry 0.
	 */
	private void setMapMenuDataModelForTelPhone(int index, boolean isSelected) {
	    int[] telPhoneIconIds =  ResourceUtils.getIntArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_tel_icons);
	    String[] telPhoneLabels = ResourceUtils.getStringArrayRescId(mContext, R.array.lbs_map_around_poi_menu_bar_tel_labels);
		
		MapMenuDataModel model= mListMapMenuItem.get(index);
		Log.i("setMapMenuDataModelForFavorited","model=="+model.label+"=="+model.picId);
			if (isSelected) {
				Log.i("setMapMenuDataModelForTelPhone","label=="+telPhoneLabels[1]+"=="+"picId==="+telPhoneIconIds[1]);
				model.label = telPhoneLabels[1];
				model.picId = telPhoneIconIds[1];
			} else {
				Log.i("setMapMenuDataModelForTelPhone","label=="+telPhoneLabels[0]+"=="+"picId==="+telPhoneIconIds[0]);
				model.label = telPhoneLabels[0];
				model.picId = telPhoneIconIds[0];
			}
			Log.i("setMapMenuDataModelForTelPhone","315 model=="+model.label+"=="+model.picId);
	}
	
	
	
	private void showUINaviDestFragment() {
		Log.i("MapAroundPoiMenuBarViewLayer", "目的地地址"+(mPoiInfoEx == null ? null : mPoiInfoEx.address));
		// Navigation needs both a POI and a current location from the map; if either is missing, a
		// toast is shown instead.
		if (mPoiInfoEx == null) {
			Toast.makeText(mActivity, "终点地址为空", Toast.LENGTH_SHORT).show();
		} else {
			BaiduMap baiduMap = mActivity.getMapViewFragment().getBaiduMap();
			if(baiduMap.getLocationData() == null) {
                Toast.makeText(mActivity, "获取GPS数据失败", Toast.LENGTH_SHORT).show();
            } else {
            	BdNaviManagerAdapter.getInstance().launchDefaultNavigator(mActivity, baiduMap.getLocationData(), mPoiInfoEx);
            }
		}
	}
	
	private void setCellPhone(PoiInfoEx poiInfoEx){
		Log.i(this.getClass().getSimpleName().toString(),"poiInfoEx tel"+poiInfoEx.phoneNum+"PoiName"+poiInfoEx.name);
		// Only the first number from getTel is dialled; ACTION_DIAL opens the dialer with the
		// number filled in but does not place the call.
		String tel=getTel(poiInfoEx.phoneNum).get(0);
		Uri uri=Uri.parse("tel:"+tel);
		Intent intent=new Intent(Intent.ACTION_DIAL,uri);
		try {
			mActivity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(mActivity,mActivity.getString(R.string.lbs_search_poi_not_support_dial), Toast.LENGTH_LONG).show ();
		}
	}
	
	/**
	 * tel must be non-null. Each comma-separated part has its parentheses removed and is trimmed:
	 * "(021)1234,(021)5678" gives ["0211234", "0215678"], and "(010) 8888" gives ["010 8888"].
	 * split drops trailing empty parts, so "123," gives ["123"].
	 */
	private List<String> getTel(String tel){
		Log.i("去除小括号前", tel);
		List<String> tels=new ArrayList<String>();
		if (tel.contains(",")) {
			String[] temp=tel.split(",");
			for(int i=0;i<temp.length;i++){
				tels.add(temp[i].replaceAll("\\(|\\)", "").trim());
			}
			return tels;
		}else {
			String teltemp=tel.replaceAll("\\(|\\)", "");
			Log.i("去除小括号后", teltemp);
			tels.add(teltemp.trim());
			return tels;
		}
	}
	
	private boolean checkTelIsNull(PoiInfoEx poiInfoExDetail) {
		boolean telIsNull=false;
		 // This returns true only when phoneNum is non-null and not empty, meaning there is a
		 // number to dial.
		 if (poiInfoExDetail.phoneNum==null || poiInfoExDetail.phoneNum.equals("")){
			
		 }else {
			 Log.i(LOGTAG, "poiInfoDetail poiName==="+poiInfoExDetail.name+"===Detail Telephone==="+poiInfoExDetail.phoneNum);
			 telIsNull=true;
		}
		return telIsNull;
	}
}
