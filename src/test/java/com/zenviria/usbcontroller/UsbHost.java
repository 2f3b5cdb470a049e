package com.zenviria.usbcontroller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The USB host side of a test: devices attached to Robolectric's UsbManager shadow, the
 * permission answer the system broadcasts, and the bytes that reach the device's OUT endpoint.
 */
final class UsbHost {

    /** A device of the given class; each interface is {class, protocol}, with one OUT endpoint. */
    static UsbDevice device(String name, int deviceClass, int[]... interfaces) {
        UsbInterface[] usbInterfaces = new UsbInterface[interfaces.length];
        for (int i = 0; i < interfaces.length; i++) {
            usbInterfaces[i] = new UsbInterface(i, 0, null, interfaces[i][0], 1, interfaces[i][1]);
            usbInterfaces[i].setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x01, 2, 64, 0)});
        }
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(usbInterfaces);
        return new UsbDevice.Builder(name, 0x1234, 0x5678, deviceClass, 0, 0, "maker", "adapter",
                "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /** A printer-class device (class 7) with one printer interface. */
    static UsbDevice printer() {
        return device("/dev/bus/usb/001/002", 7, new int[] {7, 2});
    }

    static UsbDevice attach(UsbDevice device) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        return device;
    }

    static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** Answers the permission request as the system does when the user taps Allow or Deny. */
    static void answerPermission(UsbDevice device, boolean granted) {
        Intent answer = new Intent(USBControllerFragment.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        RuntimeEnvironment.getApplication().sendBroadcast(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, and once more after, for what the workers
     * posted to it before.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            boolean held = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            if (held) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** The device's side of the cable: records every bulk transfer; a gate can hold them. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private static CountDownLatch gate;
        private static CountDownLatch held;

        static synchronized byte[] received() {
            return received.toByteArray();
        }

        static synchronized void reset() {
            received.reset();
            gate = null;
        }

        /** Holds the next transfers until release(); returns once one is held. */
        static void holdNext(Runnable start) throws InterruptedException {
            held = new CountDownLatch(1);
            gate = new CountDownLatch(1);
            start.run();
            assertTrue("no transfer", held.await(10, TimeUnit.SECONDS));
        }

        /** Holds the transfers that start from now on; the call returned lets the held ones go on. */
        static Runnable holdLater() {
            CountDownLatch before = gate;
            gate = new CountDownLatch(1);
            return before::countDown;
        }

        static void release() {
            gate.countDown();
        }

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            CountDownLatch waitFor = gate;
            if (waitFor != null) {
                held.countDown();
                try {
                    waitFor.await();
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            synchronized (Connection.class) {
                received.write(buffer, 0, length);
            }
            return length;
        }
    }
}
