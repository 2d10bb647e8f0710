/*
 * Builds one category tab. The page index passed to newInstance selects a cached product grid from
 * AppState.productGrids; if none is cached, a ProductFetchTask starts and its result arrives in
 * onResponse. On error, onResponse shows a dialog offering to restart MainActivity or go to the
 * home screen. On success, it stores the new grid in AppState.productGrids and draws it.
 * populateCategories draws a grid as stacked horizontal rows of product cards, and tapping a
 * card's image or texts opens that product through MainActivity.openProductView. Page 0 is never
 * fetched or stored here.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.ProductCache;
import com.torraria.maktechserve.makshoppe.model.ProductGrid;
import com.torraria.maktechserve.makshoppe.util.AppState;

import java.math.BigDecimal;

/**
 * Tab page for one category. It shows one horizontal row per sub-category and caches fetched grids
 * in AppState.productGrids, so rebuilding the view reuses them instead of fetching again.
 */
public final class CategoryFragment extends Fragment implements ResponseListener
{
    /**
     * Passed to ViewUtils.getColumnWidth to size each card; the result is the side of the square
     * product image.
     */
    float cardRatio = 3.25f;
    /**
     * Page index from the "val" argument; it is the key matched against ProductGrid.pageIndex.
     */
    int categoryIndex;
    ProgressBar progressBar;
    /**
     * Kept from onCreateView because populateCategories inflates rows with it, so onCreateView
     * must store it before any grid is drawn.
     */
    LayoutInflater inflater;
    ViewGroup container;
    View rootView;

    public CategoryFragment() {
    }

