/*
 * Exercises the My info screen reached from the user centre. It covers saving nickname and email
 * for a plain user, every card field and the city for a designer, refusal of malformed input and
 * reporting of a server failure. It also follows the avatar from the picker through round clipping
 * to upload and display, and leaving the clipper while it saves. Each screen is built from the
 * intent the previous one recorded and its result returned with back; StubServer's records are
 * then compared with the texts shown. Image tests run in native graphics mode so real pixels can
 * be read, and shows matches a view's bitmap against the Universal Image Loader memory cache.
 */
package com.evvalio.jiagallery.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvalio.jiagallery.JobTest;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.City;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.stubserver.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@Config(qualifiers = "w360dp-h1400dp")
public class MyInfoJobsTest extends JobTest {

    private static final String MOBILE = "13900000001";
    /**
     * Set by logInDesigner; the designer record on the stub is looked up by it.
     */
    private String userId;

    /**
     * Logs in, makes the account a designer on the stub, and saves identity 1 into the app's own
     * user info so the app's copy agrees with the stub.
     */
    private void logInDesigner() throws IOException {
        userId = logIn(MOBILE, "阿明");
        makeDesigner(userId, "设计师阿明");
        UserInfo info = app.getUserInfo();
        info.identity = "1";
        app.saveUserInfo(info);
    }

    private Activity openMyInfo() {
        // Leaves the user centre as soon as it is set up, without waiting on any fetch.
        return openMyInfo(() -> true);
    }

    /** From the user centre, once it has what it fetches, to My info, as the user opens it. */
    private Activity openMyInfo(BooleanSupplier fetched) {
        NewMineActivity mine = Robolectric.buildActivity(NewMineActivity.class,
                new Intent("com.evvalio.jiagallery.action.MINE")).setup().get();
        waitFor("the user centre's data", fetched);
        mine.findViewById(R.id.my_info).performClick();
        // My info is started plainly, not for a result, from the intent the user centre recorded.
        return start(MyInfoActivity.class, shadowOf(mine).getNextStartedActivity());
    }

    /** Taps the item and sets up the screen it starts for a result. */
    private Activity tap(Activity myInfo, int item) {
        myInfo.findViewById(item).performClick();
        return openStarted(myInfo);
    }

    @Test
    public void userSavesNicknameAndEmail() throws Exception {
        logIn(MOBILE, "阿明");
        Activity myInfo = openMyInfo();
        back(myInfo, edit(myInfo, R.id.item_nickname, "小明_2"));
        // promptToast reads the confirmation raised by the nickname submit.
        assertEquals("提交成功", promptToast());
        back(myInfo, edit(myInfo, R.id.item_email, "ming@example.com"));
        Map<String, String> user = StubServer.user(MOBILE);
        assertEquals("小明_2", user.get("nickname"));
        assertEquals("ming@example.com", user.get("mail"));
        // My info shows each saved value in that item's content text.
        assertEquals("小明_2", text(myInfo.findViewById(R.id.item_nickname), R.id.tv_item_content));
        assertEquals("ming@example.com", text(myInfo.findViewById(R.id.item_email), R.id.tv_item_content_email));
    }

