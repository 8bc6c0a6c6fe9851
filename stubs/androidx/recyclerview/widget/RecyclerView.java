// Stand-in for androidx.recyclerview.widget.RecyclerView: a LinearLayout that creates and binds one holder per item
// and lays them out as its layout manager says (rows of spanCount for a grid); no scrolling, no recycling.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private LayoutManager layout;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; with no recycling the flag has no effect here.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * Ignored; items are never animated, whatever animator is given.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        bind();
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        bind();
    }

    /**
     * Builds a holder for every item at once each time the adapter or layout manager is set, while
     * the library creates holders only for visible items and reuses them as it scrolls.
     */
    @SuppressWarnings("unchecked")
    private void bind() {
        removeAllViews();
        if (adapter == null) return;
        int span = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).spanCount : 0;
        setOrientation(layout instanceof LinearLayoutManager ? ((LinearLayoutManager) layout).orientation : VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            if (span == 0) {
                addView(holder.itemView);
                continue;
            }
            if (i % span == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            LayoutParams lp = new LayoutParams((MarginLayoutParams) holder.itemView.getLayoutParams());
            lp.width = 0;
            lp.weight = 1;
            row.addView(holder.itemView, lp);
        }
    }

    public static class Adapter<VH extends ViewHolder> {
        public int getItemCount() {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        public void onBindViewHolder(VH holder, int position) {
        }
    }

    public static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
