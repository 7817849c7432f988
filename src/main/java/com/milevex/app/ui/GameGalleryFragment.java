/*
 * Shows one game from the local Game table. The hosting activity supplies the item_id through
 * OnFragmentInteractionListener, and onCreateView looks it up and fills in the name and thumbnail.
 * The host must implement that interface, since onAttach casts the context to it.
 */
package com.milevex.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.app.R;
import com.milevex.app.db.DbHelper;
import com.milevex.app.db.dao.Game;
import com.milevex.app.db.dao.GameDao;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the game that the activity names, as the local database holds it.
 */
public class GameGalleryFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        long getGame_id();
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_gallery, container, false);
        TextView name = (TextView) view.findViewById(R.id.gallery_name);
        List<Game> games = DbHelper.getInstance().getDaoSession().getGameDao().queryBuilder()
                .where(GameDao.Properties.Item_id.eq(mListener.getGame_id())).list();
        // An item_id with no stored row leaves the query empty; the view then shows the no-game
        // text and no thumbnail is requested.
        if (games.isEmpty()) {
            name.setText(R.string.gallery_no_game);
        } else {
            name.setText(games.get(0).getName());
            // Only the first match is used; Picasso fetches the thumbnail in the background and
            // sets it on the image view.
            Picasso.with(getActivity()).load(games.get(0).getThumbnail())
                    .into((ImageView) view.findViewById(R.id.gallery_thumb));
        }
        return view;
    }
}
