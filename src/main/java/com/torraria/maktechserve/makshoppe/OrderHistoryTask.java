/*
 * Replaces the main screen with an order-lookup panel and wires up its search. onPreExecute
 * removes any product, search or cart view. onPostExecute hides the tabs and footer, inflates the
 * panel into layoutMain and stores its inputs in MainActivity fields. A radio choice selects
 * date-range search (dateFilterMode 1) or order-number search (3). Submit checks the matching
 * inputs, then an inner task clears and refills activity.orders through fetchOrders off the UI
 * thread. With results, the panel is swapped for an order list whose rows open showOrderDetails;
 * otherwise a dialog reports that none were found.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

/**
 * Raw AsyncTask: parameters, progress and result are plain Objects, which is why onPostExecute
 * casts its result to String.
 */
final class OrderHistoryTask extends AsyncTask
{
    final MainActivity activity;

    OrderHistoryTask(MainActivity mainactivity)
    {
        super();
        this.activity = mainactivity;
    }

    /**
     * No loading happens here. The text form of output is returned, and onPostExecute only passes
     * it on to super.
     */
    protected final Object doInBackground(Object aobj[])
    {
        return String.valueOf(output);
    }

    protected final void onPostExecute(Object obj)
    {
        String s = (String)obj;
        super.onPostExecute(s);
        // The sliding tabs and the poweredby label are hidden so the lookup panel has the screen.
        activity.slidingTabs.setVisibility(View.GONE);
        activity.layoutMain = (LinearLayout)activity.findViewById(R.id.layout_main);
        ((TextView)activity.findViewById(R.id.poweredby)).setVisibility(View.GONE);
        LayoutInflater layoutinflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against contentView but not attached, so the parent can shape the inflation
        // without the view being added twice.
        activity.ordersView = layoutinflater.inflate(R.layout.order_history_option, activity.contentView, false);
        // -1 is MATCH_PARENT, so the panel fills layoutMain in both directions.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        activity.ordersView.setLayoutParams(layoutparams);
        RadioGroup radiogroup = (RadioGroup)activity.ordersView.findViewById(R.id.rg_views);
        final RelativeLayout rl_dtwise = (RelativeLayout)activity.ordersView.findViewById(R.id.rel_dtwise);
        final RelativeLayout rl_orderons = (RelativeLayout)activity.ordersView.findViewById(R.id.rel_orderno);
        // Both input groups and the submit button stay hidden until a search type is picked in the
        // radio group.
        rl_dtwise.setVisibility(View.GONE);
        rl_orderons.setVisibility(View.GONE);
        // The status text and the three inputs are kept in MainActivity fields, which the
        // listeners below read back through activity. Each run of this method replaces them with
        // the new panel's views.
        activity.statusText = (TextView)activity.ordersView.findViewById(R.id.posting_status);
        activity.fromDateInput = (EditText)activity.ordersView.findViewById(R.id.from_date);
        activity.toDateInput = (EditText)activity.ordersView.findViewById(R.id.to_date);
        activity.orderNoInput = (EditText)activity.ordersView.findViewById(R.id.orderno);
        // submitbtn, rl_dtwise and rl_orderons are final so the anonymous listeners can capture
        // them. Both Go-key handlers reach the search through submitbtn.performClick.
        final Button submitbtn = (Button)activity.ordersView.findViewById(R.id.submitbtn);
        submitbtn.setVisibility(View.GONE);
        activity.orderListShown = true;
        activity.layoutMain.addView(activity.ordersView);
        radiogroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

            public final void onCheckedChanged(RadioGroup radiogroup1, int i)
            {
                // Any choice reveals submit and clears a validation message left by an earlier
                // attempt.
                submitbtn.setVisibility(View.VISIBLE);
                activity.statusText.setText("");
                if(i == R.id.rb_datewise)
                {
                    rl_dtwise.setVisibility(View.VISIBLE);
                    activity.fromDateInput.setVisibility(View.VISIBLE);
                    activity.toDateInput.setVisibility(View.VISIBLE);
                    // Focus is enabled and requested so the from field is active at once. A click
                    // on it opens the date picker set up below.
                    activity.fromDateInput.setFocusableInTouchMode(true);
                    activity.fromDateInput.setFocusable(true);
                    activity.fromDateInput.requestFocus();
                    rl_orderons.setVisibility(View.GONE);
                    // Pre-fill both dates with today as yyyy-MM-dd
                    Calendar calendar = Calendar.getInstance();
                    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts
                    // from 0, hence k + 1. Single digits get a leading zero, so month index 2 with
                    // day 5 gives the suffix "-03-05".
                    int j = calendar.get(1);
                    int k = calendar.get(2);
                    int l = calendar.get(5);
                    String s = String.valueOf(l).length() != 1 ? String.valueOf(l) : (new StringBuilder("0")).append(String.valueOf(l)).toString();
                    String s1 = (new StringBuilder()).append(j).append("-").append(String.valueOf(k + 1).length() != 1 ? String.valueOf(k + 1) : (new StringBuilder("0")).append(String.valueOf(k + 1)).toString()).append("-").append(s).toString();
                    activity.fromDateInput.setText(s1);
                    activity.toDateInput.setText(s1);
                    // 1 = search by date range
                    activity.dateFilterMode = 1;
                }
                // Picking order number hides the date group and shows only the order-number field.
                // The date branch above likewise hides this group, so only one set of inputs is
                // visible at a time.
                if(i == R.id.rb_orderno)
                {
                    rl_dtwise.setVisibility(View.GONE);
                    rl_orderons.setVisibility(View.VISIBLE);
                    activity.orderNoInput.setVisibility(View.VISIBLE);
                    activity.orderNoInput.setFocusableInTouchMode(true);
                    activity.orderNoInput.setFocusable(true);
                    activity.orderNoInput.requestFocus();
                    // 3 = search by order number
                    activity.dateFilterMode = 3;
                }
            }

        }

        );
        // The picker always opens on today, not on the date already in the field. The chosen date
        // replaces only the from field.
        activity.fromDateInput.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                Calendar calendar = Calendar.getInstance();
                int l = calendar.get(1);
                int i1 = calendar.get(2);
                int j1 = calendar.get(5);
                DatePickerDialog datepickerdialog = new DatePickerDialog(activity, new android.app.DatePickerDialog.OnDateSetListener() {

                    // These parameters shadow the outer i1 and j1. Here i1 is the year, j1 the
                    // zero-based month and k1 the day, padded as in the pre-fill above.
                    public final void onDateSet(DatePicker datepicker, int i1, int j1, int k1)
                    {
                        String s;
                        if(String.valueOf(k1).length() == 1)
                            s = (new StringBuilder("0")).append(String.valueOf(k1)).toString();
                        else
                            s = String.valueOf(k1);
                        String s1 = (new StringBuilder()).append(i1).append("-").append(String.valueOf(j1 + 1).length() != 1 ? String.valueOf(j1 + 1) : (new StringBuilder("0")).append(String.valueOf(j1 + 1)).toString()).append("-").append(s).toString();
                        activity.fromDateInput.setText(s1);
                    }

                }
                , l, i1, j1);
                // The picker does not close on a touch outside it.
                datepickerdialog.setCanceledOnTouchOutside(false);
                datepickerdialog.show();
            }

        }

        );
        // Same picker as for the from date, writing only to the to field.
        activity.toDateInput.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                Calendar calendar = Calendar.getInstance();
                int l = calendar.get(1);
                int i1 = calendar.get(2);
                int j1 = calendar.get(5);
                DatePickerDialog datepickerdialog = new DatePickerDialog(activity, new android.app.DatePickerDialog.OnDateSetListener() {

                    public final void onDateSet(DatePicker datepicker, int i1, int j1, int k1)
                    {
                        String s;
                        if(String.valueOf(k1).length() == 1)
                            s = (new StringBuilder("0")).append(String.valueOf(k1)).toString();
                        else
                            s = String.valueOf(k1);
                        String s1 = (new StringBuilder()).append(i1).append("-").append(String.valueOf(j1 + 1).length() != 1 ? String.valueOf(j1 + 1) : (new StringBuilder("0")).append(String.valueOf(j1 + 1)).toString()).append("-").append(s).toString();
                        activity.toDateInput.setText(s1);
                    }

                }
                , l, i1, j1);
                datepickerdialog.setCanceledOnTouchOutside(false);
                datepickerdialog.show();
            }

        }

        );
        // A new progress dialog is created on each run. Submit shows it, and the search task's
        // onPostExecute dismisses it.
        activity.searchProgress = new ProgressDialog(activity);
        activity.searchProgress.setIndeterminate(false);
        activity.searchProgress.setMessage("Retrieving Orders");
        // IME option 2 is the Go action, so the order-number and to-date keyboards show a Go key.
        // Pressing it runs submit's checks and search.
        activity.orderNoInput.setImeActionLabel(activity.getString(R.string.go), 0);
        activity.orderNoInput.setImeOptions(2);
        activity.orderNoInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

            public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
            {
                boolean flag = false;
                // Only the Go action triggers submit. False is returned in both cases, so the
                // event is not reported as consumed.
                if(i == 2)
                {
                    submitbtn.performClick();
                    flag = false;
                }
                return flag;
            }

        }

        );
        activity.toDateInput.setImeActionLabel(activity.getString(R.string.go), 0);
        activity.toDateInput.setImeOptions(2);
        activity.toDateInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

            public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
            {
                boolean flag = false;
                if(i == 2)
                {
                    submitbtn.performClick();
                    flag = false;
                }
                return flag;
            }

        }

        );
        submitbtn.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // Mode 1 needs both dates and mode 3 an order number. An empty required field puts
                // the matching error in statusText and returns before any fetch. Only emptiness is
                // checked here, not date order or format.
                if(activity.dateFilterMode == 1 && (activity.fromDateInput.getText().length() == 0 || activity.toDateInput.getText().length() == 0))
                {
                    activity.statusText.setText(R.string.str_err_dt);
                    return;
                }
                if(activity.dateFilterMode == 3 && activity.orderNoInput.getText().length() == 0)
                {
                    activity.statusText.setText(R.string.str_err_orderno);
                    return;
                } else
                {
                    activity.statusText.setText("");
                    activity.searchProgress.show();
                    (new AsyncTask() {

                        // Runs off the UI thread. The shared orders and orderItems lists are
                        // emptied first, so fetchOrders refills them for the current mode instead
                        // of adding to an earlier search's results.
                        protected final Object doInBackground(Object aobj[])
                        {
                            activity.orders.clear();
                            activity.orderItems.clear();
                            activity.fetchOrders(activity.dateFilterMode);
                            return null;
                        }

                        // Back on the UI thread, the progress dialog is dismissed before either
                        // outcome is shown.
                        protected final void onPostExecute(Object obj)
                        {
                            activity.searchProgress.dismiss();
                            // With results, the order list is added and the lookup panel removed,
                            // so only the list remains in layoutMain, and orderViewShown records
                            // this.
                            if(activity.orders.size() > 0)
                            {
                                LayoutInflater layoutinflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Inflated with a null parent, so LinearLayout MATCH_PARENT params
                                // are set before adding it to layoutMain.
                                activity.orderView = layoutinflater.inflate(R.layout.order_views, null);
                                android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -1);
                                activity.orderView.setLayoutParams(layoutparams);
                                activity.orderRecycler = (RecyclerView)activity.orderView.findViewById(R.id.custorder_recycler_view);
                                activity.layoutMain.addView(activity.orderView);
                                activity.orderViewShown = true;
                                activity.layoutMain.removeView(activity.ordersView);
                                // A vertical list with dividers is built over activity.orders. The
                                // int reported by the item-click listener is passed straight to
                                // showOrderDetails.
                                activity.orderRecycler.setLayoutManager(new LinearLayoutManager(activity));
                                activity.orderRecycler.addItemDecoration(new DividerItemDecoration(activity));
                                activity.orderListAdapter = new OrderListAdapter(activity, activity.orders);
                                activity.orderRecycler.setAdapter(activity.orderListAdapter);
                                activity.orderRecycler.addOnItemTouchListener(new ItemClickTouchListener(activity.getApplicationContext(), new ItemClickTouchListener.OnItemClickListener() {

                                    public final void onItemClick(int j)
                                    {
                                        activity.showOrderDetails(j);
                                    }

                                }
                                ));
                                return;
                            } else
                            {
                                // With no orders, the lookup panel stays so the criteria can be
                                // changed and submitted again. The dialog does not close on an
                                // outside touch, only through Close.
                                MaterialDialog materialdialog = (new MaterialDialog.Builder(activity)).content("No orders found for this request").positiveText("Close").callback(new MaterialDialog.ButtonCallback() {

                                    public final void onPositive(MaterialDialog materialdialog1)
                                    {
                                        materialdialog1.dismiss();
                                    }

                                }
                                ).build();
                                materialdialog.setCanceledOnTouchOutside(false);
                                materialdialog.show();
                                return;
                            }
                        }

                    }
                    ).execute(new Void[0]);
                    return;
                }
            }

        }

        );

    }

    /**
     * Removes whichever product page, search results or cart view is present and clears its
     * flag, so only the order panel is added. Each flag stops a removal of a view that was never
     * added.
     */
    protected final void onPreExecute()
    {
        if(activity.productDetailShown)
        {
            activity.layoutMain.removeView(activity.productView);
            activity.productDetailShown = false;
        }
        if(activity.searchActive)
        {
            activity.layoutMain.removeView(activity.searchLayout);
            activity.searchActive = false;
        }
        if(activity.cartShown)
        {
            activity.layoutMain.removeView(activity.listView);
            activity.cartShown = false;
        }
    }

    protected final void onProgressUpdate(Object aobj[])
    {
    }

    String output;
}
