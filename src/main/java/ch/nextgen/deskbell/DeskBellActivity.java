/*
 * A desk bell sound board. Pressing the bell plays a sample through a SoundPool and shows the
 * pressed image until release. The audio button toggles the music stream between a saved volume
 * and its maximum. The loop button starts a background task that keeps replaying the sample, at a
 * rate taken from the seek bar, until the shared loopPlay flag is cleared. onPause resets all of
 * this, and onDestroy releases the pool.
 */
package ch.nextgen.deskbell;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class DeskBellActivity extends Activity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Counts down on each bell press. When it reaches zero or below, that press gets a random
     * pitch and the counter restarts at a random value from 0 to 29.
     */
    private int counter;
    private Random random;
    private float rate;
    private int soundID;
    private SoundPool soundPool;
    private BitmapDrawable deskbellDown;
    private BitmapDrawable deskbellUp;
    private ImageView deskbell;
    private ImageView audio;
    private ImageView loop;
    private SeekBar speedBar;
    private TextView speedText;
    private AudioManager audioManager;
    boolean audioMax = false;
    /**
     * Volatile because the UI thread writes it and the loop task's background thread reads it;
     * clearing it is the only way that loop ends.
     */
    volatile boolean loopPlay = false;
    /**
     * actualVolume keeps the user's stream volume from before the switch to maximum, so it can be
     * restored later.
     */
    float actualVolume, maxVolume, volume;
    /**
     * Loop repetitions per second, as set from the seek bar; the loop sleeps 1000/speed ms between
     * plays.
     */
    private double speed = 5;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        deskbell = findViewById(R.id.deskbell);
        deskbell.setOnTouchListener(this);

        audio = findViewById(R.id.audio);
        audio.setOnTouchListener(this);

        loop = findViewById(R.id.loop);
        loop.setOnTouchListener(this);

        speedBar = findViewById(R.id.speedBar);
        speedBar.setOnSeekBarChangeListener(this);

        speedText = findViewById(R.id.speedText);

        // Load the sound
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundID = soundPool.load(this, R.raw.deskbell, 20);
        random = new Random();
        rate = 1;
        counter = 30;
        deskbellDown = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.deskbell_down));
        deskbellUp = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.deskbell));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Play the bell at maximum volume
        volume = maxVolume;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed;
        //audio control
        //audio max volume
        if (v.equals(audio) & event.getAction() == MotionEvent.ACTION_DOWN) {
            if (audioMax) {
                audio.setImageResource(R.drawable.audio);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) actualVolume, 0);
                audioMax = false;
            } else {
                audio.setImageResource(R.drawable.audio_max);
                // Read again just before raising the volume, so a later restore returns the level
                // the user had at that moment.
                actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) maxVolume, 0);
                audioMax = true;
            }
            consumed = true;
        }
        //loop
        else if (v.equals(loop) & event.getAction() == MotionEvent.ACTION_DOWN) {
            if (loopPlay) {
                loopPlay = false;
                loop.setImageResource(R.drawable.loop);
                speedBar.setVisibility(SeekBar.INVISIBLE);
                speedText.setVisibility(TextView.INVISIBLE);
            } else {
                loopPlay = true;
                loop.setImageResource(R.drawable.loop_no);
                speedBar.setVisibility(SeekBar.VISIBLE);
                speedText.setVisibility(TextView.VISIBLE);
                new LoopPlayTask().execute(this);

            }
            consumed = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Decrement the counter
            --counter;
            // Prevent negative counter
            if (counter <= 0) {
                // Counter has been down to zero
                // So reset it to a random number and modify
                // the current decrease (back to normal)
                counter = random.nextInt(30);
                // nextFloat is in [0,1), so rate is in [0.5,1.5). For example, 0.2 gives 0.7, a
                // lower pitch. If nextInt returned 0, the next press decrements to -1 and
                // randomizes again.
                rate = random.nextFloat() + 0.5f;
            } else {
                // Nothing special		
                rate = 1;
            }
            soundPool.play(soundID, volume, volume, 1, 0, rate);
            deskbell.setImageDrawable(deskbellDown);
            consumed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            deskbell.setImageDrawable(deskbellUp);
            consumed = true;
        } else {
            // Other actions, such as moves, are not consumed.
            consumed = false;
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        //reset audio to start setting
        audio.setImageResource(R.drawable.audio);
        // Restore only if this activity raised the volume; otherwise actualVolume may be stale.
        if (audioMax) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) actualVolume, 0);
        }
        audioMax = false;
        //stop loop playing
        loopPlay = false;
        loop.setImageResource(R.drawable.loop);
        speedBar.setVisibility(SeekBar.INVISIBLE);
        speedText.setVisibility(TextView.INVISIBLE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sample. onPause has already cleared loopPlay, so the loop task stops
        // requesting playback.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 maps to 0.5 Hz so that speed is never zero, which keeps the loop's 1000/speed
        // finite. Progress 0 gives a 2000 ms interval; progress 4 gives 250 ms.
        if (progress < 1) {
            speed = 0.5;
            speedText.setText("0.5 Hz");
        } else {
            this.speed = progress;
            speedText.setText(((int) this.speed) + " Hz");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private class LoopPlayTask extends AsyncTask<DeskBellActivity, Void, Void> {

        @Override
        protected Void doInBackground(DeskBellActivity... params) {
            // The flag is checked once per pass, so stopping can lag by up to one sleep interval.
            // The loop always plays at rate 1, ignoring the counter.
            while (loopPlay) {
                try {
                    soundPool.play(soundID, volume, volume, 1, 0, 1);
                    // With the default speed of 5, this sleeps 200 ms, which is five plays a
                    // second.
                    Thread.sleep((long) (1000 / speed));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the loop ends and resets the bell to its released image.
            deskbell.setImageResource(R.drawable.deskbell);
        }
    }
}
