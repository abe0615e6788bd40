/*
 * Holds one database record: a name column holding the record kind and the id of the stamp or
 * product it refers to.
 */
package jp.wellalor.popcam.ss.data;

/**
 * スタンプの購入・ダウンロード記録
 *
 */
public class DownloadData {
	private String name;
	private String id;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
