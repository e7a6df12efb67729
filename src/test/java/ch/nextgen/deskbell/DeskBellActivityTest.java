/*
 * Robolectric tests of DeskBellActivity that build and start the activity before each test and
 * then drive its views with touch events. They check the drawables shown, the rings recorded by
 * the shadow of the activity's SoundPool, and the music stream volume. The loop's background task
 * runs on a single-thread executor that is created per test, so loop tests can shut it down and
 * wait until the loop has ended. The activity's private fields soundPool and random are reached by
 * reflection, so renaming them breaks these tests.
 */
package ch.nextgen.deskbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeskBellActivityTest {

    private ActivityController<DeskBellActivity> controller;
    private DeskBellActivity activity;
    private ImageView bell, audio, loop;
    private SeekBar speedBar;
    private TextView speedText;
    private AudioManager audioManager;
    /**
     * Created fresh for each test and shared by start, assertLoopEnded and stopLoopThread.
     */
    private ExecutorService loopThread;

    @Before
    public void start() {
        // The loop task runs on a thread of the test's own, so that a test can wait for it to end.
        loopThread = Executors.newSingleThreadExecutor();
        // Set before the activity is built, so the loop task the activity starts runs on
        // loopThread and not on Robolectric's default executor.
        ShadowPausedAsyncTask.overrideExecutor(loopThread);
        controller = Robolectric.buildActivity(DeskBellActivity.class).setup();
        activity = controller.get();
        bell = activity.findViewById(R.id.deskbell);
        audio = activity.findViewById(R.id.audio);
        loop = activity.findViewById(R.id.loop);
        speedBar = activity.findViewById(R.id.speedBar);
        speedText = activity.findViewById(R.id.speedText);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void stopLoopThread() {
        // Interrupts a loop that a test left running, so its thread does not outlive the test.
        loopThread.shutdownNow();
    }

    private static void touch(View view, int action) {
        // Down time, event time, coordinates and meta state are all zero; only the action differs
        // between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private ShadowSoundPool soundPool() {
        // Reads the activity's private soundPool field by reflection, so its shadow can list every
        // playback the activity started.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    private int musicVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void assertSpeedControls(int visibility) {
        assertEquals(visibility, speedBar.getVisibility());
        assertEquals(visibility, speedText.getVisibility());
    }

    private void assertLoopEnded() throws InterruptedException {
        // No new tasks are accepted after shutdown, and awaitTermination returns false if the loop
        // is still running after 5 s, which fails the test.
        loopThread.shutdown();
        assertTrue(loopThread.awaitTermination(5, TimeUnit.SECONDS));
    }

    private static int shownResource(ImageView view) {
        // Yields the resource id the drawable was inflated from, so it can be compared directly
        // with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheBellWithTheSpeedControlsHidden() {
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals(R.drawable.deskbell, shownResource(bell));
        assertEquals(R.drawable.loop, shownResource(loop));
        assertEquals(R.drawable.audio, shownResource(audio));
        assertSpeedControls(View.INVISIBLE);
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void pressingTheBellRingsAndShowsItDownUntilReleased() {
        touch(bell, MotionEvent.ACTION_DOWN);
        // Each press records exactly one playback of the bell sound.
        assertEquals(1, soundPool().getResourcePlaybacks(R.raw.deskbell).size());
        assertEquals(R.drawable.deskbell_down, shownResource(bell));
        touch(bell, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.deskbell, shownResource(bell));
    }

    @Test
    public void theThirtiethPressAndOneAfterEachResetRingAtARandomRate() {
        // A reset to 0 makes the very next press vary again.
        ReflectionHelpers.setField(activity, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }

            @Override
            public float nextFloat() {
                return 0.25f;
            }
        });
        // Press 30 varies because it is the thirtieth. The stubbed nextInt then returns 0 as the
        // reset, so press 31 varies too.
        for (int press = 1; press <= 31; press++) {
            touch(bell, MotionEvent.ACTION_DOWN);
        }
        List<ShadowSoundPool.Playback> rings = soundPool().getResourcePlaybacks(R.raw.deskbell);
        // Indexes 0 to 28 are presses 1 to 29, which play at the normal rate of 1. The delta of 0
        // demands exact values.
        for (int i = 0; i < 29; i++) {
            assertEquals(1f, rings.get(i).rate, 0f);
        }
        // With nextFloat fixed at 0.25, the varied rate works out to 0.75.
        assertEquals(0.75f, rings.get(29).rate, 0f);
        assertEquals(0.75f, rings.get(30).rate, 0f);
    }

    @Test
    public void audioForcesTheMaximumAndThenRestoresTheUsersVolume() {
        // A volume of 4 sits below the maximum, so a restored volume can be told apart from a
        // forced one. Flags 0 show no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        touch(audio, MotionEvent.ACTION_DOWN);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), musicVolume());
        assertEquals(R.drawable.audio_max, shownResource(audio));
        touch(audio, MotionEvent.ACTION_DOWN);
        assertEquals(4, musicVolume());
        assertEquals(R.drawable.audio, shownResource(audio));
    }

    @Test
    public void loopRingsByItselfUntilTappedAgain() throws InterruptedException {
        touch(bell, MotionEvent.ACTION_DOWN);
        // Clears the ring from the manual press, so the count below covers only rings played by
        // the loop.
        soundPool().clearPlayed();
        touch(loop, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.loop_no, shownResource(loop));
        assertSpeedControls(View.VISIBLE);
        // A real sleep is needed because the loop rings on loopThread, not on the paused main
        // looper.
        Thread.sleep(1000);
        touch(loop, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.loop, shownResource(loop));
        assertSpeedControls(View.INVISIBLE);
        // The loop must have ended before its rings are counted; otherwise the count could still
        // grow.
        assertLoopEnded();
        assertTrue(soundPool().getResourcePlaybacks(R.raw.deskbell).size() >= 2);
        // The loop's UI updates wait on the main looper until it idles. After that, the bell shows
        // its up image again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.deskbell, shownResource(bell));
    }

    @Test
    public void speedBarSetsTheLoopSpeedAndZeroGivesHalfAHertz() throws InterruptedException {
        speedBar.setProgress(8);
        assertEquals("8 Hz", speedText.getText().toString());
        // Progress 0 is a special case shown as 0.5 Hz, while 8 shows as 8 Hz.
        speedBar.setProgress(0);
        assertEquals("0.5 Hz", speedText.getText().toString());
        // At 0.5 Hz the loop rings once, then waits 2 s before the next ring.
        touch(loop, MotionEvent.ACTION_DOWN);
        // 500 ms is well under the 2 s wait, so at most the first ring can have played.
        Thread.sleep(500);
        touch(loop, MotionEvent.ACTION_DOWN);
        assertLoopEnded();
        assertTrue(soundPool().getResourcePlaybacks(R.raw.deskbell).size() <= 1);
    }

    @Test
    public void leavingTheScreenRestoresTheVolumeAndStopsTheLoop() throws InterruptedException {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        touch(audio, MotionEvent.ACTION_DOWN);
        touch(loop, MotionEvent.ACTION_DOWN);
        // Pausing must undo the forced maximum, stop the loop and reset both icons.
        controller.pause();
        assertEquals(4, musicVolume());
        assertEquals(R.drawable.audio, shownResource(audio));
        assertEquals(R.drawable.loop, shownResource(loop));
        assertSpeedControls(View.INVISIBLE);
        assertLoopEnded();
        // A volume set with the keys, without the maximum, stays when the user leaves.
        controller.resume();
        // The volume is changed while the maximum is not forced.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        controller.pause();
        assertEquals(6, musicVolume());
        // A tap after the pause forces the maximum again, which shows the audio state was reset.
        touch(audio, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.audio_max, shownResource(audio));
    }
}
