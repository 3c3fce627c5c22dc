/*
 * Unit checks of the shape classes: GLShape's viewMat transforms and colour conversions, the
 * default colour that RectTx sends to GL, GLShapeVBO's straight and circular motion, and a
 * Soundsource parcel round trip.
 */
package mie_u.mach.robot.shape;

import static org.junit.Assert.*;

import android.os.Parcel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import opengl.StandInGL;

@RunWith(RobolectricTestRunner.class)
public class ShapeTest {
    /**
     * viewMat is read as a column-major 4x4 matrix: the local x, y and z axes start at 0, 4 and 8,
     * and the position starts at 12.
     */
    private static void assertVec(float[] m, int from, double... expected) {
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], m[from + i], 1e-5);
    }

    @Test
    public void affineTransformsOfViewMat() {
        GLShape shape = new GLShape();
        shape.translateAfter(1, 2, 3);
        shape.rotateBefore(0, 0, 90);            // local x now points along world y
        assertVec(shape.viewMat, 0, 0, 1, 0);
        shape.translateBefore(1, 0, 0);          // moves along local x
        // Local x is world y after the turn, so the step lands at (1, 2 + 1, 3).
        assertVec(shape.viewMat, 12, 1, 3, 3);
        shape.rotateAfter(0, 0, 90);             // swings the position about the origin
        // A quarter turn about world z takes (1, 3) to (-3, 1) and turns the local x axis from (0,
        // 1, 0) to (-1, 0, 0).
        assertVec(shape.viewMat, 12, -3, 1, 3);
        assertVec(shape.viewMat, 0, -1, 0, 0);
        shape.rotateAfterOwn(0, 0, 90);          // turns in place
        assertVec(shape.viewMat, 12, -3, 1, 3);
        assertVec(shape.viewMat, 0, 0, -1, 0);
        shape.rotateBefore(90, 0, 0);            // about local x: local y takes local z's place
        // Before this turn local y was (1, 0, 0); afterwards local y is the old local z, and local
        // z is minus the old local y.
        assertVec(shape.viewMat, 4, 0, 0, 1);
        assertVec(shape.viewMat, 8, -1, 0, 0);
        shape.scale(2, 3, 4);
        // Scaling multiplies the axis columns by 2, 3 and 4 and leaves the position alone.
        assertVec(shape.viewMat, 0, 0, -2, 0);
        assertVec(shape.viewMat, 8, -4, 0, 0);
        assertVec(shape.viewMat, 12, -3, 1, 3);
    }

    @Test
    public void hsvaAndHlsaToRgba() {
        GLShape shape = new GLShape();
        float[] rgba = new float[4];
        shape.hsva2rgba(rgba, 90, 1, 1, 0.5f);
        // Hue 90 lies half way from yellow to green, so green is at the value 1, red has fallen to
        // 0.5 and blue is 0.
        assertArrayEquals(new float[] {0.5f, 1, 0, 0.5f}, rgba, 1e-6f);
        shape.hsva2rgba(rgba, -120, 1, 0.8f, 1);      // hue wraps to 240: blue
        assertArrayEquals(new float[] {0, 0, 0.8f, 1}, rgba, 1e-6f);
        shape.hsva2rgba(rgba, 300, 0.5f, 1, 1);
        // Hue 300 is magenta: red and blue are at the value, and green is the value times (1 -
        // saturation), which is 0.5.
        assertArrayEquals(new float[] {1, 0.5f, 1, 1}, rgba, 1e-6f);
        shape.hsva2rgba(rgba, 0, 0, 0.3f, 1);          // no saturation: grey
        assertArrayEquals(new float[] {0.3f, 0.3f, 0.3f, 1}, rgba, 1e-6f);
        shape.hsva2rgba(rgba, 0, 2, 1, 1);             // out of range: left as it was
        assertArrayEquals(new float[] {0.3f, 0.3f, 0.3f, 1}, rgba, 1e-6f);

        shape.hlsa2rgba(rgba, 0, 0.5f, 1, 1);
        assertArrayEquals(new float[] {1, 0, 0, 1}, rgba, 1e-6f);
        shape.hlsa2rgba(rgba, 240, 0.25f, 1, 0.5f);
        // Lightness 0.25 with saturation 1 gives a top of 0.25 x 2 = 0.5 and a bottom of 0, so
        // blue is 0.5.
        assertArrayEquals(new float[] {0, 0, 0.5f, 0.5f}, rgba, 1e-6f);
        shape.hlsa2rgba(rgba, 90, 0.75f, 1, 1);        // between red-yellow and green
        // Here the top is 0.75 + 1 - 0.75 = 1 and the bottom is 2 x 0.75 - 1 = 0.5, so red sits
        // half way at 0.75.
        assertArrayEquals(new float[] {0.75f, 1, 0.5f, 1}, rgba, 1e-6f);
        shape.hlsa2rgba(rgba, 30, 0.4f, 0, 1);         // no saturation: grey
        assertArrayEquals(new float[] {0.4f, 0.4f, 0.4f, 1}, rgba, 1e-6f);
        shape.hlsa2rgba(rgba, 120, 2, -1, 1);          // lightness and saturation clamped
        assertArrayEquals(new float[] {1, 1, 1, 1}, rgba, 1e-6f);
    }

    @Test
    public void shapeColourIsOpaqueWhiteUntilSet() {
        GL10 standIn = StandInGL.create();
        List<Object> colour = new ArrayList<>();
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class},
                (proxy, method, args) -> {
                    // Records every glColor4x argument and passes each call on to the StandInGL
                    // object.
                    if (method.getName().equals("glColor4x")) colour.addAll(Arrays.asList(args));
                    return method.invoke(standIn, args);
                });
        RectTx rect = new RectTx();
        rect.init(gl, false);
        rect.draw(gl, true);
        // 0x10000 is 1.0 in GL's 16.16 fixed point, so a single call set red, green, blue and
        // alpha to 1.
        assertEquals(Arrays.asList(0x10000, 0x10000, 0x10000, 0x10000), colour);
    }

    @Test
    public void updatePositionLinearAndCircular() {
        GLShapeVBO shape = new GLShapeVBO();
        shape.setPosition(1, 1, 0);
        shape.setVelocity(1, 2, 0);
        // Straight motion adds velocity times time: (1, 1) + (1, 2) x 0.5 = (1.5, 2).
        shape.updatePosition(0.5);
        assertArrayEquals(new double[] {1.5, 2, 0}, new double[] {shape.pos_x, shape.pos_y, shape.pos_z}, 1e-9);

        shape.setMotionType(GLShapeVBO.MT_CIRCLE);
        shape.setPosition(2, 1, 0);
        // With angular speed pi/2 about z and centre (1, 1, 0), one second turns the offset (1, 0)
        // a quarter turn to (0, 1), so the position becomes (1, 2).
        shape.setAngulerVelocity(0, 0, Math.PI / 2, 1, 1, 0);
        shape.updatePosition(1);
        assertArrayEquals(new double[] {1, 2, 0}, new double[] {shape.pos_x, shape.pos_y, shape.pos_z}, 1e-6);
        assertArrayEquals(new double[] {0, Math.PI / 2, 0}, new double[] {shape.vel_x, shape.vel_y, shape.vel_z}, 1e-6);
    }

    @Test
    public void soundsourceParcelRoundTrip() {
        Soundsource source = new Soundsource();
        source.translateAfter(1, 2, 3);
        source.isVisible = false;
        source.colorMode = 4;
        source.id = 1;
        source.setMotionType(1);
        source.setPosition(0.1, 0.2, 0.3);
        source.setScale(0.05, 0.05, 0.05);
        source.setVelocity(1, 2, 3);
        source.setAngulerVelocity(0, 0, 4, 5, 6, 7);
        source.fileId = -1;
        source.freq = 880;
        Parcel parcel = Parcel.obtain();
        source.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Soundsource copy = Soundsource.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertArrayEquals(source.viewMat, copy.viewMat, 0);
        assertFalse(copy.isVisible);
        assertEquals(4, copy.colorMode);
        assertEquals(1, copy.id);
        assertEquals("Soundsource", copy.name);
        assertEquals(1, copy.motionType);
        assertArrayEquals(new double[] {0.1, 0.2, 0.3, 0.05, 1, 2, 3, 4, 5, 6, 7},
                new double[] {copy.pos_x, copy.pos_y, copy.pos_z, copy.scale_z, copy.vel_x, copy.vel_y,
                        copy.vel_z, copy.angvel_z, copy.cent_x, copy.cent_y, copy.cent_z}, 0);
        assertEquals(-1, copy.fileId);
        assertEquals(880, copy.freq);
        // amp, sampling and duration are not set in this test, so these checks show the values the
        // copy carries without them.
        assertEquals(90, copy.amp);
        assertEquals(22050, copy.sampling);
        assertEquals(1, copy.duration);
    }
}
