/*
 * Calls the network manager's purchaseSend twice, first with false and then with true, clears the
 * stored shop hash when either call returns a user, and finally hides the waiting dialog.
 */
package zalravik.crosswords_mania.network.network;

import android.app.Activity;

import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.UserObject;

public class PurchaseCompleteRunnable implements Runnable {
    private MainNetworkManager mMainNetworkManager = null;
    private Activity mCallerActivity = null;

    public PurchaseCompleteRunnable(Activity callerActivity, MainNetworkManager mainNetworkManager) {
        mMainNetworkManager = mainNetworkManager;
        mCallerActivity = callerActivity;
    }

    @Override
    public void run() {
        final UserObject newPurchasesUser = mMainNetworkManager.purchaseSend(false, mCallerActivity);
        final UserObject restoredPurchasesUser = mMainNetworkManager.purchaseSend(true, mCallerActivity);

        // The hash is cleared when at least one call returned a user; if both return null it is
        // left unchanged.
        if (newPurchasesUser != null || restoredPurchasesUser != null) {
            MainDataManager.getInstance().getShopDataManager().setShopHash("");
        }

        // Runs on every path and targets the static MainMenuActivity.instance rather than
        // mCallerActivity.
        mMainNetworkManager.hideWaitingDialog(MainMenuActivity.instance);
    }


}
