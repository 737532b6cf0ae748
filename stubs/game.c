/*
 * Stand-in for the game's native engine library, libgame.so, which is no part of this project.
 * It implements the natives that the Java layer calls; each prints its name and arguments on one
 * line. GameActivityTest.lastEngineCall gives the tests the last such line.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static char line[4096];
static size_t length;

static void add(const char *format, ...)
{
	va_list args;
	va_start(args, format);
	length += vsnprintf(line + length, sizeof line - length, format, args);
	va_end(args);
	if (length >= sizeof line)
		length = sizeof line - 1;
}

static void addString(JNIEnv *env, jstring value)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	add(" [%s]", chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void say(void)
{
	printf("%s\n", line);
	fflush(stdout);
	length = 0;
}

JNIEXPORT void JNICALL Java_com_ixtaren_GameRender_InitPaths(JNIEnv *env, jclass type,
		jstring apkPath, jstring filesPath, jstring path, jstring appName, jstring packageVersion,
		jstring deviceID, jboolean isSupportEs2, jstring osVersion, jstring modelName,
		jint channelId, jstring deviceName, jstring IMEI, jstring phoneNumber,
		jlong installTimeStamp)
{
	add("InitPaths");
	addString(env, apkPath);
	addString(env, filesPath);
	addString(env, path);
	addString(env, appName);
	addString(env, packageVersion);
	addString(env, deviceID);
	add(" [%d]", isSupportEs2);
	addString(env, osVersion);
	addString(env, modelName);
	add(" [%d]", channelId);
	addString(env, deviceName);
	addString(env, IMEI);
	addString(env, phoneNumber);
	add(" [%lld]", (long long) installTimeStamp);
	say();
}

JNIEXPORT void JNICALL Java_com_ixtaren_GameActivity_okPressed(JNIEnv *env, jclass type, jint tag)
{
	add("okPressed [%d]", tag);
	say();
}

JNIEXPORT void JNICALL Java_com_ixtaren_GameActivity_cancelPressed(JNIEnv *env, jclass type,
		jint tag)
{
	add("cancelPressed [%d]", tag);
	say();
}

JNIEXPORT void JNICALL Java_com_ixtaren_GameActivity_nativeOnOBBMainFileUnzipping(JNIEnv *env,
		jclass type, jint unzipCount, jint zipFileCount)
{
	add("nativeOnOBBMainFileUnzipping [%d] [%d]", unzipCount, zipFileCount);
	say();
}

JNIEXPORT jstring JNICALL Java_com_ixtaren_GameActivityTest_lastEngineCall(JNIEnv *env,
		jclass type)
{
	return (*env)->NewStringUTF(env, line);
}
