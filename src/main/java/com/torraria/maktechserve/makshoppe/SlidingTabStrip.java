/*
 * Draws a selected-tab underline and a bottom border under a horizontal LinearLayout whose
 * children are the tabs. setScrollPosition stores the page index and scroll fraction and then
 * redraws. onDraw slides the underline from the selected child toward the next one and blends
 * their colours by that fraction. Colours come from tabColorizer when one is set, otherwise from a
 * one-colour ColorArray default.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class SlidingTabStrip extends LinearLayout {

	private final int indicatorThickness;
	final ColorArray defaultColorizer;
    SlidingTabLayout.TabColorizer tabColorizer;
	private final Paint indicatorPaint;
	private final Paint borderPaint;
	private final int borderThickness;
	private final int borderColor;
	private int selectedPosition;
	private float positionOffset;

	SlidingTabStrip(final Context context) {
		this(context, (byte) 0);
	}

	private SlidingTabStrip(final Context context, final byte attrs) {
		super(context, null);
		// LinearLayout skips onDraw by default; this turns drawing back on so the underline and
		// border appear.
		setWillNotDraw(false);

		final float density = this.getResources().getDisplayMetrics().density;

		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;

		// The border uses the theme's foreground colour at alpha 38 of 255, about 15% opacity.
		this.borderColor = Color.argb(38, Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor));
		this.defaultColorizer = new ColorArray((byte)0);
		// The default colorizer has a single colour, so every tab gets the same underline colour.
		this.defaultColorizer.colors = new int[]{0xFF33B5E5};

		// Zero thickness makes the border rectangle drawn in onDraw empty.
		this.borderThickness = (int) (0 * density);
		this.borderPaint = new Paint();
		this.borderPaint.setColor(this.borderColor);

		// 3 dp converted to pixels; for example, density 2 gives 6 px.
		this.indicatorThickness = (int) (3 * density);
		this.indicatorPaint = new Paint();
	}

	/**
	 * Called with the page index and the fraction, 0 to 1, scrolled toward the next page;
	 * invalidate schedules onDraw.
	 */
	final void setScrollPosition(final int currentIndex, final float positionOffset) {
		this.selectedPosition = currentIndex;
		this.positionOffset = positionOffset;
		this.invalidate();
	}

	@Override
	protected final void onDraw(final Canvas canvas) {

		final int height = this.getHeight();
		final int childCount = this.getChildCount();
		final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer != null ? this.tabColorizer
				: this.defaultColorizer;

		if (childCount > 0) {
			// selectedPosition must be a valid child index, and nothing here checks it.
			final View selectedTitle = this.getChildAt(this.selectedPosition);
			int l = selectedTitle.getLeft();
			int r = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(this.selectedPosition);

			// While scrolling toward an existing next tab, the colour and edges are blended by the
			// offset; for example, offset 0.25 with left edges 0 and 200 gives l = 50.
			if (this.positionOffset > 0f && this.selectedPosition < this.getChildCount() - 1) {
				final int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
				if (color != nextColor)
					color = Color.rgb((int) (this.positionOffset * Color.red(nextColor) + (1.0f - this.positionOffset) * Color.red(color)),
									  (int) (this.positionOffset * Color.green(nextColor) + (1.0f - this.positionOffset) * Color.green(color)),
									  (int) (this.positionOffset * Color.blue(nextColor) + (1.0f - this.positionOffset) * Color.blue(color)));
				final View nextTitle = this.getChildAt(this.selectedPosition + 1);
				l = (int) (this.positionOffset * nextTitle.getLeft() + (1.0f - this.positionOffset) * l);
				r = (int) (this.positionOffset * nextTitle.getRight() + (1.0f - this.positionOffset) * r);
			}

			this.indicatorPaint.setColor(color);
			canvas.drawRect(l, height - this.indicatorThickness, r, height, this.indicatorPaint);
		}

		canvas.drawRect(0, height - this.borderThickness, this.getWidth(), height, this.borderPaint);
	}

	static final class ColorArray implements SlidingTabLayout.TabColorizer {

		int[] colors;

		private ColorArray() {
		}

		@Override
		public final int getIndicatorColor(final int position) {
			// Colours repeat by position modulo the array length; for example, with 3 colours,
			// position 4 gets the colour at index 1.
			return this.colors[position % this.colors.length];
		}

		ColorArray(final byte attrs) {
			this();
		}
	}
}
