/*
 * Puts an equal pixel gap around each RecyclerView item without doubling it between neighbours,
 * because the trailing gap goes only on the last item. The layout manager decides the direction;
 * anything but a horizontal LinearLayoutManager is treated as vertical.
 */
package com.pritario.app.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same gap (in pixels) around every item and between neighbours: each item gets the gap
 * before it, and the last one also after it.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public EqualSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // With spacing 8, each item in a horizontal row of three gets 8 on its left, top and
            // bottom, and only the third gets 8 on its right.
            outRect.set(spacing, spacing, last ? spacing : 0, spacing);
        } else {
            outRect.set(spacing, spacing, spacing, last ? spacing : 0);
        }
    }
}
