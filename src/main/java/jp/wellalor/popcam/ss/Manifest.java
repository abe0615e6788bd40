package jp.wellalor.popcam.ss;

/**
 * AndroidManifest.xmlの定義に対応する定数クラス
 *
 */
public final class Manifest {

    /**
     * AndroidManifest.xmlのパーミッションに対応するIDを定義
     */
    public static final class permission {

        /**
         * GCMのメッセージ受信用パーミッションID
         */
        public static final String C2D_MESSAGE = "jp.wellalor.popcam.ss.permission.C2D_MESSAGE";
    }
}
