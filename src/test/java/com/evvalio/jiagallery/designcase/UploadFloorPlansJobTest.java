/*
 * Drives the floor-plan upload screen from start to finish. A link clicked inside the bid web page
 * starts the screen. Submit is pressed before each field is filled, to check that each empty field
 * is reported in turn. A photo is then picked and uploaded, and the house the stub server recorded
 * is checked field by field. Finally the bid page reopens and must load with the new house. The
 * second test checks that a link with no query, or a query without a city, still opens the screen.
 */
package com.evvalio.jiagallery.designcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.other.PickPhotoActivity;
import com.evvalio.jiagallery.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

public class UploadFloorPlansJobTest extends JobTest {

    @Test
    public void uploadAFloorPlan() throws Exception {
        // The returned id is checked later as the house's user_id and as the userId header of the
        // reopened bid page.
        String userId = logIn("13900000002", "小李");
        // Runs before the picker is opened; the picker's grid item 0 is clicked below.
        photo("plan.png");

        Intent bid = new Intent("com.evvalio.jiagallery.action.BidRequirement")
                .putExtra("path", "/bid/user/requirement").putExtra("userId", userId);
        BidRequirementActivity page = start(BidRequirementActivity.class, bid);
        WebView web = page.findViewById(R.id.handlewebview);
        // Calling the client's override directly acts as the page following the link; the link's
        // host decides which screen is started.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "tukuapp://house_upload-create_bid/bid/user/requirement?cityName=%E5%8C%97%E4%BA%AC");
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The intent is resolved through the package manager, so the test follows the manifest's
        // action mapping rather than naming a class.
        assertEquals(UploadFloorPlansActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        UploadFloorPlansActivity a = start(UploadFloorPlansActivity.class, intent);

        // Each row holds a view id, the toast shown while that field is still empty, and the value
        // typed into it. Row order must match the order the screen validates in. For example, the
        // first click with everything empty must give the phone message; after the phone is typed,
        // the next click must give the apartment message.
        Object[][] fields = {
                {R.id.et_upload_phone, "联系电话未填写", "13800138000"},
                {R.id.et_upload_house_apartment, "户型未填写", "三室两厅"},
                {R.id.et_upload_house_area, "面积未填写", "120"},
                {R.id.et_upload_house_community, "所在小区未填写", "阳光花园"},
        };
        for (Object[] f : fields) {
            a.findViewById(R.id.btn_upload_submit).performClick();
            assertEquals(f[1], ShadowToast.getTextOfLatestToast());
            type(a, (Integer) f[0], (String) f[2]);
        }

        // The picker's result goes back to the upload screen, and that return starts the upload.
        a.findViewById(R.id.iv_upload).performClick();
        PickPhotoActivity picker = (PickPhotoActivity) openStarted(a);
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        back(a, picker);
        String uploaded = app.getString(R.string.upload_floorplans_successed);
        // The upload finishes asynchronously, so the test polls until the success toast appears
        // instead of checking at once.
        waitFor("the floor plan upload", () -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must reach the server, so the picked photo is not sent twice.
        assertEquals(1, StubServer.uploadedFiles().size());

        // This submit has every field and the photo set, and the screen finishing shows that the
        // house was accepted.
        a.findViewById(R.id.btn_upload_submit).performClick();
        waitFor("the bid page", a::isFinishing);
        Map<String, String> house = StubServer.houses().get(0);
        assertEquals("13800138000", house.get("phone"));
        assertEquals("三室两厅", house.get("house_type"));
        assertEquals("120", house.get("house_area"));
        assertEquals("阳光花园", house.get("estate"));
        // The house's photo must be the value the server recorded for the earlier upload, which
        // shows the screen stores the upload's answer and sends it back.
        assertEquals(StubServer.uploadedFiles().get(0), house.get("house_photo"));
        assertEquals("北京", house.get("city_name"));
        assertEquals(userId, house.get("user_id"));
        assertEquals("小李", house.get("user_name"));

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BidRequirementActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // The msg extra joins the new house id and the city name, with the city in plain text
        // rather than percent-encoded.
        assertEquals("houseDetailId=" + house.get("id") + "&cityName=北京", next.getStringExtra("msg"));
        BidRequirementActivity bidAgain = start(BidRequirementActivity.class, next);
        ShadowWebView shown = shadowOf((WebView) bidAgain.findViewById(R.id.handlewebview));
        // Only a prefix is checked: the bid page appends its msg to the path and then adds further
        // parameters after the trailing "&".
        assertTrue(shown.getLastLoadedUrl(), shown.getLastLoadedUrl().startsWith(
                "http://gallery-wap.example/bid/user/requirement?houseDetailId=" + house.get("id") + "&cityName=北京&"));
        assertEquals(userId, shown.getLastAdditionalHttpHeaders().get("userId"));
    }

    @Test
    public void aLinkWithoutACityOpensTheScreen() {
        logIn("13900000003", "小张");
        // The empty string gives a link with no query at all, and "?a=1" gives a query without
        // cityName; the screen must stay open in both cases.
        for (String query : new String[] {"", "?a=1"}) {
            BidRequirementActivity page = start(BidRequirementActivity.class,
                    new Intent("com.evvalio.jiagallery.action.BidRequirement").putExtra("path", "/bid/create"));
            WebView web = page.findViewById(R.id.handlewebview);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tukuapp://house_upload-create_bid/bid/create" + query);
            UploadFloorPlansActivity a = start(UploadFloorPlansActivity.class, shadowOf(page).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
    }
}
