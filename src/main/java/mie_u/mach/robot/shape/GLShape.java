/*
 * Base shape that holds a 4x4 column-major transform in viewMat, a 16.16 fixed-point RGBA color,
 * visibility and enabled flags, an id and a name. The affine helpers edit viewMat in place: the
 * "Before" variants post-multiply, so they act in the shape's local frame, and the "After"
 * variants pre-multiply or edit the translation column, so they act in the parent frame.
 * writeToParcel and readFromParcel must keep the same field order. Static helpers wrap arrays in
 * direct native-order NIO buffers for OpenGL ES pointer calls, and two converters turn HSV or HLS
 * plus alpha into float RGBA; draw is empty here for subclasses to override.
 */
package mie_u.mach.robot.shape;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import mie_u.mach.robot.ogl.GLRenderer;

///////////////////////////////////////////////////////////////////////////////
//
//		シェープ基底クラス
//
public class GLShape implements Parcelable {
	/**
	 * コンストラクタ
	 */
	public GLShape() {
		id = 0;
		// A new float[16] is all zeros, so without this identity reset every vertex would collapse
		// to the origin.
		init();
	}
	/**
	 * レンダラーをアタッチ
	 * @param renderer
	 */
	public void attachRenderer(GLRenderer renderer) {
		this.renderer = renderer;
	}
	/**
	 * シェープの初期化
	 */
	public void init() {
	 	Matrix.setIdentityM(viewMat, 0);
	}
	
	/** 描画モード */
	public static final int GLSHAPE_COLOR_SHAPE = 0;	//シェープカラーで描画
	public static final int GLSHAPE_COLOR_VERTEX = 1;	//頂点カラーで描画
	
	/** 描画モード */
	public static final int GLSHAPE_COLOR_FACE = 2;	//面(法線)カラーで描画
	/**
	 * Each value is compared on its own in the subclass draw switch; none of them are combined as
	 * bits.
	 */
	public static final int GLSHAPE_COLOR_TEXTURE = 4;	//テクスチャで描画
	
	/**
	 * 描画コマンド
	 * @param gl
	 * @param isColor
	 */
	public void draw(GL10 gl, boolean isColor) {
	};
	
	/**
	 *  シェープカラーを設定
	 */
	public void setShapeColor4x(int r, int g, int b, int a) {
		// Components are 16.16 fixed point as glColor4x expects, so 0x10000 is full intensity.
		colorShape[0] = r;
		colorShape[1] = g;
		colorShape[2] = b;
		colorShape[3] = a;
	}
	public void setShapeColor4f(float r, float g, float b, float a) {
		// Scales a 0..1 float to fixed point. For example, 0.5f * 0x10000 = 32768, and the cast
		// truncates any fraction.
		colorShape[0] = (int)(r * 0x10000);
		colorShape[1] = (int)(g * 0x10000);
		colorShape[2] = (int)(b * 0x10000);
		colorShape[3] = (int)(a * 0x10000);
	}
	
