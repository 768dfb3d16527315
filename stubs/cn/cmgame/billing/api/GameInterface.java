// Stand-in for the billing SDK cn.cmgame.billing.api.GameInterface, which can't be had (see the class comment).
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the billing SDK class cn.cmgame.billing.api.GameInterface, which can't be had.
 * It has only the members the app calls. It charges nothing and sends no SMS: doBilling always
 * answers "not paid", unless a test's own call to setTestPaid(true) has set it to pay.
 */
public class GameInterface {
    /** Result codes handed to IPayCallback.onResult. */
    public static final int BILLING_SUCCESS = 1;
    public static final int BILLING_FAIL = 2;

    private static boolean testPaid;

    /** Answers to the exit dialog. */
    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** The result of a doBilling call and the payment code it was for. */
    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex);
    }

    /** For tests only: makes doBilling answer paid (true) or not paid (false). */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static void initializeApp(Activity activity) {
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    /** Answers on the UI thread: BILLING_FAIL, or BILLING_SUCCESS when a test set it to pay. */
    public static void doBilling(Context context, boolean useSms, boolean isRepeated, final String billingIndex,
                                 String cpParam, final IPayCallback callback) {
        final int result = testPaid ? BILLING_SUCCESS : BILLING_FAIL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result, billingIndex);
            }
        });
    }

    /** Asks to confirm the exit; a dismissed dialog counts as cancel. */
    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
            .setMessage("\u9000\u51fa\u6e38\u620f\uff1f")
            .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onConfirmExit();
                }
            })
            .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancelExit();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    callback.onCancelExit();
                }
            })
            .show();
    }
}
