/*
 * Sends video ad errors and load-step markers to StatisticManager, all under the event name
 * ortb_video_data and keyed by ad type. Error events carry the error type and, when it is
 * non-empty, the failing URL.
 */
package ad.video;

import android.text.TextUtils;

import com.common.common.statistic.StatisticManager;

import java.util.HashMap;

/**
 * 视频广告统计
 */
public class VideoStatReporter {

    public static void reportError ( int videoAdType, String errorType ) {
        // Passing an empty URL leaves the video_error_url key out.
        reportErrorWithUrl( videoAdType, errorType, "" );
    }

    public static void reportErrorWithUrl( int videoAdType, String errorType, String errorUrl ) {
        HashMap<String, Object> map = new HashMap<>( 4 );
        map.put( "video_ad_type", videoAdType );
        map.put( "video_error_type", errorType );
        // A null or empty URL is omitted rather than sent blank.
        if( !TextUtils.isEmpty( errorUrl ) ) map.put( "video_error_url", errorUrl );
        StatisticManager.onEvent( "ortb_video_data", map, 1 );
    }

    public static void reportRotateState( int videoAdType, String rotateState ) {
        HashMap<String, Object> map = new HashMap<>( 2 );
        map.put( "video_ad_type", videoAdType );
        map.put( "video_rotate_state", rotateState );
        StatisticManager.onEvent( "ortb_video_data", map, 1 );
    }

}
