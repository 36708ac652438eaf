/*
 * Keeps registered video callbacks in registration order, guarded by the instance lock. Re-adding
 * a callback moves it to the end, which makes it the last.
 */
package manager;

import callback.VideoCallbackWrapper;

import java.util.ArrayList;

/**
 * 已注册的视频回调；播放页使用最后注册的一个
 */
public class VideoListenerManager {

    private static final VideoListenerManager INSTANCE = new VideoListenerManager();

    private final ArrayList<VideoCallbackWrapper> wrappers = new ArrayList<>();

    public static VideoListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(VideoCallbackWrapper wrapper) {
        // Removing first keeps each wrapper listed once. Matching uses the wrapper's equals.
        wrappers.remove(wrapper);
        wrappers.add(wrapper);
    }

    public synchronized boolean contains(VideoCallbackWrapper wrapper) {
        return wrappers.contains(wrapper);
    }

    public synchronized void remove(VideoCallbackWrapper wrapper) {
        wrappers.remove(wrapper);
    }

    /** 最后注册的回调，没有时为 null */
    public synchronized VideoCallbackWrapper getLast() {
        return wrappers.isEmpty() ? null : wrappers.get(wrappers.size() - 1);
    }
}
