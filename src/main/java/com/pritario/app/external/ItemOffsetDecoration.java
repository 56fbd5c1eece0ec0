/*
 * Adds a fixed pixel gap around every RecyclerView item, read once from a dimension resource in
 * the constructor.
 */
package com.pritario.app.external;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same offset on every side of each item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int itemOffset;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        itemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Neighbouring items each add the offset, so with 8 px the gap between two items is 16 px
        // while the list edges get 8 px.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
