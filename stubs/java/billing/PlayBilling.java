// Stand-in for Google Play billing, which can't be had here. A purchase answers unpaid; only a
// test's own call to answerPaid makes it answer paid.
package billing;

public final class PlayBilling {

    private static boolean paid = false;

    /** For tests only: the answer that later purchases get. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Asks the store to buy productId; true when it was paid. */
    public static boolean purchase(String productId) {
        return paid;
    }
}
