/*
 * Stand-in for the app's own native library "native-lib" (loaded by jni/JNI.java).
 * The real library hides the app's server addresses; nothing of it is decoded here.
 * Each native call returns the value of its own environment variable (empty when unset),
 * so a run points the app at a server on this machine. The key argument is not used.
 */
#include <jni.h>
#include <stdlib.h>

#define SETTING(name, variable)                                                        \
    JNIEXPORT jstring JNICALL Java_com_Miteren_TheMiteRen_jni_JNI_##name(              \
            JNIEnv *env, jobject self, jstring key) {                                  \
        const char *value = getenv(variable);                                          \
        return (*env)->NewStringUTF(env, value ? value : "");                          \
    }

SETTING(baseUrl, "MITEREN_BASE_URL")
SETTING(fBaseUrl, "MITEREN_FIRMWARE_URL")
SETTING(loginEndpoint, "MITEREN_LOGIN_ENDPOINT")
SETTING(signUpEndpoint, "MITEREN_SIGNUP_ENDPOINT")
SETTING(find, "MITEREN_FIND_ENDPOINT")
SETTING(devices, "MITEREN_DEVICES_ENDPOINT")
SETTING(insert, "MITEREN_INSERT_ENDPOINT")
SETTING(share, "MITEREN_SHARE_ENDPOINT")
SETTING(gps, "MITEREN_GPS_ENDPOINT")
SETTING(forgot, "MITEREN_FORGOT_ENDPOINT")
SETTING(owner, "MITEREN_OWNER_ENDPOINT")
SETTING(history, "MITEREN_HISTORY_ENDPOINT")
SETTING(device, "MITEREN_DEVICE_ENDPOINT")
SETTING(upgrade, "MITEREN_UPGRADE_ENDPOINT")
SETTING(domain, "MITEREN_DOMAIN")
