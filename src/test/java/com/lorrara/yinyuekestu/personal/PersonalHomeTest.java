/*
 * Checks the 我的 page against what the API returns and the pages it opens. The expected labels are
 * built from the same /v1/student/1001 and /v1/student/counts replies the app reads, the avatar
 * counts as loaded when its centre pixel is red, and clicking it opens ImageDetailsFragment until
 * a tap closes it. The red packet and points pages are checked only for their fixed content. The
 * avatar test changes the seeded headFid and restores it through ApiStateGuard.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSONObject;
import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.fragment.ImageDetailsFragment;
import com.lorrara.yinyuekestu.fragment.personal.IndexPersonalFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalJifenHomeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalRedpaperFragment;

import java.util.List;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.fragment;
import static com.lorrara.yinyuekestu.personal.PersonalSteps.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The personal home ("我的") and its avatar; the static red packet and points pages it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomeTest {

    @After
    public void endProcess() {
        PersonalSteps.endProcess();
    }

    @Test
    public void homeShowsStudentCountsAndAvatarThatOpensLarge() throws Exception {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // the student has a head image: teacher 2001's red placeholder file
            student().headFid = "t2001";
            PersonalSteps s = new PersonalSteps();
            Activity main = s.openMine();
            // Reads the same API the app reads, so the expected strings follow the seeded data
            // rather than fixed numbers.
            JSONObject info = PersonalSteps.apiGet("/v1/student/1001");
            JSONObject counts = PersonalSteps.apiGet("/v1/student/counts");
            // Each value is wrapped in the page's own label; for example, a cumclass of 12 must
            // appear as 已上12节课.
            List<String> expected = List.of(info.getString("realname"), "已上" + info.get("cumclass") + "节课",
                    info.getString("money"), String.valueOf(info.get("credit")),
                    counts.get("red_packet_count") + "个可用红包", counts.get("follow_count") + "位已关注教师",
                    counts.get("device_bind_count") + "个正在连接设备", counts.get("message_count") + "条未读");
            // Passes only once every label is on screen; on timeout the message prints both the
            // expected list and the visible texts.
            assertTrue(expected + " in " + AppHarness.texts(main),
                    s.h.until(10000, () -> AppHarness.texts(main).containsAll(expected)));

            ImageView avatar = main.findViewById(R.id.personalCenterUserImg);
            // Because the placeholder file is red, any other image, or none at all, keeps this
            // check failing.
            assertTrue("avatar loaded", s.h.until(10000, () -> isRed(avatar.getDrawable())));

            avatar.performClick();
            ImageDetailsFragment details = s.await(ImageDetailsFragment.class);
            ImageView large = (ImageView) PersonalSteps.view(details, R.id.zoom_image_view);
            assertTrue("large image loaded", s.h.until(10000, () -> isRed(large.getDrawable())));
            s.tap(large);
            // A tap on the large image removes the details fragment, and the home fragment must
            // then be visible again.
            assertTrue("back to home", s.h.until(5000, () -> fragment(main, ImageDetailsFragment.class) == null));
            assertTrue(fragment(main, IndexPersonalFragment.class).isVisible());
        } finally {
            guard.restore();
        }
    }

    @Test
    public void redPacketAndPointsPagesAreStatic() {
        PersonalSteps s = new PersonalSteps();
        Activity main = s.openMine();
        main.findViewById(R.id.personalCenterRedPaperLay).performClick();
        PersonalRedpaperFragment red = s.await(PersonalRedpaperFragment.class);
        assertTrue(AppHarness.texts(main).contains("我的红包"));
        // The red packet list always has 2 rows, whatever the account holds.
        assertEquals(2, ((android.widget.ListView) PersonalSteps.view(red, R.id.redpaperList)).getAdapter().getCount());
        s.click(red, R.id.HeadLeftView);

        s.await(IndexPersonalFragment.class);
        main.findViewById(R.id.personalCenterGraduateLay).performClick();
        s.await(PersonalJifenHomeFragment.class);
        assertTrue(AppHarness.texts(main).containsAll(List.of("我的积分", "敬请期待")));
        // After going back, the red packet fragment must be gone from the activity, not just
        // hidden.
        assertNull(fragment(main, PersonalRedpaperFragment.class));
    }

    /**
     * True only for a BitmapDrawable whose centre pixel has red above 200 and green below 150;
     * pure red 255,0,0 passes, white 255,255,255 fails on green.
     */
    static boolean isRed(Drawable d) {
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 150;
    }
}
