/*
 * STAND-IN for the native library cusp90_parser (the C++ front end, the licence check, the
 * encryption and the DLL generator of the installation), which is not here.
 *
 * - ParserLink.nativeParse hands every call on to the Java stand-in front end,
 *   com.torrazo.etc.cusp.edg.StandInFrontEnd.parse, and returns its result.
 * - CuspLicenseChecker.checkLicenseNative always refuses.
 * - The natives that would encrypt, decrypt or run a generator library report failure; they
 *   implement no coder.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_torrazo_etc_cusp_edg_ParserLink_nativeParse(
    JNIEnv *env, jobject self, jobjectArray parameters, jstring altCuspCpp, jstring cuspInclude,
    jobject parsedFile, jobject mode, jstring mainFunction)
{
    jclass frontEnd = (*env)->FindClass(env, "com/torrazo/etc/cusp/edg/StandInFrontEnd");
    if (frontEnd == NULL)
        return -1; /* the pending NoClassDefFoundError reaches the caller */
    jmethodID parse = (*env)->GetStaticMethodID(env, frontEnd, "parse",
        "(Lcom/torrazo/etc/cusp/edg/ParserLink;[Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Lcom/torrazo/etc/cusp/edg/ParsedFile;Lcom/torrazo/etc/cusp/edg/IParserLink$Mode;Ljava/lang/String;)I");
    if (parse == NULL)
        return -1;
    return (*env)->CallStaticIntMethod(env, frontEnd, parse, self, parameters, altCuspCpp, cuspInclude,
                                       parsedFile, mode, mainFunction);
}

JNIEXPORT jboolean JNICALL Java_com_torrazo_etc_cusp_encrypt_CuspLicenseChecker_checkLicenseNative(
    JNIEnv *env, jobject self)
{
    return JNI_FALSE; /* the licence stand-in always refuses */
}

JNIEXPORT jboolean JNICALL Java_com_torrazo_etc_cusp_encrypt_EncryptedFilterOutputStream_encryptFile(
    JNIEnv *env, jobject self, jbyteArray data, jobjectArray sourceNames)
{
    return JNI_FALSE; /* no encryption here */
}

JNIEXPORT jboolean JNICALL Java_com_torrazo_etc_cusp_encrypt_EncryptedFileOutputStream_writeEncryptedFile(
    JNIEnv *env, jobject self, jstring file, jbyteArray data, jobjectArray sourceNames)
{
    return JNI_FALSE; /* no encryption here */
}

JNIEXPORT jboolean JNICALL Java_com_torrazo_etc_cusp_encrypt_EncryptedFileInputStream_readEncryptedFile(
    JNIEnv *env, jobject self, jstring path)
{
    return JNI_FALSE; /* no decryption here */
}

JNIEXPORT jint JNICALL Java_com_torrazo_etc_cusp_dllgen_DllGenerator_generate(
    JNIEnv *env, jobject self, jstring dllPath, jstring outputName, jobjectArray generics)
{
    return 1; /* no generator library can be driven here */
}
