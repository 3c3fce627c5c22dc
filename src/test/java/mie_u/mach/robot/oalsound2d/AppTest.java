/*
 * Base for the app tests. start builds MainActivity, and view, renderer, text, surface, frames,
 * menu and touch all work through the activity it stores. The renderer's surface and frame
 * callbacks run on the test thread with a GL from StandInGL.create. Other helpers answer dialogs
 * and measure the energy in each channel of the mixed output file.
 */
package mie_u.mach.robot.oalsound2d;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mie_u.mach.robot.ogl.GLRenderer;
import mie_u.mach.robot.ogl.GLTouchView;
import opengl.StandInGL;

/** Starts MainActivity under Robolectric and plays the GL thread's part with the stand-in GL. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected final GL10 gl = StandInGL.create();

    protected MainActivity start() {
        // setup takes the activity through create, start and resume to a visible state; the
        // activity field is kept for the other helpers.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    @After
    public void destroy() {
        // Skipped when no activity was built, or when a test has already destroyed it to close the
        // sound device, so the shutdown steps don't run twice.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    protected GLTouchView view() {
        return (GLTouchView) activity.findViewById(R.id.glView);
    }

    protected GLRenderer renderer() {
        return view().renderer;
    }

    protected String text() {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    /**
     * The renderer tests' touch coordinates assume this 480 by 800 surface.
     */
    protected void surface() {
        renderer().onSurfaceCreated(gl, null);
        renderer().onSurfaceChanged(gl, 480, 800);
    }

    protected void frames(int n) {
        for (int i = 0; i < n; i++) renderer().onDrawFrame(gl);
    }

    protected void idle() {
        // Runs the tasks queued on the main looper, such as a dialog shown after a menu click,
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a menu item and hands back the dialog it opens. */
    protected AlertDialog menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses list item (or, if it is -1, types text into the dialog), then presses the button. */
    protected void answer(AlertDialog dialog, int item, String text, int button) {
        // An item of -1 leaves the list alone and a null text leaves the field alone; when text is
        // given, the dialog's view must be an EditText.
        if (item >= 0) shadowOf(dialog).clickOnItem(item);
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    protected void touch(long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Each pointer's id equals its index; the down time is 0 and time becomes the event time
        // that the gesture code sees.
        MotionEvent e = MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Left and right energy of the wave backend's mix, read once the device is closed. */
    protected static double[] channelEnergy() throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get("target/mix.wav")))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header. Each chunk after it is a 4-byte id and a little-endian
        // 4-byte size, and the loop walks them until it finds the data chunk.
        int pos = 12;
        while (!new String(wav.array(), pos, 4).equals("data")) pos += 8 + wav.getInt(pos + 4);
        double[] energy = new double[2];
        // The end is clamped to the file size in case the data chunk claims more bytes than the
        // file holds.
        int end = Math.min(wav.capacity(), pos + 8 + wav.getInt(pos + 4));
        // Each frame is 8 bytes, a 32-bit float for left and then one for right; a trailing
        // partial frame is ignored.
        for (int i = pos + 8; i + 8 <= end; i += 8) {
            energy[0] += wav.getFloat(i) * wav.getFloat(i);
            energy[1] += wav.getFloat(i + 4) * wav.getFloat(i + 4);
        }
        return energy;
    }
}
