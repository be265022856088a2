/*
 * Builds a SelectChannelPop over a plain activity with the channels vnbank and idbank. It checks
 * each row's name, icon and selection mark, the channel passed to the listener, and how the pop
 * closes. The row helper asks the list's adapter for a fresh view at a position, so each mark is
 * read as the adapter draws it for that position.
 */
package com.lanrevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnezo.sword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The payment channel list the payment SDK pops over its screens. */
@RunWith(RobolectricTestRunner.class)
public class SelectChannelPopTest {

    /**
     * A fully set-up activity whose decor view anchors the pop and whose window alpha is read
     * after closing.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> channels = Arrays.asList("vnbank", "idbank");

    private View row(SelectChannelPop pop, int position) {
        ListView list = (ListView) pop.getContentView().findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A row counts as marked when its iv_selected image is visible.
     */
    private boolean marked(View row) {
        return row.findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsChannelsMarksThePublisherAndPassesThePick() {
        // The publisher "idbank" matches the second channel, so only that row carries the mark.
        SelectChannelPop pop = new SelectChannelPop(activity, "idbank", channels);
        final List<String> picked = new ArrayList<String>();
        pop.setOnSelectItemListener(new SelectChannelPop.OnSelectItemListener() {
            @Override
            public void onSelectItem(String channel) {
                picked.add(channel);
            }
        });
        pop.showPopupWindow(activity.getWindow().getDecorView());
        assertTrue(pop.isShowing());

        View vn = row(pop, 0);
        View id = row(pop, 1);
        assertEquals("Vietnam bank", ((TextView) vn.findViewById(R.id.tv_channel_name)).getText().toString());
        assertEquals("Indonesia bank", ((TextView) id.findViewById(R.id.tv_channel_name)).getText().toString());
        // Each channel name selects its own drawable, checked through the resource the image was
        // created from.
        assertEquals(R.drawable.bluep_icon_vnbank,
                shadowOf(((ImageView) vn.findViewById(R.id.iv_channel_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bluep_icon_idbank,
                shadowOf(((ImageView) id.findViewById(R.id.iv_channel_icon)).getDrawable()).getCreatedFromResId());
        assertFalse(marked(vn));
        assertTrue(marked(id));

        ListView list = (ListView) pop.getContentView().findViewById(R.id.listview);
        // A click on a row passes that channel's name to the listener and dismisses the pop.
        list.performItemClick(vn, 0, 0);
        assertEquals(Arrays.asList("vnbank"), picked);
        assertFalse(pop.isShowing());
    }

    @Test
    public void otherPublisherMarksTheFirstAndCloseButtonCloses() {
        // A publisher that is not in the list leaves the first channel marked.
        SelectChannelPop pop = new SelectChannelPop(activity, "atm", channels);
        pop.showPopupWindow(activity.getWindow().getDecorView());
        assertTrue(marked(row(pop, 0)));
        assertFalse(marked(row(pop, 1)));

        pop.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(pop.isShowing());
        // Closing restores the window alpha to fully opaque, 1.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
