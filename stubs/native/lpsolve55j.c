/*
 * STAND-IN for lp_solve's Java native part (cusp90_lpsolve55j / lpsolve55j), which is not served:
 * JNI glue, for the lpsolve.LpSolve members that ILPScheduler calls only, onto Debian's lp_solve
 * library (liblpsolve55-dev), which does the work.
 */
#include <jni.h>
#include <stdint.h>
#include <lpsolve/lp_lib.h>

static lprec *lpOf(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    return (lprec *)(intptr_t)(*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "lp", "J"));
}

static void fail(JNIEnv *env, const char *what)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, "lpsolve/LpSolveException"), what);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_init(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jobject JNICALL Java_lpsolve_LpSolve_makeLp(JNIEnv *env, jclass cls, jint rows, jint columns)
{
    lprec *lp = make_lp(rows, columns);
    if (lp == NULL) {
        fail(env, "make_lp failed");
        return NULL;
    }
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong)(intptr_t)lp);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_deleteLp(JNIEnv *env, jobject self)
{
    lprec *lp = lpOf(env, self);
    if (lp != NULL) {
        delete_lp(lp);
        jclass cls = (*env)->GetObjectClass(env, self);
        (*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "lp", "J"), 0);
    }
}

JNIEXPORT jdouble JNICALL Java_lpsolve_LpSolve_timeElapsed(JNIEnv *env, jobject self)
{
    return time_elapsed(lpOf(env, self));
}

JNIEXPORT jboolean JNICALL Java_lpsolve_LpSolve_setAddRowmode(JNIEnv *env, jobject self, jboolean on)
{
    return set_add_rowmode(lpOf(env, self), on) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setMaxim(JNIEnv *env, jobject self)
{
    set_maxim(lpOf(env, self));
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setMinim(JNIEnv *env, jobject self)
{
    set_minim(lpOf(env, self));
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setVerbose(JNIEnv *env, jobject self, jint level)
{
    set_verbose(lpOf(env, self), level);
}

JNIEXPORT jint JNICALL Java_lpsolve_LpSolve_getNorigRows(JNIEnv *env, jobject self)
{
    return get_Norig_rows(lpOf(env, self));
}

JNIEXPORT jint JNICALL Java_lpsolve_LpSolve_getNorigColumns(JNIEnv *env, jobject self)
{
    return get_Norig_columns(lpOf(env, self));
}

JNIEXPORT jint JNICALL Java_lpsolve_LpSolve_solve(JNIEnv *env, jobject self)
{
    return solve(lpOf(env, self));
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setColName(JNIEnv *env, jobject self, jint column, jstring name)
{
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    unsigned char ok = set_col_name(lpOf(env, self), column, (char *)text);
    (*env)->ReleaseStringUTFChars(env, name, text);
    if (!ok)
        fail(env, "set_col_name failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setBounds(JNIEnv *env, jobject self, jint column, jdouble lower, jdouble upper)
{
    if (!set_bounds(lpOf(env, self), column, lower, upper))
        fail(env, "set_bounds failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setInt(JNIEnv *env, jobject self, jint column, jboolean on)
{
    if (!set_int(lpOf(env, self), column, on))
        fail(env, "set_int failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setBinary(JNIEnv *env, jobject self, jint column, jboolean on)
{
    if (!set_binary(lpOf(env, self), column, on))
        fail(env, "set_binary failed");
}

/* Runs f on the element arrays of values and (possibly null) indices. */
#define WITH_ARRAYS(values, indices, call, what)                                            \
    {                                                                                       \
        jdouble *v = (*env)->GetDoubleArrayElements(env, values, NULL);                     \
        jint *ix = indices != NULL ? (*env)->GetIntArrayElements(env, indices, NULL) : NULL; \
        unsigned char ok = call;                                                            \
        if (ix != NULL)                                                                     \
            (*env)->ReleaseIntArrayElements(env, indices, ix, JNI_ABORT);                   \
        (*env)->ReleaseDoubleArrayElements(env, values, v, JNI_ABORT);                      \
        if (!ok)                                                                            \
            fail(env, what);                                                                \
    }

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_addConstraintex(JNIEnv *env, jobject self, jint count,
    jdoubleArray row, jintArray colno, jint type, jdouble rh)
{
    WITH_ARRAYS(row, colno, add_constraintex(lpOf(env, self), count, v, (int *)ix, type, rh), "add_constraintex failed")
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_addColumnex(JNIEnv *env, jobject self, jint count,
    jdoubleArray column, jintArray rowno)
{
    WITH_ARRAYS(column, rowno, add_columnex(lpOf(env, self), count, v, (int *)ix), "add_columnex failed")
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setObjFnex(JNIEnv *env, jobject self, jint count,
    jdoubleArray row, jintArray colno)
{
    WITH_ARRAYS(row, colno, set_obj_fnex(lpOf(env, self), count, v, (int *)ix), "set_obj_fnex failed")
}

JNIEXPORT jdoubleArray JNICALL Java_lpsolve_LpSolve_getPtrVariables(JNIEnv *env, jobject self)
{
    lprec *lp = lpOf(env, self);
    REAL *values;
    if (!get_ptr_variables(lp, &values)) {
        fail(env, "get_ptr_variables failed");
        return NULL;
    }
    jint n = get_Ncolumns(lp);
    jdoubleArray result = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, result, 0, n, values);
    return result;
}
