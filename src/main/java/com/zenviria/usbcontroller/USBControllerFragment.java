/*
 * Drives a USB printer-class device as an eight-bit output: it finds the device and an OUT
 * endpoint, asks for permission, and sends the first byte of a shared command buffer. Sends start
 * from a background worker through SendDataClickListener, directly through sendByte and
 * sendByteRepeated, or task by task through TASK_WAIT_LIST broadcasts handled by UsbReceiver.
 * Package-visible fields are state shared with those listeners, runnables and the receiver. The
 * transferring flag keeps sends from overlapping. interfaceIndex and endpointIndex hold the last
 * search's choice, with -1 meaning none. View changes from non-UI code go through runOnUiThread or
 * view posts.
 */
package com.zenviria.usbcontroller;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Iterator;

public class USBControllerFragment extends Fragment {
    Button buttonHostCheck;
    Button buttonSendData;
    Button buttonEditProgram;
    Button buttonRunProgram;
    /**
     * Null until onCreateView creates it; findPrinterDevice passes it to requestPermission.
     */
    private PendingIntent permissionIntent = null;
    /**
     * Read by ButtonStateUpdater when it restores the Send and Run buttons.
     */
    boolean sendDataEnabled = true;
    boolean runProgramEnabled = true;
    static final String ACTION_USB_PERMISSION = "com.zenviria.usbcontroller.USB_PERMISSION";
    static final String TASK_WAIT_LIST = "com.zenviria.usbcontroller.TaskWaitList";
    private static final String SAVED_PRINTER_PERMISSION = "com.zenviria.usbcontroller.PrinterPermission";
    private static final String SAVED_TASK_WAIT_LIST = "com.zenviria.usbcontroller.WaitListTask";

    TextView statusText = null;

    /**
     * Static, so every instance shares one buffer and each constructor call replaces it. Index 0
     * carries the data byte and the send paths set indexes 1 to 3 to fixed values.
     */
    static byte[] commandBuffer;
    /**
     * Text written by the search and transfer code for the status runnables; the send paths reset
     * it to the string "null".
     */
    String status = null;

    /**
     * Set before a send opens the device and checked first, so a second send is skipped rather
     * than run at the same time.
     */
    boolean transferring = false;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Set by UsbReceiver from the permission result and kept across recreation. It is cleared when
     * no device is found or the device cannot be opened.
     */
    boolean permissionGranted;
    UsbDevice printerDevice = null;
    /**
     * A value of -1 means the search chose no interface; the send paths then use interface 0.
     */
    int interfaceIndex = -1;
    UsbInterface printerInterface = null;
    /**
     * A value of -1 means the search found no OUT endpoint; the send paths then use endpoint 0.
     */
    int endpointIndex = -1;
    UsbEndpoint printerEndpoint = null;
    boolean deviceSearched = false;
    /**
     * Indexed by USB class code 0 to 18. Entry 0 points to the per-interface class, and entries 4
     * and 12 hold the code itself.
     */
    private String[] interfaceClassNames = {"See Interface Class info", "Audio",
            "Communications and CDC Control", "HID (Human Interface Device)", "4",
            "Physical", "Image", "Printer", "Mass Storage", "Hub",
            "CDC-Data", "Smart Card", "12", "Content Security",
            "Video", "Personal Healthcare", "Audio/Video Devices", "Billboard Device Class",
            "USB Type-C Bridge Class"};

    /**
     * Rolling text for staticOutputLink. It starts as four blank lines to match lineCount 4, so
     * appendOutput keeps four lines on screen.
     */
    private String outputText = " \n \n \n \n";
    private int lineCount = 4;
    private byte spareByte1 = 0;
    private byte spareByte2 = 0;
    private char spareChar = 0;

    private final BroadcastReceiver usbReceiver;

    private TextView staticOutputLink;
    ToggleButton[] toggleButtons = new ToggleButton[8];

    int waitListIndex;

    /**
     * Creates the receiver bound to this instance and resets the shared buffer; waitListIndex -1
     * means no task run is in progress.
     */
    public USBControllerFragment() {
        usbReceiver = new UsbReceiver(this);
        commandBuffer = new byte[]{0x00, 0x00, 0x00, 0x00};
        transferring = false;
        waitListIndex = -1;
    }

