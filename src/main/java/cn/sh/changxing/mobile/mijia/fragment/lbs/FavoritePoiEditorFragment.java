/*
 * Lets the user check saved favourite addresses in a list and delete them from the database,
 * either all checked rows at once or one remembered entry. On activity creation it finds its
 * controls in the hosting LbsActivity, loads every favourite through FavoriteAddrDbAdapter, and
 * wires a list adapter whose row callbacks update two shared pieces of state: the list of selected
 * entities and a map from POI name to checked flag. After each change, mData and the map are
 * pushed back into the adapter and it is notified, and checkSelectedAllFlag keeps the all-select
 * icon and flag in step. Open dialogs and the selection survive recreation through the saved
 * instance state.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.BackHandledFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity.UIFragmentType;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.dialog.ConfirmDialog;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.FavoritePoiEditorResultAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.interfaces.IFavoriteAddrEditorOnClickListListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoritePoiEditorFragment extends BackHandledFragment {
	private LbsActivity mActivity;

	Button mAllSelectButton;
	Button mAllDeleteButton;
	ImageButton mReturnButton;
	ListView mFavoriteListView;
	TextView mTvFinish;
	/**
	 * Entry last passed to the row delete callback; the single-delete dialog acts on it, and it is
	 * saved as a PoiInfoEx parcelable so that dialog can still confirm after recreation.
	 */
	private FavoriteAddrEntity mCurFavoriteAddrEntity;

	/**
	 * Whether the batch-delete or the single-delete confirm dialog is open; both are saved and
	 * used to reopen the dialog on restore.
	 */
	private boolean mDialogIsShowing = false;
	private boolean mDialogDelteIsShowing = false;
	/**
	 * True only when every value in mCheckStatusMap is true; set by checkSelectedAllFlag and
	 * flipped by the all-select button.
	 */
	private boolean mSelectedAllFlag = false;

	protected final String LOG_TAG = getClass().getSimpleName();

	FavoritePoiEditorResultAdapter mFavoritePoiEditorResultAdapter;
	/**
	 * Entities the user has checked, kept without repeats by contains checks before each add; the
	 * batch delete removes exactly these. It stays null until getControlObjects runs.
	 */
	List<FavoriteAddrEntity> mSelectEntitys;

	List<FavoriteAddrEntity> mData = new ArrayList<FavoriteAddrEntity>();
	/**
	 * Checked flag per row, keyed by POI name rather than by entity, so favourites with the same
	 * name share one entry.
	 */
	private Map<String, Boolean> mCheckStatusMap = new HashMap<String, Boolean>();
	ButtonClickListener mClickListener = new ButtonClickListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching; the controls are looked up later through the activity in
		// getControlObjects.
		View view = inflater.inflate(R.layout.fragment_lbs_favorite_editor_poi,
				container, false);

		setInterceptTouchEvent(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("mSelectEntitys",
				(Serializable) mSelectEntitys);
		outState.putSerializable("mCheckStatusMap",
				(Serializable) mCheckStatusMap);
		if (null != mCurFavoriteAddrEntity) {
			PoiInfoEx poiInfoEx = new PoiInfoEx(mCurFavoriteAddrEntity);
			outState.putParcelable("mCurFavoriteAddrEntity", poiInfoEx);
		}
		outState.putBoolean("DialogIsShowing", mDialogIsShowing);
		outState.putBoolean("mDialogDelteIsShowing", mDialogDelteIsShowing);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Controls and the adapter must exist before setControlObjects attaches the click listener
		// to them.
		getControlObjects(savedInstanceState);
		setControlObjects();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void getControlObjects(Bundle savedInstanceState) {
		// Views are found in the activity, not in this fragment's own view.
		mActivity = (LbsActivity) getActivity();
		mAllSelectButton = (Button) mActivity
				.findViewById(R.id.favorite_edite_button_allselect);
		mAllDeleteButton = (Button) mActivity
				.findViewById(R.id.favorite_edite_button_delete);

		mReturnButton = (ImageButton) mActivity
				.findViewById(R.id.favorite_edite_button_back);
		mTvFinish = (TextView) mActivity
				.findViewById(R.id.favorite_edite_txt_finish);

		mFavoriteListView = (ListView) mActivity
				.findViewById(R.id.favorite_poi_result_edite_listview);
		// Loads mData and marks every row unchecked before any saved state replaces the selection
		// and the map.
		getAllFavorite();
		if (null == mSelectEntitys) {
			mSelectEntitys = new ArrayList<FavoriteAddrEntity>();
		}
		// Selection and map are restored before the batch dialog is reshown, because createDialog
		// only opens it when mSelectEntitys is not empty.
		if (null != savedInstanceState) {

			mDialogIsShowing = savedInstanceState
					.getBoolean("DialogIsShowing");
			mSelectEntitys = (List<FavoriteAddrEntity>) savedInstanceState
					.getSerializable("mSelectEntitys");
			mCheckStatusMap = (Map<String, Boolean>) savedInstanceState
					.getSerializable("mCheckStatusMap");
			// Recomputes the all-select icon from the restored map.
			checkSelectedAllFlag();
			if (mDialogIsShowing) {
				createDialog();
			}
			mDialogDelteIsShowing = savedInstanceState
					.getBoolean("mDialogDelteIsShowing");
			// The entity is rebuilt before the single-delete dialog is reshown, since that
			// dialog's confirm handler deletes it.
			if ((null != savedInstanceState
					.getParcelable("mCurFavoriteAddrEntity"))) {
				mCurFavoriteAddrEntity = new FavoriteAddrEntity(
						(PoiInfoEx) savedInstanceState
								.getParcelable("mCurFavoriteAddrEntity"));
			}
			if (mDialogDelteIsShowing) {
				createDialogDelte();
			}
		}
		// Built after the restore so the adapter is handed the restored map.
		mFavoritePoiEditorResultAdapter = new FavoritePoiEditorResultAdapter(
				mActivity, mData, mCheckStatusMap,
				R.layout.list_item_lbs_favorite_edite);

		mFavoritePoiEditorResultAdapter
				.setIFavoriteAddrEditorOnClickListListener(new IFavoriteAddrEditorOnClickListListener() {
					// A row tap toggles the row: ischecked is its current state, so true unchecks
					// it and removes the entity, false checks it and adds it. Example: tapping an
					// unchecked row named Home adds it to mSelectEntitys and sets Home to true.
					@Override
					public void onClickItemFavoriteAddrListener(
							FavoriteAddrEntity entity, boolean ischecked) {
						boolean mBoolean = true;

						if (ischecked) {
							if (mSelectEntitys.contains(entity)) {
								Log.i(LOG_TAG, "num 135 mSelectEntitys.remove(entity)");
								mSelectEntitys.remove(entity);
								mCheckStatusMap.put(entity.getPoiName(),
										!mBoolean);
							}
						} else {
							if (!mSelectEntitys.contains(entity)) {
								mSelectEntitys.add(entity);
								mCheckStatusMap.put(entity.getPoiName(),
										mBoolean);
							}
						}
						Log.i(LOG_TAG, "num 145");
						mFavoritePoiEditorResultAdapter.setData(mData,
								mCheckStatusMap);
						mFavoritePoiEditorResultAdapter.notifyDataSetChanged();
					}

					// Here isChecked is the new checkbox state, the opposite sense to the tap
					// callback above; the all-select icon is recomputed afterwards.
					@Override
					public void onOnCheckedChangeListener(
							FavoriteAddrEntity entity, boolean isChecked) {
						boolean mBoolean = true;
						if (isChecked) {
							if (!mSelectEntitys.contains(entity)) {
								mSelectEntitys.add(entity);
								mCheckStatusMap.put(entity.getPoiName(),
										mBoolean);
							}
						} else {
							if (mSelectEntitys.contains(entity)) {
								mSelectEntitys.remove(entity);
								mCheckStatusMap.put(entity.getPoiName(),
										!mBoolean);
							}
						}
						checkSelectedAllFlag();
						mFavoritePoiEditorResultAdapter.setData(mData,
								mCheckStatusMap);
						mFavoritePoiEditorResultAdapter.notifyDataSetChanged();
					}

					// Does not delete anything: it remembers the entity and opens the name editor
					// fragment, passing the entity under the key FavoriteAddrBook.
					@Override
					public void onClickDeleteListener(
							final FavoriteAddrEntity entity, boolean isChecked) {
						mCurFavoriteAddrEntity = entity;
						Bundle bundle = new Bundle();
						bundle.putParcelable("FavoriteAddrBook", entity);
						mActivity
								.showUIFragment(
										UIFragmentType.TYPE_FAVORITE_ADDR_NAME_EDITOR,
										UIFragmentType.TYPE_FAVORITE_ADDR_NAME_EDITOR
												.toString(), bundle, true);
					}
				});
		mFavoriteListView.setAdapter(mFavoritePoiEditorResultAdapter);
	}

	private void setControlObjects() {
		mTvFinish.setOnClickListener(mClickListener);
		mReturnButton.setOnClickListener(mClickListener);
		mAllSelectButton.setOnClickListener(mClickListener);
		mAllDeleteButton.setOnClickListener(mClickListener);
	}

	/**
	 * Opens, reads and closes the database in one step, then sets every loaded name to false;
	 * names no longer in mData keep whatever entry they had.
	 */
	private void getAllFavorite() {
		FavoriteAddrDbAdapter favoriteAddrDbAdapter = new FavoriteAddrDbAdapter(
				mActivity);
		mData = favoriteAddrDbAdapter.selectAllFavoriteAddrs();
		favoriteAddrDbAdapter.dbClose();
		setDataCheckStatus(false);
	}

	/**
	 * Dispatches the four header controls by view id.
	 */
	private class ButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.favorite_edite_txt_finish:
				onBackPressed();
				// falls through: finishing also closes the pushed fragments
			case R.id.favorite_edite_button_back:
				mActivity.deleteAllPushedFragment();
				break;
			case R.id.favorite_edite_button_allselect:
				boolean mBoolean2 = true;
				// If everything is checked, this unchecks all rows; otherwise it checks all of
				// them. Calling removeAll before addAll keeps the selection free of repeats: with
				// data [A,B] and [A] selected, it becomes [] and then [A,B].
				if (mSelectedAllFlag) {
					mSelectedAllFlag = false;
					setDataCheckStatus(!mBoolean2);
					mSelectEntitys.removeAll(mData);
					checkSelectedAllFlag();
					mFavoritePoiEditorResultAdapter.setData(mData,
							mCheckStatusMap);
					mFavoritePoiEditorResultAdapter.notifyDataSetChanged();
				} else {
					mSelectedAllFlag = true;
					setDataCheckStatus(mBoolean2);
					mSelectEntitys.removeAll(mData);
					mSelectEntitys.addAll(mData);
					checkSelectedAllFlag();
					mFavoritePoiEditorResultAdapter.setData(mData,
							mCheckStatusMap);
					mFavoritePoiEditorResultAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.favorite_edite_button_delete:
				createDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Confirm dialog for the single entry in mCurFavoriteAddrEntity; on confirm it deletes that
	 * row, reloads mData, and drops the entry from the selection and, by POI name, from the map.
	 */
	public void createDialogDelte() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setTitle(getResources().getString(
				R.string.lbs_favorite_addre_book_editor_dialog_title));
		confirmDialog
				.setMsg(getResources()
						.getString(
								R.string.favorite_poi_fragment_confirm_dialog_content));
		confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				mDialogDelteIsShowing = false;
			}
		});
		confirmDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
				mDialogDelteIsShowing = false;
			}
		});
		confirmDialog.setOnConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteAddrDbAdapter favoriteAddrAdapter = new FavoriteAddrDbAdapter(
						mActivity);
				favoriteAddrAdapter.deleteFavoriteAddr(mCurFavoriteAddrEntity);
				mData = favoriteAddrAdapter.selectAllFavoriteAddrs();
				favoriteAddrAdapter.dbClose();
				if (mSelectEntitys.contains(mCurFavoriteAddrEntity)) {
					Log.i(LOG_TAG, "num 240 mSelectEntitys.remove(entity)");
					mSelectEntitys.remove(mCurFavoriteAddrEntity);
				}
				// The key is removed rather than set to false, so checkSelectedAllFlag only weighs
				// names that still have entries.
				mCheckStatusMap
						.remove(mCurFavoriteAddrEntity.getPoiName());
				confirmDialog.cancel();
				mDialogDelteIsShowing = false;
				checkSelectedAllFlag();
				mFavoritePoiEditorResultAdapter.setData(mData,
						mCheckStatusMap);
				mFavoritePoiEditorResultAdapter.notifyDataSetChanged();
			}
		});

		confirmDialog.show();
		// Set after show so a later onSaveInstanceState records the dialog as open.
		mDialogDelteIsShowing = true;
	}

	/**
	 * With nothing selected, only a toast is shown and neither flag changes; otherwise a confirm
	 * dialog deletes every selected entity in one database call.
	 */
	public void createDialog() {
		if (mSelectEntitys.isEmpty()) {

			String toast_message = mActivity
					.getResources()
					.getString(
							R.string.favorite_poi_fragment_toast_select_delete_favorite_item);
			Toast mToast;
			mToast = Toast.makeText(mActivity, toast_message,
					Toast.LENGTH_SHORT);
			mToast.show();

		} else {
			final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setTitle(getResources().getString(
					R.string.lbs_favorite_addre_book_editor_dialog_title));
			confirmDialog
					.setMsg(getResources()
							.getString(
									R.string.favorite_poi_fragment_confirm_dialog_content_clear));
			confirmDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mDialogIsShowing) {
								mDialogIsShowing = false;
							}
						}
					});
			confirmDialog.setOnCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.cancel();
					mDialogIsShowing = false;
				}
			});
			confirmDialog.setOnConfirmClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any exception during the delete is printed and swallowed, and the dialog
					// below still closes and clears its flag.
					try {
						FavoriteAddrDbAdapter favoriteAddrAdapter = new FavoriteAddrDbAdapter(
								mActivity);
						favoriteAddrAdapter
								.deleteFavoriteAddrs(mSelectEntitys);
						mData = favoriteAddrAdapter.selectAllFavoriteAddrs();
						favoriteAddrAdapter.dbClose();
						// This reloads mData and marks every row unchecked. The map is then
						// emptied and refilled with the remaining rows, all unchecked.
						getAllFavorite();
						mSelectEntitys.clear();
						mCheckStatusMap.clear();
						setDataCheckStatus(false);
						mFavoritePoiEditorResultAdapter.setData(mData,
								mCheckStatusMap);
						mFavoritePoiEditorResultAdapter.notifyDataSetChanged();
						// The icon is set straight to unchecked here, matching what
						// checkSelectedAllFlag would show for an all-unchecked map.
						mAllSelectButton
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.btn_lbs_offline_map_local_edit_item_checkbox_disselected_gray,
										0, 0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					confirmDialog.cancel();
					mDialogIsShowing = false;
				}
			});

			confirmDialog.show();
			mDialogIsShowing = true;
		}
	}

	/**
	 * Shows the checked icon only when the map is not empty and every value is true; an empty map
	 * or any false value gives the gray icon. Example: {Home=true, Work=false} stops at Work, so
	 * the icon is gray and mSelectedAllFlag becomes false.
	 */
	public void checkSelectedAllFlag() {
		boolean mBoolean = true;
		if (mCheckStatusMap.isEmpty()) {
			mBoolean = false;
		}
		Set<String> keys = mCheckStatusMap.keySet();

		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			Log.i(LOG_TAG, "key==" + key + "==value=="
					+ String.valueOf(mCheckStatusMap.get(key)));
			if (!mCheckStatusMap.get(key).booleanValue()) {
				mBoolean = false;
				break;
			}
		}
		if (mBoolean) {
			mAllSelectButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.pic_list_check_box_s, 0, 0, 0);
		} else {
			mAllSelectButton
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.btn_lbs_offline_map_local_edit_item_checkbox_disselected_gray,
							0, 0, 0);
		}
		mSelectedAllFlag = mBoolean;
	}

	/**
	 * Writes the same flag for every name in mData and returns the same map instance; callers in
	 * this class ignore the return value.
	 */
	private Map<String, Boolean> setDataCheckStatus(boolean ischeked) {
		for (int i = 0; i < mData.size(); i++) {
			mCheckStatusMap.put(mData.get(i).getPoiName(), ischeked);
		}
		return mCheckStatusMap;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Empty: arguments passed to this fragment are not read.
	 */
	@Override
	protected void updateArguments(Bundle data) {

	}
}
