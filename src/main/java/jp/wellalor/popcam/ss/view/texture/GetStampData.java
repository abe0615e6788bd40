/*
 * Carries one stamp's state between BitmapTexurePackage and its callers: PNG bytes, GL texture
 * name, resource id, selection number, path, rotation, position, scale and slider values. Every
 * member is a plain getter or setter with no checks, and setBitByte keeps the caller's array
 * itself rather than a copy.
 */
package jp.wellalor.popcam.ss.view.texture;

/**************************************************
* スタンプサーフェースに格納されているスタンプ情報取得クラス
**************************************************/
public class GetStampData {
	//選択されたリソース格納フレーム
	byte[] bitByte;
	
	/**
	 * Stays -1 until a loader stores the generated texture name.
	 */
	int  textureId = -1;
	
	//選択された時のリソース
	int resource = 0;
	//テクスチャ保存用パス
	String path ="";
	//スタンプ番号
	int select = 0;
	//角度
	float rotate = 0;
	/**
	 * Slider defaults of 180 here and 50 for seekScale match BitmapTexurePackage's neutral values.
	 */
	float seekRotate = 180;
	//回転方向
	float rotateArrow = 1.0f;
	//ポジション
	float pos_x = 0.0f;
	float pos_y = 0.0f;

	float tex_pos_x = 0.0f;
	/**
	 * tex_pos_x/y record the touch area's centre offset, separate from the drawing position
	 * pos_x/pos_y.
	 */
	float tex_pos_y = 0.0f;
	//縮尺の格納
	private float scaleX = 0.5f;
    private float scaleY = 0.5f;
    
    private float seekScale = 50;
    
	public byte[] getBitByte() {
		return bitByte;
	}
	public void setBitByte(byte[] selectBit) {
		this.bitByte = selectBit;
	}
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
	public float getRotate() {
		return rotate;
	}
	public void setRotate(float rotate) {
		this.rotate = rotate;
	}
	public int getResource() {
		return resource;
	}
	public void setResource(int resource) {
		this.resource = resource;
	}
	public float getPos_x() {
		return pos_x;
	}
	public void setPos_x(float pos_x) {
		this.pos_x = pos_x;
	}
	public float getPos_y() {
		return pos_y;
	}
	public void setPos_y(float pos_y) {
		this.pos_y = pos_y;
	}
	
	public float getTex_pos_x() {
		return tex_pos_x;
	}
	public void setTex_pos_x(float tex_pos_x) {
		this.tex_pos_x = tex_pos_x;
	}
	public float getTex_pos_y() {
		return tex_pos_y;
	}
	public void setTex_pos_y(float tex_pos_y) {
		this.tex_pos_y = tex_pos_y;
	}
	public float getScaleX() {
		return scaleX;
	}
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	public float getScaleY() {
		return scaleY;
	}
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	public int getTextureId() {
		return textureId;
	}
	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public float getSeekScale() {
		return seekScale;
	}
	public void setSeekScale(float seekScale) {
		this.seekScale = seekScale;
	}
	public float getSeekRotate() {
		return seekRotate;
	}
	public void setSeekRotate(float seekRotate) {
		this.seekRotate = seekRotate;
	}
	public float getRotateArrow() {
		return rotateArrow;
	}
	public void setRotateArrow(float rotateArrow) {
		this.rotateArrow = rotateArrow;
	}
}
