/*
 * Holds one pack entry from the shop list built by the XML parser; all fields are plain values
 * with getters and setters.
 */
package jp.wellalor.popcam.ss.data;

/**
 * ショップリストの1件分のデータ
 *
 */
public class DownloadShopData {
	private int type;
	/**
	 * The stamp id goes into the download URL, names the pack's folder and keys its DOWNLOADED
	 * records.
	 */
	private String id;
	private String date;
	private String title;
	private String summary;
	/**
	 * A price of 0 makes the purchase screen offer a free download instead of a purchase.
	 */
	private int price;
	private int number;
	/**
	 * The billing product id passed to PlayBilling.purchase; buy records are stored under it.
	 */
	private String productId;
	private String path;
	private String image;
	private String banner;
	private int newItem;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public int getNewItem() {
		return newItem;
	}
	public void setNewItem(int newItem) {
		this.newItem = newItem;
	}
}
