package com.zenviria.usbcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's jobs over USB: start, Host Check, permission, Send Data, Run Program, Go/Stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbHost.Connection.class)
public class MainScreenTest {
    private USBControllerActivity activity;
    private USBControllerFragment fragment;

    @Before
    public void resetDevice() {
        UsbHost.Connection.reset();
    }

    private void start() {
        activity = Robolectric.setupActivity(USBControllerActivity.class);
        fragment = (USBControllerFragment) activity.c().a(R.id.fragment);
    }

    private String status() {
        return fragment.statusText.getText().toString();
    }

    /** Starts with a printer attached and permission granted. */
    private UsbDevice startWithPrinter() {
        UsbDevice printer = UsbHost.attach(UsbHost.printer());
        start();
        UsbHost.answerPermission(printer, true);
        return printer;
    }

    /** Enters a task through the editor's result, as EditProgramActivity returns it. */
    private void editTask(int number, int data, int pulseCount, int deviceId) {
        Intent result = new Intent()
                .putExtra("com.zenviria.usbcontroller.Number", number)
                .putExtra("com.zenviria.usbcontroller.PulseCount", pulseCount)
                .putExtra("com.zenviria.usbcontroller.DeviceData", (byte) data)
                .putExtra("com.zenviria.usbcontroller.DeviceId", (byte) deviceId);
        activity.onActivityResult(122, Activity.RESULT_OK, result);
    }

    @Test
    public void startShowsTheMainScreenAndChecksTheHost() {
        start();
        assertNotNull(activity.getActionBar());
        assertTrue(status().startsWith("USB Device List empty, so"));
        for (ToggleButton toggle : fragment.toggleButtons) {
            assertFalse(toggle.isChecked());
        }
        assertNotNull(activity.findViewById(R.id.staticOutputLink));
        assertNotNull(activity.findViewById(R.id.adviewUSBController));
        assertTrue(fragment.buttonHostCheck.isEnabled());
        assertFalse(fragment.buttonSendData.isEnabled());
        assertTrue(fragment.buttonEditProgram.isEnabled());
        assertFalse(fragment.buttonRunProgram.isEnabled());
    }

    @Test
    public void sendDataSendsTheTogglesHoldCountTimes() throws Exception {
        startWithPrinter();
        activity.holdCount = 3;
        fragment.toggleButtons[0].setChecked(true);
        fragment.toggleButtons[2].setChecked(true);

        fragment.buttonSendData.performClick();
        UsbHost.waitUntil(() -> !activity.running);
        assertArrayEquals(new byte[] {5, 5, 5}, UsbHost.Connection.received());
        assertEquals(" DONE ", status());
        assertTrue(fragment.buttonHostCheck.isEnabled());
        assertTrue(fragment.buttonSendData.isEnabled());
        assertTrue(fragment.buttonEditProgram.isEnabled());
        assertFalse(fragment.transferring);
        assertFalse(fragment.wakeLock.isHeld());

        fragment.buttonSendData.performClick();
        UsbHost.waitUntil(() -> UsbHost.Connection.received().length == 6 && !activity.running);
    }

    @Test
    public void runProgramSendsEachTaskUntilTheEndTask() throws Exception {
        startWithPrinter();
        editTask(1, 0x01, 2, 5);
        editTask(2, 0x80, 1, 5);

        fragment.buttonRunProgram.performClick();
        UsbHost.waitUntil(() -> fragment.waitListIndex == -1);
        assertArrayEquals(new byte[] {0x01, 0x01, (byte) 0x80}, UsbHost.Connection.received());
    }
}
