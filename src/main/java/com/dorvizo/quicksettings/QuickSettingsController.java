/*
 * Opens and closes the quick settings panel when the main button is clicked, and closes it again
 * after a delay. The constructor looks up the views, registers itself with the QuickSettings view
 * and as the button's click listener, and reads whether the timeout is enabled. Each toggle flips
 * the shared expanded flag, fades the container, rotates and dims or brightens the button, and
 * restarts the timeout. The timeout is a delayed message 0 on the handler, whose callback toggles
 * the panel closed if it is still open.
 */
package com.dorvizo.quicksettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.dorvizo.R;

/**
 * Controls showing and hiding the quick settings items.
 */
public class QuickSettingsController implements Handler.Callback, View.OnClickListener {

    private QuickSettings quickSettings;
    private ViewGroup settingsContainer;
    private final View mainButton;
    private final Handler handler;
    /**
     * The fade's end listener reads this flag when the animation finishes, not when it starts, so
     * after a quick second toggle the latest state decides the final visibility.
     */
    private boolean expanded;
    private boolean timeoutEnabled;

    /**
     * Static, so every controller shares these timings.
     */
    public static long animDuration = 50;
    public static long staggerDelay = 25;


    public QuickSettingsController(View rootView, FragmentManager fm) {

        settingsContainer = rootView.findViewById(R.id.time_settings_container);
        quickSettings = rootView.findViewById(R.id.quick_settings);
        quickSettings.setController(this);


        // The main settings button toggles the quick settings
        mainButton = rootView.findViewById(R.id.quick_settings_main_button);
        mainButton.setOnClickListener(this);


        quickSettings.setSupportFragmentManager(fm);


        ((ViewGroup) rootView).setClipChildren(false);

        // Initially the container is collapsed
        expanded = false;

        // Delayed messages on this handler implement the timeout
        handler = new Handler(this);

        // The timeout can be disabled through resources
        timeoutEnabled = rootView.getResources().getBoolean(R.bool.enableTimeout);
    }

    /**
     * Hides the quick settings on timeout
     */
    private void onTimeout() {
        if (isExpanded()) {
            toggle();
        }
    }

    public void toggle() {
        expanded = !expanded;

        quickSettings.setVisible(expanded);


        // The pivot point has to be adjusted before the container is animated
        settingsContainer.setVisibility(View.VISIBLE);
        settingsContainer.setPivotX(settingsContainer.getWidth());
        settingsContainer.setPivotY(settingsContainer.getHeight() / 2);

        PropertyValuesHolder fade = PropertyValuesHolder.ofFloat("alpha", expanded ? 0f : 1f,
                expanded ? 1f : 0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(settingsContainer, fade);

        animator.setDuration(animDuration);

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the current flag, so a collapse hides the container only once its fade has
                // finished.
                settingsContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        });

        animator.start();
        // The button animation lasts as long as the staggered items, e.g. 4 items give 4 * 25 + 50
        // = 150 ms.
        mainButton.animate().rotation(expanded ? 90f : 0f).alpha(expanded ? 1f : 0.6f).setDuration(quickSettings.getCount() * staggerDelay + animDuration).setInterpolator(new DecelerateInterpolator());
        mainButton.bringToFront();


        // Reset our timer
        resetTimeout();
    }

    public void setUpdateListener(QuickSettings.UpdateListener updateListener) {
        quickSettings.setUpdateListener(updateListener);
    }

    public void resetTimeout() {
        // Clearing any pending message first restarts the 7 s count on every call, and a collapse
        // simply cancels it.
        handler.removeMessages(0);

        if (expanded) {
            handler.sendEmptyMessageDelayed(0, 7000); // 7s timeout
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The flag is checked on arrival, so messages are still queued when the timeout is
        // disabled but do nothing.
        if (msg.what == 0 && timeoutEnabled) {
            onTimeout();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }
}
