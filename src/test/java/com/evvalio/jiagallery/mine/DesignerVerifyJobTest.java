/*
 * Walks a logged-in user through the designer application under Robolectric, pressing submit after
 * each step to check the refusal toast for the next missing field, in the order the form checks
 * them. The avatar goes through the photo picker and the round clipper, and the two ID photos go
 * through the picker with multiple selection. Text fields go through the edit screens and the city
 * through the city list. Each screen is built from the intent the form recorded, and its result is
 * returned with back. The final submit must upload three files and write the designer record and
 * identity on StubServer.
 */
package com.evvalio.jiagallery.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.other.CitySelectedActivity;
import com.evvalio.jiagallery.other.PickPhotoActivity;
import com.evvalio.jiagallery.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class DesignerVerifyJobTest extends JobTest {

    @Test
    public void becomeADesigner() throws Exception {
        // No nickname is given; the three photos made next give the picker the three items pick
        // requires.
        String uid = logIn("13900000001", null);
        for (int i = 0; i < 3; i++) {
            photo("p" + i + ".png");
        }
        NewMineActivity mine = Robolectric.buildActivity(NewMineActivity.class).setup().get();
        mine.findViewById(R.id.ll_to_be_designer).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(DesignerVerifyActivity.class.getName(), intent.getComponent().getClassName());
        DesignerVerifyActivity a = start(DesignerVerifyActivity.class, intent);

        submitShows(a, R.string.should_agree_for_be_a_designer);
        ((CheckBox) a.findViewById(R.id.cb_rule)).setChecked(true);
        submitShows(a, R.string.not_null_avatar);

        a.findViewById(R.id.rl_add_avatar).performClick();
        PickPhotoActivity picker = (PickPhotoActivity) openStarted(a);
        pick(picker, 0);
        back(a, picker);
        ClipRoundImageActivity clip = (ClipRoundImageActivity) openStarted(a);
        // The clipper loads its photo asynchronously, so OK is pressed only once the image is
        // shown.
        waitFor("the photo to clip", () -> ((ImageView) clip.findViewById(R.id.clip_image)).getDrawable() != null);
        clip.findViewById(R.id.clip_button_ok).performClick();
        back(a, clip);
        submitShows(a, R.string.not_null_designer_id);

        GridView grid = a.findViewById(R.id.gv);
        // The ID grid's first cell is built with getView outside layout, and its image view is
        // clicked to open the picker for the ID photos.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv).performClick();
        picker = (PickPhotoActivity) openStarted(a);
        pick(picker, 1);
        pick(picker, 2);
        // Two photos are picked, and tv_right confirms the selection.
        picker.findViewById(R.id.tv_right).performClick();
        back(a, picker);
        submitShows(a, R.string.not_null_nickname);

        edit(a, R.id.rl_nickname, EditMainMsgActivity.class, "设计师小王");
        submitShows(a, R.string.not_null_city);

        a.findViewById(R.id.rl_city).performClick();
        CitySelectedActivity city = (CitySelectedActivity) openStarted(a);
        ListView cities = city.findViewById(R.id.lv_city);
        int hot = app.getResources().getStringArray(R.array.city_hot).length;
        // The wait ends once the list holds more rows than the hot-city array, which shows the
        // server's cities have arrived.
        waitFor("the city list", () -> cities.getAdapter().getCount() > hot);
        int last = cities.getAdapter().getCount() - 1;
        // The last row of the list is the city the designer record must carry as 西安市.
        cities.performItemClick(null, last, last);
        back(a, city);
        submitShows(a, R.string.not_null_designmine);

        edit(a, R.id.rl_design_mind, EditMinorMsgActivity.class, "简约实用");
        submitShows(a, R.string.not_null_introduce);
        edit(a, R.id.rl_selfintroduce, EditMinorMsgActivity.class, "十年经验");
        submitShows(a, R.string.not_null_phone);
        edit(a, R.id.rl_contact, EditMainMsgActivity.class, "13800138000");

        a.findViewById(R.id.tv_right).performClick();
        waitFor("the designer to be made", () -> a.isFinishing());
        // Uploads arrive in form order: the avatar first, then the two ID photos.
        List<String> files = StubServer.uploadedFiles();
        assertEquals(3, files.size());
        Map<String, String> d = StubServer.designer(uid);
        assertEquals(files.get(0), d.get("photo"));
        assertEquals(files.get(1), d.get("identification_url1"));
        assertEquals(files.get(2), d.get("identification_url2"));
        assertEquals("设计师小王", d.get("account_name"));
        assertEquals("西安市", d.get("city"));
        assertEquals("简约实用", d.get("design_concept"));
        assertEquals("十年经验", d.get("description"));
        assertEquals("13800138000", d.get("phone"));
        // Identity 1 on the stub marks the account as a designer.
        assertEquals("1", StubServer.user("13900000001").get("identity"));
    }

    /**
     * Reads the latest toast right after the click, without waiting, so each refusal must be
     * toasted during the click itself.
     */
    private void submitShows(Activity a, int message) {
        a.findViewById(R.id.tv_right).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Edits the row through the inherited edit, checks which editor screen it opened, and returns
     * the result to the form.
     */
    private void edit(Activity a, int row, Class<? extends Activity> screen, String text) {
        Activity e = edit(a, row, text);
        assertEquals(screen, e.getClass());
        back(a, e);
    }

    /**
     * Callers use positions 0 to 2, hence the at-least-three check.
     */
    private static void pick(Activity picker, int position) {
        GridView grid = picker.findViewById(R.id.gridview);
        assertTrue(grid.getAdapter().getCount() >= 3);
        grid.performItemClick(null, position, position);
    }
}
