// Stand-in for SwipeOpenItemTouchHelper (alex-townsend), which no registry serves.
package atownsend.swipeopenhelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeOpenItemTouchHelper extends ItemTouchHelper {
    public SwipeOpenItemTouchHelper(SimpleCallback callback) {
        super(callback);
    }

    // A row follows the finger and slides back on release; it is never swiped away.
    public static class SimpleCallback extends ItemTouchHelper.SimpleCallback {
        public SimpleCallback(int swipeDirs) {
            super(0, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            // No swipe can reach these thresholds, so rows never stay open, unlike the library,
            // which holds a swiped row open.
            return Float.MAX_VALUE;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Float.MAX_VALUE;
        }
    }
}
