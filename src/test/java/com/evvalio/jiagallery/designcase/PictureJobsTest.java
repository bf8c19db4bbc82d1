/*
 * Drives the picture detail screens against the stub server. open() resolves an action through the
 * manifest and passes the JSON path the way a tukuapp link delivers it, and favourite() seeds
 * favourites through the app's own request. The tests check the login gate, favouriting counts,
 * paging in both directions, filtered lists, deleted pictures and the design case image popup.
 */
package com.evvalio.jiagallery.designcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.stubserver.StubServer;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PictureJobsTest extends JobTest {

    @Test
    public void inspirationDetail() {
        // Another user favourites picture 13 first, so the count shown for it starts at 1 and
        // unfavouriting later must leave that favourite in place.
        String other = StubServer.addUser("13900000003", "pw");
        favourite(other, 13);
        // favourite() leaves the stored user id set to the other user, so an empty UserInfo is
        // stored here to log out.
        app.saveUserInfo(new UserInfo());
        Activity a = open("com.evvalio.jiagallery.action.INSPIRATION", "inspiration_detail",
                "{\"pageIndex\":1,\"pageSize\":10,\"pictureIndex\":2}");
        ViewPager pager = a.findViewById(R.id.myviwepager);
        TextView count = a.findViewById(R.id.tv_collect);
        waitFor("the first page", () -> pager.getAdapter().getCount() == 10);
        assertEquals(2, pager.getCurrentItem());
        // Page 1 of size 10 holds pictures 11 to 20 here, so item 2 is picture 13, which has one
        // favourite.
        assertEquals("1", count.getText().toString());

        a.findViewById(R.id.ll_collection).performClick();
        // With no user logged in, tapping collect asks for the login screen.
        assertEquals("com.evvalio.jiagallery.action.LOGIN", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        app.getUserInfo().nickname = "老用户";
        a.findViewById(R.id.ll_collection).performClick();
        // A stored nickname without a login id leads to SWITCHLOGIN instead.
        assertEquals("com.evvalio.jiagallery.action.SWITCHLOGIN", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        String me = logIn("13900000004", null);
        a.findViewById(R.id.ll_collection).performClick();
        // The count goes from 1 to 2 once the server accepts the favourite.
        waitFor("the favourite", () -> "2".equals(count.getText().toString()));
        assertEquals(Collections.singletonList(13), StubServer.favourites(me));
        assertEquals(app.getString(R.string.collection_success), promptToast());
        a.findViewById(R.id.ll_collection).performClick();
        waitFor("the unfavourite", () -> "1".equals(count.getText().toString()));
        assertEquals(Collections.emptyList(), StubServer.favourites(me));
        // Only this user's favourite is removed; the other user's favourite of 13 remains.
        assertEquals(1, StubServer.favouriteCount(13));
        assertEquals(app.getString(R.string.cancle_collection_success), promptToast());

        pager.setCurrentItem(9);
        // Reaching the last item, 9, loads the next page, giving 20 items, and the position stays
        // at 9.
        waitFor("the next page", () -> pager.getAdapter().getCount() == 20);
        assertEquals(9, pager.getCurrentItem());
        pager.setCurrentItem(0);
        waitFor("the page before", () -> pager.getAdapter().getCount() == 30);
        // Reaching item 0 loads the page before and puts it in front, so the count becomes 30 and
        // the same picture moves to index 0 + 10 = 10.
        assertEquals(10, pager.getCurrentItem());

        // the styles and house types the screen is started with decide its pictures: 2, 3, 17, 18
        Activity filtered = open("com.evvalio.jiagallery.action.INSPIRATION", "inspiration_detail",
                "{\"styleId\":\"2,3\",\"houseId\":\"1\",\"pageIndex\":0,\"pageSize\":10,\"pictureIndex\":2}");
        ViewPager shown = filtered.findViewById(R.id.myviwepager);
        waitFor("the filtered pictures", () -> shown.getAdapter().getCount() == 4);
        filtered.findViewById(R.id.ll_collection).performClick();
        waitFor("the favourite", () -> !StubServer.favourites(me).isEmpty());
        // Item 2 of the filtered list [2, 3, 17, 18] is picture 17.
        assertEquals(Collections.singletonList(17), StubServer.favourites(me));
    }

    @Test
    public void collectionDetail() {
        String me = logIn("13900000005", null);
        for (int picture : new int[] {5, 7, 9}) {
            // Pictures 5, 7 and 9 are favourited, and the favourites list shows them in that
            // order.
            favourite(me, picture);
        }
        Activity a = open("com.evvalio.jiagallery.action.single_inspirition", "inspiration_detail",
                "{\"pageIndex\":0,\"pageSize\":10,\"pictureIndex\":1}");
        ViewPager pager = a.findViewById(R.id.myviwepager);
        TextView count = a.findViewById(R.id.tv_collect);
        waitFor("the favourites", () -> pager.getAdapter().getCount() == 3);
        // Item 1 is picture 7, and only this user has favourited it.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1", count.getText().toString());

        a.findViewById(R.id.ll_collection).performClick();
        waitFor("the unfavourite", () -> "0".equals(count.getText().toString()));
        // Unfavouriting in this list removes picture 7 on the server.
        assertEquals(Arrays.asList(5, 9), StubServer.favourites(me));
        assertEquals(app.getString(R.string.cancle_collection_success), promptToast());

        // a favourite whose picture has gone is shown empty, and tapping collect on it sends nothing
        favourite(me, 40);
        Activity gone = open("com.evvalio.jiagallery.action.single_inspirition", "inspiration_detail",
                "{\"pageIndex\":0,\"pageSize\":10,\"pictureIndex\":2}");
        ViewPager shown = gone.findViewById(R.id.myviwepager);
        // The list shows 5, 9 and 40, so picture 40 is at index 2.
        waitFor("the favourites", () -> shown.getAdapter().getCount() == 3);
        assertEquals(2, shown.getCurrentItem());
        assertEquals("0", text(gone, R.id.tv_collect));
        gone.findViewById(R.id.ll_collection).performClick();
        // One idle pass lets any request from the tap go out before the list is checked as
        // unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(5, 9, 40), StubServer.favourites(me));
    }

    @Test
    public void designCaseDetail() {
        String me = logIn("13900000006", null);
        Intent intent = new Intent("com.evvalio.jiagallery.action.DESIGNCASEDETAIL").putExtra("userId", me)
                .putExtra("path", "/design-case/42").putExtra("returnUrl", Uri.encode("tukuapp://design_case_list_return"));
        DesignCaseDetailActivity a = start(DesignCaseDetailActivity.class, intent);
        WebView web = a.findViewById(R.id.handlewebview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://gallery-wap.example/design-case/42?"));

        String json = "{\"imageList\":[\"" + StubServer.pictureUrl(3) + "\",\"" + StubServer.pictureUrl(4) + "\"],\"index\":1}";
        // Simulates the page navigating to a tukuapp link with the encoded image list, which
        // should open the full-screen popup at index 1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tukuapp://design_case_image?" + Uri.encode(json));
        PopupWindow full = shadowOf(app).getLatestPopupWindow();
        assertTrue(full.isShowing());
        ViewPager pager = (ViewPager) full.getContentView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Both pages must exist and hide their loading views, which shows that both images were
        // fetched from the stub server.
        waitFor("the full-size images", () -> pager.getChildCount() == 2
                && pager.getChildAt(0).findViewById(R.id.loading).getVisibility() == View.GONE
                && pager.getChildAt(1).findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    private Activity open(String action, String host, String json) {
        // getPath decodes the percent escapes, so the path extra is "/" followed by the JSON text,
        // as the app receives it from a tukuapp link.
        String path = Uri.parse("tukuapp://" + host + "/" + Uri.encode(json)).getPath();
        Intent intent = new Intent(action).putExtra("path", path).putExtra("userId", app.getUserInfo().user_id);
        // Resolving the action through the package manager picks the activity from the manifest's
        // intent filters rather than naming a class.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            return start(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void favourite(String owner, int picture) {
        // The stored user id is switched to the owner before the request, and it stays that way
        // after this method returns.
        app.getUserInfo().user_id = owner;
        int before = StubServer.favourites(owner).size();
        RequestUtil.addFavorite(String.valueOf(picture), null);
        // Waiting for the owner's list to grow past its earlier size confirms that the server
        // recorded the favourite.
        waitFor("favourite " + picture, () -> StubServer.favourites(owner).size() > before);
    }
}
