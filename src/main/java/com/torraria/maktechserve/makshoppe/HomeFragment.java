/*
 * Builds a shop home screen: a horizontal carousel of products and two image sliders that advance
 * on a timer, each filled from a JSON list fetched by HTTP GET. When AppState.productGrids already
 * holds a grid with pageIndex 0, onCreateView rebuilds the views straight from the static
 * homeProducts, mainAds and sideAds with no network call. Otherwise it starts three AsyncTasks.
 * Each task's background step calls a load method that parses into those static fields, and its
 * onPostExecute builds the view on status "1" or shows an error dialog. Both slider timers share
 * one Handler, which onDestroy clears.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.torraria.maktechserve.makshoppe.model.ProductGrid;
import com.torraria.maktechserve.makshoppe.model.TitledCount;
import com.torraria.maktechserve.makshoppe.util.AppHelper;
import com.torraria.maktechserve.makshoppe.util.AppState;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeFragment extends Fragment {

	/**
	 * The outer array has one slot, and parseProducts replaces slot 0 with each new list.
	 * ProductGrid stores the outer array, so a saved grid sees later replacements of slot 0.
	 */
	static ArraysClass[][] homeProducts = new ArraysClass[1][];
	/**
	 * Static so the ad lists outlive the fragment. onCreateView clears them before refetching, and
	 * the parsers rely on that clear because their add(i, t) calls then append.
	 */
	static ArrayList<TitledCount> mainAds = new ArrayList<TitledCount>();
	static ArrayList<TitledCount> sideAds = new ArrayList<TitledCount>();

	/**
	 * Static; the slider Runnables read these fields when they run, so they act on the pager from
	 * the latest setup call.
	 */
	static ViewPager mainSliderPager;
	static ViewPager sideSliderPager;

	ViewPager     viewPager;
	ProgressBar   progressBar;
	LinearLayout  carousel;
	/**
	 * Passed to ViewUtils.getColumnWidth to size each square card image in buildCarousel.
	 */
	float         cardWidthRatio         = 3.25f;
	/**
	 * Set by any of the three parsers when JSON can't be read. loadProducts reports 0 while it is
	 * non-null, and nothing in this class resets it.
	 */
	String        errorMessage           = null;
	int           merchantId             = 0;
	String        homeCategory           = "";
	/**
	 * Next page the main slider timer will show; it wraps to 0 once it reaches mainAdCount.
	 */
	int           mainAdIndex            = 0;
	int           mainAdCount            = 0;
	int           sideAdIndex            = 0;
	int           sideAdCount            = 0;
	/**
	 * Filled from GPSTracker in onCreateView before the ad tasks start, and used in the ad request
	 * paths only when hasLocation is true.
	 */
	double        latitude               = 0.0;
	double        longitude              = 0.0;
	boolean       hasLocation;
	int           placeholderCount       = 0;
	/**
	 * Screen width and height in pixels, set in onCreateView. Both sliders take the full width and
	 * a third of the height.
	 */
	int           sliderWidth;
	int           sliderHeight;
	// Runs both sliders; their updates stop when the fragment is destroyed
	final Handler handler = new Handler();

	// Returns 1 when loaded, 0 when the server answered with a non-OK code or an answer that could
	// not be read, 2 on an I/O error.
	private int loadProducts(String url) {
		// The status sits in a one-element array, starts as 2 and is overwritten on each path that
		// reaches the response code or an IOException.
		final int[] status = {2};

		HttpURLConnection connection = null;
		try {
			final URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			// Gives up after 15 s trying to connect or 10 s waiting for data. Either timeout is an
			// IOException, so the method returns 2.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String rs = AppHelper.readStream(connection.getInputStream());
				parseProducts(rs);
				// parseProducts reports failure only through the shared errorMessage field, so a
				// parse error gives 0 here. An error left by an earlier parse in this fragment
				// does the same.
				status[0] = errorMessage == null ? 1 : 0;
			} else { status[0] = 0; }
		} catch (IOException io) { status[0] = 2; }
		finally { if (connection != null) connection.disconnect(); }
		return status[0];
	}

	private void setupMainSlider(View view, Context context, ArrayList<TitledCount> mainAds) {
		try {
			mainSliderPager = (ViewPager) view.findViewById(R.id.msliderpager);

			Log.d("test", "slid height=" + sliderHeight + " /3=" + sliderHeight / 3);
			// Full screen width by a third of the screen height; for example, a 1920 px tall
			// screen gives a 640 px slider.
			LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(sliderWidth, sliderHeight / 3);
			mainSliderPager.setLayoutParams(sliderParams);
			SlidingImagesAdapter adapter = new SlidingImagesAdapter(context, mainAds);
			mainSliderPager.setAdapter(adapter);
			CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.mindicator);
			indicator.setViewPager(mainSliderPager);
			if (mainAds.size() > 0) {
				float density = getResources().getDisplayMetrics().density;
				mainAdCount = mainAds.size();
				// A single ad needs no page dots.
				if (mainAdCount == 1) { indicator.setVisibility(View.GONE); }
				// Each run shows page mainAdIndex, advances the index and reposts itself, and the
				// index wraps to 0 after the last ad. With 3 ads the pages go 0, 1, 2, 0 every 15
				// seconds until onDestroy clears the handler.
				Runnable Update = new Runnable() {
					public void run() {
						if (mainAdIndex == mainAdCount) {
							mainAdIndex = 0;
						}
						mainSliderPager.setCurrentItem(mainAdIndex++);
						handler.postDelayed(this, 15000);
					}
				};
				// The first step comes 15 s after setup.
				handler.postDelayed(Update, 15000);

				// Copies the page the user selects into mainAdIndex, so the timer continues from
				// that page instead of its own count.
				indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(final int arg0) { mainAdIndex = arg0; }

					@Override public void onPageScrolled(final int arg0, final float arg1, final int arg2) { }

					@Override public void onPageScrollStateChanged(final int arg0) { }
				});
			} else {
				// With no ads, both the pager and its dots are hidden and no timer is started.
				mainSliderPager.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
			}
		} catch (Exception e) { }
	}

	/**
	 * Adds one card to the carousel for each product in homeProducts[0] whose type code is "01".
	 * Other types are skipped and leave null in productsArray, so card index i1 still matches the
	 * product's position in the array. Needs homeProducts[0] filled by parseProducts or taken from
	 * a saved grid.
	 */
	private void buildCarousel(View view, LayoutInflater inflater) {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		int imageWidth = ViewUtils.getColumnWidth(view, cardWidthRatio);

		carousel = (LinearLayout) view.findViewById(R.id.carousel);

		try {

			final TextView homeCat = (TextView) view.findViewById(R.id.cattextView);
			SharedPreferences mPrefs = getContext().getSharedPreferences("Merchant", 0);
			homeCategory = mPrefs.getString("HOME_CATEGORY", "");
			// The title comes from the HOME_CATEGORY preference and falls back to "New arrivals"
			// when that is empty.
			homeCat.setText(homeCategory.toString().length() > 0 ? homeCategory : "New arrivals");
			// An empty list hides the title, and the loop below then adds nothing.
			if (homeProducts[0].length == 0) {
				homeCat.setVisibility(View.GONE);
			}
			final View[] productsArray = new View[homeProducts[0].length];
			for (int i1 = 0; i1 < homeProducts[0].length; i1++) {

				if ("01".equals(homeProducts[0][i1].getProduct_type())) {
					productsArray[i1] = inflater.inflate(R.layout.optmenu, carousel, false);
					// Captured per card, so every click listener on this card opens this product.
					final ArraysClass product = homeProducts[0][i1];
					final ImageView imageView = (ImageView) productsArray[i1].findViewById(R.id.imageScroll);

					imageView.setPadding(7, 7, 7, 7);

					// Glide loads the image asynchronously, tied to this fragment's lifecycle, and
					// keeps it in its disk cache.
					Glide.with(HomeFragment.this)
							.load(homeProducts[0][i1].getProduct_imgurl())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imageView);

					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					imageView.setLayoutParams(imageParams);

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							MainActivity.openProductView(product);
						}
					});

					final TextView ttlDesc = (TextView) productsArray[i1].findViewById(R.id.txtScroll);
					ttlDesc.setCompoundDrawablePadding(10);
					ttlDesc.setText(homeProducts[0][i1].getProduct_name());
					LinearLayout.LayoutParams ttlParams = new LinearLayout.LayoutParams(imageWidth - 7, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					ttlDesc.setLayoutParams(ttlParams);
					ttlDesc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							MainActivity.openProductView(product);
						}
					});

					// Both strings come from parseProducts already rounded to 2 decimal places.
					final BigDecimal strikeOutPrice = new BigDecimal(homeProducts[0][i1].getProduct_price());
					final BigDecimal finalPrice = new BigDecimal(homeProducts[0][i1].getProd_discount_price());
					TextView txtAmt = (TextView) productsArray[i1].findViewById(R.id.txtAmt);
					TextView txtDisc = (TextView) productsArray[i1].findViewById(R.id.txtdisc);

					// A positive discount amount strikes through the list price and shows the
					// difference in bold; for example, price 100.00 with discount 20.00 shows
					// 100.00 struck out and 80.00 below it. A zero or negative discount shows only
					// the list price and hides the second line.
					if (finalPrice.compareTo(BigDecimal.ZERO) > 0) {
						txtAmt.setCompoundDrawablePadding(10);
						txtAmt.setPaintFlags(txtAmt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						txtAmt.setText(homeProducts[0][i1].getCurrency() + " " + homeProducts[0][i1].getProduct_price());
						LinearLayout.LayoutParams amtParams = new LinearLayout.LayoutParams(imageWidth - 7, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
						txtAmt.setLayoutParams(amtParams);
						txtAmt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								MainActivity.openProductView(product);
							}
						});

						txtDisc.setCompoundDrawablePadding(10);
						txtDisc.setText(homeProducts[0][i1].getCurrency() + " " + strikeOutPrice.subtract(finalPrice));
						txtDisc.setTextColor(ContextCompat.getColor(getContext(), R.color.ColorPrimaryDark));
						txtDisc.setTypeface(null, Typeface.BOLD);
						LinearLayout.LayoutParams disccParams = new LinearLayout.LayoutParams(imageWidth - 7, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
						txtDisc.setLayoutParams(disccParams);
						txtDisc.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								MainActivity.openProductView(product);
							}
						});
					} else {
						txtAmt.setCompoundDrawablePadding(10);
						txtAmt.setText(homeProducts[0][i1].getCurrency() + " " + homeProducts[0][i1].getProduct_price());
						LinearLayout.LayoutParams amtParams = new LinearLayout.LayoutParams(imageWidth - 7, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
						txtAmt.setLayoutParams(amtParams);
						txtAmt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								MainActivity.openProductView(product);
							}
						});
						txtDisc.setVisibility(View.GONE);
					}

					final ImageView optOverflow = (ImageView) productsArray[i1].findViewById(R.id.opt_overflow);
					// The menu listener gets the array index i1, which matches homeProducts[0]
					// because skipped products keep their slots.
					optOverflow.setOnClickListener(new OptionMenuListener(this.getContext(), i1));
					carousel.addView(productsArray[i1]);
				}
			}
		} catch (Exception e) { }
	}

	/**
	 * Works like setupMainSlider, but for the side pager and its own index fields. Its first step
	 * comes after 10 s instead of 15 s, so the sliders change at different moments: 10, 25, 40 s
	 * against 15, 30, 45 s.
	 */
	private void setupSideSlider(View view, Context context, ArrayList<TitledCount> sm) {
		try {
			sideSliderPager = (ViewPager) view.findViewById(R.id.ssliderpager);

			LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(sliderWidth, sliderHeight / 3);
			sideSliderPager.setLayoutParams(sliderParams);
			SlidingImagesAdapter adapter = new SlidingImagesAdapter(context, sm);
			sideSliderPager.setAdapter(adapter);
			CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.sindicator);
			indicator.setViewPager(sideSliderPager);

			if (sm.size() > 0) {
				float density = getResources().getDisplayMetrics().density;
				sideAdCount = sm.size();
				if (sideAdCount == 1) { indicator.setVisibility(View.GONE); }
				Runnable Update = new Runnable() {
					public void run() {
						if (sideAdIndex == sideAdCount) {
							sideAdIndex = 0;
						}
						sideSliderPager.setCurrentItem(sideAdIndex++);
						handler.postDelayed(this, 15000);
					}
				};
				handler.postDelayed(Update, 10000);

				indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override public void onPageSelected(final int arg0) { sideAdIndex = arg0; }

					@Override public void onPageScrolled(final int arg0, final float arg1, final int arg2) { }

					@Override public void onPageScrollStateChanged(final int arg0) { }
				});
			} else {
				sideSliderPager.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
			}
		} catch (Exception e) { }
	}

	/**
	 * Replaces homeProducts[0] with a new array sized to the JSON list. It fills one ArraysClass
	 * per object and tags each with this fragment's merchantId and page 0.
	 */
	private void parseProducts(String rs) {
		try {
			final JSONArray jsonArray = new JSONArray(rs);
			homeProducts[0] = new ArraysClass[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject ob = jsonArray.getJSONObject(i);
				homeProducts[0][i] = new ArraysClass();
				homeProducts[0][i].setMerchant_id(this.merchantId);
				homeProducts[0][i].setPgNo(0);
				homeProducts[0][i].setCategory(ob.getString("category"));
				homeProducts[0][i].setCategory_id(ob.getString("category_id"));
				homeProducts[0][i].setId(ob.getString("id"));
				homeProducts[0][i].setProduct_type(ob.getString("product_type"));
				homeProducts[0][i].setProduct_imgurl(AppHelper.toApiHost(ob.getString("image")));
				homeProducts[0][i].setCurrency(ob.getString("currency"));
				homeProducts[0][i].setProdDesc(ob.getString("product_desc"));
				// Prices and shipping charges are rounded to 2 places half-up; for example,
				// "12.345" becomes "12.35" and "5" becomes "5.00".
				homeProducts[0][i].setProd_discount_price(new BigDecimal(ob.getString("product_discount_price")).setScale(2, RoundingMode.HALF_UP).toString());
				homeProducts[0][i].setProduct_name(ob.getString("product_name"));
				homeProducts[0][i].setProduct_price(String.valueOf(new BigDecimal(ob.getString("product_price")).setScale(2, RoundingMode.HALF_UP)));
				homeProducts[0][i].setSub_category(ob.getString("sub_category"));
				homeProducts[0][i].setSub_category_id(ob.getString("sub_category_id"));
				homeProducts[0][i].setColor(ob.getString("color"));
				homeProducts[0][i].setSize(ob.getString("size"));
				homeProducts[0][i].setShipping_chrgs(String.valueOf(new BigDecimal(ob.getString("shipping_charges")).setScale(2, RoundingMode.HALF_UP)));
				homeProducts[0][i].setStock_qty(String.valueOf(ob.getInt("stock_quantity")));
				homeProducts[0][i].setProduct_code(String.valueOf(ob.getString("product_code")));
				homeProducts[0][i].setUnits(String.valueOf(ob.getString("units")));
				homeProducts[0][i].setUser_units("");
			}
		} catch (JSONException | NumberFormatException je) {
			// A missing key or unreadable number stops the loop. Objects already filled stay,
			// later slots remain null, and this message makes loadProducts return 0.
			errorMessage = "Error Occured [Server's JSON response might be invalid]!";
		}
	}

	/**
	 * Fetches the product list off the main thread, then on the main thread builds the carousel or
	 * shows an error. Its result object is the load status as a string.
	 */
	final class NewArrivalsTask extends AsyncTask {
		View            rootView;
		LayoutInflater  inflater;
		ViewGroup       container;

		NewArrivalsTask(final View rootView, final LayoutInflater inflater, final ViewGroup container) {
			this.rootView = rootView;
			this.inflater = inflater;
			this.container = container;
		}

		@Override
		protected final Object doInBackground(final Object[] params) {
			// Reads the merchant id and home category from the private "Merchant" preferences,
			// writing the fragment's fields from the background thread.
			SharedPreferences mPrefs = this.rootView.getContext().getSharedPreferences("Merchant", 0);
			merchantId = mPrefs.getInt("MID", 0);
			homeCategory = mPrefs.getString("HOME_CATEGORY", "");
			// The request path carries the merchant id and the type code "03"; the int status
			// becomes "1", "0" or "2".
			return String.valueOf(loadProducts("http://api.store.example:32780/store/api/product/newarrivals/mid/" + merchantId + "/type/" + "03"));
		}

		@Override
		protected final void onProgressUpdate(final Object[] values) { }

		@Override
		protected final void onPostExecute(final Object result) {
			final String res = (String) result;
			super.onPostExecute(res);
			// The progress bar is hidden on every outcome. All three tasks share it, so the first
			// one to finish hides it.
			progressBar.setVisibility(View.GONE);
			if ("1".equals(res)) {
				// Records the loaded list as a grid with pageIndex 0, which onCreateView looks for
				// to skip fetching next time.
				ProductGrid pg = new ProductGrid();
				pg.pageIndex = 0;
				pg.grid = homeProducts;
				pg.pageCount = 0;
				AppState.productGrids.add(pg);
				buildCarousel(this.rootView, this.inflater);
			} else if (isAdded()) {
				new MaterialDialog.Builder(getContext())
						.title("ERROR")
						.content("Unable to communicate with Server at this point of time please try after sometime...")
						.negativeText("Close")
						.callback(
								new NewArrivalsDialogCallback(this)
						)
						.build()
						.show();
			}
		}

		@Override protected final void onPreExecute() { }
	}

	/**
	 * Fetches the main ads and sets up the main slider on success. The request path includes
	 * latitude and longitude when a location was found and otherwise asks for running ads.
	 */
	final class MainAdsTask extends AsyncTask {
		View            rootView;
		LayoutInflater  inflater;
		ViewGroup       container;

		MainAdsTask(final View rootView, final LayoutInflater inflater, final ViewGroup container) {
			this.rootView = rootView;
			this.inflater = inflater;
			this.container = container;
		}

		@Override
		protected final Object doInBackground(final Object[] params) {
			SharedPreferences mPrefs = this.rootView.getContext().getSharedPreferences("Merchant", 0);
			merchantId = mPrefs.getInt("MID", 0);
			String MADS_URL;

			// hasLocation is set in onCreateView before this task is started, so it is already
			// known here.
			if (hasLocation) {
				MADS_URL = "http://api.store.example:32780/store/api/ads/adtype/M/mid/" + merchantId + "/location/la/" + latitude + "/lo/" + longitude;
			} else {
				MADS_URL = "http://api.store.example:32780/store/api/ads/adtype/M/mid/" + merchantId + "/running";
			}
			return String.valueOf(loadMainAds(MADS_URL));
		}

		@Override
		protected final void onProgressUpdate(final Object[] values) { }

		@Override
		protected final void onPostExecute(final Object result) {
			final String res = (String) result;
			super.onPostExecute(res);
			progressBar.setVisibility(View.GONE);
			if ("1".equals(res)) {
				setupMainSlider(this.rootView, this.container.getContext(), mainAds);
			} else if (isAdded()) {
				new MaterialDialog.Builder(getContext())
						.title("ERROR")
						.content("Unable to communicate with Server at this point of time please try after sometime...")
						.negativeText("Close")
						.callback(
								new MainAdsDialogCallback(this)
						)
						.build()
						.show();

			}
		}

		@Override protected final void onPreExecute() { }
	}

	/**
	 * Same flow as MainAdsTask for the side ads, except that the merchant id in the path is set to
	 * 0 rather than read from preferences.
	 */
	final class SideAdsTask extends AsyncTask {
		View            rootView;
		LayoutInflater  inflater;
		ViewGroup       container;

		SideAdsTask(final View rootView, final LayoutInflater inflater, final ViewGroup container) {
			this.rootView = rootView;
			this.inflater = inflater;
			this.container = container;
		}

		@Override
		protected final Object doInBackground(final Object[] params) {
			merchantId = 0;
			String SADS_URL;
			if (hasLocation) {
				SADS_URL = "http://api.store.example:32780/store/api/ads/adtype/S/mid/" + merchantId + "/location/la/" + latitude + "/lo/" + longitude;
			} else {
				SADS_URL = "http://api.store.example:32780/store/api/ads/adtype/S/mid/" + merchantId + "/running";
			}
			return String.valueOf(loadSideAds(SADS_URL));
		}

		@Override
		protected final void onProgressUpdate(final Object[] values) { }

		@Override
		protected final void onPostExecute(final Object result) {
			final String res = (String) result;
			super.onPostExecute(res);
			progressBar.setVisibility(View.GONE);
			if ("1".equals(res)) {
				setupSideSlider(this.rootView, this.container.getContext(), sideAds);
			} else if (isAdded()) {
				new MaterialDialog.Builder(getContext())
						.title("ERROR")
						.content("Unable to communicate with Server at this point of time please try after sometime...")
						.negativeText("Close")
						.callback(
								new SideAdsDialogCallback(this)
						)
						.build()
						.show();
			}
		}

		@Override protected final void onPreExecute() { }
	}

	/**
	 * Makes the same request as loadProducts but returns 1 on any HTTP 200, even if parseMainAds
	 * failed. The slider then shows whichever ads were added before the failure.
	 */
	private int loadMainAds(String url) {
		final int[] status = {2};
		HttpURLConnection connection = null;
		try {
			Log.d("test", "Ad Url = " + String.valueOf(url));
			final URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String rs = AppHelper.readStream(connection.getInputStream());
				parseMainAds(rs);
				status[0] = 1;
			} else { status[0] = 0; }
		} catch (IOException io) { status[0] = 2; }
		finally { if (connection != null) connection.disconnect(); }
		return status[0];
	}

	/**
	 * Mirror of loadMainAds for the side list; it fills sideAds through parseSideAds.
	 */
	private int loadSideAds(String url) {
		final int[] status = {2};
		HttpURLConnection connection = null;
		try {
			final URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String rs = AppHelper.readStream(connection.getInputStream());
				parseSideAds(rs);
				status[0] = 1;
			} else { status[0] = 0; }
		} catch (IOException io) { status[0] = 2; }
		finally { if (connection != null) connection.disconnect(); }
		return status[0];
	}

	/**
	 * Adds one TitledCount per JSON object. redirect_link is optional and defaults to an empty
	 * string, while a missing image URL or duration stops the loop and sets errorMessage.
	 */
	private void parseSideAds(String rs) {
		try {
			final JSONArray jsonArray = new JSONArray(rs);
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject ob = jsonArray.getJSONObject(i);
				TitledCount t = new TitledCount();
				t.imageUrl = (ob.getString("ad_image_url"));
				t.duration = (ob.getInt("duration"));
				t.redirectLink = (ob.has("redirect_link") ? ob.getString("redirect_link") : "");
				// add(i, t) appends only because onCreateView cleared the list before starting the
				// task; on a non-empty list it inserts ahead of the old items.
				sideAds.add(i, t);
			}
		} catch (JSONException je) {
			errorMessage = "Error Occured [Server's JSON response might be invalid]!";
		}
	}

	/**
	 * Same parsing as parseSideAds, but it fills mainAds and logs each image URL.
	 */
	private void parseMainAds(String rs) {
		try {
			Log.d("test", "merads rs=" + String.valueOf(rs));
			final JSONArray jsonArray = new JSONArray(rs);
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject ob = jsonArray.getJSONObject(i);
				TitledCount t = new TitledCount();
				t.imageUrl = (ob.getString("ad_image_url"));
				t.duration = (ob.getInt("duration"));
				t.redirectLink = (ob.has("redirect_link") ? ob.getString("redirect_link") : "");
				Log.d("test", "merads=" + String.valueOf(t.imageUrl));
				mainAds.add(i, t);
			}
		} catch (JSONException je) {
			errorMessage = "Error Occured [Server's JSON response might be invalid]!";
		}
	}

	/**
	 * Either restores the home screen from the first saved grid with pageIndex 0 and the static ad
	 * lists, with no network call, or shows the progress bar and starts all three fetches.
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView;
		rootView = inflater.inflate(R.layout.home_pg, container, false);
		// Slider sizes must be set before any setup call uses them.
		sliderWidth = ScreenUtils.getScreenWidth(getActivity());
		sliderHeight = ScreenUtils.getScreenHeight(getActivity());
		boolean arrivalsFound = false;
		for (int i = 0; i < AppState.productGrids.size(); i++) {
			if (AppState.productGrids.get(i).pageIndex == 0) {
				arrivalsFound = true;
				homeProducts = AppState.productGrids.get(i).grid;
				buildCarousel(rootView, inflater);
				setupMainSlider(rootView, container.getContext(), mainAds);
				setupSideSlider(rootView, container.getContext(), sideAds);
				break;
			}
		}
		if (!arrivalsFound) {
			progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			new NewArrivalsTask(rootView, inflater, container).execute(new String[0]);
			// Location is read after the product task starts but before the ad tasks, whose
			// request paths depend on it.
			GPSTracker gps = new GPSTracker(this.getContext());
			if (gps.canGetLocation) {
				latitude = gps.getLatitude(); // returns latitude
				longitude = gps.getLongitude(); // returns longitude
				hasLocation = true;
			} else { hasLocation = false; }

			// Cleared before each ad task, so its parser's add(i, t) calls append to an empty
			// list.
			mainAds.clear();
			new MainAdsTask(rootView, inflater, container).execute(new String[0]);

			sideAds.clear();
			new SideAdsTask(rootView, inflater, container).execute(new String[0]);
		}
		return rootView;
	}

	@Override public final void onDestroy() {
		// A null token removes every pending Runnable on this handler, stopping both slider timers
		// at once.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override public final void onPause() { super.onPause(); }
}
