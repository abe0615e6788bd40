/*
 * Adds a moveFlg to GetStampData that marks whether the photo can be moved; it defaults to true.
 */
package jp.wellalor.popcam.ss.view.texture;

/**************************************************
* 写真サーフェースに格納されている写真情報取得クラス
**************************************************/
public class GetPhotoData extends GetStampData {
	//移動可否
	private boolean moveFlg = true;

	public boolean isMoveFlg() {
		return moveFlg;
	}
	public void setMoveFlg(boolean moveFlg) {
		this.moveFlg = moveFlg;
	}
}
