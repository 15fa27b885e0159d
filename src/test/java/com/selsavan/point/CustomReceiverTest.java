/*
 * Sends system broadcasts to the running host and checks how ActionManager, DialogLayer and
 * RecordingLayer react. User-present activates ActionManager, and screen-off deactivates it and
 * hides the panel. Closing system dialogs with reason homekey hides the panel and the recording
 * layer and leaves a minimised recording window; reason recentapps also hides the panel.
 */
package com.selsavan.point;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.evrarel.touchmaster.R;

import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.RecordingLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import action.ActionManager;
import app.media.AudioRecorder;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class CustomReceiverTest extends Host.Case {

    /**
     * Confirms the panel is really up, so the later checks that it was hidden mean something.
     */
    private static void panelOpen() throws Exception {
        DialogLayer.getInstance().show();
        Panel.idle(1000);
        assertTrue(DialogLayer.getInstance().isShown());
    }

    @Test
    public void userPresentActivatesAndScreenOffResets() throws Exception {
        Host.start();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Host.idle();
        assertTrue(ActionManager.getInstance().isActive());

        panelOpen();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Panel.idle(1000);
        assertFalse(ActionManager.getInstance().isActive());
        assertFalse(DialogLayer.getInstance().isShown());
    }

    @Test
    public void homeKeyAndRecentsHideThePanelAndMinimiseARecording() throws Exception {
        // Gives the data directory's StatFs nonzero block counts before recording starts, since
        // under Robolectric these stats are registered per path.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Host.start();
        panelOpen();
        RecordingLayer.getInstance().show();
        AudioRecorder.getInstance().startRecording();
        Panel.idle(1000);
        assertTrue(RecordingLayer.getInstance().isRecording());

        // The reason extra tells the receiver which kind of close this is; homekey and recentapps
        // are each sent once.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Panel.idle(1000);
        assertFalse(DialogLayer.getInstance().isShown());
        assertFalse(RecordingLayer.getInstance().isShowing());
        // The newest overlay window is taken as the minimised recording view; it must show its
        // minimise icon.
        View minimized = Host.overlayWindows().get(Host.overlayWindows().size() - 1);
        assertTrue(minimized.findViewById(R.id.iv_minimize_show).isShown());

        panelOpen();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        Panel.idle(1000);
        assertFalse(DialogLayer.getInstance().isShown());
    }
}
