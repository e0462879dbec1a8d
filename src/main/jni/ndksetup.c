/*
 * ndksetup.c - native particle code behind TestView's natives
 * (com.calreza.TurdPolisher.android.TestView).
 *
 * Keeps a fixed pool of polish particles and sparkles in game units
 * (320 wide, y up), steps them each frame and draws them as textured,
 * coloured quads with OpenGL ES 1.x client arrays on the bound atlas.
 * Nothing is allocated after load; when the pool is full new particles
 * are dropped.
 */
#include <jni.h>
#include <GLES/gl.h>
#include <stdlib.h>
#include <time.h>

#define MAX_PARTICLES 256
#define VERTS_PER_QUAD 6
#define EMIT_COUNT 3
#define DRAG 2.0f           /* fraction of speed lost per second */

typedef struct {
    float x, y, vx, vy;     /* position and speed in game units */
    float size, grow;       /* quad edge length and its change per second */
    float life, maxLife;    /* seconds left and at spawn */
    unsigned char rgba[4];
} Particle;

static Particle pool[MAX_PARTICLES];
static int liveCount;

/* Static draw arrays for glDrawArrays(GL_TRIANGLES), six vertices per quad. */
static GLfloat vertices[MAX_PARTICLES * VERTS_PER_QUAD * 2];
static GLfloat texCoords[MAX_PARTICLES * VERTS_PER_QUAD * 2];
static GLubyte colors[MAX_PARTICLES * VERTS_PER_QUAD * 4];

/* Sprite: white disc at (1864, 8) size 64x64 in the 2048x2048 atlas. */
static float u0, u1, v0, v1;

static const unsigned char palette[4][4] = {
    { 255, 255, 255, 255 },  /* white */
    { 120, 200, 255, 255 },  /* light blue */
    { 255, 230, 120, 255 },  /* gold */
    { 255, 150, 200, 255 },  /* pink */
};

/* Uniform random float in [lo, hi). */
static float frand(float lo, float hi)
{
    return lo + (hi - lo) * ((float)rand() / ((float)RAND_MAX + 1.0f));
}

/* Returns a free particle slot, or NULL when the pool is full. */
static Particle *spawn(float x, float y, float life)
{
    Particle *p;
    if (liveCount >= MAX_PARTICLES)
        return NULL;
    p = &pool[liveCount++];
    p->x = x;
    p->y = y;
    p->life = p->maxLife = life;
    return p;
}

JNIEXPORT void JNICALL
Java_com_calreza_TurdPolisher_android_TestView_startup(JNIEnv *env, jobject obj)
{
    (void)env; (void)obj;
    liveCount = 0;
    srand((unsigned)time(NULL));
}

JNIEXPORT void JNICALL
Java_com_calreza_TurdPolisher_android_TestView_setupView(JNIEnv *env, jobject obj)
{
    int i;
    (void)env; (void)obj;
    u0 = 1864.0f / 2048.0f;
    u1 = 1928.0f / 2048.0f;
    v0 = 8.0f / 2048.0f;     /* t grows from the image top */
    v1 = 72.0f / 2048.0f;

    /* Texture coordinates are the same for every quad, so fill them once. */
    for (i = 0; i < MAX_PARTICLES; i++) {
        GLfloat *t = &texCoords[i * VERTS_PER_QUAD * 2];
        /* Triangles (bl, br, tl) and (tl, br, tr); top of quad = top of image. */
        t[0] = u0;  t[1] = v1;
        t[2] = u1;  t[3] = v1;
        t[4] = u0;  t[5] = v0;
        t[6] = u0;  t[7] = v0;
        t[8] = u1;  t[9] = v1;
        t[10] = u1; t[11] = v0;
    }
}

