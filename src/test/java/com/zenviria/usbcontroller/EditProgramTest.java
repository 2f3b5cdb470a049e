/*
 * Robolectric tests that drive the task editor from end to end. Each test opens the editor from
 * the main screen's Edit Program button, sets its toggles and pulse count, and leaves it by a
 * button or a fling. It then checks the result extras the editor set. returnResult passes that
 * result to the main screen as the system would, so a test can also check the main screen's task
 * list, the shared memory image and the Go menu item. openEditor must run before returnResult,
 * because it records the intent whose result is handed back.
 */
package com.zenviria.usbcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Edit Program: the editor opened from the main screen, and its result taken back. */
@RunWith(RobolectricTestRunner.class)
public class EditProgramTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh main screen.
     * Tests select tasks on its taskWaitList to see what a returned result stored.
     */
    private final USBControllerActivity main = Robolectric.setupActivity(USBControllerActivity.class);
    private Intent editorIntent;

    /** Clicks Edit Program and opens the editor it starts. */
    private ActivityController<EditProgramActivity> openEditor() {
        main.findViewById(R.id.buttonEditProgram).performClick();
        // Clicking Edit Program only queues the start under Robolectric. This pulls that queued
        // start so the editor is built from the exact intent the main screen made.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditProgramActivity.class.getName(), started.intent.getComponent().getClassName());
        // MainScreenTest.editTask passes this same request code to the main screen's result
        // handler, so the two values must agree.
        assertEquals(122, started.requestCode);
        editorIntent = started.intent;
        // setup takes the editor through create, start and resume, so its views are filled from
        // the intent extras before the test reads them.
        return Robolectric.buildActivity(EditProgramActivity.class, editorIntent).setup();
    }

    /** Hands the editor's result back to the main screen, as the system does. */
    private Intent returnResult(Activity editor) {
        Intent result = shadowOf(editor).getResultIntent();
        // The result goes back with the intent that openEditor recorded, so openEditor must have
        // run first in the same test.
        shadowOf(main).receiveResult(editorIntent, shadowOf(editor).getResultCode(), result);
        return result;
    }

    private static ToggleButton toggle(Activity editor, int bit) {
        // Maps bits 0 to 7 to the toggle ids, so toggle(editor, 2) is the button for the value 4
        // in the data byte.
        return editor.findViewById(new int[] {R.id.toggleButton0, R.id.toggleButton1, R.id.toggleButton2,
                R.id.toggleButton3, R.id.toggleButton4, R.id.toggleButton5, R.id.toggleButton6,
                R.id.toggleButton7}[bit]);
    }

    private static void setPulseCount(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.edittextPulseCount)).setText(text);
    }

    /** The text that a view of the activity shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A fling on the activity, by dx and dy pixels. */
    static void swipe(Activity activity, float dx, float dy) {
        // Three events 10 ms apart (down, halfway, then up at the full offset) make one short,
        // fast movement of dx and dy. In these tests, 200 pixels in either direction counts as a
        // fling.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void saveReturnsTheTaskToTheListAndTheImage() {
        EditProgramActivity editor = openEditor().get();
        // A new task opens as number 1 and shows a pulse count of 32768 before anything is
        // entered.
        assertEquals("Task 1", text(editor, R.id.textviewNumber));
        assertEquals("32768", text(editor, R.id.edittextPulseCount));

        toggle(editor, 0).setChecked(true);
        toggle(editor, 2).setChecked(true);
        setPulseCount(editor, "3");
        // Toggles 0 and 2 give the data 1 + 4 = 5. The device id also comes back as 5, the value a
        // task that is not END carries.
        editor.findViewById(R.id.buttonSaveData).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = returnResult(editor);
        assertEquals(1, result.getIntExtra("com.zenviria.usbcontroller.Number", 0));
        assertEquals(3, result.getIntExtra("com.zenviria.usbcontroller.PulseCount", 0));
        assertEquals(5, result.getByteExtra("com.zenviria.usbcontroller.DeviceData", (byte) 0));
        assertEquals(5, result.getByteExtra("com.zenviria.usbcontroller.DeviceId", (byte) 0));

        // Task number 1 lands at index 0 of the list. In the image it fills the table slots for
        // index 0: the pulse count as a dword at 0x108, the data at 0x208 and the device id at
        // 0x248. These are the offsets ProgramFragment reads.
        main.taskWaitList.selectTask(0);
        assertEquals(3, main.taskWaitList.pulseCount);
        assertEquals(5, main.taskWaitList.deviceData);
        assertEquals(3, MemoryImage.readDword(0x108));
        assertEquals(5, MemoryImage.readByte(0x208));
        assertEquals(5, MemoryImage.readByte(0x248));
        // Once a task is stored, Go in the options menu is enabled.
        assertTrue(MainScreenTest.menu(main).findItem(R.id.action_project_go).isEnabled());
    }

    @Test
    public void taskNumberTapAndClearTaskMakeTheEndTask() {
        EditProgramActivity editor = openEditor().get();
        // Tapping the number flips the task to END, and a second tap flips it back to a normal
        // task.
        editor.findViewById(R.id.textviewNumber).performClick();
        assertEquals("END #1", text(editor, R.id.textviewNumber));
        editor.findViewById(R.id.textviewNumber).performClick();
        assertEquals("Task 1", text(editor, R.id.textviewNumber));

        toggle(editor, 3).setChecked(true);
        // Clear Task empties all eight toggles, sets the count to 0 and also makes the task END.
        editor.findViewById(R.id.buttonClearTask).performClick();
        for (int bit = 0; bit < 8; bit++) {
            assertFalse(toggle(editor, bit).isChecked());
        }
        assertEquals("0", text(editor, R.id.edittextPulseCount));
        assertEquals("END #1", text(editor, R.id.textviewNumber));
        editor.findViewById(R.id.buttonSaveData).performClick();
        // The default of 9 differs from the expected 0, so the check fails if the DeviceId extra
        // is missing instead of holding 0.
        assertEquals(0, shadowOf(editor).getResultIntent().getByteExtra("com.zenviria.usbcontroller.DeviceId", (byte) 9));
    }

    @Test
    public void rightSavesAndReopensOnTheNextTaskLeftStopsAtTaskOne() {
        EditProgramActivity editor = openEditor().get();
        setPulseCount(editor, "4");
        // Right saves the task. Once the result reaches the main screen, the main screen opens the
        // editor again on task 2, which shows in the next queued start.
        editor.findViewById(R.id.buttonRight).performClick();
        returnResult(editor);
        main.taskWaitList.selectTask(0);
        assertEquals(4, main.taskWaitList.pulseCount);
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().intent
                .getIntExtra("com.zenviria.usbcontroller.Number", 0));

        editor = openEditor().get();
        setPulseCount(editor, "6");
        // Left on task 1 also saves, with ButtonIndex -1. The main screen then opens no editor,
        // because there is no task before 1.
        editor.findViewById(R.id.buttonLeft).performClick();
        assertEquals(-1, shadowOf(editor).getResultIntent().getIntExtra("com.zenviria.usbcontroller.ButtonIndex", 0));
        returnResult(editor);
        assertEquals(6, main.taskWaitList.pulseCount);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void cancelAndADownwardSwipeReturnNothingASidewaysSwipeSteps() {
        EditProgramActivity editor = openEditor().get();
        toggle(editor, 1).setChecked(true);
        editor.findViewById(R.id.buttonCancelData).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        returnResult(editor);
        // After a cancelled result, main.loaded must stay false.
        assertFalse(main.loaded);

        editor = openEditor().get();
        // A downward fling of 200 pixels acts like Cancel: it finishes the editor with a cancelled
        // result.
        swipe(editor, 0, 200);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        editor = openEditor().get();
        // Sideways flings set ButtonIndex as the arrow buttons do: a fling to the right returns -1
        // and a fling to the left returns 1.
        swipe(editor, 200, 0);
        assertEquals(-1, shadowOf(editor).getResultIntent().getIntExtra("com.zenviria.usbcontroller.ButtonIndex", 0));
        editor = openEditor().get();
        swipe(editor, -200, 0);
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("com.zenviria.usbcontroller.ButtonIndex", 0));
    }

    @Test
    public void anUnparsedPulseCountKeepsTheTasksCount() {
        EditProgramActivity editor = openEditor().get();
        setPulseCount(editor, "9");
        editor.findViewById(R.id.buttonSaveData).performClick();
        returnResult(editor);

        editor = openEditor().get();
        // An empty field cannot be parsed, so the result has no PulseCount extra and the main
        // screen keeps the 9 saved earlier.
        setPulseCount(editor, "");
        editor.findViewById(R.id.buttonSaveData).performClick();
        assertFalse(returnResult(editor).hasExtra("com.zenviria.usbcontroller.PulseCount"));
        main.taskWaitList.selectTask(0);
        assertEquals(9, main.taskWaitList.pulseCount);
    }

    @Test
    public void togglesCarryAllEightBitsBothWays() {
        // The data 0x85 sets bits 7, 2 and 0 (128 + 4 + 1), the three toggles the loop expects to
        // be checked.
        Intent intent = new Intent().putExtra("com.zenviria.usbcontroller.Number", 5)
                .putExtra("com.zenviria.usbcontroller.DeviceData", (byte) 0x85)
                .putExtra("com.zenviria.usbcontroller.DeviceId", (byte) 5);
        EditProgramActivity editor = Robolectric.buildActivity(EditProgramActivity.class, intent).setup().get();
        for (int bit = 0; bit < 8; bit++) {
            assertEquals(bit == 0 || bit == 2 || bit == 7, toggle(editor, bit).isChecked());
        }
        // Clearing bit 2 and setting bit 6 turns 0x85 into 0x85 - 0x04 + 0x40 = 0xC1.
        toggle(editor, 2).setChecked(false);
        toggle(editor, 6).setChecked(true);
        editor.findViewById(R.id.buttonSaveData).performClick();
        assertEquals((byte) 0xC1, shadowOf(editor).getResultIntent().getByteExtra("com.zenviria.usbcontroller.DeviceData", (byte) 0));
    }

    @Test
    public void theEditorKeepsWhatWasEnteredAcrossRecreation() {
        ActivityController<EditProgramActivity> controller = openEditor();
        toggle(controller.get(), 7).setChecked(true);
        setPulseCount(controller.get(), "12");
        // recreate destroys the editor and builds a new instance from the same intent. That intent
        // would show task 1 with no bits set and 32768, so the new instance must show what was
        // entered instead.
        controller.recreate();
        EditProgramActivity editor = controller.get();
        assertTrue(toggle(editor, 7).isChecked());
        assertEquals("12", text(editor, R.id.edittextPulseCount));
    }
}
