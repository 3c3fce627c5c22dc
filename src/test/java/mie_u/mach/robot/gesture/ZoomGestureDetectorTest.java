/*
 * Drives ZoomGestureDetector with built two-pointer events, checking the turn angle, its wrap
 * across plus or minus 180 degrees, the start midpoint, and what end and reset keep.
 */
package mie_u.mach.robot.gesture;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomGestureDetectorTest {
    /**
     * Builds a two-pointer ACTION_MOVE event with pointer ids 0 and 1, which the detector reads by
     * index.
     */
    private static MotionEvent two(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void measuresTurnAndStartMidpoint() {
        ZoomGestureDetector zoomer = new ZoomGestureDetector();
        zoomer.start(two(100, 100, 200, 100));
        assertTrue(zoomer.isZooming());
        assertEquals(0, zoomer.getAngle(), 1e-4);
        zoomer.track(two(100, 100, 100, 0));           // the second finger goes up the screen
        // The finger line goes from pointing right, at 0 degrees, to pointing up the screen,
        // atan2(-100, 0), which gives -90.
        assertEquals(-90, zoomer.getAngle(), 1e-4);
        zoomer.track(two(150, 150, 50, 150));          // turned half round, fingers moved
        // Exactly half a turn may fold to either 180 or -180, so only its size is checked.
        assertEquals(180, Math.abs(zoomer.getAngle()), 1e-4);
        // The midpoint stays the one taken at start, (150, 100), even though both fingers have
        // moved.
        assertEquals(150, zoomer.getStartMid().x, 0);
        assertEquals(100, zoomer.getStartMid().y, 0);

        zoomer.start(two(0, 0, -100, -10));            // across the +-180 degree line
        zoomer.track(two(0, 0, -100, 10));
        assertEquals(-11.42, zoomer.getAngle(), 0.01);
        zoomer.end();
        assertFalse(zoomer.isZooming());
        // end keeps the measured points, so the angle is unchanged.
        assertEquals(-11.42, zoomer.getAngle(), 0.01);
        assertEquals(-50, zoomer.getStartMid().x, 0);
        zoomer.reset();
        assertFalse(zoomer.isZooming());
        assertEquals(0, zoomer.getAngle(), 0);
        assertEquals(0, zoomer.getStartMid().x, 0);
    }
}
