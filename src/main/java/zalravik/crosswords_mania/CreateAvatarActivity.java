/*
 * Lets the user build an avatar from five stacked layers, each chosen with its own ViewPager. The
 * avatar is held as a ten-digit code made of one two-digit part number per layer. Each adapter
 * maps pager positions to part numbers and skips hidden or locked parts. Any pager update redraws
 * the composite preview from the code of all five pagers. onCreate turns the stored code back into
 * pager positions and randomizes when the code is all zeros. Saving writes the code locally and to
 * the server, then closes the screen.
 */
package zalravik.crosswords_mania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.PhoneMemory;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.network.RequestCompletionBlock;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;

public class CreateAvatarActivity extends Activity {

    /**
     * The key is prefixed with the class's canonical name so it cannot clash with extras defined
     * by other classes.
     */
    public static final String loginFlowExtra = CreateAvatarActivity.class.getCanonicalName() + ".IS_IN_LOGIN_FLOW";
    private Activity activity;

    LinearLayout tableLayout;
    /**
     * Highest part number per layer, filled in onCreate; getCount derives page counts from it, and
     * onCreate resets stored numbers above it to 0.
     */
    private int[] maxIndices = new int[5];
    private ViewPager[] tableViewPagers = new ViewPager[5];
    private AvatarPagerAdapter[] tableAdapters = new AvatarPagerAdapter[5];

    private ImageView avatarImage;

    /**
     * getIdentifier returns 0 when no drawable has that name, so a missing part falls back to part
     * 0 of the same layer, e.g. a missing avatar_4_30 loads avatar_4_0.
     */
    private Drawable loadAvatarDrawable(int table, int num){
        int id = getResources().getIdentifier("avatar_" + table + "_" + num, "drawable", getPackageName());
        if (id == 0)
            id = getResources().getIdentifier("avatar_" + table + "_" + 0, "drawable", getPackageName());

        return new BitmapDrawable(getResources(), PhoneMemory.decodeResource(this, id));
    }

    /**
     * onCreate sets both flags to true, so the lock-skipping branches below only take effect if
     * that assignment changes.
     */
    private boolean table5Unlocked, table2Unlocked;
    private static final int lockedTable5Start = 12, lockedTable2Start = 20;
    /**
     * From this part number on, layer 4 is shifted by three, which hides parts 13 to 15.
     */
    private static final int shiftedTable5Start = lockedTable5Start+1;

    /**
     * Returns the stored avatar code, which can be null or empty before a first save; onCreate
     * replaces that case with all zeros.
     */
    public static String getAvatarUrl(){
        return MainDataManager.getInstance().getUserData().getAvatarUrl();
    }

    /**
     * Creates one adapter per layer and binds it, so the pagers must already have been found. The
     * loop bound is maxIndices.length, which matches the five pagers.
     */
    private void setupAdapters(Context context, float avatarWidth, float avatarHeight){
        for (int i=0; i < maxIndices.length; i++) {
            tableAdapters[i] = new AvatarPagerAdapter(i);
            tableViewPagers[i].setAdapter(tableAdapters[i]);
        }
    }

