/*
 * Shows the nine selectable shapes as a grid of icons in a dialog without a title. onCreateDialog
 * creates a dismiss handler, inflates the layout, builds ShapeIcons and adds the options in value
 * order, then marks the current shape. A click selects only that icon, stores the shape in
 * EffectSettings.shape and the default preferences, and schedules dismissal through the handler.
 */
package com.dorvizo.core.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.R;
import com.dorvizo.core.ShapeIcons;
import com.dorvizo.core.EffectSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for selecting shape
 */
public class ShapeSelectDialog extends DialogFragment {

    private View dialogView;
    private ViewGroup shapeGrid;
    private List<View> shapeViews;
    private ShapeIcons shapeIcons;
    private Handler handler;

    /**
     * Inflated without attaching, so the grid's layout params apply and the view is added once, by
     * addView at the end.
     */
    private void addShapeOption(final ShapeIcons.Shape shape) {
        View optionView = LayoutInflater.from(getActivity())
                .inflate(R.layout.shape_select_view, shapeGrid, false);
        ImageView shapeImageView = optionView.findViewById(R.id.select_shape_image_view);
        shapeImageView.setImageDrawable(shapeIcons.getDrawable(shape));
        shapeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Clearing every option first keeps at most one icon selected.
                for (View view : shapeViews) {
                    view.setSelected(false);
                }
                clickedView.setSelected(true);
                // The tag is set below when the option is added, before any click can arrive.
                EffectSettings.shape = (ShapeIcons.Shape) clickedView.getTag();
                // Stored as the value's text under "ff_shape_SB": STAR becomes "8".
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("ff_shape_SB", EffectSettings.shape.getValue() + "").apply();
                // closes the dialog shortly after a selection
                if (!handler.hasMessages(0))
                    handler.sendEmptyMessageDelayed(0, 250);
            }
        });
        shapeImageView.setTag(shape);
        shapeViews.add(shapeImageView);
        shapeGrid.addView(optionView);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Its callback dismisses the fragment for any message. A pending message 0 also blocks a
        // second dismissal from quick repeated clicks.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                ShapeSelectDialog.this.dismiss();
                return true;
            }
        });

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which happens later in this
        // method.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.shape_select_dialog, null);
        ((TextView) dialogView.findViewById(R.id.dialog_custom_title))
                .setText(R.string.dorvizo_shape_full);

        shapeGrid = dialogView.findViewById(R.id.shape_select_grid);
        shapeViews = new ArrayList<>();
        // Builds and crops every icon on the calling thread before the grid is filled.
        shapeIcons = new ShapeIcons(getActivity());
        // The order follows the values 0 to 8, so each option's index in shapeViews equals its
        // shape value.
        addShapeOption(ShapeIcons.Shape.CIRCLE);
        addShapeOption(ShapeIcons.Shape.SPHERE);
        addShapeOption(ShapeIcons.Shape.SPINNING);
        addShapeOption(ShapeIcons.Shape.HAZARD);
        addShapeOption(ShapeIcons.Shape.ATOM);
        addShapeOption(ShapeIcons.Shape.MULTICIRCLE);
        addShapeOption(ShapeIcons.Shape.YINYANG);
        addShapeOption(ShapeIcons.Shape.WORLD);
        addShapeOption(ShapeIcons.Shape.STAR);
        // Relies on EffectSettings.shape being one of the nine shapes added above, since its value
        // is used as the list index.
        shapeViews.get(EffectSettings.shape.getValue()).setSelected(true);

        dialog.setContentView(dialogView);

        return dialog;
    }
}
