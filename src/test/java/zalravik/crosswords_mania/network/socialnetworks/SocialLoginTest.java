/*
 * Drives the sign-in of the VK, Odnoklassniki and Facebook managers under Robolectric and checks
 * what each reports through a recording delegate. Each test builds a manager and hands it to
 * login, which initialises it with the delegate and the application context, asks it to authorise
 * from the activity, and then runs the main looper so queued callbacks reach the delegate. The
 * delegate's fields start null and only its callbacks fill them, so a null user means no success
 * callback came. The Odnoklassniki test runs async tasks inline, and the Facebook tests give the
 * package a signature first.
 */
package zalravik.crosswords_mania.network.socialnetworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.Session;
import com.vk.sdk.VKSdk;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Sign-in through each network manager, answered by the SDK stand-ins' default user.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    /**
     * Keeps the last value each callback delivered, so a test can tell a callback that never ran
     * from one that ran with a false or empty result.
     */
    private static class Delegate implements ISocialNetworkManagerDelegate {
        SocialNetworkManager.SocialUser user;
        List<String> friends;
        /**
         * Boxed so that null means the failure callback never ran, while Boolean.FALSE means it
         * ran with isCancelled false.
         */
        Boolean failed;

        @Override
        public void socialNetworkAuthorised(SocialNetworkManager.SocialUser socialUser) {
            user = socialUser;
        }

        @Override
        public void socialNetworkAuthoriseFailed(boolean isCancelled) {
            failed = isCancelled;
        }

        @Override
        public void socialNetworkFriendsGot(List<String> friendsList) {
            friends = friendsList;
        }
    }

    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so results never carry over between tests;
     * within one test a second login reuses this delegate.
     */
    private final Delegate delegate = new Delegate();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host the sign-in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void login(SocialNetworkManager manager) {
        manager.initSocialNetworkManager(delegate, activity.getApplicationContext());
        manager.authorise(activity);
        // Runs every task due on the main looper, so callbacks the manager posts there reach the
        // delegate before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vkLoginGetsFriendsFromResponse() {
        login(new VkontakteManager());

        assertEquals("100001", delegate.user.getUid());
        assertEquals("vk", delegate.user.getSocialId());
        assertEquals(Arrays.asList("100002", "100003"), delegate.friends);
    }

    @Test
    public void okLoginAuthorisesUser() {
        // Makes Robolectric's paused AsyncTask run its background work on the calling thread, so
        // the manager's requests finish inside login.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        login(new OdnoklassnikiManager());
        // Idles again to deliver what the inline tasks posted to the main looper after login's own
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("100001", delegate.user.getUid());
        assertEquals("cm", delegate.user.getSocialId());
        assertNotNull(delegate.user.getToken());
        assertEquals(Arrays.asList("100002", "100003"), delegate.friends);
    }

    @Test
    public void facebookLogoutClosesSession() {
        // The host gives the package no signature; the manager logs the signing key's hash.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0123")};
        FacebookManager facebook = new FacebookManager();
        login(facebook);
        assertEquals("fb", delegate.user.getSocialId());
        // The active Session is static, so it can be read after login to see that the manager
        // opened it.
        assertTrue(Session.getActiveSession().isOpened());

        // logout has to close the same session that login opened.
        facebook.logout();

        assertFalse(Session.getActiveSession().isOpened());
    }

    @Test
    public void aProfileWithoutAFirstNameFailsTheLogin() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0123")};
        // The first-name fields on VKSdk and Session are static and shared by every test, so they
        // are saved here and put back in finally even when an assertion fails.
        String vkName = VKSdk.standInFirstName;
        String fbName = Session.standInFirstName;
        VKSdk.standInFirstName = null;
        Session.standInFirstName = null;
        try {
            login(new VkontakteManager());
            // Without a first name no user reaches the delegate, and the failure callback reports
            // not cancelled: FALSE, not null.
            assertNull(delegate.user);
            assertEquals(Boolean.FALSE, delegate.failed);

            // Cleared so the Facebook check can pass only on that manager's own failure callback,
            // not on the one VK left behind.
            delegate.failed = null;
            login(new FacebookManager());
            assertNull(delegate.user);
            assertEquals(Boolean.FALSE, delegate.failed);
        } finally {
            VKSdk.standInFirstName = vkName;
            Session.standInFirstName = fbName;
        }
    }
}
