/*
 * Hosts GLRenderer in a GLSurfaceView, passes every touch event to it and forwards Bundle save and
 * restore to it.
 */
package mie_u.mach.robot.ogl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * OpenGL ESのSurfaceViewを生成する
 *
 */
public class GLTouchView extends GLSurfaceView {
	private final static String TAG="GLTouchView";

    public GLRenderer renderer;

    public GLTouchView(Context context) {
    	super(context);
       init(context);
    }
    
    public GLTouchView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        init(context);
    }
    
    public void init(Context context){
        // 描画方法を設定する。以下は毎フレーム
        renderer = new GLRenderer(context);

        // The renderer is created before setRenderer, which starts the render thread.
        setRenderer(renderer);
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent e){
    	// handleEvent always returns true, so this view consumes every touch event.
    	return renderer.handleEvent(e);
    }

	public void saveInstanceState( Bundle outState){
		renderer.saveInstanceState(outState);
	}
	
	public void restoreInstanceState(Bundle savedInstanceState) {
    	renderer.restoreInstanceState(savedInstanceState);
	}
	
}
