/*
 * Drives the main activity's options menu under Robolectric and checks what each item starts or
 * changes. It covers the settings round trip on request code 129, the help and about links as view
 * intents, and the file items against the purchase check. It also checks that File New clears the
 * task list and what the top items show and enable. Each test starts from a freshly set up main
 * activity. The next started activity is read from the application shadow. Text, swipe, menu and
 * task-editing helpers are shared with EditProgramTest and MainScreenTest.
 */
package com.zenviria.usbcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The menu's jobs: settings, about and help, the file items, and which items are enabled. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The toast the file items show when the purchase check fails; the open, save-as and
     * document-picker paths all expect this exact text.
     */
    private static final String PAID_ONLY = "File operations only supported in (Pro) paid version of app";
    /**
     * JUnit creates a new instance of the class for each test, so every test gets its own fully
     * set up activity and no menu state carries over.
     */
    private final USBControllerActivity main = Robolectric.setupActivity(USBControllerActivity.class);

    /**
     * Takes the next started activity off the application's queue; it is null when nothing was
     * started, which is how the test shows the paid-only items launched nothing.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Replaces the whole field text, as if the user had cleared it and typed.
     */
    private static void setField(Activity settings, int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    /** Opens Settings from the menu and checks the values it shows. */
    private ActivityController<USBSettingsActivity> openSettings(String timeout, String retry, String hold) {
        // The settings item must be started for a result, and the request code 129 is the one
        // main's onActivityResult accepts.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(129, started.requestCode);
        // Settings is built from the started intent, as the system would start it, so the checks
        // below see the values it shows on opening.
        ActivityController<USBSettingsActivity> controller =
                Robolectric.buildActivity(USBSettingsActivity.class, started.intent).setup();
        assertEquals(timeout, EditProgramTest.text(controller.get(), R.id.edittextTimeoutDuration));
        assertEquals(retry, EditProgramTest.text(controller.get(), R.id.edittextRetryCount));
        assertEquals(hold, EditProgramTest.text(controller.get(), R.id.edittextHoldCount));
        return controller;
    }

    @Test
    public void settingsReturnWhatParsesAndCancelReturnsNothing() {
        // A fresh activity shows timeout 10, retry 5 and hold 32768.
        USBSettingsActivity settings = openSettings("10", "5", "32768").get();
        setField(settings, R.id.edittextTimeoutDuration, "20");
        // The text "abc" does not parse as a number, so OK leaves the retry extra out of the
        // result and main keeps its old value 5.
        setField(settings, R.id.edittextRetryCount, "abc");
        setField(settings, R.id.edittextHoldCount, "7");
        settings.findViewById(R.id.idok).performClick();
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(20, result.getIntExtra("com.zenviria.usbcontroller.TimeoutDuration", 0));
        assertEquals(7, result.getIntExtra("com.zenviria.usbcontroller.HoldCount", 0));
        assertFalse(result.hasExtra("com.zenviria.usbcontroller.RetryCount"));
        // The result is handed to main directly. Extras that are present replace main's values,
        // and a missing extra leaves the old value in place.
        main.onActivityResult(129, shadowOf(settings).getResultCode(), result);
        assertEquals(20, main.timeoutDuration);
        assertEquals(5, main.retryCount);
        assertEquals(7, main.holdCount);

        // Reopening shows what main now holds: 20, 5 and 7.
        settings = openSettings("20", "5", "7").get();
        settings.findViewById(R.id.idcancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Cancel sets RESULT_CANCELED and no result intent, so main has nothing to merge.
        assertNull(shadowOf(settings).getResultIntent());

        settings = openSettings("20", "5", "7").get();
        // A swipe on the settings screen dismisses it the same way Cancel does.
        EditProgramTest.swipe(settings, 0, 200);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void settingsKeepWhatWasEnteredAcrossRecreation() {
        ActivityController<USBSettingsActivity> controller = openSettings("10", "5", "32768");
        setField(controller.get(), R.id.edittextHoldCount, "99");
        // Recreate destroys and rebuilds the activity. The typed 99 survives, and the untouched
        // timeout still shows its opening value.
        controller.recreate();
        assertEquals("99", EditProgramTest.text(controller.get(), R.id.edittextHoldCount));
        assertEquals("10", EditProgramTest.text(controller.get(), R.id.edittextTimeoutDuration));
    }

    @Test
    public void aboutShowsTheGuideAndOpensTheWebPages() {
        shadowOf(main).clickMenuItem(R.id.action_online_help);
        Intent help = nextStarted();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse(main.getString(R.string.zenviria_app_help)), help.getData());

        // The about guide is started by class name. It is built from that intent so its text and
        // buttons can be checked.
        shadowOf(main).clickMenuItem(R.id.action_about_guide);
        Intent intent = nextStarted();
        assertEquals(AboutGuideActivity.class.getName(), intent.getComponent().getClassName());
        AboutGuideActivity about = Robolectric.buildActivity(AboutGuideActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.Guide), EditProgramTest.text(about, R.id.textviewAboutGuideParagraph));
        // Each row pairs a view with the string resource holding the web address its click must
        // open as ACTION_VIEW.
        int[][] links = {{R.id.imageviewCompanyLogo, R.string.zenviria},
                {R.id.imageviewAppLogo, R.string.zenviria_app_help}, {R.id.buttonPrivacy, R.string.zenviria_privacy}};
        for (int[] link : links) {
            about.findViewById(link[0]).performClick();
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(main.getString(link[1])), view.getData());
        }
        about.findViewById(R.id.buttonBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void fileItemsMeetThePurchaseCheckAndTheThirdTryOpensAbout() {
        // Save with no file chosen yet gives a hint toast instead of the purchase check.
        shadowOf(main).clickMenuItem(R.id.action_file_save);
        assertEquals("Use Save As the first time you save a file", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_file_open_1);
        assertEquals(PAID_ONLY, ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.action_file_save_as_1);
        assertEquals(PAID_ONLY, ShadowToast.getTextOfLatestToast());
        // Neither paid-only item started any activity.
        assertNull(nextStarted());

        // Registers a document picker for this exact open-document intent, so the package manager
        // can resolve what the item starts.
        Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        ResolveInfo documents = new ResolveInfo();
        documents.activityInfo = new ActivityInfo();
        documents.activityInfo.packageName = "com.android.documentsui";
        documents.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(picker, documents);
        shadowOf(main).clickMenuItem(R.id.action_file_open_other);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(202, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        // Returns a picked document to the activity. This is the third paid-only try after the
        // open and save-as items, and it both toasts and opens the about guide.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/1")));
        assertEquals(PAID_ONLY, ShadowToast.getTextOfLatestToast());
        assertEquals(AboutGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fileNewEmptiesTheTaskListAndUnloads() {
        // Editing a task loads a program, which enables Go.
        MainScreenTest.editTask(main, 1, 5, 3, 5);
        assertTrue(MainScreenTest.menu(main).findItem(R.id.action_project_go).isEnabled());

        shadowOf(main).clickMenuItem(R.id.action_file_new);
        // Every slot up to taskCount must read zero pulses and zero device data after File New.
        for (int i = 0; i < TaskWaitList.taskCount; i++) {
            main.taskWaitList.selectTask(i);
            assertEquals(0, main.taskWaitList.pulseCount);
            assertEquals(0, main.taskWaitList.deviceData);
        }
        // The dword at 0x108 in the memory image must also be zero after File New.
        assertEquals(0, MemoryImage.readDword(0x108));
        assertFalse(MainScreenTest.menu(main).findItem(R.id.action_project_go).isEnabled());
    }

    @Test
    public void topItemsCarryTheirIconsAndGoWaitsForAProgram() {
        Menu menu = MainScreenTest.menu(main);
        for (int id : new int[] {R.id.action_file, R.id.action_configuration, R.id.action_project_go,
                R.id.action_project_stopdebug, R.id.action_online_help, R.id.action_about_guide}) {
            // Each top item's title starts with an image span at index 0.
            Spanned title = (Spanned) menu.findItem(id).getTitle();
            assertEquals(1, title.getSpans(0, 1, ImageSpan.class).length);
        }
        assertTrue(menu.findItem(R.id.action_file).isEnabled());
        assertTrue(menu.findItem(R.id.action_settings).isEnabled());
        // On a fresh start no program is loaded, so Go and stop stay disabled while File and
        // Settings are enabled.
        assertFalse(menu.findItem(R.id.action_project_go).isEnabled());
        assertFalse(menu.findItem(R.id.action_project_stopdebug).isEnabled());
    }
}
