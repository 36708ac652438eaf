/*
 * Loads, caches and shows a VAST video ad for one slot. load() starts VastParser, and once it
 * yields a media URL, VideoDownloadTask copies the video into the app's files directory and works
 * out its duration. onPostExecute then sets videoPath and ready and reports back through
 * VideoAdLoadListener. show() must come after a successful load: it registers a
 * VideoCallbackWrapper around the VideoAdCallback given to setListener and launches VideoAct with
 * the parser's click, tracking and end-image data in a Bundle. cancel() sets a flag checked before
 * download, deletes the cached file, stops the parser and any running download, and unregisters
 * the wrapper.
 */
package ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.adv.ortb.video.VideoAct;
import com.common.common.UserApp;
import com.safedk.android.utils.Logger;

import callback.VideoCallbackWrapper;
import logging.DebugLog;
import manager.VideoListenerManager;
import vast.VastParser;
import vastmodel.ClickTracking;
import vastmodel.Impression;
import vastmodel.TrackingEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 视频广告处理 中转
 */
public class VideoAdController {

    /** 广告类型，用于统计，4 表示视频 */
    private int adType;
    /** Vast请求地址 */
    private String vastUrl;
    /** Vast解析工具类 */
    private VastParser adParser;
    /** 级别标识 */
    private int slotId;
    /** 视频时长（秒） */
    private int videoDuration;
    /** 已请求广告次数 */
    private int loadAttempts;
    /** 是否VAST初始化完毕，视频下载完成 */
    private boolean ready;
    /** 是否取消了请求 */
    private boolean cancelled;

    private Context context;
    private VideoAdLoadListener loadListener;
    private VideoAdCallback listener;
    //缓存视频路径
    private String videoPath;
    //缓存文件名
    private String fileName;
    private VideoDownloadTask downloadTask;
    private VideoCallbackWrapper callbackWrapper;


    /**
     * context is cast to Activity when the player starts, so it must be an Activity for show() to
     * work.
     */
    public VideoAdController ( Context context, String vastUrl, int adType, int slotId) {
        this.context = context;
        this.vastUrl = vastUrl;
        this.adType = adType;
        this.slotId = slotId;
    }

    /**
     * 缓存文件名，格式为 slotId + video/inter + "." + 扩展名
     * */
    private String buildFileName(String videoUrl) {
        // Example: slotId 3, adType 4 and a url ending in clip.webm give 3video.webm, while any
        // other adType gives 3inter.webm; an empty url gives an empty name.
        if ( TextUtils.isEmpty(videoUrl) ) return "";
        String ext = getFileExtension(videoUrl);
        String vType = adType == 4 ? "video" : "inter";
        return slotId + vType + "." + ext;
    }

    private String buildCachePath ( ) {
        // Reads fileName, which downloadVideo sets before the task starts; the download and
        // resolveDuration both use this same path.
        return UserApp.curApp().getFilesDir().getAbsolutePath() + File.separator +  fileName;
    }

    private void logMessage(String message) {
        DebugLog.log( "VideoView", message );
    }

    /**
     * 取消
     * */
    public void cancel() {
        // onVideoUrl checks this flag, so a parser result arriving after cancel starts no
        // download, and canRetry returns false from now on.
        this.cancelled = true;

        // videoPath is set only after a successful download, so this removes a fully cached video.
        if ( videoPath != null ) {
            File file = new File( videoPath );
            if ( file.exists() ) { file.delete(); }
        }

        if ( this.adParser != null ) { adParser.cancel(); }

        if ( VideoListenerManager.getInstance().contains( this.callbackWrapper ) ) {
            VideoListenerManager.getInstance().remove( this.callbackWrapper );
        }

        // Only a task still running is reported and interrupted; AsyncTask then skips
        // onPostExecute, so the load listener hears neither onAdLoad nor onAdFail from it.
        if ( downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING ) {
            //是否是下载视频超时的原因导致的下载任务取消
            VideoStatReporter.reportError( adType, "VIDEO_DOWNLOAD_TIMEOUT");
            downloadTask.cancel( true );
        }
    }

