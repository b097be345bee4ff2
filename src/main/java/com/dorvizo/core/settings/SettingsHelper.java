/*
 * Static helpers behind the settings screen. bindPreferences finds preferences by key and attaches
 * listeners that open store pages, color and shape pickers, a reset prompt, the license text and
 * an image picker. Choosing a background takes two steps: pickBackgroundImage starts request 0, a
 * successful pick becomes a crop with request 1, and a successful crop starts SaveBackgroundTask.
 * The host must forward onActivityResult to handleActivityResult, and for the dialogs it must be a
 * support FragmentActivity.
 */
package com.dorvizo.core.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvizo.R;
import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.SaveBackgroundTask;
import com.dorvizo.core.colorpicker.ColorPickerDialog;
import com.dorvizo.core.colorpicker.ColorPickerDialog.OnColorChangeListener;
import com.dorvizo.core.dialog.ShapeSelectDialog;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingsHelper {

    /**
     * Reads text from an input stream. Closes the input stream after this operation.
     *
     * @param in The {@link InputStream} to read from.
     * @return The text, or null
     */
    public static String readText(InputStream in) {
        // Declared outside the try so the finally block can close it, and left null if
        // construction fails.
        BufferedReader r = null;
        try {
            StringBuilder b = new StringBuilder();
            r = new BufferedReader(new InputStreamReader(in), 1024 * 4);
            char[] buffer = new char[1024 * 4];
            // Reads 4096-character chunks until read returns -1 at end of stream. For example,
            // 10000 characters arrive as 4096, 4096 and 1808.
            for (int read; (read = r.read(buffer)) > 0; ) {
                b.append(buffer, 0, read);
            }
            return b.toString();
        } catch (IOException e) {
            // Any read failure yields null rather than partial text, so callers must accept a null
            // result.
            return null;
        } finally {
            // Closing the BufferedReader also closes the wrapped stream, so the caller's stream is
            // always closed, whether the read succeeds or fails.
            closeQuietly(r);
        }
    }

    /**
     * Null is ignored, and a failure while closing is only printed, so this can run in a finally
     * block without hiding the original outcome.
     */
    public static void closeQuietly(Closeable stream) {
        // close the stream, if necessary
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Request 0 is the image picker started by pickBackgroundImage and request 1 is the crop
	 * started below. Other codes, and results other than RESULT_OK, are ignored.
	 */
	public static void handleActivityResult(final Activity activity, int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// Crops the picked image into the cache file, using the render surface's width and
				// height as the aspect ratio. Its result comes back as request 1.
				Crop.of(data.getData(),
						Uri.fromFile(DisplayConfig.getCacheFile(activity)))
						.withAspect(DisplayConfig.surfaceWidth, DisplayConfig.surfaceHeight)
						.start(activity, 1);
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Runs only when the crop succeeded and returned data. Saving then proceeds in the
				// background task, not in this call.
				new SaveBackgroundTask(activity).execute();
			}
			break;
		}
	}
	
	/**
	 * Must be called on a screen already loaded from R.xml.preferences. Every lookup except
	 * "about" is null-checked, so other keys may be missing from the XML.
	 */
	public static void bindPreferences(final Activity activity, final PreferenceScreen screen) {
		
		// update version preference
		Preference versionPref = screen.findPreference("about");
		String version = activity.getString(R.string.version) + " "
				+ DisplayConfig.appVersion;
		// No null check here, so the preference XML must define the "about" key.
		versionPref.setTitle(version);
		
		// about listener, launches Google play
		versionPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Opening a market: URI throws when no app handles that scheme. The catch
						// then offers an email chooser instead.
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("market://search?q=pub:\"Example Publisher\""));
							activity.startActivity(i);
						} catch (Exception e) {
							Intent email = new Intent(Intent.ACTION_SEND);
							email.putExtra(Intent.EXTRA_EMAIL,
									new String[] { "feedback@mail.example" });
							email.putExtra(Intent.EXTRA_TEXT,
									"[Tell me what you think]");
							email.putExtra(Intent.EXTRA_SUBJECT,
									"About Force Fields");
							email.setType("message/rfc822");
							activity.startActivity(Intent.createChooser(email,
									"Title:"));
						}
						// Returning false leaves the click unhandled, so the preference's default
						// click handling still runs.
						return false;
					}
				});

		// lwp listener
		Preference lwp = screen.findPreference("lwp");
		// The listeners below capture activity and screen, so they act on that screen as long as
		// it lives.
		if (lwp != null) {
			lwp.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri
								.parse("market://details?id=com.dorvizo.lwp"));
						activity.startActivity(i);
					} catch (Exception e) {
						// When no store app can open the link, only a toast is shown.
						Toast.makeText(activity,
								"Android market not available",
								Toast.LENGTH_LONG).show();
					}
					return false;
				}
			});
		}
		
		// particle color listener
		Preference pc = screen.findPreference("particle_color");
		if (pc != null) {
			pc.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					ColorPickerDialog dialog = new ColorPickerDialog();
					// Starts from the stored color, or green if none is stored yet.
					dialog.setInitialColor(screen.getSharedPreferences().getInt("particle_color", Color.GREEN));
					dialog.setColorListener(new OnColorChangeListener() {

						@Override
						public void onColorChanged(int color) {
							// Written with commit, so it is saved synchronously before the dialog
							// continues.
							screen.getEditor().putInt("particle_color", color).commit();
						}
					});
					dialog.setTitleRes(R.string.prf_particle_color);
					// These two options are bound to checkbox preference keys that the dialog
					// itself works with. The color is only stored through the listener above.
					dialog.setPrimaryOption(R.string.enable_custom_particles_color, "colored_particles_CB");
					dialog.setSecondaryOption(R.string.prf_colored_tail_summary, "colored_traces_CB");
					// The cast requires the host to be a support FragmentActivity.
					// DorviZoPreferencesActivity is one.
					dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "particlesdialog");
					return false;
				}
			});
		}
		
		// force field color listener
		Preference ffpc = screen.findPreference("ff_color");
		if (ffpc != null) {
			ffpc.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					ColorPickerDialog dialog = new ColorPickerDialog();
					// Falls back to 255 when no color is stored.
					dialog.setInitialColor(screen.getSharedPreferences().getInt("ff_color", 255));
					dialog.setTitleRes(R.string.ff_color);
					dialog.setColorListener(new OnColorChangeListener() {

						@Override
						public void onColorChanged(int color) {
							screen.getEditor().putInt("ff_color", color).commit();
						}
					});
					dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "ffdialog");
					return false;
				}
			});
		}
		
		// ff shape listener
		Preference ffss = screen.findPreference("ff_shape_SB");
		if (ffss != null) {
			ffss.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opens with no initial value or listener here; the shape dialog handles the
					// shape setting itself.
					ShapeSelectDialog dialog = new ShapeSelectDialog();
					dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "ssdialog");
					return false;
				}
			});
		}
		
		// reset default listener
		Preference def = screen.findPreference("defaults");
        if (def != null) {
            def.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Asks for confirmation before resetting. Only the Yes button changes
                    // anything.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.warning)
                            .setMessage(R.string.default_value)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
                                    // Clearing first removes every stored value, so the next step
                                    // writes each XML default again.
                                    prefs.edit().clear().commit();
                                    // With readAgain set to true, defaults are written even if
                                    // they were applied before.
                                    PreferenceManager.setDefaultValues(activity.getBaseContext(), R.xml.preferences, true);
                                    // Written after the reset, so FIRST_RUN is false instead of
                                    // missing after the defaults are restored.
                                    prefs.edit().putBoolean("FIRST_RUN", false).commit();
                                    // Restarting with the same intent rebuilds the screen, so
                                    // every preference shows its restored value.
                                    activity.finish();
                                    activity.startActivity(activity.getIntent());
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Returns true, which marks the click as handled. The reset itself waits for
                    // the dialog.
                    return true;
                }
            });
        }

        // background prompt preference
        Preference background = screen.findPreference("background_select");
        if (background != null) {
            background.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Starts request 0, which handleActivityResult continues into cropping and
                    // saving.
                    pickBackgroundImage(activity);
                    return true;
                }
            });
        }

        // attributions preference
        Preference attributions = screen.findPreference("attributions");
        if (attributions != null) {
            attributions
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // readText closes the raw resource stream and returns null if reading
                            // fails.
                            String license = readText(activity.getResources().openRawResource(
                                    R.raw.license));
                            final TextView message = new TextView(activity);
                            message.setTypeface(Typeface.MONOSPACE);
                            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                            message.setText(license);
                            int padding = activity.getResources().getDimensionPixelSize(
                                    R.dimen.licence_dialog_padding);
                            // The bottom padding is 0, so only the top and sides get the
                            // dimension's spacing.
                            message.setPadding(padding, padding, padding, 0);
                            builder.setView(message);
                            builder.setTitle(R.string.about_attributions);
                            builder.setPositiveButton(R.string.close,
                                    new DialogInterface.OnClickListener() {
                                        // The listener is empty; pressing the button closes the
                                        // dialog.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return true;
                        }
                    });
        }

        // if the background preference changes, prompt for image
        Preference background_CB = screen.findPreference("background_CB");
        if (background_CB != null) {
            background_CB
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The cast assumes a two-state preference. Only turning the option on
                            // prompts for an image, and both branches return true, so the new
                            // value is saved either way.
                            if ((Boolean) newValue) {
                                pickBackgroundImage(activity);
                                return true;
                            }
                            return true;
                        }
                    });
        }

        // if force fields number change, update label
        Preference multiple_ff_CB = screen.findPreference("multiple_ff_CB");
        if (multiple_ff_CB != null) {
            // Sets the summary from the stored value when the screen opens, treating a missing
            // value as false.
            multiple_ff_CB.setSummary(multiple_ff_CB.getSharedPreferences()
                    .getBoolean(multiple_ff_CB.getKey(), false) ? R.string.enable_ff_summary
                    : R.string.enable_ff2_summary);
            multiple_ff_CB
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            // Uses newValue because the change listener runs before the value is
                            // saved, so reading the preference here would give the old state.
                            preference
                                    .setSummary(((Boolean) newValue) ? R.string.enable_ff_summary
                                            : R.string.enable_ff2_summary);
                            return true;
                        }
                    });
        }
	}
	
    /**
     * Request code 0 ties this picker to the first case in handleActivityResult.
     */
    private static void pickBackgroundImage(Activity activity) {
        Intent photoPicker = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Intent.setType clears the data URI given to the constructor, so the picker is chosen
        // only by the image MIME type.
        photoPicker.setType("image/*");
        activity.startActivityForResult(photoPicker, 0);
    }
}
