/*
 * Draws a listener shape and a sound-source shape in an orthographic 2-D view, advances their
 * motion every frame and passes their positions and velocities to the sound calls on the owning
 * activity. A touch is only recorded by handleEvent; the next onDrawFrame resolves it by colour
 * picking: each shape is drawn in a flat colour that encodes its id, and the touched pixel is read
 * back. Any pick result other than 0 (the listener) moves the sound source to the touch point and
 * plays or toggles its sound. Flings give the picked shape a linear velocity, and a two-finger
 * twist gives it circular motion. Bundle save and restore rebuild the shape list and reload the
 * sound.
 */
package mie_u.mach.robot.ogl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mie_u.mach.robot.gesture.ZoomGestureDetector;
import mie_u.mach.robot.oalsound2d.MainActivity;
import mie_u.mach.robot.oalsound2d.R;
import mie_u.mach.robot.shape.GLShapeVBO;
import mie_u.mach.robot.shape.Listener;
import mie_u.mach.robot.shape.Soundsource;

/**
 * OpenGL Rendererの実装。3次元用に機能を拡張
 *
 */
public class GLRenderer implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener{
	private final static String TAG="GLRenderer";

	private final MainActivity context;


	// 最初に表示される物のｚ位置
	private final float OBJ_FIRST_POSZ=0.0f;
	
	/**
	 * Last GL10 handed in by a surface callback; setLight draws on it, so it is only usable on the
	 * render thread after one of those callbacks.
	 */
	private GL10 gl;
	/**
	 * Surface size from onSurfaceChanged; screenToCoordX/Y, onFling and the glReadPixels row flip
	 * all depend on it.
	 */
	private int width;
	private int height;
	/**
	 * A shape's index here equals its id, and pick2Render encodes that id as a colour, so shapes
	 * must only be added through addShape.
	 */
	public ArrayList<GLShapeVBO> shapeList = new ArrayList<>();
	public boolean isLight = true;
	public boolean isEnableVBO = true;
	
	/**
	 * Pending touch in screen pixels; -1 means none, and onDrawFrame consumes it and sets it back
	 * to -1.
	 */
	private int touchX=-1, touchY=-1;
	/**
	 * 0 selects the listener; any other value, including -1, routes fling and twist input to the
	 * sound source.
	 */
	public int pickedid = -1;  // -1:no picked
	float scale = 1.0f;		// 拡大/縮小の倍率
	private GestureDetector gesDetect;
	private ZoomGestureDetector zoomer;
	
	/**
	 * Stays 0 from a one-finger ACTION_DOWN until a second finger lands; while it is non-zero,
	 * onFling ignores flings.
	 */
	private long timeZoomStart;


	public Listener listener;
	public Soundsource soundsource;
	
	// 最小の回転角度
	public static final double MIN_ANGLE = 1.0;


	/**
	 * Scales scene units into sound-space units, e.g. a position of 0.5 becomes 10.
	 */
	public static final float SOUND_SC = 20.0f;
    /**
     * Each frame advances every shape by this fixed step, whatever time really passed between
     * frames.
     */
    public static final double SAMPLING_T=0.01;  // サンプリング時間	
	/**
	 * Factor applied to fling speed after it is converted from px/s into half-screen-height units
	 * per second.
	 */
	public static final double FLING_SC = 0.2;

	
	public boolean isPlaying = false;
	public boolean isLooping = false;
	
	public boolean isDoppler=false;
	public float dopplerFactor=0.0f;

	
	// コンストラクタ
	public GLRenderer(Context context) {
		// The cast fails with ClassCastException unless the view is created by MainActivity.
		this.context = (MainActivity) context;
		//形状を作成しレンダラーに登録
		listener = new Listener();
		listener.colorMode = GLShapeVBO.GLSHAPE_COLOR_TEXTURE;
		listener.setTextureBmpres(context,  R.drawable.budgroid_64);
		listener.setScale(0.05,0.05,0.05);
		listener.isVisible = true;
		// The listener is added first so it gets id 0 and the sound source gets id 1; every
		// pickedid == 0 test relies on this order.
		addShape(listener);


		soundsource = new Soundsource();
		soundsource.colorMode = GLShapeVBO.GLSHAPE_COLOR_TEXTURE;
		soundsource.setTextureBmpres(context,  R.drawable.ballr);
		soundsource.setScale(0.05,0.05,0.05);
		soundsource.isVisible = true;
		addShape(soundsource);

		// Sets the start positions without pushing them to the sound calls.
		initPosition(false);

		gesDetect = new GestureDetector(context,this);
		zoomer = new ZoomGestureDetector();
	}

