/*
 * Stand-in for the app's native librarian library (libandroid-librarian.so), which can't be had.
 * AndroidLibrarian loads it by fixed name and asks it for the name of the engine library that the
 * other classes load: here, the stand-in engine built from stubs/engine.c.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_seldenix_geekbench3_AndroidLibrarian_geekbenchLibraryName(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "benchcore");
}