    /**
     * 加载视频
     * */
    public void load(VideoAdLoadListener listener) {

        // Each call counts toward the two-load limit in canRetry and replaces the listener used by
        // both the parser callback and the download task.
        loadAttempts++;
        this.loadListener = listener;

        adParser = new VastParser( new VastParser.ParseListener() {
            @Override
            public void onError(String errorType, String error) {
                // A parse failure is reported with its type and ends the load through onAdFail, so
                // no download starts.
                logMessage("errorType: " + errorType + "errorMsg: " + error);
                VideoStatReporter.reportError(adType, errorType);
                loadListener.onAdFail();
            }

            @Override
            public void onVideoUrl(String videoUrl) {
                if ( cancelled ) return;
                downloadVideo(videoUrl);
            }
        });

        // The markers VAST_PARSER and VIDEO_DOWNLOAD record how far each load got.
        VideoStatReporter.reportRotateState(adType, "VAST_PARSER");
        adParser.parse(vastUrl);
    }

    /**
     * 下载视频
     * @param videoUrl
     */
    private void downloadVideo(String videoUrl) {
        // fileName must be set before the task runs, because buildCachePath reads it on the worker
        // thread.
        fileName = buildFileName( videoUrl );
        VideoStatReporter.reportRotateState(adType, "VIDEO_DOWNLOAD");
        downloadTask = new VideoDownloadTask( loadListener, videoUrl );
        downloadTask.execute();
    }

    /** 是否还可以重试 */
    public boolean canRetry() {
        // Example: after the first load loadAttempts is 1, so a retry is allowed; after the second
        // it is 2 and this returns false.
        return !cancelled && loadAttempts< 2;
    }

    /** 是否初始化完毕 */
    public boolean isReady() {
        return ready;
    }

    public void show() {
        // Registering the wrapper with VideoListenerManager lets cancel remove it later;
        // startVideoAct reads adParser, so load must have run first.
        this.callbackWrapper = new VideoCallbackWrapper( listener );
        VideoListenerManager.getInstance().add( callbackWrapper );

        startVideoAct();
    }

    /**
     * 获取视频后缀
     * @param url
     * @return
     */
    public String getFileExtension(String url) {
        String suffix = "mp4";
        int index = url.lastIndexOf(".");
        if (index >= 0) {
            String candidate = url.substring(index + 1);
            if (candidate.indexOf('/') < 0 && candidate.indexOf('\\') < 0) {
                suffix = candidate;
            }
        }
        return suffix;
    }

    private void startVideoAct() {

        String endImageUrl = adParser.getEndImageUrl();
        String endImageTrack = adParser.getEndImageTrack();
        String clickPath = adParser.getClickThrough();

        ArrayList<ClickTracking> clickTrackers = adParser.getClickTrackings();
        ArrayList<String> clickTrackStrings = new ArrayList<>();
        for (ClickTracking item : clickTrackers) {
            clickTrackStrings.add(item.getUrl());
        }

        String errorUrl = adParser.getErrorUrl();

        ArrayList<Impression> impressions = adParser.getImpressions();
        ArrayList<TrackingEvent> trackingEvents = adParser.getTrackingEvents();
        ArrayList<String> startTrackList = new ArrayList<>();
        ArrayList<String> firstQTrackList = new ArrayList<>();
        ArrayList<String> midTrackList = new ArrayList<>();
        ArrayList<String> thirdQTrackList = new ArrayList<>();
        ArrayList<String> completeTrackList = new ArrayList<>();

        //结束图片跟踪链接作为完成的跟踪链接
        if (!TextUtils.isEmpty(endImageTrack)) {
            completeTrackList.add(endImageTrack);
        }

        //所有展示跟踪加入到start跟踪链接中
        for (Impression item : impressions) {
            startTrackList.add(item.getUrl());
        }

        for (TrackingEvent item : trackingEvents) {
            String type = item.getEvent();
            // Event names are compared exactly, case included.
            switch (type) {
                case "start":
                    startTrackList.add(item.getUrl());
                    break;
                case "firstQuartile":
                    firstQTrackList.add(item.getUrl());
                    break;
                case "midpoint":
                    midTrackList.add(item.getUrl());
                    break;
                case "thirdQuartile":
                    thirdQTrackList.add(item.getUrl());
                    break;
                // Other events (pause, mute, skip, close...) go into no list: the player fires
                // only these five.
                case "complete":
                    completeTrackList.add(item.getUrl());
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoPath);
        bundle.putString("clickPath", clickPath);
        // Seconds, set by resolveDuration during the download.
        bundle.putInt("videoDuration", videoDuration);


        bundle.putString("endImageUrl", endImageUrl);
        bundle.putString("endImageTrack", endImageTrack);
        bundle.putStringArrayList("clickTrackingUrls", clickTrackStrings);
        bundle.putStringArrayList("startTrackingUrls", startTrackList);
        bundle.putStringArrayList("firstQTrackingUrls", firstQTrackList);
        bundle.putStringArrayList("midTrackingUrls", midTrackList);
        bundle.putStringArrayList("thirdQTrackingUrls", thirdQTrackList);
        bundle.putStringArrayList("completeTrackingUrls", completeTrackList);

        bundle.putInt("adType", adType);
        bundle.putString("errorUrl", errorUrl);

        Intent intent = new Intent( context, VideoAct.class );
        intent.putExtras( bundle);
        startActivity( (Activity) context, intent );
    }

    private  int resolveDuration( ) throws IOException {
        // Uses the VAST duration when it is positive; otherwise reads the cached file's metadata,
        // which is in milliseconds. Example: 15500 ms becomes 15 by integer division. It must run
        // after the file is fully written.
        int vDuration = adParser.getDuration();
        if ( vDuration <= 0 ) {
            // VAST 中没有时长时从下载好的本地文件读取
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource( buildCachePath() );
            vDuration = Integer.parseInt( mediaMetadataRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION ) ) / 1000;
            mediaMetadataRetriever.release();
        }
        return vDuration;
    }

