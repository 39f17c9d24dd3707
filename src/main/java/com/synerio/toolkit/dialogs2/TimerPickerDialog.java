package com.synerio.toolkit.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.synerio.toolkit.R;
import com.shawnlin.numberpicker.NumberPicker;

/* A Dialog fragment used for picking a countdown time
*  Returns data via the TimerPickedListener of the hosting activity,
*  or else via onActivityResult of the target fragment
* */
public class TimerPickerDialog extends DialogFragment {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;


    private TimerPickedListener listener;


    /**
     * The hosting activity implements this to receive the picked length in milliseconds.
     */
    public interface TimerPickedListener {
        void onTimerPicked(long pickedCountdownMS);
    }


    /**
     * Worked example: 1 h, 2 min, 3 s gives (1*60+2)*60+3 = 3723 s, which is 3,723,000 ms. The
     * final 1000L makes that last multiplication long. The listener takes priority; without one, a
     * target fragment must be set.
     */
    private void onConfirm(DialogInterface dialog, int whichButton){
        long countdownMS = ((hourPicker.getValue() * 60 + minutePicker.getValue()) * 60 + secondPicker.getValue())*1000L;

        if (listener !=null)
            listener.onTimerPicked(countdownMS);
        else {
            Intent data = new Intent();

            // Pack specific values here
            data.putExtra("COUNTDOWN_MS", countdownMS);
            // Fire off intent back to target fragment
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }


    /**
     * Create a new instance, providing "initialMs"
     * as an argument.
     */
    public static TimerPickerDialog newInstance(long initialMs) {
        TimerPickerDialog f = new TimerPickerDialog();

        // Supply input arguments as an arguments Bundle.
        Bundle args = new Bundle();

        // Pack specific values here
        args.putLong("INITIAL_MS", initialMs);

        f.setArguments(args);

        return f;
    }

    /**
     * Create your dialog along with its callbacks here. For more on using this
     * method to create a dialog, read the Creating a Dialog developer guide.
     *
     * @param savedInstanceState Bundle
     * @return A new Dialog instance to be displayed by the Activity
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate the layout
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_timerpicker, null);
        this.hourPicker = v.findViewById(R.id.npHour);
        this.minutePicker = v.findViewById(R.id.npMinute);
        this.secondPicker = v.findViewById(R.id.npSecond);

        // The initial value is split into whole seconds, so any sub-second part is dropped.
        // Example: 3,723,999 ms becomes 3723 s, shown as 1 h, 2 min, 3 s.
        long initialS = getArguments().getLong("INITIAL_MS")/1000;

        hourPicker.setValue((int) initialS/3600);
        minutePicker.setValue((int) initialS/60%60);
        secondPicker.setValue((int) initialS%60);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogTheme)
                .setView(v)
                .setPositiveButton(R.string.dialog_OK, (dialog, which) -> onConfirm(dialog, which))
                .setNegativeButton(R.string.dialog_Cancel, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The listener is taken only when the host implements the interface. Otherwise the result goes
     * to the target fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TimerPickedListener)
            listener = (TimerPickedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dropping the listener on detach stops the dialog from holding or calling an activity it is
     * no longer attached to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener=null;
    }
}
