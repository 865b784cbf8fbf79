/*
 * Drives the lock screen's media card against a Robolectric media session. setUp publishes an
 * active session whose controller reports playback at 50 s and volume 5 of 15. start() puts the
 * song's metadata on the controller, connects ServiceControl, asks it to slide in the notification
 * centre and picks the ViewMedia out of the ViewLockScreen window. Each test then checks what the
 * card shows, and what its taps, touches and callbacks send back through the controller's
 * transport controls or the audio manager. Every test must call start(), because tearDown destroys
 * the service it creates.
 */
package com.zalvabex.ilock.lockios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvabex.ilock.lockios.lockscreen.ViewLockScreen;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewMedia;
import com.zalvabex.ilock.lockios.lockscreen.custom.ViewSeekbar;
import com.zalvabex.ilock.lockios.service.MyServiceNotification;
import com.zalvabex.ilock.lockios.service.ServiceControl;
import com.zalvabex.ilock.lockios.utils.MyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.PlaybackInfoBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;

/** The media card of the notification centre, fed by the phone's media session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaCardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaSession session;
    private MediaController controller;
    private ServiceController<ServiceControl> service;
    private View card;

    @Before
    public void setUp() {
        // Overlay permission, the enabled-listener setting, the stored size and the notification
        // flag are set here so they are already in place when start() creates ServiceControl.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyServiceNotification.class).flattenToString());
        MyShare.putSize(app, new int[]{720, 1280, 0});
        MyShare.putEnableNotification(app, true);
        session = new MediaSession(app, "player");
        session.setActive(true);
        controller = session.getController();
        // The volume bar is expected to start from these numbers: 5 out of a maximum of 15.
        shadowOf(controller).setPlaybackInfo(PlaybackInfoBuilder.newBuilder().setMaxVolume(15).setCurrentVolume(5).build());
        // Playing at 50,000 ms with speed 1; with the 200,000 ms duration from song() this gives
        // the "0:50" elapsed and "-2:30" remaining that the first test expects.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 50_000, 1f).build());
        // Registering the controller with the session manager's shadow lists this session among
        // the active ones.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
    }

    @After
    public void tearDown() {
        // service is only set by start(), so every test has to call start() before it reaches this
        // point.
        service.destroy();
        session.release();
    }

    @Test
    public void theCardShowsTheSessionAndItsButtonsReachIt() throws Exception {
        start(song(null));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(Ui.texts(card).containsAll(java.util.Arrays.asList("Song", "Singer", "0:50", "-2:30")));
        // With no art in the metadata, the view with id 990 shows im_no_album.
        assertEquals(R.drawable.im_no_album, shadowOf(((ImageView) card.findViewById(990)).getDrawable()).getCreatedFromResId());

        ShadowTransportControls controls = shadowOf(controller.getTransportControls());
        ImageView play = card.findViewById(993);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // While playing, the icon is ic_pause and a tap sends pause; the paused state is then both
        // stored on the controller and delivered to its callbacks so the icon can switch to
        // ic_play.
        play.performClick();
        assertEquals(PlaybackState.ACTION_PAUSE, controls.getLastPerformedAction());
        PlaybackState paused = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 60_000, 0f).build();
        shadowOf(controller).setPlaybackState(paused);
        shadowOf(controller).executeOnPlaybackStateChanged(paused);
        Ui.idle(100);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(PlaybackState.ACTION_PLAY, controls.getLastPerformedAction());
        card.findViewById(994).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, controls.getLastPerformedAction());
        card.findViewById(995).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls.getLastPerformedAction());

        ViewSeekbar progress = card.findViewById(991);
        // Three quarters of the bar's width on a 200,000 ms song is 150,000 ms, the seek position
        // asserted next.
        touch(progress, progress.getWidth() * 3 / 4f);
        assertEquals(150_000, controls.getSeekToPositionMs());
    }

    @Test
    public void theArtIsShownAndADestroyedSessionHidesTheCard() throws Exception {
        start(song(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        ImageView art = card.findViewById(990);
        // The art may appear only after a delay, so the test polls up to 50 rounds of a 50 ms
        // sleep and stops as soon as a drawable is set.
        for (int i = 0; i < 50 && art.getDrawable() == null; i++) {
            Thread.sleep(50);
            Ui.idle(50);
        }
        Drawable drawable = art.getDrawable();
        // Only checks that the shown drawable was not made from im_no_album, that is, the bitmap
        // replaced the placeholder.
        assertNotEquals(R.drawable.im_no_album, shadowOf(drawable).getCreatedFromResId());

        // A destroyed session, reported through the controller callback, hides the whole card.
        shadowOf(controller).executeOnSessionDestroyed();
        Ui.idle(100);
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void theVolumeBarSetsTheMusicVolumeAndFollowsTheSystem() throws Exception {
        start(song(null));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ViewSeekbar volume = card.findViewById(996);
        assertEquals(5, volume.getProgress());
        // A touch at the full width moves the bar to its top value, so the music stream volume
        // becomes the maximum of 15.
        touch(volume, volume.getWidth());
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The new volume of 3 reaches the card only through the content change notified below.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The system reports the change on a binder thread; the card changes on the main thread.
        Thread binder = new Thread(() -> app.getContentResolver()
                .notifyChange(Settings.System.getUriFor("volume_music_speaker"), null));
        binder.start();
        binder.join();
        // The bar has not moved yet when the other thread returns, which shows the update is not
        // applied on that thread.
        assertEquals(15, volume.getProgress());
        Ui.idle(100);
        assertEquals(3, volume.getProgress());
    }

    private static MediaMetadata song(Bitmap art) {
        // Title, artist and a 200,000 ms duration are fixed; a null art bitmap leaves the card
        // showing im_no_album.
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art).build();
    }

    /** ServiceControl connected as the system does, then the notification centre slid in (intent 7). */
    private void start(MediaMetadata metadata) throws Exception {
        // Set before the service is created, so the metadata is already there when the card is
        // built.
        shadowOf(controller).setMetadata(metadata);
        service = Robolectric.buildService(ServiceControl.class).create();
        ServiceControl control = service.get();
        // onServiceConnected is not accessible from the test, so it is invoked by reflection.
        Method connected = ServiceControl.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(control);
        control.onStartCommand(new Intent(app, ServiceControl.class).putExtra("data_id_notification", 7), 0, 1);
        Ui.idle(1500);
        WindowManager wm = (WindowManager) control.getSystemService(Context.WINDOW_SERVICE);
        // The last ViewMedia found inside any ViewLockScreen window becomes card; if there is
        // none, card stays null and the test fails on its first use.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (window instanceof ViewLockScreen)
                for (View v : Ui.all(window)) if (v instanceof ViewMedia) card = v;
    }

    /** A finger put down on the bar at x and lifted there. */
    private static void touch(View bar, float x) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same x, 5 px from the top, with both down and event times at 0.
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, 5, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        Ui.idle(100);
    }
}
