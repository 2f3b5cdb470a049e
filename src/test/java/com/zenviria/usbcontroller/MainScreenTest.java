/*
 * Robolectric tests of the main screen against a simulated USB host. UsbHost attaches devices and
 * answers the permission request, and the shadowed Connection records each byte sent and can hold
 * a send until it is released. Each test starts the activity, enters tasks through editTask the
 * way the editor's result would, then clicks buttons or menu items. It waits for the worker thread
 * before checking the bytes received, the status text and which controls are enabled. Connection
 * is reset before every test, and within one test its received bytes add up across runs.
 */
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
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen's jobs over USB: start, Host Check, permission, Send Data, Run Program, Go/Stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbHost.Connection.class)
public class MainScreenTest {
    /**
     * Kept so the recreation test can recreate the activity and then read activity and fragment
     * from it again.
     */
    private ActivityController<USBControllerActivity> controller;
    private USBControllerActivity activity;
    private USBControllerFragment fragment;

    @Before
    public void resetDevice() {
        UsbHost.Connection.reset();
    }

    private void start() {
        controller = Robolectric.buildActivity(USBControllerActivity.class).setup();
        activity = controller.get();
        // The status text, toggles and buttons belong to the fragment in the layout's
        // R.id.fragment slot, and the tests read its fields directly.
        fragment = (USBControllerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Waits until the worker has handed the buttons back. */
    private void waitForWorker() throws InterruptedException {
        UsbHost.waitUntil(() -> !activity.running && fragment.buttonHostCheck.isEnabled());
    }

    private String status() {
        return fragment.statusText.getText().toString();
    }

    /** Starts with a printer attached and permission granted. */
    private void startWithPrinter() {
        UsbDevice printer = UsbHost.attach(UsbHost.printer());
        start();
        // Start leaves permission not granted. This answer grants it, and Send Data and Run
        // Program need it.
        UsbHost.answerPermission(printer, true);
    }

    /** Starts with a printer and tasks 1 = (0x01, 2 pulses), 2 = (0x80, 1 pulse), 3 = END. */
    private void startWithProgram() {
        startWithPrinter();
        // Tasks 1 and 2 carry device id 5, like a normal task. Task 3 is never entered, so its
        // zero pulse count makes it the END task that stops a run.
        editTask(activity, 1, 0x01, 2, 5);
        editTask(activity, 2, 0x80, 1, 5);
    }

    /** Enters a task through the editor's result, as EditProgramActivity returns it. */
    static void editTask(USBControllerActivity activity, int number, int data, int pulseCount, int deviceId) {
        // These extras and request code 122 match what the editor returns. This skips the editor
        // but reaches the same result handler.
        Intent result = new Intent()
                .putExtra("com.zenviria.usbcontroller.Number", number)
                .putExtra("com.zenviria.usbcontroller.PulseCount", pulseCount)
                .putExtra("com.zenviria.usbcontroller.DeviceData", (byte) data)
                .putExtra("com.zenviria.usbcontroller.DeviceId", (byte) deviceId);
        activity.onActivityResult(122, Activity.RESULT_OK, result);
    }

    /** The options menu as the activity creates and prepares it. */
    static Menu menu(USBControllerActivity activity) {
        // A PopupMenu provides a real Menu to inflate into. Creating and then preparing it applies
        // the enabled states the activity has at that moment.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void startShowsTheMainScreenAndChecksTheHost() {
        start();
        assertNotNull(activity.getActionBar());
        // With no device attached, the host check at start reports an empty device list. Send Data
        // and Run Program stay disabled, while Edit Program works without a device.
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
        // holdCount sets how many times one click sends the byte. Toggles 0 and 2 make the byte 5,
        // so three 5s go out.
        activity.holdCount = 3;
        fragment.toggleButtons[0].setChecked(true);
        fragment.toggleButtons[2].setChecked(true);

        fragment.buttonSendData.performClick();
        // The fragment holds a wake lock while a transfer runs, so its release marks the end of
        // the send.
        UsbHost.waitUntil(() -> !fragment.wakeLock.isHeld());
        assertArrayEquals(new byte[] {5, 5, 5}, UsbHost.Connection.received());
        assertEquals(" DONE ", status());
        assertTrue(fragment.buttonHostCheck.isEnabled());
        assertTrue(fragment.buttonSendData.isEnabled());
        assertTrue(fragment.buttonEditProgram.isEnabled());
        assertFalse(fragment.transferring);
        assertFalse(fragment.wakeLock.isHeld());

        fragment.buttonSendData.performClick();
        UsbHost.waitUntil(() -> !fragment.wakeLock.isHeld());
        // Received bytes add up within the test, so the second click brings three more, 6 in all.
        assertEquals(6, UsbHost.Connection.received().length);
    }

    @Test
    public void runProgramSendsEachTaskUntilTheEndTask() throws Exception {
        startWithProgram();
        fragment.buttonRunProgram.performClick();
        UsbHost.waitUntil(() -> fragment.waitListIndex == -1);
        // Task 1 sends 0x01 twice for its 2 pulses, and task 2 sends 0x80 once. Task 3 was never
        // entered, so it is END.
        assertArrayEquals(new byte[] {0x01, 0x01, (byte) 0x80}, UsbHost.Connection.received());

        // Device id 0 turns task 2 into an END task, so the second run stops after task 1 and adds
        // only 0x01 and 0x01.
        editTask(activity, 2, 0x80, 1, 0);
        fragment.buttonRunProgram.performClick();
        UsbHost.waitUntil(() -> fragment.waitListIndex == -1);
        assertArrayEquals(new byte[] {0x01, 0x01, (byte) 0x80, 0x01, 0x01}, UsbHost.Connection.received());
    }

    @Test
    public void hostCheckPicksAPrinterAndRefusesOtherDevices() {
        UsbHost.attach(UsbHost.printer());
        start();
        // The status shows the found printer's name and class, and finding a printer enables Send
        // Data and Run Program.
        assertTrue(status().contains("Name=/dev/bus/usb/001/002\nDeviceClass=Printer"));
        assertTrue(fragment.buttonSendData.isEnabled());
        assertTrue(fragment.buttonRunProgram.isEnabled());

        // The printer is removed and a device with the single pair {3, 1} is attached instead.
        // Host Check finds no printer, says so, and disables both sending buttons.
        shadowOf(UsbHost.usbManager()).removeUsbDevice(fragment.printerDevice);
        UsbHost.attach(UsbHost.device("/dev/bus/usb/001/003", 3, new int[] {3, 1}));
        fragment.buttonHostCheck.performClick();
        assertTrue(status().contains("USB Device List not empty, but no USB-OTG IEEE-1284 PRiNter device found"));
        assertFalse(fragment.buttonSendData.isEnabled());
        assertFalse(fragment.buttonRunProgram.isEnabled());
    }

    @Test
    public void hostCheckPrefersInterfaceProtocolOneThenTwoThenThree() {
        start();
        // Each case lists one device's interfaces as pairs. Only pairs starting with 7 are
        // candidates, and among them the lowest second value wins. In the first case that is 2 at
        // index 1, and in the third it is 1 at index 1. In the last case the lone 7 pair at index
        // 1 wins, and {8, 1} is skipped despite its 1.
        int[][][] cases = {
                {{7, 3}, {7, 2}}, {{7, 2}, {7, 3}}, {{7, 3}, {7, 1}, {7, 2}}, {{8, 1}, {7, 3}}};
        int[] chosen = {1, 0, 1, 1};
        for (int i = 0; i < cases.length; i++) {
            UsbDevice device = UsbHost.attach(UsbHost.device("/dev/bus/usb/002/00" + i, 0, cases[i]));
            fragment.buttonHostCheck.performClick();
            assertEquals(device, fragment.printerDevice);
            assertEquals(chosen[i], fragment.interfaceIndex);
            // Each device is removed after its case, so the next Host Check cannot pick an earlier
            // one.
            shadowOf(UsbHost.usbManager()).removeUsbDevice(device);
        }
    }

    @Test
    public void permissionAnswerSetsAndClearsThePermission() {
        UsbDevice printer = UsbHost.attach(UsbHost.printer());
        start();
        assertFalse(fragment.permissionGranted);
        UsbHost.answerPermission(printer, true);
        assertTrue(fragment.permissionGranted);
        // A refusal clears a grant that was already given; it does not just leave the permission
        // unset.
        UsbHost.answerPermission(printer, false);
        assertFalse(fragment.permissionGranted);
    }

    @Test
    public void sendDataRefusesWithoutPermissionAndWhileAWorkerRuns() throws Exception {
        UsbDevice printer = UsbHost.attach(UsbHost.printer());
        start();
        fragment.buttonSendData.performClick();
        // Without permission, the click only sets this status and starts no worker.
        assertEquals("Printer Device => null or Printer Permission => false", status());
        assertFalse(activity.running);

        UsbHost.answerPermission(printer, true);
        activity.holdCount = 1;
        // holdNext performs the first click and returns while that click's send is held. The next
        // click therefore meets the still-running worker and must be refused with the status
        // below.
        UsbHost.Connection.holdNext(() -> fragment.buttonSendData.performClick());
        fragment.buttonSendData.performClick();
        assertEquals("Printer Permission still granted, existing thread still running", status());
        UsbHost.Connection.release();
        waitForWorker();
        // Only the first click sent anything. With holdCount 1 and no toggle set, that is a single
        // byte of 0.
        assertArrayEquals(new byte[] {0}, UsbHost.Connection.received());
    }

    @Test
    public void goRunsTheTasksOnTheCpuWorker() throws Exception {
        startWithProgram();
        shadowOf(activity).clickMenuItem(R.id.action_project_go);
        waitForWorker();
        // Go sends the same bytes as Run Program, but it reads them from the CPU image's task
        // table on a worker thread.
        assertArrayEquals(new byte[] {0x01, 0x01, (byte) 0x80}, UsbHost.Connection.received());
        for (int i = 0; i < 8; i++) {
            // The toggles end up showing the last byte sent, 0x80, which is bit 7 alone.
            assertEquals(i == 7, fragment.toggleButtons[i].isChecked());
        }
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_project_go).isEnabled());
        // After the run, Go is enabled again and Stop is disabled.
        assertFalse(menu.findItem(R.id.action_project_stopdebug).isEnabled());
    }

