/*
 * Shows the locally stored denied hosts grouped by category and syncs them from a server. A tap on
 * the sync image posts the stored lastUpdate value. The parsed response goes to an AsyncTask that,
 * off the main thread, either replaces every stored row or merges rows by id, and reports progress
 * in a notification. When the task ends it stores the server's lastUpdate and the local sync time,
 * then refreshes the list through the static updateList. Views, the adapter, the context and the
 * syncInProgress flag are static so updateList and the inner task can reach them, which means
 * onViewCreated must have run before a sync or updateList uses them.
 */
package com.elrolix.search.demoservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.elrolix.search.app.DeniedHosts;
import com.elrolix.search.app.R;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onViewCreated; the inner task and the static methods use it for preferences, toasts,
     * strings and notifications.
     */
    public static Context context;
    public static TextView lastSyncText;
    static ImageView syncDeniedHostsImage;
    static ProgressBar syncProgress;
    static DeniedHostsAdapter adapter;
    static ArrayList<DeniedHosts> deniedHostsAsCategories;
    RecyclerView categoriesRecycler;
    FabSpeedDial fabSpeedDial;
    /**
     * Set true by each progress update of the insert task and false when the task ends;
     * onViewCreated reads it to show the spinner instead of the sync image when the view is
     * rebuilt during a sync.
     */
    public static Boolean syncInProgress = false;
    /**
     * Form body of the sync POST; getParams writes the lastUpdate key into it each time the
     * request asks for its parameters.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Default sync endpoint, used only when no syncUrl preference is stored.
     */
    String syncUrl = "http://203.0.113.10/SafeKid/web/api/denied-hosts/sync-list";
    /**
     * Server-side sync point, mirrored from the lastUpdate preference; a value of 0 makes the
     * insert task wipe and reload the whole table.
     */
    static int lastUpdate = 0;
    private String mParam1;
    private String mParam2;
    private HostsFragment.OnFragmentInteractionListener mListener;

    public HostsFragment() {
        // Required empty public constructor
    }

    public static HostsFragment newInstance() {
        HostsFragment fragment = new HostsFragment();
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
        return inflater.inflate(R.layout.fragment_hosts, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The category query runs on the main thread before the views are set up, and its result
        // seeds the adapter below.
        deniedHostsAsCategories = getCategories();
        context = getContext();
        lastSyncText = view.findViewById(R.id.last_sync_text);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastUpdate = preferences.getInt("lastUpdate", 0);
        // localLastUpdate is stored in seconds (see onPostExecute), hence the multiplication by
        // 1000 below; 0 means no sync has finished yet, so the label shows dashes.
        Long localLastUpdate = preferences.getLong("localLastUpdate", 0);
        String dateFormatted;
        if (localLastUpdate != 0) {
            // For example, a stored 60 becomes 60000 ms, one minute after the epoch.
            Date date = new java.util.Date(localLastUpdate * 1000L);
            SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy HH:mm:ss");
            dateFormatted = f.format(date);
        }else {
            dateFormatted = "---";
        }
        if (lastSyncText != null) {
            lastSyncText.setText(getString(R.string.last_sync) + dateFormatted);
        }

        syncDeniedHostsImage = view.findViewById(R.id.sync_deniedhosts_image);
        syncDeniedHostsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncDeniedHosts();
            }
        });
        syncProgress = view.findViewById(R.id.sync_progress);
        // If the view is recreated while the task is still inserting, the spinner stays; otherwise
        // any leftover progress notification with the task's id 3434 is removed.
        if (syncInProgress) {
            syncDeniedHostsImage.setVisibility(View.GONE);
            syncProgress.setVisibility(View.VISIBLE);
        }else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(3434);
            syncDeniedHostsImage.setVisibility(View.VISIBLE);
            syncProgress.setVisibility(View.GONE);
        }
        categoriesRecycler = view.findViewById(R.id.categories_recycler);
        categoriesRecycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DeniedHostsAdapter(deniedHostsAsCategories);
        categoriesRecycler.setAdapter(adapter);

        fabSpeedDial = view.findViewById(R.id.floatingMenu);

        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.add:
                        HostsFragment.this.addHost();
                        break;
                    case R.id.edit:
                        HostsFragment.this.editHost();
                        break;
                    case R.id.log:
                        HostsFragment.this.goToLog();
                        break;
                }
                return false;
            }
        });
        super.onViewCreated(view, savedInstanceState);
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

    public void goToLog() {
        Intent intent = new Intent(getActivity(), LogActivity.class);
        startActivity(intent);
    }

    /**
     * count(*) with group by category returns one row per category, so each DeniedHosts here
     * stands for a category and carries one row's id and url plus the host count as CATCOUNT. The
     * cast requires the returned list to be an ArrayList, or it throws ClassCastException.
     */
    public static ArrayList<DeniedHosts> getCategories() {
        List<DeniedHosts> deniedHostsAsCat = DeniedHosts.findWithQuery(DeniedHosts.class, "Select id,url,category,count(*) as CATCOUNT from denied_hosts group by category");
        return (ArrayList<DeniedHosts>) deniedHostsAsCat;
    }

    public void addHost() {
        Intent intent = new Intent(getActivity(), HostActivity.class);
        startActivity(intent);
    }

    public void editHost() {
        Intent intent = new Intent(getActivity(), EditHostActivity.class);
        startActivity(intent);
    }

    /**
     * Called when the insert task finishes and when the request fails: it re-queries the
     * categories into the existing adapter, reloads lastUpdate and restores the sync image. The
     * static views are used without null checks, so onViewCreated must have run at least once.
     */
    public static void updateList(Context context) {
        if (adapter != null) {
            adapter.deniedCategories = getCategories();
            adapter.notifyDataSetChanged();
        }
        lastUpdate = PreferenceManager.getDefaultSharedPreferences(context).getInt("lastUpdate", 0);
        syncDeniedHostsImage.setVisibility(View.VISIBLE);
        syncProgress.setVisibility(View.GONE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void syncDeniedHosts() {
        // The default here is nonzero, unlike the 0 read in onViewCreated. With nothing stored,
        // the task therefore merges rows unless the server returns a smaller lastUpdate.
        lastUpdate = PreferenceManager.getDefaultSharedPreferences(context).getInt("lastUpdate", 1111111111);
        Toast.makeText(context, getString(R.string.sync_started) + lastUpdate, Toast.LENGTH_SHORT).show();

        final MySingleton singleton = MySingleton.getInstance(context);
        lastSyncText.setText(getString(R.string.sync_in_progress));
        syncDeniedHostsImage.setVisibility(View.GONE);
        syncProgress.setVisibility(View.VISIBLE);
        // Posts the form params and parses the body into SyncDeniedHosts. A non-null response is
        // handed to InsertDataOperation; a null one only restores the sync image.
        GsonRequest request = new GsonRequest<SyncDeniedHosts>(
                // the preference syncUrl points the sync at another server
                PreferenceManager.getDefaultSharedPreferences(context).getString("syncUrl", syncUrl),
                Request.Method.POST,
                SyncDeniedHosts.class,
                null,
                params,
                new Response.Listener<SyncDeniedHosts>() {
                    @Override
                    public void onResponse(SyncDeniedHosts response) {
                        if (response != null) {
                            new InsertDataOperation().execute(response);
                        } else {
                            syncDeniedHostsImage.setVisibility(View.VISIBLE);
                            syncProgress.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // updateList refreshes from local data and puts the sync image back in place of
                // the spinner after the failure.
                updateList(context);
                Toast.makeText(context, context.getString(R.string.sync_failed_check_connection), Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Filled at send time, so the lastUpdate read at the top of syncDeniedHosts is the
                // value sent; because params is a shared field, the key is overwritten on each
                // sync.
                params.put("lastUpdate", String.valueOf(lastUpdate));
                return params;
            }
        };

        singleton.addToRequestQueue(request);
    }

    /**
     * Writes one sync response into the denied_hosts table off the main thread and returns the
     * server's lastUpdate so that onPostExecute can store it.
     */
    private class InsertDataOperation extends AsyncTask<SyncDeniedHosts, Integer, Integer> {
        /**
         * Built when the task is constructed on the main thread in onResponse, from the static
         * context.
         */
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(SyncDeniedHosts... response) {
            Gson gson = new Gson();
            DeniedHosts[] urls;
            // data is a JSON array that Gson maps to DeniedHosts. A null data or a null parse
            // result skips all writes, but the response's lastUpdate is still returned.
            if (response[0].data != null) {
                urls = gson.fromJson(response[0].data, DeniedHosts[].class);
                if (urls != null) {
                    // Full replace when nothing was synced before or the server's lastUpdate is
                    // older than the local one. For example, local 500 with server 400 wipes and
                    // reloads, while server 600 merges by id.
                    if ((lastUpdate == 0) || (response[0].lastUpdate < lastUpdate)) {
                        List<DeniedHosts> existUrls = DeniedHosts.listAll(DeniedHosts.class);
                        for (DeniedHosts existUrl : existUrls) {
                            existUrl.delete();
                        }
                        for (int i = 0; i < urls.length; i++) {
                            // Progress is published before each save, so the last report for n
                            // rows is (n-1)/n.
                            publishProgress(i, urls.length);
                            urls[i].save();
                        }
                    } else {
                        for (int i = 0; i < urls.length; i++) {
                            DeniedHosts url = urls[i];
                            String s = String.valueOf(urls[i].getId());
                            // Looks up the row by the id the server sent. Exactly one match is
                            // updated in place, no match is inserted, and more than one match is
                            // left unchanged.
                            List<DeniedHosts> existUrl = DeniedHosts.findWithQuery(DeniedHosts.class, "Select * from denied_hosts where id = " + s);
                            if (existUrl.size() == 1) {
                                DeniedHosts oldUrl = existUrl.get(0);
                                oldUrl.setAccess(url.access);
                                oldUrl.setCategory(url.category);
                                oldUrl.setUrl(url.url);
                                oldUrl.save();
                            } else if (existUrl.size() == 0) {
                                url.save();
                            }
                            publishProgress(i, urls.length);
                        }
                    }
                }
            }
            // Returned even when no rows were written, so the stored sync point still advances.
            return response[0].lastUpdate;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // isAdded guards getString, which needs an attached fragment; the flag below is set
            // either way.
            if (isAdded()) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "");
                builder.setContentTitle(getString(R.string.url_sync))
                        .setContentText(getString(R.string.sync_in_progress))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_LOW);
                int PROGRESS_MAX = 100;
                // Integer division: row 3 of 8 gives 3*100/8 = 37 percent.
                int PROGRESS_CURRENT = values[0] * PROGRESS_MAX / values[1];
                builder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
                notificationManager.notify(3434, builder.build());
            }
            syncInProgress = true;
        }

        @Override
        protected void onPostExecute(Integer result) {
            SharedPreferences.Editor editor = preferences.edit();
            // Saved before the isAdded check, so the sync point is kept even if the fragment has
            // been detached.
            editor.putInt("lastUpdate", result);
            editor.apply();
            syncInProgress = false;
            if (isAdded()) {
                Toast.makeText(context, getString(R.string.sync_complete) + result, Toast.LENGTH_SHORT).show();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "");
                builder.setContentText(getString(R.string.sync_complete)).setProgress(0, 0, false).setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_LOW);
                notificationManager.notify(3434, builder.build());
                HostsFragment.updateList(context);

                // Uses the same pattern as onViewCreated, which rebuilds this label later from the
                // seconds value stored below.
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy HH:mm:ss");
                String dateFormatted = f.format(date);

                Long localLastUpdate = System.currentTimeMillis() / 1000;
                editor.putLong("localLastUpdate", localLastUpdate);
                editor.apply();
                if (lastSyncText != null) {
                    lastSyncText.setText(getString(R.string.last_sync) + dateFormatted);
                }
            }
        }
    }
}
