/*
 * The values that util/Env reads from native code. They are secrets kept out of the sources: each
 * one comes from the environment variable named after its Env field, or is "" when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring from_env(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_it_fendanex_mycity_util_Env_preferencesPassword(JNIEnv *env, jclass cls) {
    return from_env(env, "MYCITY_PREFERENCES_PASSWORD");
}

JNIEXPORT jstring JNICALL Java_it_fendanex_mycity_util_Env_clientId(JNIEnv *env, jclass cls) {
    return from_env(env, "MYCITY_OAUTH_CLIENT_ID");
}

JNIEXPORT jstring JNICALL Java_it_fendanex_mycity_util_Env_clientSecret(JNIEnv *env, jclass cls) {
    return from_env(env, "MYCITY_OAUTH_CLIENT_SECRET");
}

JNIEXPORT jstring JNICALL Java_it_fendanex_mycity_util_Env_tokenKey(JNIEnv *env, jclass cls) {
    return from_env(env, "MYCITY_OAUTH_TOKEN_KEY");
}

JNIEXPORT jstring JNICALL Java_it_fendanex_mycity_util_Env_googleApiKey(JNIEnv *env, jclass cls) {
    return from_env(env, "MYCITY_GOOGLE_API_KEY");
}
