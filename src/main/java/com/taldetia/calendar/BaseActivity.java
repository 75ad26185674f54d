/*
 * Common parent of the activities here: onCreate applies the theme, loads the shared font and
 * opens the default shared preferences, and static helpers read and write that shared state.
 */
package com.taldetia.calendar;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceManager;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.UserProfile;
import com.taldetia.calendar.libs.ServiceTools;

public class BaseActivity extends AppCompatActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static Typeface DEFAULT_FONT;

    /**
     * Static and set by each onCreate; the helpers below need a BaseActivity to have been created
     * first, or SP is null.
     */
    static SharedPreferences SP;

    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, ahead of any view being created.
        utils = Utils.getInstance(getApplicationContext());
        utils.setTheme(this);
        super.onCreate(savedInstanceState);
        initFonts();
        SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // A missing Location key reads as an empty string, so it is set to TEHRAN on first run.
        if(BaseActivity.getPrefData("Location").equals("")){
            BaseActivity.setPrefData("Location", "TEHRAN");
        }
    }

    public void initFonts() {
        DEFAULT_FONT = Typeface.createFromAsset(this.getAssets(), "fonts/BehdadRegular.ttf");
    }

    public static void setPrefData(String key, String value) {
        SP.edit().putString(key, value).apply();
    }

    public static String getPrefData(String key) {
        return SP.getString(key, "");
    }

    public static void setPrefBoolData(String key, Boolean value) {
        SP.edit().putBoolean(key, value).apply();
    }

    public static Boolean getPrefBoolData(String key) {
        return SP.getBoolean(key, false);
    }

    public static UserProfile getProfile() {
        return ServiceTools.getUserProfile(getPrefData(ProjectInfo.pref_key_profile));
    }

    public static Boolean isLogin() {
        // Logged in means the stored profile has a non-empty key.
        return !getProfile().getKey().equals("");
    }

    public static void setTotalScore(int score) {
        SP.edit().putInt(ProjectInfo.pref_key_total_score, score).apply();
    }

    public static int getTotalScore() {
        return SP.getInt(ProjectInfo.pref_key_total_score, 0);
    }
}
