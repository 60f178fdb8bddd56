/*
 * Shows the results screen after a scanword is solved, then returns the player to the caller with
 * a result code. onCreate reads the scanword and issue id from the launching Intent, fills in the
 * points earned and any issue bonus, and wires the buttons. It also subscribes two listeners on
 * the app event bus, which onDestroy removes again. updateUserInfo switches the rating block
 * between a no-network label, a login prompt that opens showAuthDialog, and the signed-in user's
 * details; it reruns whenever EVENT_USER_INFO_UPDATE fires. The result code tells the caller how
 * the screen closed: RESULT_OK for choosing another scanword, RESULT_CANCELED from the home item,
 * and RESULT_PROGRESS_UPDATE when EVENT_PROGRESS_UPDATE arrives.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.socialnetworks.SocialNetworkManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameFinishActivity extends AppCompatActivity {

    /**
     * The solved scanword passed in EXTRA_SCANWORD_OBJECT; its level and its question count drive
     * the points shown.
     */
    private Skanword mScanword;
    /**
     * Issue id from the set_id extra, or -1 when the extra is absent; only positive values lead to
     * the bonus check.
     */
    int mIssueId;
    private EventListener mUserInfoEventListener;
    private EventListener mProgressUpdateListener;

    /**
     * Result code 555, sent back when a progress update event closes this screen; it differs from
     * RESULT_OK and RESULT_CANCELED.
     */
    int RESULT_PROGRESS_UPDATE = 555;

    /**
     * Builds a dialog with three social login buttons that share one click listener. The listener
     * starts the matching login with this activity and then dismisses the dialog; the positive
     * button only closes it.
     */
    private void showAuthDialog() {
        // подготавливаем view с диалогом
        LayoutInflater li = LayoutInflater.from(this);
        View dialog = li.inflate(R.layout.dialog_auth_layout, null);
        // Диалог
        final QustomDialog dialogFragment = new QustomDialog().QustomDialogFragmentSet(this, R.style.Theme_Scanword_style_dialog);
        dialogFragment.setTitle("Авторизоваться сейчас:");
        dialogFragment.setPositiveButton("Отмена", null);
        dialogFragment.setCustomView(dialog);

        // Подключаем view с кнопками соц. сетей
        View.OnClickListener authButtonListener = (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.fbAuthButton) {
                    // логин в соц. сеть
                    MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_FB, GameFinishActivity.this, true);
                } else if (view.getId() == R.id.okAuthButton) {
                    // логин в соц. сеть
                    MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_OK, GameFinishActivity.this,true);
                } else if (view.getId() == R.id.vkAuthButton) {
                    // логин в соц. сеть
                    MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_VK, GameFinishActivity.this, true);
                }
                // Runs for every click on the three buttons, so the dialog closes as soon as a
                // login starts.
                dialogFragment.dismiss();
            }
        });
        Button okButton = (Button) dialog.findViewById(R.id.okAuthButton);
        okButton .setOnClickListener(authButtonListener);
        Button fbButton = (Button) dialog.findViewById(R.id.fbAuthButton);
        fbButton.setOnClickListener(authButtonListener);
        Button vkButton = (Button) dialog.findViewById(R.id.vkAuthButton);
        vkButton.setOnClickListener(authButtonListener);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        dialogFragment.show(ft, null);
    }

    /**
     * Метод для обновления информации о положении пользователя
     */
    private void updateUserInfo() {
        // Exactly one of three blocks ends up visible: noNetworkLabel without a connection,
        // authLayout when connected but signed out, and authedLayout when signed in.
        if (MainNetworkManager.getInstance().hasNetworkConnection()) {
            findViewById(R.id.noNetworkLabel).setVisibility(View.GONE);

            if (MainNetworkManager.getInstance().isUserAuthorised()) {
                findViewById(R.id.authLayout).setVisibility(View.GONE);
                findViewById(R.id.authedLayout).setVisibility(View.VISIBLE);

                // The avatar is requested only when a URL exists. The loader falls back to the
                // default avatar drawable for an empty URI or a failed load, and it keeps the
                // image in its memory cache.
                if (MainNetworkManager.getInstance().getUserAuth().getAvatarUrl() != null) {
                    ImageLoader.getInstance().displayImage(MainNetworkManager.getInstance().getUserAuth().getAvatarUrl(), ((ImageView)findViewById(R.id.profile_image)), new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageForEmptyUri(R.drawable.avatar)
                            .showImageOnFail(R.drawable.avatar).build());
                }

                ((TextView)findViewById(R.id.userNameLabel)).setText(MainNetworkManager.getInstance().getUserAuth().getFullName());

                ((TextView)findViewById(R.id.placeLabel)).setText(MainDataManager.getInstance().getUserData().getPlaceScanwords() + " " + getResources().getString(R.string.place_label));
                ((TextView)findViewById(R.id.pointsLabel)).setText(MainDataManager.getInstance().getUserData().getScoreScanwords() + " " + Utils.spellVariantForNumber(MainDataManager.getInstance().getUserData().getScoreScanwords(),
                                                                    "очко", "очка", "очков"));

            } else {
                findViewById(R.id.authLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.authedLayout).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.authLayout).setVisibility(View.GONE);
            findViewById(R.id.authedLayout).setVisibility(View.GONE);
            findViewById(R.id.noNetworkLabel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to MainNetworkManager together with this activity, the same
        // activity passed to it in the login calls from showAuthDialog.
        MainNetworkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the layout inflated next.
        setTheme(R.style.Theme_Scanword_style_fullColor);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_finish);
        // Предотвращение всплывания клавиатуры на экране, даже если виджет в фокусе
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mScanword = (Skanword)getIntent().getSerializableExtra("EXTRA_SCANWORD_OBJECT");
        mIssueId = getIntent().getIntExtra("set_id", -1);

        // Levels 1, 2 and 3 give 150, 200 and 250 points, and any other level leaves 0. The total
        // label adds one point per question, so a level-2 scanword with 40 questions shows 200 +
        // 40 = 240.
        int difficultyPoints = 0;

        // Количество очков в зависимости от сложности скан слова
        switch (mScanword.getLevel()) {
            case 1:
                difficultyPoints = 150;
                break;
            case 2:
                difficultyPoints = 200;
                break;
            case 3:
                difficultyPoints = 250;
                break;
        }

        ((TextView)findViewById(R.id.difficultyEarnedPointsLabel)).setText(difficultyPoints
                + " " + Utils.spellVariantForNumber(difficultyPoints, "очко", "очка", "очков")
                + " " + getResources().getString(R.string.difficalty_points_label));

        ((TextView)findViewById(R.id.answersEarnedPointsLabel)).setText(mScanword.getQuestions().size() + " "
                + Utils.spellVariantForNumber(mScanword.getQuestions().size(), "очко", "очка", "очков")
                + " " + getResources().getString(R.string.answers_points_label));

        ((TextView)findViewById(R.id.totalEarnedRatingPoints)).setText((difficultyPoints + mScanword.getQuestions().size()) + " "
                + Utils.spellVariantForNumber((difficultyPoints + mScanword.getQuestions().size()), "очко", "очка", "очков")
                + " " + getResources().getString(R.string.rating_points_label));

        // Слушатели для авторизации пользователя
        findViewById(R.id.authLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the login prompt opens the social login dialog and then logs the click.
                showAuthDialog();
                // Логируем событие Авторизация в соц.сети
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_gamefinish_login");
            }
        });
        // Consumes taps on the no-network label without doing anything.
        findViewById(R.id.noNetworkLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ничего не делать
            }
        });


        // Слушатель для кнопки перехода в экран выбор скан слова
        ((Button)findViewById(R.id.newScanwordButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells the caller that the player wants to choose another scanword.
                setResult(Activity.RESULT_OK, null);
                finish();
                // Логируем событие нажатия на кнопку Выбрать другое слово из экрана завершения кроссворда
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_gamefinish_chooseanother");
            }
        });

        ((ImageButton) findViewById(R.id.btn_top_back)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        GameFinishActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // The close animation is attached to the tapped button; fill-after
                                // is off, so the button does not keep the animation's final state.
                                final Animation an = AnimationUtils.loadAnimation(GameFinishActivity.this.getApplicationContext(), R.anim.btn_close);
                                an.setFillAfter(false);

                                v.setAnimation(an);

                                an.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // The screen finishes as soon as the animation starts, not
                                        // when it ends, with the same result and tracking as the
                                        // new-scanword button.
                                        setResult(Activity.RESULT_OK, null);
                                        finish();
                                        // Логируем событие нажатия на кнопку Выбрать другое слово из экрана завершения кроссворда
                                        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_gamefinish_chooseanother");
                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                                v.startAnimation(an);
                            }
                        });
                    }
                }
        );

        mUserInfoEventListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                // Event-bus callbacks switch to the UI thread before touching any views.
                GameFinishActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserInfo();
                    }
                });
            }
        };
        SmappsScanwords.getEventBus().addListener("EVENT_USER_INFO_UPDATE", mUserInfoEventListener);

        mProgressUpdateListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                GameFinishActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing with RESULT_PROGRESS_UPDATE lets the caller tell this exit apart
                        // from the player's own choice.
                        setResult(RESULT_PROGRESS_UPDATE, null);
                        finish();
                    }
                });
            }
        };

        // Counts the finished scanwords in the issue. A bonus is given only at exactly 3, 7 or 10
        // finished (5, 10 and 30 points), so 4 finished shows nothing.
        if (mIssueId > 0) {
            List<Skanword> issueTasks = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordsForListType(SkanwordsDataManager.TaskListType.ISSUE_TASKS, mIssueId);
            int finishedTasksCount = 0;
            // Скан слова которые завершили
            for(int i = 0;i < issueTasks.size();i++) {
                if(issueTasks.get(i).isFinished()) {
                    finishedTasksCount ++;
                }
            }

            ((TextView)findViewById(R.id.bonus_text)).setVisibility(View.GONE);

            int bonus = 0;

            switch(finishedTasksCount) {
                case 3:
                    bonus = 5;
                    break;
                case 7:
                    bonus = 10;
                    break;
                case 10:
                    bonus = 30;
                    break;
            }

            // The bonus label is hidden first and shown again only when a bonus applies.
            if(bonus > 0) {
                ((TextView)findViewById(R.id.bonus_text)).setText("Вы получили бонус: " + String.valueOf(bonus));
                ((TextView)findViewById(R.id.bonus_text)).setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView)findViewById(R.id.bonus_text)).setVisibility(View.GONE);
        }

        // Both event registrations are undone in onDestroy, using the same event names and
        // listener objects.
        SmappsScanwords.getEventBus().addListener("EVENT_PROGRESS_UPDATE", mProgressUpdateListener);

        // Fills the rating block once at start; later changes arrive through
        // EVENT_USER_INFO_UPDATE.
        updateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal must use the same names and listener instances that onCreate registered.
        SmappsScanwords.getEventBus().removeListener("EVENT_USER_INFO_UPDATE", mUserInfoEventListener);
        SmappsScanwords.getEventBus().removeListener("EVENT_PROGRESS_UPDATE", mProgressUpdateListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home item exits with RESULT_CANCELED, which differs from the RESULT_OK sent by
            // the buttons.
            case android.R.id.home:
                // Выходим из игры
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
