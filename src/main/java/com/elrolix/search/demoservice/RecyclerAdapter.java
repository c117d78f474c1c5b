/*
 * Backs the app list: the adapter holds its own copy of the rows to show, binds each row from that
 * copy, and reports switch changes to the owner through OnItemCheckListener after setting the
 * App's access field. filter rebuilds the copy from the owner's two lists and redraws. Each bind
 * also reads that app's stored schedule from the database for the row's slot line.
 */
package com.elrolix.search.demoservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolix.search.app.App;
import com.elrolix.search.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One row per app: icon, label, its stored schedule slots and a toggle that is on while the app is
 * unlocked (access 1). Tapping a row opens the app's schedules.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

    /**
     * Implemented by the screen that owns the list; it is called after the App's access has
     * already been changed, and the adapter itself writes nothing to the database.
     */
    public interface OnItemCheckListener {
        void onItemCheck(App item);

        void onItemUncheck(App item);
    }

    private final PackageManager packageManager;
    private final ArrayList<App> apps;
    private final Context context;
    private final OnItemCheckListener onItemCheckListener;

    public RecyclerAdapter(PackageManager packageManager, ArrayList<App> applications, ArrayList<App> checkedApps,
                           Context context, OnItemCheckListener onItemCheckListener) {
        this.packageManager = packageManager;
        // The rows start as a copy of checkedApps, so filter can clear and refill them without
        // touching the caller's list.
        this.apps = new ArrayList<>(checkedApps);
        this.context = context;
        this.onItemCheckListener = onItemCheckListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        TextView schedules;
        SwitchCompat access;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            label = itemView.findViewById(R.id.app_label);
            schedules = itemView.findViewById(R.id.app_schedules);
            access = itemView.findViewById(R.id.app_access);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final App app = apps.get(position);
        // Apps with no icon of their own get the system's default activity icon.
        holder.icon.setImageDrawable(app.getIcon() != null ? app.getIcon() : packageManager.getDefaultActivityIcon());
        holder.label.setText(app.getLabel());
        holder.schedules.setText(schedules(app));
        // The listener is removed before setChecked because a recycled holder still carries the
        // previous row's listener, which would otherwise flip that other app's access and fire the
        // callback for it.
        holder.access.setOnCheckedChangeListener(null);
        holder.access.setChecked(app.getAccess() == 1);
        holder.access.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                app.setAccess(checked ? 1 : 0);
                if (checked) {
                    onItemCheckListener.onItemCheck(app);
                } else {
                    onItemCheckListener.onItemUncheck(app);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Package and class name together pick one launcher entry, the same pair the
                // schedules query below matches on.
                Intent intent = new Intent(context, ScheduleActivity.class);
                intent.putExtra("apppackage", app.getPackagename());
                intent.putExtra("appclassname", app.getClassname());
                intent.putExtra("applabel", app.getLabel());
                context.startActivity(intent);
            }
        });
    }

    /**
     * The stored slots of the app's row as "HH:mm–HH:mm", read again on every bind so that a
     * schedule saved in ScheduleActivity shows after its notify.
     */
    private String schedules(App app) {
        // Takes the first row with this package and class name; no match, as for an app not stored
        // yet, gives an empty line.
        List<App> stored = App.find(App.class, "packagename = ? and classname = ?", app.getPackagename(), app.getClassname());
        if (stored.isEmpty()) {
            return "";
        }
        App row = stored.get(0);
        // Slots are indexed from zero here while App numbers them from 1; the loop reads only the
        // first numSched pairs.
        Calendar[][] slots = {{row.getFrom1(), row.getTo1()}, {row.getFrom2(), row.getTo2()}, {row.getFrom3(), row.getTo3()}};
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.numSched(); i++) {
            if (i > 0) {
                text.append("   ");
            }
            // For slots 9:00 to 12:00 and 13:00 to 15:00 this builds "09:00–12:00   13:00–15:00":
            // 24-hour times, an en dash inside a slot, three spaces between slots.
            text.append(format.format(slots[i][0].getTime())).append("–").append(format.format(slots[i][1].getTime()));
        }
        return text.toString();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Shows the apps whose label contains the query, ignoring case; an empty query shows them all.
     * The two lists hold the same apps in the same order: the label is read from applications and
     * the row, with its lock state, from checkedApps.
     */
    public void filter(String query, ArrayList<App> applications, ArrayList<App> checkedApps) {
        apps.clear();
        for (int i = 0; i < applications.size(); i++) {
            // Both sides are lowercased, so a query of "MA" finds Maps.
            if (applications.get(i).getLabel().toLowerCase().contains(query.toLowerCase())) {
                apps.add(checkedApps.get(i));
            }
        }
        // The whole list is redrawn, as any number of rows may have come or gone.
        notifyDataSetChanged();
    }
}
