/*
 * Holds fixed contact and social-media addresses and reads build values by reflection from a
 * BuildConfig class in another package, so code here can see flags defined by the app that hosts
 * it. APP_FLAVOR and APP_DEBUG are read once when the class loads. isLogEnabled reads its field
 * again on every call.
 */
package com.zennedex.therappylib;

import java.lang.reflect.Field;

/**
 * The global configuration for the app
 *
 */
public class GlobalConfig {
    public static final String EMAIL = "support@appmaker.example";

    public static final String WEBSITE_URL = "https://appmaker.example/";

    public static final String CONTACT_WITH_US_URL = "https://www.appmaker.example/contact";

    public static final String NEWS_LETTER_URL = "https://appmaker.example/newsletter/";

    public static final String OTHER_APPS_URL = "https://appmaker.example/apps";

    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static final String FACEBOOK_URL = "https://www.facebook.com/appmaker";
    public static final String INSTAGRAM_URL = "https://instagram.com/appmaker";

    public static final String FACEBOOK_PROFILE_PAGE_URL = "fb://page/";
    public static final String INSTAGRAM_PROFILE_URL = "instagram://user?username=appmaker";

    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";

    /**
     * Evaluated once at class load; null if the field lookup fails.
     */
    public static final String APP_FLAVOR = (String) getBuildConfigValue("FLAVOR");

    public static final Boolean APP_DEBUG = (Boolean) getBuildConfigValue("DEBUG");

    public static boolean isLogEnabled(){
        Boolean logEnabled = (Boolean) getBuildConfigValue("logEnabled");
        // A missing or unreadable logEnabled field counts as enabled, so logging stays on unless
        // the build defines it as false.
        return (logEnabled == null) ? true : logEnabled;
    }

    /**
     * Reads a public static field by name, which is why field.get is passed null. Each of the
     * three caught failures is printed and turns into a null result, so callers must expect null;
     * a field of another type makes the caller's cast throw.
     */
    public static Object getBuildConfigValue(String fieldName) {
        try {
            Class cl = Class.forName("com.zennedex.languagetherappy.BuildConfig");
            Field field = cl.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
