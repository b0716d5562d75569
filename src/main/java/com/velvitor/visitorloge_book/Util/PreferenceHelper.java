/*
 * Stores and reads app settings as key/value pairs, mostly through the static globalPreferences
 * object imported from the registration activity, so that object must be assigned before any
 * method here other than the two first-launch methods runs. Each getter supplies its own default
 * when a key is absent. Each setter saves with apply(), which updates the in-memory values at once
 * and writes to disk in the background. Numbers such as the timeout, camera setting, temperature
 * scale and temperature limit are kept as strings and parsed on every read.
 */
package com.velvitor.visitorloge_book.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import static com.velvitor.visitorloge_book.MainRegistrationActivity.globalPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreferenceHelper {
    /**
     * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public static void setAdminPasswordValidation(Boolean can) {
        globalPreferences.edit().putBoolean("AdminPasswordValidationKey", can).apply();
    }

    /**
     * Reads false until setAdminPasswordValidation has stored a value.
     */
    public static Boolean getAdminPasswordValidation() {
        return globalPreferences.getBoolean("AdminPasswordValidationKey", false);
    }

    public static void setAdminPassword(String password) {
        globalPreferences.edit().putString("AdminPasswordKey", password).apply();
    }

    /**
     * Returns an empty string when no password has been saved, so an unset password and an empty
     * one look the same to callers.
     */
    public static String getAdminPassword() {
        return globalPreferences.getString("AdminPasswordKey", "");
    }

    public static Boolean getInactivityVideoEnabled() {
        return globalPreferences.getBoolean("InactivityVideoEnabledKey", false);
    }

    /**
     * Parsed on each read: the default "30000" yields 30000, a stored "45000" yields 45000, and
     * non-numeric text throws NumberFormatException.
     */
    public static Integer getInactivityVideoTimeout() {
        return Integer.parseInt(globalPreferences.getString("InactivityTimeoutKey", "30000"));
    }

    public static void setInactivityVideo(String fn) {
        globalPreferences.edit().putString("InactivityVideoFilenameKey", fn).apply();
    }

    public static String getInactivityVideo() {
        return globalPreferences.getString("InactivityVideoFilenameKey", "");
    }

    public static void setCompanyName(String companyName) {
        globalPreferences.edit().putString("CompanyNameKey", companyName).apply();
    }

    public static String getCompanyName() {
        return globalPreferences.getString("CompanyNameKey", "");
    }

    /**
     * As with the other Boolean setters, a null argument fails when unboxed.
     */
    public static void setUseCustomLogo(Boolean useCustomLogo) {
        globalPreferences.edit().putBoolean("UseCustomLogoKey", useCustomLogo).apply();
    }

    public static Boolean getUseCustomLogo() {
        return globalPreferences.getBoolean("UseCustomLogoKey", false);
    }

    public static void setCompanyLogoFilename(String companyLogoFilename) {
        globalPreferences.edit().putString("CompanyLogoFilenameKey", companyLogoFilename).apply();
    }

    public static String getCompanyLogoFilename() {
        return globalPreferences.getString("CompanyLogoFilenameKey", "");
    }

    /**
     * The visitor fields differ in their defaults: last name, name, picture, company, department
     * and reason for visit default to required (true), and every other field defaults to optional
     * (false); every title defaults to an empty string.
     */
    public static Boolean getVisitorLastnameRequired() {
        return globalPreferences.getBoolean("LastNameRequiredKey", true);
    }

    public static String getVisitorLastnameTitle() {
        return globalPreferences.getString("LastNameTitleKey", "");
    }

    public static Boolean getVisitorNameRequired() {
        return globalPreferences.getBoolean("NameRequiredKey", true);
    }

    public static String getVisitorNameTitle() {
        return globalPreferences.getString("NameTitleKey", "");
    }

    public static Boolean getVisitorPictureRequired() {
        return globalPreferences.getBoolean("VisitorPictureRequiredKey", true);
    }

    public static String getVisitorPictureTitle() {
        return globalPreferences.getString("VisitorPictureTitleKey", "");
    }

    /**
     * Parsed from a string that defaults to "0", so an unset key yields 0; non-numeric text throws
     * NumberFormatException.
     */
    public static Integer getVisitorPictureCamera() {
        return Integer.parseInt(globalPreferences.getString("VisitorPictureCameraKey", "0"));
    }

    public static Boolean getVisitorTempRequired() {
        return globalPreferences.getBoolean("VisitorTempRequiredKey", false);
    }

    public static String getVisitorTempTitle() {
        return globalPreferences.getString("VisitorTempTitleKey", "");
    }

    /**
     * Uses the same string-to-int pattern as the camera setting and also defaults to 0.
     */
    public static Integer getTempScale() {
        return Integer.parseInt(globalPreferences.getString("VisitorTempScaleKey", "0"));
    }

    /**
     * Only the on/off flag is read here; the limit itself comes from getMaxHighTempAllowed.
     */
    public static Boolean getHighTempValidation() {
        return globalPreferences.getBoolean("HighTempValidationKey", false);
    }

    /**
     * Float.parseFloat turns "37.5" into 37.5f and "38" into 38.0f, but text with a comma decimal
     * such as "37,5" throws NumberFormatException.
     */
    public static float getMaxHighTempAllowed() {
        return Float.parseFloat(globalPreferences.getString("HighTempMaxAllowedKey", "37.5"));
    }

    /**
     * The raw string is stored without checking, so a value that getMaxHighTempAllowed cannot
     * parse only surfaces on the next read.
     */
    public static void setMaxHighTempAllowed(String highTempMaxAllowed) {
        globalPreferences.edit().putString("HighTempMaxAllowedKey", highTempMaxAllowed).apply();
    }

    public static Boolean getVisitorEmailRequired() {
        return globalPreferences.getBoolean("EmailRequiredKey", false);
    }

    public static String getVisitorEmailTitle() {
        return globalPreferences.getString("EmailTitleKey", "");
    }

    public static Boolean getVisitorPhoneRequired() {
        return globalPreferences.getBoolean("PhoneRequiredKey", false);
    }

    public static String getVisitorPhoneTitle() {
        return globalPreferences.getString("PhoneTitleKey", "");
    }

    public static Boolean getVisitorCompanyRequired() {
        return globalPreferences.getBoolean("CompanyRequiredKey", true);
    }

    public static String getVisitorCompanyTitle() {
        return globalPreferences.getString("CompanyTitleKey", "");
    }

    public static Boolean getPersonVisitedRequired() {
        return globalPreferences.getBoolean("PersonVisitedRequiredKey", false);
    }

    public static String getPersonVisitedTitle() {
        return globalPreferences.getString("PersonVisitedTitleKey", "");
    }

    public static Boolean getFloorRequired() {
        return globalPreferences.getBoolean("FloorRequiredKey", false);
    }

    public static String getFloorTitle() {
        return globalPreferences.getString("FloorTitleKey", "");
    }

    public static Boolean getDepartmentRequired() {
        return globalPreferences.getBoolean("DepartmentRequiredKey", true);
    }

    public static String getDepartmentTitle() {
        return globalPreferences.getString("DepartmentTitleKey", "");
    }

    public static Boolean getReasonForVisitRequired() {
        return globalPreferences.getBoolean("ReasonForVisitRequiredKey", true);
    }

    public static String getReasonForVisitTitle() {
        return globalPreferences.getString("ReasonForVisitTitleKey", "");
    }

    public static Boolean getVehicleTagRequired() {
        return globalPreferences.getBoolean("VehicleTagRequiredKey", false);
    }

    public static String getVehicleTagTitle() {
        return globalPreferences.getString("VehicleTagTitleKey", "");
    }

    public static Boolean getVehiclePictureRequired() {
        return globalPreferences.getBoolean("VehiclePictureRequiredKey", false);
    }

    public static String getVehiclePictureTitle() {
        return globalPreferences.getString("VehiclePictureTitleKey", "");
    }

    public static Boolean getBadgeNumberRequired() {
        return globalPreferences.getBoolean("BadgeNumberRequiredKey", false);
    }

    public static String getBadgeNumberTitle() {
        return globalPreferences.getString("BadgeNumberTitleKey", "");
    }

    public static Boolean getCommentsRequired() {
        return globalPreferences.getBoolean("CommentsRequiredKey", false);
    }

    public static String getCommentsTitle() {
        return globalPreferences.getString("CommentsTitleKey", "");
    }

    /**
     * Defaults to false until setPremium stores true.
     */
    public static Boolean isPremium() {
        return globalPreferences.getBoolean("IsPremiumKey", false);
    }

    public static void setPremium(Boolean isPremium) {
        globalPreferences.edit().putBoolean("IsPremiumKey", isPremium).apply();
    }

    /**
     * When no date is stored, the default is today formatted as four-digit year, month and day
     * separated by slashes. The US locale keeps the digits and separators independent of the
     * device language. A new formatter is built on every call.
     */
    public static String getControlDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return globalPreferences.getString("ControlDateKey", simpleDateFormat.format(new Date()));
    }

    /**
     * The stored text comes from AppUtils.getDateString, not from the formatter in getControlDate,
     * so stored and default values share a format only if that helper uses the same pattern.
     */
    public static void setControlDate(Date controlDate) {
        globalPreferences.edit().putString("ControlDateKey", AppUtils.getDateString(controlDate)).apply();
    }

    /**
     * Unlike the string-encoded numbers above, this is stored as an int, so no parsing is needed;
     * it returns 0 when unset.
     */
    public static Integer getControlCounter() {
        return globalPreferences.getInt("ControlCounterKey", 0);
    }

    /**
     * A null Integer throws when unboxed for putInt.
     */
    public static void setControlCounter(Integer counter) {
        globalPreferences.edit().putInt("ControlCounterKey", counter).apply();
    }

    public static void setDeviceGuid(String deviceGuid) {
        globalPreferences.edit().putString("DeviceUniqueIDKey", deviceGuid).apply();
    }

    /**
     * Returns an empty string when no identifier has been stored yet.
     */
    public static String getDeviceGuid() {
        return globalPreferences.getString("DeviceUniqueIDKey", "");
    }

    /**
     * Reads the default preferences from the Context rather than from globalPreferences, so it can
     * run before that object is assigned. apply() makes the new value visible to isFirstTimeLaunch
     * immediately.
     */
    public static void setFirstTimeLaunch(Context context, boolean isFirstTime) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.apply();
    }

    /**
     * Defaults to true, so this reports true until setFirstTimeLaunch stores false.
     */
    public static boolean isFirstTimeLaunch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsFirstTimeLaunch", true);
    }
}
