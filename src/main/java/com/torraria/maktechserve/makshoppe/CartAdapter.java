/*
 * Binds cart rows. For each item in the list it renders the name, the price and an optional
 * discounted price, the quantity with units, and optional shipping and billing amounts. It also
 * loads the product image with Glide and ties a checkbox to membership in ProductCache.cartItems.
 * onCreateViewHolder inflates a row into a CartViewHolder, and onBindViewHolder refills every view
 * on each bind because rows are recycled. Amounts are parsed with BigDecimal from the item's
 * strings, so price, discount, quantity and shipping strings must be numeric. Ticking adds the
 * item to the shared cache list and unticking removes it.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.ProductCache;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.math.BigDecimal;
import java.util.List;

public final class CartAdapter extends RecyclerView.Adapter
{
    /**
     * Backing list; it may be null, and then the adapter reports zero rows.
     */
    List<ArraysClass> items;
    Context context;

    public CartAdapter(Context context, List<ArraysClass> items)
    {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        CartViewHolder vh = (CartViewHolder)holder;
        ArraysClass cartItem = items.get(position);

        // The name is wrapped in bold tags and rendered through Html.fromHtml, as are all the
        // labelled texts below.
        String prodName = "<b>"+cartItem.getProduct_name()+"</b>";
        vh.nameView.setText(Html.fromHtml(String.valueOf(prodName)));

        BigDecimal prodAmount = new BigDecimal(cartItem.getProduct_price());
        BigDecimal discAmount = new BigDecimal(cartItem.getProd_discount_price());

        // show original price
        String priceText = "Price: <b>"+cartItem.getCurrency()+" "+cartItem.getProduct_price()+"</b>";
        // A positive discount is an amount taken off the price: price 100 with discount 15 strikes
        // through 100 and shows 85 as the discounted price.
        if (discAmount.compareTo(BigDecimal.ZERO) > 0)
        {
            // OR keeps the row's existing paint flags while adding strike-through.
            vh.amountView.setPaintFlags(vh.amountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            vh.amountView.setText(Html.fromHtml(String.valueOf(priceText)));
            String discText = "Discounted Price: <b>"+cartItem.getCurrency()+" "+
                                   prodAmount.subtract(discAmount)+"</b>";
            vh.discountView.setText(Html.fromHtml(String.valueOf(discText)));
            vh.discountView.setTextColor(context.getResources().getColor(R.color.ColorPrimaryDark));
            vh.discountView.setTypeface(null, Typeface.BOLD);
            vh.discountView.setVisibility(View.VISIBLE);
        }
        else {
            // Resetting the flags to 0 clears any strike-through that a recycled row carries from
            // a discounted item.
            vh.amountView.setPaintFlags(0);
            vh.amountView.setText(Html.fromHtml(String.valueOf(priceText)));
            vh.discountView.setText(" ");
            vh.discountView.setVisibility(View.GONE);
        }


        String unitText;
        BigDecimal quantity = new BigDecimal(cartItem.getUser_qty());
        // For gms and ml, the quantity is scaled by 1000: 0.25 becomes 250.00, and setScale(0)
        // turns that into 250. setScale(0) with no rounding mode throws ArithmeticException if the
        // product keeps a nonzero fraction. These two checks are case-sensitive, while the piece
        // check below lowercases first.
        if (cartItem.getUser_units().equals("gms") || cartItem.getUser_units().equals("ml"))
        {
            BigDecimal bdQunatity = quantity.multiply(new BigDecimal("1000"));
            unitText = "Quantity: <b>" + String.valueOf(bdQunatity.setScale(0) + " " + cartItem.getUser_units().toLowerCase())+"</b>";
        }
        else if (cartItem.getUser_units().toLowerCase().equals("piece"))
        {
            // Pieces show only the number, with no unit label.
            unitText = "Quantity: <b>" + String.valueOf(quantity) + "</b>";
        }
        else {
            unitText = "Quantity: <b>" + String.valueOf(quantity + " " + cartItem.getUser_units().toLowerCase()) + "</b>";
        }

        vh.quantityView.setText(Html.fromHtml(String.valueOf(unitText)));
        BigDecimal shipPrice = new BigDecimal(cartItem.getShipping_chrgs());
        // The shipping row appears only for a positive charge and is hidden otherwise, so a
        // recycled row does not keep an old value.
        if (shipPrice.compareTo(BigDecimal.ZERO) > 0)
        {
            String shipChargeText = "Shipping Charges: <b>" + cartItem.getCurrency() + " " + cartItem.getShipping_chrgs()+"</b>";
            vh.shippingView.setText(Html.fromHtml(String.valueOf(shipChargeText)));
            vh.shippingView.setVisibility(View.VISIBLE);
        }
        else {
            vh.shippingView.setVisibility(View.GONE);
        }

        // Billing amount shows only when there is additional amount along with price
        if (discAmount.compareTo(BigDecimal.ZERO) <= 0 && shipPrice.compareTo(BigDecimal.ZERO)<=0)
        {
            vh.billingView.setVisibility(View.GONE);
        }
        else
        {
            // The total comes from AppHelper.calculateOrderTotal and is shown with two decimals,
            // so 85 becomes 85.00.
            BigDecimal billingAmount = AppHelper.calculateOrderTotal(cartItem);
            String billingText = "Billing Price: " + "<b><font color=maroon>"+
                                    cartItem.getCurrency()+" "+ billingAmount.setScale(2)+"</b></font>";
            vh.billingView.setText(Html.fromHtml(String.valueOf(billingText)));
            vh.billingView.setVisibility(View.VISIBLE);
        }

        // The image is cached on disk in all forms and center-cropped to a 130 by 200 target.
        Glide.with(context)
                .load(cartItem.getProduct_imgurl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .override(130, 200)
                .into(vh.logoView);

        // A recycled row shows whether its own item is ticked. The listener is replaced on every
        // bind, so it refers to this row's current position. The contains check keeps unticking
        // an absent item a no-op.
        vh.checkBox.setChecked(ProductCache.cartItems.contains(cartItem));
        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CheckBox checkBox = (CheckBox)v;
                if (checkBox.isChecked())
                    ProductCache.cartItems.add(items.get(position));
                else if (ProductCache.cartItems.contains(items.get(position)))
                        ProductCache.cartItems.remove(items.get(position));

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // No parent is passed to inflate, so the row comes back unattached and RecyclerView
        // attaches it.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                                 .inflate(R.layout.cartitem_list, null);

        CartViewHolder holder = new CartViewHolder(itemView);
        return holder;
    }

}
