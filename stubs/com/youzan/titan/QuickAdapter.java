// Stand-in for youzan Titan's QuickAdapter (com.youzan.titan): only the members the app calls.
// One row layout; setData keeps the caller's list (rows read it live) and redraws.
package com.youzan.titan;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.youzan.titan.holder.AutoViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickAdapter<T> extends RecyclerView.Adapter<AutoViewHolder> {
    private final int layoutId;
    private List<T> data = new ArrayList<>();

    public QuickAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** Shows this list (null shows nothing); later changes to it show after a notify. */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /** Fills one row; subclasses call super first. */
    public void bindView(AutoViewHolder holder, int position, T model) {
    }

    @NonNull
    @Override
    public AutoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AutoViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AutoViewHolder holder, int position) {
        bindView(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
