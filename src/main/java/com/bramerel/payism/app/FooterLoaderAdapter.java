package com.bramerel.payism.app;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter whose rows come from the subclass, followed by a progress row while
 * showLoading(true) is set. Subclasses build and bind the item rows through the three abstract
 * methods; the footer row is handled here.
 */
public abstract class FooterLoaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADER = 2;

    /**
     * The footer's id; subclasses use row positions as ids, so it cannot clash with them.
     */
    private static final long LOADER_ID = Long.MAX_VALUE;

    protected LayoutInflater mInflater;

    private List<T> items;
    private boolean loading;

    public FooterLoaderAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent);

    public abstract void bindYourViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract long getYourItemId(int position);

    /**
     * The list is kept by reference; call notifyDataSetChanged after changing it.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Turns the footer progress row on or off; call notifyDataSetChanged afterwards.
     */
    public void showLoading(boolean loading) {
        this.loading = loading;
    }

    private int getItemsSize() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        return getItemsSize() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (loading && position == getItemsSize()) {
            return VIEW_TYPE_LOADER;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            return LOADER_ID;
        }
        return getYourItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            progressBar.setIndeterminate(true);
            frame.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new LoaderViewHolder(frame);
        }
        return getYourItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind; item rows are bound by the subclass.
        if (!(holder instanceof LoaderViewHolder)) {
            bindYourViewHolder(holder, position);
        }
    }

    private static class LoaderViewHolder extends RecyclerView.ViewHolder {
        LoaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
