/*
 * Saves photos and logs under an app-specific folder on external storage and tracks which
 * downloaded stamp folders still exist. All state is static: init sets the base path, the content
 * resolver, the context and a cached list of database rows, and every path method builds on that
 * base path, so init should run first. The cached list feeds getFolderData, and
 * checkDeleteDownloadStamp uses it to find stamp folders that have gone missing. It then rewrites
 * those rows as purchased and reloads the cache.
 */
package jp.wellalor.popcam.ss.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wellalor.popcam.ss.data.DownloadData;
import jp.wellalor.popcam.ss.db.DBHelper;

/*
 * ストレージにデータ保存を行う用のクラス
 */
public class StrageControl {
    /**
     * Appended to sdCardPath to form the app's root folder.
     */
    private static final String SAVE_FOLDER_NAME = "/ComicFoto"; // 保存フォルダ名
    /**
     * The trailing slash lets a shop ID be appended directly to form a stamp folder path.
     */
    private static final String SHOP_ROOT_FOLDER = "/.DownloadShopStamp/"; // 保存フォルダ名

    private static String sdCardPath = null; // 保存パス
    private static ContentResolver contentResolver = null; // コンテンツリゾルバ

    /**
     * Cached database rows that getFolderData filters; it is refreshed by init,
     * checkDeleteDownloadStamp and recreateDownloadStampList.
     */
    private static ArrayList<DownloadData> downloadShopName = null; // 購入ショップ名
    /**
     * Kept so savePhotoData can still get a resolver later; reset clears only this field.
     */
    private static Context contexts; // コンテキスト宣言

    // 初期化
    public static void init(Context context) {
        // ダウンロードされた画像を保存するフォルダの場所を取得
        sdCardPath =  Environment.getExternalStorageDirectory().getPath() + "/" +  context.getPackageName()  + SAVE_FOLDER_NAME;

        // The purchase list is read once here and cached, so later calls to getFolderData skip the
        // database until the cache is reloaded.
        DBHelper db = new DBHelper(context);

        contexts = context;
        contentResolver = context.getContentResolver();

        // 購入ショップリストの取得
        downloadShopName = db.selectData();
    }

