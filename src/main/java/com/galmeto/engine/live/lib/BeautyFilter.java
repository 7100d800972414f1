/*
 * Runs an external OES input texture through five offscreen framebuffers and then draws the result
 * to the default framebuffer. First the input is drawn into buffer 0 at the large size, and buffer
 * 0 is copied into buffer 1 at the small size. Two blur-program passes, with one-texel offsets
 * along x and then along y, carry it from buffer 1 to 2 and from 2 to 3. The inherited main
 * program then mixes buffer 0, buffer 3 and two 256-entry lookup textures into buffer 4 using the
 * strength, red and bright uniforms, and a copy program draws buffer 4 at the output size. onInit
 * builds the programs and lookup textures, onOutputSizeChanged (re)builds the buffers, onDraw does
 * nothing until isInitialized holds, and onDestroy frees everything.
 */
package com.galmeto.engine.live.lib;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.ProgramUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Hands the shared vertexShader and mainShaderSource to BaseFilter; the mixing pass draws with the
 * inherited programId, while three more programs are built here in onInit.
 */
public final class BeautyFilter extends BaseFilter {
    /**
     * The shader sources are fetched once, at class initialization, from
     * BaseEngine.native_getImage; passShaderSource builds the copy program and blurShaderSource
     * the blur program.
     */
    private static final String passShaderSource = BaseEngine.native_getImage(65540);
    private static final String mainShaderSource = BaseEngine.native_getImage(65541);
    private static final String blurShaderSource = BaseEngine.native_getImage(65542);

    /**
     * Only written by setContrast, which also forwards it through setFloat slot 0 and derives
     * strength from it.
     */
    private float contrast;
    /**
     * strength, red and bright start at 1.0 and are read on every onDraw and sent as float
     * uniforms, so a setter call shows on the next frame without rebuilding anything.
     */
    private float strength;
    private float red;
    private float bright;

    /**
     * Parallel arrays: frameBuffers[i] has frameTextures[i] as its color attachment; both are null
     * before createFrameBuffers and after releaseFrameBuffers, and onDraw reads them directly, so
     * onOutputSizeChanged must have run before the first draw.
     */
    private int[] frameBuffers;
    private int[] frameTextures;
    /**
     * Size of buffers 1 to 3, longer side fixed at 500; also the basis of the one-texel Offset
     * values in onDraw.
     */
    private int smallWidth, smallHeight;
    /**
     * Size of buffers 0 and 4, longer side fixed at 800.
     */
    private int largeWidth, largeHeight;
    /**
     * Output size captured when the buffers were built; the final pass sets its viewport to it.
     */
    private int previewWidth, previewHeight;

    /**
     * Attribute and uniform locations of the program that fills buffer 0 from the external input
     * texture.
     */
    private int downsampleProgram, positionLoc, downsampleInputLoc, texCoordLoc;
    /**
     * Locations in the copy program, shared by the pass into buffer 1 and the final pass to the
     * default framebuffer.
     */
    private int copyProgram, copyPositionLoc, copyInputLoc, copyTexCoordLoc;
    /**
     * Locations in the blur program; offsetLoc is the vec2 Offset uniform that sets the step
     * direction of each pass.
     */
    private int blurProgram, blurPositionLoc, videoTextureLoc, blurTexCoordLoc, offsetLoc;
    /**
     * Looked up by name in the inherited main program; glGetUniformLocation returns -1 for a name
     * the shader lacks, and GL ignores glUniform calls on location -1.
     */
    private int gaussTextureLoc;
    /**
     * Sampler locations for the two lookup textures in the main program.
     */
    private int curveTextureLoc, tableTextureLoc;
    /**
     * Float uniform locations in the main program for the three fields sent on each frame.
     */
    private int strengthLoc, redLoc, brightLoc;

    // [0] tone curve texture, [1] gamma table texture
    private int[] curveTextures;

    /**
     * Clip-space corners ordered bottom-left, bottom-right, top-left, top-right, so a four-vertex
     * GL_TRIANGLE_STRIP covers the whole viewport with two triangles.
     */
    private static float[] fullRectVertices = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    // Tone curve uploaded as a 256x1 luminance texture
    private static final byte[] curveTable = new byte[256];

