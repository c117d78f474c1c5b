/*
 * Binds a list of DeniedHosts to category_list_row rows, showing each entry's category and count.
 * The list is held by reference, so changes the caller makes to it appear after the adapter is
 * notified.
 */
package com.elrolix.search.demoservice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolix.search.app.DeniedHosts;
import com.elrolix.search.app.R;

import java.util.ArrayList;

public class DeniedHostsAdapter extends RecyclerView.Adapter<DeniedHostsAdapter.MyViewHolder> {
    ArrayList<DeniedHosts> deniedCategories;
    public DeniedHostsAdapter(ArrayList<DeniedHosts> deniedCategories) {
        this.deniedCategories = deniedCategories;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView catName;
        TextView catSize;
        public MyViewHolder(View itemView) {
            super(itemView);
            catName = itemView.findViewById(R.id.category_name);
            catSize = itemView.findViewById(R.id.category_size);
        }
    }

    @Override
    public DeniedHostsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_row, parent, false);
        DeniedHostsAdapter.MyViewHolder vh = new DeniedHostsAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DeniedHostsAdapter.MyViewHolder holder, int position) {
        holder.catName.setText(deniedCategories.get(position).getCategory());
        // Appending a space yields a String, so the CharSequence overload of setText is used. A
        // bare int would be taken as a resource id instead.
        holder.catSize.setText(deniedCategories.get(position).getCatcount() + " ");
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return deniedCategories.size();
    }

}
