/*
 * Loads a triangle mesh from a text asset into buffer objects that SampleGL draws as GL_TRIANGLES.
 * Both loaders read lines the same way: the vertex and face keywords switch mode, braces and every
 * line before the first keyword are skipped, and Eof ends the loop. A line starting with 3 adds
 * one triangle, and any other line adds three coordinates. createSmooth keeps shared vertices
 * scaled by 0.1 with averaged normals; createEdge unrolls every triangle, scaled by 0.01, with
 * flat normals and per-corner texture coordinates.
 */
package com.lorrobex.stabwars;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class SampleMqo extends SampleGL {

	/**
	 * Creates buffer objects, so it must run on the GL thread. It builds no texture-coordinate
	 * buffer, so texcoordBufferId keeps whatever value it had.
	 */
	public void createSmooth(GL10 gl,
			Context context,
			String mqo_file_name) {

		GL11 gl11 = (GL11) gl;

		drawMode = GL10.GL_TRIANGLES;

		makeVBO4MQOSmooth(gl11, context, mqo_file_name);

	}

	public void createEdge(GL10 gl,
			Context context,
			String mqo_file_name) {

		GL11 gl11 = (GL11) gl;

		drawMode = GL10.GL_TRIANGLES;

		makeVBO4MQOEdge(gl11, context, mqo_file_name);

	}

	private void makeVBO4MQOSmooth(
			GL11 gl11,
			Context context,
			String mqo_file_name) {

		try {

			List<Float> vertices_list = new ArrayList<Float>();
			List<Short> indexs_list = new ArrayList<Short>();
			float[] vertices_array;
			float[] normals_array;
			short[] indexs_array;

			DataInputStream in = new DataInputStream(context.getAssets().open(mqo_file_name));

			String line = in.readLine();
			String[] word;

			String mode = "";

			while ( line != null ) {

				// Splitting on a single space means doubled inner spaces yield empty tokens and
				// shift every later word index.
				word = line.trim().split(" ", 0);

				if ( word[0].equals("vertex") == true ) {
					mode = "vertex";
					line = in.readLine();
					continue;
				}
				else if ( word[0].equals("face") == true ) {
					mode = "face";
					line = in.readLine();
					continue;
				}
				else if ( word[0].equals("}") == true ) {
					line = in.readLine();
					continue;
				}
				else if ( mode.length() == 0 ) {
					line = in.readLine(); // skip header and material settings
					continue;
				}
				else if ( word[0].equals("Eof") == true ) {
					break;
				}

				// Takes the three indices from words 1 to 3, stripping the text up to "(" from the
				// first and the last character from the third. For example, the words "V(4", "5",
				// "6)" give 4, 5, 6. Values beyond the short range make parseShort throw, which
				// aborts the load.
				if ( word[0].equals("3") == true ) {

					int i1 = word[1].indexOf("(");
					int l3 = word[3].length();
					indexs_list.add(Short.parseShort(word[1].substring(i1+1)));
					indexs_list.add(Short.parseShort(word[2]));
					indexs_list.add(Short.parseShort(word[3].substring(0, l3-1)));

					line = in.readLine();
					continue;

				}

				// Every other line in either mode must start with three numbers; a non-numeric
				// word throws and ends the whole load in the catch.
				vertices_list.add(Float.parseFloat(word[0]));
				vertices_list.add(Float.parseFloat(word[1]));
				vertices_list.add(Float.parseFloat(word[2]));

				line = in.readLine();
			}

			in.close();

			vertices_array = new float[vertices_list.size()];
			for ( int i = 0; i < vertices_list.size(); i++ ) {
				vertices_array[i] = vertices_list.get(i).floatValue() * 0.1f;
			}

			// Three indices per triangle, so this is the element count passed to glDrawElements.
			drawCount = indexs_list.size();
			indexs_array = new short[indexs_list.size()];
			for ( int i = 0; i < indexs_list.size(); i++ ) {
				indexs_array[i] = indexs_list.get(i).shortValue();
			}

			normals_array = new float[vertices_list.size()];
			for ( int i = 0; i < vertices_list.size(); i++ ) {
				normals_array[i] = 0f;
			}

			// Each index picks the coordinates at index * 3. The face normal is a × b with a = v1
			// - v0 and b = v0 - v2. For v0 = (0,0,0), v1 = (1,0,0) and v2 = (0,1,0): a = (1,0,0),
			// b = (0,-1,0), and n = (0, 0, -1). The unit normal is then added to all three
			// corners.
			for ( int i = 0; i < indexs_list.size(); i += 3 ) {

				int id0 = indexs_array[i + 0];
				int id1 = indexs_array[i + 1];
				int id2 = indexs_array[i + 2];

				float v0x = vertices_array[id0 * 3 + 0];
				float v0y = vertices_array[id0 * 3 + 1];
				float v0z = vertices_array[id0 * 3 + 2];

				float v1x = vertices_array[id1 * 3 + 0];
				float v1y = vertices_array[id1 * 3 + 1];
				float v1z = vertices_array[id1 * 3 + 2];

				float v2x = vertices_array[id2 * 3 + 0];
				float v2y = vertices_array[id2 * 3 + 1];
				float v2z = vertices_array[id2 * 3 + 2];

				float ax = v1x - v0x;
				float ay = v1y - v0y;
				float az = v1z - v0z;

				float bx = -(v2x - v0x);
				float by = -(v2y - v0y);
				float bz = -(v2z - v0z);

				float nx = ay * bz - az * by;
				float ny = az * bx - ax * bz;
				float nz = ax * by - ay * bx;

				// A zero-area triangle makes the length 0, so dd is infinite and the normal
				// becomes NaN, which also spoils the sums of its three vertices.
				float dd = 1f / (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
				nx *= dd;
				ny *= dd;
				nz *= dd;

				normals_array[id0 * 3 + 0] += nx;
				normals_array[id0 * 3 + 1] += ny;
				normals_array[id0 * 3 + 2] += nz;

				normals_array[id1 * 3 + 0] += nx;
				normals_array[id1 * 3 + 1] += ny;
				normals_array[id1 * 3 + 2] += nz;

				normals_array[id2 * 3 + 0] += nx;
				normals_array[id2 * 3 + 1] += ny;
				normals_array[id2 * 3 + 2] += nz;

			}

			// Normalizes each vertex's summed face normals into the averaged smooth normal; a
			// vertex no face references keeps a zero sum and ends up NaN.
			for ( int i = 0; i < vertices_list.size(); i += 3 ) {

				float dd = 1f / (float)Math.sqrt(normals_array[i + 0] * normals_array[i + 0] +
						normals_array[i + 1] * normals_array[i + 1] +
						normals_array[i + 2] * normals_array[i + 2]);

				normals_array[i + 0] *= dd;
				normals_array[i + 1] *= dd;
				normals_array[i + 2] *= dd;

			}

			// Buffers are created only after parsing succeeds, so an exception earlier leaves the
			// previous buffer ids in place.
			vertexBufferId = makeFloatVBO(gl11, vertices_array);       // vertex
			normalBufferId = makeFloatVBO(gl11, normals_array);        // normal
			indexBufferId = makeShortVBO(gl11, indexs_array);          // index

		} catch(Exception e) {
			Log.d("mqoloader", "e:" + e.getMessage());
		}

	}

	private void makeVBO4MQOEdge(
			GL11 gl11,
			Context context,
			String mqo_file_name) {

		try {

			List<Float> vertices_list = new ArrayList<Float>();
			List<Float> texcoord_list = new ArrayList<Float>();
			List<Short> indexs_list = new ArrayList<Short>();
			float[] vertices_array;
			float[] normals_array;
			float[] texcoord_array;
			short[] indexs_array;

			DataInputStream in = new DataInputStream(context.getAssets().open(mqo_file_name));

			String line = in.readLine();
			String[] word;

			String mode = "";

			while ( line != null ) {

				word = line.trim().split(" ", 0);

				if ( word[0].equals("vertex") == true ) {
					mode = "vertex";
					line = in.readLine();
					continue;
				}
				else if ( word[0].equals("face") == true ) {
					mode = "face";
					line = in.readLine();
					continue;
				}
				else if ( word[0].equals("}") == true ) {
					line = in.readLine();
					continue;
				}
				else if ( mode.length() == 0 ) {
					line = in.readLine(); // skip header and material settings
					continue;
				}
				else if ( word[0].equals("Eof") == true ) {
					break;
				}

				// Besides the indices, it reads six texture-coordinate floats, one u, v pair per
				// corner, from words 5 to 10, stripping the text up to "(" on word 5 and the last
				// character of word 10. Word 4 is ignored.
				if ( word[0].equals("3") == true ) {

					int i1 = word[1].indexOf("(");
					int l3 = word[3].length();
					indexs_list.add(Short.parseShort(word[1].substring(i1+1)));
					indexs_list.add(Short.parseShort(word[2]));
					indexs_list.add(Short.parseShort(word[3].substring(0, l3-1)));

					int i5 = word[5].indexOf("(");
					int l10 = word[10].length();
					texcoord_list.add(Float.parseFloat(word[5].substring(i5+1)));
					texcoord_list.add(Float.parseFloat(word[6]));
					texcoord_list.add(Float.parseFloat(word[7]));
					texcoord_list.add(Float.parseFloat(word[8]));
					texcoord_list.add(Float.parseFloat(word[9]));
					texcoord_list.add(Float.parseFloat(word[10].substring(0, l10-1)));

					line = in.readLine();
					continue;

				}

				vertices_list.add(Float.parseFloat(word[0]));
				vertices_list.add(Float.parseFloat(word[1]));
				vertices_list.add(Float.parseFloat(word[2]));

				line = in.readLine();

			}

			in.close();

			// Triangle count; for example, 36 indices give 12 triangles, 108 vertex floats and 72
			// texture-coordinate floats.
			drawCount = indexs_list.size();
			int surface_count = drawCount / 3;

			indexs_array = new short[indexs_list.size()];
			for ( int i = 0; i < indexs_list.size(); i++ ) {
				indexs_array[i] = indexs_list.get(i).shortValue();
			}

			vertices_array = new float[surface_count * 9];  // 頂点 (面ごとに展開)
			normals_array = new float[surface_count * 9];   // 法線
			texcoord_array = new float[surface_count * 6];  // テクスチャ座標

			// i advances by 3 per triangle, so i * 3 is the triangle's 9-float slot and i * 2 its
			// 6-float slot. For example, triangle 2 has i = 6, vertices 18 to 26 and texture
			// coordinates 12 to 17.
			for ( int i = 0; i < indexs_list.size(); i += 3 ) {

				int id0 = indexs_array[i + 0] * 3;
				int id1 = indexs_array[i + 1] * 3;
				int id2 = indexs_array[i + 2] * 3;

				vertices_array[i*3 + 0] = vertices_list.get(id0 + 0).floatValue() * 0.01f;
				vertices_array[i*3 + 1] = vertices_list.get(id0 + 1).floatValue() * 0.01f;
				vertices_array[i*3 + 2] = vertices_list.get(id0 + 2).floatValue() * 0.01f;
				vertices_array[i*3 + 3] = vertices_list.get(id1 + 0).floatValue() * 0.01f;
				vertices_array[i*3 + 4] = vertices_list.get(id1 + 1).floatValue() * 0.01f;
				vertices_array[i*3 + 5] = vertices_list.get(id1 + 2).floatValue() * 0.01f;
				vertices_array[i*3 + 6] = vertices_list.get(id2 + 0).floatValue() * 0.01f;
				vertices_array[i*3 + 7] = vertices_list.get(id2 + 1).floatValue() * 0.01f;
				vertices_array[i*3 + 8] = vertices_list.get(id2 + 2).floatValue() * 0.01f;

				// texcoord_list holds six floats per face in file order, so i * 2 lines up with
				// the face that index i started.
				texcoord_array[i*2 + 0] = texcoord_list.get(i*2 + 0).floatValue();
				texcoord_array[i*2 + 1] = texcoord_list.get(i*2 + 1).floatValue();
				texcoord_array[i*2 + 2] = texcoord_list.get(i*2 + 2).floatValue();
				texcoord_array[i*2 + 3] = texcoord_list.get(i*2 + 3).floatValue();
				texcoord_array[i*2 + 4] = texcoord_list.get(i*2 + 4).floatValue();
				texcoord_array[i*2 + 5] = texcoord_list.get(i*2 + 5).floatValue();

				float ax = vertices_array[i*3 + 3] - vertices_array[i*3 + 0];        // a ベクトルを作る
				float ay = vertices_array[i*3 + 4] - vertices_array[i*3 + 1];
				float az = vertices_array[i*3 + 5] - vertices_array[i*3 + 2];

				float bx = vertices_array[i*3 + 0] - vertices_array[i*3 + 6];        // b ベクトルを作る
				float by = vertices_array[i*3 + 1] - vertices_array[i*3 + 7];
				float bz = vertices_array[i*3 + 2] - vertices_array[i*3 + 8];

				float nx = ay * bz - az * by;        // 外積を計算
				float ny = az * bx - ax * bz;
				float nz = ax * by - ay * bx;

				float dd = 1f / (float)Math.sqrt(nx * nx + ny * ny + nz * nz);        // 正規化する
				nx *= dd;
				ny *= dd;
				nz *= dd;

				normals_array[i*3 + 0] = nx;        // 3頂点とも同じ面法線を登録する
				normals_array[i*3 + 1] = ny;
				normals_array[i*3 + 2] = nz;
				normals_array[i*3 + 3] = nx;
				normals_array[i*3 + 4] = ny;
				normals_array[i*3 + 5] = nz;
				normals_array[i*3 + 6] = nx;
				normals_array[i*3 + 7] = ny;
				normals_array[i*3 + 8] = nz;

				// After unrolling, corner k sits at position k, so the index buffer becomes 0, 1,
				// 2, …. The short cast wraps negative past corner 32767, which is reached with
				// more than 10922 triangles.
				indexs_array[i + 0] = (short)(i + 0);
				indexs_array[i + 1] = (short)(i + 1);
				indexs_array[i + 2] = (short)(i + 2);

			}

			vertexBufferId = makeFloatVBO(gl11, vertices_array);       // vertex
			normalBufferId = makeFloatVBO(gl11, normals_array);        // normal
			texcoordBufferId = makeFloatVBO(gl11, texcoord_array);     // texcoord
			indexBufferId = makeShortVBO(gl11, indexs_array);          // index

		} catch(Exception e) {
			Log.d("mqoloader", "e:" + e.getMessage());
		}

	}

}
