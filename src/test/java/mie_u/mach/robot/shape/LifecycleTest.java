/*
 * Checks that the scene survives the activity's lifecycle: a recreate, a save through a real
 * Parcel followed by a restore, and a pause and resume before destroy. setScene and assertScene
 * set and check the same values on whatever renderer the current activity holds.
 */
package mie_u.mach.robot.shape;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

import mie_u.mach.robot.oalsound2d.AppTest;
import mie_u.mach.robot.oalsound2d.MainActivity;
import mie_u.mach.robot.ogl.GLRenderer;

/** In the shapes' package, to see their textures and context. */
public class LifecycleTest extends AppTest {
    /** Moves both shapes, sets the loop mode, Doppler and an 880 Hz sine, and plays it. */
    private void setScene(boolean loop) {
        GLRenderer renderer = renderer();
        renderer.listener.setPosition(0.2, -0.1, 0);
        renderer.soundsource.setPosition(-0.3, 0.4, 0);
        renderer.setSoundLooping(loop);
        renderer.setDopplerFactor(1.5f);
        // The old sound is released before fileId -1 and freq 880 are set, and initSound then
        // builds the new sound from them.
        renderer.releaseSound(renderer.soundsource);
        renderer.soundsource.fileId = -1;
        renderer.soundsource.freq = 880;
        assertTrue(renderer.initSound());
        renderer.playSound(renderer.soundsource, loop);
    }

    private GLRenderer assertScene(boolean loop) {
        GLRenderer renderer = renderer();
        assertArrayEquals(new double[] {0.2, -0.1, -0.3, 0.4}, new double[] {renderer.listener.pos_x,
                renderer.listener.pos_y, renderer.soundsource.pos_x, renderer.soundsource.pos_y}, 0);
        assertEquals(loop, renderer.isLooping);
        assertEquals(1.5f, renderer.getDopplerFactor(), 0);
        assertEquals(-1, renderer.soundsource.fileId);
        assertEquals(880, renderer.soundsource.freq);
        assertNotEquals(0, renderer.soundsource.soundId);
        // Only a looping sound is playing again after the activity is rebuilt.
        assertEquals(loop, renderer.isPlayingSound(renderer.soundsource));
        return renderer;
    }

    @Test
    public void recreateKeepsSceneAndReplaysOnlyLoopingSound() {
        for (boolean loop : new boolean[] {true, false}) {
            start();
            setScene(loop);
            controller.recreate();
            // recreate makes a new activity, so the field is refreshed before the helpers read it.
            activity = controller.get();
            // The shapes must use the new activity as their context.
            assertSame(activity, assertScene(loop).listener.context);
            destroy();
        }
    }

    @Test
    public void restoresFromParcelledStateWithTextures() {
        start();
        setScene(true);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        destroy();
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back sends the shapes through their
        // Parcelable code; the test's class loader lets readBundle find the app's classes.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        controller = Robolectric.buildActivity(MainActivity.class).setup(restored);
        activity = controller.get();
        GLRenderer renderer = assertScene(true);
        assertEquals("Listener", renderer.listener.name);
        // Texture ids are checked after surface, which gives the renderer a GL to make them with.
        surface();
        assertNotEquals(0, renderer.listener.textureId);
        assertNotEquals(0, renderer.soundsource.textureId);
    }

    @Test
    public void pauseResumeThenDestroyClosesSound() throws Exception {
        start();
        controller.pause().resume();
        destroy();
        byte[] wav = Files.readAllBytes(Paths.get("target/mix.wav"));
        // A closed wave file has a RIFF size field at byte 4 equal to the file length minus 8.
        assertEquals(wav.length - 8, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
        // A second start after the close must open sound again and show no message.
        start();
        assertEquals("", text());
        assertNotEquals(0, renderer().soundsource.soundId);
    }
}
