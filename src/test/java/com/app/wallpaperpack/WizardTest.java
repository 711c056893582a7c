/*
 * Walks the three-page wizard with the next and back buttons and the back key, checking the page,
 * the page indicator, the next button's icon and the offset of the back button. One test holds
 * back the settings through a named pipe, so that the activity can be closed before they arrive.
 * Another test checks that a swipe never turns the page.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Wizard navigation. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest extends AppRunner {

    /**
     * frames() follows each click so that the checks run after the pager and the bar have moved.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        frames();
    }

    private int nextIcon() {
        // The Robolectric shadow reports which drawable resource the button's current image was
        // built from.
        return shadowOf(((ImageButton) activity.findViewById(R.id.button_next)).getDrawable()).getCreatedFromResId();
    }

    private int indicatorPage() {
        // currentPage is a private field of the indicator, so it is read by reflection.
        return ReflectionHelpers.getField(activity.findViewById(R.id.ink_page_indicator), "currentPage");
    }

    @Test
    public void nextAndBackMoveThroughThePagesAndTheBarFollows() {
        start();
        View back = activity.findViewById(R.id.button_back);
        float offset = activity.getResources().getDimensionPixelOffset(R.dimen.y_offset);
        // On the first page the back button sits a full y_offset down.
        assertEquals(offset, back.getTranslationY(), 0.01);

        click(R.id.button_next);
        assertEquals(1, pager().getCurrentItem());
        // The check is below a quarter of the offset rather than exactly 0, so it does not depend
        // on how far the rise has progressed.
        assertTrue(back.getTranslationY() < offset / 4);
        assertEquals(1, indicatorPage());
        assertEquals(R.drawable.ic_next, nextIcon());

        click(R.id.button_next);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(2, indicatorPage());
        // The last page swaps the next icon for the finish icon.
        assertEquals(R.drawable.ic_finish, nextIcon());

        click(R.id.button_back);
        assertEquals(1, pager().getCurrentItem());
        assertEquals(R.drawable.ic_next, nextIcon());

        // The system back key on page 1 goes back one page and does not close the activity.
        activity.onBackPressed();
        frames();
        assertEquals(0, pager().getCurrentItem());
        assertEquals(offset, back.getTranslationY(), 0.01);
        assertFalse(activity.isFinishing());

        // The back button on page 0 finishes the activity.
        click(R.id.button_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileTheSettingsLoadClosesAndTheirLateArrivalDoesNotCrash() throws Exception {
        // The settings come through a pipe, so they arrive only once the test writes them.
        File pipe = new File(RuntimeEnvironment.getApplication().getCacheDir(), "settings-pipe");
        // waitFor() on the mkfifo process makes sure the pipe exists before the property points at
        // it; mkfifo needs a POSIX system.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        System.setProperty("tmelib.settings", pipe.toURI().toString());
        // The activity is built by hand rather than with start(); setup() returns while the
        // settings reader is still blocked on the pipe.
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        controller.setup();
        idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Writing opens the pipe for a writer, which unblocks the reader; "{}" is a settings
        // document with no fields.
        Files.write(pipe.toPath(), "{}".getBytes("UTF-8"));
        // This passes only if the late result builds the pager's adapter on the finishing activity
        // without throwing.
        waitFor(() -> pager() != null && pager().getAdapter() != null);
    }

    @Test
    public void swipingDoesNotMoveThePages() {
        start();
        long now = SystemClock.uptimeMillis();
        // The move goes from x = 300 to x = 20, a 280-pixel swipe to the left.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 20, 200, 0);
        // Neither intercepting nor handling the touch consumes it, and after idle(500) the pager
        // is still on page 0.
        assertFalse(pager().onInterceptTouchEvent(down));
        assertFalse(pager().onTouchEvent(down));
        assertFalse(pager().onTouchEvent(move));
        idle(500);
        assertEquals(0, pager().getCurrentItem());
    }
}
