/*
 * Exercises the photo editor end to end under Robolectric. PublishFlow logs in and opens the
 * editor on photos that Gallery installs. crop answers the editor's uCrop request by hand, and
 * tagAt and typeTag walk the tag text screen and report back with Ui.answer. PublishFlow.publish
 * then sends the result. Tags and stickers are looked up by image path through TagViewManager and
 * StickerManager, so after a filter the tests read them under the filtered file's path. page reads
 * the pager's first child, so each check applies to that page.
 */
package com.velrivex.youyu.app.publishimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.publishimage.activity.EditImageActivity;
import com.velrivex.youyu.app.publishimage.activity.EditTableViewMessageActivity;
import com.velrivex.youyu.app.publishimage.activity.HistoryTagMessageActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.app.publishimage.nineview.PagerItemView;
import com.velrivex.youyu.app.publishimage.service.StickerService;
import com.velrivex.youyu.app.publishimage.tagview.PictureTagView;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.app.publishimage.view.StickerManager;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Gallery;
import com.velrivex.youyu.testing.ShadowGPUImage;
import com.velrivex.youyu.testing.Ui;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 32: edit the picked photos: crop, filter, tag points and their text, stickers. A filter is
 * rendered by GPUImage through OpenGL, which the JVM lacks: its renderer is a plain stand-in here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EditImageTest {
    /** The editor's page of the photo shown. */
    private static PagerItemView page(EditImageActivity editor) {
        return (PagerItemView) ((ViewGroup) editor.findViewById(R.id.showImageViewPagerEd)).getChildAt(0);
    }

    /** Does what uCrop's screen does: writes the crop (the left half) to the output and answers. */
    private static void crop(EditImageActivity editor) throws Exception {
        // getNextStartedActivityForResult takes the crop request the editor started, which carries
        // uCrop's input and output uris.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap picture = BitmapFactory.decodeFile(source.getPath());
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // Keeps the left half: a 640 x 480 source becomes a 320 x 480 JPEG at quality 90, the
            // width the test checks after the crop.
            Bitmap.createBitmap(picture, 0, 0, picture.getWidth() / 2, picture.getHeight()).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The answer reaches the editor as RESULT_OK with the output uri under uCrop's result key,
        // so the editor reads it as it would read a real crop.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** How many pixels of the picture are far from that colour. */
    private static int pixelsOtherThan(Bitmap picture, int color) {
        int count = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int p = picture.getPixel(x, y);
                // A pixel counts when its red, green and blue differences add up to more than 60:
                // against (40, 120, 200), a pixel of (80, 150, 220) sums 40 + 30 + 20 = 90 and
                // counts, while one of (50, 125, 210) sums 25 and does not.
                count += Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) > 60 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void aPhotoIsCroppedTaggedFilteredAndStickeredAndPublishedSo() throws Exception {
        String[] me = PublishFlow.loggedIn();
        Ui.bindable(StickerService.class);
        int color = Color.rgb(40, 120, 200);
        // The photo is 640 x 480 and is given the colour that the uploaded picture is later
        // compared against.
        Gallery.install().photo("Camera", "lake.jpg", 1700000100, 640, 480, color);
        NavigationActivity main = PublishFlow.main();
        EditImageActivity editor = PublishFlow.editor(main);

        // crop
        Ui.click(editor.findViewById(R.id.cropText));
        crop(editor);
        assertEquals("裁剪成功", ShadowToast.getTextOfLatestToast());
        // The crop result replaces the page bean's processed image url, which the filter step
        // reads as its source name.
        String cropped = page(editor).getBean().getProcessImageUrl();
        assertEquals(320, BitmapFactory.decodeFile(cropped).getWidth());

        // a tag point: a tap on the picture asks for its text, which then shows there
        View picture = page(editor).findViewById(R.id.stick_view);
        // The tap at (100, 100) on stick_view fixes the tag's point, checked after publishing as a
        // fraction of that view's size.
        typeTag(editor, tagAt(editor, 100, 100), "湖光山色");
        assertTrue(Ui.texts(page(editor).findViewById(R.id.tagView)).contains("湖光山色"));

        // a filter: the picture is saved again under the filter's name, its tag goes with it
        RecyclerView strip = editor.findViewById(R.id.filterRecycleView);
        // The filter strip fills after the editor opens, so the wait is for more than two rows
        // before row 1 is tapped.
        Ui.waitUntil("the filters", () -> strip.getChildCount() > 2);
        Ui.click(strip.getChildAt(1).findViewById(R.id.showFilterIM));
        String filtered = page(editor).getBean().getProcessImageUrl();
        // The filtered copy is named Filter_ plus the cropped file's name, so its path differs and
        // everything kept by path has to follow it.
        assertEquals("Filter_" + new File(cropped).getName(), new File(filtered).getName());
        // The filtered file is written after the tap returns, hence the wait for a non-empty file.
        Ui.waitUntil("the filtered picture", () -> new File(filtered).length() > 0);
        // The tag typed before the filter is now listed under the filtered path.
        assertEquals("湖光山色", TagViewManager.getTagViewsByPath(filtered).get(0).getTabMessage());

        // a sticker: a theme, then one of its stickers
        Ui.click(editor.findViewById(R.id.tagText));
        // The same RecyclerView is reused: after tagText it lists sticker themes instead of
        // filters, so the waits check its adapter and rlStickerBack rather than a row count alone.
        Ui.waitUntil("the sticker themes", () -> strip.getChildCount() > 0 && strip.getAdapter().getItemCount() > 0);
        Ui.click(strip.getChildAt(0).findViewById(R.id.showStickerImageView));
        Ui.waitUntil("the theme's stickers", () -> strip.getChildCount() > 1 && editor.findViewById(R.id.rlStickerBack).isShown());
        Ui.click(strip.getChildAt(1).findViewById(R.id.showStickerImageView));
        // The placed sticker is registered under the filtered path, exactly one entry.
        Ui.waitUntil("the sticker on the picture", () -> StickerManager.getInstance().getStickersByTag(filtered).size() == 1);

        // published: the tag at its point, the sticker drawn into the uploaded picture
        NoveltyImageBean sent = PublishFlow.publish(main, PublishFlow.compose(editor), me).getImageBeanList().get(0);
        TagViewBean label = sent.getTagViewBeanList().get(0);
        assertEquals("湖光山色", label.getTabMessage());
        // Points are stored as fractions of stick_view's size: on a view 720 px wide, a tap at x =
        // 100 gives 100 / 720, about 0.139, allowed 0.01 either way.
        assertEquals(100f / picture.getWidth(), label.getXFloat(), 0.01);
        assertEquals(100f / picture.getHeight(), label.getYFloat(), 0.01);
        try (InputStream in = new URL(sent.getInternetImageUrl()).openStream()) {
            // The upload is read back over its URL; more than 1000 pixels far from the photo's
            // colour shows the sticker is part of the uploaded picture.
            assertTrue(pixelsOtherThan(BitmapFactory.decodeStream(in), color) > 1000);
        }
    }

    @Test
    public void aRightFacingTagHeldAndLetGoKeepsItsPointWhenALongerTagWasAddedAfterIt() throws Exception {
        PublishFlow.loggedIn();
        Ui.bindable(StickerService.class);
        Gallery.install().photo("Camera", "lake.jpg", 1700000100, 640, 480, Color.rgb(40, 120, 200));
        EditImageActivity editor = PublishFlow.editor(PublishFlow.main());
        View picture = page(editor).findViewById(R.id.stick_view);
        // Both tags go three quarters across at the same x, 80 px apart in y; the second, ten
        // characters long, is the longer one.
        int x = picture.getWidth() * 3 / 4;
        typeTag(editor, tagAt(editor, x, 60), "湖");
        typeTag(editor, tagAt(editor, x, 140), "一二三四五六七八九十");
        ViewGroup tags = page(editor).findViewById(R.id.tagView);
        // A one-element array lets the lambda store the found view, since a lambda can only read
        // effectively final locals.
        View[] first = new View[1];
        Ui.waitUntil("the first tag laid out", () -> {
            for (int i = 0; i < tags.getChildCount(); i++) {
                // Only PictureTagView children count, and the first tag is told apart from the
                // second by its text.
                if (tags.getChildAt(i) instanceof PictureTagView && Ui.texts(tags.getChildAt(i)).contains("湖")) {
                    first[0] = tags.getChildAt(i);
                }
            }
            // A width above zero means layout has run, so the tag's bounds can be used for the
            // touch point.
            return first[0] != null && first[0].getWidth() > 0;
        });

        // held for longer than a tap (which would turn it round), then let go where it is
        float cx = (first[0].getLeft() + first[0].getRight()) / 2f;
        float cy = (first[0].getTop() + first[0].getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events go to the tag container in its own coordinates, at the tag's centre, with
        // the up 700 ms after the down and no move between.
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, cx, cy, 0));
        // No filter was applied here, so the tags are still under the page's original image url;
        // index 0 is the first tag added.
        TagViewBean held = TagViewManager.getTagViewsByPath(page(editor).getBean().getImageUrl()).get(0);
        assertEquals("湖", held.getTabMessage());
        // The point's x must still be x / width within 0.02, unchanged by the longer tag added
        // after it.
        assertEquals((float) x / picture.getWidth(), held.getXFloat(), 0.02);
    }

    /** A tap on the picture at (x, y): the tag text screen, once its list has rows. */
    private static EditTableViewMessageActivity tagAt(EditImageActivity editor, int x, int y) {
        Ui.tap(page(editor).findViewById(R.id.stick_view), x, y);
        EditTableViewMessageActivity tags = Ui.follow(EditTableViewMessageActivity.class);
        ListView list = tags.findViewById(R.id.showTagListView);
        // The tag list loads after the screen opens; more than one row means row 1, the first
        // under the history, can be used.
        Ui.waitUntil("the tag list", () -> list.getChildCount() > 1);
        return tags;
    }

    /** Types the text and picks it (the first row under the history). */
    private static void typeTag(EditImageActivity editor, EditTableViewMessageActivity tags, String text) {
        ((EditText) tags.findViewById(R.id.editMessage)).setText(text);
        ListView list = tags.findViewById(R.id.showTagListView);
        // Typing refreshes the list; the wait holds until row 1 shows the typed text, then
        // position 1 is clicked to pick it.
        Ui.waitUntil("the typed tag", () -> list.getChildCount() > 1 && Ui.texts(list.getChildAt(1)).contains(text));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Ui.answer hands the tag screen's result back to the editor, which places the tag.
        Ui.answer(editor, tags);
    }

    @Test
    public void tagTextsComeFromHotLabelsTypingOrHistoryUpToFivePerPictureAndOnePictureStays() throws Exception {
        String[] me = PublishFlow.loggedIn();
        Ui.bindable(StickerService.class);
        Gallery gallery = Gallery.install();
        gallery.photo("Camera", "a.jpg", 1700000100);
        gallery.photo("Camera", "b.jpg", 1700000200);
        ShowImagesActivity picker = PublishFlow.picker(PublishFlow.main(), 3);
        GridView grid = picker.findViewById(R.id.gridViewImage);
        Ui.click(grid.getChildAt(1).findViewById(R.id.relativeClick));
        Ui.click(grid.getChildAt(2).findViewById(R.id.relativeClick));
        Ui.click(picker.findViewById(R.id.nextButton));
        EditImageActivity editor = Ui.follow(EditImageActivity.class);

        // with nothing typed the hot labels are offered
        EditTableViewMessageActivity tags = tagAt(editor, 50, 50);
        ListView list = tags.findViewById(R.id.showTagListView);
        // With the text box empty, row 1 offers a hot label; its first text is kept, since the
        // history and the final order are checked against it.
        String hot = Ui.texts(list.getChildAt(1)).get(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Ui.answer(editor, tags);
        // typed: at most 20 characters
        tags = tagAt(editor, 60, 60);
        ((EditText) tags.findViewById(R.id.editMessage)).setText("一二三四五六七八九十一二三四五六七八九十多");
        // Setting 21 characters raises the limit toast and leaves 20 in the box.
        assertEquals("内容不能超过20个汉字", ShadowToast.getTextOfLatestToast());
        assertEquals(20, ((EditText) tags.findViewById(R.id.editMessage)).length());
        typeTag(editor, tags, "湖");
        typeTag(editor, tagAt(editor, 70, 70), "山");
        // Three typed tags plus the hot label make four picks in the history.
        typeTag(editor, tagAt(editor, 80, 80), "云");

        // the last three picked head the list; the rest of the history is one tap away
        EditTableViewMessageActivity last = tagAt(editor, 90, 90);
        TextView[] recent = {last.findViewById(R.id.tagMessageTV1), last.findViewById(R.id.tagMessageTV2), last.findViewById(R.id.tagMessageTV3)};
        Ui.waitUntil("the history", recent[2]::isShown);
        // The three recent slots list the newest pick first.
        assertEquals(Arrays.asList("云", "山", "湖"), Arrays.asList(recent[0].getText().toString(), recent[1].getText().toString(), recent[2].getText().toString()));
        Ui.click(last.findViewById(R.id.tvMoreHistoryTag));
        HistoryTagMessageActivity history = Ui.follow(HistoryTagMessageActivity.class);
        ListView older = history.findViewById(R.id.historyListView);
        // The full history has four rows, one per pick; row 3 holds the hot label, as the order
        // checked below shows.
        Ui.waitUntil("the whole history", () -> older.getChildCount() == 4);
        older.performItemClick(older.getChildAt(3), 3, 3);
        // The answers go back in order: the history to the tag screen, then the tag screen to the
        // editor.
        Ui.answer(last, history);
        Ui.answer(editor, last);
        String path = page(editor).getBean().getImageUrl();
        List<String> texts = new ArrayList<>();
        for (TagViewBean tag : TagViewManager.getTagViewsByPath(path)) {
            texts.add(tag.getTabMessage());
        }
        // Tags come back in the order they were added, the hot label twice, five in all.
        assertEquals(Arrays.asList(hot, "湖", "山", "云", hot), texts);
        Ui.tap(page(editor).findViewById(R.id.stick_view), 100, 100);
        // A sixth tap on the picture is refused with the five-tag toast.
        assertEquals("最多添加5个标签!", ShadowToast.getTextOfLatestToast());

        // a picture is taken out with a long press; the last one stays
        RecyclerView strip = editor.findViewById(R.id.recycleView);
        // Each pass long-presses the first picture and confirms with btn_p; the first removal goes
        // through, and the second is refused because only one picture would be left.
        for (int i = 0; i < 2; i++) {
            strip.getChildAt(0).findViewById(R.id.showSelectImage).performLongClick();
            Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_p));
        }
        assertEquals("至少保留一张图片哦", ShadowToast.getTextOfLatestToast());
        // The strip's adapter still reports 2 items after the refused removal.
        assertEquals(2, strip.getAdapter().getItemCount());
    }
}
