/*
 * Tests the gallery picker that the publish menu opens. Photos are picked in the grid or in the
 * full-screen viewer, numbered in pick order, grouped into albums and handed to the editor; videos
 * are offered only while no photo is picked. Gallery.install fills the device's media, where a
 * larger third argument means a newer item that the grid shows first after its camera cell 0. The
 * number passed to PublishFlow.picker is the grid's cell count, camera cell included. badge reads
 * a cell's pick number and picked reads the list the editor was started with, so each check
 * compares what a screen shows with what it passes on.
 */
package com.velrivex.youyu.app.publishimage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.publishimage.activity.EditImageActivity;
import com.velrivex.youyu.app.publishimage.activity.PublishVideoActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowAllBigImageActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.lib.image.ZoomableDrawView;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Gallery;
import com.velrivex.youyu.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/** Job 30: pick photos (or a video) from the device's gallery, in the grid and full screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {
    /**
     * Empty for a cell that isn't picked, otherwise its 1-based pick number.
     */
    private static String badge(GridView grid, int cell) {
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.showImageNum)).getText().toString();
    }

    /**
     * Each pick becomes pointNum:imageUrl in the bundle's order, so one assertEquals checks
     * numbers, files and order together.
     */
    private static List<String> picked(Intent editor) {
        List<String> out = new ArrayList<>();
        Bundle data = editor.getBundleExtra("data");
        for (SelectImageBean bean : data.<SelectImageBean>getParcelableArrayList("imageList")) {
            out.add(bean.getPointNum() + ":" + bean.getImageUrl());
        }
        return out;
    }

    @Test
    public void photosArePickedInTheGridAndFullScreenThenGoToTheEditor() throws Exception {
        Gallery gallery = Gallery.install();
        String a = gallery.photo("Camera", "a.jpg", 1700000100);
        String b = gallery.photo("Camera", "b.jpg", 1700000300);
        // b is newest, then c, then a, so cells 1 to 3 hold b, c and a.
        String c = gallery.photo("WeiXin", "c.png", 1700000200);
        ShowImagesActivity picker = PublishFlow.picker(Robolectric.buildActivity(NavigationActivity.class).setup().get(), 4);
        GridView grid = picker.findViewById(R.id.gridViewImage);

        // newest first after the camera cell; the badges number the picks
        Ui.click(grid.getChildAt(1).findViewById(R.id.relativeClick));
        Ui.click(grid.getChildAt(3).findViewById(R.id.relativeClick));
        // Cells 1 (b) and 3 (a) are picked as 1 and 2, while cell 2 (c) stays blank.
        assertEquals(Arrays.asList("1", "", "2"), Arrays.asList(badge(grid, 1), badge(grid, 2), badge(grid, 3)));

        // full screen: the tapped photo, picked there as the third
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ShowAllBigImageActivity viewer = Ui.follow(ShowAllBigImageActivity.class);
        assertEquals(2, viewer.getIntent().getIntExtra("position", -1));
        ViewGroup pages = viewer.findViewById(R.id.showBigImageView);
        // Waits until every page of the viewer has its image loaded.
        Ui.waitUntil("the photos shown full screen", () -> pages.getChildCount() > 0 && IntStream.range(0, pages.getChildCount())
                .allMatch(i -> ((ZoomableDrawView) pages.getChildAt(i).findViewById(R.id.showBigImage)).getHierarchy().hasImage()));
        TextView number = viewer.findViewById(R.id.showNumTip);
        // The number tip is hidden while the shown photo isn't picked.
        assertEquals(View.GONE, number.getVisibility());
        Ui.click(viewer.findViewById(R.id.selectRL));
        assertEquals("3", number.getText().toString());
        // Picking in the viewer numbers c as 3, and the grid behind the viewer shows the same
        // badge.
        Ui.waitUntil("the grid to show the pick", () -> "3".equals(badge(grid, 2)));

        Ui.click(viewer.findViewById(R.id.textNext));
        // The editor gets the photos in pick order (b, a, c), not in grid order (b, c, a).
        assertEquals(Arrays.asList("1:" + b, "2:" + a, "3:" + c), picked(Ui.started(EditImageActivity.class)));

        // the albums: all photos, one per folder, the videos; an album shows its own photos
        Ui.click(picker.findViewById(R.id.albumLayout));
        ListView albums = picker.findViewById(R.id.listViewImage);
        // Three rows: all photos, then one per folder.
        Ui.waitUntil("the albums", () -> albums.getAdapter() != null && albums.getChildCount() == 3);
        List<String> names = Ui.texts(albums);
        assertEquals("所有图片(3)", names.get(0));
        List<String> folders = new ArrayList<>(names.subList(1, 3));
        // Folder order isn't fixed, so the folders are sorted before the comparison.
        folders.sort(null);
        assertEquals(Arrays.asList("Camera(2)", "WeiXin(1)"), folders);
        int weixin = names.indexOf("WeiXin(1)");
        albums.performItemClick(albums.getChildAt(weixin), weixin, weixin);
        // The WeiXin album has two cells, the camera cell and c, so cell 1 is c with its badge of
        // 3 kept.
        Ui.waitUntil("the album", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        assertEquals("3", badge(grid, 1));

        Ui.click(picker.findViewById(R.id.nextButton));
        // The picks survive the switch of album unchanged.
        assertEquals(Arrays.asList("1:" + b, "2:" + a, "3:" + c), picked(Ui.started(EditImageActivity.class)));
    }

    @Test
    public void pickingKeepsToNinePhotosThatExistAndVideosUpTo100MbWhenNoPhotoIsPicked() throws Exception {
        Gallery gallery = Gallery.install();
        List<String> photos = new ArrayList<>();
        // p10 is newest, so cells 1 to 11 hold p10 down to p0.
        for (int i = 0; i < 11; i++) {
            photos.add(gallery.photo("Camera", "p" + i + ".jpg", 1700000010 + i));
        }
        String clip = gallery.video("Camera", "clip.mp4", 1700000001, 5000, 2048);
        gallery.video("Camera", "huge.mp4", 1700000002, 60000, 101L * 1024 * 1024);
        gallery.video("Camera", "blink.mp4", 1700000003, 500, 2048);
        new File(photos.get(0)).delete();
        ShowImagesActivity picker = PublishFlow.picker(Robolectric.buildActivity(NavigationActivity.class).setup().get(), 12);
        GridView grid = picker.findViewById(R.id.gridViewImage);

        Ui.click(picker.findViewById(R.id.nextButton));
        // Next with nothing picked shows the toast asking for at least one photo.
        assertEquals("至少选择1张图片", ShadowToast.getTextOfLatestToast());
        Ui.click(grid.getChildAt(11).findViewById(R.id.relativeClick));
        // Cell 11 is p0, whose file was deleted above, so picking it is refused.
        assertEquals("所选照片不存在或已损坏", ShadowToast.getTextOfLatestToast());
        for (int cell = 1; cell <= 10; cell++) {
            Ui.click(grid.getChildAt(cell).findViewById(R.id.relativeClick));
        }
        // Cells 1 to 10 are tapped: the first nine are picked, and the tenth is refused at the
        // limit of nine, leaving cell 10 blank.
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(grid, 10));
        // taking one back renumbers the rest
        Ui.click(grid.getChildAt(1).findViewById(R.id.relativeClick));
        // Unpicking cell 1 moves every later pick down one: cell 2 goes from 2 to 1 and cell 9
        // from 9 to 8.
        assertEquals(Arrays.asList("", "1", "8"), Arrays.asList(badge(grid, 1), badge(grid, 2), badge(grid, 9)));

        // the videos (mp4 of a second or more): covered while photos are picked
        Ui.click(picker.findViewById(R.id.albumLayout));
        ListView albums = picker.findViewById(R.id.listViewImage);
        Ui.waitUntil("the albums", () -> albums.getChildCount() == 3);
        // Two videos are counted, because blink.mp4 lasts 500 ms, under one second.
        assertEquals("视频(2)", Ui.texts(albums.getChildAt(2)).get(0));
        Ui.click(albums.getChildAt(2));
        GridView videos = picker.findViewById(R.id.gridViewVideo);
        Ui.waitUntil("the videos", () -> videos.getChildCount() == 3);
        assertEquals(View.VISIBLE, videos.getChildAt(1).findViewById(R.id.viewCover).getVisibility());
        // Durations show as minutes'seconds'': 60000 ms gives 01'00'' and 5000 ms gives 00'05''.
        // huge.mp4 is newer, so it fills cell 1 ahead of clip.mp4.
        assertEquals(Arrays.asList("01'00''", "00'05''"), Arrays.asList(Ui.texts(videos.getChildAt(1)).get(0), Ui.texts(videos.getChildAt(2)).get(0)));

        for (int cell = 2; cell <= 9; cell++) {
            // Cells 2 to 9 hold the eight picks still left; unpicking them leaves no photo picked,
            // which uncovers the videos.
            Ui.click(grid.getChildAt(cell).findViewById(R.id.relativeClick));
        }
        Ui.waitUntil("the videos to open", () -> videos.getChildAt(1).findViewById(R.id.viewCover).getVisibility() == View.GONE);
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        // 101 MB is over the 100 MB limit, so that video is refused.
        assertEquals("视频大小不得超过100M", ShadowToast.getTextOfLatestToast());
        videos.performItemClick(videos.getChildAt(2), 2, 2);
        Bundle video = Ui.started(PublishVideoActivity.class).getBundleExtra("bundle");
        assertEquals(clip, video.getString("url"));
        // The publish screen gets the clip's path and its duration in milliseconds.
        assertEquals(5000, video.getLong("duration"));
    }
}
