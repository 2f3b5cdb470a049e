/*
 * Main controller screen. It loads and saves program images as hex files in four numbered slots,
 * sends one task at a time to a separate editor, and starts or stops a CPU run on a background
 * thread. State that must survive recreation (task wait list, CPU image, settings, running flag
 * and slot) is copied into a retained fragment and read back in onCreate. A load goes through
 * resolveFileUri, then loadFromUri, then loadHexStreams, which checks the image's address range
 * and a marker word before copying it into the task wait list. Results from the editor, the
 * settings screen and the document picker return through onActivityResult.
 */
package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;
import android.widget.Toolbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;

public class USBControllerActivity extends Activity {

    /**
     * doRequestPermissions checks only the first two entries, so their order matters.
     */
    private static final String[] PERMISSIONS = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
    
    /**
     * Counts file open and save attempts made in a build whose package name is not the paid one.
     * On the third and later attempts the about guide opens instead of only a toast. The count is
     * kept across recreation through the retained fragment's timeoutCounter field.
     */
    private int fileOpenFailures = 0;
    private RetainedStateFragment retainFragment;
    
	/**
	 * The next three settings are sent to the settings screen and replaced by its result when the
	 * returned Number extra is 0.
	 */
	int timeoutDuration = 10;
	int retryCount = 5;
	/**
	 * The editor shows this value as the pulse count of any task that has zero pulses but a
	 * non-zero device id or device data.
	 */
	int holdCount = 0x8000;
    /**
     * Set once an image is parsed or a task is edited. Together with running, it decides whether
     * Go is enabled.
     */
    boolean loaded = false;
	boolean programReady = false;
    /**
     * True from Go until refreshState clears it. It disables the file and editing menu items and
     * enables Stop.
     */
    boolean running = false;
    public MemoryImage cpu = null;
    /**
     * 0 means no slot has been chosen yet. Values 1 to 4 pick the file USBControllerFileN.a80.hex
     * that Save writes.
     */
    private int currentFileSlot = 0;
	TaskWaitList taskWaitList = null;

