/*
 * MMNeuralNetwork.c - a stand-in for the activity core's native library (MMNeuralNetwork),
 * whose real version is a trained network that can't be had. It implements exactly the native
 * methods of com.galvevo.actimate.jniwrapper.BATCore and classifies two-second windows of
 * accelerometer samples with a plain rule on the magnitude sqrt(x*x + y*y + z*z):
 *   stddev > 1.5 m/s^2                            -> moving   (index 0)
 *   stddev < 0.15 m/s^2 and mean|z| > 0.9 * mean  -> inactive (index 8), lying flat, flag 0x400
 *   otherwise                                     -> sitting  (index 2), e.g. in a pocket
 * addValues returns 0 between windows; at the end of a window 0x800 | index (| 0x400 when the
 * reported index is inactive). When a window's class differs from the previous window's, that one
 * result also carries 0x200 with the new index in bits 16-23 while the low byte keeps the
 * previous class; the next window of the same class reports it plainly.
 * The app uses one core at a time, so the state is one static struct: the constructor resets it,
 * the destructor clears it.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#define WINDOW_MS 2000
#define MAX_SAMPLES 2048          /* a full buffer closes the window early */
#define MOVE_SD 1.5f              /* m/s^2 */
#define STILL_SD 0.15f            /* m/s^2 */
#define FLAT_Z_RATIO 0.9f
#define IDX_MOVING 0
#define IDX_SITTING 2
#define IDX_INACTIVE 8

static struct {
    int active;                   /* constructor called, destructor not yet */
    char workingDir[1024];
    int useHMM, useCache;
    int age, size, isFemale, powerConnected, displayOn;
    float weight;
    /* current window */
    int count, startMs;
    float mag[MAX_SAMPLES], z[MAX_SAMPLES];
    int t[MAX_SAMPLES];
    /* results of the last window */
    int prevClass;                /* -1 before the first window */
    float sampleRate, inputs[3], outputs[3], accuracy, maxInactivity;
    int durationMs, inactive, stepMs;
} S;

static float logistic(float v) { return 1.0f / (1.0f + expf(-v)); }

/* Time between the maxima of the last two runs above mean+sd (a run ends below the mean). */
static int stepDuration(float mean, float sd)
{
    int inRun = 0, runMax = -1, last = -1, before = -1;
    for (int i = 0; i < S.count; i++) {
        if (!inRun && S.mag[i] > mean + sd) { inRun = 1; runMax = i; }
        if (inRun && S.mag[i] > S.mag[runMax]) runMax = i;
        if (inRun && (S.mag[i] < mean || i == S.count - 1)) {
            inRun = 0; before = last; last = runMax;
        }
    }
    return before >= 0 ? S.t[last] - S.t[before] : 0;
}

/* Classifies the gathered window that ends at endMs and returns the result word. */
static int closeWindow(int endMs)
{
    float sum = 0, sumZ = 0, sq = 0;
    for (int i = 0; i < S.count; i++) { sum += S.mag[i]; sumZ += fabsf(S.z[i]); }
    float mean = sum / S.count;
    for (int i = 0; i < S.count; i++) sq += (S.mag[i] - mean) * (S.mag[i] - mean);
    float sd = sqrtf(sq / S.count);
    float zRatio = mean > 0 ? (sumZ / S.count) / mean : 0;

    int cls = sd > MOVE_SD ? IDX_MOVING
            : (sd < STILL_SD && zRatio > FLAT_Z_RATIO) ? IDX_INACTIVE : IDX_SITTING;

    /* Scores: moving from stddev, the rest split by a fuzzy "still and flat" (min of both). */
    float m = logistic((sd - MOVE_SD) / 0.3f);
    float q = fminf(logistic((STILL_SD - sd) / 0.03f), logistic((zRatio - FLAT_Z_RATIO) / 0.02f));
    S.outputs[0] = m;
    S.outputs[1] = (1 - m) * (1 - q);
    S.outputs[2] = (1 - m) * q;
    S.accuracy = S.outputs[cls == IDX_MOVING ? 0 : cls == IDX_SITTING ? 1 : 2];

    S.durationMs = endMs - S.startMs;
    S.sampleRate = S.durationMs > 0 ? S.count * 1000.0f / S.durationMs : 0;
    S.inputs[0] = mean; S.inputs[1] = sd; S.inputs[2] = zRatio;
    S.inactive = cls == IDX_INACTIVE;
    if (cls != IDX_MOVING && sd > S.maxInactivity) S.maxInactivity = sd;
    S.stepMs = cls == IDX_MOVING ? stepDuration(mean, sd) : 0;

    int result;
    if (S.prevClass >= 0 && S.prevClass != cls)
        result = 0x800 | 0x200 | (cls << 16) | S.prevClass;
    else
        result = 0x800 | cls;
    if ((result & 0xFF) == IDX_INACTIVE) result |= 0x400;
    S.prevClass = cls;
    S.count = 0;
    return result;
}

static void resetAll(void)
{
    memset(&S, 0, sizeof S);
    S.prevClass = -1;
}