	/**
	 * The id is the list size before the add, so ids run 0, 1, 2… with no gaps, which keeps the
	 * 12-bit pick colours distinct.
	 */
	public void addShape(GLShapeVBO obj){
		obj.attachRenderer(this);
		obj.id = shapeList.size();
		shapeList.add(obj);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		this.gl = gl;
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);//背景色の設定
        gl.glShadeModel(GL10.GL_SMOOTH); // スムーズシェートモード

        gl.glEnable(GL10.GL_DEPTH_TEST); // Ｚバッファを有効にする

        
        // すべての形状を初期化する
        for(Iterator<GLShapeVBO> iter = shapeList.iterator(); iter.hasNext(); ) {
        	GLShapeVBO obj = iter.next();
    		obj.init( gl, isEnableVBO);
        }
}

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		this.gl = gl;
		this.width = width;
		this.height = height;

	    gl.glViewport(0, 0, width, height);  // Set the view-port to fill the display

	    // 座標系変換
		final float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(
	    		-ratio, ratio,
	            -1, 1,
	            -10, 10
	            );
	    // 位置と方向の設定
	    GLU.gluLookAt(
	    		gl,
	    		0.0f, 0.0f, 3.0f,  // 位置
	    		0.0f, 0.0f, OBJ_FIRST_POSZ, // 視線の中心
	            0.0f, 1.0f, 0.0f  // 頭の方向上方向
	            );
	}

    @Override
	public void onDrawFrame(GL10 gl) {
    	this.gl = gl;
		// Picking is done before the normal clear, so its flat colours are overwritten by the real
		// frame and are never shown.
		if (touchX>=0 && touchY>=0){
			pickedid = pick2Render( gl,  touchX,  touchY);
			// A miss (-1) also passes this test, so tapping empty space moves the sound source
			// there as well.
			if( pickedid != 0){
				procSound();
			}
			touchX = touchY = -1;
		}

        gl.glClear(
        		GL10.GL_COLOR_BUFFER_BIT 
        		| GL10.GL_DEPTH_BUFFER_BIT
        		);
        gl.glShadeModel(GL10.GL_SMOOTH); // スムーズシェートモード
        gl.glEnable(GL10.GL_DITHER); // ディザ処理有効
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.0f, 0.0f);

        // set the LIGHT
        setLight();
 
        gl.glDisable(GL10.GL_LIGHTING);//光源を無効にする

        gl.glDisable(GL10.GL_TEXTURE_2D);
        //アルファブレンドをするのに必要
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        //アルファテストを有効にする
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL10.GL_GEQUAL, 0.5f); //allow pixels with alpha >= 0.5
        
        // draw shapes by each objects
    	for(Iterator<GLShapeVBO> iter = shapeList.iterator(); iter.hasNext(); ) {
    		if( isLight){
    			gl.glEnable(GL10.GL_LIGHTING);   // 光源を有効にする
    		}

    		GLShapeVBO shape = iter.next();
    		shape.updatePosition(SAMPLING_T);
    		if( shape == listener){
    			setListenerPosVel();
    		} else {
        		setSoundPosVel(soundsource);
        		shape.isVisible = isPlayingSound(soundsource);
    		}
    		shape.draw( gl, true);    			    		
        }
        
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glPopMatrix();
    }
 
    /**
     * A light position with w = 0 makes LIGHT0 a directional light; the push/pop keeps the
     * caller's modelview intact.
     */
    public void setLight(){
        gl.glPushMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        
        gl.glEnable(GL10.GL_LIGHTING);   // 光源を有効にする
        gl.glEnable(GL10.GL_LIGHT0);     // 光源0を有効にする

        float[] e= new float[]{0.2f, 0.2f, 0.2f, 1.0f};
        float[] s= new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        float[] d= new float[]{1.0f, 1.0f, 1.0f, 0.5f};
        float[] p= new float[]{1.0f, 1.0f, 1.0f, 0.0f};
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, e, 0);    //环境光
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, s, 0);     //漫射光
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, d, 0);     //镜面反射光
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, p, 0);     //位置
        
        gl.glPopMatrix();
    }
    
    
 // 描写（２Ｄ）の一部
    // 返り値は選択された物体のid  -1:No Object
    private int pick2Render(GL10 gl, int touchX, int touchY ){
    	int pickid = -1;
        // initialise render properties
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Flat shading and disabled lighting, blending, alpha test, fog and texturing keep each
        // drawn pixel exactly at its id colour, so the decode matches.
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_FOG);
        gl.glDisable(GL10.GL_TEXTURE_2D);
            
        // begin render
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.0f, 0.0f);

        // draw each objects in the shapeList
        int[] rgbai = new int[4];
    	for(Iterator<GLShapeVBO> iter = shapeList.iterator(); iter.hasNext(); ) {
    		GLShapeVBO obj = iter.next();
    		
    		convId2RGBA( rgbai, obj.id);
            gl.glColor4x(rgbai[0],rgbai[1],rgbai[2],rgbai[3]);
            obj.draw( gl,false);
        }
        
         
        // read screen bufffer as color data and convert to id
    	byte[] rgbab = new byte[4];
    	ByteBuffer rgba_buf;
        rgba_buf = ByteBuffer.allocateDirect(rgbab.length);
        // only read color if touch was within bounds 
        if(touchX >= 0 && touchY >= 0) {
            // GL rows count from the bottom, while touch y counts from the top, hence height - 1 -
            // touchY.
            gl.glReadPixels(touchX, height - 1 - touchY, 1, 1, 
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba_buf);	

            rgba_buf.position(0);
            rgba_buf.get(rgbab);
            pickid = convRGBA2Id( touchX, touchY, rgbab );
        }

        gl.glPopMatrix();
        return pickid;
    }
    
    /* setTouchPos
     * 画面をタッチした場合，タッチした位置の座標を格納
     */
    public void setTouchPos(int x, int y){
    	touchX = x;
    	touchY = y;
    }
    
    // id+1 を4ビットずつ固定小数点の r,g,b に振り分ける
    private void convId2RGBA(int[] rgbai, int id){
    	id++;
    	int b = 0x3ff;
    	rgbai[0] = ((id & 0xf00) <<  4) |  b;  // b は ofs 補正
    	rgbai[1] = ((id &  0xf0) <<  8) |  b;
    	rgbai[2] = ((id &   0xf) << 12) |  b;
    	rgbai[3] = 0x10000;
    }
    
    /**
     * Keeps the top nibble of each channel and rebuilds the 12-bit value minus 1. Example: r=0x04,
     * g=0x04, b=0x14 gives 0|0|1, and minus 1 gives id 0; black gives -1.
     */
    private int convRGBA2Id(int x, int y, byte[] rgbab){
    	int r = rgbab[0]&0xf0;
    	int g = rgbab[1]&0xf0;
    	int b = rgbab[2]&0xf0;
    	return ((r<<4) | g | (b>>4)) - 1;
    }

	/* 
	 * Methods for receiving touch-screen motion.
	 */
	
    public boolean handleEvent(MotionEvent event) {
    	
    	if( gesDetect.onTouchEvent(event)){
    		// If the gesture detector handles event, then fire!
    	} else {
    		// If it doesn't, then we'll take the responsibility.
    		switch (event.getAction() & MotionEvent.ACTION_MASK) {
    		case MotionEvent.ACTION_DOWN:
    			setTouchPos( (int)event.getX(), (int)event.getY());
    			// The touch is only recorded here; the pick and the sound change happen on the
    			// next frame.
    			resetVelocity();    // 移動についての入力はなかったという扱い：リセットがないと，fling後の移動が元に戻ってしまう
                timeZoomStart = 0;
    			break;
    			
    		case MotionEvent.ACTION_POINTER_DOWN:
    			zoomer.start(event);
                timeZoomStart = System.currentTimeMillis();
                break;

    		// Last finger up with no second-finger release: the twist is dropped without being
    		// applied.
    		case MotionEvent.ACTION_UP:
    			zoomer.end();
    			zoomer.reset();
    			break;

    		case MotionEvent.ACTION_POINTER_UP:
    			zoomer.end();
    			// The twist is applied with the elapsed time since the second finger went down, in
    			// milliseconds.
    			applyDragerZoomer((int)(System.currentTimeMillis()-timeZoomStart));
    			break;
    			
    		case MotionEvent.ACTION_MOVE:
    			if( zoomer.isZooming()){
    				zoomer.track(event);
    			}
    			break;
    		default:
    		}
    	}
    	return true;
    }

    /**
     * Turns the zoom start midpoint into a rotation centre divided by scale; the offset is zero
     * when scale is 1. Example: midpoint (540,960) at scale 1 gives cent (540,960) and ofs (0,0).
     * The returned value is ignored by the caller.
     */
    private float getDragerZoomer(PointF ofs, PointF cent){
		float pinchDist_start = 1.0f;
		
		PointF startMid = zoomer.getStartMid();
		cent.x = startMid.x/scale;
		cent.y = startMid.y/scale;
		ofs.x = startMid.x*(scale-pinchDist_start)/scale;
		ofs.y = startMid.y*(scale-pinchDist_start)/scale;
    	return pinchDist_start;
    }
    
    private void applyDragerZoomer(int time_ms){
		PointF ofs = new PointF();
		PointF cent = new PointF();
		getDragerZoomer(ofs,cent);

        // This converts degrees over time_ms milliseconds into rad/s. Example: 90 degrees in 500
        // ms is 180 deg/s, which is pi rad/s.
        double th = -Math.round(zoomer.getAngle());
        double pos_x = screenToCoordX(cent.x);
        double pos_y = screenToCoordY(cent.y);
        double w;
    	
        // A twist of 1 degree or less stops the target; e.g. 0.6 rounds to 1, which is not above
        // MIN_ANGLE.
        if( Math.abs(th)> MIN_ANGLE){
    		// timeのmsecから sec(radian)に変換
    		w = Math.toRadians(1000*th/time_ms);
        	if( pickedid == 0){
        		listener.setMotionType(GLShapeVBO.MT_CIRCLE);
        		listener.setAngulerVelocity( 0, 0, w, pos_x, pos_y, 0);
        		// setAngulerVelocity は回転の中心点が相対座標なので，絶対座標に変換する
        		// そのため，回転と並行移動を一緒にやる
        		listener.updatePosition( 0);
        	} else {
        		soundsource.setMotionType(GLShapeVBO.MT_CIRCLE);
        		soundsource.setAngulerVelocity( 0, 0, w, pos_x, pos_y, 0);
        		// setAngulerVelocity は回転の中心点が相対座標なので，絶対座標に変換する
        		// そのため，回転と並行移動を一緒にやる
        		soundsource.updatePosition( 0);
        	}
        } else { //移動量が少ないので止める
        	if( pickedid == 0){
        		listener.setMotionType(GLShapeVBO.MT_LINEAR);
        		listener.setVelocity( 0, 0, 0);
        		listener.setAngulerVelocity( 0, 0, 0, 0, 0, 0);
        	} else {
        		soundsource.setMotionType(GLShapeVBO.MT_LINEAR);
        		soundsource.setVelocity( 0, 0, 0);
        		// The stopping listener gets a zero rotation centre, but the sound source keeps
        		// the twist centre.
        		soundsource.setAngulerVelocity( 0, 0, 0, pos_x, pos_y, 0);
        	}
        }    	
        zoomer.reset();
    }
    
    // 移動、回転に対する速度をすべて０にする。絶対的な移動をBallにさせる場合は、その前に
    void resetVelocity(){
		listener.setMotionType(GLShapeVBO.MT_LINEAR);
		listener.setVelocity( 0, 0, 0);
		listener.setAngulerVelocity( 0, 0, 0, 0, 0, 0);
		soundsource.setMotionType(GLShapeVBO.MT_LINEAR);
		soundsource.setVelocity( 0, 0, 0);
		soundsource.setAngulerVelocity( 0, 0, 0, 0, 0, 0);
    }

    
    // コンソールを原点とする座標へ変換
    // つまりコンソールの中心を原点(0,0)、上を1、下を-1とする。
    double screenToCoordX( double x){
    	return (x - width/2)/(height/2);
    }

    /**
     * Screen y grows downward, so it is flipped: y=0 gives 1 and y=1920 gives -1.
     */
    double screenToCoordY( double y){
    	return (height/2.0 - y)/(height/2);
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
    	if( timeZoomStart != 0){
//    		ignore one-finger drag/fling effect.
    		return false;
    	} else {
 // 相対移動の場合
    		double vel_x = velX/(height/2) * (FLING_SC);
    		double vel_y = -velY/(height/2) * (FLING_SC);
    		double vel_z = 0;
        	if( pickedid == 0){
        		listener.setMotionType(GLShapeVBO.MT_LINEAR);
        		listener.setVelocity( vel_x, vel_y, vel_z);
        	} else {
        		soundsource.setMotionType(GLShapeVBO.MT_LINEAR);
        		soundsource.setVelocity( vel_x, vel_y, vel_z);
        	}
        	return true;
    	}
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// The first tap of the double-tap is a one-tap too, so we should expect
		// to have received one callback to onSingleTapConfirmed before we receive
		// this callback.
		
		// Even now, we're not entirely sure that the user has double-tapped.
		// He may have double-tapped (which we conclude only when we receive the
		// double-tap-event callback in onDoubleTapEvent()), or it may be
		// a "slow two-tap", in which case he will get another callback to
		// onSingleTapConfirmed().

		zoomer.reset();
		return true;
	}
	

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	
	/**
	 * Textures are not stored; restoreInstanceState sets them again from resources.
	 */
	public void saveInstanceState( Bundle outState) {
		outState.putBoolean( "isLight", isLight);
		outState.putParcelable( "listener", listener);	
		outState.putParcelable( "soundsource", soundsource);	
		outState.putBoolean( "isLooping", isLooping);
		outState.putBoolean( "isPlaying", isPlaying);
		outState.putFloat( "dopplerFactor", dopplerFactor);
	}
	
	/**
	 * Clears the list and re-adds the shapes in the constructor's order so the ids stay 0 and 1,
	 * then rebuilds the sound and pushes both positions. A sound resumes only if it was playing in
	 * looping mode.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
    	// 各Objectの初期化
		isLight = savedInstanceState.getBoolean( "isLight");
		shapeList.clear();
		listener = savedInstanceState.getParcelable( "listener");
		listener.setTextureBmpres(context,  R.drawable.budgroid_64);
		addShape(listener);
		soundsource = savedInstanceState.getParcelable( "soundsource");
		soundsource.setTextureBmpres(context,  R.drawable.ballr);
		addShape(soundsource);
		isLooping = savedInstanceState.getBoolean( "isLooping");
		isPlaying = savedInstanceState.getBoolean( "isPlaying");
		setDopplerFactor( savedInstanceState.getFloat( "dopplerFactor"));
		
		initSound(); // 効果音を読み込み
		setSoundPosVel(soundsource);
		setListenerPosVel();
		if( isLooping && isPlaying) {
			playSound(soundsource, isLooping);
		}
	}

    /**
     * Moves the source to the last touch point and stops it. In one-shot mode the sound restarts;
     * in looping mode each call toggles play and stop.
     */
    public void procSound(){
        double pos_x = screenToCoordX(touchX);
        double pos_y = screenToCoordY(touchY);
        double pos_z = 0;
        soundsource.setPosition( pos_x, pos_y, pos_z);
        soundsource.setVelocity( 0, 0, 0);
        setSoundPosVel(soundsource);
        if( isLooping == false){
            stopSound(soundsource);
            playSound(soundsource,false);
        } else {
        	isPlaying = !isPlaying;
        	if( isPlaying == true){
        		playSound(soundsource, isLooping);
        	} else {
        		stopSound(soundsource);
        	}
        }
    }
    
    /**
     * The listener starts at the origin and the source halfway up the view; the sound calls are
     * updated only when is_set is true.
     */
    public void initPosition(boolean is_set){
    	listener.setPosition( 0, 0, 0);
        listener.setVelocity( 0,0,0);
        listener.setAngulerVelocity(0,0,0, 0,0,0);
        listener.setMotionType(GLShapeVBO.MT_LINEAR);
    	soundsource.setPosition( 0, 0.5, 0);
        soundsource.setVelocity( 0,0,0);
        soundsource.setAngulerVelocity(0,0,0, 0,0,0);
        soundsource.setMotionType(GLShapeVBO.MT_LINEAR);
        if( is_set){
            setListenerPosVel();
        	setSoundPosVel(soundsource);
        }
    }
    
    /**
     * A fileId of 0 or more loads an entry from the sound-file array; a negative one synthesises a
     * 16-bit sine wave. Returns false if the buffer or sound id comes back 0, and pushes the
     * position only on success.
     */
    public boolean initSound(){
        String[] fileName = context.getResources().getStringArray( R.array.soundFile);
        if( soundsource.fileId >=0){
            soundsource.bufferId = context.loadBuffer( fileName[soundsource.fileId] );
        } else {
            soundsource.bufferId = context.makeSinWave(soundsource.amp, soundsource.freq, soundsource.sampling, 16 /*bits*/, soundsource.duration /*sec*/); 
        }
        if( soundsource.bufferId == 0){
        	return false;
        } else {
            soundsource.soundId = context.createSoundFromBuffer(soundsource.bufferId);
            if( soundsource.soundId == 0){
            	return false;
            } else {
                setSoundPosVel(soundsource);
           		return true;
            }
        }
    }

    /**
     * isPlaying is set whatever the activity's call does.
     */
    public void playSound( Soundsource soundSource, boolean isLooping){
        context.playSound( soundSource.soundId, (isLooping)?1:0);
        isPlaying = true;
    }
    
    public void stopSound( Soundsource soundSource){
    	context.stopSound( soundSource.soundId);
    	isPlaying = false;
    }
    
    public boolean isPlayingSound( Soundsource soundSource){
    	return context.isPlayingSound( soundSource.soundId );
    }
    
    /**
     * The sound is stopped and released before the buffer it uses.
     */
    public void releaseSound( Soundsource soundSource){
    	stopSound(soundSource);
        context.releaseSound( soundSource.soundId );
        context.releaseBuffer( soundSource.bufferId );
    }
    
    // Listener, Soundsourceがそれぞれ別のBufferを使うように作り直した場合は
    // soundSourceについてここの操作は必要ないが・・・

	public void releaseAllSound(){
        releaseSound(soundsource);
	}
 
    /**
     * Scene (x, y, z) is sent as (x, z, y), so the on-screen plane becomes the audio horizontal
     * plane; e.g. (0, 0.5, 0) is sent as (0, 0, 10). Velocity is zeroed unless Doppler is on.
     */
    public void setSoundPosVel(Soundsource soundSource){
        context.setSoundPos( soundSource.soundId, (float)(soundSource.pos_x*SOUND_SC), (float)(soundSource.pos_z*SOUND_SC), (float)(soundSource.pos_y*SOUND_SC) );
        if( isDoppler){
            context.setSoundVel( soundSource.soundId, (float)(soundSource.vel_x*SOUND_SC), (float)(soundSource.vel_z*SOUND_SC), (float)(soundSource.vel_y*SOUND_SC));
        } else {
            context.setSoundVel( soundSource.soundId, 0, 0, 0);
        }
    }
    
    public void setListenerPosVel(){
        context.setListenerPos( (float)(listener.pos_x*SOUND_SC), (float)(listener.pos_z*SOUND_SC), (float)(listener.pos_y*SOUND_SC) );
        if( isDoppler){
            context.setListenerVel( (float)(listener.vel_x*SOUND_SC), (float)(listener.vel_z*SOUND_SC), (float)(listener.vel_y*SOUND_SC));
        } else {
            context.setListenerVel( 0, 0, 0);
        }    	
    }
    
    /**
     * Any current sound is stopped first, so the new mode takes effect on the next play.
     */
    public void setSoundLooping(boolean isLooping){
        stopSound( soundsource);   // 新しく設定
    	this.isLooping=isLooping;
    }
    
    /**
     * Values of zero or below are clamped to 0 and turn off the velocity updates.
     */
    public void setDopplerFactor(float val){
    	if( val <= 0.0f){
    	  isDoppler = false;
    	  val = 0.0f;
    	} else {
      	  isDoppler = true;
    	}
    	dopplerFactor = val;
        context.setDopplerFactor(val);     
    }
    
    public float getDopplerFactor(){
    	return (isDoppler? dopplerFactor: 0);
    }
    
}
