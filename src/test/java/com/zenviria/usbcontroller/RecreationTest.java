/*
 * Recreates the main activity as a rotation would. It checks that the task list and memory image
 * carry over as the same objects, along with the settings result and the file slot chosen by Save
 * As. Because the slot survives, a later Save goes to the purchase check instead of the first-save
 * hint.
 */
package com.zenviria.usbcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Recreation, as a rotation does it: the retained state survives. */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest {

    @Test
    public void taskListSettingsImageAndFileSlotSurviveRecreation() {
        ActivityController<USBControllerActivity> controller = Robolectric.buildActivity(USBControllerActivity.class).setup();
        USBControllerActivity before = controller.get();
        MainScreenTest.editTask(before, 2, 0x40, 6, 5);
        // Only timeout and hold are sent, so retry keeps its starting value of 5.
        before.onActivityResult(129, Activity.RESULT_OK, new Intent()
                .putExtra("com.zenviria.usbcontroller.TimeoutDuration", 25)
                .putExtra("com.zenviria.usbcontroller.HoldCount", 11));
        // Picking Save As slot 2 records a file slot, which changes how a later Save responds.
        shadowOf(before).clickMenuItem(R.id.action_file_save_as_2);
        TaskWaitList taskWaitList = before.taskWaitList;
        MemoryImage cpu = before.cpu;

        controller.recreate();
        USBControllerActivity after = controller.get();
        assertNotSame(before, after);
        // assertSame proves the very objects were handed to the new activity, not rebuilt copies.
        assertSame(taskWaitList, after.taskWaitList);
        assertSame(cpu, after.cpu);
        // The task edited as 2 reads back at index 1 with pulse count 6, and the dword at 0x10C
        // holds the same 6.
        after.taskWaitList.selectTask(1);
        assertEquals(6, after.taskWaitList.pulseCount);
        assertEquals(6, MemoryImage.readDword(0x10C));
        assertEquals(25, after.timeoutDuration);
        assertEquals(5, after.retryCount);
        assertEquals(11, after.holdCount);
        shadowOf(after).clickMenuItem(R.id.action_file_save);
        assertEquals("File operations only supported in (Pro) paid version of app", ShadowToast.getTextOfLatestToast());
    }
}
