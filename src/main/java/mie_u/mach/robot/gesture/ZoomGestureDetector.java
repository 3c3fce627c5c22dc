/*
 * Follows two fingers, read as pointer indexes 0 and 1: start records their positions and midpoint
 * and sets the zooming flag, track moves only the current positions, end clears the flag but keeps
 * every point, and reset zeroes everything.
 */
package mie_u.mach.robot.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 2本指のジェスチャーを追跡する
 *
 */
public class ZoomGestureDetector {
	private final PointF start0 = new PointF(), start1 = new PointF();
	private final PointF now0 = new PointF(), now1 = new PointF();
	private final PointF startMid = new PointF();
	private boolean isZooming = false;

	/**
	 * Both start and track need an event with at least two pointers.
	 */
	public void start(MotionEvent e) {
		start0.set(e.getX(0), e.getY(0));
		start1.set(e.getX(1), e.getY(1));
		now0.set(start0);
		now1.set(start1);
		startMid.set((start0.x + start1.x) / 2, (start0.y + start1.y) / 2);
		isZooming = true;
	}

	public void track(MotionEvent e) {
		now0.set(e.getX(0), e.getY(0));
		now1.set(e.getX(1), e.getY(1));
	}

	// 計測した値は残す
	public void end() {
		isZooming = false;
	}

	public void reset() {
		isZooming = false;
		start0.set(0, 0);
		start1.set(0, 0);
		now0.set(0, 0);
		now1.set(0, 0);
		startMid.set(0, 0);
	}

	public boolean isZooming() {
		return isZooming;
	}

	public PointF getStartMid() {
		return startMid;
	}

	/**
	 * Turn in degrees from the start line between the fingers to the current one, in screen
	 * coordinates (y down), within -180 to 180.
	 */
	public float getAngle() {
		// For example, a start line at -174.29 degrees and a current line at 174.29 differ by
		// 348.58; atan2 of its sine and cosine folds that to -11.42.
		double a = Math.atan2(now1.y - now0.y, now1.x - now0.x)
				- Math.atan2(start1.y - start0.y, start1.x - start0.x);
		return (float) Math.toDegrees(Math.atan2(Math.sin(a), Math.cos(a)));
	}
}
