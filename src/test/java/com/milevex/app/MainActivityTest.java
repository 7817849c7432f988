/*
 * Checks the main screen's pager: its four tabs in order, each with its title and fragment class,
 * and the contact tab's copy and feedback buttons.
 */
package com.milevex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.milevex.app.ui.FeedBackFragment;
import com.milevex.app.ui.GameListGridFragment;
import com.milevex.app.ui.MainActivity;
import com.milevex.app.ui.MyGameListFragment;
import com.milevex.app.ui.OTGameGridFragment;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void opensOnTheFourTabsInOrder() {
        MainActivity activity = startOnTab(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_pages);
        PagerAdapter adapter = pager.getAdapter();
        assertEquals(4, adapter.getCount());
        String[] titles = {"联系我们", "中文游戏", "全球游戏", "我的游戏"};
        Class<?>[] types = {FeedBackFragment.class, GameListGridFragment.class, OTGameGridFragment.class, MyGameListFragment.class};
        for (int i = 0; i < 4; i++) {
            // Jumps without smooth scrolling and then idles the looper, so the page is in place
            // before tab() looks up its fragment by position.
            pager.setCurrentItem(i, false);
            idle();
            assertEquals(titles[i], adapter.getPageTitle(i));
            assertEquals(types[i], tab(activity, i).getClass());
        }
    }

    @Test
    public void contactTabCopiesTheNumberAndOpensFeedback() {
        MainActivity activity = startOnTab(0);
        Button copy = (Button) activity.findViewById(R.id.button_copy);
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // One click must do three things: put the number on the clipboard, relabel the button, and
        // show the copied toast.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", copy.getText().toString());
        assertEquals(activity.getString(R.string.contact_copy_already), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.feedback).performClick();
        // The shadow only records the feedback Intent and never resolves it, so the check compares
        // its action with FeedbackAgent.ACTION_FEEDBACK.
        assertEquals(FeedbackAgent.ACTION_FEEDBACK, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
