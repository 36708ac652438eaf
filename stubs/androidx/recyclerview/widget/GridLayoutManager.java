// Stand-in for AndroidX GridLayoutManager (androidx.recyclerview, not served on Maven Central here):
// own small code; it only carries the span count that the RecyclerView stand-in lays out by.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        // Unlike AndroidX, accepts counts below 1.
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
