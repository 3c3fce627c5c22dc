/*
 * oalsound2d: the native side of MainActivity. Each JNI method below is one of its 15
 * "native" declarations, carried out with OpenAL. Ids handed back to Java are OpenAL names;
 * 0 means failure.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <AL/al.h>
#include <AL/alc.h>

#define JNI(name) Java_mie_1u_mach_robot_oalsound2d_MainActivity_##name

static ALCdevice *device = NULL;
static ALCcontext *context = NULL;

JNIEXPORT jint JNICALL JNI(openalCreate)(JNIEnv *env, jobject thiz)
{
    device = alcOpenDevice(NULL);
    if (device == NULL)
        return 0;
    context = alcCreateContext(device, NULL);
    if (context == NULL || !alcMakeContextCurrent(context)) {
        if (context != NULL)
            alcDestroyContext(context);
        alcCloseDevice(device);
        context = NULL;
        device = NULL;
        return 0;
    }
    return 1;
}

JNIEXPORT void JNICALL JNI(openalDestroy)(JNIEnv *env, jobject thiz)
{
    alcMakeContextCurrent(NULL);
    if (context != NULL)
        alcDestroyContext(context);
    if (device != NULL)
        alcCloseDevice(device);
    context = NULL;
    device = NULL;
}

/* A new buffer holding the given PCM samples; 0 on failure. */
static ALuint makeBuffer(int channels, int bits, const void *data, int size, int rate)
{
    ALenum format;
    ALuint buffer = 0;
    if (context == NULL)
        return 0;
    if (channels == 1)
        format = bits == 8 ? AL_FORMAT_MONO8 : AL_FORMAT_MONO16;
    else
        format = bits == 8 ? AL_FORMAT_STEREO8 : AL_FORMAT_STEREO16;
    alGetError();
    alGenBuffers(1, &buffer);
    if (alGetError() != AL_NO_ERROR)
        return 0;
    alBufferData(buffer, format, data, size, rate);
    if (alGetError() != AL_NO_ERROR) {
        alDeleteBuffers(1, &buffer);
        return 0;
    }
    return buffer;
}

static unsigned le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long le32(const unsigned char *p) { return le16(p) | (unsigned long)le16(p + 2) << 16; }

/* Reads a RIFF/WAVE file of 8 or 16 bit PCM, mono or stereo, into a new buffer. */
JNIEXPORT jint JNICALL JNI(openalLoad)(JNIEnv *env, jobject thiz, jstring file)
{
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *fp = path != NULL ? fopen(path, "rb") : NULL;
    unsigned char *wav = NULL;
    long len = 0, pos = 12;
    int channels = 0, bits = 0, rate = 0, format = 0;
    ALuint buffer = 0;

    if (path != NULL)
        (*env)->ReleaseStringUTFChars(env, file, path);
    if (fp == NULL)
        return 0;
    if (fseek(fp, 0, SEEK_END) == 0 && (len = ftell(fp)) >= 12 && fseek(fp, 0, SEEK_SET) == 0
            && (wav = malloc(len)) != NULL && fread(wav, 1, len, fp) == (size_t)len
            && memcmp(wav, "RIFF", 4) == 0 && memcmp(wav + 8, "WAVE", 4) == 0) {
        while (pos + 8 <= len) {
            unsigned long size = le32(wav + pos + 4);
            const unsigned char *body = wav + pos + 8;
            if (size > (unsigned long)(len - pos - 8))
                size = len - pos - 8;
            if (memcmp(wav + pos, "fmt ", 4) == 0 && size >= 16) {
                format = le16(body);
                channels = le16(body + 2);
                rate = le32(body + 4);
                bits = le16(body + 14);
            } else if (memcmp(wav + pos, "data", 4) == 0) {
                if (format == 1 && (channels == 1 || channels == 2) && (bits == 8 || bits == 16)
                        && rate > 0)
                    buffer = makeBuffer(channels, bits, body, size - size % (channels * bits / 8), rate);
                break;
            }
            pos += 8 + size + (size & 1);
        }
    }
    free(wav);
    fclose(fp);
    return buffer;
}

