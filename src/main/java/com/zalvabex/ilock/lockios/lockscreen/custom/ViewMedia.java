/*
 * Builds a lock-screen media card entirely in code: album art with a small app badge on its
 * corner, the app label, title and artist, a playback seek bar with elapsed and remaining time,
 * previous/play/next buttons and a volume row. Every child size is a percentage of the screen
 * width from OtherUtils.getWidthScreen, and the RelativeLayout rules tie children to the fixed ids
 * set on the art, seek bar, elapsed label and play button. Button taps and the release of the
 * music bar go out through the MusicControlResult given to setMusicCallback, while volume drags
 * write straight to AudioManager's music stream. Callers push session data in through
 * updateMetadata, updateStatus and updateVolume, which only refresh the views.
 */
package com.zalvabex.ilock.lockios.lockscreen.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvabex.ilock.lockios.R;
import com.zalvabex.ilock.lockios.custom.MyScrollView;
import com.zalvabex.ilock.lockios.custom.TextL;
import com.zalvabex.ilock.lockios.custom.TextM;
import com.zalvabex.ilock.lockios.item.ItemApplication;
import com.zalvabex.ilock.lockios.lockscreen.MusicControlResult;
import com.zalvabex.ilock.lockios.utils.LoadApps;
import com.zalvabex.ilock.lockios.utils.OtherUtils;

public class ViewMedia extends RelativeLayout {
    private final ImageView imMedia;
    private final ImageView imPlay;
    private final TextM tvName;
    private final TextL tvArtist;
    private final TextM tvProgress;
    private final TextM tvMax;
    private final ImageView imApp;
    private final TextM tvApp;
    private final ViewSeekbar sbVolume;
    private final ViewSeekbar sbMusic;
    /**
     * Null until setMusicCallback runs; onClick and the music bar's onUp call it without a check,
     * so it must be set before the user can touch the controls.
     */
    private MusicControlResult musicCallback;
    private final AudioManager audio;
    /**
     * Last PlaybackState state shown on the play button; -10 is not one of PlaybackState's state
     * constants, so the first updateStatus call always sets the icon.
     */
    private int state = -10;

