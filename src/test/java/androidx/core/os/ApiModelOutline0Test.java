/*
 * Runs under Robolectric and checks that the helpers of ApiModelOutline0Kt pass their arguments
 * through unchanged. The builder helpers must produce objects that report exactly the values
 * given, the cast helpers must return the same instance or null and refuse other types, and the
 * dispatcher getter must answer for a real dialog. Each assertion compares against the very
 * argument passed in, so a helper that dropped, swapped or replaced a value would fail.
 */
package androidx.core.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.ClipData;
import android.graphics.Insets;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.LinearInterpolator;
import android.window.OnBackInvokedCallback;

import androidx.activity.ComponentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helper functions of ApiModelOutline0.kt, called with real arguments. */
@RunWith(RobolectricTestRunner.class)
public class ApiModelOutline0Test {

    @Test
    public void buildersCarryWhatWasGiven() {
        LinearInterpolator interpolator = new LinearInterpolator();
        WindowInsetsAnimation animation = ApiModelOutline0Kt.createWindowInsetsAnimation(WindowInsets.Type.ime(), interpolator, 250L);
        // ime() is a bit mask, so the animation must report the same mask, the same interpolator
        // instance and 250 ms.
        assertEquals(WindowInsets.Type.ime(), animation.getTypeMask());
        assertSame(interpolator, animation.getInterpolator());
        assertEquals(250L, animation.getDurationMillis());

        // Lower and upper use different numbers so that swapped bounds would fail the next two
        // checks.
        Insets lower = Insets.of(1, 2, 3, 4);
        Insets upper = Insets.of(5, 6, 7, 8);
        WindowInsetsAnimation.Bounds bounds = ApiModelOutline0Kt.createInsetsBounds(lower, upper);
        assertEquals(lower, bounds.getLowerBound());
        assertEquals(upper, bounds.getUpperBound());

        ClipData clip = ClipData.newPlainText("label", "text");
        ContentInfo info = ApiModelOutline0Kt.createContentInfoBuilder(clip, ContentInfo.SOURCE_CLIPBOARD)
                .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();
        assertSame(clip, info.getClip());
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.getSource());
        ContentInfo copy = ApiModelOutline0Kt.createContentInfoBuilderFrom(info).build();
        assertSame(clip, copy.getClip());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, copy.getFlags());

        WindowInsets insets = ApiModelOutline0Kt.createWindowInsetsBuilder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build();
        assertEquals(24, insets.getInsets(WindowInsets.Type.statusBars()).top);
        WindowInsets fromInsets = ApiModelOutline0Kt.createWindowInsetsBuilderFrom(insets).build();
        assertEquals(24, fromInsets.getInsets(WindowInsets.Type.statusBars()).top);
    }

    @Test
    public void castsPassNullAndRefuseOtherTypes() {
        // Null goes through both casts and gives null instead of an exception.
        assertNull(ApiModelOutline0Kt.toOutcomeReceiver(null));
        assertNull(ApiModelOutline0Kt.toOnBackInvokedCallback(null));
        OutcomeReceiver<Object, Throwable> receiver = result -> { };
        assertSame(receiver, ApiModelOutline0Kt.toOutcomeReceiver(receiver));
        OnBackInvokedCallback callback = () -> { };
        assertSame(callback, ApiModelOutline0Kt.toOnBackInvokedCallback(callback));
        assertThrows(ClassCastException.class, () -> ApiModelOutline0Kt.toOutcomeReceiver("text"));
        assertThrows(ClassCastException.class, () -> ApiModelOutline0Kt.toOnBackInvokedCallback(42));
    }

    @Test
    public void backDispatcherOfARealComponentDialog() {
        // Built on the Robolectric application context; the test only requires a non-null
        // dispatcher.
        ComponentDialog dialog = new ComponentDialog(RuntimeEnvironment.getApplication());
        assertNotNull(ApiModelOutline0Kt.getOnBackInvokedDispatcher(dialog));
    }
}
