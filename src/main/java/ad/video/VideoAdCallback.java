package ad.video;

/**
 * 视频广告回调接口
 */
public interface VideoAdCallback {

    /**
     * 广告开始播放
     */
    void onDisplay();

    /**
     * 播放失败
     */
    void onShowError();

    /**
     * 触发点击事件
     */
    void onClick();

    /**
     * 广告播放完毕
     */
    void onComplete();

    /**
     * 广告关闭时触发
     */
    void onClose();

    /**
     * 激励视频奖励发放
     */
    void onReward();
}
