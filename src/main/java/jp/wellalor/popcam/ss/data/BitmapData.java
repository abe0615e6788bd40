package jp.wellalor.popcam.ss.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

/**
 * Holds one stamp's bitmap with its display and save matrices and its placement values. The
 * defaults are rotation 180, scale 0.5 and direction 1.
 */
public class BitmapData {
	private int id = 0;
	private Bitmap displayBitmap;
	private Matrix displayMatrix = new Matrix();
	private Matrix saveMatrix = new Matrix();
	private int imageRotate = 180;
	private float imageScale = 0.5f;
	private int imageDirection = 1;
	private float x = 0, y = 0;


	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the displayBitmap
	 */
	public Bitmap getDisplayBitmap() {
		return displayBitmap;
	}

	/**
	 * @param stampBitmap the stream to decode the displayBitmap from
	 */
	public void setDisplayBitmapStream(InputStream stampBitmap) {
		// If decoding fails this becomes null. The previous bitmap is replaced, not recycled; only
		// reset() recycles.
		this.displayBitmap = BitmapFactory.decodeStream(stampBitmap);
	}

	/**
	 * @param displayBitmap
	 */
	public void setDisplayBitmap(Bitmap displayBitmap) {
		this.displayBitmap = displayBitmap;
	}

	/**
	 * @return the displayMatrix
	 */
	public Matrix getDisplayMatrix() {
		return displayMatrix;
	}

	/**
	 * @param stampMatrix
	 */
	public void setDisplayMatrix(Matrix stampMatrix) {
		this.displayMatrix = stampMatrix;
	}

	/**
	 * @return the saveMatrix
	 */
	public Matrix getSaveMatrix() {
		return saveMatrix;
	}

	/**
	 * @param saveMatrix
	 */
	public void setSaveMatrix(Matrix saveMatrix) {
		this.saveMatrix = saveMatrix;
	}
	/**
	 * @return the imageRotate
	 */
	public int getImageRotate() {
		return imageRotate;
	}
	/**
	 * @param imageRotate the imageRotate to set
	 */
	public void setImageRotate(int imageRotate) {
		this.imageRotate = imageRotate;
	}
	/**
	 * @return the imageScale
	 */
	public float getImageScale() {
		return imageScale;
	}
	/**
	 * @param imageScale the imageScale to set
	 */
	public void setImageScale(float imageScale) {
		this.imageScale = imageScale;
	}
	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}
	/**
	 * @param x the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}
	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}
	/**
	 * @param y the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}
	/**
	 * @return the imageDirection
	 */
	public int getImageDirection() {
		return imageDirection;
	}
	/**
	 * @param imageDirection the imageDirection to set
	 */
	public void setImageDirection(int imageDirection) {
		this.imageDirection = imageDirection;
	}


	/**
	 * Recycles and drops the bitmap so it cannot be drawn again, and sets both matrices back to
	 * identity. The null checks are needed because the setters accept null. The id, rotation,
	 * scale, direction and x/y values keep their current values.
	 */
	public void reset() {
		if (displayBitmap != null) {
			displayBitmap.recycle();
			displayBitmap = null;
		}

		if (displayMatrix != null)
			displayMatrix.reset();

		if (saveMatrix != null)
			saveMatrix.reset();
	}

}
