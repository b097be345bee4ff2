/*
 * Lets the user change an effect strength with a seek bar. It works on the EffectSettings passed
 * to setSettings, which has to be called before the dialog is shown. onCreateDialog inflates the
 * layout and adds the buttons. onStart loads the current strength into the bar and a live value
 * label. Save sends the bar's progress to applyStrength, while the cancel button or cancelling the
 * dialog sends -1. Without settings the dialog still shows but changes nothing.
 */
package com.dorvizo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvizo.R;
import com.dorvizo.core.EffectSettings;

public class StrengthDialog extends DialogFragment {

    private View dialogView;
    private EffectSettings settings;

    private void bindStrength() {
        // Without settings the bar and label keep their layout defaults.
        if (settings==null)
            return;

        final SeekBar seekbar = dialogView.findViewById(R.id.ff_seekbar);
        // The cast drops any fraction: a strength of 42.7 shows as 42.
        seekbar.setProgress((int)settings.strength);
        final TextView valueText = dialogView.findViewById(R.id.ff_text_value);
        valueText.setText(String.valueOf((int)settings.strength));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser){
                // The label follows every change, by touch or in code.
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch (SeekBar seekBar){
            }

            @Override
            public void onStopTrackingTouch (SeekBar seekBar){
            }
        });
    }

    /**
     * Must be called before the dialog starts, because bindStrength reads it in onStart.
     */
    public void setSettings(EffectSettings settings){
        this.settings = settings;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.ff_dialog, null);
        // Set the layout for the dialog
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (settings!=null)
                    settings.applyStrength(((SeekBar) dialogView.findViewById(R.id.ff_seekbar)).getProgress());
                StrengthDialog.this.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // -1 is passed instead of a strength whenever the user leaves without saving.
                if (settings!=null)
                    settings.applyStrength(-1);
                StrengthDialog.this.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs in onStart, after onCreateDialog has inflated dialogView. It runs on every start,
        // so each start resets the bar to settings.strength.
        bindStrength();
    }

    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        // Covers back and outside taps, which cancel without going through the negative button.
        if (settings!=null)
            settings.applyStrength(-1);
    }
}
