/*
 * Pools spare views by view type, one deque per type: addRecycledView pushes to the front and
 * getRecycledView pops the most recent view, or null when that pool is empty.
 */
package jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders;

import android.view.View;

import java.util.ArrayDeque;

public class Recycler {

    private ArrayDeque<View>[] views;

    public Recycler(int viewTypeCount) {
        // viewType must lie in 0 to viewTypeCount - 1.
        views = new ArrayDeque[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            views[i] = new ArrayDeque<View>();
        }
    }

    public void addRecycledView(View recycledView, int viewType) {
        views[viewType].addFirst(recycledView);
    }

    public View getRecycledView(int viewType) {
        View v = views[viewType].pollFirst();
        return v;
    }
}
