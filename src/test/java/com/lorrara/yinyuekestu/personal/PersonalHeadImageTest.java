/*
 * Drives the profile's head-image flows under Robolectric. Each test opens the profile through
 * PersonalSteps, asks for the camera or the gallery, writes a real JPEG where the app expects the
 * photo, and feeds the result back as if another app had answered. The clip screens then load that
 * file, and the confirm control either uploads it, returns a cropped path or, when the save fails,
 * leaves the screen open. The upload test changes the seeded student's head, so it wraps its body
 * in an ApiStateGuard that puts the account back in finally.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.ClipImageActivity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalBasicInfoHomeActivity;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.personal.PersonalClipImageFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoClipPhotoFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoHomeFragment;
import com.lorrara.yinyuekestu.view.ClipImageLayout;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.api.ApiState;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The head image from the camera or the gallery, clipped (PersonalClipImageFragment, ClipImageActivity,
 * PersonalInfoClipPhotoFragment) and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalHeadImageTest {

    /**
     * Runs after every test, whether it passed or failed, so no test has to end the app run
     * itself.
     */
    @After
    public void endProcess() {
        PersonalSteps.endProcess();
    }

    /** A real JPEG photo, as the camera or gallery would leave it on the device. */
    private static File photo(File file) throws Exception {
        // Creates any missing folders, such as DCIM under external storage, so ImageIO can create
        // the file; the result of mkdirs is ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        // A new BufferedImage is all zeros, so this is a 400x300 black picture; only its decoding
        // as a photo matters, not its content.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Opens the profile and picks the head image row's entry (拍照 or 相册); returns the request it started. */
    private ShadowActivity.IntentForResult pick(PersonalSteps s, int entry) {
        // leftInfo on the 我的 page opens the basic info activity, and until waits up to 5000 ms for
        // it to be on top before the head row is clicked.
        s.openMine().findViewById(R.id.leftInfo).performClick();
        assertTrue(s.h.until(5000, () -> s.h.top() instanceof PersonalBasicInfoHomeActivity));
        s.click(s.await(PersonalInfoHomeFragment.class), R.id.imgLay);
        // The popup is the one the imgLay click just showed; its entry starts the camera or
        // gallery for a result, which Robolectric records instead of launching.
        PersonalSteps.popup().getContentView().findViewById(entry).performClick();
        // The request is taken from the shadow's queue of started activities, so it must be read
        // once, right after the click.
        ShadowActivity.IntentForResult request = shadowOf(s.h.top()).getNextStartedActivityForResult();
        assertNotNull("camera or gallery asked for", request);
        return request;
    }

    /**
     * Changes the student's headFid through the upload, so everything below runs inside the guard.
     */
    @Test
    public void cameraPhotoIsClippedUploadedAndShownAsAvatar() throws Exception {
        // Built before any change, so it captures the seeded account that finally restores.
        ApiStateGuard guard = new ApiStateGuard();
        try {
            PersonalSteps s = new PersonalSteps();
            ShadowActivity.IntentForResult camera = pick(s, R.id.persinalInfoChangePhototake);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // The camera request code is 50 while the gallery's is 34, so the results that come
            // back can be told apart.
            assertEquals(50, camera.requestCode);
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera is told to write to Icon-<UID>.jpg at the root of external storage.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Icon-" + PersonalSteps.UID + ".jpg").getPath(),
                    output.getPath());
            // The test writes the photo to exactly that path, where the camera would have left it.
            photo(new File(output.getPath()));

            // The result must go to the activity that started the camera, so that activity is
            // captured while it is still on top.
            Activity profile = s.h.top();
            // RESULT_OK with no data intent: the clip screen below still shows the photo, which it
            // can only have read from the EXTRA_OUTPUT path.
            s.returnFromOtherApp(profile, camera.intent, Activity.RESULT_OK, null);
            PersonalClipImageFragment clip = s.await(PersonalClipImageFragment.class);
            ClipImageLayout layout = (ClipImageLayout) PersonalSteps.view(clip, R.id.id_clipImageLayout);
            // The cast shows child 0 is an ImageView; a non-null drawable means the photo file was
            // decoded onto the clip screen.
            assertNotNull("photo on the clip screen", ((ImageView) layout.getChildAt(0)).getDrawable());

            s.click(clip, R.id.HeadRightView);
            s.toast("上传成功");
            // uploadeFileByPathNew stored the clipped PNG; uploadImage made its fid the head
            String fid = student().headFid;
            // The new fid must be both the student's head and the app's cached stu_fid.
            assertEquals(fid, CacheObject.stu_fid);
            ApiState.StoredFile uploaded = PersonalSteps.state().files.get(fid);
            assertTrue(uploaded.name, uploaded.name.matches("\\d+\\.jpg") && uploaded.data.length > 0);

            // back on the profile, the avatar is loaded again from the new fid (the image cache was cleared)
            PersonalInfoHomeFragment home = s.await(PersonalInfoHomeFragment.class);
            ImageView avatar = (ImageView) PersonalSteps.view(home, R.id.personal_user_headimg);
            // Passes only once a bitmap is shown and the memory cache holds a key containing
            // /img/100x100/<fid>, so an avatar still cached under the old fid does not count.
            assertTrue("new avatar shown", s.h.until(10000, () -> avatar.getDrawable() instanceof BitmapDrawable
                    && ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.contains("/img/100x100/" + fid))));
        } finally {
            // Runs even when an assertion fails, so later tests see the original account.
            guard.restore();
        }
    }

    @Test
    public void cameraCancelledOrWithoutStorageStaysOnTheProfile() throws Exception {
        PersonalSteps s = new PersonalSteps();
        ShadowActivity.IntentForResult camera = pick(s, R.id.persinalInfoChangePhototake);
        // A photo is present at the output path, so it is the cancel alone, not a missing file,
        // that keeps the clip screen away.
        photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // an older photo
        Activity profile = s.h.top();
        s.returnFromOtherApp(profile, camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(PersonalSteps.fragment(profile, PersonalClipImageFragment.class));

        // the camera way is stored while the storage is gone: the profile opens without a photo file
        s.click(s.await(PersonalInfoHomeFragment.class), R.id.HeadLeftView);
        // The storage state and the GlobalMap value are set before the profile is reopened,
        // because the SD卡不可用 toast is expected while it opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GlobalMap.putValue("judge_set_photo_way", 2);
        s.h.top().findViewById(R.id.leftInfo).performClick();
        s.await(PersonalInfoHomeFragment.class);
        s.toast("SD卡不可用");
        assertNull(PersonalSteps.fragment(s.h.top(), PersonalClipImageFragment.class));
    }

    @Test
    public void cropScreenOfTheStoredPathConfirmsWithTheSavedCrop() throws Exception {
        PersonalSteps s = new PersonalSteps();
        s.openMine();
        // The picture path is handed over through the GlobalMap key clip_photo_path and must be
        // put there before the activity starts.
        File picture = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/crop.jpg"));
        GlobalMap.putValue("clip_photo_path", picture.getPath());
        // The targetFragmentName extra makes PersonalBasicInfoHomeActivity open straight onto the
        // clip-photo fragment, bypassing the profile.
        Activity crop = s.h.start(new Intent(s.h.top(), PersonalBasicInfoHomeActivity.class)
                .putExtra("targetFragmentName", PersonalInfoClipPhotoFragment.class.getName()));
        PersonalInfoClipPhotoFragment clip = s.await(PersonalInfoClipPhotoFragment.class);
        ClipImageLayout layout = (ClipImageLayout) PersonalSteps.view(clip, R.id.id_clipImageLayout);
        assertNotNull("picture on the crop screen", ((ImageView) layout.getChildAt(0)).getDrawable());

        s.click(clip, R.id.HeadRightView);
        // The test polls for up to 10000 ms until RESULT_OK is set, then reads the cropped file's
        // path from the result's path extra.
        assertTrue("cropped", s.h.until(10000, () -> shadowOf(crop).getResultCode() == Activity.RESULT_OK));
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("path"));
        // length() is 0 for a file that does not exist, so this checks both that the file exists
        // and that it has bytes.
        assertTrue(cropped.getPath(), cropped.length() > 0);
    }

    @Test
    public void galleryPictureOpensClipScreenAndClipActivityReturnsClippedPng() throws Exception {
        PersonalSteps s = new PersonalSteps();
        ShadowActivity.IntentForResult gallery = pick(s, R.id.persinalInfoChangePhotoSelect);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(34, gallery.requestCode);
        File picture = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/picture.jpg"));
        // For the gallery, the picture comes back as the result intent's data Uri, unlike the
        // camera, whose result carries no data.
        s.returnFromOtherApp(s.h.top(), gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        PersonalClipImageFragment clip = s.await(PersonalClipImageFragment.class);
        ClipImageLayout layout = (ClipImageLayout) PersonalSteps.view(clip, R.id.id_clipImageLayout);
        assertNotNull("picture on the clip screen", ((ImageView) layout.getChildAt(0)).getDrawable());

        // ClipImageActivity is started directly with a path extra, so its own clip-and-return
        // route is checked apart from the fragment.
        Activity clipActivity = s.h.start(new Intent(s.h.top(), ClipImageActivity.class).putExtra("path", picture.getPath()));
        clipActivity.findViewById(R.id.id_action_clip).performClick();
        assertTrue("clipped and closed", s.h.until(10000, clipActivity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(clipActivity).getResultCode());
        File clipped = new File(shadowOf(clipActivity).getResultIntent().getStringExtra("path"));
        // The clipped image must be a digits-only .png under CustomHeadPictrue/cache and must not
        // be empty.
        assertTrue(clipped.getPath(), clipped.getPath().matches(".*/CustomHeadPictrue/cache/\\d+\\.png") && clipped.length() > 0);

        // A path with no file behind it makes the activity toast 图片加载失败 and stay open instead of
        // finishing.
        Activity missing = s.h.start(new Intent(s.h.top(), ClipImageActivity.class).putExtra("path", "/sdcard/none.jpg"));
        s.toast("图片加载失败");
        assertTrue(!missing.isFinishing());
    }

    @Test
    public void clipThatCannotBeSavedReturnsNoPath() throws Exception {
        PersonalSteps s = new PersonalSteps();
        // Only a logged-in app is needed here; the profile screens are not opened.
        s.h.launchLoggedIn();
        File picture = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/picture.jpg"));
        // a file stands where the save folder goes, so the clipped image can't be written
        File folder = new File(Environment.getExternalStorageDirectory(), "CustomHeadPictrue/cache");
        folder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing was at that path, so the folder cannot have
        // existed already.
        assertTrue(folder.createNewFile());

        Activity clipActivity = s.h.start(new Intent(s.h.top(), ClipImageActivity.class).putExtra("path", picture.getPath()));
        clipActivity.findViewById(R.id.id_action_clip).performClick();
        // The clip shows a loading dialog, and the dialog closing marks the end of the save
        // attempt.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(s.h.until(10000, () -> !loading.isShowing()));
        // A short settle lets any finish or result call made after the dialog closes run before
        // the checks.
        s.h.settle(300);
        assertFalse(clipActivity.isFinishing());
        // RESULT_CANCELED is an Activity's default result code, so this shows that no result was
        // set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clipActivity).getResultCode());
    }
}
