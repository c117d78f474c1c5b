/*
 * Shows each stored App record in a searchable list and lets the user lock or unlock it. When the
 * view is created, every stored record is resolved again through the package manager into a new
 * App object, with its access flag copied over and forced to 1 for the settings package. The same
 * objects go into both lists handed to the adapter. The check callbacks write the new flag to
 * stored rows and refresh the list, and the search bar sends every query change to the adapter's
 * filter with both lists.
 */
package com.elrolix.search.demoservice;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrolix.search.app.App;
import com.elrolix.search.app.R;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    RecyclerView recyclerView;
    ArrayList<App> applications;
    ArrayList<App> checkedApps;
    SearchView searchView;
    /**
     * Static, so the callbacks below reach the adapter built by the most recent onViewCreated.
     */
    static RecyclerAdapter adapter;
    ImageView closeButton;

    public AppsFragment() {
        // Required empty public constructor
    }

    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.apps_recycler);
        searchView = view.findViewById(R.id.search_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        applications = new ArrayList<>();
        SettingsActivity.refresh(getContext());
        searchView.setIconified(false);
        view.requestFocus();

        closeButton = searchView.findViewById(R.id.search_close_btn);


        checkedApps = new ArrayList<>();
        // Builds an explicit intent for each record's package and class and resolves it. A new App
        // is then made from the package manager and that ResolveInfo, so only the access flag
        // comes from the stored record.
        for (App app : App.<App>listAll(App.class)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(app.getPackagename(), app.getClassname()));
            ResolveInfo ri = getContext().getPackageManager().resolveActivity(intent, 0);
            App resolvedApp = new App(getContext().getPackageManager(), ri);
            // Settings is always unlocked
            if (app.getAccess() == 1 || app.getPackagename().equals("com.android.settings")) {
                resolvedApp.setAccess(1);
            } else {
                resolvedApp.setAccess(0);
            }
            // The same object goes into both lists, so a change to one element shows up in both.
            checkedApps.add(resolvedApp);
            applications.add(resolvedApp);
        }



        adapter = new RecyclerAdapter(getContext().getPackageManager(), applications, checkedApps, getContext(), new RecyclerAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(App item) {
                // Doubling single quotes lets the package name sit inside the quoted literal, so
                // a'b becomes a''b.
                String packageName = item.getPackagename().replaceAll("'","''");
                // Matches every stored row with this package name, so several classes from one
                // package are all unlocked together. The toast reports how many rows changed. The
                // in-memory lists are not touched here.
                List<App> applist = App.find(App.class, "packagename = '" + packageName + "'");
                for (App app : applist) {
                    app.setAccess(1);
                    app.save();
                }
                Toast.makeText(getContext(), applist.size() + " " + getString(R.string.app_is_unlocked), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onItemUncheck(App item) {
                // Mirrors onItemCheck but stores access 0 on every row of the package.
                String packageName = item.getPackagename().replaceAll("'","''");
                List<App> applist = App.find(App.class, "packagename = '" + packageName + "'");
                for (App app : applist) {
                    app.setAccess(0);
                    app.save();
                }
                Toast.makeText(getContext(), applist.size() + " " + getString(R.string.app_is_locked), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }
        }
        );

        recyclerView.setAdapter(adapter);


        // Clears the query without submitting it. SearchView then fires onQueryTextChange, which
        // filters again with an empty string.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
            }
        });



        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {


                // filter recycler view when query submitted
                adapter.filter(s, applications, checkedApps);

                // Returning false leaves SearchView to carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // filter recycler view when text is changed
                adapter.filter(s, applications, checkedApps);
                return false;
            }
        });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
