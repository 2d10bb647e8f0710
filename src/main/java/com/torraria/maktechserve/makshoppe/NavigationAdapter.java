/*
 * Fills the navigation drawer: position 0 is a header with the user's avatar, name and email,
 * followed by one text row per menu item and a final orders row. getItemViewType picks the type
 * from the position, onCreateViewHolder inflates the matching layout, and NavViewHolder stores the
 * type so onBindViewHolder knows which of its views are set.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

public final class NavigationAdapter
extends RecyclerView.Adapter {
    /**
     * View types used below: 0 header, 1 menu row, and this value for the orders row.
     */
    static int VIEW_TYPE_ORDERS = 2;
    CharSequence[] items;
    String name;
    String email;
    String imageUrl;
    Context context;
    /**
     * Position of the orders row, right after the last menu item.
     */
    int ordersPosition;

    NavigationAdapter(CharSequence[] items, String name, String email, String imageUrl, Context context) {
        this.items = items;
        this.name = name;
        this.email = email;
        this.imageUrl = imageUrl;
        this.context = context;
        // With three items the header sits at 0, the items at 1 to 3 and the orders row at 4, for
        // a count of 5.
        this.ordersPosition = this.items.length + 1;
    }

    // Header, one row per item, and the orders entry
    public final int getItemCount() {
        return this.items.length + 1 + 1;
    }

    public final int getItemViewType(int n) {
        // The header check runs first; ordersPosition is at least 1, so the two cases never
        // overlap.
        boolean matches = n == 0;
        if (matches) {
            return 0;
        }
        matches = n == this.ordersPosition;
        if (matches) {
            return VIEW_TYPE_ORDERS;
        }
        return 1;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        NavViewHolder navViewHolder = (NavViewHolder)viewHolder;
        if (navViewHolder.viewType == 1) {
            // Shifted by one because the header takes position 0, so position 1 shows items[0].
            navViewHolder.rowText.setText(this.items[n - 1]);
            return;
        }
        if (navViewHolder.viewType == 2) {
            navViewHolder.ordersView.setText(R.string.my_orders);
            return;
        }
        // Only the header is left: the avatar address is rewritten by AppHelper.toApiHost and
        // loaded through Glide with full disk caching.
        String string = AppHelper.toApiHost(this.imageUrl);
        Glide.with(this.context).load(string).diskCacheStrategy(DiskCacheStrategy.ALL).into(navViewHolder.avatarView);
        navViewHolder.nameView.setText(this.name);
        navViewHolder.emailView.setText(this.email);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        if (n == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row, viewGroup, false);
            return new NavViewHolder(view, n, this.context);
        }
        if (n == VIEW_TYPE_ORDERS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_item, viewGroup, false);
            return new NavViewHolder(view, n, this.context);
        }
        if (n == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header, viewGroup, false);
            return new NavViewHolder(view, n, this.context);
        }
        // getItemViewType only returns 0, 1 and 2, so this adapter's own positions never reach
        // this line.
        return null;
    }

    /**
     * Holds the views of one drawer row; which fields are set depends on the view type, and the
     * others stay null.
     */
    public static final class NavViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener {
        TextView nameView;
        ImageView avatarView;
        TextView emailView;
        Context context;
        int viewType;
        TextView rowText;
        TextView ordersView;

        public NavViewHolder(View view, int n, Context context) {
            super(view);
            this.context = context;
            view.setClickable(true);
            view.setOnClickListener(this);
            // viewType is fixed here from the type the adapter passed, and onBindViewHolder relies
            // on it to choose which fields to fill.
            if (n == 1) {
                this.rowText = view.findViewById(R.id.rowText);
                this.viewType = 1;
                return;
            }
            if (n == NavigationAdapter.VIEW_TYPE_ORDERS) {
                this.ordersView = view.findViewById(R.id.my_orders);
                // Forces the orders label visible, whatever visibility the layout gives it.
                this.ordersView.setVisibility(View.VISIBLE);
                this.viewType = 2;
                return;
            }
            this.nameView = view.findViewById(R.id.name);
            this.emailView = view.findViewById(R.id.email);
            this.avatarView = view.findViewById(R.id.circleView);
            this.viewType = 0;
        }

        public final void onClick(View view) {
        }
    }

}
