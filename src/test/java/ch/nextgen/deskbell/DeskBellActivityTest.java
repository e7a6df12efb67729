package ch.nextgen.deskbell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeskBellActivityTest {

    private static int shownResource(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheBellWithTheSpeedControlsHidden() {
        DeskBellActivity activity = Robolectric.buildActivity(DeskBellActivity.class).setup().get();
        ImageView bell = activity.findViewById(R.id.deskbell);
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals(R.drawable.deskbell, shownResource(bell));
        assertEquals(R.drawable.loop, shownResource(activity.findViewById(R.id.loop)));
        assertEquals(R.drawable.audio, shownResource(activity.findViewById(R.id.audio)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.speedBar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.speedText).getVisibility());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }
}