    @Test
    public void designerSavesCardFieldsAndCity() throws Exception {
        logInDesigner();
        Activity myInfo = openMyInfo();
        // The designer's card name replaces the nickname once it has been fetched, hence the wait.
        waitFor("the designer", () -> "设计师阿明".equals(text(myInfo.findViewById(R.id.item_nickname), R.id.tv_item_content)));
        back(myInfo, edit(myInfo, R.id.item_nickname, "阿明设计"));
        back(myInfo, edit(myInfo, R.id.item_email, "design@example.com"));
        back(myInfo, edit(myInfo, R.id.item_tel, "13912345678"));
        back(myInfo, edit(myInfo, R.id.item_idea, "简约而不简单"));
        back(myInfo, edit(myInfo, R.id.item_introduction, "十年室内设计经验"));

        Activity cities = tap(myInfo, R.id.item_city);
        ListView list = cities.findViewById(R.id.lv_city);
        // The wait ends once the list has grown past eight rows, the sign used here that the
        // server's cities were added.
        waitFor("the server's cities", () -> list.getAdapter().getCount() > 8);
        int at = 0;
        // Finds the position of the wanted city by name.
        while (!"大连市".equals(((City) list.getAdapter().getItem(at)).name)) {
            at++;
        }
        // Idling lays out the list so the row has a child view to pass; the child index is the
        // position minus the first visible one, e.g. position 12 with 10 first visible is child 2.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, at);
        back(myInfo, cities);
        // The city is saved only after the result reaches My info, so the test waits for it on the
        // stub.
        waitFor("the city saved", () -> "大连市".equals(StubServer.designer(userId).get("city")));

        Map<String, String> d = StubServer.designer(userId);
        assertEquals("阿明设计", d.get("account_name"));
        assertEquals("design@example.com", d.get("email"));
        assertEquals("13912345678", d.get("phone"));
        assertEquals("简约而不简单", d.get("design_concept"));
        assertEquals("十年室内设计经验", d.get("description"));
        assertEquals("阿明设计", text(myInfo.findViewById(R.id.item_nickname), R.id.tv_item_content));
        assertEquals("design@example.com", text(myInfo.findViewById(R.id.item_email), R.id.tv_item_content_email));
        assertEquals("13912345678", text(myInfo.findViewById(R.id.item_tel), R.id.tv_item_content_tel));
        assertEquals("简约而不简单", text(myInfo.findViewById(R.id.item_idea), R.id.tv_item_content));
        assertEquals("十年室内设计经验", text(myInfo.findViewById(R.id.item_introduction), R.id.tv_item_content));
        assertEquals("大连市", text(myInfo.findViewById(R.id.item_city), R.id.tv_item_content));
    }

    @Test
    public void invalidInputIsRefusedAndServerFailureReported() throws Exception {
        logInDesigner();
        Activity myInfo = openMyInfo();
        Object[][] refused = {{R.id.item_nickname, ""}, {R.id.item_nickname, "小 明!"}, {R.id.item_email, "a@b.cn"},
                {R.id.item_email, "ming.example.com"}, {R.id.item_tel, "1391234567"}, {R.id.item_tel, "23912345678"},
                {R.id.item_idea, ""}};
        // Each case gives an item and the text typed; an empty idea has its own message, and every
        // other case gets the format message.
        for (Object[] c : refused) {
            // Reset so that the latest toast belongs to this case.
            ShadowToast.reset();
            Activity editor = edit(myInfo, (Integer) c[0], (String) c[1]);
            assertEquals(c[1] + "", (Integer) c[0] == R.id.item_idea ? "内容不能为空" : "输入格式不正确，请重新输入",
                    ShadowToast.getTextOfLatestToast());
            // Pending main-thread work runs first, so a finish request would already show before
            // the editor is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(c[1] + "", editor.isFinishing());
        }
        // The refused edits reached nothing on the stub: there is no email or phone, and the name
        // is still the one from makeDesigner.
        Map<String, String> d = StubServer.designer(userId);
        assertNull(d.get("email"));
        assertNull(d.get("phone"));
        assertEquals("设计师阿明", d.get("account_name"));

        // With the stub reset, even a valid phone is expected to come back as a failed submit that
        // keeps the editor open.
        StubServer.reset();
        Activity editor = edit(myInfo, R.id.item_tel, "13912345678");
        // The null check lets the wait keep polling until a toast has appeared.
        waitFor("the failure", () -> ShadowToast.getLatestToast() != null && "提交失败，请稍后再试".equals(promptToast()));
        assertFalse(editor.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsPickedClippedUploadedAndShown() throws Exception {
        logIn(MOBILE, "阿明");
        // The picker is expected to list this public pictures file as its first item.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "room.png");
        photo.getParentFile().mkdirs();
        // 200 by 120 pixels, red where x is below 100 and blue elsewhere, so the clip's two sides
        // can be told apart.
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, x < 100 ? 0xff0000 : 0x0000ff);
            }
        }
        ImageIO.write(image, "png", photo);
        Activity myInfo = openMyInfo();

