package ad.video;

/**
 * 视频广告加载回调接口
 */
public interface VideoAdLoadListener {
    /**
     * 视频广告下载成功
     */
    void onAdLoad();

    /**
     * 视频广告加载失败
     */
    void onAdFail();
}
