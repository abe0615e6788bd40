/*
 * Builds a three-record shop feed in memory and parses it with XmlPullParse. One test checks the
 * fields of the middle record and the order ShopListSort gives. The other reads only the record
 * with a given id.
 */
package jp.wellalor.popcam.ss.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import jp.wellalor.popcam.ss.data.DownloadShopData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlPullParseTest {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n"
            + record("00000010", "Animals", 120, 2) + record("00000011", "Food", 0, 7) + record("00000012", "Sky", 240, 4)
            + "</list>\n";

    /**
     * Each record has type 1 and number 6, and its product id and image are derived from the id.
     * Only price and the new count vary: Animals 120 and 2, Food 0 and 7, Sky 240 and 4.
     */
    private static String record(String id, String title, int price, int newItems) {
        return "  <data>\n    <type>1</type>\n    <id>" + id + "</id>\n    <date>2026-12-01</date>\n    <title>" + title
                + "</title>\n    <summary>About " + title + "</summary>\n    <price>" + price + "</price>\n    <number>6</number>\n"
                + "    <productid>stamp." + id + "</productid>\n    <path>/p/" + id + "</path>\n    <image>http://stamp-server.example/i/"
                + id + ".png</image>\n    <banner>b" + id + "</banner>\n    <new>" + newItems + "</new>\n  </data>\n";
    }

    /**
     * Returns a fresh stream on each call, because a read consumes it.
     */
    private static InputStream feed() {
        return new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsEveryRecordAndSortsByNewItems() {
        List<DownloadShopData> list = new XmlPullParse().readXml(feed());
        assertEquals(3, list.size());
        // Before sorting, the records keep feed order, so index 1 is Food.
        DownloadShopData food = list.get(1);
        assertEquals("Food", food.getTitle());
        assertEquals("About Food", food.getSummary());
        assertEquals(0, food.getPrice());
        assertEquals(6, food.getNumber());
        assertEquals(1, food.getType());
        assertEquals("stamp.00000011", food.getProductId());
        assertEquals("http://stamp-server.example/i/00000011.png", food.getImage());

        // Sorted by the new count, highest first: Food with 7, Sky with 4, Animals with 2.
        Collections.sort(list, new ShopListSort());
        assertEquals("00000011", list.get(0).getId());
        assertEquals("00000012", list.get(1).getId());
        assertEquals("00000010", list.get(2).getId());
    }

    @Test
    public void readsOnlyTheRecordWithTheGivenId() throws Exception {
        List<DownloadShopData> list = new XmlPullParse().readXml(feed(), "00000012");
        assertEquals(1, list.size());
        assertEquals("Sky", list.get(0).getTitle());
        assertEquals(240, list.get(0).getPrice());
        // An id that matches no record gives an empty list, not an exception.
        assertEquals(0, new XmlPullParse().readXml(feed(), "99999999").size());
    }
}
