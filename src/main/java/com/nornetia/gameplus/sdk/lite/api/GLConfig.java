/*
 * Public setters that copy SDK options into Assembly's static flags and switch the server
 * environment through EnvUtil.
 */
package com.nornetia.gameplus.sdk.lite.api;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.EnvUtil;

public class GLConfig {
    public static final int ENV_TEST = 0;
    public static final int ENV_RELEASE = 1;

    public static void setAutoLogin(boolean isAutoLogin) {
        Assembly.needAutoLogin = isAutoLogin;
    }

    public static void setShowWelcomeBack(boolean showWelcomeBack) {
        Assembly.supportShowWelcomeBack = showWelcomeBack;
    }

    public static void setEnvironment(int env) {
        // Values other than ENV_TEST and ENV_RELEASE are ignored and leave the environment
        // unchanged.
        if (env == ENV_TEST) {
            EnvUtil.setEnvQA();
        } else if (env == ENV_RELEASE) {
            EnvUtil.setEnvRelease();
        }
    }
}