        Activity picker = tap(myInfo, R.id.item_avatar);
        GridView grid = picker.findViewById(R.id.gridview);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Picking returns the file's path in the url extra.
        assertEquals(photo.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("url"));
        back(myInfo, picker);

        Activity clip = openStarted(myInfo);
        assertEquals(ClipRoundImageActivity.class, clip.getClass());
        ImageView clipImage = clip.findViewById(R.id.clip_image);
        // The clipper counts as showing the photo once it holds the bitmap the image loader cached
        // under the file URI.
        waitFor("the photo", () -> shows(clipImage, "file://" + photo.getPath()));
        clip.findViewById(R.id.clip_button_ok).performClick();
        back(myInfo, clip);
        File avatar = new File(shadowOf(clip).getResultIntent().getStringExtra("avatarPath"));
        BufferedImage clipped = ImageIO.read(avatar);
        // The clip must be square; at mid-height, sampling a quarter and three quarters across
        // must give red then blue, e.g. side 120 samples x 30 and x 90 at y 60, with alpha masked
        // off.
        int side = clipped.getWidth();
        assertEquals(side, clipped.getHeight());
        assertEquals(0xff0000, clipped.getRGB(side / 4, side / 2) & 0xffffff);
        assertEquals(0x0000ff, clipped.getRGB(side * 3 / 4, side / 2) & 0xffffff);
        waitFor("the avatar saved", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The upload's URL must become the user's photo_url, and fetching it from the stub must
        // return exactly the clipped file's bytes.
        String url = StubServer.uploadedFiles().get(0);
        assertEquals(url, StubServer.user(MOBILE).get("photo_url"));
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), serverCall(url, null));

        myInfo.finish();
        // Reopening waits until the app's user info carries the new URL, so My info is built with
        // the uploaded avatar.
        Activity again = openMyInfo(() -> url.equals(app.getUserInfo().photo_url));
        ImageView shown = again.findViewById(R.id.iv_my_avatar);
        waitFor("the saved avatar shown", () -> shows(shown, url));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingTheClipScreenWhileItSavesIsNoCrash() throws Exception {
        // The clipper is driven on its own here, with a photo made by the helper, and My info is
        // skipped.
        ActivityController<ClipRoundImageActivity> c = Robolectric.buildActivity(ClipRoundImageActivity.class,
                new Intent().putExtra("imagePath", photo("leave.png").getPath())).setup();
        ImageView image = c.get().findViewById(R.id.clip_image);
        waitFor("the photo", () -> image.getDrawable() != null);
        List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        // Exceptions from background threads are collected rather than printed, and the previous
        // handler is restored in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        // Threads alive before the click are recorded, so only threads started afterwards are
        // joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            c.get().findViewById(R.id.clip_button_ok).performClick();
            c.pause().stop().destroy();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Threads created without a name get Java's Thread-N names; each new one gets up
                // to five seconds to end after the activity is destroyed.
                if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                    t.join(5000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), thrown);
    }

    /**
     * True only when the view holds a bitmap drawable whose bitmap is the very instance cached for
     * that URL; the loader's cache keys are the URL, an underscore and a size, so the prefix
     * accepts any size.
     */
    private static boolean shows(ImageView view, String url) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            // Compared by identity, so an equal but separate bitmap does not count.
            if (key.startsWith(url + "_") && ImageLoader.getInstance().getMemoryCache().get(key) == b) {
                return true;
            }
        }
        return false;
    }
}
