/*
 * Compile-time build switch. VERSION_TYPE is fixed to VERSION_RELEASE, so both checks return false
 * until the constant is edited and the app is rebuilt.
 */
package com.belvitec.fiberhome.util;

/**
 * 版本类型：决定连接测试、演示还是正式环境（见 CommonServer.init / Servers.init）
 */
public class VersionUtils {
    public static final int VERSION_DEV = 1;
    public static final int VERSION_DEMO = 2;
    public static final int VERSION_RELEASE = 3;

    /** 当前打包的版本类型 */
    public static final int VERSION_TYPE = VERSION_RELEASE;

    public static boolean isDevVersion() {
        return VERSION_TYPE == VERSION_DEV;
    }

    public static boolean isDemoVersion() {
        return VERSION_TYPE == VERSION_DEMO;
    }
}
