/*
 * Plays the ad video named in the intent extras and reports its progress in two ways: tracking URL
 * lists from the extras are requested on a background worker, and events go to the callback
 * registered last with VideoListenerManager. Preparation starts playback and a main-thread tick
 * that fires quartile trackers. The flags displayed, completed and failed stop start and
 * completion from reporting twice, and stop a failed play from also reporting close.
 */
package com.adv.ortb.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.common.login.ui.R;

import callback.VideoCallbackWrapper;
import logging.DebugLog;
import manager.VideoListenerManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频广告播放页：播放 videoPath，按进度请求跟踪链接，通过最后注册的回调报告展示、点击、完成、奖励和关闭
 */
public class VideoAct extends Activity {

    private static final String TAG = "VideoAct";
    private static final int TICK_MS = 250;
    /**
     * One worker shared by every instance, so tracking requests and end-image downloads run one
     * after another, off the main thread.
     */
    private static final ExecutorService TRACKER = Executors.newSingleThreadExecutor();
    /**
     * Indexed by quartilesDone: index 0 fires at a quarter of the duration, 1 at half and 2 at
     * three quarters.
     */
    private static final String[] QUARTILE_KEYS = {"firstQTrackingUrls", "midTrackingUrls", "thirdQTrackingUrls"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoCallbackWrapper callback;
    private Bundle extras;
    private VideoView videoView;
    private int quartilesDone;
    private boolean displayed;
    private boolean completed;
    private boolean failed;

    /**
     * Runs on the main looper every TICK_MS until completion. It fires every quartile the position
     * has passed, catching up if several passed between ticks: with duration 20000 ms and position
     * 10500, it fires index 0 (threshold 5000) and index 1 (10000), then stops at 15000.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            // Until the player knows the length it reports none, so the extras give it in seconds:
            // 30 becomes 30000 ms. An absent value leaves 0, which skips the loop.
            if (duration <= 0) duration = extras.getInt("videoDuration") * 1000;
            int position = videoView.getCurrentPosition();
            while (duration > 0 && quartilesDone < 3 && position >= duration * (quartilesDone + 1) / 4) {
                track(QUARTILE_KEYS[quartilesDone++]);
            }
            if (!completed) handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vast_video_act);
        // Missing extras become an empty Bundle, so later lookups yield null or 0 instead of
        // throwing.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        callback = VideoListenerManager.getInstance().getLast();
        // With no registered callback, a wrapper around null turns every callback call into a
        // no-op.
        if (callback == null) callback = new VideoCallbackWrapper(null);

        videoView = findViewById(R.id.vast_video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (displayed) return;
                displayed = true;
                videoView.start();
                track("startTrackingUrls");
                callback.onDisplay();
                handler.post(tick);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DebugLog.log(TAG, "play error " + what + "/" + extra);
                failed = true;
                hit(Collections.singletonList(extras.getString("errorUrl")));
                callback.onShowError();
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not go on to the
                // completion listener. The failed flag keeps onDestroy from also reporting close.
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("clickTrackingUrls");
                callback.onClick();
                String clickPath = extras.getString("clickPath");
                if (!TextUtils.isEmpty(clickPath)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickPath)));
                }
            }
        });
        findViewById(R.id.vast_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set only after every listener is attached, so preparation cannot finish before
        // onPrepared is in place.
        videoView.setVideoPath(extras.getString("videoPath"));
    }

    private void onVideoComplete() {
        if (completed) return;
        // A last tick before completed is set fires any quartile passed since the previous tick.
        // That tick reposts itself, which is why removeCallbacks must follow.
        tick.run();
        completed = true;
        handler.removeCallbacks(tick);
        track("completeTrackingUrls");
        callback.onComplete();
        // adType 4 为激励视频
        if (extras.getInt("adType") == 4) callback.onReward();
        showEndImage(extras.getString("endImageUrl"));
        findViewById(R.id.vast_close).setVisibility(View.VISIBLE);
    }

    private void showEndImage(final String url) {
        if (TextUtils.isEmpty(url)) return;
        final ImageView image = findViewById(R.id.vast_end_image);
        TRACKER.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) return;
                    // The view may only be changed on the main thread, so the bitmap goes back
                    // through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                            image.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    DebugLog.log(TAG, "end image error " + e);
                }
            }
        });
    }

    private void track(String key) {
        ArrayList<String> urls = extras.getStringArrayList(key);
        if (urls != null) hit(urls);
    }

    /** 在子线程依次请求跟踪链接，失败忽略 */
    private static void hit(final List<String> urls) {
        TRACKER.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    if (TextUtils.isEmpty(url)) continue;
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                        c.setConnectTimeout(10000);
                        c.setReadTimeout(10000);
                        // Reading the response code makes the request go out and finish; the body
                        // is never read.
                        c.getResponseCode();
                        c.disconnect();
                    } catch (Exception e) {
                        DebugLog.log(TAG, "track error " + url + " " + e);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        videoView.stopPlayback();
        // Close is reported on every destroy except after a play error, whether or not the video
        // finished. The callback is then removed from the manager.
        if (!failed) callback.onClose();
        VideoListenerManager.getInstance().remove(callback);
        super.onDestroy();
    }
}
