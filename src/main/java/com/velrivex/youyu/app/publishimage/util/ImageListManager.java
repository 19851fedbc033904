/*
 * Reads JPEG and PNG images from the external MediaStore and groups them by the name of their
 * parent folder. It turns those groups into either a flat image list kept in this singleton or a
 * list of albums. queryImagesByFolder feeds both loadImages and loadAlbums, and each call runs a
 * new query. loadImages also stores the first image after sorting in a static field that
 * loadAlbums uses as the cover of its all-images album, so calling loadImages first changes that
 * cover. buildCameraImages only converts a list it is given and touches no shared state.
 */
package com.velrivex.youyu.app.publishimage.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velrivex.youyu.app.publishimage.bean.AlbumBean;
import com.velrivex.youyu.app.publishimage.bean.AlbumItemBean;
import com.velrivex.youyu.app.publishimage.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageListManager {
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * get an instance.
     */
    private static ImageListManager instance = null;
    /**
     * After loadImages this holds a header entry at index 0 followed by the images; getImages
     * hands out this same list object.
     */
    private List<ImageBean> images;

    /**
     * Image path of the entry at index 1 after the last loadImages sort; it stays empty until then
     * and is read by loadAlbums.
     */
    private static String firstImageUrl = "";

    private ImageListManager(){
        images = new ArrayList<>();
    }

    /**
     * 获得ImageListManager类实例
     *
     * @return 内存中的ImageListManager类的唯一实例
     */
    public static ImageListManager getInstance() {
        // The null check is repeated inside the class lock because another thread may have created
        // the instance between the first check and taking the lock.
        if (instance == null) {
            synchronized (ImageListManager.class) {
                if (instance == null) {
                    instance = new ImageListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获得图片列表
     * @return 图片列表
     */
    public List<ImageBean> getImages() {
        // The returned list is the live field, so a later loadImages or clearImages call changes
        // what the caller holds.
        return images;
    }

    /**
     * 清空图片列表
     */
    public void clearImages() {
        if (images != null && images.size() > 0) {
            images.clear();
        }
    }

    /**
     * 加载系统相册的图片
     * @param context 上下文
     */
    public void loadImages(Context context) {
        if (context != null) {
            // The existing list object is reused rather than replaced, so references taken earlier
            // from getImages see the reload.
            if (images == null) {
                images = new ArrayList<>();
            } else {
                if (images.size() > 0) {
                    images.clear();
                }
            }
            HashMap<String, List<AlbumItemBean>> folders = queryImagesByFolder(context);
            if (folders != null) {
                ImageBean tBean;
                // The header entry has no image path, select state "2" and a sort tag of ten
                // nines. That tag compares at or above any digit string of up to ten characters,
                // so the header stays at index 0 after the descending sort.
                tBean = new ImageBean();
                tBean.setImageNum(0);
                tBean.setImageUrl("");
                tBean.setIsSelect("2");
                tBean.setSortTag("9999999999");
                tBean.setBumName("所有图片");
                images.add(tBean);

                // Entries come from a HashMap, so folder order here is not defined; only the sort
                // below fixes the final order.
                for (Map.Entry entry : folders.entrySet()) {
                    List<AlbumItemBean> items = (List<AlbumItemBean>)entry.getValue();
                    if (items != null && items.size() > 0) {
                        for (AlbumItemBean item : items) {
                            tBean = new ImageBean();
                            tBean.setIsSelect("0");
                            tBean.setImageNum(0);
                            tBean.setImageUrl(item.getUrl());
                            // The sort tag is the DATE_MODIFIED text from the query, and the album
                            // name field holds the parent folder name.
                            tBean.setSortTag(item.getTitle());
                            tBean.setBumName(item.getPath());
                            images.add(tBean);
                        }
                    }
                }
                // Only the map is emptied; its data was already copied into new ImageBean objects.
                folders.clear();
                try {
                    if (images.size() > 0) {
                        // Sorts descending by calling newObj's tag compareTo oldObj's tag. Tags
                        // compare as text, so "900" sorts ahead of "1000", and the order follows
                        // numeric order only for tags of equal length. If either tag is null, the
                        // pair counts as equal.
                        Collections.sort(images, new Comparator() {
                            @Override
                            public int compare(Object oldObj, Object newObj) {
                                return compareSortTags((ImageBean) oldObj, (ImageBean) newObj);
                            }

                            public int compareSortTags(ImageBean oldObj, ImageBean newObj) {
                                int result;
                                if (!(newObj.getSortTag() == null || oldObj.getSortTag() == null)) {
                                    result = newObj.getSortTag().compareTo(oldObj.getSortTag());
                                } else {
                                    result = 0;
                                }
                                return result;
                            }
                        });
                    }
                } catch (Exception ex) {
                    // A failing sort is only logged, and the list keeps whatever order it had
                    // reached.
                    ex.printStackTrace();
                }
                // Once the header sits at index 0, index 1 is the first real image; with only the
                // header present, the earlier firstImageUrl value is kept.
                if (images.size() > 1) {
                    firstImageUrl = images.get(1).getImageUrl();
                }
            } else {
                // Even when the query gives nothing, the list still holds the header, so index 0
                // is the header after any load with a non-null context.
                ImageBean tBean = new ImageBean();
                tBean.setImageNum(0);
                tBean.setImageUrl("");
                tBean.setIsSelect("2");
                tBean.setSortTag("9999999999");
                tBean.setBumName("所有图片");
                images.add(tBean);
            }
        }
    }


    /**
     * 构建以相机项开头的图片集合
     * @param imageItems 加载系统相册得到的图片
     * @return 以相机项开头的图片集合
     */
    public List<ImageBean> buildCameraImages(List<AlbumItemBean> imageItems) {
        // Builds a new list on each call: a "相机" header at index 0, then one entry per item in the
        // given order. No sort tag is set on the items and nothing is sorted; imageItems must be
        // non-null.
        List<ImageBean> cameraImages = new ArrayList<>();
        ImageBean tBean;
        tBean = new ImageBean();
        tBean.setImageNum(0);
        tBean.setImageUrl("");
        tBean.setIsSelect("2");
        tBean.setSortTag("9999999999");
        tBean.setBumName("相机");
        cameraImages.add(tBean);
        for (AlbumItemBean item : imageItems) {
            tBean = new ImageBean();
            tBean.setIsSelect("0");
            tBean.setImageNum(0);
            tBean.setImageUrl(item.getUrl());
            tBean.setBumName(item.getPath());
            cameraImages.add(tBean);
        }
        return cameraImages;
    }

    /**
     * 从系统相册加载相册列表
     * @param context 上下文
     * @return 相册列表
     */
    public List<AlbumBean> loadAlbums(Context context) {
        // Returns null when context is null or the query yields no map. Otherwise index 0 is an
        // all-images album with no image list of its own, followed by one album per non-empty
        // folder.
        List<AlbumBean> items = null;
        if (context != null) {
            HashMap<String, List<AlbumItemBean>> folders = queryImagesByFolder(context);
            if (folders != null) {
                items = new ArrayList<>();
                AlbumBean tAlbum = new AlbumBean();
                tAlbum.setAlbumName("所有图片");
                tAlbum.setImages((List<AlbumItemBean>)null);
                tAlbum.setImageNum(0);
                tAlbum.setImageUrl("");
                items.add(tAlbum);
                int imgNum = 0;
                // Folder order follows HashMap iteration and is not defined.
                for (Map.Entry entry : folders.entrySet()) {
                    String albumName = (String) entry.getKey();
                    List<AlbumItemBean> images = (List<AlbumItemBean>) entry.getValue();
                    if (images != null && images.size() > 0) {
                        tAlbum = new AlbumBean();
                        tAlbum.setAlbumName(albumName);
                        tAlbum.setImages(images);
                        // The folder cover is its first item. Because the query orders by
                        // DATE_MODIFIED descending and rows are appended in cursor order, that
                        // item is the most recently modified.
                        tAlbum.setImageUrl(images.get(0).getUrl());
                        imgNum += images.size();
                        tAlbum.setImageNum(images.size());
                        items.add(tAlbum);
                    }
                }
                // Example: folders with 3 and 2 images give three albums and an all-images count
                // of 5. With no folder album, the all-images entry keeps count 0 and an empty
                // cover.
                if (items.size() > 1) {
                    items.get(0).setImageNum(imgNum);
                    // Prefers the cover recorded by loadImages; otherwise it uses the cover of the
                    // album at index 1, whichever folder the map yielded first.
                    if (firstImageUrl != null && firstImageUrl.length() > 0) {
                        items.get(0).setImageUrl(firstImageUrl);
                    } else {
                        items.get(0).setImageUrl(items.get(1).getImageUrl());
                    }
                }
                // Clearing the map does not empty the per-folder lists, which the albums still
                // reference.
                folders.clear();
            }
        }
        return items;
    }






    /**
     * 按照所在文件夹名称分组获取本地图片
     * @param context 上下文
     * @return 图片集合
     */
    private HashMap<String, List<AlbumItemBean>> queryImagesByFolder(Context context) {
        Cursor cursor = null;
        if (context != null) {
            // Keys are only the parent folder's name, not its full path, so folders with the same
            // name in different directories merge into one group.
            HashMap<String, List<AlbumItemBean>> folders = new HashMap<>();
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = context.getContentResolver();
            try {
                // Selects all columns of rows whose MIME type is image/jpeg or image/png, newest
                // DATE_MODIFIED first.
                cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{
                                "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return null;
                }
                // An empty result returns null rather than an empty map, so callers see "no
                // images" and "query failed" the same way; the finally block still closes the
                // cursor.
                if (cursor.getCount() == 0) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String time = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    try {
                        // If a row's path cannot yield a parent folder, it is logged and skipped
                        // without stopping the loop.
                        File parentFile = new File(path).getParentFile();
                        String fatherPath = parentFile.getName();
                        AlbumItemBean albumItemBean;
                        // The first image seen for a folder creates its list and later ones are
                        // appended, so each folder keeps the newest-first cursor order.
                        if (!folders.containsKey(fatherPath)) {
                            List<AlbumItemBean> list = new ArrayList<>();
                            albumItemBean = new AlbumItemBean();
                            albumItemBean.setUrl(path);
                            albumItemBean.setTitle(time);
                            albumItemBean.setPath(fatherPath);
                            list.add(albumItemBean);
                            folders.put(fatherPath, list);
                        } else {
                            albumItemBean = new AlbumItemBean();
                            albumItemBean.setUrl(path);
                            albumItemBean.setTitle(time);
                            albumItemBean.setPath(fatherPath);
                            folders.get(fatherPath).add(albumItemBean);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return folders;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }






}
