/*
 * Builds a flat textured square for fixed-point OpenGL ES 1.x. init fills vertex, color and index
 * arrays. It stores them either in GPU buffer objects or in client-side buffers, as isEnableVBO
 * selects, then sets the counts and strip mode that drawing reads. A non-zero resId adds a texture
 * and its coordinates along the same path.
 */
package mie_u.mach.robot.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class RectTx extends GLShapeVBO 
{
	private boolean isUseIndex = true;
	
	public RectTx()
	{
		name = "Rectangle with texture";
	}
	
	@Override
	public void init(GL10 gl, boolean isEnableVBO)
	{
		this.isEnableVBO = isEnableVBO;
		
		// 頂点座標 (16.16 固定小数点, 65536 = 1.0)
		int[] vertices = new int[3*4];
		// Vertices 0 to 3 are bottom-left, bottom-right, top-left and top-right, so the strip
		// draws triangles (0,1,2) and (1,2,3), together covering x and y from -1 to 1.
		vertices[0] = -one; vertices[0+1] = -one; vertices[0+2] = 0;
		vertices[3] = one;  vertices[3+1] = -one; vertices[3+2] = 0;
		vertices[6] = -one; vertices[6+1] = one;  vertices[6+2] = 0;
		vertices[9] = one;  vertices[9+1] = one;  vertices[9+2] = 0;

		// 頂点色 (RGBA): 赤, 緑, 青, 白
		int[] colors = new int[4*4];
		colors[0]  = one; colors[3]  = one;
		colors[5]  = one; colors[7]  = one;
		colors[10] = one; colors[11] = one;
		colors[12] = colors[13] = colors[14] = colors[15] = one;
		
		// glDrawElementsで頂点を参照するためのインデックス
		short[] indices = 
		{
			0, 1, 2, 3
		};
		
		if(isEnableVBO) {
			vboId = makeIntVBO(gl, vertices);
			if(colorMode == GLSHAPE_COLOR_VERTEX) {
				cboId = makeIntVBO(gl, colors);
			}
			if(isUseIndex == true) {
				iboId = makeShortIBO(gl, indices);
			}
		}
		else {
			vertexBuffer = makeIntBuffer(vertices);
			if(colorMode == GLSHAPE_COLOR_VERTEX) {
				colorBuffer = makeIntBuffer(colors);
			}
			if(isUseIndex == true) {
				indexBuffer = makeShortBuffer(indices);
			}
		}
		
		// 12 ints / 3 components gives 4 vertices; colors give 16 / 4 = 4.
		vertexCount = vertices.length / 3;	// 頂点の数
		if(colorMode == GLSHAPE_COLOR_VERTEX) {
			colorCount = colors.length / 4;
		}
		if(isUseIndex == true) {
			indexCount = indices.length;			// 頂点インデックスの数
		}
		mode = GL10.GL_TRIANGLE_STRIP;		// 描画方法 三角形で描画
		
		fill = true;

		if(resId != 0)
		{
			int[] textureID = new int[1]; // テクスチャ用バッファ 
			gl.glGenTextures(1, textureID, 0);
			this.textureId = textureID[0];
			 
			// テクスチャの生成
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId); // 使用するテクスチャの指定 
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST); 
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR); 
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE); // テクスチャを繰り返さない(X軸)
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE); // テクスチャを繰り返さない(Y軸)
			// GL_REPLACE makes texels override the per-vertex colors wherever this texture is
			// applied.
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_REPLACE);

			// テクスチャ生成
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), resId); // サイズは 2 の累乗であること
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0); bitmap.recycle();

			// テクスチャ座標
			int[] textvert = new int[8];
			// Bottom-left gets (0,1) and top-left gets (0,0), so the bitmap's first row, uploaded
			// at t=0, lies along the quad's top edge.
			textvert[0] = 0;   textvert[0+1] = one;
			textvert[2] = one; textvert[2+1] = one;
			textvert[4] = 0;   textvert[4+1] = 0;
			textvert[6] = one; textvert[6+1] = 0;
			
			if(isEnableVBO)
			{
				tboId = makeIntVBO(gl, textvert);
			}
			else{
				textureBuffer = makeIntBuffer(textvert);
			}
		}
	}
}
