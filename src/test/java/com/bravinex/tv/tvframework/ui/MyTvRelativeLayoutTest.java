/*
 * Robolectric tests for MyTvRelativeLayout on a 1200 x 1100 dp screen. Each test sets attributes
 * through R.attr ids and builds a focusable view with the layout beside it, holding two focusable
 * children. It then moves focus and drives the main looper. It checks the cursor view, found by
 * its tag, against child frames grown by the boarder sizes, and also checks the children's scale,
 * the cursor's alpha, stepwise sliding, listener order and the measured width.
 */
package com.bravinex.tv.tvframework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravinex.tv.framework.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1100dp")
public class MyTvRelativeLayoutTest {

    static final int A = 1;
    static final int B = 2;
    /**
     * Tag under which the layout's cursor view is found with findViewWithTag.
     */
    static final String CURSOR = "TvRelativeLayout";

    /**
     * Built per test instance, and JUnit creates a new instance for each test, so no test sees
     * another test's views or focus.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View outside = new View(activity);

    /** Attributes as an app's layout XML gives them, by the library's R.attr ids. */
    static AttributeSet attrs(Object... idsAndValues) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // idsAndValues alternates an Integer attribute id and its String value; an odd length
        // throws on the missing last value.
        for (int i = 0; i < idsAndValues.length; i += 2) {
            builder.addAttribute((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        return builder.build();
    }

    /**
     * A focusable view, then the layout beside it holding focusable children A at (100, 50) and B at
     * (400, 50), each 200 x 100 px; startId is focused when the layout is attached.
     */
    MyTvRelativeLayout show(AttributeSet attrs, int startId) {
        MyTvRelativeLayout layout = new MyTvRelativeLayout(activity, attrs);
        layout.addView(child(A, 100));
        layout.addView(child(B, 400));
        layout.StartFocusId(startId);
        LinearLayout screen = new LinearLayout(activity);
        outside.setFocusable(true);
        screen.addView(outside, 100, 100);
        // The layout sits to the right of outside, 300 px tall and as wide as its content, so
        // focusing outside takes focus out of the layout.
        screen.addView(layout, LinearLayout.LayoutParams.WRAP_CONTENT, 300);
        activity.setContentView(screen);
        // Lets the attach-time start focus, and anything it posts, run before the test reads the
        // views.
        settle();
        return layout;
    }

    View child(int id, int left) {
        View child = new View(activity);
        child.setId(id);
        // A child is not yet attached when StartFocusId focuses it, so it takes the framework's default
        // touch mode, which is on under Robolectric.
        child.setFocusableInTouchMode(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 100);
        params.leftMargin = left;
        params.topMargin = 50;
        child.setLayoutParams(params);
        return child;
    }

    static void settle() {
        // Advances the main looper clock by two seconds and runs everything that falls due, so
        // posted moves and the animations these tests start have run by the time the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper for ms milliseconds, frame by frame. */
    static void run(int ms) {
        // Steps of 10 ms let each frame's callbacks run in turn; ms is rounded up to a whole step,
        // so run(55) advances 60 ms.
        for (int i = 0; i < ms; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void focus(View view) {
        view.requestFocus();
        settle();
    }

    static Rect frame(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void attributesFromXmlShapeTheCursorAndTheScale() {
        MyTvRelativeLayout layout = show(attrs(
                R.attr.cursorRes, "@android:color/white",
                R.attr.scale, "1.5",
                R.attr.boarderLeft, "1px", R.attr.boarderTop, "2px",
                R.attr.boarderRight, "3px", R.attr.boarderBottom, "4px"), 0);
        View a = layout.findViewById(A);

        focus(a);

        View cursor = layout.findViewWithTag(CURSOR);
        assertNotNull(cursor.getBackground());
        // A's frame 100, 50, 300, 150 grows by the left 1, top 2, right 3 and bottom 4 sizes. The
        // 1.5 scale is on A's scale property, not on the cursor's frame.
        assertEquals(new Rect(99, 48, 303, 154), frame(cursor));
        assertEquals(1.5f, a.getScaleX(), 0.001f);
    }

    @Test
    public void nonZeroBoarderOverridesTheFourSidesAndScalableOffKeepsTheSize() {
        MyTvRelativeLayout layout = show(attrs(
                R.attr.boarder, "5px", R.attr.boarderLeft, "1px", R.attr.scalable, "false"), 0);
        View a = layout.findViewById(A);

        focus(a);

        // With boarder 5, every side grows by 5 and boarderLeft 1 is ignored: 100 - 5 = 95, 50 - 5
        // = 45, 300 + 5 = 305, 150 + 5 = 155.
        assertEquals(new Rect(95, 45, 305, 155), frame(layout.findViewWithTag(CURSOR)));
        assertEquals(1f, a.getScaleX(), 0f);
    }

    @Test
    public void startFocusIdFocusesThatChildOnAttach() {
        MyTvRelativeLayout layout = show(null, B);

        assertTrue(layout.findViewById(B).isFocused());
        View cursor = layout.findViewWithTag(CURSOR);
        // Without attributes, the cursor matches B's frame exactly and is fully shown after the
        // start focus.
        assertEquals(new Rect(400, 50, 600, 150), frame(cursor));
        assertEquals(1f, cursor.getAlpha(), 0f);
    }

    @Test
    public void defaultCursorFollowsFocusAndLetsGoWhenFocusLeaves() {
        MyTvRelativeLayout layout = show(attrs(R.attr.scale, "1.2", R.attr.boarder, "10px"), A);
        View a = layout.findViewById(A);
        View b = layout.findViewById(B);
        View cursor = layout.findViewWithTag(CURSOR);

        focus(b);

        // B's frame 400, 50, 600, 150 grows by 10 on each side. The cursor takes B's 1.2 scale,
        // and A, no longer focused, is back at 1.
        assertEquals(new Rect(390, 40, 610, 160), frame(cursor));
        assertEquals(1.2f, b.getScaleX(), 0.001f);
        assertEquals(1.2f, cursor.getScaleY(), 0.001f);
        assertEquals(1f, a.getScaleX(), 0f);

        focus(outside);

        // Once focus is outside the layout, the cursor is hidden and B is back to its normal size.
        assertEquals(0f, cursor.getAlpha(), 0f);
        assertEquals(1f, b.getScaleX(), 0f);

        a.requestFocus();
        run(50);  // focus leaves during the fade-in
        focus(outside);
        assertEquals(0f, cursor.getAlpha(), 0f);
        a.requestFocus();
        focus(outside);  // and before the posted move
        assertEquals(0f, cursor.getAlpha(), 0f);
    }

    @Test
    public void enlargingAndShrinkingTakeTheirDurations() {
        MyTvRelativeLayout layout = show(attrs(R.attr.animationType, "0", R.attr.durationSmall, "600"), 0);
        View a = layout.findViewById(A);
        ShadowChoreographer.setPaused(true);  // animation frames wait for the clock

        a.requestFocus();
        run(200);
        float enlarging = a.getScaleX();
        settle();
        outside.requestFocus();
        run(200);
        float shrinking = a.getScaleX();

        // 200 ms in, each scale lies between 1 and 1.1, so neither the enlarging nor the shrinking
        // animation has finished by then.
        assertTrue("enlarging " + enlarging, enlarging > 1f && enlarging < 1.1f);
        assertTrue("shrinking " + shrinking, shrinking > 1f && shrinking < 1.1f);
    }

    @Test
    public void translateCursorSlidesInStepsThenEnlarges() throws InterruptedException {
        MyTvRelativeLayout layout = show(attrs(R.attr.animationType, "1", R.attr.boarder, "10px"), A);
        View b = layout.findViewById(B);
        View cursor = layout.findViewWithTag(CURSOR);
        List<Integer> lefts = new ArrayList<>();
        cursor.addOnLayoutChangeListener((v, l, t, r, bottom, ol, ot, or, ob) -> lefts.add(l));

        b.requestFocus();
        // Waits in real time as well as looper time, 20 ms a round. It stops once B reaches the
        // 1.1 scale or after 100 rounds.
        for (int i = 0; i < 100 && b.getScaleX() < 1.1f; i++) {
            Thread.sleep(20);
            settle();
        }

        // More than ten recorded lefts show the cursor moved in steps. 390 is B's left of 400 less
        // the 10 px boarder, the unscaled position.
        assertTrue(lefts.toString(), lefts.size() > 10 && lefts.contains(390));
        assertEquals(1.1f, b.getScaleX(), 0.001f);
        // The final frame is wider than the unscaled 390, 40, 610, 160, since B has by now
        // enlarged to 1.1.
        assertEquals(new Rect(379, 34, 621, 166), frame(cursor));
    }

    @Test
    public void childListenersHearClickSelectAndDefault() {
        MyTvRelativeLayout layout = show(null, 0);
        List<String> heard = new ArrayList<>();
        layout.setOnChildClickListener(v -> { heard.add("click " + v.getId()); return Unit.INSTANCE; });
        layout.setOnChildSelectListener(v -> { heard.add("select " + v.getId()); return Unit.INSTANCE; });
        layout.setOnChildDefaultListener(v -> { heard.add("default " + v.getId()); return Unit.INSTANCE; });

        focus(layout.findViewById(A));
        layout.findViewById(A).performClick();
        focus(layout.findViewById(B));

        // Focusing A fires select and the click fires click. Moving to B then fires default for A
        // before select for B.
        assertEquals(List.of("select 1", "click 1", "default 1", "select 2"), heard);
    }

    @Test
    public void contentReachesTheRightmostChildAndChildrenKeepTheirPlace() {
        MyTvRelativeLayout layout = show(null, 0);
        View a = layout.findViewById(A);

        // The width comes from B, the rightmost child: left margin 400 plus width 200.
        assertEquals(600, layout.getMeasuredWidth());
        a.offsetLeftAndRight(30);
        layout.requestLayout();
        settle();

        // After the 30 px shift and a new layout pass, A stays at 130 rather than going back to
        // its 100 px margin.
        assertEquals(130, a.getLeft());
    }
}
