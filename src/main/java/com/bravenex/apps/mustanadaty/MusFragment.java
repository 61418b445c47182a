/*
 * Shows every document row as a vertical list. The view is a RecyclerView built in code and filled
 * by MusCursorAdapter. The adapter reads the cursor from MusDataSource.getAllMusData once, when
 * the view is created.
 */
package com.bravenex.apps.mustanadaty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The documents list: every row of mustable. */
public class MusFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new MusCursorAdapter(new MusDataSource(getActivity()).getAllMusData()));
        return list;
    }
}
