package com.zenviria.usbcontroller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts USBControllerActivity as the phone's launcher does, under Robolectric (the Android host
 * here): prints the main screen's status and buttons and saves the window to
 * target/usbcontroller.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        USBControllerActivity activity = Robolectric.setupActivity(USBControllerActivity.class);
        View window = activity.getWindow().getDecorView();
        System.out.println("Status: " + ((TextView) activity.findViewById(R.id.textviewStatus)).getText());
        for (int id : new int[] {R.id.buttonHostCheck, R.id.buttonSendData, R.id.buttonEditProgram, R.id.buttonRunProgram}) {
            Button button = activity.findViewById(id);
            System.out.println(button.getText() + ": " + (button.isEnabled() ? "enabled" : "disabled"));
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/usbcontroller.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }
}
