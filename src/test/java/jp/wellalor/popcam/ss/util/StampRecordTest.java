/*
 * Inserts two downloaded rows and one bought row, then creates a folder for 00000001 only. The
 * folder list still holds a path for each downloaded id, including 00000002, which has no folder.
 * After checkDeleteDownloadStamp, 00000002 leaves the folder list and shows up in the bought data
 * after 00000003.
 */
package jp.wellalor.popcam.ss.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.wellalor.popcam.ss.data.DownloadData;
import jp.wellalor.popcam.ss.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StampRecordTest {

    @Test
    public void folderListHoldsDownloadedSetsAndAMissingFolderBecomesBought() {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(context);
        db.insertData(Util.DOWNLOADED, "00000001", 1);
        db.insertData(Util.DOWNLOADED, "00000002", 2);
        db.insertData(Util.STAMP_BUY, "00000003", 3);
        // init runs after the inserts but before any use of the download path, which the following
        // paths are built from.
        StrageControl.init(context);
        new File(StrageControl.getDownloadStampPath() + "00000001").mkdirs();

        assertEquals(Arrays.asList(StrageControl.getDownloadStampPath() + "00000001",
                StrageControl.getDownloadStampPath() + "00000002"), StrageControl.getFolderData(context));

        StrageControl.checkDeleteDownloadStamp(context);

        assertEquals(Arrays.asList(StrageControl.getDownloadStampPath() + "00000001"), StrageControl.getFolderData(context));
        ArrayList<String> bought = new ArrayList<String>();
        for (DownloadData data : db.selectBuyData()) {
            bought.add(data.getId());
        }
        // The moved id 00000002 comes after the existing bought row 00000003.
        assertEquals(Arrays.asList("00000003", "00000002"), bought);
    }
}
