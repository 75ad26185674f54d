/*
 * Wraps a blocking OkHttp client and a set of static parsers that turn the server's JSON replies
 * into the app's model objects, along with a few Android helpers. getDataFromUrl is the entry
 * point for network calls. It splits the given ContentValues into form fields and an authorization
 * token, sends a POST when any form field exists and a GET otherwise, and returns the body text
 * and status code in an HttpResponse. Callers then hand that body text to the matching get*
 * parser. Every parser catches its own exceptions and returns whatever it had filled before the
 * failure, so an error yields an empty list or a partly filled object, never an exception. The
 * remaining helpers cover the status bar colour, the connectivity check, the version code,
 * downloading and opening an APK, and checking for an installed package.
 */
package com.taldetia.calendar.libs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.taldetia.calendar.common.ChannelObj;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.LotteryObj;
import com.taldetia.calendar.common.NewspaperObj;
import com.taldetia.calendar.common.PlayerObj;
import com.taldetia.calendar.common.PointObj;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.PrizeObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.PuzzleQuestionObj;
import com.taldetia.calendar.common.UserProfile;
import com.taldetia.calendar.common.WinnerObj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceTools {
    /**
     * Each instance gets its own client. getDataFromUrl creates a new ServiceTools for every call,
     * so no connection pool or client state is shared between requests.
     */
    OkHttpClient client = new OkHttpClient();


    public ServiceTools() {

    }

    /**
     * Sorts each entry: the authorization key becomes the token, and every other key becomes a
     * form field that forces POST. For example, {authorization: "abc", page: "2"} gives a POST
     * with form page=2 and header "Token abc", while {authorization: "abc"} alone gives a GET. The
     * call blocks the calling thread. Any exception, including an IOException or a null value
     * whose toString throws, is only logged, and the empty HttpResponse created first is returned.
     * Callers must therefore check status and result themselves.
     */
    public static HttpResponse getDataFromUrl(String url, ContentValues values) {
        HttpResponse results = new HttpResponse();
        String authorizationToken = "";
        Boolean postMethod = false;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                // The authorization entry is sent only as a header, never as a form field, so it
                // does not by itself switch the request to POST.
                if (key.equals(ProjectInfo.key_authorization))
                    authorizationToken = value;
                else {
                    formBuilder.add(key, value);
                    postMethod = true;
                }
            }

            // run is an instance method because it needs the client field. The static entry point
            // therefore builds a throwaway instance here.
            ServiceTools http = new ServiceTools();
            if (postMethod)
                results = http.run(url, formBuilder, authorizationToken);
            else
                results = http.run(url, authorizationToken);
        } catch (Exception e) {
            Log.e("Failed_Connection", "Error in http connection " + e.toString());
        }
        return results;
    }

    // for post request
    HttpResponse run(String url, FormBody.Builder builder, String token) throws IOException {
        HttpResponse result = new HttpResponse();
        RequestBody formBody = builder.build();


        Request request;
        if (token.equals("")) {
            request = new Request.Builder()
                    .addHeader("User-Agent",
                            Build.BRAND + " / " + Build.MODEL + " / " + Build.VERSION.SDK_INT)
                    .url(url)
                    .post(formBody)
                    .build();
        } else {
            request = new Request.Builder()
                    .addHeader("User-Agent",
                            Build.BRAND + " / " + Build.MODEL + " / " + Build.VERSION.SDK_INT)
                    .addHeader("Authorization", "Token " + token)
                    .url(url)
                    .post(formBody)
                    .build();
        }

        Response response = client.newCall(request).execute();
        // string() reads the whole body into memory and closes it. The status is recorded whatever
        // it is, so error responses also come back with their body text.
        result.setResult(response.body().string());
        result.setStatus(response.code());
        return result;
    }

    // for get request
    HttpResponse run(String url, String token) throws IOException {
        HttpResponse result = new HttpResponse();

        Request request;
        if (token.equals("")) {
            request = new Request.Builder()
                    .addHeader("User-Agent",
                            Build.BRAND + " / " + Build.MODEL + " / " + Build.VERSION.SDK_INT)
                    .url(url)
                    .build();
        } else {
            request = new Request.Builder()
                    .addHeader("User-Agent",
                            Build.BRAND + " / " + Build.MODEL + " / " + Build.VERSION.SDK_INT)
                    .addHeader("Authorization", "Token " + token)
                    .url(url)
                    .build();
        }

        Response response = client.newCall(request).execute();
        result.setResult(response.body().string());
        result.setStatus(response.code());
        return result;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID. If the lookup throws, the preset fallback string is
     * returned instead.
     */
    public static String getDeviceID(Context ctx) {
        String deviceId = "000000000000000";
        try {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return deviceId;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Parses Data Form Json ////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static ArrayList<PostObj> getWalls(String jsonStr) {
        ArrayList<PostObj> walls = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            if (jArray.length() > 0) {

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jObj = new JSONObject(jArray.get(i).toString());
                    PostObj wall = new PostObj();
                    wall.setImageUrl(jObj.getString("picture"));
                    wall.setAudioUrl(jObj.getString("music"));
                    walls.add(wall);
                }
            }
        } catch (Exception e) {
        }
        return walls;
    }

    /**
     * Delegates each element to getPost, which catches its own errors. A malformed element
     * therefore adds a partly filled PostObj instead of ending the list. Only a failure to parse
     * the outer array cuts the list short.
     */
    public static ArrayList<PostObj> getPosts(String jsonStr) {
        ArrayList<PostObj> posts = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    posts.add(getPost(jArray.getString(i)));
                }
            }
        } catch (Exception e) {
        }
        return posts;
    }

    /**
     * Reads type and timestamp from the outer object, then reads type-specific fields from "data",
     * whose key names differ per type. For example, a text story takes its description from
     * "brief" and its image from "thumbnail". An unknown type keeps only type and date. A missing
     * required key stops parsing there, and fields set before it are kept.
     */
    public static PostObj getPost(String jsonStr) {
        PostObj post = new PostObj();
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            String type = jObj.getString("type");
            post.setType(type);
            post.setDate(jObj.getLong("timestamp"));

            if (type.equals(ProjectInfo.type_video)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                post.setId(jObjData.getLong("id"));
                post.setTitle(jObjData.getString("title"));
                post.setDescription(jObjData.getString("post_description"));
                post.setImageUrl(jObjData.getString("image_url"));
                post.setDuration(jObjData.getString("video_duration"));
                post.setVideoUrl(jObjData.getString("video_url"));
                // These three flags are optional. When absent, the PostObj keeps its default
                // values.
                if (jObjData.has("exclusive")) {
                    post.setExclusive(jObjData.getBoolean("exclusive"));
                }
                if (jObjData.has("vip")) {
                    post.setVip(jObjData.getBoolean("vip"));
                }
                if (jObjData.has("premium")) {
                    post.setPremium(jObjData.getBoolean("premium"));
                }
            } else if (type.equals(ProjectInfo.type_audio_story)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                post.setId(jObjData.getLong("id"));
                post.setTitle(jObjData.getString("title"));
                post.setImageUrl(jObjData.getString("image"));
                post.setAudioUrl(jObjData.getString("audio"));
            } else if (type.equals(ProjectInfo.type_text_story)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                post.setId(jObjData.getLong("id"));
                post.setTitle(jObjData.getString("title"));
                post.setDescription(jObjData.getString("brief"));
                post.setImageUrl(jObjData.getString("thumbnail"));
            } else if (type.equals(ProjectInfo.type_postal_card)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                post.setId(jObjData.getLong("id"));
                post.setTitle(jObjData.getString("title"));
                post.setImageUrl(jObjData.getString("thumbnail"));
            } else if (type.equals(ProjectInfo.type_tag_line)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                post.setId(jObjData.getLong("id"));
                post.setTitle(jObjData.getString("title"));
                post.setDescription(jObjData.getString("description"));
                post.setDescription(jObjData.getString("text"));
            } else if (type.equals(ProjectInfo.type_newspaper)) {
                // For newspapers "data" is an array rather than an object. Each entry supplies a
                // title and an image, and the post itself gets no id or title.
                JSONArray jArrData = jObj.getJSONArray("data");
                ArrayList<NewspaperObj> newspapers = new ArrayList<>();
                for (int i = 0; i < jArrData.length(); i++) {
                    NewspaperObj newspaper = new NewspaperObj();
                    JSONObject jObjNewspaper = jArrData.getJSONObject(i);
                    newspaper.setTitle(jObjNewspaper.getString("title"));
                    newspaper.setImageUrl(jObjNewspaper.getString("image"));
                    newspapers.add(newspaper);
                }
                post.setNewspapers(newspapers);
            } else if (type.equals(ProjectInfo.type_puzzle)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                post.setId(jObjData.getLong("id"));
                post.setTitle(jObjData.getString("name"));
                post.setDescription(jObjData.getString("description"));
                post.setImageUrl(jObjData.getString("image"));
                // isNull is true both when the key is missing and when it holds JSON null, so
                // either case leaves the completion flag at its default.
                if (!jObjData.isNull("user_has_completed")) {
                    post.setComplete(jObjData.getBoolean("user_has_completed"));
                }
            } else if (type.equals(ProjectInfo.type_presage)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                post.setId(jObjData.getLong("id"));
                post.setTitle(jObjData.getString("title"));
                post.setImageUrl(jObjData.getString("image"));
                // Presage posts keep the full image and the thumbnail as separate fields.
                post.setThumbnail(jObjData.getString("thumbnail"));
            }
        } catch (Exception e) {
        }
        return post;
    }

    /**
     * Reads the same fields as the puzzle branch of getPost, but from the top-level object, and
     * always sets the type to puzzle. The timestamp is read first, so if it is missing the post
     * comes back with only the type set.
     */
    public static PostObj getPuzzle(String jsonStr) {
        PostObj post = new PostObj();
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            post.setType(ProjectInfo.type_puzzle);
            post.setDate(jObj.getLong("timestamp"));

            post.setId(jObj.getLong("id"));
            post.setTitle(jObj.getString("name"));
            post.setDescription(jObj.getString("description"));
            post.setImageUrl(jObj.getString("image"));
            if (!jObj.isNull("user_has_completed")) {
                post.setComplete(jObj.getBoolean("user_has_completed"));
            }

        } catch (Exception e) {
        }
        return post;
    }

    /**
     * Same per-element delegation as getPosts, so one bad element gives a sparse PostObj instead
     * of stopping the list.
     */
    public static ArrayList<PostObj> getPuzzles(String jsonStr) {
        ArrayList<PostObj> posts = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    posts.add(getPuzzle(jArray.getString(i)));
                }
            }
        } catch (Exception e) {
        }
        return posts;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////   Channel Json   ///////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static ArrayList<ChannelObj> getChannels(String jsonStr) {
        ArrayList<ChannelObj> channels = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    ChannelObj chObj = new ChannelObj();
                    chObj.setId(jObj.getLong("id"));
                    chObj.setName(jObj.getString("name"));
                    if (jObj.has("isFollow")) {
                        chObj.setFollow(jObj.getBoolean("isFollow"));
                    }
                    channels.add(chObj);
                }
            }
        } catch (Exception e) {
        }
        return channels;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////   Player Json   /////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static PlayerObj getPlayer(String jsonStr) {
        PlayerObj playerObj = new PlayerObj();
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            if (jObj.has("id")) {
                playerObj.setId(jObj.getLong("id"));
            }
            if (jObj.has("player_name")) {
                playerObj.setName(jObj.getString("player_name"));
            }
            if (jObj.has("goals")) {
                playerObj.setGoals(jObj.getInt("goals"));
            }
            if (jObj.has("assists")) {
                playerObj.setAssists(jObj.getInt("assists"));
            }
            if (jObj.has("yellow_cards")) {
                playerObj.setYellowCards(jObj.getInt("yellow_cards"));
            }
            if (jObj.has("red_cards")) {
                playerObj.setRedCards(jObj.getInt("red_cards"));
            }
        } catch (Exception e) {
        }
        return playerObj;
    }

    /**
     * Delegates each element to getPlayer. Since getPlayer never throws, only an unparsable outer
     * array ends the list early.
     */
    public static ArrayList<PlayerObj> getPlayers(String jsonStr) {
        ArrayList<PlayerObj> players = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    players.add(getPlayer(jArray.getString(i)));
                }
            }
        } catch (Exception e) {
        }
        return players;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////   User Profile Json   //////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static UserProfile getUserProfile(String jsonStr) {
        UserProfile userProfile = new UserProfile();

        try {
            JSONObject jObj = new JSONObject(jsonStr);

            userProfile.setFirstName(jObj.getString("first_name"));
            userProfile.setLastName(jObj.getString("last_name"));
            userProfile.setEmail(jObj.getString("email"));
            userProfile.setAvatar(jObj.getString("profile_picture"));
            userProfile.setPhoneNumber(jObj.getString("phone_number"));
            userProfile.setKey(jObj.getString("key"));
            userProfile.setPassCode(jObj.getString("pass_code"));
            userProfile.setPremium(jObj.getBoolean("is_premium"));

        } catch (Exception e) {
        }
        return userProfile;

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////  Lottery   /////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static ArrayList<LotteryObj> getLotteries(String jsonStr) {
        ArrayList<LotteryObj> lotteries = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            for (int i = 0; i < jArray.length(); i++) {
                LotteryObj lottery = getLottery(jArray.get(i).toString());
                lotteries.add(lottery);
            }
        } catch (Exception e) {
        }
        return lotteries;
    }

    /**
     * Required fields are read in order, so a missing "price" leaves the price, the images and the
     * prizes unset. getString turns the "prizes" array back into JSON text, which getPrizes then
     * parses again.
     */
    public static LotteryObj getLottery(String jsonStr) {
        LotteryObj lottery = new LotteryObj();
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            lottery.setId(jObj.getLong("id"));
            lottery.setName(jObj.getString("name"));
            lottery.setStartTimestamp(jObj.getLong("start_timestamp"));
            lottery.setEndTimestamp(jObj.getLong("end_timestamp"));
            lottery.setDone(jObj.getBoolean("is_done"));
            // The per-user flags are optional, so they can be absent without stopping the parse.
            if (jObj.has("user_has_won"))
                lottery.setHasWon(jObj.getBoolean("user_has_won"));
            if (jObj.has("user_has_tried"))
                lottery.setHasTried(jObj.getBoolean("user_has_tried"));
            lottery.setPrice(jObj.getInt("price"));
            lottery.setImage(jObj.getString("image"));
            lottery.setBannerImage(jObj.getString("banner_image"));

            ArrayList<PrizeObj> prizes = getPrizes(jObj.getString("prizes"));
            lottery.setPrizes(prizes);
        } catch (Exception e) {
        }
        return lottery;
    }

    /**
     * gift_name, gift_image, count and rank are all required. The first element missing one of
     * them ends the loop, keeping the prizes parsed before it.
     */
    public static ArrayList<PrizeObj> getPrizes(String jsonStr) {
        ArrayList<PrizeObj> prizes = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jPrize = new JSONObject(jArray.get(i).toString());
                PrizeObj prize = new PrizeObj();
                prize.setName(jPrize.getString("gift_name"));
                prize.setImage(jPrize.getString("gift_image"));
                prize.setCount(jPrize.getInt("count"));
                prize.setRank(jPrize.getInt("rank"));
                prizes.add(prize);
            }
        } catch (Exception e) {
        }

        return prizes;
    }

    /**
     * Each entry needs type, time and points, with time and points read as longs. A failure keeps
     * only the earlier entries.
     */
    public static ArrayList<PointObj> getPointLogs(String jsonstr) {
        ArrayList<PointObj> points = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonstr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = new JSONObject(jArray.get(i).toString());
                PointObj point = new PointObj();
                point.setType(jObj.getString("type"));
                point.setTime(jObj.getLong("time"));
                point.setPoints(jObj.getLong("points"));
                points.add(point);
            }
        } catch (Exception e) {

        }

        return points;
    }

    /**
     * masked_number is kept as a string exactly as sent and is not converted to a number.
     */
    public static ArrayList<WinnerObj> getWinners(String jsonstr) {
        ArrayList<WinnerObj> winners = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonstr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = new JSONObject(jArray.get(i).toString());
                WinnerObj winner = new WinnerObj();
                winner.setGiftName(jObj.getString("gift_name"));
                winner.setGiftImage(jObj.getString("gift_image"));
                winner.setNumber(jObj.getString("masked_number"));
                winners.add(winner);
            }
        } catch (Exception e) {

        }
        return winners;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////  Puzzle Questions   ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static ArrayList<PuzzleQuestionObj> getPuzzleQuestions(String jsonStr) {
        ArrayList<PuzzleQuestionObj> questions = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = new JSONObject(jArray.get(i).toString());
                PuzzleQuestionObj question = new PuzzleQuestionObj();
                question.setId(jObj.getLong("id"));
                question.setQuestionText(jObj.getString("question_text"));
                question.setUserHasAnswered(jObj.getBoolean("user_has_answered"));
                question.setAnswer(jObj.getInt("answer"));
                question.setHelpText(jObj.getString("help_text"));
                question.setImage(jObj.getString("image"));

                JSONArray jArrayOptions = jObj.getJSONArray("options");
                ArrayList<String> options = new ArrayList<>();
                for (int j = 0; j < jArrayOptions.length(); j++) {
                    options.add(jArrayOptions.get(j).toString());
                }
                question.setOptions(options);
                questions.add(question);
            }
        } catch (Exception e) {

        }
        return questions;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////  ToolBox Functions   //////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static int getDarkerColor(final int color, final float factor) {
        final int a = Color.alpha(color);
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * Before a window's status bar colour is applied, it must draw the system bar backgrounds and
     * must not use a translucent status bar. Both flags are therefore set first. The colour shown
     * is the given colour darkened to 80 percent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color) {
        // Coloring the status bar is only possible from Lollipop on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getDarkerColor(color, 0.80f));
        }
    }

    /**
     * A network that is still connecting counts as online. No active network gives null and
     * therefore false.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the app's own package, which is expected to exist. The checked exception is
     * therefore rethrown unchecked rather than handled.
     */
    public static int getAppCodeVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Saves the file under the public Downloads directory with appTitle as its file name. The
     * method returns true as soon as the download is queued, before it finishes, so the return
     * value says nothing about success.
     */
    public static Boolean appDownloader(final Context context, String url, String appTitle) {
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        destination += appTitle;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        File file = new File(destination);
        // A file already at that path is removed first, so the new download is written to the
        // expected name.
        if (file.exists())
            file.delete();


        //get url of app on server
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        //set description, title and destinationUri
        request.setDescription(destination);
        request.setTitle(appTitle);
        request.setDestinationUri(uri);


        //get download service and enqueue file
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is captured by the receiver, which uses it to ask DownloadManager for the
        // downloaded file's MIME type.
        final long downloadId = manager.enqueue(request);

        //open the downloaded file once the download completes
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            // Runs on the first download-complete broadcast received after registration. It opens
            // the file with whatever app handles its MIME type, then unregisters itself so it runs
            // only once.
            @Override
            public void onReceive(Context ctx, Intent intent) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));
                ctx.startActivity(install);
                ctx.unregisterReceiver(this);
            }
        };
        //register receiver for when .apk download is complete
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return true;
    }

    /**
     * Reports true unless PackageManager throws NameNotFoundException, so appName must be a
     * package name. The returned PackageInfo is not used; only whether the lookup succeeds
     * matters.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        boolean app_installed = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
