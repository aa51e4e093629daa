/*
 * Callback contract an editor list uses to report delete, item-click and checked-change events on
 * a favorite address, each with its selection flag.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter.interfaces;

import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;

public interface IFavoriteAddrEditorOnClickListListener {
	void onClickDeleteListener(FavoriteAddrEntity entity, boolean isSelect);
	void onClickItemFavoriteAddrListener(FavoriteAddrEntity entity, boolean isSelect);
	void onOnCheckedChangeListener(FavoriteAddrEntity entity, boolean isSelect);
}
