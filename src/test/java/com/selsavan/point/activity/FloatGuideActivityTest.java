/*
 * Covers the first-run guide. A first start finishes the main screen and queues
 * FloatGuideActivity, which plays a click demo and then a slide demo on the float icon before
 * showing a go-to-main button. The test steps simulated time on the main looper and records which
 * end_ broadcasts were sent. Two home-key cases check that pressing home skips straight to the
 * finished panel, and that a later start of the guide shows that panel without replaying the
 * demos.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrarel.touchmaster.R;
import com.selsavan.point.MainActivity;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.FloatIconLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class FloatGuideActivityTest extends Host.Case {

    @Test
    public void firstRunPlaysTheDemosOnTheIconThenGoesToMain() throws Exception {
        // A first start finishes at once and queues the guide; the next started intent must name
        // FloatGuideActivity.
        assertTrue(Host.firstStart().isFinishing());
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(FloatGuideActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<FloatGuideActivity> controller = Robolectric.buildActivity(FloatGuideActivity.class, next).setup();
        FloatGuideActivity guide = controller.get();
        View icon = FloatIconLayer.getInstance().getView();
        assertTrue(icon.isShown());
        boolean panelOpened = false;
        // 200 steps of 100 ms give 20 s of simulated time; the panel is open only for part of the
        // demo, so the check is ORed across every step instead of being made once at the end.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            panelOpened |= DialogLayer.getInstance().isShown();
        }
        assertTrue(panelOpened);
        List<String> ends = new ArrayList<>();
        // Keeps only actions starting with end_, in send order, so the assertion also fixes the
        // order: click demo first, then slide demo.
        for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
            if (sent.getAction() != null && sent.getAction().startsWith("end_")) {
                ends.add(sent.getAction());
            }
        }
        assertEquals(List.of("end_click_anim", "end_slide_anim"), ends);
        assertTrue(guide.findViewById(R.id.rl_go_main).isShown());

        guide.findViewById(R.id.btn_go_main).performClick();
        Panel.idle(500);
        // The default of true makes the assertion fail unless false was actually written.
        assertFalse(DataSave.getDefault().getBooleanOrDefault("should_show_float_guide", true));
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Pausing the guide, starting the main screen and only then stopping and destroying the
        // guide follows the order of a real screen change; the icon must survive the guide's
        // destruction, and no further start may be queued.
        controller.pause();
        assertFalse(Host.startActivity(null).isFinishing());
        controller.stop().destroy();
        assertTrue(icon.isShown());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void homeKeySkipsToTheFinishedPanelWhichALaterStartShows() throws Exception {
        Host.firstStart();
        Activity guide = Host.startActivity(FloatGuideActivity.class.getName());
        // 3500 ms is enough for the demo to have opened the panel before home is pressed.
        Panel.idle(3500);
        assertTrue(DialogLayer.getInstance().isShown());

        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the home-key signal; it closes the
        // panel and jumps to the finished view.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Panel.idle(1000);
        assertFalse(DialogLayer.getInstance().isShown());
        assertTrue(guide.findViewById(R.id.rl_go_main).isShown());

        // A fresh guide started after the skip shows the finished view directly, and after 4000 ms
        // the panel has still not been opened, so the demos were not replayed.
        Activity again = Host.startActivity(FloatGuideActivity.class.getName());
        Panel.idle(4000);
        assertTrue(again.findViewById(R.id.rl_go_main).isShown());
        assertFalse(DialogLayer.getInstance().isShown());
    }

    @Test
    public void homeKeyBeforeTheDemoStartsKeepsTheFinishedPanel() throws Exception {
        Host.firstStart();
        Activity guide = Host.startActivity(FloatGuideActivity.class.getName());
        // Home is pressed right after start, before the demo has opened anything; 3000 ms later
        // the finished layout and go-main button are both shown.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Panel.idle(3000);
        assertTrue(guide.findViewById(R.id.layout_anim_finished).isShown());
        assertTrue(guide.findViewById(R.id.rl_go_main).isShown());
    }
}