    /**
     * Transfers only the first byte of the buffer to printerEndpoint. It retries while a transfer
     * does not report exactly one byte, sleeping twice the timeout before each retry and posting
     * the retry count to the status view. Without an activity it uses 5 retries and a 10 ms
     * timeout, so a device that never accepts gets 6 attempts with 20 ms pauses between them.
     * Returns 0 on success and 1 on failure. printerEndpoint must already be set.
     */
    private byte sendBulk(UsbDeviceConnection printerConnection, byte[] buffer) {
        int timeout;
        int retryCount;
        int result;
        USBControllerActivity activity = (USBControllerActivity) getActivity();
        if (activity != null) {
            retryCount = activity.retryCount;
            timeout = activity.timeoutDuration;
        } else {
            retryCount = 5;
            timeout = 10;
        }
        result = printerConnection.bulkTransfer(printerEndpoint, buffer, 1, timeout);

        int retry = retryCount;
        while ((1 != result) && (retry > 0)) {
            try {
                Thread.sleep(2 * timeout);
            } catch (InterruptedException ignored) {
            }
            result = printerConnection.bulkTransfer(printerEndpoint, buffer, 1, timeout);
            if (1 != result) {
                retry--;
            } else {
                // A success ends the loop anyway; the reset makes the status line report 0 retries
                // for it.
                retry = retryCount;
            }
            status = String.format(" bulkTransfer() => %d \n Retries => %d ",
                    result, retryCount - retry);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new DefaultStatusSetter(this));
            }
        }

        byte cReturnValue = 1;
        if (1 == result) {
            cReturnValue = 0;
        }
        return cReturnValue;
    }

    /**
     * Keeps the interface claimed for the whole run and sends repeatCount times, stopping at the
     * first send that fails every retry. A repeatCount of 0 or less sends nothing. The connection
     * stays open for the caller to close.
     */
    private void sendBulkRepeated(UsbDeviceConnection printerConnection, byte[] buffer, int repeatCount) {
        byte cReturnStatus;

        printerConnection.claimInterface(printerInterface, true);

        cReturnStatus = 0;

        while ((1 != cReturnStatus) && (repeatCount > 0)) {
            cReturnStatus = sendBulk(printerConnection, buffer);
            repeatCount--;
        }

        printerConnection.releaseInterface(printerInterface);
    }

    // Sends the command buffer the activity's hold count of times (32767 without an activity),
    // then reports completion in the status view.
    static void sendHeldCommand(USBControllerFragment fragment, UsbDeviceConnection printerConnection) {
        USBControllerActivity activity = (USBControllerActivity) fragment.getActivity();
        // UsbReceiver stores each task's pulse count in holdCount before it clicks Send, so in a
        // task run this count comes from the current task.
        int repeatCount = activity != null ? activity.holdCount : 32767;
        fragment.sendBulkRepeated(printerConnection, commandBuffer, repeatCount);
        String doneText = String.format(" DONE ");
        // Posting to the status view queues the text change on the UI thread.
        fragment.statusText.post(new StatusTextSetter(fragment, doneText));
    }

    /**
     * Does nothing when the fragment is detached. On the UI thread runOnUiThread runs the update
     * at once; on other threads it is queued.
     */
    void updateToggles(byte cValue) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new ToggleUpdateRunnable(this, cValue));
        }
    }

    /**
     * Always returns false.
     */
    static boolean resetTransferring(USBControllerFragment fragment) {
        fragment.transferring = false;
        return false;
    }

    // Releases the wake lock that SendDataClickListener acquired for the send worker.
    final void releaseWakeLock() {
        wakeLock.release();
    }

    /**
     * Always returns false.
     */
    static boolean resetDeviceSearched(USBControllerFragment fragment) {
        fragment.deviceSearched = false;
        return false;
    }

    /**
     * Lists attached USB devices, writes a class summary of each into status, and returns the last
     * device that qualifies as a printer, setting interfaceIndex and endpointIndex for it. A
     * device of class 7, the USB printer class, qualifies with no interface chosen. A device of
     * class 0, whose class is given per interface, qualifies through an interface of class 7. When
     * a device is found, permission is requested if not yet granted and the last OUT endpoint is
     * taken. When none is found, permission is cleared and the status view is refreshed.
     */
    final UsbDevice findPrinterDevice() {
        UsbDevice printer = null;
        UsbManager usbManager = ((USBControllerActivity) getActivity()).getUsbManager();
        if (null != usbManager) {

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            status = String.format("UsbPrinterIdentify deviceList=%s", deviceList.toString());

            if (null != deviceList) {
                interfaceIndex = -1;
                endpointIndex = -1;
                status = "";
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                while (deviceIterator.hasNext()) {
                    UsbDevice usbDevice = deviceIterator.next();
                    String deviceClassName;
                    // Only codes 0 to 18 have table entries; any other code, such as 255, is shown
                    // as its number.
                    if ((18 >= usbDevice.getDeviceClass()) && (usbDevice.getDeviceClass() >= 0)) {
                        deviceClassName = interfaceClassNames[usbDevice.getDeviceClass()];
                    } else {
                        deviceClassName = String.format("%d", usbDevice.getDeviceClass());
                    }
                    status += String.format("Name=%s\nDeviceClass=%s\nDeviceProtocol=%d\n\n",
                            usbDevice.getDeviceName(), deviceClassName, usbDevice.getDeviceProtocol());

                    if (7 == usbDevice.getDeviceClass()) {
                        interfaceIndex = -1;
                        endpointIndex = -1;
                        printer = usbDevice;
                    } else if (0 == usbDevice.getDeviceClass()) {
                        int interfaceCount = usbDevice.getInterfaceCount();
                        String interfaceClassName = null;
                        for (int i = 0; i < interfaceCount; i++) {
                            // Unlike the device check, an interface class of 0 is shown as its
                            // number rather than as the first table entry.
                            if ((18 >= usbDevice.getInterface(i).getInterfaceClass()) && (usbDevice.getInterface(i).getInterfaceClass() > 0)) {
                                interfaceClassName = interfaceClassNames[usbDevice.getInterface(i).getInterfaceClass()];
                            } else {
                                interfaceClassName = String.format("%d", usbDevice.getInterface(i).getInterfaceClass());
                            }
                            status += String.format("InterfaceClass=%s\nInterfaceProtocol=%d\n\n",
                                    interfaceClassName, usbDevice.getInterface(i).getInterfaceProtocol());
                            // Among printer interfaces, protocol 1 always takes the choice,
                            // protocol 2 takes it when none is chosen or the chosen one is
                            // protocol 3, and protocol 3 only fills an empty choice. For
                            // interfaces with protocols 3, 2 and 1 in that order, the choice moves
                            // from 0 to 1 to 2.
                            if (7 == usbDevice.getInterface(i).getInterfaceClass()) {
                                if (1 == usbDevice.getInterface(i).getInterfaceProtocol()) {
                                    interfaceIndex = i;
                                    printer = usbDevice;
                                }
                                if ((2 == usbDevice.getInterface(i).getInterfaceProtocol()) &&
                                        ((-1 == interfaceIndex) ||
                                                (3 == usbDevice.getInterface(interfaceIndex).getInterfaceProtocol()))) {
                                    interfaceIndex = i;
                                    printer = usbDevice;
                                }
                                if (3 == usbDevice.getInterface(i).getInterfaceProtocol()) {
                                    if (-1 == interfaceIndex) {
                                        interfaceIndex = i;
                                        printer = usbDevice;
                                    }
                                }
                            }
                        }
                    }
                }

                // Posted only when a device list exists, so the collected summary is shown however
                // the search ended.
                getActivity().runOnUiThread(new UpdateStatusTextRunnable(this));

                if (null != printer) {
                    if (!permissionGranted) {
                        // The answer comes back as an ACTION_USB_PERMISSION broadcast to
                        // UsbReceiver; this call itself does not change permissionGranted.
                        usbManager.requestPermission(printer, permissionIntent);
                    }
                    // A printer found by its device class has no interface chosen yet; interface 0 is used then.
                    int printerInterfaceIndex = (-1 == interfaceIndex) ? 0 : interfaceIndex;
                    int endpointCount = printer.getInterface(printerInterfaceIndex).getEndpointCount();
                    for (int i = 0; i < endpointCount; i++) {
                        // Direction 0 is UsbConstants.USB_DIR_OUT, host to device. The loop keeps
                        // the last such endpoint, and endpointIndex stays -1 when the interface
                        // has none.
                        if (printer.getInterface(printerInterfaceIndex).getEndpoint(i).getDirection() == 0) {
                            endpointIndex = i;
                        }
                    }
                } else {
                    if (deviceList.isEmpty()) {
                        status = String.format("USB Device List empty, so\n either no USB-OTG devices attached, or\n no USB-OTG hardware support");
                    } else {
                        status += String.format("\n\nUSB Device List not empty, but no USB-OTG IEEE-1284 PRiNter device found" + "\n\n");
                    }
                }
            } else {
                status = String.format("No USB Device List or no USB-OTG support");
            }
        } else {
            status = String.format("No USB Manager or no USB-OTG support");
        }
        // Clearing the flag here means the next successful search asks for permission again.
        if (null == printer) {
            getActivity().runOnUiThread(new RefreshStatusTextRunnable(this));
            permissionGranted = false;
        }

        return printer;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usbcontroller, container, false);

        if (!getActivity().getPackageName().equals("com.zenviria.usbcontrollerpaid") && !getActivity().getPackageName().equals("com.zenviria.avrcontrollerpaid")) {
            AdView mAdView = (AdView) view.findViewById(R.id.adviewUSBController);
            if (mAdView != null) {
                mAdView.loadAd(new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template")
                        .tagForChildDirectedTreatment(true)
                        .build());
            }
        }

        // Permission and the task cursor survive recreation; a fresh start has neither.
        if (null != savedInstanceState) {
            permissionGranted = savedInstanceState.getBoolean(SAVED_PRINTER_PERMISSION, permissionGranted);
            waitListIndex = savedInstanceState.getInt(SAVED_TASK_WAIT_LIST, waitListIndex);
        } else {
            permissionGranted = false;
            waitListIndex = -1;
        }

        statusText = (TextView) view.findViewById(R.id.textviewStatus);
        statusText.setText(status);

        // The same action is registered below, so permission answers sent through this
        // PendingIntent reach usbReceiver.
        permissionIntent = PendingIntent.getBroadcast(getActivity(),
                0, new Intent(ACTION_USB_PERMISSION), 0);

        // One receiver is registered under two filters; the single unregisterReceiver in
        // onDestroyView removes both.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        getActivity().registerReceiver(usbReceiver, filter);
        filter = new IntentFilter(TASK_WAIT_LIST);
        getActivity().registerReceiver(usbReceiver, filter);

        toggleButtons[0] = (ToggleButton) view.findViewById(R.id.toggleButton0);
        toggleButtons[1] = (ToggleButton) view.findViewById(R.id.toggleButton1);
        toggleButtons[2] = (ToggleButton) view.findViewById(R.id.toggleButton2);
        toggleButtons[3] = (ToggleButton) view.findViewById(R.id.toggleButton3);
        toggleButtons[4] = (ToggleButton) view.findViewById(R.id.toggleButton4);
        toggleButtons[5] = (ToggleButton) view.findViewById(R.id.toggleButton5);
        toggleButtons[6] = (ToggleButton) view.findViewById(R.id.toggleButton6);
        toggleButtons[7] = (ToggleButton) view.findViewById(R.id.toggleButton7);

        staticOutputLink = (TextView) view.findViewById(R.id.staticOutputLink);

        buttonHostCheck = (Button) view.findViewById(R.id.buttonHostCheck);
        buttonHostCheck.setOnClickListener(new ToggleEnableClickListener(this));
        buttonSendData = (Button) view.findViewById(R.id.buttonSendData);
        buttonSendData.setOnClickListener(new SendDataClickListener(this));

        buttonEditProgram = (Button) view.findViewById(R.id.buttonEditProgram);
        buttonEditProgram.setOnClickListener(new EditProgramClickListener(this));
        buttonRunProgram = (Button) view.findViewById(R.id.buttonRunProgram);
        buttonRunProgram.setOnClickListener(new RunProgramClickListener(this));
        // Runs the host-check listener once, after every button has been found and wired.
        buttonHostCheck.performClick();

        return view;
    }

    /**
     * Sends one byte on the calling thread. It shows the byte on the toggles, searches only if no
     * device is known yet, and makes a single transfer with retries on the chosen interface and
     * endpoint. It returns without sending when there is no device, permission, interface or
     * endpoint, or when another send is running.
     */
    public final void sendByte(byte cDeviceData) {
        UsbDeviceConnection printerConnection;

        updateToggles(cDeviceData);
        status = "null";

        if (null == printerDevice) {
            refreshPrinter();
        }
        if ((null != printerDevice) && (true == permissionGranted)) {
            commandBuffer[0] = cDeviceData;
            commandBuffer[1] = 0x1A;
            commandBuffer[2] = 0;
            commandBuffer[3] = 0;
            if (-1 == interfaceIndex) {
                printerInterface = printerDevice.getInterface(0);
            } else {
                printerInterface = printerDevice.getInterface(interfaceIndex);
            }
            if (null != printerInterface) {
                if (-1 == endpointIndex) {
                    printerEndpoint = printerInterface.getEndpoint(0);
                } else {
                    printerEndpoint = printerInterface.getEndpoint(endpointIndex);
                }

                if (null != printerEndpoint) {
                    if (!transferring) {
                        transferring = true;
                        UsbManager usbManager = ((USBControllerActivity) getActivity()).getUsbManager();
                        printerConnection = usbManager.openDevice(printerDevice);
                        if (null != printerConnection) {
                            printerConnection.claimInterface(printerInterface, true);

                            sendBulk(printerConnection, commandBuffer);

                            printerConnection.releaseInterface(printerInterface);
                            printerConnection.close();
                        } else {
                            // A device that cannot be opened is forgotten along with its
                            // permission, so the next call searches again.
                            printerDevice = null;
                            permissionGranted = false;
                        }
                        transferring = false;
                    }
                }
            }
        }
    }

    /**
     * Performs the same checks as sendByte but sends the byte repeat times through
     * sendBulkRepeated, which claims and releases the interface itself and stops at the first byte
     * that fails every retry.
     */
    public final void sendByteRepeated(byte cDeviceData, int repeat) {
        UsbDeviceConnection printerConnection;

        updateToggles(cDeviceData);
        status = "null";

        if (null == printerDevice) {
            refreshPrinter();
        }
        if ((null != printerDevice) && (true == permissionGranted)) {
            commandBuffer[0] = cDeviceData;
            commandBuffer[1] = 0x1A;
            commandBuffer[2] = 0;
            commandBuffer[3] = 0;
            if (-1 == interfaceIndex) {
                printerInterface = printerDevice.getInterface(0);
            } else {
                printerInterface = printerDevice.getInterface(interfaceIndex);
            }
            if (null != printerInterface) {
                if (-1 == endpointIndex) {
                    printerEndpoint = printerInterface.getEndpoint(0);
                } else {
                    printerEndpoint = printerInterface.getEndpoint(endpointIndex);
                }

                if (null != printerEndpoint) {
                    if (!transferring) {
                        transferring = true;
                        UsbManager usbManager = ((USBControllerActivity) getActivity()).getUsbManager();
                        printerConnection = usbManager.openDevice(printerDevice);
                        if (null != printerConnection) {
                            sendBulkRepeated(printerConnection, commandBuffer, repeat);

                            printerConnection.close();
                        } else {
                            printerDevice = null;
                            permissionGranted = false;
                        }
                        transferring = false;
                    }
                }
            }
        }
    }

    /**
     * Appends only cSentData[0] to the rolling text and shows it in staticOutputLink on the UI
     * thread. A newline raises lineCount; at 5 the first line is cut off and the count returns to
     * 4, so four lines stay. Separately, text longer than 2048 chars is cut to its last 1024.
     * getActivity is used here without a null check.
     */
    public final void appendOutput(char cSentData[]) {
        TextView textview = staticOutputLink;

        String lastLoaded = outputText + cSentData[0];
        int dataLength = lastLoaded.length();
        if ('\n' == (lastLoaded.charAt(dataLength-1))){
            lineCount++;
            if (5 <= lineCount) {
                dataLength = lastLoaded.indexOf('\n') + 1;
                lastLoaded = lastLoaded.substring(dataLength, lastLoaded.length());
                lineCount--;
            }
        }
        if (2048 < lastLoaded.length()) {
            lastLoaded = lastLoaded.substring(lastLoaded.length()-1024, lastLoaded.length());
        }
        outputText = lastLoaded;
        getActivity().runOnUiThread(new SetTextRunnable(this, textview, lastLoaded));
    }

    /**
     * Saves the two values that onCreateView restores.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean(SAVED_PRINTER_PERMISSION, permissionGranted);
        savedInstanceState.putInt(SAVED_TASK_WAIT_LIST, waitListIndex);
    }

    /**
     * Pairs with the registration in onCreateView; a recreated view registers the receiver again.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(usbReceiver);
    }

    /**
     * Replaces printerDevice with the search result, including null when nothing is found.
     */
    public final void refreshPrinter() {
        printerDevice = findPrinterDevice();
        deviceSearched = true;
    }

    /**
     * Does nothing while detached; otherwise it queues DisableButtonsRunnable on the UI thread.
     */
    public final void showBusy() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new DisableButtonsRunnable(this));
        }
    }

    /**
     * Does nothing while detached; otherwise it queues ButtonStateUpdater on the UI thread.
     */
    public final void updateButtons() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ButtonStateUpdater(this));
        }
    }
}
