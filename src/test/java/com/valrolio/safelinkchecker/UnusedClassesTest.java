/*
 * Robolectric tests that check several helper classes through what each one exposes: finding
 * fields in a parcel, drawables handed out by a wrapped constant state, a tint passed on during an
 * animation, carousel keyline lines and relayouts, and a popup's press-and-hold runnable. Each
 * test builds its subject directly and observes it through a small recording fake or through the
 * main looper's queue, which the carousel and popup tests drain before they count. The tests share
 * no state.
 */
package com.valrolio.safelinkchecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawable.wrap.TintAnimationCallback;
import app.drawable.wrap.WrappedConstantState;
import app.drawable.wrap.WrapperDrawable;
import app.listeners.ButtonTouchListener;
import app.listeners.PopupAnchor;
import app.parcel.ParcelWriter;
import debug.carousel.CarouselDebugDecoration;
import debug.carousel.CarouselLayoutListener;
import debug.carousel.CarouselLayoutManager;
import debug.carousel.KeylineDefault;
import debug.carousel.KeylinePosition;
import graphics.BaseDrawable;
import tint.TintedDrawable;

@RunWith(RobolectricTestRunner.class)
public class UnusedClassesTest {

    @Test
    public void parcelWriterFindsTheFieldsItStarted() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        // Each field is started just before its int payload, which is the field number times 100,
        // so the parcel holds fields 1, 3, 9 and 10 in ascending order.
        for (int field : new int[]{1, 3, 9, 10}) {
            writer.startField(field);
            parcel.writeInt(field * 100);
        }
        // The parcel is rewound so a second writer reads it from the start; after a successful
        // seek the next readInt is expected to return that field's payload.
        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        assertTrue(reader.seekField(3));
        assertEquals(300, parcel.readInt());
        assertTrue(reader.seekField(9));
        // Field 10 is sought straight after field 9 without reading 900, so seekField must step
        // over a payload that was never read.
        assertTrue(reader.seekField(10));
        assertEquals(1000, parcel.readInt());
        // No field 11 was written, so a seek past the last field reports false.
        assertFalse(reader.seekField(11));
        parcel.setDataPosition(0);
        // From the start again, field 2 would sit between fields 1 and 3 but was never written, so
        // this seek also reports false.
        assertFalse(new ParcelWriter(parcel).seekField(2));
        parcel.recycle();
    }

    @Test
    public void wrappedConstantStateHandsOutCopiesOrTheHeldDrawable() {
        ColorDrawable red = new ColorDrawable(Color.RED);
        // Built from a ConstantState, each newDrawable call is expected to give a new wrapper
        // around its own new copy of the red drawable, with the wrapper set as that copy's
        // callback.
        WrappedConstantState state = new WrappedConstantState(red.getConstantState());
        WrapperDrawable first = (WrapperDrawable) state.newDrawable();
        WrapperDrawable second = (WrapperDrawable) state.newDrawable();
        assertNotSame(red, first.wrappedDrawable);
        assertNotSame(first.wrappedDrawable, second.wrappedDrawable);
        assertEquals(Color.RED, ((ColorDrawable) first.wrappedDrawable).getColor());
        assertSame(first, first.wrappedDrawable.getCallback());

        BaseDrawable held = new BaseDrawable(red);
        // Built from a drawable instead, the state hands out that same drawable on every call and
        // makes no copies.
        WrappedConstantState holding = new WrappedConstantState(held);
        assertSame(held, holding.newDrawable());
        assertSame(held, holding.newDrawable());
    }

    @Test
    public void tintFollowsTheAnimation() {
        TintedDrawable tinted = new TintedDrawable(new ColorDrawable());
        ColorStateList tints = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{Color.RED, Color.BLUE});
        tinted.state.tintList = tints;
        tinted.setState(new int[]{android.R.attr.state_pressed});
        TintRecorder animated = new TintRecorder();
        TintAnimationCallback callback = new TintAnimationCallback(tinted);
        callback.onAnimationStart(animated);
        // ColorStateList is compared by its default colour here, because valueOf builds a new
        // object each time.
        assertEquals(ColorStateList.valueOf(Color.RED).getDefaultColor(), animated.tint.getDefaultColor());
        // When the animation ends, the animated drawable gets the full list back as the same
        // instance.
        callback.onAnimationEnd(animated);
        assertSame(tints, animated.tint);
    }

    @Test
    public void carouselDebugDrawsOneLinePerKeylineAndRelaysOutOnlyOnChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        int[] relayouts = {0};
        // requestLayout is overridden to count calls rather than lay out, so the test can see how
        // many relayouts the listener asks for.
        CarouselLayoutManager manager = new CarouselLayoutManager() {
            @Override
            public void requestLayout() {
                relayouts[0]++;
            }
        };
        list.setLayoutManager(manager);
        activity.setContentView(list);
        CarouselDebugDecoration decoration = new CarouselDebugDecoration();
        decoration.keylines = Arrays.asList(keyline(10), keyline(40));
        list.addItemDecoration(decoration);
        LineRecorder canvas = new LineRecorder();
        list.draw(canvas);
        // The decoration should draw one vertical line per keyline, at its position and in list
        // order.
        assertEquals(Arrays.asList(10f, 40f), canvas.xs);

        // The looper is drained and the counter reset, so relayouts queued while the activity was
        // set up are not counted.
        shadowOf(Looper.getMainLooper()).idle();
        relayouts[0] = 0;
        CarouselLayoutListener listener = new CarouselLayoutListener(manager, 0);
        // The old and new bounds are both 0,0,50,50, so nothing changed and no relayout may
        // follow.
        listener.onLayoutChange(list, 0, 0, 50, 50, 0, 0, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, relayouts[0]);
        // The right edge grows from 50 to 60; after the queue is drained exactly one relayout is
        // expected.
        listener.onLayoutChange(list, 0, 0, 60, 50, 0, 0, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, relayouts[0]);
    }

    @Test
    public void heldPressInsideThePopupSchedulesItsRunnable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupAnchor popup = new PopupAnchor(activity);
        popup.popup.setContentView(new View(activity));
        popup.popup.setWidth(100);
        popup.popup.setHeight(100);
        popup.popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        ButtonTouchListener listener = new ButtonTouchListener(9, popup);

        // The popup is 100 pixels wide at 0,0, so a press at x 150 falls outside it: the touch is
        // not consumed and nothing is scheduled.
        assertFalse(listener.onTouch(null, touch(MotionEvent.ACTION_DOWN, 150)));
        assertFalse(popup.handler.hasCallbacks(popup.resizeRunnable));
        listener.onTouch(null, touch(MotionEvent.ACTION_DOWN, 50));
        assertTrue(popup.handler.hasCallbacks(popup.resizeRunnable));
        // Releasing the press takes the runnable that was scheduled back off the handler's queue.
        listener.onTouch(null, touch(MotionEvent.ACTION_UP, 50));
        assertFalse(popup.handler.hasCallbacks(popup.resizeRunnable));
    }

    private static KeylinePosition keyline(float position) {
        KeylinePosition keyline = new KeylineDefault();
        keyline.position = position;
        return keyline;
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and there is no meta state; y is fixed at 50, inside the
        // 100-pixel-high popup, so only x decides whether a touch is inside.
        return MotionEvent.obtain(now, now, action, x, 50, 0);
    }

    /**
     * Keeps the last tint list it is given instead of applying it, so the test can inspect the
     * list the callback set.
     */
    private static final class TintRecorder extends ColorDrawable {
        ColorStateList tint;

        @Override
        public void setTintList(ColorStateList tint) {
            this.tint = tint;
        }
    }

    /**
     * A canvas over a 100 by 100 bitmap that records lines instead of drawing them.
     */
    private static final class LineRecorder extends Canvas {
        final List<Float> xs = new ArrayList<>();

        LineRecorder() {
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Each line has to be vertical, with the same start and stop x, and only that x is
            // recorded.
            assertEquals(startX, stopX, 0f);
            xs.add(startX);
        }
    }
}
