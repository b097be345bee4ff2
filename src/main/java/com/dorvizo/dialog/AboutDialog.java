/*
 * Builds an AlertDialog showing the app name, the about text with clickable links, and the version
 * from DisplayConfig.appVersion. Its single button closes the dialog.
 */
package com.dorvizo.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvizo.R;
import com.dorvizo.core.DisplayConfig;

/**
 * A dialog showing an "about" context
 */
public class AboutDialog extends DialogFragment {

    /**
     * The version label joins a literal with a runtime value instead of using a string resource.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, because the AlertDialog supplies the container through setView.
        View v = inflater.inflate(R.layout.about_dialog, null);

        TextView tv = v.findViewById(R.id.about_text);
        tv.setText(R.string.about_dialog);
        tv.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        // Links in the about text only respond to taps with a movement method set.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView title = v.findViewById(R.id.about_title);
        title.setText(R.string.app_name);
        // setTextSize with one argument uses scaled pixels, so 24 follows the user's font size
        // setting.
        title.setTextSize(24);
        // Shadow radius 1, offset 1 px right and down, in light gray.
        title.setShadowLayer(1f, 1f, 1f, Color.LTGRAY);
        title.setGravity(Gravity.START);

        TextView version = v.findViewById(R.id.about_version);
        // appVersion is static and must be set beforehand, or the label reads "Ver. null".
        version.setText("Ver. " + DisplayConfig.appVersion);
        version.setGravity(Gravity.START);

        // Set the layout for the dialog
        builder.setView(v);

        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Dismisses this fragment, not only its dialog, so the fragment manager drops it
                // as well.
                AboutDialog.this.dismiss();
            }
        });
        return builder.create();
    }
}