    /**
     * The code is written to the in-memory user data, then to the update manager, which saves its
     * data, and then the user data is stored. After that the code goes to the server as the "atru"
     * parameter.
     */
    private void saveAvatar(final String avatarUrl){
        MainDataManager.getInstance().getUserData().setAvatarUrl(avatarUrl);
        UserUpdatesManager.getInstance().saveAvatar(avatarUrl);
        UserUpdatesManager.getInstance().saveCurrentData();
        MainDataManager.getInstance().storeUserData();

        // Save the avatar on server
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("atru", avatarUrl));
        MainNetworkManager.getInstance().requestSyncExExecWithCompleteBlock(new RequestCompletionBlock() {
            @Override
            public void complete(boolean hasErrors) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void error() {

            }
        }, params);
        // The activity finishes right away without waiting for the server request to complete.
        finish();
    }

    /**
     * Picks a random page within each layer's current page count and scrolls there smoothly; each
     * move triggers finishUpdate, which redraws the preview.
     */
    private void randomizeAvatar(){
        Random random = new Random();
        for (int i=0; i < tableViewPagers.length; i++){
            tableViewPagers[i].setCurrentItem(random.nextInt(tableAdapters[i].getCount()), true);
        }
    }

    private class AvatarPagerAdapter extends PagerAdapter {
        public int tableIndex;

        public AvatarPagerAdapter(int tableIndex){
            this.tableIndex = tableIndex;
        }

        // Maps a pager position to the avatar part number, skipping locked and hidden parts
        public int adjustedIndex(int i){
            // With layer 1 locked, positions from 20 upward skip part 20, e.g. position 20 becomes
            // part 21.
            if (this.tableIndex == 1 && !table2Unlocked && i>=lockedTable2Start)
                i++;
            if (this.tableIndex == 4 && !table5Unlocked && i>=lockedTable5Start){
                i++;
            }
            // With layer 4 unlocked, position 13 becomes part 16. With it locked, position 12
            // first becomes 13 and then 16, so part 12 is hidden as well.
            if (this.tableIndex == 4 && i>=shiftedTable5Start)
                i += 3;
            return i;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((ImageView) view);
        }

        @Override
        public void finishUpdate(ViewGroup arg0) {
            // Redraws the whole preview from all five pagers, not only the one that changed.
            drawAvatar(CreateAvatarActivity.this, avatarImage, currentAvatarCode());
        }

        @Override
        public int getCount() {
            // Mirrors adjustedIndex: for layer 4, maxIndices 23 gives 24 pages minus 3, so 21
            // pages, and the last position 20 maps to part 23.
            int result = maxIndices[tableIndex]+1;
            if (tableIndex == 1 && !table2Unlocked){
                result--;
            }
            if (tableIndex == 4 && !table5Unlocked){
                result--;
            }
            if (tableIndex == 4)
                result -= 3;
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ImageView im = new ImageView(CreateAvatarActivity.this);
            im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            im.setImageDrawable(loadAvatarDrawable(tableIndex, adjustedIndex(position)));
            // The returned ImageView is the page key, which isViewFromObject matches by identity
            // and destroyItem removes.
            collection.addView(im, 0);
            return im;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Splits the code into five two-digit part numbers. Layer 0's bitmap is copied into a mutable
     * ARGB_8888 bitmap that serves as the canvas. Later layers are drawn over it at the origin
     * without filtering, and null layers are skipped. The code needs at least ten digits or
     * substring throws.
     */
    private static void drawAvatar(Context context, ImageView im, String avatarURL){
        Bitmap avatarBitmap = null;
        Canvas canvas = new Canvas();
        for (int i=0; i<5; i++){
            // E.g. for the code "0312070016", layer 0 is part 3 and layer 1 is part 12.
            int index = Integer.parseInt(avatarURL.substring(2 * i, 2 * i + 2));
            if (i == 0) {
                avatarBitmap = PhoneMemory.generateAvatarTypeBitmap(context, i, index).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(avatarBitmap);
            }
            else{
                Paint paint = new Paint();
                paint.setFilterBitmap(false);
                Bitmap layerBitmap = PhoneMemory.generateAvatarTypeBitmap(context, i, index);
                if (layerBitmap != null) {
                    canvas.drawBitmap(layerBitmap, 0, 0, paint);
                }
            }
            // Every layer is drawn onto the same bitmap, so after the loop the view shows all
            // layers combined.
            im.setImageBitmap(avatarBitmap);
        }
    }

    /**
     * Formats each pager's adjusted part number with at least two digits and joins them. For
     * example, positions 1, 5, 0, 10 and 13 give "0105001016", because layer 4's position 13 maps
     * to part 16.
     */
    private String currentAvatarCode(){
        NumberFormat f = NumberFormat.getInstance();
        f.setMinimumIntegerDigits(2);
        StringBuilder sb = new StringBuilder();
        for (ViewPager viewPager : tableViewPagers){
            sb.append(f.format(((AvatarPagerAdapter)viewPager.getAdapter()).adjustedIndex(viewPager.getCurrentItem())));
        }
        return sb.toString();
    }

    private String initialAvatarCode;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String currentAvatarCode = currentAvatarCode();
        if (currentAvatarCode.equals(initialAvatarCode)) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avatar_creation);

        // Back button
        ImageButton btn = (ImageButton)findViewById(R.id.btn_top_back);
        // The close animation's listener finishes the activity as soon as the animation starts.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation an = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.btn_close);
                        an.setFillAfter(false);
                        view.setAnimation(an);
                        an.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                finish();
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        view.startAnimation(an);
                    }});
            }
        });

        // Kept for the server callback in saveAvatar, which posts to the UI thread through it.
        activity = this;
        table5Unlocked = true;
        table2Unlocked = true;

        // The highest part number allowed for each of the five layers.
        maxIndices[0] = 3;
        maxIndices[1] = 60;
        maxIndices[2] = 32;
        maxIndices[3] = 93;
        maxIndices[4] = 23;

        tableLayout = (LinearLayout) findViewById(R.id.table);

        tableViewPagers[0] = (ViewPager)findViewById(R.id.table1);
        tableViewPagers[1] = (ViewPager)findViewById(R.id.table2);
        tableViewPagers[2] = (ViewPager)findViewById(R.id.table3);
        tableViewPagers[3] = (ViewPager)findViewById(R.id.table4);
        tableViewPagers[4] = (ViewPager)findViewById(R.id.table5);

        final float avatarWidth = 500;
        final float avatarHeight = avatarWidth / PhoneMemory.getAspectRatio(this, R.drawable.avatar_roll);
        setupAdapters(this, avatarWidth, avatarHeight);

        // -----------------------------------------------------------------------
        // ----- BUTTONS
        // -----------------------------------------------------------------------
        Button saveButton = (Button)findViewById(R.id.saveAvatarButton);
        // The save button may be absent from the layout, hence the null check.
        if (saveButton != null)
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String avatarCode = currentAvatarCode();
                    Intent returnIntent = new Intent();
                    // Reports result code 10002 to the caller with an empty intent; set before
                    // saveAvatar finishes the activity, which is when the result is taken.
                    setResult(10002,returnIntent);
                    saveAvatar(avatarCode);
                }
            });

        avatarImage = (ImageView)findViewById(R.id.imageAvatar);

        // Defaulting to all zeros keeps the substring parsing below from failing on a missing
        // code.
        if (getAvatarUrl() == null || getAvatarUrl().equals(""))
            MainDataManager.getInstance().getUserData().setAvatarUrl("0000000000");
        // Snapshot of the code as it was on entry, before the user changes anything, for
        // comparison on back press.
        initialAvatarCode = getAvatarUrl();


        // Converts each stored part number back into a pager position, undoing adjustedIndex step
        // by step, e.g. layer 4's part 16 becomes position 13.
        for (int i=0; i<tableViewPagers.length; i++){
            int index = Integer.parseInt(getAvatarUrl().substring(2 * i, 2 * i + 2));
            // Out-of-range part numbers, for example from a layer that has since shrunk, fall back
            // to part 0.
            if (index > maxIndices[i])
                index = 0;
            // Undo the shift applied by adjustedIndex for the hidden parts of table 5
            if (i == 4 && index >= shiftedTable5Start + 3)
                index -= 3;
            if (i == 1 && !table2Unlocked && index>=lockedTable2Start)
                index--;
            if (i == 4 && !table5Unlocked && index>=lockedTable5Start)
                index--;
            tableViewPagers[i].setCurrentItem(index);
        }

        // An all-zero code, whether stored or just defaulted, is replaced by a random avatar.
        if (getAvatarUrl().equals("0000000000")){
            randomizeAvatar();
        }
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
    }
}
