/*
 * A LinearLayout of quick-setting items. Each click writes a preference, notifies the
 * UpdateListener and redraws icons from stored preferences and from static DisplayConfig and
 * EffectSettings fields. init inflates the fixed mode and help items, then rebuildLayout fills
 * subContainer for the current play mode, and changing mode rebuilds it. setController and
 * setUpdateListener must run before the first click, because onClick uses both without checks, and
 * the color dialogs need the fragment manager. A Handler loop shows frames per second on the help
 * label while labels are expanded.
 */
package com.dorvizo.quicksettings;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.dorvizo.R;
import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.ShapeIcons;
import com.dorvizo.core.colorpicker.ColorPickerDialog;
import com.dorvizo.core.colorpicker.ColorPickerDialog.OnColorChangeListener;
import com.dorvizo.core.EffectSettings;
import com.dorvizo.core.gl.FrameStats;
import com.dorvizo.widgets.DotCloudDrawable;
import com.dorvizo.widgets.ToggleIconDrawable;
import com.dorvizo.widgets.TrailDrawable;

/**
 * A panel of quick toggles that write to the default SharedPreferences. DisplayConfig.playMode
 * picks which item set fills subContainer. The mode and help items sit outside subContainer and
 * are always present.
 */
public class QuickSettings extends LinearLayout implements Handler.Callback,
		View.OnClickListener {

	/**
	 * Holds only the items of the current play mode and is emptied and refilled by rebuildLayout.
	 * The mode and help items stay outside it.
	 */
	private ViewGroup subContainer;

	private QuickSettingsItem modeItem, helpItem;
	private ShapeIcons iconFactory;

	/**
	 * onClick calls resetTimeout on it first, so it must be set before any item can be clicked.
	 */
	private QuickSettingsController controller;

	/**
	 * Uses this view as its callback. Message 0 drives the FPS readout in handleMessage.
	 */
	private Handler handler;

	/**
	 * Used to show the color picker dialogs from onClick.
	 */
	private FragmentManager fragmentManager;

	/**
	 * When true, every item shows its label and the help label becomes the FPS readout.
	 */
	private boolean helpExpanded;

	UpdateListener updateListener;

	private SharedPreferences prefs;

	public QuickSettings(Context context) {
		super(context);
		init();
	}

	public QuickSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuickSettings(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The order matters: prefs, iconFactory and subContainer must exist before rebuildLayout,
	 * because refreshIcons reads all three.
	 */
	private void init() {
		handler = new Handler(this);

		LayoutInflater.from(getContext()).inflate(R.layout.quick_settings, this,
				true);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		iconFactory = new ShapeIcons(getContext());

		helpExpanded = false;

		this.helpItem = findViewById(R.id.quick_settings_help);
		this.helpItem.setOnClickListener(this);
		this.helpItem.setIcon(iconFactory.getDrawable(ShapeIcons.Shape.ICON_HELP));

		this.modeItem = findViewById(R.id.quick_settings_mode);
		this.modeItem.setOnClickListener(this);

		subContainer = findViewById(R.id.quick_settings_subcontainer);

		rebuildLayout();
	}

	@SuppressLint("NewApi")
	private void animateItem(View target, boolean show, int item) {
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target,
				PropertyValuesHolder.ofFloat("scaleX", show ? 0f : 1f,
						show ? 1f : 0f),
				PropertyValuesHolder.ofFloat("scaleY", show ? 0f : 1f,
						show ? 1f : 0f),
				PropertyValuesHolder.ofFloat("alpha", show ? 0f : 1f,
						show ? 1f : 0f));
		anim.setDuration(QuickSettingsController.animDuration);
		anim.setStartDelay(item * QuickSettingsController.staggerDelay);
		anim.setInterpolator(show ? new DecelerateInterpolator()
				: new AccelerateInterpolator());
		target.setVisibility(View.VISIBLE);
		anim.start();
	}

	/**
	 * Applies helpExpanded to every label, including the mode and help items outside subContainer.
	 */
	private void refreshItems(boolean animated) {
		for (int i = 0; i < subContainer.getChildCount(); i++) {
			QuickSettingsItem item = (QuickSettingsItem) subContainer
					.getChildAt(i);
			item.setLabelVisible(helpExpanded, animated);
		}
		modeItem.setLabelVisible(helpExpanded, animated);
		helpItem.setLabelVisible(helpExpanded, animated);
	}

	/**
	 * Each lookup is null-checked because each play-mode layout contains only some of these items.
	 * Icons come either from stored preferences or from static EffectSettings and DisplayConfig
	 * fields.
	 */
	private void refreshIcons() {
		View rangeItem = subContainer.findViewById(R.id.quick_settings_range);
		if (rangeItem != null) {
			((QuickSettingsItem) rangeItem).setIcon(iconFactory.getDrawable(EffectSettings.drawRadius ? ShapeIcons.Shape.SHOCKWAVE : ShapeIcons.Shape.SHOCKWAVE_OFF));
		}
		View shapeItem = subContainer.findViewById(R.id.quick_settings_shape);
		if (shapeItem != null) {
			((QuickSettingsItem) shapeItem).setIcon(iconFactory
					.getDrawable(EffectSettings.shape));
		}
		View ffColorItem = subContainer
				.findViewById(R.id.quick_settings_ff_color);
		if (ffColorItem != null) {
			((QuickSettingsItem) ffColorItem).setIcon(new ToggleIconDrawable(prefs.getInt("ff_color",
					Color.BLUE), prefs.getBoolean("ff_app_CB", false)));
			ffColorItem.invalidate();
		}
		View particlesColorItem = subContainer
				.findViewById(R.id.quick_settings_particles_color);
		if (particlesColorItem != null) {
			((QuickSettingsItem) particlesColorItem).setIcon(new ToggleIconDrawable(prefs.getInt(
					"particle_color", Color.BLUE), prefs.getBoolean("colored_particles_CB", false)));
			particlesColorItem.invalidate();
		}
		View particlesTraceLengthItem = subContainer
				.findViewById(R.id.quick_settings_particles_trace_length);
		if (particlesTraceLengthItem != null) {
			int traceLength = prefs.getInt("particle_traces", 25);
			((QuickSettingsItem) particlesTraceLengthItem).setIcon(new TrailDrawable(traceLength));
			((QuickSettingsItem) particlesTraceLengthItem).setAnimatedProgress(traceLength);
			particlesTraceLengthItem.invalidate();
		}
		View particlesFadeSpeed = subContainer
				.findViewById(R.id.quick_settings_particles_fade_speed);
		if (particlesFadeSpeed != null) {
			// The stored fraction is shown as a percentage for progress, so 0.25 becomes 25.
			float fadeSpeed = prefs.getFloat("fade_particles_SB_percentage", 0.25f);
			((QuickSettingsItem) particlesFadeSpeed).setIcon(new DotCloudDrawable(fadeSpeed));
			((QuickSettingsItem) particlesFadeSpeed).setAnimatedProgress((int) (fadeSpeed * 100));
			particlesFadeSpeed.invalidate();
		}
		View particlesInteractionItem = subContainer
				.findViewById(R.id.quick_settings_particles_interaction);
		if (particlesInteractionItem != null) {
			
			ShapeIcons.Shape shape;
			// A value of -1 shows repulse and 0 shows no interaction. Any other value falls to
			// attract.
			switch (DisplayConfig.particleInteraction) {
			case -1:
				shape = ShapeIcons.Shape.ICON_REPULSE;
				break;
			case 0:
				shape = ShapeIcons.Shape.ICON_NO_INTERACTION;
				break;
			default:
				shape = ShapeIcons.Shape.ICON_ATTRACT;
				break;
			}
			((QuickSettingsItem) particlesInteractionItem).setIcon(iconFactory
					.getDrawable(shape));
		}
	}

	/**
	 * Play modes 0, 1 and 2 each inflate their own item set. Any other value leaves subContainer
	 * empty.
	 */
	private void rebuildLayout() {
		subContainer.removeAllViews();

		switch (DisplayConfig.playMode) {
		case 0:
			LayoutInflater.from(getContext()).inflate(
					R.layout.quick_settings_ff, subContainer, true);
			break;
		case 1:
			LayoutInflater.from(getContext()).inflate(
					R.layout.quick_settings_particles, subContainer, true);
			break;
		case 2:
			LayoutInflater.from(getContext()).inflate(
					R.layout.quick_settings_rubber, subContainer, true);
			break;
		}

		for (int i = 0; i < subContainer.getChildCount(); i++) {
			// Every new child uses this view as its click listener, so onClick dispatches on the
			// child's id.
			subContainer.getChildAt(i).setOnClickListener(this);
			if (getVisibility() == View.VISIBLE) {
				subContainer.getChildAt(i).setAlpha(1f);
			}
		}

		refreshItems(false);
		refreshIcons();
	}

	public int getCount() {
		// The extra 2 counts the mode and help items, which live outside subContainer.
		return subContainer.getChildCount() + 2;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (helpItem.isLabelVisible() && getVisibility() == VISIBLE
					&& isShown()) {
				helpItem.setText("FPS: "
						+ FrameStats.framesPerSecond);
				handler.sendEmptyMessageDelayed(0, 500);
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Every click resets the controller's timeout before it is dispatched.
		controller.resetTimeout();
		ColorPickerDialog dialog;
		switch (v.getId()) {
		case R.id.quick_settings_mode:
			// Cycles 0, 1, 2 and back to 0. Returning early skips the shared notify step, because
			// onModeChanged replaces it.
			DisplayConfig.playMode = (DisplayConfig.playMode + 1) % 3;
			rebuildLayout();
			updateListener.onModeChanged();
			refreshIcons();
			return;
		case R.id.quick_settings_help:
			helpExpanded = !helpExpanded;
			refreshItems(true);
			// opening the labels starts the FPS readout on the help label
			if (helpExpanded)
				handler.sendEmptyMessage(0);
			refreshIcons();
			return;
		case R.id.quick_settings_particles_interaction:
			int interaction;
			// cycles attract -> repulse -> none -> attract
			switch (DisplayConfig.particleInteraction) {
			case 1:
				interaction = -1;
				break;
			case 0:
				interaction = 1;
				break;
			default:
				interaction = 0;
				break;
			}
			// Stored as a string, for example "-1".
			prefs.edit().putString("particles_interaction", interaction + "").apply();
			break;
		case R.id.quick_settings_particles_trace_length:
			int particlesTrace = prefs.getInt("particle_traces", 25);
			// Steps 25, 50, 75, 100 and back to 0, since (100 + 25) % 125 is 0.
			prefs.edit().putInt("particle_traces", (particlesTrace + 25) % 125).apply();
			break;
		case R.id.quick_settings_particles_fade_speed:
			float currentSpeed = prefs.getFloat("fade_particles_SB_percentage", 0.25f);
			// Steps 0.25, 0.5, 0.75, 1.0 and back to 0. These quarters are exact in float, so the
			// modulo lands exactly on 0.
			prefs.edit().putFloat("fade_particles_SB_percentage", (currentSpeed + 0.25f) % 1.25f).apply();
			break;
		case R.id.quick_settings_particles_color:
			dialog = new ColorPickerDialog();
			dialog.setColorListener(new OnColorChangeListener() {

				@Override
				public void onColorChanged(int color) {
					prefs.edit().putInt("particle_color", color)
							.apply();
					updateListener.onSettingsChanged();
					refreshIcons();
				}
			});
			dialog.setTitleRes(R.string.prf_particle_color);
			dialog.setInitialColor(prefs.getInt("particle_color",
					Color.BLUE));
			dialog.setPrimaryOption(R.string.enable_custom_particles_color,
					"colored_particles_CB");
			dialog.setSecondaryOption(R.string.prf_colored_tail_summary,
					"colored_traces_CB");
			// The refresh after show only reflects current values. The return skips the shared
			// notify, because the dialog reports through its listener.
			dialog.show(fragmentManager, "particlesdialog");
			refreshIcons();
			return;
		case R.id.quick_settings_ff_color:
			dialog = new ColorPickerDialog();
			dialog.setInitialColor(prefs.getInt("ff_color", Color.BLUE));
			dialog.setColorListener(new OnColorChangeListener() {

				@Override
				public void onColorChanged(int color) {
					prefs.edit().putInt("ff_color", color).apply();
					updateListener.onSettingsChanged();
					refreshIcons();
				}
			});
			dialog.setTitleRes(R.string.ff_color);
			dialog.setPrimaryOption(R.string.enable_custom_ff_color, "ff_app_CB");
			dialog.show(fragmentManager, "ffdialog");
			refreshIcons();
			return;
		case R.id.quick_settings_range:
			// Toggles from EffectSettings.drawRadius, not from the stored preference.
			prefs.edit().putBoolean("drawradius_ff_CB", !EffectSettings.drawRadius).apply();
			break;
		case R.id.quick_settings_shape:
			// Advances the shape value by one, wrapping after 8. For example, 8 becomes "0".
			prefs.edit().putString("ff_shape_SB", "" + (EffectSettings.shape.getValue() + 1) % 9).apply();
			break;
		}
		// Shared step for the cases that break out of the switch. apply updates the in-memory
		// preferences at once, so icons read from prefs show the new value right away.
		updateListener.onSettingsChanged();
		refreshIcons();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			refreshIcons();
		}
	}

	public void setController(QuickSettingsController controller) {
		this.controller = controller;
	}

	public void setSupportFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void setUpdateListener(UpdateListener listener) {
		this.updateListener = listener;
	}

	/**
	 * setVisibility(VISIBLE) also runs when hiding, so the exit animation can play. Clipping is
	 * turned off on the container, this view and the parent, so scaled items are not cut off. The
	 * cast requires the parent to be a ViewGroup.
	 */
	public void setVisible(final boolean visible) {
		int item;
		setVisibility(View.VISIBLE);
		subContainer.setClipChildren(false);
		this.setClipChildren(false);
		((ViewGroup) getParent()).setClipChildren(false);

		// items animate one after another, in reverse order when hiding
		item = visible ? 0 : getCount();

		animateItem(modeItem, visible, visible ? item++ : item--);
		for (int i = 0; i < subContainer.getChildCount(); i++) {
			View child = subContainer.getChildAt(i);
			animateItem(child, visible, visible ? item++ : item--);
		}
		animateItem(helpItem, visible, visible ? item++ : item--);
		// This covers the last stagger plus one full animation. After it, a hidden panel is set to
		// GONE and a shown panel is laid out again.
		long delay = QuickSettingsController.animDuration + getCount()
				* QuickSettingsController.staggerDelay;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					QuickSettings.this.requestLayout();
				} else {
					setVisibility(View.GONE);
				}
			}
		}, delay);
	}

	/**
	 * onSettingsChanged follows preference writes from clicks and color dialogs. onModeChanged
	 * follows a change of DisplayConfig.playMode.
	 */
	public interface UpdateListener {
		public void onSettingsChanged();
		public void onModeChanged();
	}

}
