package yc.game.WildernessSurvivalTrip;

import cn.cmgame.billing.api.GameInterface;

import com.a.game.GameCanvas;

/**
 * Takes the billing result of Billing.sendSMS: a paid item is granted and saved by gainGoods;
 * anything else grants nothing and tells the player.
 */
class PayCallback implements GameInterface.IPayCallback {
    public void onResult(int resultCode, String billingIndex) {
        // Only BILLING_SUCCESS grants the item; every other code counts as a failure.
        if (resultCode == GameInterface.BILLING_SUCCESS) {
            // sms_value records the outcome before the item is granted or the dialog shows.
            Billing.sms_value = Billing.SUCCEED;
            Billing.gainGoods();
        } else {
            Billing.sms_value = Billing.FAIL;
            GameCanvas.showDialog("\u8d2d\u4e70\u5931\u8d25");
        }
    }
}
