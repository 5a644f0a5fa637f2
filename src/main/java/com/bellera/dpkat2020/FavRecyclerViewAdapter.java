/*
 * Shows the stored favourites as song rows by reusing RecyclerViewAdapter's SongViewHolder and the
 * song_item layout, so favourite rows look and respond like the main list. The adapter keeps the
 * caller's list reference rather than a copy. getItemCount and onBindViewHolder read that list on
 * each call, so the caller edits it and then notifies the adapter.
 */
package com.bellera.dpkat2020;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The favourites list: a song row per favourite; a tap hands the favourite to the listener.
 */
public class FavRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.SongViewHolder> {
    private Context context;
    private List<songsItem> favList;
    private RecyclerViewAdapter.OnSongClickListener listener;

    FavRecyclerViewAdapter(Context context, List<songsItem> favList, RecyclerViewAdapter.OnSongClickListener listener) {
        this.context = context;
        this.favList = favList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return favList.size();
    }

    @NonNull
    @Override
    public RecyclerViewAdapter.SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewAdapter.SongViewHolder(
                LayoutInflater.from(context).inflate(R.layout.song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapter.SongViewHolder holder, int position) {
        // Each bind sets a new click handler, so a recycled row hands the listener the song now at
        // this position.
        holder.bind(favList.get(position), listener);
    }
}