	/**
	 * Does nothing below API 23. It requests permissions only when both of the first two are
	 * denied and only when the package name is the paid one.
	 */
	private void doRequestPermissions(final String[] permission, int requestCode) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (PackageManager.PERMISSION_DENIED == checkSelfPermission(permission[0]) &&
                    PackageManager.PERMISSION_DENIED == checkSelfPermission(permission[1])) {
				if (this.getPackageName().equals("com.zenviria.usbcontrollerpaid")) {
					requestPermissions(permission, requestCode);
				}
			}
		}
	}
	
	/**
	 * Static, so it is shared across activity instances. onCreate refreshes it on every creation,
	 * and getUsbManager fills it lazily if it is still null.
	 */
	private static UsbManager usbManager = null;
	public final UsbManager getUsbManager() {
	    if (USBControllerActivity.usbManager == null) USBControllerActivity.usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
	    return (USBControllerActivity.usbManager);
	}
	
	/**
	 * Returns null, after a toast, when no location can be resolved. With convertExtension set, a
	 * name ending in .a80.hex whose file does not exist falls back to the same name ending in
	 * .hex. For example, USBControllerFile1.a80.hex becomes USBControllerFile1.hex. The name must
	 * be at least 8 characters long, or substring throws.
	 */
	private Uri resolveFileUri(String fileName, boolean convertExtension) {
		Uri uri = null;
        File resolvedFile = resolveFile(fileName);
        if (resolvedFile == null) {
			Toast.makeText(this, "Unable to Find File Location", Toast.LENGTH_LONG).show();
        } else {
            if (convertExtension && !resolvedFile.isFile()) {
                // fall back to a plain .hex file when no .a80.hex file exists
                int fileNameLength = fileName.length();
                if (fileName.substring(fileNameLength - 8, fileNameLength).contentEquals(".a80.hex")) {
                    String nonConvertedFileName = fileName.substring(0, fileNameLength - 8) + ".hex";
                    resolvedFile = resolveFile(nonConvertedFileName);
                }
            }
            if (resolvedFile == null) {
                Toast.makeText(this, "Unable to Find File Location", Toast.LENGTH_LONG).show();
            } else {
                uri = Uri.fromFile(resolvedFile);
            }
        }
		return uri;
	}
	
	/**
	 * A name starting with the separator is used as an absolute path. Any other name goes under
	 * the app's external documents directory on API 19 and above, or under Documents on external
	 * storage before that. Missing parent directories are created. The method returns null when
	 * there is no parent or mkdirs fails, and an empty name makes charAt throw.
	 */
	private File resolveFile(String fileName) {
		File file = null;
		if (File.separatorChar == fileName.charAt(0)) {
			file = new File(fileName);
		} else if (Build.VERSION.SDK_INT >= 19) {
			file = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);
		} else {
			file = new File(Environment.getExternalStorageDirectory() +
					"/" + "Documents", fileName);
		}
		if (null == file.getParentFile()) {
			Toast.makeText(this, "Unable to Find Directory", Toast.LENGTH_LONG).show();
			file = null;
		} else {
			if (false == file.getParentFile().exists()) {
				if (file.getParentFile().mkdirs() == false) {
					file = null;
				}
			}
		}
		return file;
	}
	
	/**
	 * Prefixes the title with two spaces and lets the ImageSpan draw the icon over the first
	 * space, so the icon and the text appear together. The item must exist in the menu, because a
	 * null item is not checked before setTitle.
	 */
	private void setMenuItemTitleWithIcon(Menu menu, int itemId, int resourceId, int iconResourceId) {
	    MenuItem item = menu.findItem(itemId);
	    SpannableStringBuilder menuItemText = new SpannableStringBuilder("  " + getResources().getString(resourceId));
	    menuItemText.setSpan(new ImageSpan(this, iconResourceId), 0, 1,
	                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.setTitle(menuItemText);
	}
	
	/**
	 * Items missing from the menu are skipped. A disabled icon is drawn at alpha 0x3f out of 0xff,
	 * about a quarter of full opacity.
	 */
	private static void setMenuItemEnabled(Menu menu, int itemId, boolean enable) {
		MenuItem item = menu.findItem(itemId);
		if (item != null) {
			item.setEnabled(enable);
			Drawable icon = item.getIcon();
			if (icon != null) {
				if (enable) {
					icon.setAlpha(0xff);
				} else {
					icon.setAlpha(0x3f);
				}
			}
		}
	}
	
	/**
	 * Loads the image and only then sets loaded, so a failed loadImage leaves loaded false. It
	 * then tests three recognised layouts by start address, end address and the word at 0x0101. A
	 * match copies the image into the task wait list, sets programReady and resets the CPU range.
	 * Any exception is shown as a toast.
	 */
	private void loadHexStreams(DataInputStream dataStream, BufferedReader bufferedReader) {
        try {
        	MemoryImage.loadImage(dataStream, bufferedReader, ".hex");
            loaded = true;
            
            // recognised program images carry a task wait list to load
            if  (0x0100 == MemoryImage.getStartAddress() &&
                0x0480 == MemoryImage.getEndAddress() &&
                0x033b == MemoryImage.readWord(0x0101)) {
            	MemoryImage.fillTaskWaitList(taskWaitList);
                programReady = true;
                cpu.resetRange();
            }
            if (0x0100 == MemoryImage.getStartAddress() &&
                    0x0300 == MemoryImage.getEndAddress() &&
                    0x0000 == MemoryImage.readWord(0x0101)) {
                // In the older layouts, each of the taskCount bytes starting at 0x0248 that holds
                // 0x04 is rewritten to 0x05 before the copy. For example, byte 0x0249 holding 0x04
                // becomes 0x05, and the other values stay as they are.
                for (int i = 0; i < TaskWaitList.taskCount; i++) {
                    if (0x04 == MemoryImage.readByte((i * 1) + 0x0248)) {
                        MemoryImage.writeByte((i * 1) + 0x0248, (byte)0x05);
                    }
                }
                MemoryImage.fillTaskWaitList(taskWaitList);
                programReady = true;
                cpu.resetRange();
            }
            // Two end addresses, 0x0580 and 0x0960, are accepted with the same marker word and
            // treated identically.
            if ((0x0100 == MemoryImage.getStartAddress() &&
                    0x0580 == MemoryImage.getEndAddress() &&
                    0x0840 == MemoryImage.readWord(0x0101)) ||
                    (0x0100 == MemoryImage.getStartAddress() &&
                    0x0960 == MemoryImage.getEndAddress() &&
                    0x0840 == MemoryImage.readWord(0x0101))) {
                for (int i = 0; i < TaskWaitList.taskCount; i++) {
                    if (0x04 == MemoryImage.readByte((i * 1) + 0x0248)) {
                        MemoryImage.writeByte((i * 1) + 0x0248, (byte)0x05);
                    }
                }
                MemoryImage.fillTaskWaitList(taskWaitList);
                programReady = true;
                cpu.resetRange();
            }
        } catch (Exception e) {
        	e.printStackTrace();
            Toast.makeText(this, String.format("%s", e.toString()),
                    Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * In a non-paid build it counts the attempt and shows a toast. From the third attempt it opens
	 * the about guide and returns true at once, which skips the menu and button refresh. In the
	 * paid build it returns true whenever the file opened and closed, even if it was empty or too
	 * short to load. It returns false after a missing file or another failure.
	 */
	private boolean loadFromUri(Uri uri) {
		boolean returnValue = false;
    	if (!this.getPackageName().equals("com.zenviria.usbcontrollerpaid")) {
    		fileOpenFailures++;
			Toast.makeText(this, "File operations only " +
					"supported in (Pro) paid version of app", Toast.LENGTH_LONG).show();
            if (fileOpenFailures > 2) {
    			Intent this_intent = new Intent(this, AboutGuideActivity.class);
    			startActivity(this_intent);
    			return true;
            }
    	} else {
    		if (!isStorageMounted()) {
	    		Toast.makeText(this, "External Storage is not Mounted()", Toast.LENGTH_LONG).show();
	    		return returnValue;
    		}
			// Program state is cleared before reading, so a failed or partial load never leaves
			// tasks marked ready from an earlier file.
			resetProgramState();
            try {
				ParcelFileDescriptor pfd = getContentResolver().
						openFileDescriptor(uri, "r");
				FileInputStream fileStream = new FileInputStream(pfd.getFileDescriptor());
	            DataInputStream dataStream = new DataInputStream(fileStream);
	            InputStreamReader isr = new InputStreamReader(fileStream);
	            BufferedReader bufferedReader = new BufferedReader(isr);
                // Files shorter than 13 bytes are rejected with a toast, and the streams are still
                // closed below.
                if (0 != fileStream.getChannel().size()) {
                    if (fileStream.getChannel().size() >= 13) {
                        loadHexStreams(dataStream, bufferedReader);
                    } else {
    	            Toast.makeText(this, "File is Unexpected Length", Toast.LENGTH_LONG).show();
                    }
                } else {
	            Toast.makeText(this, "File is Zero Length", Toast.LENGTH_LONG).show();
                }
                bufferedReader.close();
                dataStream.close();
                returnValue = true;
            } catch (FileNotFoundException e) {
            	resetProgramState();
            	Toast.makeText(this, String.format("File has not yet been saved"),
                        Toast.LENGTH_LONG).show();
            	return returnValue;
            } catch (Exception e) {
                e.printStackTrace();
            	resetProgramState();
                Toast.makeText(this, String.format("%s", e.toString()),
                        Toast.LENGTH_LONG).show();
                return returnValue;
            }
    	} // check full version of application
    	invalidateOptionsMenu();
    	refreshFragment();
		return returnValue;
	}
	
	/**
	 * Uses the same paid-build gate as loadFromUri but never refreshes the menu. Mode "rwt"
	 * truncates the file, so a shorter image leaves no old bytes at its end. A saveImage failure
	 * is shown as a toast, yet the method still returns true once the streams close. The method
	 * returns false when storage is unmounted or the file cannot be opened.
	 */
	private boolean saveToUri(Uri uri) {
		boolean returnValue = false;
    	if (!this.getPackageName().equals("com.zenviria.usbcontrollerpaid")) {
    		fileOpenFailures++;
			Toast.makeText(this, "File operations only " +
					"supported in (Pro) paid version of app", Toast.LENGTH_LONG).show();
            if (fileOpenFailures > 2) {
    			Intent this_intent = new Intent(this, AboutGuideActivity.class);
    			startActivity(this_intent);
    			returnValue = true;
            }
    	} else {
    		if (!isStorageMounted()) {
	    		Toast.makeText(this, "External Storage is not Mounted()", Toast.LENGTH_LONG).show();
    		} else {
	            try {
					ParcelFileDescriptor pfd = getContentResolver().
							openFileDescriptor(uri, "rwt");
					FileOutputStream fileStream = new FileOutputStream(pfd.getFileDescriptor());
					DataOutputStream dataStream = new DataOutputStream(fileStream);
		            OutputStreamWriter osw = new OutputStreamWriter(fileStream);
		            BufferedWriter bufferedWriter = new BufferedWriter(osw);
                    try {
                        MemoryImage.saveImage(dataStream, bufferedWriter, ".hex");
                    } catch (Exception e) {
	                	e.printStackTrace();
                        Toast.makeText(this, String.format("%s", e.toString()),
                                Toast.LENGTH_LONG).show();
                    }
	                bufferedWriter.close();
	                dataStream.close();
	                returnValue = true;
	            } catch (FileNotFoundException e) {
	            	Toast.makeText(this, String.format("No such file or directory"),
                            Toast.LENGTH_LONG).show();
	            } catch (Exception e) {
	                e.printStackTrace();
	                Toast.makeText(this, String.format("%s", e.toString()),
	                        Toast.LENGTH_LONG).show();
	            }
    		} // check storage is mounted
    	} // check full version of application
		return returnValue;
	}
    
    /**
     * Unlike resetProgramState, this also sets every task's device id back to 5 and its device
     * data to 0.
     */
    private void clearProgram() {
    	taskWaitList.reset();
    }
    
    /**
     * Zeroes every task's pulse count but keeps device data and ids. It also clears both load
     * flags, which disables Go on the next menu refresh.
     */
    private void resetProgramState() {
    	taskWaitList.clearAll();
        loaded = false;
        programReady = false;
    }
    
    /**
     * Shows the busy state and starts ActivityUpdateRunnable on a new thread, so the run happens
     * off the UI thread. The view with id fragment must be a USBControllerFragment, or the cast
     * fails.
     */
    private void runCpu() {
        USBControllerFragment fragment = ((USBControllerFragment)getFragmentManager().findFragmentById(R.id.fragment));
    	fragment.showBusy();
    	fragment.refreshPrinter();
        Thread thread = new Thread(new ActivityUpdateRunnable(this, fragment));
        thread.start();
    }
    
    // Ends the CPU run; ButtonStateUpdater, which runs next, expects running to be false.
    static boolean refreshState(USBControllerActivity activity) {
        activity.running = false;
        return false;
    }

    /**
     * Only the MEDIA_MOUNTED state counts, so a read-only mount reads as not mounted.
     */
    private static boolean isStorageMounted() {
		String externalStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }
    
    private void refreshFragment() {
        USBControllerFragment fragment = ((USBControllerFragment)getFragmentManager().findFragmentById(R.id.fragment));
    	fragment.updateButtons();
    }
    
    /**
     * Reselects the current number so the cursor fields match the stored task, then sends that
     * task's values to the editor with request code 122. A task with zero pulses but a non-zero
     * device id or device data is shown with holdCount as its pulse count. For example, after
     * reset a task has pulse 0 and id 5, so the editor sees 0x8000 by default.
     */
    public final void openProgramEditor() {
    	Intent intent = new Intent(this, EditProgramActivity.class);
    	taskWaitList.selectTaskByNumber(taskWaitList.number);
		intent.putExtra("com.zenviria.usbcontroller.Number", taskWaitList.number);
		int pulseCount = taskWaitList.pulseCount;
		if (0 == pulseCount && (0 != taskWaitList.deviceId ||
				0 != taskWaitList.deviceData)) {
			pulseCount = holdCount;
		}
		intent.putExtra("com.zenviria.usbcontroller.PulseCount", pulseCount);
		intent.putExtra("com.zenviria.usbcontroller.DeviceData", taskWaitList.deviceData);
		intent.putExtra("com.zenviria.usbcontroller.DeviceId", taskWaitList.deviceId);
		startActivityForResult(intent, 122);
    }
    
    @Override
    public void finalize() {
    }
    
    /**
     * Only RESULT_OK is handled. Request codes 202 and 203 carry a document URI to load. Any other
     * result with data is sorted by its Number extra: 0 is read as new timeout, retry and hold
     * settings, and a task number as that task's edited values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case RESULT_OK:
            if (203 == requestCode) {
                loadFromUri(data.getData());
            } else if (202 == requestCode) {
                loadFromUri(data.getData());
            } else if (data != null) {
                int number = data.getIntExtra("com.zenviria.usbcontroller.Number", 0x0000);
                if (0 == number) {
                    timeoutDuration = data.getIntExtra(
                            "com.zenviria.usbcontroller.TimeoutDuration", timeoutDuration);
                    retryCount = data.getIntExtra("com.zenviria.usbcontroller.RetryCount",
                            retryCount);
                    holdCount = data.getIntExtra("com.zenviria.usbcontroller.HoldCount", holdCount);
                } else {
                    // Each extra defaults to the task's current value, so a missing extra leaves
                    // that value unchanged. The setters write through to the task just selected.
                    taskWaitList.selectTaskByNumber(number);

                    int pulseCount = data.getIntExtra("com.zenviria.usbcontroller.PulseCount",
                            taskWaitList.pulseCount);
                    taskWaitList.setPulseCount(pulseCount);

                    byte deviceData = data.getByteExtra("com.zenviria.usbcontroller.DeviceData",
                            taskWaitList.deviceData);
                    taskWaitList.setDeviceData(deviceData);

                    byte deviceId = data.getByteExtra("com.zenviria.usbcontroller.DeviceId",
                            taskWaitList.deviceId);
                    taskWaitList.setDeviceId(deviceId);

                    loaded = true;
                    programReady = true;
                    invalidateOptionsMenu();
                    refreshFragment();

                    // rebuild the CPU image from the task wait list when it is missing or invalid
                    if ((cpu == null) || !cpu.isBusy()) {
                        retainFragment.memoryImage = cpu = new ProgramFragment();
                        ((ProgramFragment)cpu).initialize();
                        // Stores every task into the fresh image, which leaves the last task
                        // selected. The edited task is then reselected and stored again just
                        // below.
                        for (int i = 0; i < TaskWaitList.taskCount; i++) {
                            taskWaitList.selectTask(i);
                            cpu.storeTaskWaitList(taskWaitList);
                        }
                    }
                    taskWaitList.selectTaskByNumber(number);
                    cpu.storeTaskWaitList(taskWaitList);

                    // A ButtonIndex of -1 or 1 steps to the previous or next task and reopens the
                    // editor on it through the edit button. For example, 1 while editing task 64
                    // gives 65, which is out of range, so nothing opens. Other values, including
                    // the default 0, end editing.
                    int buttonIndex = data.getIntExtra("com.zenviria.usbcontroller.ButtonIndex", 0);
                    if ((-1 == buttonIndex) || (1 == buttonIndex)) {
                        buttonIndex += taskWaitList.number;
                        if ((buttonIndex > 0) && (buttonIndex <= TaskWaitList.taskCount)) {
                            taskWaitList.selectTaskByNumber(buttonIndex);
                            ((Button)findViewById(R.id.buttonEditProgram)).performClick();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * State is taken from the retained fragment only while its image reports busy. Otherwise a new
     * retained fragment is added, along with a new task wait list and a freshly initialized image,
     * and the current field values are stored in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbcontroller);
        
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setActionBar(toolbar);

        doRequestPermissions(PERMISSIONS, 300);
        
        usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        
        // Check to see if we have retained the worker fragment.
        retainFragment = ((RetainedStateFragment)getFragmentManager().findFragmentByTag("USBControllerRetainInstanceFragment"));

        if (retainFragment != null && retainFragment.memoryImage != null && retainFragment.memoryImage.isBusy()) {
        	fileOpenFailures = retainFragment.timeoutCounter;
        	running = retainFragment.running;
        	taskWaitList = retainFragment.taskWaitList;
        	timeoutDuration = retainFragment.timeoutDuration;
        	retryCount = retainFragment.retryCount;
        	holdCount = retainFragment.holdCount;
        	cpu = retainFragment.memoryImage;
        	currentFileSlot = retainFragment.currentFileSlot;
        } else {
            retainFragment = new RetainedStateFragment();
        	getFragmentManager().beginTransaction().add(retainFragment, "USBControllerRetainInstanceFragment").commit();
        	retainFragment.timeoutCounter = fileOpenFailures;
        	retainFragment.running = running;
        	retainFragment.taskWaitList = taskWaitList = new TaskWaitList();
        	retainFragment.timeoutDuration = timeoutDuration;
        	retainFragment.retryCount = retryCount;
        	retainFragment.holdCount = holdCount;
        	retainFragment.memoryImage = cpu = new ProgramFragment();
        	((ProgramFragment)cpu).initialize();
        	retainFragment.currentFileSlot = currentFileSlot;
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_usbcontroller, menu);
	    
        setMenuItemTitleWithIcon(menu, R.id.action_file,
                R.string.action_file, R.drawable.file_new);
	    
        setMenuItemTitleWithIcon(menu, R.id.action_configuration,
                R.string.action_configuration, R.drawable.configuration);
	    
        setMenuItemTitleWithIcon(menu, R.id.action_project_go,
                R.string.action_project_go, R.drawable.project_go);
	    
        setMenuItemTitleWithIcon(menu, R.id.action_project_stopdebug,
                R.string.action_project_stopdebug, R.drawable.project_stopdebug);
	    
        setMenuItemTitleWithIcon(menu, R.id.action_online_help,
                R.string.action_online_help, R.drawable.online_help);
	    
        setMenuItemTitleWithIcon(menu, R.id.action_about_guide,
                R.string.action_about_guide, R.drawable.about_guide);
        
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // While running, sets MemoryImage.counter to 0 on each pass, which is the same signal Stop
        // sends. The loop ends once running turns false or after 32 passes.
        int i = 32;
        while (running && i > 0) {
            i--;
            MemoryImage.counter = 0;
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
	    int id = item.getItemId();
	    boolean returnValue = false;

	    if (id == R.id.action_online_help) {
	        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
	                Uri.parse(getResources().getString(R.string.zenviria_app_help)));
	        startActivity(i);
		    returnValue = true;
	    } else if (id == R.id.action_about_guide) {
	        Intent i = new Intent(this, AboutGuideActivity.class);
	        startActivity(i);
		    returnValue = true;
	    } else if (id == R.id.action_settings) {
	        Intent intent = new Intent(this, USBSettingsActivity.class);
	        intent.putExtra("com.zenviria.usbcontroller.TimeoutDuration", timeoutDuration);
	        intent.putExtra("com.zenviria.usbcontroller.RetryCount", retryCount);
	        intent.putExtra("com.zenviria.usbcontroller.HoldCount", holdCount);
	        startActivityForResult(intent, 129);
		    returnValue = true;
	    } else if (id == R.id.action_program) {
	    	openProgramEditor();
		    returnValue = true;
	    } else if (id == R.id.action_project_go) {
	        // Starts only when no run is active and the image reports busy. The counter is set to
	        // -1 before reset and runCpu. An image that is not busy is replaced with a fresh one,
	        // and the user must reload before running.
	        if (!running) {
	        	if ((cpu != null) && cpu.isBusy()) {
		            running = true;
		            invalidateOptionsMenu();
		            MemoryImage.counter = -1;
		            cpu.reset();
		            runCpu();
	        	} else {
	    			retainFragment.memoryImage = cpu = new ProgramFragment();
	    			((ProgramFragment)cpu).initialize();
	            	Toast.makeText(this, "CPU Corrupt, Reload Code Before Running",
                            Toast.LENGTH_LONG).show();
	        	}
	        } else {
	            Toast.makeText(this, "CPU Already Running",
                        Toast.LENGTH_LONG).show();
	        }
		    returnValue = true;
	    } else if (id == R.id.action_project_stopdebug) {
            // Stop only zeroes the counter. running stays true until refreshState clears it.
            MemoryImage.counter = 0;
		    returnValue = true;
	    } else if (id == R.id.action_file_new) {
	    	// Clears memory and reinitializes the image, then clears and resets every task. Slot 0
	    	// makes Save insist on Save As first.
	    	currentFileSlot = 0;
	        Arrays.fill(MemoryImage.memory, (byte)0x00);
			((ProgramFragment)cpu).initialize();
	        resetProgramState();
	        cpu.reset();
	        clearProgram();
        	invalidateOptionsMenu();
        	refreshFragment();
		    returnValue = true;
	    } else if (id == R.id.action_file_open_1) {
	    	// Each open item sets the slot before loading, even if the load then fails. It tries
	    	// the .a80.hex name and falls back to .hex.
	    	currentFileSlot = 1;
	    	loadFromUri(resolveFileUri("USBControllerFile1.a80.hex", true));
		    returnValue = true;
	    } else if (id == R.id.action_file_open_2) {
	    	currentFileSlot = 2;
	    	loadFromUri(resolveFileUri("USBControllerFile2.a80.hex", true));
		    returnValue = true;
	    } else if (id == R.id.action_file_open_3) {
	    	currentFileSlot = 3;
	    	loadFromUri(resolveFileUri("USBControllerFile3.a80.hex", true));
		    returnValue = true;
	    } else if (id == R.id.action_file_open_4) {
	    	currentFileSlot = 4;
	    	loadFromUri(resolveFileUri("USBControllerFile4.a80.hex", true));
		    returnValue = true;
	    } else if (id == R.id.action_file_open_other) {
    		// Below API 19 this item does nothing. The chosen document comes back through
    		// onActivityResult with code 202.
    		if (Build.VERSION.SDK_INT >= 19) {
    			// let the user pick any openable document of any type
    			Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    			openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
    			openDocumentIntent.setType("*/*");
    			if (openDocumentIntent.resolveActivity(getPackageManager()) != null) {
    				startActivityForResult(openDocumentIntent, 202);
    			}
    		}
		    returnValue = true;
	    } else if (id == R.id.action_file_save) {
	    	if (currentFileSlot == 0) {
		    	Toast.makeText(this, "Use Save As the first time you save a file",
                        Toast.LENGTH_LONG).show();
	    	} else {
		    	// Save never converts the name, so it always writes the .a80.hex form for the
		    	// current slot.
		    	saveToUri(resolveFileUri(String.format("USBControllerFile%d.a80.hex", currentFileSlot), false));
	    	}
		    returnValue = true;
	    } else if (id == R.id.action_file_save_as_1) {
	    	currentFileSlot = 1;
	    	saveToUri(resolveFileUri("USBControllerFile1.a80.hex", false));
		    returnValue = true;
	    } else if (id == R.id.action_file_save_as_2) {
	    	currentFileSlot = 2;
	    	saveToUri(resolveFileUri("USBControllerFile2.a80.hex", false));
		    returnValue = true;
	    } else if (id == R.id.action_file_save_as_3) {
	    	currentFileSlot = 3;
	    	saveToUri(resolveFileUri("USBControllerFile3.a80.hex", false));
		    returnValue = true;
	    } else if (id == R.id.action_file_save_as_4) {
	    	currentFileSlot = 4;
	    	saveToUri(resolveFileUri("USBControllerFile4.a80.hex", false));
		    returnValue = true;
	    } else {
	    	returnValue = super.onOptionsItemSelected(item);
	    }

	    return returnValue;
	}

    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setMenuItemEnabled(menu, R.id.action_file, !running);
		setMenuItemEnabled(menu, R.id.action_file_new, !running);
		setMenuItemEnabled(menu, R.id.action_file_open, !running);
		setMenuItemEnabled(menu, R.id.action_file_save, !running);
		setMenuItemEnabled(menu, R.id.action_file_save_as, !running);
		setMenuItemEnabled(menu, R.id.action_file_open_other, !running);
		setMenuItemEnabled(menu, R.id.action_configuration, !running);
		setMenuItemEnabled(menu, R.id.action_settings, !running);
		setMenuItemEnabled(menu, R.id.action_program, !running);
		setMenuItemEnabled(menu, R.id.action_project_go, !running && loaded);
		setMenuItemEnabled(menu, R.id.action_project_stopdebug, running);
		return true;
	}
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
	    // A run in progress when the activity was recreated is picked up here. If the image is
	    // busy, running is cleared and the run restarts below, with MemoryImage.tempA taken from
	    // spare when it is -1. If the image is not busy, it is replaced and running stays true, so
	    // the restart block is skipped.
	    if (running) {
			if ((cpu != null) && cpu.isBusy()) {
		        running = false;
			} else {
				retainFragment.memoryImage = cpu = new ProgramFragment();
				((ProgramFragment)cpu).initialize();
			}
	    	
	        // restart the CPU that was running before the activity was recreated
	        if (!running) {
				if ((cpu != null) && cpu.isBusy()) {
		            running = true;
		            invalidateOptionsMenu();
		            MemoryImage.counter = -1;
		            if (-1 == MemoryImage.tempA) {
		                MemoryImage.tempA = MemoryImage.spare;
		            }
		            runCpu();
				} else {
					retainFragment.memoryImage = cpu = new ProgramFragment();
					((ProgramFragment)cpu).initialize();
	            	Toast.makeText(this, "CPU Corrupt, Reload Code Before Running",
                            Toast.LENGTH_LONG).show();
				}
	        }
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
    /**
     * Copies every field that must survive recreation into the retained fragment, the same set
     * that onCreate reads back. Then, like onDestroy, it zeroes the counter up to 32 times while
     * running.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    	retainFragment.timeoutCounter = fileOpenFailures;
    	retainFragment.running = running;
    	retainFragment.taskWaitList = taskWaitList;
    	retainFragment.timeoutDuration = timeoutDuration;
    	retainFragment.retryCount = retryCount;
    	retainFragment.holdCount = holdCount;
    	retainFragment.memoryImage = cpu;
    	retainFragment.currentFileSlot = currentFileSlot;
        int i = 32;
        while (running && i > 0) {
            i--;
            MemoryImage.counter = 0;
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

}
