package com.milevex.app.db;

import com.milevex.app.db.dao.Game;

/**
 * One cell of a grid row: a game with its download status and progress. The cell's game id is
 * its game's item_id.
 */
public class RowGame {
    private long game_id;
    private Game game;
    private int status;
    private int progress;

    public long getGame_id() {
        return game_id;
    }

    public void setGame_id(long game_id) {
        this.game_id = game_id;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
        this.game_id = game.getItem_id();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
