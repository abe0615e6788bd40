package jp.wellalor.popcam.ss;

import static jp.wellalor.popcam.ss.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import billing.PlayBilling;
import jp.wellalor.popcam.ss.data.DownloadData;
import jp.wellalor.popcam.ss.db.DBHelper;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;
import stampserver.StampServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StampShopTest {

    /**
     * Kept so that stop() can shut the server down. A test that stops it itself sets this to null,
     * so that stop() does not stop it a second time.
     */
    private StampServer server;

    @Before
    public void start() throws Exception {
        Util.reset();
        StrageControl.init(RuntimeEnvironment.getApplication());
        server = StampServer.start();
    }

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
        // PlayBilling.answerPaid is set statically, so a test that answers paid would otherwise
        // leave later tests buying for free.
        PlayBilling.answerPaid(false);
        Util.reset();
    }

    /**
     * Takes the next intent that the source activity started, which Robolectric removes from its
     * queue, and checks its target class. It then builds that activity from the same intent, so
     * the extras arrive. If nothing was started, the intent is null and this throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView shopList(DownloadStampShopActivity shop) throws Exception {
        ListView list = (ListView) shop.findViewById(R.id.shop_list);
        // The adapter is not set yet when setup returns, so the list is polled until one appears.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static DownloadStampActivity openRow(DownloadStampShopActivity shop, int row) throws Exception {
        ListView list = shopList(shop);
        // No row view is passed, and position and id are both the row. The call returns true only
        // when the list has a click listener.
        assertTrue(list.performItemClick(null, row, row));
        return follow(shop, DownloadStampActivity.class);
    }

    private static String title(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // Asks the adapter for a fresh row view, so the list need not be laid out. The two
        // standard text views are joined with " | ", giving for example "Animals | Friendly
        // animals  120 yen".
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + " | " + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    private static List<String> records() {
        List<String> records = new ArrayList<String>();
        // Each row from selectData becomes "name:id", for example "stamp_downloaded:00010034",
        // kept in the order selectData returns.
        for (DownloadData data : new DBHelper(RuntimeEnvironment.getApplication()).selectData()) {
            records.add(data.getName() + ":" + data.getId());
        }
        return records;
    }

    @Test
    public void shopListsTheServersSetsMostNewItemsFirst() throws Exception {
        BaseComicFotoMainActivity main = Robolectric.buildActivity(BaseComicFotoMainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.stamp_shop).performClick());
        ListView list = shopList(follow(main, DownloadStampShopActivity.class));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Animals | Friendly animals  120 yen", title(list, 0));
        assertEquals("Flowers | Spring flowers  0 yen", title(list, 1));
        assertEquals("Clouds | Clouds and sky  0 yen", title(list, 2));
    }

    @Test
    public void shopShowsAMessageWhenTheServerIsDown() throws Exception {
        // With the server gone the list request cannot connect. Nulling the field keeps stop()
        // from stopping it again.
        server.stop();
        server = null;
        Robolectric.buildActivity(DownloadStampShopActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Connect Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeSetIsDownloadedAndItsStampsArePlacedOnTheMainScreen() throws Exception {
        // Main is built before the shop so that it can be paused and resumed later, which is when
        // it picks up the newly downloaded set.
        ActivityController<BaseComicFotoMainActivity> main = Robolectric.buildActivity(BaseComicFotoMainActivity.class).setup();
        DownloadStampShopActivity shop = Robolectric.buildActivity(DownloadStampShopActivity.class).setup().get();
        // Row 1 is Flowers, the free set with id 00010034, so its buy button is hidden.
        DownloadStampActivity download = openRow(shop, 1);
        assertEquals(View.GONE, download.findViewById(R.id.stamp_buy_button).getVisibility());
        waitFor(() -> ((ImageView) download.findViewById(R.id.stamp_preview)).getDrawable() != null);
        assertTrue(download.findViewById(R.id.stamp_download_button).performClick());
        waitFor(() -> download.isFinishing());

        File folder = new File(StrageControl.getDownloadStampPath() + "00010034");
        assertTrue(new File(folder, "icon_1.png").exists());
        assertTrue(new File(folder, "s03_thumbs.png").exists());
        assertFalse(new File(folder, "preview.png").exists());
        assertEquals(List.of("stamp_downloaded:00010034"), records());

        // The 7 menu children, the menu entry at index 2 and the 3 thumbnails are all fixed by the
        // main screen's layout and by this set.
        main.pause().resume();
        ViewGroup menu = (ViewGroup) main.get().findViewById(R.id.bottom_base_view3);
        assertEquals(7, menu.getChildCount());
        assertTrue(menu.getChildAt(2).performClick());
        ViewGroup thumbnails = (ViewGroup) main.get().findViewById(R.id.stamp_image_view);
        assertEquals(3, thumbnails.getChildCount());
        // Thumbnail index 1 maps to the set's second stamp, s02.png. It is added to Util.stampList
        // asynchronously, so the list is polled.
        assertTrue(thumbnails.getChildAt(1).performClick());
        waitFor(() -> Util.stampList.size() == 1);
        assertEquals(new File(folder, "s02.png").getPath(), Util.stampList.get(0).getPath());
    }

    @Test
    public void paidSetIsDownloadedOnlyWhenTheStoreAnswersPaid() throws Exception {
        DownloadStampShopActivity shop = Robolectric.buildActivity(DownloadStampShopActivity.class).setup().get();
        // Row 0 is Animals at 120 yen, so only the buy button is shown.
        DownloadStampActivity download = openRow(shop, 0);
        assertEquals(View.GONE, download.findViewById(R.id.stamp_download_button).getVisibility());
        assertTrue(download.findViewById(R.id.stamp_buy_button).performClick());
        // While billing answers unpaid, a click shows the not-paid toast, the screen stays open
        // and no rows are written.
        assertEquals(download.getString(R.string.shop_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(download.isFinishing());
        assertEquals(List.of(), records());

        PlayBilling.answerPaid(true);
        assertTrue(download.findViewById(R.id.stamp_buy_button).performClick());
        waitFor(() -> download.isFinishing());
        // A paid click writes the purchase row under the product id first and the download row
        // second, in that order.
        assertEquals(List.of("stamp_buy:stamp.animals", "stamp_downloaded:00010036"), records());
        assertTrue(new File(StrageControl.getDownloadStampPath() + "00010036/s01.png").exists());
    }

    @Test
    public void sampleShopLinkOpensThatSet() throws Exception {
        SampleStampActivity sample = Robolectric.buildActivity(SampleStampActivity.class).setup().get();
        WebView web = (WebView) sample.findViewById(R.id.stamp_sample_web_view);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shop://id=00010040"));
        waitFor(() -> sample.isFinishing());
        Intent intent = Shadows.shadowOf(sample).getNextStartedActivity();
        assertEquals(DownloadStampActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("00010040", intent.getStringExtra("id"));
        assertEquals("stamp.clouds", intent.getStringExtra("product_id"));
        assertTrue(intent.getStringExtra("zipUrl").startsWith("https://stamp-api.example/wapp/stamp/download?id=00010040&uuid="));
    }

    /**
     * Waits for the title screen to finish, then builds main from the intent the title started so
     * that its extras arrive. Giving main window focus and idling the main looper lets posted work
     * run, the notice among it.
     */
    private Activity startApp() throws Exception {
        Activity title = Robolectric.buildActivity(OpenningActivity.class).setup().get();
        waitFor(() -> title.isFinishing()); 
        ActivityController<BaseComicFotoMainActivity> main = Robolectric.buildActivity(BaseComicFotoMainActivity.class,
                Shadows.shadowOf(title).getNextStartedActivity()).setup().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    @Test
    public void newNoticeShowsOnceAndItsButtonOpensTheShop() throws Exception {
        Activity main = startApp();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((ImageView) notice.findViewById(R.id.shop_induction_background)).getBackground() != null);
        assertTrue(notice.findViewById(R.id.sale_go_dialog_button).performClick());
        assertEquals(DownloadStampShopActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // reset clears the last dialog that was shown. A null after the second start shows the
        // notice did not appear again.
        ShadowDialog.reset();
        startApp();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
