/*
 * Holds one RecyclerView whose layout manager, adapter and optional item decoration may be
 * supplied before or after its view exists. Calls made before onCreateView park the values in
 * fields that onCreateView applies; calls made afterwards go straight to the live RecyclerView.
 */
package it.fendanex.mycity.controllers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;

public class ListFragment extends Fragment{


    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    RecyclerView.ItemDecoration itemDecoration;


    public static ListFragment newInstance(){
        return new ListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = v.findViewById(R.id.fragment_list_recyclerview);
        // Pending values are applied only when both manager and adapter were given; a stored
        // decoration is added only alongside them.
        if(layoutManager != null && adapter != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            if(itemDecoration != null){
                recyclerView.addItemDecoration(itemDecoration);
            }
        }
        return v;
    }

    public void initRecyclerview(RecyclerView.LayoutManager manager, RecyclerView.Adapter adapter){
        // Once the view exists, values go straight to the RecyclerView and the pending fields are
        // left as they were.
        if(recyclerView != null) {
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }else{
            layoutManager = manager;
            this.adapter = adapter;
        }
    }

    public void initRecyclerview(RecyclerView.LayoutManager manager, RecyclerView.Adapter adapter, RecyclerView.ItemDecoration itemDecoration){
        if(recyclerView != null) {
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            // On this path each call adds one more decoration, since addItemDecoration appends
            // rather than replaces.
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            layoutManager = manager;
            this.adapter = adapter;
            this.itemDecoration = itemDecoration;
        }

    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Needs the view to exist; before onCreateView recyclerView is null.
     */
    public void addDecoration(RecyclerView.ItemDecoration itemDecoration){
        recyclerView.addItemDecoration(itemDecoration);
    }


}
