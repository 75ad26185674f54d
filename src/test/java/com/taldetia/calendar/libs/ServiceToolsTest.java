/*
 * Feeds hand-written JSON strings to the ServiceTools parsers for the feed, lotteries, puzzle
 * questions and the user profile, and checks that every field reaches its getter. The strings use
 * bare keys and single quotes, which the parser must accept. Bodies that are not the expected
 * array, such as an HTML error page, an error object or "null", must give an empty list or an
 * empty profile rather than throw. The last test ties sign-in to the stored profile preference:
 * isLogin is true only while that profile has a non-empty key.
 */
package com.taldetia.calendar.libs;

import android.support.v7.preference.PreferenceManager;

import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.UpdateWarningActivity;
import com.taldetia.calendar.common.LotteryObj;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.PuzzleQuestionObj;
import com.taldetia.calendar.common.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceToolsTest {

    /**
     * A complete profile with key k1 and premium set; the last test blanks the key by replacing k1
     * in this text.
     */
    private static final String PROFILE = "{first_name:'a', last_name:'b', email:'a@b.ir', profile_picture:'p.png',"
            + " phone_number:'09120000000', key:'k1', pass_code:'123456', is_premium:true}";

    private static String post(String type, String data) {
        // Wraps one item's data with its type and a fixed timestamp, which the parsed post must
        // return from getDate.
        return "{type:'" + type + "', timestamp:1700000000000, data:" + data + "}";
    }

    @Test
    public void everyPostTypeOfTheFeedIsRead() {
        // Eight posts, one of each type, in a fixed order; the indexes in the assertions below
        // follow this order.
        ArrayList<PostObj> posts = ServiceTools.getPosts("[" + post("video", "{id:1, title:'v', post_description:'vd',"
                + " image_url:'v.png', video_duration:'03:10', video_url:'v.mp4', premium:true}") + ","
                + post("audio_story", "{id:2, title:'a', image:'a.png', audio:'a.mp3'}") + ","
                + post("text_story", "{id:3, title:'t', brief:'tb', thumbnail:'t.png'}") + ","
                + post("postal_card", "{id:4, title:'c', thumbnail:'c.png'}") + ","
                + post("tag_line", "{id:5, title:'g', description:'از سعدی', text:'بنی آدم'}") + ","
                + post("newspaper", "[{title:'n1', image:'n1.png'}, {title:'n2', image:'n2.png'}]") + ","
                + post("puzzle", "{id:7, name:'z', description:'zd', image:'z.png', user_has_completed:true}") + ","
                + post("presage", "{id:8, title:'f', image:'f.png', thumbnail:'ft.png'}") + "]");

        assertEquals(8, posts.size());
        PostObj video = posts.get(0);
        // For a video, post_description becomes the description, video_duration the duration and
        // the envelope's timestamp the date. All fields are joined into one string so a single
        // failure shows every mismatch.
        assertEquals("video 1 v vd v.png 03:10 v.mp4 true 1700000000000", video.getType() + " " + video.getId() + " "
                + video.getTitle() + " " + video.getDescription() + " " + video.getImageUrl() + " "
                + video.getDuration() + " " + video.getVideoUrl() + " " + video.isPremium() + " " + video.getDate());
        // For an audio story, image maps to the image URL and audio to the audio URL.
        assertEquals("2 a a.png a.mp3", posts.get(1).getId() + " " + posts.get(1).getTitle() + " "
                + posts.get(1).getImageUrl() + " " + posts.get(1).getAudioUrl());
        // For a text story, brief becomes the description and thumbnail the image URL.
        assertEquals("tb t.png", posts.get(2).getDescription() + " " + posts.get(2).getImageUrl());
        assertEquals("c c.png", posts.get(3).getTitle() + " " + posts.get(3).getImageUrl());
        // For a tag line, the text field, not description, becomes the description.
        assertEquals("g بنی آدم", posts.get(4).getTitle() + " " + posts.get(4).getDescription());
        // A newspaper's data is an array, and each element becomes one entry of getNewspapers, in
        // order.
        assertEquals(2, posts.get(5).getNewspapers().size());
        assertEquals("n2 n2.png", posts.get(5).getNewspapers().get(1).getTitle() + " "
                + posts.get(5).getNewspapers().get(1).getImageUrl());
        // For a puzzle, name becomes the title and user_has_completed becomes isComplete.
        assertEquals("z zd z.png true", posts.get(6).getTitle() + " " + posts.get(6).getDescription() + " "
                + posts.get(6).getImageUrl() + " " + posts.get(6).isComplete());
        // A presage keeps image and thumbnail apart, unlike the text story, whose thumbnail serves
        // as the image URL.
        assertEquals("f.png ft.png", posts.get(7).getImageUrl() + " " + posts.get(7).getThumbnail());

        // An HTML error body must give an empty list, not an exception.
        assertEquals(0, ServiceTools.getPosts("<html>502</html>").size());
        // A video without a premium field must read as not premium.
        assertFalse(ServiceTools.getPosts("[" + post("video", "{id:9, title:'x', post_description:'',"
                + " image_url:'', video_duration:'', video_url:''}") + "]").get(0).isPremium());
    }

    @Test
    public void lotteriesAndPuzzleQuestionsAreRead() {
        ArrayList<LotteryObj> lotteries = ServiceTools.getLotteries("[{id:3, name:'l', start_timestamp:1,"
                + " end_timestamp:1800000000000, is_done:false, user_has_won:false, user_has_tried:true, price:50,"
                + " image:'l.png', banner_image:'b.png',"
                + " prizes:[{gift_name:'g1', gift_image:'g1.png', count:1, rank:1}]}]");
        LotteryObj lottery = lotteries.get(0);
        // The end timestamp exceeds the int range (2147483647), so it only survives if it is read
        // as a long.
        assertEquals("3 l 1800000000000 false 50 l.png b.png", lottery.getId() + " " + lottery.getName() + " "
                + lottery.getEndTimestamp() + " " + lottery.isDone() + " " + lottery.getPrice() + " "
                + lottery.getImage() + " " + lottery.getBannerImage());
        // An error object in place of the array must give an empty list.
        assertEquals(0, ServiceTools.getLotteries("{detail:'Invalid token.'}").size());

        ArrayList<PuzzleQuestionObj> questions = ServiceTools.getPuzzleQuestions("[{id:11, question_text:'q',"
                + " user_has_answered:false, answer:2, help_text:'h', image:'q.png', options:['o1', 'o2', 'o3']}]");
        PuzzleQuestionObj question = questions.get(0);
        // The options array must become a list, whose toString prints as "[o1, o2, o3]".
        assertEquals("11 q 2 h q.png [o1, o2, o3]", question.getId() + " " + question.getQuestionText() + " "
                + question.getAnswer() + " " + question.getHelpText() + " " + question.getImage() + " "
                + question.getOptions());
        // A "null" body must give an empty list.
        assertEquals(0, ServiceTools.getPuzzleQuestions("null").size());
    }

    @Test
    public void aStoredProfileWithAKeyIsASignIn() {
        UserProfile profile = ServiceTools.getUserProfile(PROFILE);
        assertEquals("09120000000 k1 true", profile.getPhoneNumber() + " " + profile.getKey() + " "
                + profile.isPremium());
        // A "null" body must give a profile object with an empty key and premium false, not null.
        UserProfile none = ServiceTools.getUserProfile("null");
        assertEquals("", none.getKey());
        assertFalse(none.isPremium());

        // An activity is built and set up before the first isLogin call; with no profile stored,
        // that call must report signed out.
        Robolectric.buildActivity(UpdateWarningActivity.class).setup();
        assertFalse(BaseActivity.isLogin());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ProjectInfo.pref_key_profile, PROFILE).commit();
        // A profile written straight into the preference is enough for isLogin to report true.
        assertTrue(BaseActivity.isLogin());
        // Storing the same profile with its key emptied must make isLogin false, so a stored
        // profile without a key is not a sign-in.
        BaseActivity.setPrefData(ProjectInfo.pref_key_profile, PROFILE.replace("k1", ""));
        assertFalse(BaseActivity.isLogin());
    }
}