    static {
        // Indices 0 to 9 are never assigned and keep Java's default of 0; the texture upload reads
        // all 256 entries.
        curveTable[10] = 1;
        curveTable[11] = 2;
        curveTable[12] = 3;
        curveTable[13] = 5;
        curveTable[14] = 6;
        curveTable[15] = 7;
        curveTable[16] = 8;
        curveTable[17] = 10;
        curveTable[18] = 11;
        curveTable[19] = 13;
        curveTable[20] = 14;
        curveTable[21] = 15;
        curveTable[22] = 17;
        curveTable[23] = 18;
        curveTable[24] = 19;
        curveTable[25] = 21;
        curveTable[26] = 22;
        curveTable[27] = 24;
        curveTable[28] = 25;
        curveTable[29] = 26;
        curveTable[30] = 28;
        curveTable[31] = 29;
        curveTable[32] = 31;
        curveTable[33] = 32;
        curveTable[34] = 34;
        curveTable[35] = 35;
        curveTable[36] = 36;
        curveTable[37] = 38;
        curveTable[38] = 39;
        curveTable[39] = 41;
        curveTable[40] = 42;
        curveTable[41] = 44;
        curveTable[42] = 45;
        curveTable[43] = 46;
        curveTable[44] = 48;
        curveTable[45] = 49;
        curveTable[46] = 51;
        curveTable[47] = 52;
        curveTable[48] = 54;
        curveTable[49] = 55;
        curveTable[50] = 56;
        curveTable[51] = 58;
        curveTable[52] = 59;
        curveTable[53] = 61;
        curveTable[54] = 62;
        curveTable[55] = 63;
        curveTable[56] = 65;
        curveTable[57] = 66;
        curveTable[58] = 68;
        curveTable[59] = 69;
        curveTable[60] = 71;
        curveTable[61] = 72;
        curveTable[62] = 73;
        curveTable[63] = 75;
        curveTable[64] = 76;
        curveTable[65] = 78;
        curveTable[66] = 79;
        curveTable[67] = 80;
        curveTable[68] = 82;
        curveTable[69] = 83;
        curveTable[70] = 84;
        curveTable[71] = 86;
        curveTable[72] = 87;
        curveTable[73] = 89;
        curveTable[74] = 90;
        curveTable[75] = 91;
        curveTable[76] = 93;
        curveTable[77] = 94;
        curveTable[78] = 95;
        curveTable[79] = 97;
        curveTable[80] = 98;
        curveTable[81] = 99;
        curveTable[82] = 101;
        curveTable[83] = 102;
        curveTable[84] = 104;
        curveTable[85] = 105;
        curveTable[86] = 106;
        curveTable[87] = 107;
        curveTable[88] = 109;
        curveTable[89] = 110;
        curveTable[90] = 111;
        curveTable[91] = 113;
        curveTable[92] = 114;
        curveTable[93] = 115;
        curveTable[94] = 117;
        curveTable[95] = 118;
        curveTable[96] = 119;
        curveTable[97] = 120;
        curveTable[98] = 122;
        curveTable[99] = 123;
        curveTable[100] = 124;
        curveTable[101] = 125;
        curveTable[102] = 127;
        // From here each literal is the int form of a negative byte that fits without a cast;
        // 0xffffff80 is -128, which the GL_UNSIGNED_BYTE upload reads as 128, so these entries
        // land between 128 and 255.
        curveTable[103] = 0xffffff80;
        curveTable[104] = 0xffffff81;
        curveTable[105] = 0xffffff82;
        curveTable[106] = 0xffffff84;
        curveTable[107] = 0xffffff85;
        curveTable[108] = 0xffffff86;
        curveTable[109] = 0xffffff87;
        curveTable[110] = 0xffffff89;
        curveTable[111] = 0xffffff8a;
        curveTable[112] = 0xffffff8b;
        curveTable[113] = 0xffffff8c;
        curveTable[114] = 0xffffff8d;
        curveTable[115] = 0xffffff8e;
        curveTable[116] = 0xffffff8f;
        curveTable[117] = 0xffffff91;
        curveTable[118] = 0xffffff92;
        curveTable[119] = 0xffffff93;
        curveTable[120] = 0xffffff94;
        curveTable[121] = 0xffffff95;
        curveTable[122] = 0xffffff96;
        curveTable[123] = 0xffffff97;
        curveTable[124] = 0xffffff98;
        curveTable[125] = 0xffffff99;
        curveTable[126] = 0xffffff9a;
        curveTable[127] = 0xffffff9b;
        curveTable[128] = 0xffffff9c;
        curveTable[129] = 0xffffff9d;
        curveTable[130] = 0xffffff9e;
        curveTable[131] = 0xffffff9f;
        curveTable[132] = 0xffffffa0;
        curveTable[133] = 0xffffffa1;
        curveTable[134] = 0xffffffa2;
        curveTable[135] = 0xffffffa3;
        curveTable[136] = 0xffffffa4;
        curveTable[137] = 0xffffffa5;
        curveTable[138] = 0xffffffa6;
        curveTable[139] = 0xffffffa7;
        curveTable[140] = 0xffffffa8;
        curveTable[141] = 0xffffffa9;
        curveTable[142] = 0xffffffaa;
        curveTable[143] = 0xffffffab;
        curveTable[144] = 0xffffffac;
        curveTable[145] = 0xffffffad;
        curveTable[146] = 0xffffffad;
        curveTable[147] = 0xffffffae;
        curveTable[148] = 0xffffffaf;
        curveTable[149] = 0xffffffb0;
        curveTable[150] = 0xffffffb1;
        curveTable[151] = 0xffffffb2;
        curveTable[152] = 0xffffffb3;
        curveTable[153] = 0xffffffb4;
        curveTable[154] = 0xffffffb4;
        curveTable[155] = 0xffffffb5;
        curveTable[156] = 0xffffffb6;
        curveTable[157] = 0xffffffb7;
        curveTable[158] = 0xffffffb8;
        curveTable[159] = 0xffffffb9;
        curveTable[160] = 0xffffffb9;
        curveTable[161] = 0xffffffba;
        curveTable[162] = 0xffffffbb;
        curveTable[163] = 0xffffffbc;
        curveTable[164] = 0xffffffbd;
        curveTable[165] = 0xffffffbe;
        curveTable[166] = 0xffffffbe;
        curveTable[167] = 0xffffffbf;
        curveTable[168] = 0xffffffc0;
        curveTable[169] = 0xffffffc1;
        curveTable[170] = 0xffffffc2;
        curveTable[171] = 0xffffffc2;
        curveTable[172] = 0xffffffc3;
        curveTable[173] = 0xffffffc4;
        curveTable[174] = 0xffffffc5;
        curveTable[175] = 0xffffffc5;
        curveTable[176] = 0xffffffc6;
        curveTable[177] = 0xffffffc7;
        curveTable[178] = 0xffffffc8;
        curveTable[179] = 0xffffffc9;
        curveTable[180] = 0xffffffc9;
        curveTable[181] = 0xffffffca;
        curveTable[182] = 0xffffffcb;
        curveTable[183] = 0xffffffcc;
        curveTable[184] = 0xffffffcc;
        curveTable[185] = 0xffffffcd;
        curveTable[186] = 0xffffffce;
        curveTable[187] = 0xffffffcf;
        curveTable[188] = 0xffffffcf;
        curveTable[189] = 0xffffffd0;
        curveTable[190] = 0xffffffd1;
        curveTable[191] = 0xffffffd1;
        curveTable[192] = 0xffffffd2;
        curveTable[193] = 0xffffffd3;
        curveTable[194] = 0xffffffd4;
        curveTable[195] = 0xffffffd4;
        curveTable[196] = 0xffffffd5;
        curveTable[197] = 0xffffffd6;
        curveTable[198] = 0xffffffd7;
        curveTable[199] = 0xffffffd7;
        curveTable[200] = 0xffffffd8;
        curveTable[201] = 0xffffffd9;
        curveTable[202] = 0xffffffda;
        curveTable[203] = 0xffffffda;
        curveTable[204] = 0xffffffdb;
        curveTable[205] = 0xffffffdc;
        curveTable[206] = 0xffffffdc;
        curveTable[207] = 0xffffffdd;
        curveTable[208] = 0xffffffde;
        curveTable[209] = 0xffffffde;
        curveTable[210] = 0xffffffdf;
        curveTable[211] = 0xffffffe0;
        curveTable[212] = 0xffffffe1;
        curveTable[213] = 0xffffffe1;
        curveTable[214] = 0xffffffe2;
        curveTable[215] = 0xffffffe3;
        curveTable[216] = 0xffffffe3;
        curveTable[217] = 0xffffffe4;
        curveTable[218] = 0xffffffe5;
        curveTable[219] = 0xffffffe6;
        curveTable[220] = 0xffffffe6;
        curveTable[221] = 0xffffffe7;
        curveTable[222] = 0xffffffe8;
        curveTable[223] = 0xffffffe8;
        curveTable[224] = 0xffffffe9;
        curveTable[225] = 0xffffffea;
        curveTable[226] = 0xffffffea;
        curveTable[227] = 0xffffffeb;
        curveTable[228] = 0xffffffec;
        curveTable[229] = 0xffffffed;
        curveTable[230] = 0xffffffed;
        curveTable[231] = 0xffffffee;
        curveTable[232] = 0xffffffef;
        curveTable[233] = 0xffffffef;
        curveTable[234] = 0xfffffff0;
        curveTable[235] = 0xfffffff1;
        curveTable[236] = 0xfffffff1;
        curveTable[237] = 0xfffffff2;
        curveTable[238] = 0xfffffff3;
        curveTable[239] = 0xfffffff4;
        curveTable[240] = 0xfffffff4;
        curveTable[241] = 0xfffffff5;
        curveTable[242] = 0xfffffff6;
        curveTable[243] = 0xfffffff6;
        curveTable[244] = 0xfffffff7;
        curveTable[245] = 0xfffffff8;
        curveTable[246] = 0xfffffff9;
        curveTable[247] = 0xfffffff9;
        curveTable[248] = 0xfffffffa;
        curveTable[249] = 0xfffffffb;
        curveTable[250] = 0xfffffffb;
        curveTable[251] = 0xfffffffc;
        curveTable[252] = 0xfffffffd;
        curveTable[253] = 0xfffffffe;
        curveTable[254] = 0xfffffffe;
        curveTable[255] = 0xffffffff;
    }

