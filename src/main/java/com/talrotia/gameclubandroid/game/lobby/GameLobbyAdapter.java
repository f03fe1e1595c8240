/*
 * Feeds the lobby's RecyclerView one row per GameList entry, inflating recycler_game_row and
 * filling in each row's name and icon. Icons go through the Glide RequestManager passed in, which
 * ties image loads to its owner's lifecycle.
 */
package com.talrotia.gameclubandroid.game.lobby;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.talrotia.gameclubandroid.R;
import com.talrotia.gameclubandroid.ViewModel.GameList;

import java.util.List;

/**
 * One cell per game of the lobby: its icon, loaded by Glide, and its name.
 */
public class GameLobbyAdapter extends RecyclerView.Adapter<GameLobbyAdapter.ViewHolderGame> {
    private List<GameList> gameList;
    private final RequestManager glide;

    public GameLobbyAdapter(List<GameList> gameList, RequestManager glide) {
        this.gameList = gameList;
        this.glide = glide;
    }

    /**
     * Only swaps the list reference; rows on screen change once the adapter is notified, for
     * example with notifyDataSetChanged.
     */
    public void UpdateData(List<GameList> gameList) {
        this.gameList = gameList;
    }

    @NonNull
    @Override
    public ViewHolderGame onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_game_row, parent, false);
        return new ViewHolderGame(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGame holder, int position) {
        GameList item = gameList.get(position);
        holder.gameName.setText(item.gamename);
        // Loading into a recycled holder's ImageView replaces that view's earlier request, so a
        // fast scroll does not leave an old icon in place.
        glide.load(item.game_icon_url).into(holder.gameIcon);
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    static class ViewHolderGame extends RecyclerView.ViewHolder {
        final ImageView gameIcon;
        final TextView gameName;

        ViewHolderGame(View itemView) {
            super(itemView);
            gameIcon = itemView.findViewById(R.id.gameIcon);
            gameName = itemView.findViewById(R.id.gameName);
        }
    }
}
