/*
 * Lists cities that are downloaded or being downloaded, in two modes switched by setEditeMode. In
 * normal mode each row shows its status, a delete button and, when getActionTextId gives one, an
 * action button. In edit mode only a check box is shown. Check state lives on entity objects:
 * either the row's own entity or, after setCheckStatus, the entity with the same cityId in that
 * separate list, and getCheckStatus returns whichever list holds the state. Every button click is
 * sent as a broadcast to the offline map screen rather than handled here.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.MapDownloadCityInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图本地列表：每行一个已下载或下载中的城市。
 * <p/>
 * 通常模式下显示下载状态、开始/暂停/更新按钮和删除按钮，按钮以广播通知离线地图画面；
 * 编辑模式下只显示选择框，选中状态记在城市数据上，变化时以广播通知画面更新“全选”。
 */
public class OfflineMapLocalInfoAdapter extends BaseAdapter {

	/** 离线地图画面接收的广播 */
	private static final String ACTION_ITEM_BUTTON_CLICK = "cn.sh.sis.bdnavi.map.itemButton.click";
	private static final String ACTION_DELETE_DOWNLOAD = "cn.sh.sis.bdnavi.map.deleteCity";
	private static final String ACTION_CHANGE_SELECT_ALL_BUTTON = "cn.sh.sis.bdnavi.map.change.select.all.button";

	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	/**
	 * Replaced by setDate; a null list becomes empty so getCount never has to deal with null.
	 */
	private List<MapDownloadCityInfoEntity> mData = new ArrayList<MapDownloadCityInfoEntity>();
	/** 选中状态的来源，未设定时为列表数据本身 */
	private List<MapDownloadCityInfoEntity> mCheckList;
	/**
	 * Read only while binding, so a change shows after the list redraws its rows.
	 */
	private boolean mEditeMode = false;

	public OfflineMapLocalInfoAdapter(Context context, int resource) {
		mContext = context;
		mResource = resource;
		mInflater = LayoutInflater.from(context);
	}

	public void setDate(List<MapDownloadCityInfoEntity> data) {
		mData = (data == null) ? new ArrayList<MapDownloadCityInfoEntity>() : data;
	}

	public void setEditeMode(boolean editeMode) {
		mEditeMode = editeMode;
	}

	/**
	 * 设定各城市的选中状态
	 */
	public void setCheckStatus(List<MapDownloadCityInfoEntity> checkList) {
		// Stored as given; its entities are matched to rows by cityId in getCheckEntity.
		mCheckList = checkList;
	}

	/**
	 * 带选中状态的城市列表
	 */
	public List<MapDownloadCityInfoEntity> getCheckStatus() {
		// Falls back to the row list, because without a check list the check state lives on the
		// row entities themselves.
		return mCheckList != null ? mCheckList : mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
		} else {
			view = convertView;
		}
		final MapDownloadCityInfoEntity entity = mData.get(position);
		// Resolved on each bind so the check box reads and writes the entity in the check list
		// when one is set.
		final MapDownloadCityInfoEntity checkEntity = getCheckEntity(entity);

		TextView name = (TextView) view.findViewById(R.id.offline_map_local_name);
		TextView size = (TextView) view.findViewById(R.id.offline_map_local_size);
		TextView status = (TextView) view.findViewById(R.id.offline_map_local_status);
		TextView action = (TextView) view.findViewById(R.id.offline_map_local_action);
		TextView delete = (TextView) view.findViewById(R.id.offline_map_local_delete);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemCheckBox);

		name.setText(entity.cityName);
		// Prefers the server-reported size when it is positive; for example, a serversize of 0
		// shows the local size.
		size.setText(OfflineMapCityInfoAdapter.formatSize(entity.serversize > 0 ? entity.serversize
				: entity.size));
		status.setText(OfflineMapCityInfoAdapter.getStatusText(mContext, entity));

		if (mEditeMode) {
			checkBox.setVisibility(View.VISIBLE);
			// Set before the new listener is attached; an OnClickListener reacts only to clicks,
			// so this call does not trigger it.
			checkBox.setChecked(checkEntity.isChecked());
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled when onClick runs, so its new state is copied to
					// the entity.
					checkEntity.setChecked(checkBox.isChecked());
					// Lets the screen recompute its select-all button.
					OfflineMapCityInfoAdapter.sendOfflineBroadcast(mContext,
							ACTION_CHANGE_SELECT_ALL_BUTTON, checkEntity);
				}
			});
			action.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OfflineMapCityInfoAdapter.sendOfflineBroadcast(mContext,
							ACTION_DELETE_DOWNLOAD, entity);
				}
			});
			// 0 means no action button, as for a finished city with no update.
			int actionTextId = getActionTextId(entity);
			if (actionTextId == 0) {
				action.setVisibility(View.GONE);
			} else {
				action.setVisibility(View.VISIBLE);
				action.setText(actionTextId);
				action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OfflineMapCityInfoAdapter.sendOfflineBroadcast(mContext,
								ACTION_ITEM_BUTTON_CLICK, entity);
					}
				});
			}
		}
		return view;
	}

	/**
	 * 按钮文字与画面的处理一致：有更新为“更新”，下载中或等待为“暂停”，暂停或出错为“开始”，已完成不显示按钮
	 */
	private int getActionTextId(MapDownloadCityInfoEntity entity) {
		// An update overrides every status, so even a finished city with an update shows the
		// update button.
		if (entity.update) {
			return R.string.lbs_offline_map_local_update;
		}
		switch (entity.status) {
		case OfflineMapCityInfoAdapter.STATUS_DOWNLOADING:
		case OfflineMapCityInfoAdapter.STATUS_WAITING:
			return R.string.lbs_offline_map_local_pause;
		case OfflineMapCityInfoAdapter.STATUS_FINISHED:
			// 0 is not a resource id; getView treats it as hiding the button.
			return 0;
		default:
			return R.string.lbs_offline_map_local_start;
		}
	}

	/**
	 * 选中状态列表中同一城市的数据，没有时为该行数据本身
	 */
	private MapDownloadCityInfoEntity getCheckEntity(MapDownloadCityInfoEntity entity) {
		if (mCheckList != null) {
			// Linear scan on every bind; the first entity with the same cityId is used.
			for (MapDownloadCityInfoEntity e : mCheckList) {
				if (e.cityId == entity.cityId) {
					return e;
				}
			}
		}
		// With no check list, or no match in it, the row entity holds its own check state.
		return entity;
	}
}
