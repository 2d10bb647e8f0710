/*
 * Fills one product_search_item row per ProductSearch result: bold name, description, price, an
 * optional discounted price, the merchant's name and a Glide image cached on disk in every
 * variant. Prices arrive as text and are parsed with BigDecimal, so the discount must always be
 * numeric, and the price too when the discount is positive.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.Merchant;
import com.torraria.maktechserve.makshoppe.model.ProductSearch;

import java.math.BigDecimal;
import java.util.ArrayList;

/** Binds the products a search found, each with its merchant's name. */
public final class ProductSearchAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    Context context;
    ArrayList<ProductSearch> products;
    ArrayList<Merchant> merchants;

    public ProductSearchAdapter(Context context, ArrayList<ProductSearch> products, ArrayList<Merchant> merchants) {
        this.context = context;
        this.products = products;
        this.merchants = merchants;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        ArraysClass product = products.get(position).getData();
        holder.productName.setText(Html.fromHtml("<b>" + product.getProduct_name() + "</b>"));
        holder.productDesc.setText(product.getProdDesc());
        String price = product.getCurrency() + " " + product.getProduct_price();
        BigDecimal discount = new BigDecimal(product.getProd_discount_price());
        // The discount is an amount off, not the new price: with price 100.00 and discount 15, the
        // old price is struck through and the second label shows the currency, then 85.00.
        if (discount.compareTo(BigDecimal.ZERO) > 0) {
            holder.productAmount.setPaintFlags(holder.productAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.productDiscAmount.setText(product.getCurrency() + " " + new BigDecimal(product.getProduct_price()).subtract(discount));
            holder.productDiscAmount.setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so the strike-through flag and the discount label must be
            // cleared here or an undiscounted row would inherit them from an earlier one.
            holder.productAmount.setPaintFlags(holder.productAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.productDiscAmount.setVisibility(View.GONE);
        }
        holder.productAmount.setText(price);
        // Cleared first so a product with no matching merchant shows no stale name; the loop does
        // not stop at a match, so with duplicate ids the last merchant wins.
        holder.merchantName.setText("");
        for (Merchant merchant : merchants) {
            if (merchant.getMid() == product.getMerchant_id()) {
                holder.merchantName.setText(merchant.getDisplayname());
            }
        }
        Glide.with(context).load(product.getProduct_imgurl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.productLogo);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
