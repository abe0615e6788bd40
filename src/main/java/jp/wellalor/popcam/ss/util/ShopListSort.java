/*
 * Orders shops by their new-item count, highest first, for sorting the shop list.
 */
package jp.wellalor.popcam.ss.util;

import java.util.Comparator;

import jp.wellalor.popcam.ss.data.DownloadShopData;

/**
 * ショップリストの表示順(新着アイテム数の多い順に表示)
 *
 */
public class ShopListSort implements Comparator<DownloadShopData>{
    @Override
    public int compare(DownloadShopData shopData1, DownloadShopData shopData2) {
        int data1 = shopData1.getNewItem();
        int data2 = shopData2.getNewItem();

        // Subtracting in this order gives a descending sort: 5 new items against 2 returns -3, so
        // the shop with 5 comes first.
        return data2 - data1;
    }
}
