/*
 * Screen for editing one program task: eight toggle buttons hold the output bit pattern, an edit
 * field holds the pulse count and a label shows the task number. Values come from the saved state
 * bundle when one exists, otherwise from the launching intent's extras, and are saved under the
 * same keys. The click listeners share its package-private fields. The save, left and right
 * listeners call buildResultIntent to pack the values into a result before finishing the activity.
 * A device id of 0 marks an END entry, and the listeners switch it between 0 and 4.
 */
package com.zenviria.usbcontroller;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class EditProgramFragment extends Fragment {

    /**
     * One entry per output bit; index i is bound to toggleButton{i} in onCreateView and must be
     * filled before setToggles or readToggleBits run.
     */
    private ToggleButton[] toggleButtons;
    private byte deviceData; // Variable that stores the bits to output
    /**
     * 0 marks the task as an END entry in the label logic; the listeners otherwise set it to 4.
     */
    byte deviceId;
    /**
     * Pulse count shown in the edit field; it is refreshed from the field's text only in
     * buildResultIntent.
     */
    int pulseCount;
    /**
     * Task number, shown in the label and passed back under the Number extra.
     */
    public int number;

    TextView numberText;
    EditText pulseCountEdit;

     public EditProgramFragment()
     {
         toggleButtons = new ToggleButton[8];
         deviceData = 0;
         deviceId = 0;
         pulseCount = 0;
         number = 0;
     }

    // Method to set the toggle button states based on the byte (binary number), with each bit indicting the state of one toggle button (8 toggle buttons)
    void setToggles(byte block) {

        // Walks from toggle 7 down to 0, reading block's top bit each time and then shifting block
        // left, so bit 7 drives toggle 7 and bit 0 drives toggle 0; e.g. block 0x05 checks toggles
        // 2 and 0.
        for (int i = 7; i >= 0; --i)
        {
            // Check whether the highest bit of block is set
            if (128 == (block & 0x80))
            {
                toggleButtons[i].setChecked(true);
            }
            else
            {
                toggleButtons[i].setChecked(false);
            }
            // Compound assignment casts back to byte, so doubling drops the bit just tested and
            // moves the next one into the top position.
            block*=2;
        }
    }

    // Method to read the toggle button states and convert them into one byte (binary number), with each bit indicating whether the corresponding toggle button is on or off (8 toggle buttons)
    private byte readToggleBits()
    {
        // Builds the byte in the reverse order of setToggles: toggle 7 is added first and shifted
        // up seven times, so it lands in bit 7. Example: with toggles 2 and 0 on, block goes 1, 2,
        // 4, then 5 after toggle 0.
        byte block = 0;

        for (int i = 7; i >= 0; --i)
        {
            if (toggleButtons[i].isChecked())
            {
                ++block;
            }

            // No shift after toggle 0, otherwise every bit would sit one place too high and toggle
            // 7's bit would be lost.
            if (i > 0)
            {
                block*=2;
            }
        }

        return block;
    }

    /**
     * Packs number, pulse count, toggle bits and device id into an intent addressed to
     * USBControllerActivity; the callers set it as the activity result.
     */
    final Intent buildResultIntent()
    {
        Intent confirmSave = new Intent(getActivity(), USBControllerActivity.class);
        confirmSave.putExtra("com.zenviria.usbcontroller.Number", number);

        // The pulse count is reread from the field so typed text is captured; if it does not parse
        // as an int, the PulseCount extra is omitted and pulseCount keeps its earlier value.
        pulseCountEdit = getActivity().findViewById(R.id.edittextPulseCount);
        if (pulseCountEdit != null && pulseCountEdit.getText() != null) {
            try {
                String temp = pulseCountEdit.getText().toString();
                pulseCount = Integer.parseInt(temp);
                confirmSave.putExtra("com.zenviria.usbcontroller.PulseCount", pulseCount);

            }
            catch (NumberFormatException ignored) {
            }
        }
        // deviceData is refreshed here as well, so a later onSaveInstanceState stores the toggles
        // as last read.
        deviceData = readToggleBits();
        confirmSave.putExtra("com.zenviria.usbcontroller.DeviceData", deviceData);
        confirmSave.putExtra("com.zenviria.usbcontroller.DeviceId", deviceId);

        return confirmSave;
    }

    // Builds the fragment's view
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View programView = layoutInflater.inflate(R.layout.fragment_edit_program, viewGroup, false);

        /*
        //   Template AdView
         */
        String packageName = getActivity().getPackageName();

        // Ads are requested only when the package name differs from the listed one and the layout
        // contains the ad view.
        if (!packageName.equals("com.zenviria.usbcontrollerpaid")) {
            AdView adView = programView.findViewById(R.id.adviewEditProgram);
            if (adView != null) {
                adView.loadAd(new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template").tagForChildDirectedTreatment(true).build());
            }
        }

        /* First set up based on custom parameters */

        if (bundle != null)
        {
            // A saved state bundle takes priority over the launching intent; each key falls back
            // to the current field value when absent.
            deviceData = bundle.getByte("com.zenviria.usbcontroller.DeviceData", deviceData);
            deviceId = bundle.getByte("com.zenviria.usbcontroller.DeviceId", deviceId);
            pulseCount = bundle.getInt("com.zenviria.usbcontroller.PulseCount", pulseCount);
            number = bundle.getInt("com.zenviria.usbcontroller.Number", number);
        }
        else {
            // Without a bundle, values come from the intent extras, defaulting to zero; with no
            // intent the constructor's zeros stay.
            Intent passed = getActivity().getIntent();

            if (passed != null)
            {
                deviceData = passed.getByteExtra("com.zenviria.usbcontroller.DeviceData", (byte) 0);
                deviceId = passed.getByteExtra("com.zenviria.usbcontroller.DeviceId", (byte) 0);
                pulseCount = passed.getIntExtra("com.zenviria.usbcontroller.PulseCount", 0);
                number = passed.getIntExtra("com.zenviria.usbcontroller.Number", 0);
            }
        }

        /* Now set up based on passed parameters */

        numberText = programView.findViewById(R.id.textviewNumber);
        numberText.setText(String.format("Task %d", number));
        /* Get the pulse count entry field */

        pulseCountEdit = programView.findViewById(R.id.edittextPulseCount);
        pulseCountEdit.setText(String.format("%d", pulseCount));

        toggleButtons[0] = programView.findViewById(R.id.toggleButton0);
        toggleButtons[1] = programView.findViewById(R.id.toggleButton1);
        toggleButtons[2] = programView.findViewById(R.id.toggleButton2);
        toggleButtons[3] = programView.findViewById(R.id.toggleButton3);
        toggleButtons[4] = programView.findViewById(R.id.toggleButton4);
        toggleButtons[5] = programView.findViewById(R.id.toggleButton5);
        toggleButtons[6] = programView.findViewById(R.id.toggleButton6);
        toggleButtons[7] = programView.findViewById(R.id.toggleButton7);

        // Must run after all eight toggle buttons are bound, since setToggles dereferences each
        // entry.
        setToggles(deviceData);

        // A zero device id with no output bits and no pulses is shown as an END entry; with any
        // data present the id becomes 4 and the label keeps its Task text.
        if (0 == deviceId)
        {
            if (deviceData == 0  && pulseCount == 0)
            {
                numberText.setText(String.format("END #%d", number));
            }
            else
            {
                deviceId = 4;
            }
        }

        /* Initialize object listeners */

        numberText = programView.findViewById(R.id.textviewNumber);
        numberText.setOnClickListener(new TaskNumberClickListener(this));

        pulseCountEdit = programView.findViewById(R.id.edittextPulseCount);
        pulseCountEdit.setOnClickListener(new PulseCountClickListener(this));

        /* Cancel Button click listener */
        Button button = programView.findViewById(R.id.buttonCancelData);
        button.setOnClickListener(new CancelDataClickListener(this));

        /* Clear Task Button click listener */
        button = programView.findViewById(R.id.buttonClearTask);
        button.setOnClickListener(new ClearTaskClickListener(this));

        /* Save Data Button click listener */
        button = programView.findViewById(R.id.buttonSaveData);
        button.setOnClickListener(new SaveDataClickListener(this));

        /* Back Button click listener */
        button = programView.findViewById(R.id.buttonLeft);
        button.setOnClickListener(new LeftClickListener(this));

        /* Forward Button click listener */
        button = programView.findViewById(R.id.buttonRight);
        button.setOnClickListener(new RightClickListener(this));

        return programView;
    }

    // Saves the current task values into the state bundle
    @Override
    public final void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);

        // Same keys as the intent extras and the restore in onCreateView, so a recreated fragment
        // reads these values back.
        b.putInt("com.zenviria.usbcontroller.Number", number);
        b.putInt("com.zenviria.usbcontroller.PulseCount", pulseCount);
        b.putByte("com.zenviria.usbcontroller.DeviceData", deviceData);
        b.putByte("com.zenviria.usbcontroller.DeviceId", deviceId);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

}