    /**
     * Direct, native-order buffers, as glVertexAttribPointer with a client-side Buffer needs;
     * passes read them from position 0, which is why each pass rewinds them before use.
     */
    private final FloatBuffer vertexBuffer;
    /**
     * Texture coordinates for every pass after the first; the first pass uses the caller's buffers
     * instead.
     */
    private final FloatBuffer flippedTexBuffer;
    /**
     * Filled from fullRectVertices; positions for the copy, blur, mixing and screen passes.
     */
    private final FloatBuffer fullVertexBuffer;

    public BeautyFilter() {
        // Delegates with 1.2.
        this(1.2f);
    }

    /**
     * Apart from the superclass call, no GL call is made here; GL objects are created later, in
     * onInit and onOutputSizeChanged, on the thread holding the context.
     */
    public BeautyFilter(float contrast) {
        super(vertexShader, mainShaderSource);
        this.contrast = 1.2f;
        this.strength = 1.0f;
        this.red = 1.0f;
        this.bright = 1.0f;
        // length << 2 is the byte count at 4 bytes per float; put followed by position(0) rewinds
        // so GL reads from the first element.
        this.vertexBuffer = ByteBuffer.allocateDirect(TextureUtils.TEXTURE_NORMAL.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(TextureUtils.TEXTURE_NORMAL).position(0);
        // Coordinates for Rotation.NORMAL with the last flag set, used by every internal pass in
        // onDraw.
        float[] textureCoords = TextureUtils.getTextureCoords(Rotation.NORMAL, false, true);
        this.flippedTexBuffer = ByteBuffer.allocateDirect(textureCoords.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.flippedTexBuffer.put(textureCoords).position(0);
        this.fullVertexBuffer = ByteBuffer.allocateDirect(fullRectVertices.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.fullVertexBuffer.put(fullRectVertices).position(0);
    }

    /**
     * Deletes the textures, then the framebuffers, and nulls each array; the null checks make a
     * second call, or a call before any buffers exist, do nothing.
     */
    private void releaseFrameBuffers() {
        if (this.frameTextures != null) {
            GLES20.glDeleteTextures(this.frameTextures.length, this.frameTextures, 0);
            this.frameTextures = null;
        }
        if (this.frameBuffers != null) {
            GLES20.glDeleteFramebuffers(this.frameBuffers.length, this.frameBuffers, 0);
            this.frameBuffers = null;
        }
    }

    // Buffers 0 and 4 use the large size, buffers 1 to 3 the small blur size
    private void createFrameBuffers() {
        // Runs on every size change, deleting the old objects first so a resize doesn't leave the
        // previous five textures allocated. For a 1280x720 output the landscape branch gives large
        // 800x450 and small 500x281 (720*500/1280 = 281.25, truncated); a 720x1280 output gives
        // 450x800 and 281x500.
        if (this.frameBuffers != null) {
            releaseFrameBuffers();
        }
        this.frameBuffers = new int[5];
        this.frameTextures = new int[5];
        // getOutputWidth and getOutputHeight report the size the superclass stored in
        // onOutputSizeChanged just before this call.
        this.previewWidth = getOutputWidth();
        this.previewHeight = getOutputHeight();
        // Scales the longer side to 800 or 500 and keeps the aspect ratio by integer division; a
        // square output takes this branch, and a 0x0 output would divide by zero and throw
        // ArithmeticException.
        if (this.previewWidth >= this.previewHeight) {
            this.largeWidth = 800;
            this.largeHeight = (this.previewHeight * 800) / this.previewWidth;
            this.smallWidth = 500;
            this.smallHeight = (this.previewHeight * 500) / this.previewWidth;
        } else {
            this.largeHeight = 800;
            this.largeWidth = (this.previewWidth * 800) / this.previewHeight;
            this.smallHeight = 500;
            this.smallWidth = (this.previewWidth * 500) / this.previewHeight;
        }
        // Each of the five slots repeats one recipe: generate a framebuffer and a texture into
        // index i, allocate empty RGBA storage (null data) at the slot's size, set filtering and
        // wrapping, and attach the texture as color attachment 0. In OpenGL ES 2.0 a
        // non-power-of-two texture such as 800x450 is only complete with CLAMP_TO_EDGE and a
        // non-mipmap min filter, which these parameters provide.
        GLES20.glGenFramebuffers(1, this.frameBuffers, 0);
        GLES20.glGenTextures(1, this.frameTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.largeWidth, this.largeHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.frameTextures[0], 0);
        // Slot 1, small size: receives the copy of buffer 0.
        GLES20.glGenFramebuffers(1, this.frameBuffers, 1);
        GLES20.glGenTextures(1, this.frameTextures, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.smallWidth, this.smallHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.frameTextures[1], 0);
        // Slot 2, small size: holds the output of the x-offset pass.
        GLES20.glGenFramebuffers(1, this.frameBuffers, 2);
        GLES20.glGenTextures(1, this.frameTextures, 2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[2]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.smallWidth, this.smallHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[2]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.frameTextures[2], 0);
        // Slot 3, small size: holds the output of the y-offset pass, bound as textureGauss in the
        // mixing pass.
        GLES20.glGenFramebuffers(1, this.frameBuffers, 3);
        GLES20.glGenTextures(1, this.frameTextures, 3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[3]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.smallWidth, this.smallHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[3]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.frameTextures[3], 0);
        // Slot 4, large size: the mixing output that the last pass draws to the default
        // framebuffer.
        GLES20.glGenFramebuffers(1, this.frameBuffers, 4);
        GLES20.glGenTextures(1, this.frameTextures, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[4]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.largeWidth, this.largeHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[4]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.frameTextures[4], 0);
        // Unbinding returns drawing to the default framebuffer, so drawing done after this call
        // doesn't land in slot 4.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the three auxiliary programs only; the inherited programId is not touched here.
     */
    private void releasePrograms() {
        GLES20.glDeleteProgram(this.downsampleProgram);
        GLES20.glDeleteProgram(this.copyProgram);
        GLES20.glDeleteProgram(this.blurProgram);
    }

    /**
     * Needs a current GL context and an already linked programId, since the first six lookups
     * query it; onInit performs the same lookups and program creation inline.
     */
    private void initPrograms() {
        this.gaussTextureLoc = GLES20.glGetUniformLocation(programId, "textureGauss");
        this.curveTextureLoc = GLES20.glGetUniformLocation(programId, "textureCurve");
        this.strengthLoc = GLES20.glGetUniformLocation(programId, "strength");
        this.redLoc = GLES20.glGetUniformLocation(programId, "red");
        this.brightLoc = GLES20.glGetUniformLocation(programId, "bright");
        this.tableTextureLoc = GLES20.glGetUniformLocation(programId, "textureTable");
        // This program pairs vertexShader with the inherited fragmentShader field, not with one of
        // the three sources fetched above.
        this.downsampleProgram = ProgramUtils.createProgram(vertexShader, fragmentShader);
        this.positionLoc = GLES20.glGetAttribLocation(this.downsampleProgram, "position");
        this.downsampleInputLoc = GLES20.glGetUniformLocation(this.downsampleProgram, "inputImageTexture");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.downsampleProgram, "inputTextureCoordinate");
        this.copyProgram = ProgramUtils.createProgram(vertexShader, passShaderSource);
        this.copyPositionLoc = GLES20.glGetAttribLocation(this.copyProgram, "position");
        this.copyInputLoc = GLES20.glGetUniformLocation(this.copyProgram, "inputImageTexture");
        this.copyTexCoordLoc = GLES20.glGetAttribLocation(this.copyProgram, "inputTextureCoordinate");
        this.blurProgram = ProgramUtils.createProgram(vertexShader, blurShaderSource);
        this.blurPositionLoc = GLES20.glGetAttribLocation(this.blurProgram, "position");
        this.videoTextureLoc = GLES20.glGetUniformLocation(this.blurProgram, "textureVideo");
        this.blurTexCoordLoc = GLES20.glGetAttribLocation(this.blurProgram, "inputTextureCoordinate");
        this.offsetLoc = GLES20.glGetUniformLocation(this.blurProgram, "Offset");
    }

    @Override
    public final void onInit() {
        // Two 256-byte heap buffers, one per lookup texture; a row of 256 one-byte luminance
        // texels is a multiple of the default GL_UNPACK_ALIGNMENT of 4, so no row padding is
        // expected.
        ByteBuffer curveData = ByteBuffer.allocate(256);
        ByteBuffer tableData = ByteBuffer.allocate(256);
        // The relative put leaves the position at 256; rewinding to 0 makes the upload read the
        // table from its start.
        curveData.put(curveTable).position(0);
        // Called first so programId exists before the uniform lookups on it below.
        super.onInit();
        this.gaussTextureLoc = GLES20.glGetUniformLocation(programId, "textureGauss");
        this.curveTextureLoc = GLES20.glGetUniformLocation(programId, "textureCurve");
        this.strengthLoc = GLES20.glGetUniformLocation(programId, "strength");
        this.redLoc = GLES20.glGetUniformLocation(programId, "red");
        this.brightLoc = GLES20.glGetUniformLocation(programId, "bright");
        this.tableTextureLoc = GLES20.glGetUniformLocation(programId, "textureTable");
        // Program creation needs the GL context that onInit runs on; these three handles are
        // deleted again in onDestroy.
        this.downsampleProgram = ProgramUtils.createProgram(vertexShader, fragmentShader);
        this.positionLoc = GLES20.glGetAttribLocation(this.downsampleProgram, "position");
        this.downsampleInputLoc = GLES20.glGetUniformLocation(this.downsampleProgram, "inputImageTexture");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.downsampleProgram, "inputTextureCoordinate");
        this.copyProgram = ProgramUtils.createProgram(vertexShader, passShaderSource);
        this.copyPositionLoc = GLES20.glGetAttribLocation(this.copyProgram, "position");
        this.copyInputLoc = GLES20.glGetUniformLocation(this.copyProgram, "inputImageTexture");
        this.copyTexCoordLoc = GLES20.glGetAttribLocation(this.copyProgram, "inputTextureCoordinate");
        this.blurProgram = ProgramUtils.createProgram(vertexShader, blurShaderSource);
        this.blurPositionLoc = GLES20.glGetAttribLocation(this.blurProgram, "position");
        this.videoTextureLoc = GLES20.glGetUniformLocation(this.blurProgram, "textureVideo");
        this.blurTexCoordLoc = GLES20.glGetAttribLocation(this.blurProgram, "inputTextureCoordinate");
        this.offsetLoc = GLES20.glGetUniformLocation(this.blurProgram, "Offset");
        // Slot 0 gets curveTable and slot 1 the computed table, both 256x1 luminance textures;
        // linear filtering gives the shader values interpolated between adjacent entries, and
        // clamping keeps lookups near 0 or 1 from wrapping to the other end.
        this.curveTextures = new int[2];
        GLES20.glGenTextures(1, this.curveTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.curveTextures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploaded while curveTextures[0] is still bound, so the data goes into that texture.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, 256, 1, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, curveData);
        GLES20.glGenTextures(1, this.curveTextures, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.curveTextures[1]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Gamma table with exponent 0.88
        for (int i = 0; i < 256; i++) {
            // The absolute put(i, ...) leaves the buffer position at 0, so no rewind is needed
            // before the upload. Example: i = 128 gives 255 * (128/255)^0.88 ≈ 139.04, truncated
            // to 139; the byte cast stores -117, which GL_UNSIGNED_BYTE reads back as 139. The
            // endpoints map 0 to 0 and 255 to 255.
            tableData.put(i, (byte) ((int) (255.0d * Math.pow(((double) i) / 255.0d, 0.88d))));
        }
        // Goes into curveTextures[1], the texture bound at the start of this block, which stays
        // bound when onInit returns.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, 256, 1, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, tableData);
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        // The superclass call comes first so getOutputWidth and getOutputHeight already report the
        // new size when createFrameBuffers reads them.
        super.onOutputSizeChanged(width, height);
        createFrameBuffers();
    }

    /**
     * Does nothing; all per-frame GL work happens in onDraw.
     */
    @Override
    public final void onPrepare() {
    }

    /**
     * Example: contrast 1.2 gives strength 0.6. setFloat(0, ...) hands the value to the superclass
     * under slot 0, while the strength copy is what the mixing pass uploads.
     */
    private void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(0, this.contrast);
        this.strength = (float) (this.contrast / 2.0d);
    }

    /**
     * Stored without clamping and uploaded as the strength uniform on the next onDraw.
     */
    public final void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * Logs each call at error level with an empty tag, then stores the value that onDraw sends as
     * the red uniform.
     */
    public final void setRed(float red) {
        Log.e("", "red:" + red);
        this.red = red;
    }

    /**
     * Same pattern as setRed, feeding the bright uniform.
     */
    public final void setBright(float bright) {
        Log.e("", "bright:" + bright);
        this.bright = bright;
    }

    @Override
    public final void onDestroy() {
        // Frees this class's GL objects before the superclass teardown; like all GL deletes it has
        // to run on the thread whose context created them.
        releaseFrameBuffers();
        GLES20.glDeleteProgram(this.downsampleProgram);
        GLES20.glDeleteProgram(this.copyProgram);
        GLES20.glDeleteProgram(this.blurProgram);
        // curveTextures becomes null afterwards, so onInit has to run again before another draw.
        GLES20.glDeleteTextures(this.curveTextures.length, this.curveTextures, 0);
        this.curveTextures = null;
        super.onDestroy();
    }

    /**
     * Standalone form of the first step of onDraw: draws the input into buffer 0 at the large
     * size. With textureId -1 nothing is bound here, so the draw samples whatever texture unit 0
     * already holds.
     */
    private void renderDownsample(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[0]);
        GLES20.glViewport(0, 0, this.largeWidth, this.largeHeight);
        GLES20.glUseProgram(this.downsampleProgram);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Rewinding matters because glVertexAttribPointer reads from the buffer's current
        // position.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The input is an external OES texture and is bound to that target, not to
            // GL_TEXTURE_2D.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(this.downsampleInputLoc, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLoc);
        GLES20.glDisableVertexAttribArray(this.texCoordLoc);
        // Unbinding the framebuffer sends later drawing back to the default target.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Standalone form of the copy step: buffer 0's texture drawn into buffer 1 at the small size,
     * using the caller's quad and coordinates.
     */
    private void renderCopyPass(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[1]);
        GLES20.glViewport(0, 0, this.smallWidth, this.smallHeight);
        GLES20.glUseProgram(this.copyProgram);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.copyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.copyPositionLoc);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.copyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.copyTexCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[0]);
        GLES20.glUniform1i(this.copyInputLoc, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.copyPositionLoc);
        GLES20.glDisableVertexAttribArray(this.copyTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * One blur-program pass from inputTexture into frameBuffer; the caller sets direction through
     * offset, a two-float step sent as the Offset vec2. The target must be a small-size buffer,
     * since the viewport is always smallWidth x smallHeight.
     */
    private void renderBlurPass(FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float[] offset, int frameBuffer, int inputTexture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, this.smallWidth, this.smallHeight);
        GLES20.glUseProgram(this.blurProgram);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.blurPositionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.blurPositionLoc);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.blurTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.blurTexCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(this.videoTextureLoc, 0);
        // A count of 1 reads a single vec2 from offset[0] and offset[1].
        GLES20.glUniform2fv(this.offsetLoc, 1, offset, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.blurPositionLoc);
        GLES20.glDisableVertexAttribArray(this.blurTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Standalone form of the mixing step. Units: 0 holds buffer 0's texture, 1 buffer 3's texture,
     * 2 the curve lookup and 3 the computed table; the three floats are sent on every call. Buffer
     * 4 stays bound afterwards, so the next pass has to bind its own target.
     */
    private void renderBeautyPass(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[4]);
        GLES20.glViewport(0, 0, this.largeWidth, this.largeHeight);
        GLES20.glUseProgram(programId);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.beautyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.beautyPositionLoc);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.beautyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.beautyTexCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[0]);
        GLES20.glUniform1i(this.beautyInputLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[3]);
        GLES20.glUniform1i(this.gaussTextureLoc, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.curveTextures[0]);
        GLES20.glUniform1i(this.curveTextureLoc, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.curveTextures[1]);
        GLES20.glUniform1i(this.tableTextureLoc, 3);
        GLES20.glUniform1f(this.strengthLoc, this.strength);
        GLES20.glUniform1f(this.redLoc, this.red);
        GLES20.glUniform1f(this.brightLoc, this.bright);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.beautyPositionLoc);
        GLES20.glDisableVertexAttribArray(this.beautyTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Draws buffer 4's texture onto the default framebuffer at the preview size with the copy
     * program.
     */
    private void renderToScreen(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, this.previewWidth, this.previewHeight);
        GLES20.glUseProgram(this.copyProgram);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.copyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.copyPositionLoc);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.copyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.copyTexCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[4]);
        GLES20.glUniform1i(this.copyInputLoc, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.copyPositionLoc);
        GLES20.glDisableVertexAttribArray(this.copyTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    // Downsample, copy, horizontal and vertical blur, beauty mix, then draw to screen
    @Override
    public final void onDraw(FloatBuffer cubeBuffer, int width, int height, FloatBuffer textureBuffer, int textureId) {
        // One-texel steps in the small buffers' texture space: with smallWidth 500 offsetH is
        // {0.002, 0}, and with smallHeight 281 offsetV is {0, about 0.00356}. They are built
        // before the isInitialized check, so they exist even on frames that draw nothing.
        float[] offsetH = new float[]{(float) (1.0d / this.smallWidth), 0.0f};
        float[] offsetV = new float[]{0.0f, (float) (1.0d / this.smallHeight)};
        // Before initialization the method returns without any GL call.
        if (isInitialized()) {
            // Step 1: the input is drawn into buffer 0 at the large size using the caller's vertex
            // and texture buffers; this is the only pass that reads them.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[0]);
            GLES20.glViewport(0, 0, this.largeWidth, this.largeHeight);
            GLES20.glUseProgram(this.downsampleProgram);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(this.positionLoc);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordLoc);
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(this.downsampleInputLoc, 0);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.positionLoc);
            GLES20.glDisableVertexAttribArray(this.texCoordLoc);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Step 2: buffer 0 is copied into buffer 1 at the small size; from here on every pass
            // uses the internal full quad and flippedTexBuffer.
            FloatBuffer copyCube = this.fullVertexBuffer;
            FloatBuffer copyTexture = this.flippedTexBuffer;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[1]);
            GLES20.glViewport(0, 0, this.smallWidth, this.smallHeight);
            GLES20.glUseProgram(this.copyProgram);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            copyCube.position(0);
            GLES20.glVertexAttribPointer(this.copyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, copyCube);
            GLES20.glEnableVertexAttribArray(this.copyPositionLoc);
            copyTexture.position(0);
            GLES20.glVertexAttribPointer(this.copyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, copyTexture);
            GLES20.glEnableVertexAttribArray(this.copyTexCoordLoc);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[0]);
            GLES20.glUniform1i(this.copyInputLoc, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.copyPositionLoc);
            GLES20.glDisableVertexAttribArray(this.copyTexCoordLoc);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Steps 3 and 4: Offset along x from buffer 1 into buffer 2, then along y from buffer
            // 2 into buffer 3; each pass reads only the previous pass's texture, so swapping them
            // changes which buffer holds which result.
            renderBlurPass(this.fullVertexBuffer, this.flippedTexBuffer, offsetH, this.frameBuffers[2], this.frameTextures[1]);
            renderBlurPass(this.fullVertexBuffer, this.flippedTexBuffer, offsetV, this.frameBuffers[3], this.frameTextures[2]);
            // Step 5: the inherited main program writes buffer 4 from buffer 0, buffer 3 and the
            // two lookup textures, with strength, red and bright read from the fields at this
            // moment.
            FloatBuffer beautyCube = this.fullVertexBuffer;
            FloatBuffer beautyTexture = this.flippedTexBuffer;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[4]);
            GLES20.glViewport(0, 0, this.largeWidth, this.largeHeight);
            GLES20.glUseProgram(programId);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            beautyCube.position(0);
            GLES20.glVertexAttribPointer(this.beautyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, beautyCube);
            GLES20.glEnableVertexAttribArray(this.beautyPositionLoc);
            beautyTexture.position(0);
            GLES20.glVertexAttribPointer(this.beautyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, beautyTexture);
            GLES20.glEnableVertexAttribArray(this.beautyTexCoordLoc);
            // Units 0 to 3 are tied to samplers by the glUniform1i calls; changing a unit here
            // without changing its sampler value feeds that sampler the wrong texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[0]);
            GLES20.glUniform1i(this.beautyInputLoc, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[3]);
            GLES20.glUniform1i(this.gaussTextureLoc, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.curveTextures[0]);
            GLES20.glUniform1i(this.curveTextureLoc, 2);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.curveTextures[1]);
            GLES20.glUniform1i(this.tableTextureLoc, 3);
            GLES20.glUniform1f(this.strengthLoc, this.strength);
            GLES20.glUniform1f(this.redLoc, this.red);
            GLES20.glUniform1f(this.brightLoc, this.bright);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.beautyPositionLoc);
            GLES20.glDisableVertexAttribArray(this.beautyTexCoordLoc);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Step 6: buffer 4's texture is stretched or shrunk from the large size to
            // previewWidth x previewHeight on the default framebuffer with the copy program.
            FloatBuffer screenCube = this.fullVertexBuffer;
            FloatBuffer screenTexture = this.flippedTexBuffer;
            // Binding 0 is what sends this pass to the default framebuffer, since buffer 4 is
            // still bound from step 5.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, this.previewWidth, this.previewHeight);
            GLES20.glUseProgram(this.copyProgram);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            screenCube.position(0);
            GLES20.glVertexAttribPointer(this.copyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, screenCube);
            GLES20.glEnableVertexAttribArray(this.copyPositionLoc);
            screenTexture.position(0);
            GLES20.glVertexAttribPointer(this.copyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, screenTexture);
            GLES20.glEnableVertexAttribArray(this.copyTexCoordLoc);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[4]);
            GLES20.glUniform1i(this.copyInputLoc, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.copyPositionLoc);
            GLES20.glDisableVertexAttribArray(this.copyTexCoordLoc);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
