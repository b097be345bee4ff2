/*
 * Main screen hosting the GL view and keeping it in step with settings and UI. onCreate fills
 * static DisplayConfig state, builds the views and hands the GL view a Handler; the view's
 * messages return through handleMessage to animate edge markers, open a strength dialog or
 * highlight the edit mode. loadPreferences copies stored settings into static fields of Ball,
 * EffectSettings, DisplayConfig and others, then resets the view; it runs at creation, after the
 * preferences screen and on quick settings changes. Menu state follows playMode and ball count,
 * and the accelerometer listener follows the gravity setting and pause/resume.
 */
package com.dorvizo;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvizo.dialog.AboutDialog;
import com.dorvizo.dialog.StrengthDialog;
import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.DisplayConfig.EditMode;
import com.dorvizo.core.ShapeIcons;
import com.dorvizo.core.VibrationHelper;
import com.dorvizo.core.gl.AnimationTiming;
import com.dorvizo.core.gl.GLGraphicView;
import com.dorvizo.core.gl.GLRenderer;
import com.dorvizo.core.gl.TextureLoader;
import com.dorvizo.core.gl.IdleScene;
import com.dorvizo.core.Ball;
import com.dorvizo.core.EffectSettings;
import com.dorvizo.core.ParticleFade;
import com.dorvizo.core.settings.DorviZoPreferencesActivity;
import com.dorvizo.quicksettings.QuickSettings;
import com.dorvizo.quicksettings.QuickSettingsController;

import java.util.Locale;

public class DorviZoActivity extends AppCompatActivity implements Handler.Callback, QuickSettings.UpdateListener {
	
	private GLGraphicView glView;	
    private SensorManager sensorManager;
    private Handler handler;
    /**
     * Last edit mode applied to the edge markers; null until the first mode message arrives, so
     * that message updates the highlights.
     */
    private EditMode mode;
    private QuickSettingsController quickSettings;
    private TextView timeLabel;
    private SeekBar speedSlider;
    
    /**
     * Shows or hides a marker by animating scale and alpha together to 1 or 0 over 200 ms,
     * overshooting on show and accelerating on hide; a shown marker is deselected first so it
     * starts unhighlighted.
     */
    @SuppressLint("NewApi")
	private void animateScale(View v, boolean show) {
    	float scaleTo = show ? 1 : 0;
    	v.setScaleX(v.getScaleX());
    	v.setScaleY(v.getScaleX());
    	if (show) {
    		v.setSelected(false);
    	}
    	v.animate()
    		.scaleX(scaleTo)
    		.scaleY(scaleTo)
    		.alpha(scaleTo)
    		.setInterpolator(show ? new OvershootInterpolator() : new AccelerateInterpolator())
    		.setDuration(200);
    }
    
    // enlarges the edge marker when selected, restores it otherwise
    @SuppressLint("NewApi")
	private void highlightView(View v, boolean show) {
    	// The tag stores the last highlight state as a Boolean; null means never highlighted, so
    	// the first call animates, and a repeated request for the same state returns without
    	// restarting the animation.
    	if (v.getTag() != null && ((Boolean)v.getTag()) == show) {
    		// already done
    		return;
    	}

    	// Starts from the current scale, so an interrupted animation continues from where it
    	// stopped; selected markers grow to 1.6 times, others return to 1.
    	ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, 
    			PropertyValuesHolder.ofFloat("scaleX", v.getScaleX(), show ? 1.6f : 1),
    			PropertyValuesHolder.ofFloat("scaleY", v.getScaleY(), show ? 1.6f : 1));
    	anim.setInterpolator(show ? new OvershootInterpolator() : new AccelerateInterpolator());
        anim.setDuration(200);
        anim.start();

