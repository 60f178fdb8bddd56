package zalravik.crosswords_mania.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import zalravik.crosswords_mania.CreateAvatarActivity;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.socialnetworks.SocialNetworkManager;

/**
 * Sign-in screen of the rating page: VK, OK or Facebook, or an avatar of one's own. It closes once
 * the user is authorised, or when the avatar is saved (CreateAvatarActivity's result 10002).
 */
public class FirstAuthActivity extends AppCompatActivity implements TopActivityManager.TopActivity {

    private static final int AVATAR_REQUEST_CODE = 10002;
    private EventListener mUserInfoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_auth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Авторизация");

        View.OnClickListener authClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialNetworkManager.SocialNetwork net = SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_VK;
                if (v.getId() == R.id.fbAuthButton)
                    net = SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_FB;
                else if (v.getId() == R.id.okAuthButton)
                    net = SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_OK;
                MainNetworkManager.getInstance().loginInSocialNetwork(net, FirstAuthActivity.this, true);
            }
        };
        findViewById(R.id.vkAuthButton).setOnClickListener(authClick);
        findViewById(R.id.okAuthButton).setOnClickListener(authClick);
        findViewById(R.id.fbAuthButton).setOnClickListener(authClick);

        findViewById(R.id.createAvatarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstAuthActivity.this, CreateAvatarActivity.class);
                intent.putExtra(CreateAvatarActivity.loginFlowExtra, true);
                startActivityForResult(intent, AVATAR_REQUEST_CODE);
            }
        });

        mUserInfoListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MainNetworkManager.getInstance().isUserAuthorised())
                            finish();
                    }
                });
            }
        };
        SmappsScanwords.getEventBus().addListener(MainDataManager.EVENT_USER_INFO_UPDATE, mUserInfoListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AVATAR_REQUEST_CODE && resultCode == 10002) {
            finish();
            return;
        }
        MainNetworkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        SmappsScanwords.getEventBus().removeListener(MainDataManager.EVENT_USER_INFO_UPDATE, mUserInfoListener);
        super.onDestroy();
    }
}