JNIEXPORT void JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_constructor(JNIEnv *env,
        jobject self, jstring workingDir, jstring batPath, jboolean useHMM, jboolean useCache)
{
    (void) self; (void) batPath;  /* no network file to read */
    resetAll();
    if (workingDir != NULL) {
        const char *dir = (*env)->GetStringUTFChars(env, workingDir, NULL);
        if (dir != NULL) {
            snprintf(S.workingDir, sizeof S.workingDir, "%s", dir);
            (*env)->ReleaseStringUTFChars(env, workingDir, dir);
        }
    }
    S.useHMM = useHMM; S.useCache = useCache;
    S.displayOn = 1;
    S.active = 1;
}

JNIEXPORT void JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_destructor(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    resetAll();
}

JNIEXPORT jint JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_addValues(JNIEnv *env, jobject self,
        jfloat x, jfloat y, jfloat z, jint timeMs)
{
    (void) env; (void) self;
    if (!S.active) return 0;
    int result = 0;
    if (S.count > 0 && timeMs < S.t[S.count - 1]) {
        S.count = 0;                                   /* time went backwards: new window */
    } else if (S.count > 0 && (timeMs - S.startMs >= WINDOW_MS || S.count == MAX_SAMPLES)) {
        result = closeWindow(timeMs);
    }
    if (S.count == 0) S.startMs = timeMs;
    S.mag[S.count] = sqrtf(x * x + y * y + z * z);
    S.z[S.count] = z;
    S.t[S.count] = timeMs;
    S.count++;
    return result;
}

JNIEXPORT jfloat JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_getLastDetectedActivityAccuracy(JNIEnv *env, jobject self)
{ (void) env; (void) self; return S.accuracy; }

JNIEXPORT jfloat JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_getSampleRateCurrentSet(JNIEnv *env, jobject self)
{ (void) env; (void) self; return S.sampleRate; }

JNIEXPORT jint JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_getDurationCurrentSet(JNIEnv *env, jobject self)
{ (void) env; (void) self; return S.durationMs; }

static jfloatArray floats(JNIEnv *env, const float *values, int n)
{
    jfloatArray array = (*env)->NewFloatArray(env, n);
    if (array != NULL) (*env)->SetFloatArrayRegion(env, array, 0, n, values);
    return array;
}

/* Inputs of the last window: mean magnitude, its stddev, mean|z| / mean magnitude. */
JNIEXPORT jfloatArray JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_getNeuralInputsCurrentSet(JNIEnv *env, jobject self)
{ (void) self; return floats(env, S.inputs, 3); }

/* Scores of the last window for moving, sitting, inactive; they sum to 1. */
JNIEXPORT jfloatArray JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_getLastNNOutputs(JNIEnv *env, jobject self)
{ (void) self; return floats(env, S.outputs, 3); }

JNIEXPORT void JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_setPersonalData(JNIEnv *env, jobject self,
        jint age, jint size, jfloat weight, jboolean isFemale)
{ (void) env; (void) self; S.age = age; S.size = size; S.weight = weight; S.isFemale = isFemale; }

JNIEXPORT void JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_setPowerConnected(JNIEnv *env, jobject self, jboolean connected)
{ (void) env; (void) self; S.powerConnected = connected; }

JNIEXPORT void JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_setDisplayOn(JNIEnv *env, jobject self, jboolean displayOn)
{ (void) env; (void) self; S.displayOn = displayOn; }

JNIEXPORT jboolean JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_isPhoneInactive(JNIEnv *env, jobject self)
{ (void) env; (void) self; return S.inactive ? JNI_TRUE : JNI_FALSE; }

/* Largest magnitude stddev of any still (sitting or inactive) window since the constructor. */
JNIEXPORT jfloat JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_getMaxInactivityValue(JNIEnv *env, jobject self)
{ (void) env; (void) self; return S.maxInactivity; }

/* Drops the samples of the unfinished window; the next sample starts a new one. */
JNIEXPORT void JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_appGoesToSleep(JNIEnv *env, jobject self)
{ (void) env; (void) self; S.count = 0; }

/* Writes the settings and the last class as key=value lines to <workingDir>/state. */
JNIEXPORT void JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_saveState(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    if (!S.active || S.workingDir[0] == '\0') return;
    char path[1100];
    snprintf(path, sizeof path, "%s/state", S.workingDir);
    FILE *f = fopen(path, "w");
    if (f == NULL) return;
    fprintf(f, "age=%d\nsize=%d\nweight=%.1f\nisFemale=%d\npowerConnected=%d\ndisplayOn=%d\n"
            "lastClass=%d\nmaxInactivity=%.4f\n", S.age, S.size, S.weight, S.isFemale,
            S.powerConnected, S.displayOn, S.prevClass, S.maxInactivity);
    fclose(f);
}

/* Milliseconds between the last two magnitude peaks of the last window if it was moving, else 0. */
JNIEXPORT jint JNICALL Java_com_galvevo_actimate_jniwrapper_BATCore_getLastStepDuration(JNIEnv *env, jobject self)
{ (void) env; (void) self; return S.stepMs; }
