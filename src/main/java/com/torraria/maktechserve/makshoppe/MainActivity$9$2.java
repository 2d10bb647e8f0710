package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.view.View;

import com.torraria.maktechserve.makshoppe.model.ProductCache;

final class MainActivity$9$2 implements View.OnClickListener {

	MainActivity$9$2(MainActivity$9 mainactivity9) {
		parent = mainactivity9;
	}

	public final void onClick(View view) {
		ProductCache.cartItems.clear();
		for(int i = 0; i < ProductCache.productList.size(); i++)
			ProductCache.cartItems.add(ProductCache.productList.get(i));

		parent.mainActivity.cartContainer.removeView(parent.mainActivity.cartView);
		parent.mainActivity.homeView.setVisibility(0);
		parent.mainActivity.viewPager.setCurrentItem(0);
		parent.mainActivity.cartVisible = false;
		Intent intent = new Intent(parent.mainActivity, CheckOut.class);
		intent.putExtra("bscurr", MainActivity.merchant.getBase_currency());
		intent.putExtra("delmodes", parent.mainActivity.deliveryModes);
		intent.putExtra("mode", 1);
		parent.mainActivity.startActivity(intent);
	}

	private MainActivity$9 parent;
}