	///
	///	アフィン変換
	///
	public void translateBefore(float x, float y, float z) {
		// translateM post-multiplies, so the offset is measured along the shape's current rotated
		// and scaled axes.
		Matrix.translateM(viewMat, 0, x, y, z);
	}
	public void translateAfter(float x, float y, float z) {
		// Elements 12-14 are the translation column of a column-major matrix, so adding here moves
		// the shape in parent coordinates whatever its rotation or scale.
		viewMat[12] += x;
		viewMat[13] += y;
		viewMat[14] += z;
	}
	public void rotateBefore(float x, float y, float z) {
		// The calls post-multiply in z, y, x order, giving M*Rz*Ry*Rx, so a vertex is turned about
		// local X first, then Y, then Z. Angles are in degrees.
		Matrix.rotateM(viewMat, 0, z, 0, 0, 1);
		Matrix.rotateM(viewMat, 0, y, 0, 1, 0);
		Matrix.rotateM(viewMat, 0, x, 1, 0, 0);
	}
	public void rotateAfter(float x, float y, float z) {
		// Scratch space for three 4x4 matrices at offsets 0, 16 and 32. Slot 0 is reused for each
		// single-axis rotation, and the offsets never overlap within one multiplyMM call.
		float[] tmp = new float[4*4*3];
		Matrix.setRotateM(tmp, 0, x, 1, 0, 0);
		Matrix.multiplyMM(tmp, 4 * 4, tmp, 0, viewMat, 0);
		Matrix.setRotateM(tmp, 0, y, 0, 1, 0);
		Matrix.multiplyMM(tmp, 4 * 8, tmp, 0, tmp, 4 * 4);
		Matrix.setRotateM(tmp, 0, z, 0, 0, 1);
		// The final result is Rz*Ry*Rx*viewMat: the rotation is applied in parent space about the
		// parent origin, so the shape's position orbits too.
		Matrix.multiplyMM(viewMat, 0, tmp, 0, tmp, 4 * 8);
	}
	/* 自分の位置を回転軸として回転 */
	public void rotateAfterOwn(float x, float y, float z) {
		// The translation is saved and zeroed so that rotateAfter turns only the orientation.
		// Restoring it afterwards makes the shape spin about its own position instead of the
		// origin.
		float cx = viewMat[12];
		float cy = viewMat[13];
		float cz = viewMat[14];
		viewMat[12] = viewMat[13] = viewMat[14] = 0;
		rotateAfter(x, y, z);
		viewMat[12] = cx;
		viewMat[13] = cy;
		viewMat[14] = cz;
	}
	public void scale(float x, float y, float z) {
		int i = 0;
		// Scales columns 0, 1 and 2, which equals post-multiplying by diag(x,y,z,1), so scaling
		// follows the local axes. Row 3 of those columns is 0 in an affine matrix and stays 0.
		for (i=0; i<4; i++) {
			viewMat[i] *= x;
			viewMat[i + 4] *= y;
			viewMat[i + 8] *= z;
		}
	}
	