/* A sine of freq Hz at amp percent of full scale, sampling Hz, 8 or 16 bits, for time seconds. */
JNIEXPORT jint JNICALL JNI(openalSinWave)(JNIEnv *env, jobject thiz, jint amp, jint freq,
        jint sampling, jint bits, jint time)
{
    long n = (long)sampling * time, i;
    int bytes = bits == 8 ? 1 : 2;
    unsigned char *data;
    ALuint buffer;

    if (n <= 0 || (bits != 8 && bits != 16) || (data = malloc(n * bytes)) == NULL)
        return 0;
    for (i = 0; i < n; i++) {
        double v = amp / 100.0 * sin(2 * M_PI * freq * i / sampling);
        if (bits == 8)
            data[i] = (unsigned char)(128 + lround(127 * v));
        else
            ((short *)data)[i] = (short)lround(32767 * v);
    }
    buffer = makeBuffer(1, bits, data, n * bytes, sampling);
    free(data);
    return buffer;
}

JNIEXPORT jint JNICALL JNI(openalCreateSource)(JNIEnv *env, jobject thiz, jint buffer)
{
    ALuint source = 0;
    if (context == NULL)
        return 0;
    alGetError();
    alGenSources(1, &source);
    if (alGetError() != AL_NO_ERROR)
        return 0;
    alSourcei(source, AL_BUFFER, buffer);
    if (alGetError() != AL_NO_ERROR) {
        alDeleteSources(1, &source);
        return 0;
    }
    return source;
}

JNIEXPORT void JNICALL JNI(openalPlay)(JNIEnv *env, jobject thiz, jint source, jint loop)
{
    alSourcei(source, AL_LOOPING, loop ? AL_TRUE : AL_FALSE);
    alSourcePlay(source);
}

JNIEXPORT void JNICALL JNI(openalStop)(JNIEnv *env, jobject thiz, jint source)
{
    alSourceStop(source);
}

JNIEXPORT jint JNICALL JNI(openalIsPlaying)(JNIEnv *env, jobject thiz, jint source)
{
    ALint state = AL_STOPPED;
    alGetSourcei(source, AL_SOURCE_STATE, &state);
    return state == AL_PLAYING;
}

JNIEXPORT void JNICALL JNI(openalReleaseSource)(JNIEnv *env, jobject thiz, jint source)
{
    ALuint name = source;
    alDeleteSources(1, &name);
}

JNIEXPORT void JNICALL JNI(openalReleaseBuffer)(JNIEnv *env, jobject thiz, jint buffer)
{
    ALuint name = buffer;
    alDeleteBuffers(1, &name);
}

JNIEXPORT void JNICALL JNI(openalSetSoundPos)(JNIEnv *env, jobject thiz, jint sound,
        jfloat x, jfloat y, jfloat z)
{
    alSource3f(sound, AL_POSITION, x, y, z);
}

JNIEXPORT void JNICALL JNI(openalSetListenerPos)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat z)
{
    alListener3f(AL_POSITION, x, y, z);
}

JNIEXPORT void JNICALL JNI(openalSetSoundVel)(JNIEnv *env, jobject thiz, jint sound,
        jfloat vx, jfloat vy, jfloat vz)
{
    alSource3f(sound, AL_VELOCITY, vx, vy, vz);
}

JNIEXPORT void JNICALL JNI(openalSetListenerVel)(JNIEnv *env, jobject thiz, jfloat vx, jfloat vy, jfloat vz)
{
    alListener3f(AL_VELOCITY, vx, vy, vz);
}

JNIEXPORT void JNICALL JNI(openalDopplerFactor)(JNIEnv *env, jobject thiz, jfloat v)
{
    alDopplerFactor(v);
}
