/*
 * Shows a list of sticker drawable ids in a two-column grid and passes the tapped id to the host
 * activity as onMrsSantaStickerSelected. setStickers stores the list in a field and in the
 * arguments Bundle. onViewCreated hands that list to a StickerAdapter with this fragment as its
 * selection listener, so a tap runs from the adapter through onStickerSelected to the host, which
 * is taken in onAttach and dropped in onDetach.
 */
package com.km.santamoments.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.santamoments.R;
import com.km.santamoments.adapter.StickerAdapter;
import com.km.santamoments.utils.StickerSelectionListener;

import java.util.ArrayList;

public class StickerFragmentD extends Fragment implements StickerSelectionListener {

    /**
     * The host activity must implement this, because onAttach casts to it and throws
     * ClassCastException otherwise.
     */
    public interface StickerListenerD { void onMrsSantaStickerSelected(int res); }

    private View rootView;
    private StickerListenerD listener;

    private ArrayList<Integer> stickers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stickers, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is read only here. A later setStickers call does not reach the adapter already
        // set. A fragment the system recreates without setStickers takes the list from its
        // arguments.
        if (stickers == null && getArguments() != null) {
            stickers = getArguments().getIntegerArrayList("stickers");
        }
        RecyclerView recyclerView = view.findViewById(R.id.rv_stickers);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new StickerAdapter(getContext(), this, stickers));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        this.listener = (StickerListenerD) activity;
        super.onAttach(activity);
    }

    /**
     * Works only between onAttach and onDetach, since listener is null outside that span.
     */
    @Override
    public void onStickerSelected(int resId) {
        listener.onMrsSantaStickerSelected(resId);
    }

    public void setStickers(ArrayList<Integer> stickers) {
        this.stickers=stickers;
        // A new Bundle replaces any earlier arguments. setArguments must run before the fragment's
        // state is saved, so call this before adding the fragment.
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList("stickers", stickers);
        setArguments(arguments);
    }

    public void setCategories(String[] categories) {
    }
}
