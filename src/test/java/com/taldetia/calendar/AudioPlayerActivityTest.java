/*
 * Robolectric tests for AudioPlayerActivity that drive its play/pause button and seek bar against
 * ShadowMediaPlayer. Before each activity is built, a test registers media info or an exception
 * for an audio URL on ApiServer's media path, so the shadow player knows that source's duration
 * and preparation delay, or fails on it. The activity's private mediaPlayer field is read by
 * reflection. The EMULATE invalid-state behaviour makes calls in a state the player does not allow
 * take the emulated real-player path instead of being ignored.
 */
package com.taldetia.calendar;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Test
    public void anAudioStoryPlaysPausesAndSeeks() {
        TestSupport.startHost();
        String media = ApiServer.ensureStarted() + "/media/";
        PostObj post = new PostObj();
        post.setType(ProjectInfo.type_audio_story);
        post.setTitle("قصه‌ی شب");
        post.setImageUrl(media + "story-3.png");
        post.setAudioUrl(media + "story-3.wav");
        // MediaInfo(200000, 0) describes a 200 000 ms story that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getAudioUrl()),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        Intent intent = new Intent(TestSupport.app(), AudioPlayerActivity.class)
                .putExtra(ProjectInfo.key_data, new Gson().toJson(post));
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        assertEquals("قصه‌ی شب", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        // mediaPlayer is a private field of the activity, so it is read by reflection, and this
        // name must match the activity's field.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        player.findViewById(R.id.btnPlayPause).performClick();
        // Idling the main looper runs the posted preparation and start callbacks before isPlaying
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(post.getAudioUrl()), shadowOf(mediaPlayer).getDataSource());

        // Half way along the bar is half way through the story.
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        seekBar.setProgress(50);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 50 must land at 100 000 ms of the 200 000 ms story, within 100 ms, which means
        // the bar works in hundredths of the duration.
        assertEquals(100000, mediaPlayer.getCurrentPosition(), 100);
        TestSupport.settle(1000);
        // One second of play is half a percent of the story, so the bar must still read 50.
        assertEquals(50, seekBar.getProgress());

        player.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(mediaPlayer.isPlaying());
        int paused = mediaPlayer.getCurrentPosition();
        TestSupport.settle(2000);
        // Two seconds after the pause the position must not have moved.
        assertEquals(paused, mediaPlayer.getCurrentPosition());

        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void playNeitherHoldsTheScreenWhileBufferingNorStartsAnUnreachableStory() {
        TestSupport.startHost();
        String media = ApiServer.ensureStarted() + "/media/";
        // On a slow network the story takes 3 s to buffer: the click returns at once, and play
        // starts when the story is ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + "slow.wav"),
                new ShadowMediaPlayer.MediaInfo(200000, 3000));
        AudioPlayerActivity player = open(media + "slow.wav");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        long clicked = SystemClock.uptimeMillis();
        player.findViewById(R.id.btnPlayPause).performClick();
        // The uptime clock is unchanged, so the click returned without the looper being advanced
        // while the story buffers.
        assertEquals(clicked, SystemClock.uptimeMillis());
        // Idling for exactly the 3 s preparation delay is enough for the prepared callback to
        // start play and switch the icon to pause.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(player));

        // The registered IOException makes setting this data source fail, so play must leave the
        // player stopped and the icon on play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(media + "gone.wav"), new IOException("unreachable"));
        player = open(media + "gone.wav");
        mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(player));
    }

    /**
     * Builds the activity for an audio-story post that has only its type and audio URL, serialised
     * as JSON under key_data.
     */
    private static AudioPlayerActivity open(String audioUrl) {
        PostObj post = new PostObj();
        post.setType(ProjectInfo.type_audio_story);
        post.setAudioUrl(audioUrl);
        Intent intent = new Intent(TestSupport.app(), AudioPlayerActivity.class)
                .putExtra(ProjectInfo.key_data, new Gson().toJson(post));
        return Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
    }

    /**
     * Returns the resource id the button's current drawable was created from, so the icon can be
     * compared with R.drawable ids.
     */
    private static int icon(AudioPlayerActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }
}
