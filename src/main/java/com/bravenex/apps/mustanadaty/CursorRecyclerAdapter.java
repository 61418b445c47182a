/*
 * Feeds a RecyclerView from a Cursor. The item count is the cursor's row count, or zero when the
 * cursor is null. Binding moves the cursor to the row's position before the subclass fills the
 * holder.
 */
package com.bravenex.apps.mustanadaty;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/** A RecyclerView adapter over the rows of a cursor. */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A subclass that kept the cursor would find it moved by the next bind, so it should read
        // the row here.
        mCursor.moveToPosition(position);
        onBindViewHolderCursor(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }
}
