package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.evrarel.touchmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.media.AdManager;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ConfirmExitActivityTest extends Host.Case {

    @Test
    public void okGoesThroughTheAdScreenThenCloses() throws Exception {
        Activity activity = Host.startActivity(ConfirmExitActivity.class.getName());
        click(R.id.negativeButton);

        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AdManager.AdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(ad.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesWithoutTheAdScreen() throws Exception {
        Activity activity = Host.startActivity(ConfirmExitActivity.class.getName());
        click(R.id.positiveButton);

        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    private static void click(int button) {
        View dialog = Host.overlayWindows().get(0);
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
