// Base classes of the generated JNI stubs: MakeJniStubs copies this file as
// <prefix>jnibase.cpp.
#include "jnibase.h"

JNIEnv * jni_static::s_env = NULL;
jni_class jni_base::s_string;
std::vector<jni_base_always_release *> jni_base_always_release::s_released;

void jni_static::connect(jobject object)
{
    m_object = s_env->NewGlobalRef(object);
    s_env->DeleteLocalRef(object);
}

const char * jni_static::string_from_java(jstring string_j)
{
    const char * chars = s_env->GetStringUTFChars(string_j, NULL);
    if (chars == NULL)
        return NULL;
    char * copy = new char[strlen(chars) + 1];
    strcpy(copy, chars);
    s_env->ReleaseStringUTFChars(string_j, chars);
    return copy;
}

jni_base::jni_base(jobject object, bool weak) : m_weak(weak)
{
    if (object != NULL)
        m_object = weak ? s_env->NewWeakGlobalRef(object) : s_env->NewGlobalRef(object);
}

void jni_base::release()
{
    if (m_object != NULL) {
        if (m_weak)
            s_env->DeleteWeakGlobalRef(m_object);
        else
            s_env->DeleteGlobalRef(m_object);
    }
    delete this;
}

void jni_base::init_string()
{
    if (!s_string.is_init())
        s_string.connect(s_env->FindClass("java/lang/String"));
}

void jni_base_always_release::release_all()
{
    std::vector<jni_base_always_release *> released;
    released.swap(s_released);
    for (size_t i = 0 ; i < released.size() ; i++)
        released[i]->jni_base::release();
}