    public void  setListener( VideoAdCallback listener ) {
        this.listener = listener;
    }

    /**
     * doInBackground runs on a worker thread and returns a Boolean; onPostExecute receives it on
     * the main thread and updates the controller's fields.
     */
    private class VideoDownloadTask extends AsyncTask {

        private VideoAdLoadListener listener;
        private String url;

        public VideoDownloadTask( VideoAdLoadListener listener, String url ) {
            this.listener = listener;
            this.url = url;
        }

        @Override
        public Boolean doInBackground(Object... objects) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            String cachePath = buildCachePath();
            File file = new File( cachePath );

            try {

                // An earlier file for the same slot and type has the same name, so it is replaced
                // rather than reused.
                if ( file.exists() ) {
                    logMessage(" 删除旧视频 ");
                    file.delete();
                }
                file.createNewFile();

                URL url = new URL( this.url );
                URLConnection urlConnection = url.openConnection();
                inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[ 1024 ];
                int len;
                outputStream = new FileOutputStream( file );
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ( ( len = inputStream.read( buffer ) ) != -1 ) {
                    outputStream.write( buffer, 0, len );
                }
                logMessage("处理视频广告 end ");
                // Runs before true is returned, so a failure to read the duration also counts as a
                // failed download.
                videoDuration = resolveDuration( );
                return true;
            } catch ( Exception e ) {
                // Any exception, including one from resolveDuration, removes the partial file and
                // yields false.
                if ( file.exists() ) { file.delete(); }
                logMessage("处理视频广告错误： " + e.getMessage());
                return false;
            } finally {
                // Errors on close are only logged and do not change the returned result.
                try {
                    if ( inputStream != null ) { inputStream.close(); }
                    if ( outputStream != null ) {
                    outputStream.close();
                    }
                } catch ( Exception e ) {
                    logMessage("IO流关闭错误 " + e.getMessage());
                }

            }
        }

        @Override
        public void onPostExecute( Object result ) {

            if ( (boolean) result ) {
                // ready and videoPath are set only here, on success.
                videoPath = buildCachePath();
                ready = true;
                listener.onAdLoad();
            } else {
                // The failing URL is reported with the error type before the listener is told of
                // the failure.
                VideoStatReporter.reportErrorWithUrl(adType, "VIDEO_DOWNLOAD_ERROR", url );
                listener.onAdFail();
            }

        }
    }

    public static void startActivity ( Activity activity, Intent intent ) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without starting anything.
        if ( intent == null ) {
            return;
        }

        activity.startActivity( intent );
    }

}
