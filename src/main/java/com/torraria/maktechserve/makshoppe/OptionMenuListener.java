/*
 * Builds a fresh one-item popup anchored on the tapped view on each click; choosing the item calls
 * MainActivity.performCartClick() and returns true to mark the menu click handled.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/** The overflow icon of a product card: a popup anchored on it whose item opens the cart. */
final class OptionMenuListener implements View.OnClickListener {
    final Context context;
    final int position;

    OptionMenuListener(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A new popup per click means no menu state carries over between taps.
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenu().add("View Cart");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity.performCartClick();
                return true;
            }
        });
        popup.show();
    }
}