    	v.setSelected(show);
    	v.setTag(Boolean.valueOf(show));
    }
	
	/**
	 * Shows the about dialog on the first run of the app.
	 */
	private void showFirstRunDialog() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (prefs.getBoolean("FIRST_RUN", true)) {
	        AboutDialog bf = new AboutDialog();
	        bf.show(getSupportFragmentManager(), AboutDialog.class.getName());
			// The flag is cleared only after the dialog is shown, so it appears on the first
			// launch and not again; apply writes it asynchronously.
			prefs.edit().putBoolean("FIRST_RUN", false).apply();
		}
	}
	
	/**
	 * Runs on the main thread, because the handler given to the GL view was created there in
	 * onCreate. Codes 0, 2 and 3 are handled, other codes are ignored, and every message is
	 * reported as consumed.
	 */
	@Override
	public boolean handleMessage(Message message) {

		switch (message.what) {
			case 0:
				// only has an effect in force fields mode
				if (DisplayConfig.playMode != 0) {
					break;
				}

				// For this code message.obj must be a Boolean: true shows both edge markers, false
				// hides them.
				boolean show = ((Boolean)message.obj).booleanValue();

				View v = findViewById(R.id.edge_left);
				animateScale(v, show);
				
				v = findViewById(R.id.edge_right);
				animateScale(v, show);
	
				break;
			case 2: // GL thread requests the settings dialog of a force field
				// The lookup uses the same class-name tag that show uses below, so an open dialog
				// is found and no second one is stacked.
				if (getSupportFragmentManager().findFragmentByTag(StrengthDialog.class.getName()) != null) {
					// dialog is displayed, this message has no effect
					break;
				}
				
				StrengthDialog dialog = new StrengthDialog();
				dialog.setSettings((EffectSettings)message.obj);
				dialog.show(getSupportFragmentManager(), StrengthDialog.class.getName());
				break;
			case 3:
				// For this code message.obj is an EditMode: DELETE highlights the right marker,
				// EDIT the left one and FREE neither, and a repeat of the current mode does
				// nothing.
				EditMode newMode = (EditMode)message.obj;
				if (mode == newMode) {
					break;
				}

				switch (newMode) {
					case DELETE:
						highlightView(findViewById(R.id.edge_right), true);
						highlightView(findViewById(R.id.edge_left), false);
						break;
					case EDIT:
						highlightView(findViewById(R.id.edge_right), false);
						highlightView(findViewById(R.id.edge_left), true);
						break;
					case FREE:
						highlightView(findViewById(R.id.edge_right), false);
						highlightView(findViewById(R.id.edge_left), false);
						break;
				}
				mode = newMode;
				break;
		}

		return true;
	}
	
	protected void resetTimeSlider() {
		// Progress 100 maps through the slider listener to a time scale of 1.0 and the label 1.0x.
		speedSlider.setProgress(100);
	}
	
	/**
	 * @return whether the device has a large screen (measured in dp)
	 */
	public boolean isLargeScreen() {
		// The size constants rise from small to extra large, so large and extra-large screens
		// return true, and an undefined size (0) returns false.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK; 
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Calls changeMode before setting the title for playMode 0, 1 or 2; any other value leaves the
	 * title unchanged.
	 */
	public void updateModeTitle() {
		// inform GLGraphicView that the mode has changed
		glView.changeMode();
		
		// update text
		switch (DisplayConfig.playMode) {
			case 0:
				getSupportActionBar().setTitle(R.string.force_fields_mode);
				break;
			case 1:
				getSupportActionBar().setTitle(R.string.particles_mode);
				break;
			case 2:
				getSupportActionBar().setTitle(R.string.rubber_band_mode);
				break;
		}
	}
	
	/**
	 * Uses sensorManager and glView, so it can run only after onCreate has assigned them, as the
	 * call near the end of onCreate does.
	 */
	public void loadPreferences() {
		// get preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Fixed at 1000; this value does not come from the preferences.
		AnimationTiming.duration = 1000;
		
		ParticleFade.fadePercentage = prefs.getFloat("fade_particles_SB_percentage", 0.25f);
		
		// custom force field colour
		EffectSettings.colorMode = prefs.getBoolean("ff_app_CB", false) ? 0 : 2;
		
		EffectSettings.radiusEnabled = prefs.getBoolean("radius_CB", false);
		
		// strength
		EffectSettings.strength = prefs.getInt("ff_strength_SB", 200);
		
		// enable accelerometer
		DisplayConfig.gravityEnabled = prefs.getBoolean("gravity_CB", false);
		
		// rubber band strength
		IdleScene.rubberBandStrength = prefs.getFloat("rubber_band_strength_SB_float", 0.5f);
		
		// ff shape
		EffectSettings.shape = ShapeIcons.Shape.fromValue(
				Integer.parseInt(prefs.getString("ff_shape_SB", String.valueOf(ShapeIcons.Shape.SPINNING.getValue()))));
		
		EffectSettings.glowing = prefs.getBoolean("glowing_ff_CB", true);
		
		DisplayConfig.particleInteraction = Integer.parseInt(prefs.getString("particles_interaction", "1"));

		// The stored value is multiplied by 5: the default 25 gives 125.
		Ball.strength =  prefs.getInt("particle_strength", 25) * 5;
		DisplayConfig.screenExtension = (prefs.getBoolean("screen_extension", true)) ? DisplayConfig.maxRadius : 0;
		VibrationHelper.enabled = prefs.getBoolean("vibration_CB", false);
		
		EffectSettings.drawRadius = prefs.getBoolean("drawradius_ff_CB", true); 
		
		// This overrides vibration_CB, so vibration stays on only when vibration_CB is true and
		// screen_extension is false.
		if(prefs.getBoolean("screen_extension", true)){
			VibrationHelper.enabled = false;
		}
		
		// register or unregister gravity sensor listener
		if (DisplayConfig.gravityEnabled) {
			// Turning gravity off unregisters here at once rather than waiting for onPause.
			sensorManager.registerListener(glView,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);      	
		} else {
			sensorManager.unregisterListener(glView);				
		}
		
		// Twice the stored value: the default 25 gives 50.
		Ball.traces = prefs.getInt("particle_traces", 25) * 2;
		Ball.coloredParticles = prefs.getBoolean("colored_particles_CB", false);
		Ball.coloredTraces =  prefs.getBoolean("colored_traces_CB", false);
		
		// particle color
		int color = prefs.getInt("particle_color", 0xFFFFFFFF);
		// The stored color is an ARGB int; each shift and mask takes one byte, and dividing by 255
		// scales it to 0..1, so the default 0xFFFFFFFF gives (1, 1, 1). The alpha byte is not
		// read.
		Ball.color[0] = (color >> 16 & 0xFF) / 255f;
		Ball.color[1] = (color >>  8 & 0xFF) / 255f;
		Ball.color[2] = (color >>  0 & 0xFF) / 255f;
		
		// force field color
		color = prefs.getInt("ff_color", 0xFF);
		EffectSettings.color[0] = (color >> 16 & 0xFF) / 255f; 
		EffectSettings.color[1] = (color >>  8 & 0xFF) / 255f;
		EffectSettings.color[2] = (color >>  0 & 0xFF) / 255f;
		EffectSettings.color[3] = 1;
		
		GLRenderer.useBackground = prefs.getBoolean("background_CB", false);
		
		glView.reset();
	}
	
	@Override
	public void onSettingsChanged() {
		loadPreferences();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one passed when opening the preferences screen; preferences reload
        // whatever the result code is.
        switch(requestCode) {
            case 0:
                // reload the preferences
                loadPreferences();
                break;
        }
	}

	@Override
	public void onBackPressed() {
		// if quick settings window is open, close it
		if (quickSettings.isExpanded()) {
			quickSettings.toggle();
			return;
		}
		
		super.onBackPressed();
	}
	
	/**
	 * The window feature must be requested before setContentView, and the handler must exist
	 * before it is given to the GL view; DisplayConfig scale and display size are set before the
	 * layout is inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// let the action bar overlay the content
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// stop the screen from turning off
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		// initialize handler
		handler = new Handler(this);
		
        // set orientation (portrait for small screens and landscape for large screens)
        if (isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		// scale display parameters to current device 
		DisplayConfig.setScale(getResources().getDisplayMetrics().density);
		
		// get display dimensions
		Display display = getWindowManager().getDefaultDisplay(); 
		Point windowSize = new Point(); 
		display.getSize(windowSize);
		DisplayConfig.displayWidth = windowSize.x;
		DisplayConfig.displayHeight = windowSize.y;
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(R.string.force_fields_mode);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		VibrationHelper.getInstance().setVibrator((Vibrator)getSystemService(VIBRATOR_SERVICE));
		
		// set starting mode (force fields) before the quick settings panel builds its items
		DisplayConfig.playMode = 0;

		setContentView(R.layout.main);

        glView = findViewById(R.id.glgraphicview);
        glView.setHandler(handler);

		quickSettings = new QuickSettingsController(findViewById(android.R.id.content), getSupportFragmentManager());
        quickSettings.setUpdateListener(this);

        timeLabel = findViewById(R.id.time_settings_label);

        findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimeSlider();
                quickSettings.resetTimeout();
            }
        });

        speedSlider = findViewById(R.id.time_settings_bar);
        speedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is divided by 100, so 250 gives a time scale of 2.5 and the label
				// "2.5x"; Locale.ENGLISH keeps a dot as the decimal separator on every device.
				GLRenderer.timeScale = progress / 100.0f;
				timeLabel.setText(String.format(Locale.ENGLISH, "%.1f", GLRenderer.timeScale) + "x");
                quickSettings.resetTimeout();
			}
		});

		// Preferences load before the title is set; updateModeTitle notifies the view of the mode
		// before the scene restarts and the slider returns to 1.0x.
		loadPreferences();
		showFirstRunDialog();

		updateModeTitle();
		glView.restartScene();
		resetTimeSlider();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Here the title only picks its plural form from the ball count; onPrepareOptionsMenu,
        // which runs before the menu is shown, sets it again with the count filled in.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_group_particle);
        if (item != null) {
            item.setTitle(getResources().getQuantityString(R.plurals.particles_count, glView.getBallCount()));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Calls release on the GL view, the vibration helper and the texture loader, and stops
        // sensor events to glView.
        super.onDestroy();

        glView.release();
        sensorManager.unregisterListener(glView);
        VibrationHelper.getInstance().release();
        TextureLoader.release();
    }
	
	/**
	 * Items not handled here go to the superclass. Adding, removing or resetting balls invalidates
	 * the menu, so onPrepareOptionsMenu recomputes the count title and the enabled states.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.menu_preferences:
				startActivityForResult(new Intent(getBaseContext(), DorviZoPreferencesActivity.class), 0);
				consumed = true;
				break;
            case R.id.menu_reset:
                glView.restartScene();
                supportInvalidateOptionsMenu();
                consumed = true;
                break;
			case R.id.menu_about:
				AboutDialog dialog = new AboutDialog();
				dialog.show(getSupportFragmentManager(), AboutDialog.class.getName());
				consumed = true;
				break;
            case R.id.menu_add_ball:
                glView.addBall();
                supportInvalidateOptionsMenu();
                consumed = true;
                break;
            case R.id.menu_remove_ball:
                glView.removeBall();
                supportInvalidateOptionsMenu();
                consumed = true;
                break;
		}
		
		return consumed || super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPause() {
        super.onPause();

        glView.onPause();
        // no accelerometer events while in the background; onResume registers again
        sensorManager.unregisterListener(glView);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_group_particle);
        if (item != null) {
            item.setTitle(getResources().getQuantityString(R.plurals.particles_count, glView.getBallCount(), glView.getBallCount()));
        }

        // Only force fields mode shows the particle group. Other playMode values leave its
        // visibility as it was.
        switch (DisplayConfig.playMode) {
            case 0:
                if (item != null) {
                    item.setVisible(true);
                }
                // item is reused for the add and remove entries; adding is enabled below 25 balls
                // and removing above 0, so with 25 balls only remove is enabled.
                item = menu.findItem(R.id.menu_add_ball);
                if (item != null) {
                    item.setEnabled(glView.getBallCount() < 25);
                }
                item = menu.findItem(R.id.menu_remove_ball);
                if (item != null) {
                    item.setEnabled(glView.getBallCount() > 0);
                }
                break;
            case 1:
            case 2:
                if (item != null) {
                    item.setVisible(false);
                }
                break;
        }

        return true;
    }

    /**
     * Mirrors onPause: the listener is registered again only when gravity is enabled.
     */
    @Override
    protected void onResume() {
		super.onResume();
		
		glView.onResume();
		if (DisplayConfig.gravityEnabled) {
			sensorManager.registerListener(glView,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
	}

    @Override
    public void onModeChanged() {
        updateModeTitle();
        // Menu visibility depends on playMode, so the menu must be rebuilt after a mode change.
        supportInvalidateOptionsMenu();
    }
}