    public ViewMedia(Context context) {
        super(context);
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int width = OtherUtils.getWidthScreen(context);
        int bg = Color.parseColor("#dcefefef");
        setBackground(OtherUtils.bgIcon(bg, 18 * width / 100f));
        // Outer margin, also reused as the app badge size; on a 1080 px wide screen it is (int)
        // 46.44 = 46.
        int margin = (int) (4.3f * width / 100f);
        imMedia = new ImageView(context);
        // Fixed ids let the RelativeLayout rules below refer to siblings, and onClick tells the
        // buttons apart by 994 and 995.
        imMedia.setId(990);
        imMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Square art side of 26.7% of the width, 288 px on a 1080 px screen; updateMetadata asks
        // Glide for the same size.
        LayoutParams param = new LayoutParams((int) (26.7f * width / 100), (int) (26.7f * width / 100));
        param.setMargins(margin, margin, margin, margin - (int) (1.5f * width / 100));
        addView(imMedia, param);

        imApp = new ImageView(context);
        // The app badge is margin-sized and pinned to the art's bottom-end corner, inset by
        // width/48.
        param = new LayoutParams(margin, margin);
        param.addRule(ALIGN_BOTTOM, imMedia.getId());
        param.addRule(ALIGN_END, imMedia.getId());
        param.setMargins(0, 0, width / 48, width / 48);
        addView(imApp, param);

        LinearLayout layoutInfo = new LinearLayout(context);
        layoutInfo.setOrientation(LinearLayout.VERTICAL);
        layoutInfo.setGravity(Gravity.CENTER_VERTICAL);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(END_OF, imMedia.getId());
        // Aligning the info column to the art's top and bottom gives it the art's height, so
        // CENTER_VERTICAL centres the three text lines against the picture.
        param.addRule(ALIGN_TOP, imMedia.getId());
        param.addRule(ALIGN_BOTTOM, imMedia.getId());
        param.setMargins(0, 0, margin, 0);
        addView(layoutInfo, param);

        tvApp = new TextM(context);
        tvApp.setTextColor(Color.parseColor("#65000000"));
        tvApp.setSingleLine();
        tvApp.setText(R.string.app_name);
        tvApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.7f * width / 100);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, width / 150);
        layoutInfo.addView(tvApp, p);

        tvName = new TextM(context);
        tvName.setTextColor(Color.BLACK);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.1f * width / 100);
        tvName.setSingleLine();
        // MARQUEE only scrolls while the view is selected, which updateMetadata sets after writing
        // the text.
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        layoutInfo.addView(tvName, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvArtist = new TextL(context);
        tvArtist.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4f * width / 100);
        tvArtist.setTextColor(Color.BLACK);
        tvArtist.setSingleLine();
        tvArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        layoutInfo.addView(tvArtist, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        sbMusic = new ViewSeekbar(context);
        sbMusic.setId(991);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (6.5f * width / 100));
        param.setMargins(margin, 0, margin, 0);
        param.addRule(BELOW, imMedia.getId());
        addView(sbMusic, param);

        tvProgress = new TextM(context);
        tvProgress.setId(992);
        tvProgress.setTextColor(Color.parseColor("#55000000"));
        tvProgress.setSingleLine();
        tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.7f * width / 100);
        param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(BELOW, sbMusic.getId());
        param.addRule(ALIGN_START, sbMusic.getId());
        // The negative top margin of width/150 pulls the time labels up under the bar.
        param.setMargins(0, -width / 150, 0, 0);
        addView(tvProgress, param);

        tvMax = new TextM(context);
        tvMax.setTextColor(Color.parseColor("#55000000"));
        tvMax.setSingleLine();
        tvMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.7f * width / 100);
        param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(BELOW, sbMusic.getId());
        param.addRule(ALIGN_END, sbMusic.getId());
        param.setMargins(0, -width / 150, 0, 0);
        addView(tvMax, param);

        int imHeight = (int) (9.2f * width / 100);
        imPlay = new ImageView(context);
        imPlay.setId(993);
        imPlay.setOnClickListener(this::onClick);
        imPlay.setImageResource(R.drawable.ic_play);
        param = new LayoutParams(imHeight, imHeight);
        // Play sits centred below the elapsed-time label; previous and next align to its top and
        // are pushed out sideways by distance.
        param.addRule(BELOW, tvProgress.getId());
        param.setMargins(0, width * 3 / 100, 0, 0);
        param.addRule(CENTER_HORIZONTAL);
        addView(imPlay, param);
        ImageView imPre = new ImageView(context);
        imPre.setId(994);
        imPre.setOnClickListener(this::onClick);
        imPre.setImageResource(R.drawable.ic_pre);
        param = new LayoutParams(imHeight, imHeight);
        param.addRule(ALIGN_TOP, imPlay.getId());
        param.addRule(START_OF, imPlay.getId());
        int distance = (int) (16.2f * width / 100);
        param.setMargins(0, 0, distance, 0);
        addView(imPre, param);
        ImageView imNext = new ImageView(context);
        imNext.setId(995);
        imNext.setOnClickListener(this::onClick);
        imNext.setImageResource(R.drawable.ic_next_black);
        param = new LayoutParams(imHeight, imHeight);
        param.addRule(ALIGN_TOP, imPlay.getId());
        param.addRule(END_OF, imPlay.getId());
        param.setMargins(distance, 0, 0, 0);
        addView(imNext, param);

        LinearLayout layoutControl = new LinearLayout(context);
        layoutControl.setOrientation(LinearLayout.HORIZONTAL);
        layoutControl.setGravity(Gravity.CENTER_VERTICAL);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(BELOW, imPlay.getId());
        param.setMargins(margin, 0, margin, 0);
        addView(layoutControl, param);

        int maxWidth = (int) (8.4f * width / 100);
        ImageView im = new ImageView(context);
        im.setImageResource(R.drawable.ic_volume_down);
        int outerPadding = maxWidth / 4;
        int padding = maxWidth / 8;
        // The outer side gets the larger padding; the volume-up icon below mirrors it on the other
        // side.
        im.setPadding(outerPadding, padding, padding, padding);
        layoutControl.addView(im, maxWidth, maxWidth);

        sbVolume = new ViewSeekbar(context);
        sbVolume.setModeVolume();
        sbVolume.setId(996);
        // Zero width with weight 1 lets the volume bar take all the room left between the two
        // icons.
        layoutControl.addView(sbVolume, new LinearLayout.LayoutParams(0, (int) (11.4f * width / 100), 1));
        im = new ImageView(context);
        im.setImageResource(R.drawable.ic_volume_up);
        im.setPadding(padding, padding, outerPadding, padding);
        layoutControl.addView(im, maxWidth, maxWidth);

        // One listener serves both bars, so each method checks the id of the bar that fired it.
        ViewSeekbar.OnSeekBarChange seekBarChange = new ViewSeekbar.OnSeekBarChange() {
            @Override
            public void onChangeProgress(View view, long progress) {
                if (view.getId() == sbVolume.getId()) {
                    // Volume follows the drag at every change; flag 0 writes the level without
                    // extra flags such as showing the system volume UI. The long progress is
                    // narrowed to an int stream index.
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) sbVolume.getProgress(), 0);
                }
            }

            @Override
            public void onUp(ViewSeekbar sb) {
                // Seeking is sent only on release, so dragging the music bar moves the thumb
                // without a seek per step.
                if (sb.getId() == sbMusic.getId()) {
                    musicCallback.onSeekTo(sbMusic.getProgress());
                }
            }
        };
        sbMusic.setOnSeekBarChange(seekBarChange);
        sbVolume.setOnSeekBarChange(seekBarChange);
    }

    /**
     * Both bars receive the same scroll view; call this before the card can receive input.
     */
    public void setMusicCallback(MusicControlResult musicCallback, MyScrollView scrollView) {
        this.musicCallback = musicCallback;
        sbMusic.setMyScrollView(scrollView);
        sbVolume.setMyScrollView(scrollView);
    }

    /**
     * Ids 994 and 995 map to previous and next; every other view routed here, the play button
     * being the only one, falls through to data_play.
     */
    private void onClick(View v) {
        String action;
        if (v.getId() == 994) {
            action = "data_pre";
        } else if (v.getId() == 995) {
            action = "data_nex";
        } else {
            action = "data_play";
        }
        musicCallback.onControlMedia(action);
    }

    /**
     * Fills the card from a session's metadata and controller. Album art is preferred, with
     * general art as fallback; the position comes from the playback state, or 0 when that is null,
     * and the duration from METADATA_KEY_DURATION, which MediaMetadata.getLong gives as 0 when
     * absent. The volume range comes from the controller's playback info, not from AudioManager.
     */
    public void updateMetadata(MediaMetadata metadata, MediaController controller) {
        ItemApplication item = LoadApps.findAppForPackage(getContext(), controller.getPackageName());
        String name = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        long max = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long progress = controller.getPlaybackState() != null ? controller.getPlaybackState().getPosition() : 0;
        int maxVolume = controller.getPlaybackInfo().getMaxVolume();
        int volume = controller.getPlaybackInfo().getCurrentVolume();
        Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (bitmap == null) {
            bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        }
        int width = OtherUtils.getWidthScreen(getContext());
        int margin = (int) (4.3f * width / 100f);
        if (bitmap != null) {
            RequestOptions options = new RequestOptions();
            // Glide scales to the art size, crops to fill, then rounds corners by 42*margin/180,
            // e.g. 42*46/180 = 10 px with integer division.
            options = options.override((int) (26.7f * width / 100), (int) (26.7f * width / 100)).transform(new CenterCrop(), new RoundedCorners(42 * margin / 180));
            Glide.with(imMedia).load(bitmap).apply(options).into(imMedia);
        } else {
            imMedia.setImageResource(R.drawable.im_no_album);
            imMedia.setBackground(OtherUtils.bgIcon(Color.parseColor("#70000000"), margin));
        }

        // When LoadApps finds no app for the controller's package, the card falls back to this
        // app's own name and a bundled music icon.
        if (item != null) {
            tvApp.setText(item.getLabel());
            OtherUtils.setIcon(imApp, item, margin);
        } else {
            tvApp.setText(R.string.app_name);
            RequestOptions options = new RequestOptions();
            options = options.override(margin, margin).transform(new CenterCrop(), new RoundedCorners(42 * margin / 180));
            Glide.with(imApp).load(R.drawable.music_icon).apply(options).into(imApp);
        }
        // A null title or artist keeps whatever the previous update showed.
        if (name != null) {
            tvName.setText(name);
            tvName.setSelected(true);
        }
        if (artist != null) {
            tvArtist.setText(artist);
            tvArtist.setSelected(true);
        }
        // Max is set before progress, so the new position is applied against the new duration.
        sbMusic.setMax(max);
        sbMusic.setProgress(progress);
        sbVolume.setMax(maxVolume);
        sbVolume.setProgress(volume);
        updateTextTime();
    }

    /**
     * Called on playback changes; the icon swaps only when the state differs from the cached one,
     * so repeated position updates don't reload the drawable. Any state other than playing, such
     * as paused or buffering, shows the play icon, while position and volume update on every call.
     */
    public void updateStatus(PlaybackState state, int volume) {
        int newState = state.getState();
        long progress = state.getPosition();
        if (this.state != newState) {
            if (newState == PlaybackState.STATE_PLAYING) {
                imPlay.setImageResource(R.drawable.ic_pause);
            } else {
                imPlay.setImageResource(R.drawable.ic_play);
            }
            this.state = newState;
        }
        updateVolume(volume);
        sbMusic.setProgress(progress);
        updateTextTime();
    }

    /**
     * The left label is elapsed time and the right one is time remaining: with max 200000 and
     * progress 50000 ms it formats 150000 with the flag true. Both values are read back from
     * sbMusic rather than from the caller.
     */
    private void updateTextTime() {
        tvProgress.setText(OtherUtils.longToTime(sbMusic.getProgress(), false));
        tvMax.setText(OtherUtils.longToTime(sbMusic.getMax() - sbMusic.getProgress(), true));
    }

    /**
     * Skips setProgress when the bar already shows that level, as when updateStatus repeats an
     * unchanged volume.
     */
    public void updateVolume(int volume) {
        if (sbVolume.getProgress() != volume) {
            sbVolume.setProgress(volume);
        }
    }
}
