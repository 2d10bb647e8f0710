/*
 * Shows a grid of color swatches in a MaterialDialog and reports the tapped swatch to the hosting
 * activity. onAttach requires the activity to implement ColorSelectionCallback. onCreateDialog
 * loads the palette from R.array.colors, gives each grid cell its index as tag, sets a
 * pressed-state background and shows the mark for a preselected cell. onClick passes the index,
 * the color and a darkened color to the callback, then dismisses the dialog.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;

public final class ColorChooserDialog extends DialogFragment implements View.OnClickListener {


    private int[] colors;
    // callback
    private ColorSelectionCallback callback;

    /**
     * Lowers the HSV value by 10% and keeps hue and saturation, so a value of 1.0 becomes 0.9. It
     * is used for pressed states and for the darker color passed to the callback.
     */
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws at attach time rather than failing later in onClick.
        if (activity instanceof ColorSelectionCallback) {
            callback = (ColorSelectionCallback) activity;
        } else {
            throw new RuntimeException("The Activity must implement Callback to be used by ColorChooserDialog.");
        }
    }

    @Override
    public void onClick(View view) {
        // Only tagged views, which are the grid cells, trigger a selection; the tag indexes
        // colors.
        if (view.getTag() != null) {
            int tag = (Integer) view.getTag();
            callback.onColorSelected(tag, colors[tag], darkenColor(colors[tag]));
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).title(R.string.color_chooser).customView(R.layout.dialog_color_chooser, false).build();
        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.colors);
        // The palette is filled here, so onClick depends on onCreateDialog having run; ta.getColor
        // gives 0 for an entry without a color.
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        GridLayout grid = (GridLayout) dialog.getCustomView().findViewById(R.id.grid);

        // -1 matches no cell, so no mark is shown when the argument is absent.
        int preselect = getArguments().getInt("preselect", -1);

        // Every grid child must be a FrameLayout whose first child is the selection mark, and the
        // grid may hold no more children than the palette has colors.
        for (int i = 0; i < grid.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) grid.getChildAt(i);

            child.setTag(i);

            child.setOnClickListener(this);
            child.getChildAt(0).setVisibility(preselect == i ? View.VISIBLE : View.GONE);

            int color = colors[i];
            ShapeDrawable cd = new ShapeDrawable(new OvalShape());
            cd.getPaint().setColor(color);
            ShapeDrawable cda = new ShapeDrawable(new OvalShape());
            cda.getPaint().setColor(darkenColor(color));

            StateListDrawable itemBg = new StateListDrawable();
            // Unpressed shows the color and pressed shows the darkened one.
            itemBg.addState(new int[]{-android.R.attr.state_pressed}, cd);
            itemBg.addState(new int[]{android.R.attr.state_pressed}, cda);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                };
                // The local array shadows the field, hence this.colors; the ripple color is
                // darkened when unpressed and the original when pressed.
                int[] colors = new int[]{darkenColor(this.colors[i]), this.colors[i]};
                ColorStateList rippleColors = new ColorStateList(states, colors);
                setBackgroundCompat(child, new RippleDrawable(rippleColors, itemBg, null));
            } else {
                setBackgroundCompat(child, itemBg);
            }
        }

        return dialog;
    }

    public interface ColorSelectionCallback {
        void onColorSelected(int index, int color, int darker);
    }

}