	///
	/// Parcelable用メソッド
	///
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel out, int flags) {
		// Booleans are stored as 1 or 0. The sequence written here is exactly the sequence
		// readFromParcel consumes.
		out.writeInt(this.isVisible == true ? 1 : 0);
		out.writeInt(this.isEnabled == true ? 1 : 0);
		out.writeFloatArray(this.viewMat);
		out.writeInt(this.colorMode);
		out.writeIntArray(this.colorShape);
		out.writeInt(this.id);
		out.writeString(this.name);
	}
	public void readFromParcel(Parcel in) {
		this.isVisible = in.readInt() != 0 ? true : false;
		this.isEnabled = in.readInt() != 0 ? true : false;
		// Fills the existing arrays. Parcel's array readers require the stored length to match, so
		// viewMat must stay 16 elements and colorShape 4.
		in.readFloatArray(this.viewMat);
		this.colorMode = in.readInt();
		in.readIntArray(this.colorShape);
		this.id = in.readInt();
		this.name = in.readString();
	}
	public static final Parcelable.Creator<GLShape> CREATOR = new Parcelable.Creator<GLShape>() {
		public GLShape createFromParcel(Parcel in) {
			return new GLShape(in);
		}
		public GLShape[] newArray(int size) {
			return new GLShape[size];
		}
	};
	private GLShape(Parcel in) {
		// Field initializers have already allocated viewMat and colorShape before this read fills
		// them.
		readFromParcel(in);
	}
	/**
	 * 各種バッファの生成
	 */
	public static final FloatBuffer makeFloatBuffer(float[] array) {
		// GL reads the memory directly, so the buffer is direct and uses the device's byte order,
		// at 4 bytes per float.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(array);
		((Buffer) fb).position(0);
		// The put advanced the position to the end; the rewind just above lets GL read from
		// element 0.
		return fb;
	}
	public static final IntBuffer makeIntBuffer(int[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(array);
		((Buffer) ib).position(0);
		return ib;
	}
	public static final ShortBuffer makeShortBuffer(short[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(array);
		((Buffer) sb).position(0);
		return sb;
	}
	public static final ByteBuffer makeByteBuffer(byte[] array) {
		// Single bytes have no byte order, so no order() call is needed.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 1);
		bb.put(array);
		((Buffer) bb).position(0);
		return bb;
	}
    /** 色変換  */
    public void hsva2rgba(float [] rgba, float h, float s, float v, float a)
    {
        int i;
        float p1,p2,p3;
        float f;
        // Returns without touching rgba if s, v or a is above 1. Negative values are not checked.
        if(s > 1 || v > 1 || a > 1) return;

        // Wraps the hue into [0,360). For example, -30 % 360 is -30, which becomes 330, so i=5 and
        // f=0.5.
        h=h%360;
        if(h<0) h+=360;
        // i picks one of six 60-degree sectors, and f is the position within it. With h=90, s=1,
        // v=1: i=1, f=0.5, p1=0, p2=0.5, p3=0.5, which gives case 1, rgb = (0.5, 1, 0).
        i = (int)Math.floor(h/60);
        f = h/60-i;
        p1=v*(1-s);
        p2=v*(1-s*f);
        p3=v*(1-s*(1-f));
        rgba[3]=a;
        // With zero saturation every channel equals the value, which gives a gray.
        if(s==0) {
            rgba[2]=v; rgba[1]=v; rgba[0]=v;
        }else{
            switch(i) {
              case 0:
                rgba[0]=v; rgba[1]=p3; rgba[2]=p1;
                break;
              case 1:
                rgba[0]=p2; rgba[1]=v; rgba[2]=p1;
                break;
              case 2:
                rgba[0]=p1; rgba[1]=v; rgba[2]=p3;
                break;
              case 3:
                rgba[0]=p1; rgba[1]=p2; rgba[2]=v;
                break;
              case 4:
                rgba[0]=p3; rgba[1]=p1; rgba[2]=v;
                break;
              case 5:
                rgba[0]=v; rgba[1]=p1; rgba[2]=p2;
                break;
            }
        }
    }
    /**
     * Color HLSA to RGBA.
     * @param rgba
     * @param h_val
     * @param l_val
     * @param s_val
     * @param a_val
     */
    public void hlsa2rgba(float [] rgba, float h_val, float l_val, float s_val, float a_val)
    {
      int i;
      float var_1, var_2;
      float v[] = new float[3];

      // Lightness and saturation are clamped to [0,1]. Alpha is copied as given.
      if (l_val < 0) l_val = 0;
      else if (l_val > 1.0f) l_val = 1.0f;
      
      if (s_val < 0) s_val = 0;
      else if (s_val > 1.0f) s_val = 1.0f;
      
      h_val = h_val%360.0f;
      if (h_val < 0) h_val += 360.0f;
      
      // var_2 is the channel maximum and var_1 the minimum; each channel ramps between them.
      if (l_val <= 0.5f) {
          var_2 = l_val * (1 + s_val);
      } else {
          var_2 = (l_val + s_val) - (l_val * s_val);
      }
      var_1 = 2 * l_val - var_2;
      
      if (s_val == 0) {
    	  for (i = 0; i < 3; i++) {
    		  rgba[i] = l_val;
    		  if(rgba[i] > 1) rgba[i] = 1.0f;
    	  }
      } else {
          for (i = 0; i < 3; i++) {
        	  // Shifts the hue by +120 for red (i=0), 0 for green and -120 for blue. For example,
        	  // h=0, l=0.5, s=1 gives var_2=1 and var_1=0. Red sees 120 and lands on the top
        	  // plateau, giving 1. Green sees 0, which is the start of the rise, giving 0. Blue
        	  // sees 240, which is the bottom, giving 0. The result is pure red.
        	  float h = ((i-1)*(-120)+h_val)%360.0f;
        	  if (h < 0)
        		  h += 360.0f;
        	  // Piecewise curve: it rises over 0-60, holds at var_2 over 60-180, falls over
        	  // 180-240 and stays at var_1 from 240 to 360.
        	  if (h < 60.0f) {
        		  v[i] = var_1 + (var_2 - var_1) * h / 60.0f;
        	  } else if (h < 180.0f) {
        		  v[i] = var_2;
        	  } else if (h < 240.0f) {
        		  v[i] = var_1 + (var_2 - var_1) * (240.0f - h) / 60.0f;
        	  } else {
        		  v[i] = var_1;
        	  }
        	  rgba[i] = v[i];
        	  if(rgba[i] > 1)
	        	  rgba[i] = 1.0f;
          }
      }
      rgba[3] = a_val;
    }
	
	/**
	 * Set through attachRenderer; the parcel methods do not carry it.
	 */
	public GLRenderer renderer = null;
	///変数宣言
	public String name;			//シェープ名
	public boolean isVisible = true;	//表示・非表示
	public boolean isEnabled = true;	//有効・無効
	public int id;					//ID
	/**
	 * Column-major, as android.opengl.Matrix uses, with translation in elements 12-14.
	 */
	public float viewMat[] = new float[16];			//ビュー変換行列
	public int colorMode = 0;	//カラーモード
	/**
	 * Defaults to opaque white in 16.16 fixed point.
	 */
	public int colorShape[] = {0x10000, 0x10000, 0x10000, 0x10000};
	public boolean isTransparent = false;	//透過モード
};
