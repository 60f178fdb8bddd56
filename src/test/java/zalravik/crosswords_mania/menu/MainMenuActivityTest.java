package zalravik.crosswords_mania.menu;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.menu.skanwordsmenu.MenuSkanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Test
	public void launcherOpensTheScanwordsPageWithItsFourTabs() {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(MainMenuActivity.mCurrentFragment instanceof MenuSkanwords);
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tab_menu);
		String[] titles = {"НОВЫЕ", "НАЧАТЫЕ", "РЕШЕННЫЕ", "ТУРНИР"};
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			assertTrue(tab.isShown());
		}
		// the first tab is the current one
		assertFalse(tabs.getChildAt(0).isEnabled());
	}
}
