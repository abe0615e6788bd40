/*
 * Lists the stamp packs offered by the server and opens the purchase screen for a tapped pack. The
 * list XML is fetched and parsed on a background task, then sorted with ShopListSort. Before the
 * list is shown, local purchase and download records are loaded into stampState, so every row
 * shows its price, "bought" or "downloaded". onResume closes the screen when a download elsewhere
 * has set Util.gotoTopFlag.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.wellalor.popcam.ss.data.DownloadData;
import jp.wellalor.popcam.ss.data.DownloadShopData;
import jp.wellalor.popcam.ss.db.DBHelper;
import jp.wellalor.popcam.ss.util.ShopListSort;
import jp.wellalor.popcam.ss.util.Util;
import jp.wellalor.popcam.ss.util.XmlPullParse;

/**
 * スタンプショップ画面
 * サーバーのスタンプ一覧を新着の多い順に表示します。
 */
public class DownloadStampShopActivity extends Activity {

	private final String XML_URL = "https://stamp-server.example/wapp/stamp/list";

	private final String STAMP_URL = "https://stamp-server.example/wapp/stamp/download";

	private ListView shopList;

	// スタンプIDまたはプロダクトIDごとの購入・ダウンロード状態
	private final HashMap<String, String> stampState = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_stamp_shop);

		Button backButton = (Button) findViewById(R.id.back_view);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		shopList = (ListView) findViewById(R.id.shop_list);
		// The list is loaded only here, not in onResume, so row states reflect the database as it
		// was when the list arrived.
		new ShopListAncyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.facebookAdPublish(this);
		// The flag is not cleared here; this screen only closes when the flag is set.
		if (Util.gotoTopFlag) {
			finish();
		}
	}

	/**
	 * Rows come back ordered by time. selectData returns every row, including buy rows, so each
	 * key ends up holding the name of its most recent row.
	 */
	private void readStampState() {
		DBHelper db = new DBHelper(this);
		stampState.clear();
		for (DownloadData data : db.selectBuyData()) {
			stampState.put(data.getId(), data.getName());
		}
		for (DownloadData data : db.selectData()) {
			stampState.put(data.getId(), data.getName());
		}
	}

	private boolean isBought(DownloadShopData shop) {
		// Both keys are checked because the purchase screen stores buy rows under productId, while
		// other rows use the stamp id.
		return Util.STAMP_BUY.equals(stampState.get(shop.getId())) || Util.STAMP_BUY.equals(stampState.get(shop.getProductId()));
	}

	private void showList(final ArrayList<DownloadShopData> list) {
		readStampState();
		shopList.setAdapter(new ArrayAdapter<DownloadShopData>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				DownloadShopData shop = getItem(position);
				String state = getString(R.string.shop_price, shop.getPrice());
				// A downloaded pack shows "downloaded" even if it was also bought; only otherwise
				// is the bought state or the price shown.
				if (Util.DOWNLOADED.equals(stampState.get(shop.getId()))) {
					state = getString(R.string.shop_downloaded);
				} else if (isBought(shop)) {
					state = getString(R.string.shop_bought);
				}
				((TextView) row.findViewById(android.R.id.text1)).setText(shop.getTitle());
				((TextView) row.findViewById(android.R.id.text2)).setText(shop.getSummary() + "  " + state);
				return row;
			}
		});
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadShopData shop = list.get(position);
				Intent intent = new Intent(DownloadStampShopActivity.this, DownloadStampActivity.class);
				// The download URL carries both the stamp id and this device's uuid as query
				// parameters.
				intent.putExtra("zipUrl", STAMP_URL + "?id=" + shop.getId() + "&uuid=" + Util.getDeviceUuid(DownloadStampShopActivity.this));
				intent.putExtra("imageUrl", shop.getImage());
				intent.putExtra("id", shop.getId());
				intent.putExtra("product_id", shop.getProductId());
				// A bought pack is passed a price of 0, so the purchase screen shows the download
				// button instead of buy.
				intent.putExtra("price", isBought(shop) ? 0 : shop.getPrice());
				startActivity(intent);
			}
		});
	}

	class ShopListAncyncTask extends AsyncTask<Void, Void, ArrayList<DownloadShopData>> {

		@Override
		protected ArrayList<DownloadShopData> doInBackground(Void... params) {
			String url = XML_URL + Util.getLanguageQuery(DownloadStampShopActivity.this) + "&uuid="
					+ Util.getDeviceUuid(DownloadStampShopActivity.this);
			try {
				InputStream in = Util.connectUrl(url, DownloadStampShopActivity.this);
				if (in == null) {
					return null;
				}
				ArrayList<DownloadShopData> list = new XmlPullParse().readXml(in);
				in.close();
				// The list is sorted on the background thread, so showList receives it already in
				// display order.
				Collections.sort(list, new ShopListSort());
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<DownloadShopData> list) {
			// Null stands for a failed connection or any exception during fetch or parse.
			if (list == null) {
				Toast.makeText(getApplicationContext(), R.string.connect_error, Toast.LENGTH_SHORT).show();
			} else {
				showList(list);
			}
		}
	}
}
