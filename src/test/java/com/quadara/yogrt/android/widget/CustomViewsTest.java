/*
 * Builds the SDK's custom views from an attribute set and reads back their background's colour and
 * corner shape in each drawing state. The colour helper sets a state list on the background, takes
 * the drawable it then shows as a ShapeDrawable and checks its shape class before returning its
 * paint colour. With the rounded attributes, the button and the layout give normal, pressed and
 * disabled colours while the text view gives the normal colour. With only a normal colour, the
 * button gets square corners and the text view gets no background.
 */
package com.quadara.yogrt.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import com.quadara.yogrt.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The customLinearLayout attributes give the SDK's buttons, layouts and texts their background. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * The same colours as the hex strings in the attribute sets, all with full alpha.
     */
    private static final int NORMAL = 0xff112233;
    private static final int PRESSED = 0xff445566;
    private static final int DISABLED = 0xff778899;
    private static final int ENABLED = android.R.attr.state_enabled;

    @Test
    public void customViewsDrawTheirColoursFromAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet all = Robolectric.buildAttributeSet().addAttribute(R.attr.normalColor, "#ff112233")
                .addAttribute(R.attr.pressedColor, "#ff445566").addAttribute(R.attr.disabledColor, "#ff778899")
                .addAttribute(R.attr.showRounded, "true").build();
        for (Drawable background : new Drawable[]{new CustomButton2View(context, all).getBackground(),
                new CustomLinearLayout(context, all).getBackground()}) {
            assertEquals(NORMAL, colour(background, RoundRectShape.class, ENABLED));
            assertEquals(PRESSED, colour(background, RoundRectShape.class, ENABLED, android.R.attr.state_pressed));
            // No states at all means not enabled, which selects the disabled colour.
            assertEquals(DISABLED, colour(background, RoundRectShape.class));
        }
        Drawable text = new CustomTextView(context, all).getBackground();
        // The text view shows the normal colour with no state set, unlike the button and the
        // layout.
        assertEquals(NORMAL, colour(text, RoundRectShape.class));

        // square corners unless rounded; a text is only drawn on when rounded
        AttributeSet square = Robolectric.buildAttributeSet().addAttribute(R.attr.normalColor, "#ff112233").build();
        assertEquals(NORMAL, colour(new CustomButton2View(context, square).getBackground(), RectShape.class));
        assertNull(new CustomTextView(context, square).getBackground());
    }

    /** The colour the background shows in these states, checking its shape. */
    private static int colour(Drawable background, Class<?> shape, int... states) {
        background.setState(states);
        // getCurrent gives the drawable selected for the states just set; the cast throws if it is
        // not a ShapeDrawable.
        ShapeDrawable shown = (ShapeDrawable) background.getCurrent();
        assertEquals(shape, shown.getShape().getClass());
        return shown.getPaint().getColor();
    }
}
