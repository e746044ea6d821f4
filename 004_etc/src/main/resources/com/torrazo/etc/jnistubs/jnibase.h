// Base classes of the generated JNI stubs: MakeJniStubs copies this file as
// <prefix>jnibase.h beside <prefix>jnistubs.h, which includes it.
#ifndef __JNIBASE_H_INCLUDED
#define __JNIBASE_H_INCLUDED

#include <jni.h>
#include <cstdio>
#include <cstring>
#include <stdexcept>
#include <string>
#include <vector>

// A Java object held from C++ by a global reference (an enum constant or a
// class), and the JNI environment that all stubs use.
class jni_static
{
public:
    jobject m_object;

    jni_static() : m_object(NULL) {}
    bool is_init() const { return m_object != NULL; }
    // Holds the object by a global reference and deletes the local one.
    void connect(jobject object);

protected:
    static JNIEnv * s_env;
    // A copy (new char[]) of the string's UTF-8 characters, or NULL.
    static const char * string_from_java(jstring string_j);
};

// A Java class held from C++.
class jni_class : public jni_static
{
public:
    jclass get_class() const { return (jclass)m_object; }
};

// Base of the C++ wrapper of a Java object.
class jni_base : public jni_static
{
public:
    // Sets the JNI environment; each native method does this on entry.
    static void setup(JNIEnv * env) { s_env = env; }
    // Initialises every stubbed class and registers its native methods
    // (written in <prefix>jnistubs.cpp).
    static bool register_natives();
    // Drops the reference to the Java object and deletes this wrapper.
    virtual void release();

protected:
    jni_base(jobject object, bool weak);
    virtual ~jni_base() {}
    static void init_string();
    static jni_class s_string;

private:
    bool m_weak;
};

// A wrapper holding its Java object by a global reference until C++
// releases it. A wrapper released during a native method is deleted when the
// method returns (release_all), so it can still be used until then.
class jni_base_always_release : public jni_base
{
public:
    static void setup(JNIEnv * env) { jni_base::setup(env); }
    // Deletes the wrappers released since the last call.
    static void release_all();
    virtual void release() { s_released.push_back(this); }

protected:
    jni_base_always_release(jobject object) : jni_base(object, false) {}

private:
    static std::vector<jni_base_always_release *> s_released;
};

// A wrapper holding its Java object by a weak global reference, so the
// garbage collector can take the object; the Java finalizer then releases the
// wrapper through the method marked @JniFinalize.
class jni_base_gc_release : public jni_base
{
protected:
    jni_base_gc_release(jobject object) : jni_base(object, true) {}
};

#endif