JNIEXPORT void JNICALL
Java_com_calreza_TurdPolisher_android_TestView_emit(JNIEnv *env, jobject obj,
                                                     jint color, jfloat startX, jfloat startY)
{
    int i, c = color % 4;
    (void)env; (void)obj;
    if (c < 0)
        c += 4;
    for (i = 0; i < EMIT_COUNT; i++) {
        Particle *p = spawn(startX, startY, frand(0.6f, 1.0f));
        if (!p)
            return;
        p->vx = frand(-60.0f, 60.0f);
        p->vy = frand(-60.0f, 60.0f);
        p->size = frand(8.0f, 16.0f);
        p->grow = -4.0f;
        p->rgba[0] = palette[c][0];
        p->rgba[1] = palette[c][1];
        p->rgba[2] = palette[c][2];
        p->rgba[3] = palette[c][3];
    }
}

JNIEXPORT void JNICALL
Java_com_calreza_TurdPolisher_android_TestView_sparkle(JNIEnv *env, jobject obj,
                                                        jfloat x, jfloat y)
{
    Particle *p = spawn(x, y, 0.5f);
    (void)env; (void)obj;
    if (!p)
        return;
    p->vx = p->vy = 0.0f;
    p->size = 4.0f;
    p->grow = 48.0f;        /* swells from a point as it fades */
    p->rgba[0] = 255;
    p->rgba[1] = 255;
    p->rgba[2] = 200;
    p->rgba[3] = 255;
}

JNIEXPORT void JNICALL
Java_com_calreza_TurdPolisher_android_TestView_frameUpdate(JNIEnv *env, jobject obj,
                                                            jfloat interval)
{
    int i = 0;
    float slow = 1.0f - DRAG * interval;
    (void)env; (void)obj;
    if (slow < 0.0f)
        slow = 0.0f;
    while (i < liveCount) {
        Particle *p = &pool[i];
        p->life -= interval;
        if (p->life <= 0.0f) {
            *p = pool[--liveCount];   /* retire: swap in the last one */
            continue;
        }
        p->x += p->vx * interval;
        p->y += p->vy * interval;
        p->vx *= slow;
        p->vy *= slow;
        p->size += p->grow * interval;
        if (p->size < 1.0f)
            p->size = 1.0f;
        i++;
    }
}

JNIEXPORT void JNICALL
Java_com_calreza_TurdPolisher_android_TestView_frameRender(JNIEnv *env, jobject obj)
{
    int i, k;
    (void)env; (void)obj;
    if (liveCount == 0)
        return;

    for (i = 0; i < liveCount; i++) {
        const Particle *p = &pool[i];
        GLfloat *v = &vertices[i * VERTS_PER_QUAD * 2];
        GLubyte *c = &colors[i * VERTS_PER_QUAD * 4];
        float h = p->size * 0.5f;
        float l = p->x - h, r = p->x + h, b = p->y - h, t = p->y + h;
        float fade = p->life / p->maxLife;
        /* Blending is GL_ONE, GL_ONE_MINUS_SRC_ALPHA, so premultiply. */
        float a = p->rgba[3] * fade;
        GLubyte rgba[4];
        rgba[0] = (GLubyte)(p->rgba[0] * a / 255.0f);
        rgba[1] = (GLubyte)(p->rgba[1] * a / 255.0f);
        rgba[2] = (GLubyte)(p->rgba[2] * a / 255.0f);
        rgba[3] = (GLubyte)a;

        v[0] = l;  v[1] = b;
        v[2] = r;  v[3] = b;
        v[4] = l;  v[5] = t;
        v[6] = l;  v[7] = t;
        v[8] = r;  v[9] = b;
        v[10] = r; v[11] = t;
        for (k = 0; k < VERTS_PER_QUAD * 4; k++)
            c[k] = rgba[k & 3];
    }

    /* Colour array for this draw only; vertex/texcoord arrays and
       GL_TEXTURE_2D are already enabled by the Java renderer. */
    glEnableClientState(GL_COLOR_ARRAY);
    glVertexPointer(2, GL_FLOAT, 0, vertices);
    glTexCoordPointer(2, GL_FLOAT, 0, texCoords);
    glColorPointer(4, GL_UNSIGNED_BYTE, 0, colors);
    glDrawArrays(GL_TRIANGLES, 0, liveCount * VERTS_PER_QUAD);
    glDisableClientState(GL_COLOR_ARRAY);
    glColor4f(1.0f, 1.0f, 1.0f, 1.0f);   /* current colour is undefined after a colour-array draw */
}
