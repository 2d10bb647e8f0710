/*
 * Starts checkout for the whole cart: it copies ProductCache.productList into
 * ProductCache.cartItems, closes the cart view as the last swipe does, and opens CheckOut in mode
 * 1 with the merchant's base currency and the activity's payment modes.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.view.View;

import com.torraria.maktechserve.makshoppe.model.ProductCache;

final class CartCheckoutClickListener implements View.OnClickListener {

	CartCheckoutClickListener(CallGetCartItemImage task) {
		parent = task;
	}

	public final void onClick(View view) {
		// Cleared first so cartItems holds only this cart; CheckOut in mode 1 takes its items from
		// this list.
		ProductCache.cartItems.clear();
		for(int i = 0; i < ProductCache.productList.size(); i++)
			ProductCache.cartItems.add(ProductCache.productList.get(i));

		parent.mainActivity.layoutMain.removeView(parent.mainActivity.listView);
		parent.mainActivity.slidingTabs.setVisibility(View.VISIBLE);
		parent.mainActivity.viewPager.setCurrentItem(0);
		parent.mainActivity.cartShown = false;
		Intent intent = new Intent(parent.mainActivity, CheckOut.class);
		intent.putExtra("bscurr", MainActivity.merchant.getBase_currency());
		intent.putExtra("delmodes", parent.mainActivity.paymentModes);
		// Mode 1 makes CheckOut read cartItems instead of a single product extra.
		intent.putExtra("mode", 1);
		parent.mainActivity.startActivity(intent);
	}

	private CallGetCartItemImage parent;
}
