/*
 * Shows a locked scanword and offers three ways forward: watch a video offer (which unlocks the
 * task, requests a sync and closes), buy the default subscription through InAppManager, or play
 * free through FreePlayActivity. The caller supplies the task id, the offer flag and the offer
 * target as extras; getExtras is used without a null check, so the extras must be present. The
 * texts come from the default SUBSCRIPTION shop item. After the window gains focus, two layout
 * heights are set as fractions of the screen height. A free-play result is passed back to the
 * caller, and every activity result is also handed to InAppManager.
 */
package zalravik.crosswords_mania.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.inappbilling.in.InAppManager;
import zalravik.crosswords_mania.network.MainNetworkManager;

public class LockedTaskActivity extends AppCompatActivity implements TopActivityManager.TopActivity {
    /**
     * Keys read in onCreate; a missing key gives Bundle's defaults: false, null and 0.
     */
    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    public static final String EXTRA_TASK_WITH_OFFER = "EXTRA_TASK_WITH_OFFER";
    public static final String EXTRA_TASK_OFFER_TARGET = "EXTRA_TASK_OFFER_TARGET";
    public static final int LOCKED_TASK_ACTIVITY_REQUEST_CODE = 105;

    /**
     * Decides which of the two action buttons stays visible.
     */
    private boolean mOfferEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locked_task_activity_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        mOfferEnabled = extras.getBoolean(EXTRA_TASK_WITH_OFFER);
        String offerTarget  = extras.getString(EXTRA_TASK_OFFER_TARGET);
        // Boxed and captured by the offer callback, which uses it to unlock this task.
        Integer taskId = extras.getInt(EXTRA_TASK_ID);

        // INVISIBLE keeps the button's space in the layout, so openButton.getTop() used in
        // onWindowFocusChanged stays meaningful even while it is hidden.
        if (mOfferEnabled){
            Button openButton = (Button) findViewById(R.id.openButton);
            openButton.setVisibility(View.INVISIBLE);
        }else{
            Button openOfferButton = (Button) findViewById(R.id.openOfferButton);
            openOfferButton.setVisibility(View.INVISIBLE);
        }

        ((Button) findViewById(R.id.openOfferButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_scans_lockedscanwin_offerbtn");

                // onCompleteClose (the reward) unlocks and closes the screen; onNoAds only shows a
                // dialog and leaves the screen open.
                AdsManager.getInstance().showVideoOffer(LockedTaskActivity.this, new AdsManager.AdsEventsListener() {
                    @Override
                    public void onCompleteClose() {
                        super.onCompleteClose();

                        // Open the task unlocked by the offer
                        MainDataManager.getInstance().getSkanwordsDataManager().openScanwordForOffer(taskId);
                        MainNetworkManager.getInstance().requestSyncExec();

                        LockedTaskActivity.this.finish();
                    }

                    @Override
                    public void onNoAds() {
                        super.onNoAds();

                        // Show alert to user
                        AlertDialog.Builder builder = new AlertDialog.Builder(LockedTaskActivity.this, R.style.Theme_Scanword_style_dialog);
                        String message = "Извините, сейчас у нас нет предложений для вас. Пожалуйста, попробуйте позже.";
                        builder.setMessage(message)
                                .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.create().show();
                    }
                }, offerTarget, false);
            }
        });

        ((Button) findViewById(R.id.activatePremiumButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activatePremium();
            }
        });

        ((Button) findViewById(R.id.openButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFree();
            }
        });

        setTitle("Сканворд закрыт");

        ((TextView) findViewById(R.id.bonusLabel)).setText(Html.fromHtml("<font size=\"30\"><b>"+MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getVipScanwordsNew()+"</b></font> "+
                Utils.spellVariantForNumber(MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getVipScanwordsNew(), "новый", "новых", "новых")+
                " "+Utils.spellVariantForNumber(MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getVipScanwordsNew(), "сканворд", "сканворда", "сканвордов") + " и <font size=\"30\"><b>"+
                MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getVipScanwordsArchive()+"</b></font> "+
                Utils.spellVariantForNumber(MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getVipScanwordsArchive(), "сканворд", "сканворда", "сканвордов") +" из архива<br><br>Бонус - отключение рекламы!"));
        ((TextView) findViewById(R.id.priceLabel)).setText(Html.fromHtml("Доступ ко всем<br>сканвордам всего:"));
        ((TextView) findViewById(R.id.priceCountLabel)).setText(Html.fromHtml("<b>"+InAppManager.getInstance().getPriceForProductId(MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getId())+"</b>"));
        ((TextView) findViewById(R.id.durationLabel)).setText(Html.fromHtml("<b>"+"за "+MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getName()+"</b>"));
    }

    /**
     * Starts the purchase with this activity; onActivityResult passes every result on to
     * InAppManager.
     */
    private void activatePremium(){
        InAppManager.getInstance().purchaseProduct(MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION).getId(), this, InAppManager.PurchaseSource.LOCKED_TASK);
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_scans_lockedscanwin_vipactivate");
    }

    private void playFree(){
        Log.v("", " ---------playFree---------  ");
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_scans_lockedscanwin_iwantfree");
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_playfreewin_enter");
        // Request code 99 is the one onActivityResult checks for free play.
        startActivityForResult(new Intent(Intent.ACTION_EDIT, null, this, FreePlayActivity.class), 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("", requestCode+" ---------onActivityResult---------  "+requestCode);
        // Any free-play result other than RESULT_CANCELED (0) is passed up and closes this screen;
        // for example, RESULT_OK (-1) reaches the caller as -1. A cancel leaves the screen open.
        if (requestCode == 99 && resultCode != 0) {
            setResult(resultCode);
            finish();
        }

        // Runs for every request code, including 99, even after finish has been called.
        InAppManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow just closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // View positions are only valid after layout, so sizing waits for focus; it runs again on
        // every focus gain.
        if (hasFocus) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            LinearLayout layout = (LinearLayout) findViewById(R.id.priceLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // Worked example: on a screen 1920 px tall, priceLayout gets (int)940.8 = 940 px; if
            // openButton's top is at 1500, bonusLabel gets 1500 − 979 = 521 px.
            params.height = (int) (size.y*0.49f);
            layout.setLayoutParams(params);

            TextView tv = (TextView) findViewById(R.id.bonusLabel);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params2.height = findViewById(R.id.openButton).getTop() - (int) (size.y*0.51f);
            tv.setLayoutParams(params2);

            Log.v("", findViewById(R.id.openButton).getTop()+" params.height "+params2.height);
        }
    }
}
