/*
 * Base RecyclerView adapter for grids of MediaInfoBean items. It holds a context, an inflater, the
 * data list and three optional click callback interfaces for subclasses to use. Its own
 * onCreateViewHolder and onBindViewHolder do no work, so a subclass must supply the view holders
 * and the binding.
 */
package com.aldavio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.aldavio.bean.MediaInfoBean;
import com.aldavio.utils.ESLog;

import java.util.ArrayList;

public class MediaInfoGridViewBaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public Context context;
    public ArrayList<MediaInfoBean> listDatas;
    public LayoutInflater mInflater;
    public OnViewClickListener onViewClickListener;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    /**
     * Full constructor: stores the context and list through init, then keeps the view-click
     * callback.
     */
    public MediaInfoGridViewBaseAdapter(Context context, ArrayList<MediaInfoBean> listDatas, OnViewClickListener onViewClickListener) {
        init(context, listDatas);
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Passes the listDatas field, which has not been set yet, so a subclass using this constructor
     * must supply its own data and item count.
     */
    public MediaInfoGridViewBaseAdapter(Context context) {
        init(context, listDatas);
    }

    /**
     * Creates the inflater from the given context.
     */
    void init(Context context, ArrayList<MediaInfoBean> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null; subclasses are expected to override this.
        return (T) null;
    }

    @Override
    public void onBindViewHolder(T holder, final int position) {

    }

    @Override
    public int getItemCount() {
        // Logs the size on every call, and every call reads listDatas.
        ESLog.e("getItemCount:GridBase"+listDatas.size());
        return listDatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnViewClickListener {
        void onViewClick(int view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

}