    @Test
    public void stopEndsTheRunBeforeTheNextTask() throws Exception {
        startWithProgram();
        // The run is held inside task 1's send, so the menu can be checked mid-run: every item but
        // Stop is disabled.
        UsbHost.Connection.holdNext(() -> shadowOf(activity).clickMenuItem(R.id.action_project_go));
        Menu menu = menu(activity);
        for (int id : new int[] {R.id.action_file, R.id.action_file_new, R.id.action_file_open,
                R.id.action_file_open_other, R.id.action_file_save, R.id.action_file_save_as,
                R.id.action_configuration, R.id.action_settings, R.id.action_program, R.id.action_project_go}) {
            assertFalse(menu.findItem(id).isEnabled());
        }
        assertTrue(menu.findItem(R.id.action_project_stopdebug).isEnabled());

        // Stop during task 1 lets that task finish both of its 0x01 sends. The run then ends
        // before task 2, so 0x80 is never sent.
        shadowOf(activity).clickMenuItem(R.id.action_project_stopdebug);
        UsbHost.Connection.release();
        waitForWorker();
        assertArrayEquals(new byte[] {0x01, 0x01}, UsbHost.Connection.received());
    }

    @Test
    public void recreationWhileGoRunsRestartsTheRunAndEndsTheOldOne() throws Exception {
        startWithPrinter();
        editTask(activity, 1, 0x01, 1, 5);
        editTask(activity, 2, 0x80, 1, 5);
        editTask(activity, 3, 0x02, 1, 5);
        // Exceptions from any thread are collected here, including the old run's after its
        // activity is gone, and the list must stay empty.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            UsbHost.Connection.holdNext(() -> shadowOf(activity).clickMenuItem(R.id.action_project_go));
            // The old run's thread is found by an ActivityUpdateRunnable frame in its stack, so
            // the test can wait for it to end with join.
            Thread oldRun = Thread.getAllStackTraces().entrySet().stream()
                    .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("ActivityUpdateRunnable")))
                    .findFirst().get().getKey();
            // The restarted run waits until the old one has ended, so the old one meets it mid-run.
            Runnable releaseOldRun = UsbHost.Connection.holdLater();
            controller.recreate();
            activity = controller.get();
            fragment = (USBControllerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
            // Releasing the old run's held send lets that send finish. The old run then finds its
            // fragment detached and stops.
            releaseOldRun.run();
            oldRun.join(10000);
            UsbHost.Connection.release();
            waitForWorker();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), thrown);
        // The old run sends only its held 0x01 and ends before task 2. The restarted run begins
        // again at task 1 and sends 0x01, 0x80 and 0x02.
        assertArrayEquals(new byte[] {0x01, 0x01, (byte) 0x80, 0x02}, UsbHost.Connection.received());
        // The new activity must not be left marked as running once the restarted run ends.
        assertFalse(activity.running);
    }
}
