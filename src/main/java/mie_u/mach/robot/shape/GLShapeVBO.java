/*
 * Shape whose geometry is drawn with OpenGL ES 1.x, either from GPU buffer objects named by the
 * *boId fields or from client-side NIO buffers, and that carries its own position, angle, scale
 * and simple motion state. draw(GL10, boolean) forwards the stored pose to the full draw. That
 * method pushes the modelview, replaces it with viewMat followed by the pose, picks a color source
 * from colorMode, issues the draw call, then disables what it enabled and pops. updatePosition
 * moves the pose either along a straight velocity or around a center. The parcel layout extends
 * the base one with the motion fields. GL ids and buffers are not parceled and start at -1 or
 * null.
 */
package mie_u.mach.robot.shape;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLShapeVBO extends GLShape {
	//定数定義
	protected static final int one = 0x10000;
	public static final int MT_LINEAR = 0;
	public static final int MT_CIRCLE = 1;
	
	/**
	 * コンストラクタ
	 */
	public GLShapeVBO() {
		super();
		// -1 marks "no buffer object"; draw only uses an id that is 0 or greater.
		this.vboId = -1;
		this.nboId = -1;
		this.cboId = -1;
		this.tboId = -1;
		this.iboId = -1;
		this.isEnableVBO = false;
	}
	/**
	 * 各種バッファの生成する関数
	 */
	public static final int makeIntVBO(GL10 gl, int[] array) {
		// Creates a buffer object, binds it to GL_ARRAY_BUFFER, uploads array.length*4 bytes as
		// static data and returns the new id. The buffer is left bound. gl must also implement
		// GL11, or the cast throws.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(array);
		((Buffer) ib).position(0);
		GL11 gl11 = (GL11) gl;
		int[] buf = new int[1];
		gl11.glGenBuffers(1, buf, 0);
		int vbo_id = buf[0];
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo_id);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER,
				array.length * 4, bb, GL11.GL_STATIC_DRAW);
		return vbo_id;
	}
	/**
	 * Same as makeIntVBO but for 16-bit indices on GL_ELEMENT_ARRAY_BUFFER. The index buffer is
	 * left bound.
	 */
	public static final int makeShortIBO(GL10 gl, short[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(array);
		((Buffer) sb).position(0);
		GL11 gl11 = (GL11) gl;
		int[] buf = new int[1];
		gl11.glGenBuffers(1, buf, 0);
		int id_ibo = buf[0];
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, id_ibo);
		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
				array.length * 2, bb, GL11.GL_STATIC_DRAW);
		return id_ibo;
	}
	/**
	 * Android　用の初期化関数
	 * @param gl GL10インスタンス
	 * @param isEnableVBO VBOを使用するかどうか
	 */
	public void init(GL10 gl, boolean isEnableVBO) {
		
	};
	protected Context context;
	protected int resId;
	public void setTextureBmpres(Context context, int resId) {
		// Only stored here. Nothing in this class reads context or resId.
		this.context = context;
		this.resId = resId;
	};
	/**
	 * シェープ描画用関数（色指定あり）
	 */
	protected boolean fill;
	public void draw(GL10 gl, boolean isColor) {
		// A negative width switches to filled drawing; setLineWidth clears it again.
		if (lineWidth < 0) {
			fill = true;
		}
		// Uses the shape's stored pose fields as the per-draw transform.
		draw(gl, pos_x, pos_y, pos_z, angle_x, angle_y, angle_z, scale_x, scale_y, scale_z, isColor);
	};
	/**
	 * シェープ描画用関数（引数あり）
	 */
	public void draw(GL10 gl, double x, double y, double z, double angle_x, double angle_y, double angle_z, double scale_x, double scale_y, double scale_z, boolean isColor) {
		// Returns before any GL call, so nothing is pushed and nothing needs to be undone.
		if (isVisible == false) return;
		
		//テクスチャ無効
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		//アフィン変換行列を設定
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		// Loading identity discards the caller's modelview, so viewMat replaces the current matrix
		// instead of composing with it. The final matrix is viewMat*T*Rx*Ry*Rz*S; because it is
		// applied right to left, Z is turned before Y and X.
		gl.glLoadIdentity();
		gl.glMultMatrixf(viewMat, 0);
		// For example, fixed(1.5) is 98304. The 16.16 format only holds about ±32767, and larger
		// doubles saturate on the cast.
		gl.glTranslatex(fixed(x), fixed(y), fixed(z));
		gl.glRotatef((float)angle_x, 1.0f, 0.0f, 0.0f);
		gl.glRotatef((float)angle_y, 0.0f, 1.0f, 0.0f);
		gl.glRotatef((float)angle_z, 0.0f, 0.0f, 1.0f);
		gl.glScalex(fixed(scale_x), fixed(scale_y), fixed(scale_z));
		// The line width is set only in outline mode; in filled mode it is left as GL has it.
		if (fill == false) {
			gl.glLineWidthx(fixed(lineWidth));
		}
		
		//頂点バッファ有効
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		// Buffer objects are used only when a vertex buffer id exists and VBO use is switched on.
		// Otherwise the client-side buffers below are read.
		if (vboId >= 0 && isEnableVBO) {
			GL11 gl11 = (GL11)gl;
			// When isColor is false no color source is set up, and whatever color is current in GL
			// is used.
			if(isColor) {
				switch (this.colorMode) {
				// Without a texture id and texture buffer this case falls through. The colorMode
				// test in the next case then fails too, so a texture shape with no texture ends up
				// with the shape color.
				case GLSHAPE_COLOR_TEXTURE:
					if(this.textureId != 0 && tboId >= 0) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glActiveTexture(GL10.GL_TEXTURE0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
						gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
						gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
						
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, tboId);
		
						// テクスチャバッファ
						gl11.glTexCoordPointer(
									2, //一頂点あたりの要素数（2:2D, 3:3D）
									GL11.GL_FIXED, //テクスチャﾞの型
									0,
									0);
		
						// 座標を有効に
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						break;
					}
				case GLSHAPE_COLOR_VERTEX:
					// The colorMode test blocks the texture case from falling into vertex colors.
					// Without a color buffer the code falls through to the shape color.
					if(this.colorMode == GLSHAPE_COLOR_VERTEX && this.cboId >= 0) {
						gl.glEnable(GL10.GL_COLOR_MATERIAL);
						gl.glEnable(GL10.GL_NORMALIZE);
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.cboId);
						gl11.glColorPointer(
								4,
								GL11.GL_FIXED, 0, 0);
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
						break;
					}
				case GLSHAPE_COLOR_FACE:
				case GLSHAPE_COLOR_SHAPE:
				default:
					gl.glEnable(GL10.GL_COLOR_MATERIAL);
			        gl.glEnable(GL10.GL_NORMALIZE);
					gl.glColor4x(colorShape[0], colorShape[1], colorShape[2], colorShape[3]);
					break;
				}
			}
			
			// Each pointer call captures whichever buffer is bound at that moment, so vboId must
			// be bound right before glVertexPointer and nboId before glNormalPointer.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboId);
			//頂点バッファ指定
			gl11.glVertexPointer(
					3,
					GL11.GL_FIXED, 0, 0);
			
			// Normals are optional; without them the normal array stays disabled.
			if (nboId >= 0) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, nboId);
				//法線バッファ指定
				gl11.glNormalPointer(
						GL11.GL_FIXED, 0, 0);
			
				//法線バッファ有効
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			}

			//インデックス有効
			if (iboId >= 0) {
				// Draws indexCount unsigned 16-bit indices starting at offset 0 of iboId. The
				// unbind afterwards keeps later client-side glDrawElements calls from treating
				// their buffer as an offset.
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, iboId);
				//インデックスバッファ指定
				gl11.glDrawElements(mode,
						indexCount,
						GL10.GL_UNSIGNED_SHORT, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			} else {
				// With no index buffer, the first vertexCount vertices are drawn in order.
				gl11.glDrawArrays(mode, 0, vertexCount);
			}
			// Unbinding makes later pointer calls read client memory again instead of this VBO.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		} else {
			// Client-array path. Color selection and fall-through follow the same rules as the VBO
			// branch, but availability is tested with non-null buffers instead of ids.
			if(isColor) {
				switch (this.colorMode) {
				case GLSHAPE_COLOR_TEXTURE:
					if(this.textureId != 0 && textureBuffer != null) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glActiveTexture(GL10.GL_TEXTURE0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
						gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
						gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		
						// テクスチャバッファ
						gl.glTexCoordPointer(
									2, //一頂点あたりの要素数（2:2D, 3:3D）
									GL10.GL_FIXED, //テクスチャの型
									0,
									textureBuffer);
		
						// 座標を有効に
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						break;
					}
				case GLSHAPE_COLOR_VERTEX:
					if(this.colorMode == GLSHAPE_COLOR_VERTEX && this.colorBuffer != null) {
						gl.glEnable(GL10.GL_COLOR_MATERIAL);
						gl.glEnable(GL10.GL_NORMALIZE);
						//頂点カラーバッファ
						gl.glColorPointer(
								4,
								GL10.GL_FIXED, 0, colorBuffer);
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
						break;
					}
				case GLSHAPE_COLOR_FACE:
				case GLSHAPE_COLOR_SHAPE:
				default:
					gl.glEnable(GL10.GL_COLOR_MATERIAL);
			        gl.glEnable(GL10.GL_NORMALIZE);
					gl.glColor4x(colorShape[0], colorShape[1], colorShape[2], colorShape[3]);
					break;
				}
			}
			
			//頂点バッファ指定
			gl.glVertexPointer(
					3,
					GL10.GL_FIXED, 0, vertexBuffer);
			// A null normBuffer leaves normals disabled.
			if (normBuffer != null) {
				//法線バッファ指定
				gl.glNormalPointer(
						GL10.GL_FIXED, 0, normBuffer);
			
				//法線バッファ有効
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			}

			//インデックス有効
			if (indexBuffer != null) {
				gl.glDrawElements(mode,
						indexCount,
						GL10.GL_UNSIGNED_SHORT,
						indexBuffer);
			} else {
				gl.glDrawArrays(mode, 0, vertexCount);
			}
		}
		// Disables every state either branch may have enabled, whichever one ran, then pops the
		// matrix pushed at the start so the caller's modelview comes back.
		gl.glDisable(GL10.GL_NORMALIZE);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	};
	
	//esfixed割り当て
	protected int fixed(double val) {
		// Converts to 16.16 fixed point and truncates toward zero. For example, 0.25 becomes
		// 16384.
		return (int)(val * one);
	};
	
	///
	/// Parcelable用メソッド
	///
	public void writeToParcel(Parcel out, int flags) {
		// The base fields come first, and readFromParcel reads them back in the same order.
		super.writeToParcel(out, flags);
		out.writeInt(this.motionType);
		out.writeDouble(this.pos_x);
		out.writeDouble(this.pos_y);
		out.writeDouble(this.pos_z);
		out.writeDouble(this.angle_x);
		out.writeDouble(this.angle_y);
		out.writeDouble(this.angle_z);
		out.writeDouble(this.scale_x);
		out.writeDouble(this.scale_y);
		out.writeDouble(this.scale_z);
		out.writeDouble(this.vel_x);
		out.writeDouble(this.vel_y);
		out.writeDouble(this.vel_z);
		out.writeDouble(this.angvel_x);
		out.writeDouble(this.angvel_y);
		out.writeDouble(this.angvel_z);
		out.writeDouble(this.cent_x);
		out.writeDouble(this.cent_y);
		out.writeDouble(this.cent_z);
	}
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.motionType = in.readInt();
		this.pos_x = in.readDouble();
		this.pos_y = in.readDouble();
		this.pos_z = in.readDouble();
		this.angle_x = in.readDouble();
		this.angle_y = in.readDouble();
		this.angle_z = in.readDouble();
		this.scale_x = in.readDouble();
		this.scale_y = in.readDouble();
		this.scale_z = in.readDouble();
		this.vel_x = in.readDouble();
		this.vel_y = in.readDouble();
		this.vel_z = in.readDouble();
		this.angvel_x = in.readDouble();
		this.angvel_y = in.readDouble();
		this.angvel_z = in.readDouble();
		this.cent_x = in.readDouble();
		this.cent_y = in.readDouble();
		this.cent_z = in.readDouble();
	}
	public static final Parcelable.Creator<GLShapeVBO> CREATOR = new Parcelable.Creator<GLShapeVBO>() {
		public GLShapeVBO createFromParcel(Parcel in) {
			return new GLShapeVBO(in);
		}
		public GLShapeVBO[] newArray(int size) {
			return new GLShapeVBO[size];
		}
	};
	private GLShapeVBO(Parcel in) {
		// Ids are reset to -1 because a parceled copy owns no GL objects. Buffers stay null until
		// a subclass rebuilds them.
		super();
		this.vboId = -1;
		this.nboId = -1;
		this.cboId = -1;
		this.tboId = -1;
		this.iboId = -1;
		this.isEnableVBO = false;
		readFromParcel(in);
	}
	
	protected int vboId;		//頂点バッファ
	protected int nboId;		//法線バッファ
	protected int cboId;		//色バッファ
	protected int tboId;		//テクスチャバッファ
	protected int iboId;		//インデックスバッファ
	/**
	 * The number of vertices glDrawArrays uses when there is no index buffer.
	 */
	protected int vertexCount;
	protected int indexCount;
	protected int normCount;
	protected int textureId;
	protected int colorCount;
	/**
	 * The primitive type passed to glDrawArrays and glDrawElements.
	 */
	protected int mode;
	protected boolean isEnableVBO;
	protected IntBuffer vertexBuffer;
	protected IntBuffer normBuffer;
	protected ShortBuffer indexBuffer;
	protected IntBuffer colorBuffer;
	protected IntBuffer textureBuffer;
	/**
	 * Defaults to 0. A negative width selects filled drawing instead of a line width.
	 */
	protected float lineWidth;
	
	public void setLineWidth(float width) {
		lineWidth = width;
		// The sign decides the mode, so setting a positive width after a negative one switches
		// back to outline drawing.
		fill = width < 0;
	}
	
	public int motionType;	//移動タイプ
	public double pos_x;	//絶対座標X
	public double pos_y;	//絶対座標Y
	public double pos_z;	//絶対座標Z
	public double angle_x;	//絶対角度X
	public double angle_y;	//絶対角度Y
	public double angle_z;	//絶対角度Z
	public double scale_x = 1.0;	//絶対スケールX
	public double scale_y = 1.0;	//絶対スケールY
	public double scale_z = 1.0;	//絶対スケールZ
	public double vel_x;		//直進速度X
	public double vel_y;		//直進速度Y
	public double vel_z;		//直進速度Z
	public double angvel_x;	//回転軸X
	public double angvel_y;	//回転軸Y
	public double angvel_z;	//回転軸Z
	public double cent_x;	//中心位置X
	public double cent_y;	//中心位置Y
	public double cent_z;	//中心位置Z
	
	public void setPosition(double x, double y, double z) {
		pos_x = x;
		pos_y = y;
		pos_z = z;
	}
	public void setAngle(double x, double y, double z) {
		angle_x = x;
		angle_y = y;
		angle_z = z;
	}
	public void setScale(double x, double y, double z) {
		scale_x = x;
		scale_y = y;
		scale_z = z;
	}
	public void setVelocity(double x, double y, double z) {
		vel_x = x;
		vel_y = y;
		vel_z = z;
	}
	public void setAngulerVelocity(double x, double y, double z, double cx, double cy, double cz) {
		angvel_x = x;
		angvel_y = y;
		angvel_z = z;
		cent_x = cx;
		cent_y = cy;
		cent_z = cz;
	}
	public void setMotionType(int type) {
		motionType = type;
	}
	public void updatePosition(double timeSec) {
		// Linear motion: pos += vel*t. For example, vel_x=2 with t=0.5 moves x by 1.
		if (motionType == MT_LINEAR) {
			pos_x += vel_x * timeSec;
			pos_y += vel_y * timeSec;
			pos_z += vel_z * timeSec;
		} else {
			float[] mat = new float[16];
			// Elements 0-3 hold the offset from the center with w=1; elements 4-7 receive the
			// rotated result, so input and output do not overlap.
			float[] vect = {
					(float)(pos_x - cent_x), (float)(pos_y - cent_y), (float)(pos_z - cent_z), 1, 0, 0, 0, 1 };
			// The rotation speed is the length of angvel in radians per second, scaled by timeSec
			// and converted to degrees. For example, angvel (0,0,π) with t=0.5 gives 90°, and pos
			// (1,0,0) about center 0 moves to (0,1,0).
			float angle = (float)(Math.toDegrees(Math.sqrt(angvel_x * angvel_x + angvel_y * angvel_y + angvel_z * angvel_z)) * timeSec);
			Matrix.setRotateM(mat, 0, angle, (float)angvel_x, (float)angvel_y, (float)angvel_z);
			Matrix.multiplyMV(vect, 4, mat, 0, vect, 0);
			pos_x = vect[4]+cent_x;
			pos_y = vect[5]+cent_y;
			pos_z = vect[6]+cent_z;
			// The velocity is angvel × offset, using the offset from before this step's rotation.
			vel_x = angvel_y*vect[2]-angvel_z*vect[1];
			vel_y = angvel_z*vect[0]-angvel_x*vect[2];
			vel_z = angvel_x*vect[1]-angvel_y*vect[0];
		}
	}
}
