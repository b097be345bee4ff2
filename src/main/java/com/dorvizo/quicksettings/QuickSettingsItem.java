/*
 * A quick settings row built from an inflated layout holding an icon, a text label and a CPB
 * progress view. Construction inflates the layout, sets padding, reads the optional icon and label
 * XML attributes, and hides the label. The row itself starts fully transparent, and nothing in
 * this class raises its alpha again. Callers can show or hide the label with or without a fade and
 * animate the progress value. After each measure, the scale and rotation pivot is placed at the
 * top edge, a fixed inset left of the right edge.
 */
package com.dorvizo.quicksettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvizo.R;
import com.dorvizo.DimensionUtils;
import com.dorvizo.widgets.CPB;

/**
 * An item in the quick settings menu.
 */
public class QuickSettingsItem extends LinearLayout {

    private ImageView icon;
    private TextView label;
    private CPB progressBar;
    private int pivotInset;


    public QuickSettingsItem(Context context) {
        super(context);
        init(context, null);
    }

    public QuickSettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QuickSettingsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaching to this view makes the inflated children direct children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.quick_settings_item, this, true);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClipChildren(false);
        int padding = getResources().getDimensionPixelSize(R.dimen.quick_settings_item_padding);
        setPadding(padding, padding, padding, padding);
        setAlpha(0);
        // Used by onMeasure for the pivot, e.g. at a density of 3 this gives 75 px.
        pivotInset = DimensionUtils.dpToPx(getResources(), 25);

        label = findViewById(R.id.quick_settings_item_text);
        icon = findViewById(R.id.quick_settings_item_button);
        progressBar = findViewById(R.id.quick_settings_item_progress);
        progressBar.setProgressWidth(getResources().getDimensionPixelSize(R.dimen.progressbar_width));
        progressBar.setProgressColor(Color.GRAY);
        // Progress runs from 0 to 100, so values passed to setAnimatedProgress are read against
        // that range.
        progressBar.setMax(100);
        progressBar.setProgress(0);



        // Pull from XML properties
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs, R.styleable.QuickSettingsItem);

            // A missing icon attribute falls back to R.drawable.icon.
            icon.setImageResource(attributeArray.getResourceId(R.styleable.QuickSettingsItem_icon, R.drawable.icon));
            // -1 marks a missing attribute, and the label then keeps whatever text the layout gave
            // it.
            int labelResId = attributeArray.getResourceId(R.styleable.QuickSettingsItem_label, -1);
            if (labelResId != -1) {
                label.setText(labelResId);
            }

            // The TypedArray must be recycled once its values have been read.
            attributeArray.recycle();
        }

        // The label starts hidden with no animation, so an item always begins as an icon only.
        setLabelVisible(false, false);
    }

    public void setLabelVisible(boolean labelVisible, boolean animate) {
        if(!labelVisible) {
            // An already hidden label needs no fade, which also keeps a second hide from
            // restarting the animation.
            if(label.getVisibility() == View.GONE)
                return;
            if(animate) {
                // The label stays laid out during the 150 ms fade and becomes GONE only when the
                // fade ends.
                label.animate().alpha(0f).setInterpolator(new AccelerateInterpolator()).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        label.setVisibility(View.GONE);
                    }
                });
            }
            else {
                label.setVisibility(View.GONE);
            }
        }
        else {
            // a label still fading out is shown again
            if(label.getVisibility() == View.VISIBLE && label.getAlpha() == 1f)
                return;
            // stops that fade without its GONE listener
            label.animate().setListener(null).cancel();
            label.setVisibility(View.VISIBLE);
            if(animate) {
                // Starting from 0 means a label caught mid fade-out fades in again from
                // transparent rather than from its partial alpha.
                label.setAlpha(0f);
                label.animate().alpha(1f).setDuration(350).setListener(null)
                .setInterpolator(new DecelerateInterpolator());
            }
            else
                label.setAlpha(1f);
        }
    }

    public boolean isLabelVisible() {
        // A label that is still fading out counts as visible until its end listener sets it GONE.
        return label.getVisibility() == View.VISIBLE;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setPivotY(0);
        // Recomputed on every measure so the pivot follows width changes, e.g. a width of 300 px
        // with a 75 px inset gives pivotX 225.
        setPivotX(getMeasuredWidth() - pivotInset);
    }

    public void setAnimatedProgress(int val) {
        // The progress view is made visible on every call and is never hidden in this class.
        getProgressBar().setVisibility(View.VISIBLE);
        // The animation starts from the current progress, so repeated calls move smoothly from
        // value to value over 200 ms.
        ObjectAnimator anim = ObjectAnimator.ofInt(getProgressBar(),"progress",getProgressBar().getProgress(),val);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIcon(Drawable d) {
        icon.setImageDrawable(d);
    }

    public void setText(String s) {
        label.setText(s);
    }
}
