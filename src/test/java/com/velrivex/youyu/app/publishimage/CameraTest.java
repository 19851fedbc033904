/*
 * Drives the camera screen under Robolectric, always reached from the main screen's publish menu.
 * A tap on the shutter takes a photo that lands in the image editor. A long press starts a video,
 * and idling the main looper times it; the video preview opens either from its thumbnail or when
 * the recording stops by itself. openCamera grants the four permissions before it builds the main
 * screen, so every test starts with capture allowed. The permission test then takes three of them
 * back on the screen it already has open.
 */
package com.velrivex.youyu.app.publishimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.publishimage.activity.CameraAndVideoActivity;
import com.velrivex.youyu.app.publishimage.activity.EditImageActivity;
import com.velrivex.youyu.app.publishimage.activity.PublishVideoActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowVideoActivity;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * Job 31: take a photo or record a video with the camera, preview the video. The camera screen
 * times a recording by the wall clock, which Robolectric keeps on its device clock only for the
 * classes it instruments: so it instruments that screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velrivex.youyu.app.publishimage.activity.CameraAndVideoActivity")
public class CameraTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The camera as the main screen's publish menu opens it (camera, microphone and storage allowed). */
    private CameraAndVideoActivity openCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the main screen through create, start and resume so its publish button can
        // be clicked; every call builds a new main screen, which lets the first test open the
        // camera twice.
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.ib_publish));
        Ui.click(main.findViewById(R.id.layout_camera));
        return Ui.follow(CameraAndVideoActivity.class);
    }

    /** Records for that long: a long press on the shutter, then the virtual clock runs. */
    private static void record(CameraAndVideoActivity camera, long millis) {
        assertTrue(camera.findViewById(R.id.img_camera).performLongClick());
        // idleFor moves the main looper's clock forward and runs each task due by then; because
        // the camera screen is instrumented, its recording timer reads this clock, so 3000 here
        // means 3 s of recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aPhotoGoesToTheEditorAndARecordedVideoToItsPreview() {
        CameraAndVideoActivity camera = openCamera();
        Ui.click(camera.findViewById(R.id.img_camera));
        EditImageActivity editor = Ui.follow(EditImageActivity.class);
        // Handing the photo to the editor finishes the camera, so the video half of the test has
        // to open a new one.
        assertTrue(camera.isFinishing());
        SelectImageBean photo = editor.getIntent().getBundleExtra("data").<SelectImageBean>getParcelableArrayList("imageList").get(0);
        // The saved photo's width equals the screen width as DisplayUtil reports it, so the
        // capture is scaled to the screen before the editor gets it.
        assertEquals(DisplayUtil.getScreenWidth(app), BitmapFactory.decodeFile(photo.getImageUrl()).getWidth());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tvShowImageEdit).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.recycleView).getVisibility());

        // a video: recorded for 3 s, stopped, previewed, then on to the video's publish screen
        camera = openCamera();
        record(camera, 3000);
        Ui.click(camera.findViewById(R.id.showVideoImage));
        ShowVideoActivity preview = Ui.follow(ShowVideoActivity.class);
        // videoTime is in whole seconds: 3000 ms of idle time gives 3.
        assertEquals(3, preview.getIntent().getIntExtra("videoTime", -1));
        String url = preview.getIntent().getStringExtra("url");
        assertTrue(new File(url.substring("file://".length())).length() > 0);
        Ui.click(preview.findViewById(R.id.videoNextButton));
        Intent publish = Ui.started(PublishVideoActivity.class);
        assertEquals(url, publish.getStringExtra("url"));
        assertEquals(3, publish.getIntExtra("videoTime", -1));
    }

    @Test
    public void aRecordingStopsByItselfAt15SecondsAndADiscardedOneIsDeleted() throws Exception {
        // A newly registered account is logged in first so the reopened camera can be checked
        // against its user id.
        String[] me = Accounts.use(Accounts.registerAndLogin(Accounts.newPhone()));
        CameraAndVideoActivity camera = openCamera();
        // 16000 ms runs past the 15 s limit and no stop tap follows, so the preview comes from the
        // screen stopping by itself, reported as 15, not 16.
        record(camera, 16000);
        ShowVideoActivity preview = Ui.follow(ShowVideoActivity.class);
        assertEquals(15, preview.getIntent().getIntExtra("videoTime", -1));

        File video = new File(preview.getIntent().getStringExtra("url").substring("file://".length()));
        Ui.click(preview.findViewById(R.id.videoRecordButton));
        // btn_p confirms the discard in the dialog the record button opens; then the file is gone
        // and the camera opened again carries flag false.
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_p));
        assertFalse(video.exists());
        CameraAndVideoActivity again = Ui.follow(CameraAndVideoActivity.class);
        assertFalse(again.getIntent().getBooleanExtra("flag", true));
        // the camera opened again keeps the login
        assertEquals(me[0], PreferenceUtils.getString3(app, "userId"));
    }

    @Test
    public void aCaptureStopsWhenOnlyTheFirstOfThePermissionsAskedForIsAllowed() {
        CameraAndVideoActivity camera = openCamera();
        // The permissions are taken away after the screen is open, so the refusal only shows when
        // the shutter asks for them.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.click(camera.findViewById(R.id.img_camera));
        String[] asked = shadowOf(camera).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // the user allows the microphone and refuses the storage
        camera.onRequestPermissionsResult(107, asked, new int[]{0, -1, -1});
        // 0 and -1 are the platform's granted and denied codes: with only the first of the three
        // allowed, the screen raises an alert with this failure title instead of capturing.
        assertEquals("获取视频权限失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
