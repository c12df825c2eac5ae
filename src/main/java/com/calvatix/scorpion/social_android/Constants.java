/*
 * Holds a mutable launch flag, a user-status enum and two preference key strings.
 */
package com.calvatix.scorpion.social_android;

public class Constants {
    public enum UserStatus {
        newUser,
        notNewUser
    }

    public static Boolean firstLaunchFlag = true;

    public static String splashPreferenceName = "splashPreference";

    public static String firstLaunchKey = "isFirstLaunch";
}
