/*
 * Forwards every ad video event to a wrapped VideoAdCallback. The wrapped callback may be null,
 * which turns each call into a no-op, so callers can always use a wrapper.
 */
package callback;

import ad.video.VideoAdCallback;

/**
 * 视频播放页回调的包装：转发给广告的回调，回调为空时不做处理
 */
public class VideoCallbackWrapper implements VideoAdCallback {

    /**
     * May be null. Each method checks it before forwarding, so a wrapper around null never throws.
     */
    private final VideoAdCallback callback;

    public VideoCallbackWrapper(VideoAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDisplay() {
        if (callback != null) callback.onDisplay();
    }

    @Override
    public void onShowError() {
        if (callback != null) callback.onShowError();
    }

    @Override
    public void onClick() {
        if (callback != null) callback.onClick();
    }

    @Override
    public void onComplete() {
        if (callback != null) callback.onComplete();
    }

    @Override
    public void onClose() {
        if (callback != null) callback.onClose();
    }

    @Override
    public void onReward() {
        if (callback != null) callback.onReward();
    }
}