    // SDカードが存在するかをチェック
    public static boolean isSDCardExist(){
        if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
            return true; // 存在する
        }else{
            return false; // 存在しない
        }
    }

    // SDカードにPNGファイルを保存
    public static String savePhotoData(Bitmap bmp) {
        OutputStream fileOut = null;
        // The same instant is used for the file name and for DATE_TAKEN, so the media entry
        // matches the file.
        long currentTime = System.currentTimeMillis();
        // The name has one-second precision. If a second save happens within the same second,
        // createNewFile returns false, nothing is written and null is returned.
        String fileName = DateFormat.format(
                "yyyy-MM-dd_kk_mm_ss", currentTime).toString() + ".png";
        String fileFolder = sdCardPath +"/photo/";
        boolean saved = false;

        try {
            File outFile;
            File folder = new File(fileFolder);
            //フォルダなければ作成
            if(!folder.exists()){folder.mkdirs();}

            //ファイル作成
            outFile = new File(fileFolder, fileName);
            if (outFile.createNewFile()) {
                fileOut = new FileOutputStream(outFile);
                // A null bitmap leaves an empty file behind and saved stays false, so no media
                // entry is made.
                if (null != bmp) {
                    // 保存処理
                    saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fileOut) {
                    fileOut.close();
                }
            } catch (Throwable t) {
            }
        }

        // Only a written file gets a media store entry; a failed save returns null.
        if (!saved) {
            return null;
        }
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The DATA column holds the full path so the media store entry points at the file just
        // written.
        values.put(MediaStore.Images.ImageColumns.DATA, fileFolder + fileName);

        // Falls back to the stored context; this needs init to have run, since reset clears
        // contexts but leaves contentResolver set.
        if(contentResolver == null){
            contentResolver = contexts.getContentResolver();
        }
        contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return fileFolder + fileName;
    }

    // 設定されたパスを取得
    public static String getFotoDirPath() {
        String fileFolder = sdCardPath +"/photo/";
        return fileFolder;
    }

    // 外部ストレージのルートパスを取得
    public static String getCameraFotoDirPath() {
        String fileFolder = Environment.getExternalStorageDirectory().getPath();
        return fileFolder;
    }


    // 定型スタンプファイルフォルダの取得
    public static ArrayList<String> getFolderData(Context context) {
        // Each entry becomes the root plus the row ID, e.g. ID 12 gives sdCardPath +
        // "/.DownloadShopStamp/12".
        String path = sdCardPath +SHOP_ROOT_FOLDER ;

        ArrayList<String> listName = new ArrayList<String>();
        // 購入ショップリストが取得済みなら
        if(downloadShopName != null) {
            // Only rows named "stamp_downloaded" count; other rows are skipped. Both branches
            // filter the same way, but this one reuses the cache.
            for (DownloadData folderNames : downloadShopName) {
                if (folderNames.getName().equals("stamp_downloaded")) {
                    listName.add(path + folderNames.getId());
                }
            }
            return listName;
        }
        // 未取得なら DBのデータを読み込む
        else {
            DBHelper db = new DBHelper(context);

            // 購入ショップリストの取得
            downloadShopName = db.selectData();
            for (DownloadData folderNames : downloadShopName) {
                if (folderNames.getName().equals("stamp_downloaded")) {
                    listName.add(path + folderNames.getId());
                }
            }
            return listName;
        }
    }


    // 定型スタンプダウンロードフォルダの存在チェック
    // 存在しなければ購入済みデータとして保存し直す
    public static void checkDeleteDownloadStamp(Context context) {
        DBHelper db = new DBHelper(context);

        // ルートのショップ名をデータベースより読み込み
        ArrayList<String> listName = getFolderData(context);

        String path = sdCardPath +SHOP_ROOT_FOLDER ;

        // Supplies the current time stored with each row re-saved as purchased.
        Calendar cal = Calendar.getInstance(context.getResources().getConfiguration().locale);

        // フォルダがsdカードから削除されていたら、ダウンロード済みデータを削除して購入済みデータを保存
        for (String fileName : listName) {
            File file = new File(fileName);
            // A missing folder means the downloaded stamp was removed from storage.
            if (!file.exists()) {
                // Stripping the root prefix recovers the ID, e.g. ".../.DownloadShopStamp/12"
                // becomes "12".
                String fileData = fileName.replace((path) , "");
                // 購入済みデータとして保存
                db.deleteData(fileData);
                db.insertData("stamp_buy",fileData,cal.getTimeInMillis());
            }
        }
        // リストの再捕捉
        downloadShopName = db.selectData();
    }

    // ダウンロードしたスタンプの保存場所を取得
    public static String getDownloadStampPath(){
        return sdCardPath   + SHOP_ROOT_FOLDER;

    }

    // ダウンロードスタンプリスト再作成
    public static void recreateDownloadStampList(Context context) {
        DBHelper db = new DBHelper(context);

        // 購入ショップリストの取得
        downloadShopName = db.selectData();
    }

    // 必要な情報を記録
    public static void logText(String params, String dataStr) {
        String folderName = "/logs";
        File folder = new File(sdCardPath + folderName);
        if(!folder.exists()) folder.mkdirs();

        long currentTime = System.currentTimeMillis();
        // The count of files already in the logs folder keeps names distinct within one second.
        // With an empty folder this gives "_signature_0.txt", and the second file at the later
        // step gets "_signedData_1.txt".
        String path       = sdCardPath + folderName + "/" + DateFormat.format("yyyy-MM-dd_kk_mm_ss", currentTime).toString() + "_" + "signature" + "_" + folder.list().length +".txt";

        OutputStreamWriter out = null;
        OutputStreamWriter outSignedData = null;

        // 署名
        try {
            out = new OutputStreamWriter(new FileOutputStream(path));
            out.write(params, 0, params.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 開いたファイルを閉じる。忘れずに
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // The folder is listed again, so the count now includes the signature file just written.
        path       = sdCardPath + folderName + "/" + DateFormat.format("yyyy-MM-dd_kk_mm_ss", currentTime).toString() + "_" + "signedData" + "_" + folder.list().length +".txt";

        try {
            outSignedData = new OutputStreamWriter(new FileOutputStream(path));
            // The signed data goes here; the signature went into the first file.
            outSignedData.write(dataStr, 0, dataStr.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 開いたファイルを閉じる。忘れずに
            if (outSignedData != null) {
                try {
                    outSignedData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the context is cleared; the base path, resolver and cached list keep their values until
     * init runs again.
     */
    public static void reset() {
        contexts = null;
    }

}
