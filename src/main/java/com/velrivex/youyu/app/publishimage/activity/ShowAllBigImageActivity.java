/*
 * Shows the album's images full screen and lets the user select up to nine of them before moving
 * on to editing. The list comes from BigImageDataManager, and entry 0 is skipped, so pager page p
 * shows image p+1. Selecting or deselecting changes the shared ImageBean in place, adds to or
 * removes from selectedImages, and renumbers the selection. Each change is broadcast as
 * "SELECT_CAST" with type 0 or 1. "Next" numbers the selection from 1 and routes it to
 * EditImageActivity. position, selectPosition and the selection are saved across recreation.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.IntruderViewPagerAdapter;
import com.velrivex.youyu.app.publishimage.bean.ImageBean;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.service.BigImageDataManager;
import com.velrivex.youyu.lib.image.EditViewPager;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Describe 所有图片查看
 */

@Route(path = "/publishImage/ShowAllBigImageActivity")
public class ShowAllBigImageActivity extends PublishBaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private RelativeLayout selectLayout;
    //选中标识
    private ImageView selectIcon;
    private TextView nextText;
    //显示序号
    private TextView showNumText;

    //显示图片的VIEWPAGER
    private EditViewPager imagePager;
    //图片地址数组
    private List<String> imageUrls;
    private List<ImageBean> images;
    //选中的图片
    private ArrayList<SelectImageBean> selectedImages;
    //图片显示的position
    private int position;
    //图片实际position
    private int selectPosition=1;


    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState!=null){
            position=savedInstanceState.getInt("position");
            selectPosition=savedInstanceState.getInt("selectPosition");
            selectedImages= savedInstanceState.getParcelableArrayList("selectImageList");
        }else {
            // Defaults to 1, the first image the pager shows, because entry 0 is never added to
            // the pager.
            position = getIntent().getIntExtra("position", 1);
            selectedImages= getIntent().getParcelableArrayListExtra("selectImageList");
        }
        // The image list is taken from the BigImageDataManager singleton on every create, not from
        // saved state. Its entries are changed in place when images are selected or deselected.
        images= BigImageDataManager.getInstance().getImageList();
        setContentView(R.layout.activity_all_big_image);
        //设置沉浸式
        StatusBarHelper.setStatusBar(this);
        initViews();
        setupPager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position",position);
        outState.putInt("selectPosition",selectPosition);
        outState.putParcelableArrayList("selectImageList",selectedImages);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearViews();
    }

    /**
     * 清理资源
     */
    private void clearViews(){
        backLayout=null;
        selectLayout=null;
        selectIcon=null;
        nextText=null;
        showNumText=null;
        imagePager=null;
        imageUrls=null;
        images=null;
        selectedImages=null;
    }

    /**
     * view初始化
     */
    private void initViews() {
        backLayout= (RelativeLayout) findViewById(R.id.backRelate);
        selectLayout= (RelativeLayout) findViewById(R.id.selectRL);
        selectIcon= (ImageView) findViewById(R.id.selectImage);
        nextText= (TextView) findViewById(R.id.textNext);
        showNumText= (TextView) findViewById(R.id.showNumTip);
        imagePager= (EditViewPager) findViewById(R.id.showBigImageView);
        imageUrls=new ArrayList<>();
    }

    /**
     *设置ViewPager
     */
    private void setupPager(){
        backLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        //初始化选择框
        updateSelectState(images.get(position));
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                //position默认从0开始，所以加1为图片的实际位置
                selectPosition=position+1;
                // Both fields take the image index, not the page index; for example, page 0 maps
                // to images[1].
                ShowAllBigImageActivity.this.position=position+1;
                //改变选择状态
                updateSelectState(images.get(position+1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //去掉图集的首张图片
        if (images!=null&&images.size()>1){
            // Builds the pager list from entry 1 onward, so imageUrls[i-1] is images[i]; with
            // fewer than two images the pager gets an empty list.
            for (int i = 1; i < images.size(); i++) {
                imageUrls.add(images.get(i).getImageUrl());
            }
        }
        IntruderViewPagerAdapter adapter = new IntruderViewPagerAdapter(this, imageUrls);
        imagePager.setAdapter(adapter);
        // Converts the image index back to a page index; for example, a position of 3 opens page
        // 2, which shows images[3].
        imagePager.setCurrentItem(position-1);
    }

    /**
     *更新选中状态
     */
    @SuppressLint("SetTextI18n")
    private void updateSelectState(ImageBean image) {
        // A null image leaves the icon as it is; any isSelect value other than "0" is drawn as
        // selected, and the number appears only when imageNum is above 0.
        if (image!=null){
            String isSelect=image.getIsSelect();
            int imageNum=image.getImageNum();
            if ("0".equals(isSelect)){
                selectIcon.setImageResource(R.mipmap.publish_select_no_have);
                showNumText.setVisibility(View.GONE);
            }else {
                selectIcon.setImageResource(R.mipmap.publish_select_have);
                if (imageNum>0){
                    showNumText.setVisibility(View.VISIBLE);
                    showNumText.setText(imageNum+"");
                }else {
                    showNumText.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.backRelate){
            PublishActivityStack.removeActivity(this);
            finish();
        }else if(v.getId()==R.id.selectRL){
            // The bean is the shared list entry, so the changes below are seen by every other user
            // of BigImageDataManager's list.
            ImageBean image=images.get(selectPosition);
            //验证未选中
            if ("0".equals(image.getIsSelect())){
                //验证当前选择的
                if (selectedImages!=null&&selectedImages.size()<9){
                    // Adding is allowed only while fewer than nine images are selected, so the
                    // list tops out at nine; a null list also falls through to the limit toast.
                    image.setIsSelect("1");
                    SelectImageBean selectImage=new SelectImageBean();
                    selectImage.setImageUrl(image.getImageUrl());
                    selectImage.setPointNum(0);
                    // sorNum stores the images index; deselecting matches on the image URL.
                    selectImage.setSorNum(selectPosition);
                    selectedImages.add(selectImage);
                    // The new image is numbered by its place at the end of the list; for example,
                    // with four already selected it becomes 5 and shows "5".
                    image.setImageNum(selectedImages.size());
                    selectIcon.setImageResource(R.mipmap.publish_select_have);
                    showNumText.setVisibility(View.VISIBLE);
                    showNumText.setText(selectedImages.size()+"");
                    //广播选中消息
                    sendBroadcast(new Intent("SELECT_CAST").putExtra("type",0).putExtra("selectImageUrl",image.getImageUrl()));
                }else{
                    ToastUtil.showShort(this,"最多只能选择9张图片");
                }
            }else {
                //取消选中
                image.setIsSelect("0");
                // Any isSelect value other than "0" takes this branch, and the value is reset to
                // "0".
                selectIcon.setImageResource(R.mipmap.publish_select_no_have);
                showNumText.setVisibility(View.GONE);
                //删除当前选择对象
                Iterator<SelectImageBean> iterator=selectedImages.iterator();
                // Removes every entry recorded for this image, not just the first match.
                while(iterator.hasNext()){
                    SelectImageBean selectedImage=iterator.next();
                    if(image.getImageUrl().equals(selectedImage.getImageUrl())){
                        iterator.remove();
                    }
                }
                //重置选中状态和数量
                for (ImageBean e:images){
                    // Every image marked "2" keeps its state, and every other image is cleared
                    // before the remaining selections are numbered again.
                    if (!("2".equals(e.getIsSelect()))) {
                        e.setIsSelect("0");
                        e.setImageNum(0);
                    }
                }
                for (int i = 0; i < selectedImages.size(); i++) {
                    ImageBean tempImage=new ImageBean();
                    tempImage.setImageUrl(selectedImages.get(i).getImageUrl());
                    // This local variable hides the selectPosition field, so the field keeps
                    // pointing at the current page. indexOf compares entries with ImageBean's
                    // equals, so a match depends on that method; if no entry matches, that
                    // selection stays unnumbered.
                    int selectPosition=images.indexOf(tempImage);
                    if (selectPosition!=-1){
                        // Numbers follow the order of the selection list; for example, removing B
                        // from [A, B, C] leaves A as 1 and C as 2.
                        images.get(selectPosition).setImageNum(i+1);
                        images.get(selectPosition).setIsSelect("1");
                    }
                }
                //广播取消选中消息
                sendBroadcast(new Intent("SELECT_CAST").putExtra("type",1).putExtra("selectImageUrl",image.getImageUrl()));
            }
        }else if(v.getId()==R.id.textNext){
            if (selectedImages!=null&&selectedImages.size()>0){
                Bundle bundle=new Bundle();
                for (int i = 0; i < selectedImages.size(); i++) {
                    // pointNum is given the 1-based order of each entry, replacing the 0 it was
                    // set to when the image was selected.
                    selectedImages.get(i).setPointNum(i+1);
                }
                bundle.putParcelableArrayList("imageList",selectedImages);
                // The list goes inside a bundle under "data", and this screen then leaves the
                // publish stack and closes.
                ARouter.getInstance().build("/publishImage/EditImageActivity")
                        .withBundle("data",bundle)
                        .navigation();
                PublishActivityStack.removeActivity(this);
                finish();
            }else {
                ToastUtil.showShort(this,"至少选择1张图片");
            }
        }

    }
}