    /**
     * Stores the page index in the arguments Bundle, which the framework restores when it
     * re-creates the fragment.
     */
    static CategoryFragment newInstance(int val) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("val", val);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // The thread policy is built with permitAll, so StrictMode flags no operation on this
        // thread.
        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // A missing argument falls back to 0, the page this fragment never fetches.
        categoryIndex = getArguments().getInt("val", 0);
    }

    @Override
    public View onCreateView(LayoutInflater Inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = Inflater;
        this.container = container;
        // attachToRoot is false because the pager adds the returned view itself.
        View rootView = Inflater.inflate(R.layout.commontab,container,false);
        this.rootView = rootView;

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        boolean dataLoaded = false;
        // Linear search for a grid already fetched for this page; the first match is drawn and the
        // fetch is skipped.
        for (int i=0; i<AppState.productGrids.size(); i++)
            if (AppState.productGrids.get(i).pageIndex == categoryIndex)
            {
                populateCategories(AppState.productGrids.get(i).grid, AppState.productGrids.get(i).pageCount);
                dataLoaded = true;
                break;
            }
        // A page is fetched only when no grid is cached and its index is nonzero; the progress bar
        // stays visible until onResponse hides it.
        if (dataLoaded == false && categoryIndex != 0)
        {
            progressBar.setVisibility(View.VISIBLE);
            ProductFetchTask productFetchTask = new ProductFetchTask(rootView, categoryIndex);
            // Set before execute so the task can report back to onResponse.
            productFetchTask.resultListener = this;
            productFetchTask.execute();
        }
        return rootView;
    }

    @Override
    public void onResponse(int index, ArraysClass[][][] allProducts, String error, int pageCount)
    {
        // Hidden first, so it is gone on both the error path and the success path.
        progressBar.setVisibility(View.GONE);

        // A null grid is handled as an error even when no message is given.
        if (error != null || allProducts == null)
        {
            MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                    .title("ERROR")
                    .content(error)
                    .positiveText("TRY AGAIN")
                    .negativeText("CANCEL")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog)
                        {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            // The MyMerchant extra is copied from the current activity's intent,
                            // so the restarted MainActivity receives the same value.
                            intent.putExtra("MyMerchant", getActivity().getIntent().getStringExtra("MyMerchant"));
                            CategoryFragment.this.startActivity(intent);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog)
                        {
                            dialog.dismiss();
                            // Cancel goes to the home screen through an ACTION_MAIN intent with
                            // CATEGORY_HOME.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            CategoryFragment.this.startActivity(startMain);
                        }
                    })
                    .build();
            dialog.show();
            return;
        }

        // Results for index 0 are ignored. Other pages are cached before drawing, so a rebuilt
        // view finds them in onCreateView.
        if (index != 0)
        {
            ProductGrid productGrid = new ProductGrid();
            productGrid.pageIndex = index;
            // The grid is read from ProductCache by index rather than from allProducts, so
            // ProductCache must hold this index's grid by the time this callback runs.
            productGrid.grid = ProductCache.getProductGrid(index);
            productGrid.pageCount = pageCount;
            AppState.productGrids.add(productGrid);
            populateCategories(ProductCache.getProductGrid(index), pageCount);
        }
    }

    /**
     * Adds one imageslider row per sub-category, each holding one optmenu card per product. result
     * needs at least totalTabs rows. result[a][0] labels the row, so a row with no products is
     * left out.
     */
    private void populateCategories(final ArraysClass result[][], int totalTabs)
    {
        try
        {
            // One column width, computed once from the root view, sizes every card in every row.
            int screenWidth = ViewUtils.getColumnWidth(rootView, cardRatio);

        /* Getting the Slider screen resources */
            LinearLayout lnr = (LinearLayout) rootView.findViewById(R.id.CommonlinearLayout);
            View Maintabs[];
            // Indexed by row; entries for skipped empty rows stay null.
            Maintabs = new View[totalTabs];
            for (int a = 0; a < totalTabs; a++)
            {
                // An empty row is skipped before result[a][0] is read for its label.
                if (result[a].length == 0) continue;
                Maintabs[a] = inflater.inflate(R.layout.imageslider, null);
                TextView text_head=(TextView) Maintabs[a].findViewById(R.id.cattextView);
                text_head.setText(result[a][0].getSub_category());
            /* The label for the above category gets set here */
                final View optlayout[];

                optlayout=new View[result[a].length];
                for (int opt=0; opt<result[a].length;opt++)
                {
                    // The carousel is the horizontal container inside this row, and each product
                    // card is added to it.
                    LinearLayout layoutslider=(LinearLayout) Maintabs[a].findViewById(R.id.carousel);


                    // Inflated against the carousel with attachToRoot false, so LinearLayout
                    // params apply and addView below attaches the card.
                    optlayout[opt]=inflater.inflate(R.layout.optmenu,layoutslider,false);
                    // Final copy, so each click listener below opens this card's product.
                    final ArraysClass finalResult = result[a][opt];
                /* Have to set the products as OnClick in Image & Text alignment */

                    ImageView im = (ImageView) optlayout[opt].findViewById(R.id.imageScroll);
                    im.setPadding(10,10,10,10);

                    Glide.with(this)
                            .load(result[a][opt].getProduct_imgurl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(im);

                    // The image is a square of side screenWidth; the texts below use screenWidth-7
                    // with weight 1.
                    im.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
                    im.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v)
                        {
                            MainActivity.openProductView(finalResult);
                        }
                    });

                    TextView txtscroll=(TextView) optlayout[opt].findViewById(R.id.txtScroll);
                    txtscroll.setCompoundDrawablePadding(10);
                    txtscroll.setText(result[a][opt].getProduct_name());
                    LinearLayout.LayoutParams parameterstxt = new LinearLayout.LayoutParams(screenWidth-7, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                /* LayoutParams can be applied to text as well */
                    txtscroll.setLayoutParams(parameterstxt);
                    txtscroll.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v)
                        {
                            MainActivity.openProductView(finalResult);
                        }
                    });

                    BigDecimal proAmt = new BigDecimal(result[a][opt].getProduct_price());
                    BigDecimal discAmt = new BigDecimal(result[a][opt].getProd_discount_price());

                    TextView txtproamt=(TextView) optlayout[opt].findViewById(R.id.txtAmt);
                    TextView txtdiscamt=(TextView) optlayout[opt].findViewById(R.id.txtdisc);


                    // Same rule as in the cart: a positive discount strikes the price through and
                    // shows price minus discount in bold, so 200 with 50 off gives 150.
                    if (discAmt.compareTo(BigDecimal.ZERO)>0)
                    {
                        txtproamt.setCompoundDrawablePadding(10);
                        txtproamt.setPaintFlags(txtproamt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        txtproamt.setText(result[a][opt].getCurrency()+" "+result[a][opt].getProduct_price());
                        LinearLayout.LayoutParams parameterstxt_disc = new LinearLayout.LayoutParams(screenWidth-7, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        txtproamt.setLayoutParams(parameterstxt_disc);
                        txtproamt.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v)
                            {
                                MainActivity.openProductView(finalResult);
                            }
                        });

                        txtdiscamt.setCompoundDrawablePadding(10);
                        txtdiscamt.setText(result[a][opt].getCurrency()+" "+proAmt.subtract(discAmt));
                        txtdiscamt.setTextColor(getResources().getColor(R.color.ColorPrimaryDark));
                        txtdiscamt.setTypeface(null, Typeface.BOLD);
                        LinearLayout.LayoutParams parameterstxt_disc_amount = new LinearLayout.LayoutParams(screenWidth-7, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        txtdiscamt.setLayoutParams(parameterstxt_disc_amount);
                        txtdiscamt.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v)
                            {
                                MainActivity.openProductView(finalResult);
                            }
                        });
                    }
                    else
                    {
                        txtproamt.setCompoundDrawablePadding(10);
                        txtproamt.setText(result[a][opt].getCurrency()+" "+result[a][opt].getProduct_price());
                        LinearLayout.LayoutParams parameterstxt_disc = new LinearLayout.LayoutParams(screenWidth-7, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        txtproamt.setLayoutParams(parameterstxt_disc);
                        txtproamt.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v)
                            {
                                MainActivity.openProductView(finalResult);
                            }
                        });
                        // The discount text is hidden when there is no discount.
                        txtdiscamt.setVisibility(View.GONE);
                    }

                /* Inclusion of popup menu */
                    ImageView ivMore = (ImageView)optlayout[opt].findViewById(R.id.opt_overflow);
                    // The listener receives opt, the card's position within its row, not the row
                    // index.
                    ivMore.setOnClickListener(new OptionMenuListener(getContext(),opt));
                    layoutslider.addView(optlayout[opt]);
                }
                // A row is added only after all its cards, so lnr receives complete rows in result
                // order.
                lnr.addView(Maintabs[a]);
            }

            return;
        }
        catch (Exception e)
        {
            // Any exception, such as a row index beyond the length of result or a non-numeric
            // price, stops drawing; rows already added stay on screen.
            return;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
