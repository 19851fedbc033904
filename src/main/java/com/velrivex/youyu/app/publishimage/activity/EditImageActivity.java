/*
 * Lets the user edit a batch of chosen images before publishing: a pager shows each image at a
 * fixed ratio, a horizontal strip shows thumbnails plus a blank "add" slot, and one bottom
 * recycler switches between a filter list and a sticker list. The same bean objects sit in
 * imageList and in pagerAdapter's list. Tags (TagViewManager) and stickers (StickerManager) are
 * keyed by each image's current path, so filtering, cropping and deleting rename or remove those
 * entries. onCreate must call initViews, then initListeners, then loadImages, because each step
 * uses views or adapters made by the one before. Tag-editor and crop results come back through
 * onActivityResult, and stickers loaded in the background are passed to the handler.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.TextUtils;
import com.velrivex.youyu.app.publishimage.CropHelper;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.filters.FilterManager;
import com.velrivex.youyu.app.publishimage.adapter.EditViewPagerAdapter;
import com.velrivex.youyu.app.publishimage.adapter.ShowFilterAdapter;
import com.velrivex.youyu.app.publishimage.adapter.ShowSelectImageAdapter;
import com.velrivex.youyu.app.publishimage.adapter.StickerAdapter;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.bean.SelectFilterBean;
import com.velrivex.youyu.app.publishimage.nineview.PagerItemView;
import com.velrivex.youyu.app.publishimage.service.StickerDataManager;
import com.velrivex.youyu.app.publishimage.view.StickerManager;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.image.EditViewPager;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.lib.view.dialog.MaterialProgressDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Route(path ="/publishImage/EditImageActivity")
public class EditImageActivity extends PublishBaseActivity implements View.OnClickListener{
	private TextView showImageText;
	private RelativeLayout backLayout;
	private RecyclerView selectImageRecycler;
	private Button nextButton;
	private ImageView addTagTip;//加标签提示图片
	private EditViewPager imagePager;
	private RecyclerView filterRecycler;
	private TextView cropTextView;
	private TextView tagText;
	private TextView filterText;
	private RelativeLayout stickerLayout;
	//贴纸适配器
	private StickerAdapter stickerAdapter;
	//适配器，展示所有图片
	private ShowSelectImageAdapter selectImageAdapter;
	//适配器，展示图片滑动
	private EditViewPagerAdapter pagerAdapter;
	//适配器，展示滤镜
	private ShowFilterAdapter filterAdapter;
	/**
	 * Holds the same bean objects as pagerAdapter's list, plus a trailing blank "add" bean
	 * whenever fewer than 9 images were chosen, so its indices match pager pages only up to the
	 * real image count.
	 */
	private ArrayList<SelectImageBean> imageList;  //展示所有图片的列表
	//标识数组，设置选中状态
    private int[] selectedFlags;
    //打开到标签编辑界面的图片所在List的位置索引
    private int tagNum = 0;
    //是否第一次进入加载滤镜
    private boolean firstGet = false;
    //接收标签数变化通知
    private TagListReceiver tagReceiver;
    //贴纸图片缓存
  	private Map<String, Bitmap> bitmapCache = new HashMap<String,Bitmap>();
  	//贴纸列表回到上次滑动的位置
  	private int scrollX = 0;
  	//裁剪后的图片路径
  	private String desImagePath;
  	//原图片路径
  	private String imagePath;
  	//防止连续选择滤镜
  	private long lastFilterClickTime = 0;
  	//等待对话框
  	private MaterialProgressDialog loadingDialog;
  	//是否从导航启动
  	private boolean fromNavigation;
  	
  	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restoring state: the keys must match those written in onSaveInstanceState, including
		// "desImageFilePath" for desImagePath.
		if (savedInstanceState != null) {
			tagNum = savedInstanceState.getInt("tagNum");
			scrollX = savedInstanceState.getInt("scrollX");
			firstGet = savedInstanceState.getBoolean("firstGet");
			fromNavigation = savedInstanceState.getBoolean("fromNavigation");
			desImagePath = savedInstanceState.getString("desImageFilePath");
			imagePath = savedInstanceState.getString("imagePath");
		} else {
			// On a fresh launch only the navigation flag comes from the intent; the other fields
			// keep their defaults.
			fromNavigation = getIntent().getBooleanExtra("fromNavigation", false);
		}
		
		setContentView(R.layout.activity_edit_image);
		StatusBarHelper.setStatusBar(this);
	
		// The receiver is created before registering, because registerTagReceiver does nothing
		// while tagReceiver is null.
		tagReceiver = new TagListReceiver();
		registerTagReceiver();
		TagViewManager.initTagViews();//初始化标签
		//将滤镜重置成未选择
		FilterManager.getInstance().resetSelection();
		//初始化控件
		initViews();
		// initListeners creates pagerAdapter, filterAdapter and selectImageAdapter; loadImages
		// dereferences them, so it must run after this call.
		initListeners();
		//加载图片资源
		loadImages();
		//判断加标签提示图片是否显示
		updateTipVisibility();
	}
	
	/**
	 * Saves the fields that onCreate reads back; the crop paths matter most, since
	 * onActivityResult needs them after a recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		outBundle.putInt("tagNum", tagNum);
		outBundle.putInt("scrollX", scrollX);
		outBundle.putBoolean("firstGet", firstGet);
		outBundle.putBoolean("fromNavigation", fromNavigation);
		outBundle.putString("desImageFilePath", desImagePath);
		outBundle.putString("imagePath", imagePath);
	}
	
	@Override
	protected void onDestroy() {
		// Only beans marked processed (type 1) have their tags removed here, looked up by the
		// processed path.
		super.onDestroy();
		//移除标签
		if (pagerAdapter != null) {
			List<SelectImageBean> temList = pagerAdapter.getImages();
			if (temList != null && temList.size() > 0) {
				for (SelectImageBean item:temList) {
					if (item.getType() == 1) {
						TagViewManager.removeTagViewsByPath(item.getProcessImageUrl());
					}
				}
			}
		}
		//注销标签更新接收器
		unregisterTagReceiver();
		//取消贴纸数据监听
		StickerDataManager.getInstance().setListener(null);
		//释放资源
		releaseViews();
	}
	
	/**
	 * 释放资源
	 */
	private void releaseViews() {
		// Fields are nulled so that callbacks arriving after destroy (sticker loads, listeners)
		// find null and skip their work.
		showImageText = null;
		backLayout = null;
		if (selectImageRecycler != null) {
			selectImageRecycler.setAdapter(null);
			selectImageRecycler = null;
		}
		nextButton = null;
		addTagTip = null;
		if (filterRecycler != null) {
			filterRecycler.setAdapter(null);
			filterRecycler = null;
		}
		stickerLayout = null;
		tagText = null;
		filterText = null;
		imagePager = null;
		imageList = null;
		cropTextView = null;
		selectedFlags = null;
		loadingDialog = null;
		bitmapCache = null;
		//释放适配器以及取消监听等
		if (stickerAdapter != null) {
			// Each adapter is emptied and its listeners detached before the reference is dropped.
			stickerAdapter.clearStickers();
			stickerAdapter.setClickListener(null);
			stickerAdapter = null;
		}
		if (selectImageAdapter != null) {
			selectImageAdapter.clearSelection();
			selectImageAdapter.setOnItemClickListener(null);
			selectImageAdapter.setOnItemLongClickListener(null);
			selectImageAdapter = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter.clearPageViews();
			pagerAdapter.setOnViewClickListener(null);
			pagerAdapter = null;
		}
		if (filterAdapter != null) {
			filterAdapter.reset();
			filterAdapter.setClickListener(null);
			filterAdapter = null;
		}
		
		// Pending sticker messages are dropped so no display or dismiss runs after the views are
		// released. The load callbacks check for the null handler.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler = null;
		}
	}
	
	/**
	 * 初始化控件 
	 */
	private void initViews() {
		showImageText = (TextView) findViewById(R.id.tvShowImageEdit);
		loadingDialog = new MaterialProgressDialog(this, "", true);
		backLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		selectImageRecycler = (RecyclerView) findViewById(R.id.recycleView);
		nextButton = (Button) findViewById(R.id.nextButton);
		addTagTip = (ImageView) findViewById(R.id.addTagImageTip);
		imagePager = (EditViewPager) findViewById(R.id.showImageViewPagerEd);
		filterRecycler = (RecyclerView) findViewById(R.id.filterRecycleView);
		cropTextView = (TextView) findViewById(R.id.cropText);
		
		tagText = (TextView) findViewById(R.id.tagText);
		filterText = (TextView) findViewById(R.id.filterText);
		stickerLayout = (RelativeLayout) findViewById(R.id.rlStickerBack);
		
		// Switches the shared bottom recycler to the sticker adapter and asks for the theme list,
		// but only while the sticker-group back bar is hidden, so an open sticker group is not
		// replaced by a reload.
		tagText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tagText.setTextColor(Color.parseColor("#343434"));
				filterText.setTextColor(Color.parseColor("#b4b4b4"));
				if (stickerLayout.getVisibility() == View.GONE) {//贴纸布局不可见时才重新加载数据
					filterRecycler.setAdapter(stickerAdapter);
					refreshStickerList();
				}
			}
		});
		
		// Returns to filters: hides the sticker back bar, swaps the filter adapter back in and
		// redraws it with its current selection flags.
		filterText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stickerLayout.setVisibility(View.GONE);
				tagText.setTextColor(Color.parseColor("#b4b4b4"));
				filterText.setTextColor(Color.parseColor("#343434"));
				filterRecycler.setAdapter(filterAdapter);
				filterAdapter.notifyDataSetChanged();
			}
		});
		
		stickerAdapter = new StickerAdapter(this);
		// Type 1 items are sticker themes that open a group list; any other type is a single
		// sticker placed on the current page.
		stickerAdapter.setClickListener(new StickerAdapter.StickerClickListener() {
			
			@Override
			public void onStickerClick(int position) {
				final StickerSaveBean bean = stickerAdapter.getStickers().get(position);
				if (bean.getStickerType() == 1) {//贴纸主题
					loadStickerGroup(bean.getStickerTypeName());
					stickerLayout.setVisibility(View.VISIBLE);
					filterRecycler.scrollToPosition(0);
					// Kept so the back bar can scroll the theme list back to the theme the user
					// opened.
					scrollX = position;//记录打开贴纸主题列表时贴纸列表的位置
				} else {//贴纸
					// The dialog is shown before loading; showStickerBitmap dismisses it on
					// success, and message 2 dismisses it on failure.
					loadingDialog.show();
					if (bitmapCache.get(bean.getStickerId()) != null){
						showStickerBitmap(bitmapCache.get(bean.getStickerId()));
					} else {
						ImageLoader.loadImage(EditImageActivity.this, bean.getStickerUrl(), new ImageLoader.LoadCallback() {

							@Override
							public void onSuccess(final Bitmap bitmap) {
								// The result is sent to the handler for display and stored in the
								// cache, so both paths use the same bitmap object.
								Bitmap temp = Bitmap.createBitmap(bitmap);
								// handler is null after releaseViews, so a load that finishes
								// after destroy posts nothing; posting through the handler also
								// moves display onto the handler's thread.
								if (handler != null) {
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = temp;
									handler.sendMessage(msg);
								}
								if (bitmapCache != null) {
									bitmapCache.put(bean.getStickerId(), temp);
								}
							}

							@Override
							public void onFail() {
								// A failed load only needs the waiting dialog closed, so message 2
								// carries no payload.
								if (handler != null) {
									Message msg = handler.obtainMessage();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}});
					}
				
				}
				EmptyHelper.doNothing(EditImageActivity.this, "添加贴纸");
			}
		});
		
		
	}
	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		backLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cropTextView.setOnClickListener(this);
		
		selectImageAdapter = new ShowSelectImageAdapter(this);
		pagerAdapter = new EditViewPagerAdapter(this);
		filterAdapter = new ShowFilterAdapter(this);
		stickerLayout.setOnClickListener(this);
		// When launched from navigation the thumbnail strip is hidden and the caption text is
		// shown, so there is no way to switch images or reach the add slot.
		if (fromNavigation) {//从导航启动时隐藏底部图片列表
			selectImageRecycler.setVisibility(View.GONE);
			showImageText.setVisibility(View.VISIBLE);
		} else {//否则显示底部图片列表
			selectImageRecycler.setVisibility(View.VISIBLE);
			showImageText.setVisibility(View.GONE);
		}
		//为ViewPager设置适配器
		imagePager.setAdapter(pagerAdapter);	
		// Keeps up to nine pages on each side attached, so findViewWithTag can reach them by path;
		// a page that is not attached would not be found, and the lookup callers would do nothing.
		imagePager.setOffscreenPageLimit(9);
	
		
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//将底部控件滑动到选中的位置
				if (selectImageRecycler != null) {
					RecyclerView.LayoutManager manager = selectImageRecycler.getLayoutManager();
					// The bounds check guards scrolling only; the flag loop below covers the whole
					// array, including the add slot, which is never flagged by a pager position.
					if (manager != null && position > -1 && position < selectedFlags.length) {
						manager.scrollToPosition(position);
					}
					//更新底部图片的选中状态
					for (int i = 0; i < selectedFlags.length; i++) {
						if (position == i) {
							selectedFlags[i] = 1;
						} else {
							selectedFlags[i] = 0;
						}
					}
					if (selectImageAdapter != null) {
						selectImageAdapter.notifyDataSetChanged();
					}
					//设置当前图片使用的滤镜
					if (pagerAdapter != null) {
			        	List<SelectImageBean> temList = pagerAdapter.getImages();
			        	if (temList != null && temList.size() > 0) {    		
			    			SelectImageBean temBean = temList.get(position);
			    			if (temBean != null) {
			    				RecyclerView.LayoutManager manager2 = filterRecycler.getLayoutManager();
			    				if (manager2 != null) {
			    					// The bean's filterNum is used as an index into the filter
			    					// list: for filterNum 3, the list scrolls to item 3, every
			    					// flag is cleared and only item 3 is set to 1.
			    					manager2.scrollToPosition(temBean.getFilterNum());
			    					//更新当前图片滤镜选中状态
			    		        	if (filterAdapter != null) {
			    		        		List<SelectFilterBean> filterList = filterAdapter.getFilters();
			    		        		if (filterList != null && filterList.size() > 0) {
			    		        			for (SelectFilterBean sbean:filterList) {
			    		        				sbean.setFlag(0);
			    		        			}
			    		        			filterList.get(temBean.getFilterNum()).setFlag(1);
			    		        		}
			    		        		filterAdapter.notifyDataSetChanged();
			    		    		}
			    				}
			    			}
			        	}
					}

			   }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		
	    /**中间图片编辑栏相关监听*/
		pagerAdapter.setOnViewClickListener(new EditViewPagerAdapter.OnViewClickListener() {
			
			@Override
			public void onViewClick(String path, int position) {
				tagNum = position;//记录要打开标签编辑界面图片索引
				openTagEditor(path);
			}
		});
		
		/**滤镜选择**/
		filterAdapter.setClickListener(new ShowFilterAdapter.FilterClickListener() {
			
			@Override
			public void onItemClick(int position) {
				if (System.currentTimeMillis() - lastFilterClickTime > 500) {
					lastFilterClickTime = System.currentTimeMillis();
					//更新滤镜选中状态
		        	List<SelectFilterBean> temList = filterAdapter.getFilters();
		        	if (temList != null) {
		        		for (int i = 0; i < temList.size(); i++) {
							if (i == position) {
								temList.get(i).setFlag(1);
							} else {
								temList.get(i).setFlag(0);
							}
						}
		        	}
		        	filterAdapter.notifyDataSetChanged();
		        	int currentItem = imagePager.getCurrentItem();
		        	SelectImageBean bean = pagerAdapter.getImages().get(currentItem);
		        	String oldPath = "";
		        	// Pages carry their current path as a view tag: the original url until
		        	// processed (type 0), then the processed url.
		        	if (bean.getType() == 0) {
		        		oldPath = bean.getImageUrl();
		        	} else {
		        		oldPath = bean.getProcessImageUrl();
		        	}
		        	PagerItemView view = (PagerItemView) imagePager.findViewWithTag(oldPath);
		        	if (view != null) {
		        		SelectImageBean bean2 = view.getBean();
			        	// Applying the filter the image already has would do nothing, so that case
			        	// is skipped.
			        	if (bean2 != null && bean2.getFilterNum() != position) {
			        		// applyFilter returns either a new image path or "0"; the "0" case is
			        		// handled below by going back to the original url.
			        		String path = view.applyFilter(position);//应用滤镜
			        		if (!"0".equals(path)) {
			        			view.setTag(path);
			        			// Tags and stickers are re-keyed only when the path actually
			        			// changed, so later lookups by the page's new tag still find them.
			        			if (!oldPath.equals(path)) {
			        				TagViewManager.replaceImagePath(oldPath, path);//替换标签图集合图片路径
			        				//更改贴纸图集合中路径
			        				StickerManager.getInstance().renameTag(oldPath, path);
			        			}
			        			// The bean is marked processed with the new path, so crop,
			        			// stickers, publishing and page lookups all key off it from now
			        			// on.
			        			imageList.get(currentItem).setType(1);
		    	        		imageList.get(currentItem).setProcessImageUrl(path);
		    	        	
		    	        		bean.setType(1);
		    	        		bean.setProcessImageUrl(path);
		    	        		
		    	        		pagerAdapter.notifyDataSetChanged();
			        		} else if ("0".equals(path)) {//未使用滤镜
			        			// Going back to no filter still marks the bean processed, but with
			        			// the original url as its processed path, so its key becomes the
			        			// original path again.
			        			String originPath = bean.getImageUrl();
			        			view.setTag(originPath);
			        			TagViewManager.replaceImagePath(oldPath, originPath);//替换标签图片路径
			        			//更改贴纸图集合中路径
			        			StickerManager.getInstance().renameTag(oldPath, originPath);
			        			
			        			imageList.get(currentItem).setType(1);
		    	        		imageList.get(currentItem).setProcessImageUrl(originPath);
		    	        	
		    	        		bean.setType(1);
		    	        		bean.setProcessImageUrl(originPath);
		    	        		
		    	        		pagerAdapter.notifyDataSetChanged();
			        		}
			        	}
		        	}
				} 
			}

			
		});
		
		selectImageAdapter.setOnItemClickListener(new ShowSelectImageAdapter.ImageClickListener() {
			
			@Override
			public void onItemClick(int position) {
				if (imageList != null && imageList.size() > 0) {
					if (imageList.get(position) != null) {
						final String path = imageList.get(position).getImageUrl();
						if (path != null && path.length() > 0) {
							imagePager.setCurrentItem(position);
							//更新选中状态
							for (int i = 0; i < selectedFlags.length; i++) {
								if (position == i) {
									selectedFlags[i] = 1;
								} else {
									selectedFlags[i] = 0;
								}
							}
							if (selectImageAdapter != null) {
								selectImageAdapter.notifyDataSetChanged();
							}
						} else {//点击位置为"添加"的位置
							// The activity is taken off the publish stack before finishing,
							// matching what the back button does.
							PublishActivityStack.removeActivity(EditImageActivity.this);
							finish();
						}
					}
				}	
			}
		});
		
		selectImageAdapter.setOnItemLongClickListener(new ShowSelectImageAdapter.ImageLongClickListener() {
			
			@Override
			public void onItemLongClick(int position) {
				if (imageList != null && imageList.size() > 0) {
					if (imageList.get(position) != null) {
						final String path = imageList.get(position).getImageUrl();
						if (path != null && path.length() > 0) {
							confirmDeleteImage(position);
						}
					}
				}	
			}
		});
		
		//设置图片编辑展示区域固定宽高比 
		ViewSizeUtil.setSizeByScreenRatio(this, imagePager, 1);
		
		//贴纸数据设置监听
		StickerDataManager.getInstance().setListener(new StickerDataManager.StickerDataListener() {
			
			@Override
			public void onTypeStickersLoaded(List<StickerSaveBean> stickers) {
				if (stickerAdapter != null) {
					StickerSaveBean item = new StickerSaveBean();
					item.setStickerType(2);//标记第一个为空白
					item.setStickerName("");
					item.setStickerUrl("");
					stickers.add(0, item);
					stickerAdapter.setStickers(stickers);
					stickerAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onAllStickersLoaded(List<StickerSaveBean> stickers) {
				if (stickerAdapter != null) {
					stickerAdapter.setStickers(stickers);
					stickerAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	/**
	 * 加载图片
	 */
	private void loadImages() {
		// The chosen images arrive as a parcelable list inside the "data" bundle.
		Bundle bundle = getIntent().getBundleExtra("data");
		imageList = bundle.getParcelableArrayList("imageList");
		if (imageList != null && imageList.size() > 0) {//设置、展示用户选取的图片
			//向中间编辑区域加载数据
	    	List<SelectImageBean> temList = new ArrayList<SelectImageBean>();
	    	for (SelectImageBean item:imageList) {
	    		temList.add(item);
	    	}
	    	// The pager gets its own list holding the same beans, so the add slot appended below
	    	// never becomes a page, while changes to a bean show in both places.
	    	pagerAdapter.setImages(temList);
	    	pagerAdapter.notifyDataSetChanged();
	    	//图片少于9张加添加按钮
	    	int temSize = imageList.size();
			// Example: with 4 images, a blank bean with pointNum 5 is appended, making imageList
			// and selectedFlags 5 long; with 9 images no slot is added.
			if (temSize < 9) {
				SelectImageBean bean = new SelectImageBean();
				bean.setImageUrl("");
				bean.setPointNum(temSize + 1);
				bean.setProcessImageUrl("");
				bean.setType(0);
				imageList.add(bean);
			}
	    	//标识数组，设置选中状态
			selectedFlags = new int[imageList.size()];
			for (int i = 1; i < selectedFlags.length; i++) {
				selectedFlags[i] = 0;
			}
			// The first thumbnail is flagged to match the pager, which starts on page 0.
			selectedFlags[0] = 1; 	
			//设置适配器，展示用户选取的图片
			selectImageAdapter.setImages(imageList);
			selectImageAdapter.setSelectedFlags(selectedFlags);
			LinearLayoutManager manager = new LinearLayoutManager(this);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			selectImageRecycler.setLayoutManager(manager);
			selectImageRecycler.setAdapter(selectImageAdapter);
			//设置滤镜适配器
			filterAdapter.setFilters(FilterManager.getInstance().getFilterItems());
			LinearLayoutManager manager2 = new LinearLayoutManager(this);
			manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
			filterRecycler.setLayoutManager(manager2);
			filterRecycler.setAdapter(filterAdapter);
			filterAdapter.notifyDataSetChanged();
	    }
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backRelativeLayout) { //返回键	
			PublishActivityStack.removeActivity(this);
			finish();
		} else if (v.getId() == R.id.nextButton) { //下一步按钮
			//到发布界面
        	navigateToPublish();
		} else if (v.getId() == R.id.cropText) { //裁剪
			//对当前显示图片进行裁剪处理
			int currentItem = imagePager.getCurrentItem();
			if (pagerAdapter.getImages().get(currentItem).getType() == 1) {//处理过的图片
				imagePath = pagerAdapter.getImages().get(currentItem).getProcessImageUrl();
			} else {
				imagePath = pagerAdapter.getImages().get(currentItem).getImageUrl();
			}
			//读取图片类型
			String imgPath = imagePath; 
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// inJustDecodeBounds reads only the header; outMimeType looks like "image/png", and
			// substring(6) drops "image/", leaving "png" as the file extension.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options); // 只解码尺寸信息
			String imgType = options.outMimeType;   
			// If the type cannot be read, the fallback text becomes the extension instead.
			if (TextUtils.isEmpty(imgType)) {
				imgType = "未能识别的图片";
			} else {
				imgType = imgType.substring(6, imgType.length());
			}
			// The output name is the current time in milliseconds plus the extension; any existing
			// file with that name is deleted first.
			desImagePath = FileUtils.getPicturesPath(System.currentTimeMillis() + "." + imgType);
			File desFile = new File(desImagePath);
			if (desFile.exists()) {
				desFile.delete();//删除掉已存在的
			}
			Uri desUri = Uri.fromFile(desFile);  //目标文件	
			CropHelper.getInstance().crop(this, imagePath, desUri, 16, 9);
		} else if (v.getId() == R.id.rlStickerBack) {//返回
			//回到贴纸主题列表
			filterRecycler.setAdapter(stickerAdapter);
			refreshStickerList();
			RecyclerView.LayoutManager manager2 = filterRecycler.getLayoutManager();
			if (manager2 != null) {
				manager2.scrollToPosition(scrollX);
			}
			stickerLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 确认删除图片
	 */
	private void confirmDeleteImage(final int position) {
		// The removal itself runs only after the user confirms in this dialog.
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setTitle("删除提醒").setMessage("确定要移除该图片吗？").setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The count includes the add slot when fewer than 9 images are present: 2 images
				// plus the slot gives 3 and deletion is allowed, while 1 image plus the slot gives
				// 2 and a toast refuses it.
				if (imageList.size() > 2) {
					deleteImage(position);
				} else {
					ToastUtil.showShort(EditImageActivity.this, "至少保留一张图片哦");
				}
				
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				return;
			}
		}).show();
	}
	
	/**
	 * 进入发布界面
	 */
	
	private void navigateToPublish() {
		// Every tag stored under an image's current path gets that image's pointNum as its picture
		// index before the list is sent on; the add slot has empty paths and is skipped.
		if (imageList != null && imageList.size() > 0) {//若图片列表不为空则跳转到相应界面			
			for (SelectImageBean bean:imageList) {
	    		String originPath = "";
	    		if (bean.getType() == 0) {//原始图片
	    			originPath = bean.getImageUrl();
	    		} else {//处理过的图片
	    			originPath = bean.getProcessImageUrl();
	    		}
	    		
	    		if (originPath != null && originPath.length() > 0) {
	    			List<TagViewBean> tagList = TagViewManager.getTagViewsByPath(originPath);
					if (tagList != null && tagList.size() > 0) {
						for (TagViewBean tbean:tagList) {
							tbean.setPicIndex(bean.getPointNum());//重新设置图片展示索引
						}
					}
	    		}
	    	}
	        
	        //跳转到发布界面
	        Bundle bundle = new Bundle();
	        // The list sent includes the trailing add-slot bean when fewer than 9 images are
	        // present.
	        bundle.putParcelableArrayList("imageList", imageList);
			ARouter.getInstance().build("/publishImage/PublishActivity").withBundle("data", bundle).navigation();
	        
		} 
	}
	
	/**
	 * 打开文字标注界面
	 */
	
	private void openTagEditor(String path) {
		// Request code 100 is the one onActivityResult checks for the tag editor's result.
		ARouter.getInstance().build("/publishImage/EditTableViewMessageActivity").withString("imagePath", path).navigation(this, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100){
			// Result 1 with a message and a path adds a tag, hides the hint and reloads tags on
			// the page for tagNum; result 2 hides the tag mark on the page tagged with the
			// returned path.
			if(resultCode == 1){
				String message = data.getStringExtra("message");
				String imgPath = data.getStringExtra("imagePath");
				if (message != null && message.length() > 0) {
					if (imgPath != null && imgPath.length() > 0) {//添加标注
						pagerAdapter.addTagView(message);
						addTagTip.setVisibility(View.GONE);
						PagerItemView selectedView = (PagerItemView) imagePager.findViewWithTag(imgPath);
						if (selectedView != null) {
							selectedView.loadTags(tagNum);
						}
					}
				}
			} else if (resultCode == 2){//清除图片上已有的标签
				String imgPath = data.getStringExtra("imagePath");
				if (imgPath != null && imgPath.length() > 0) {
					PagerItemView selectedView = (PagerItemView) imagePager.findViewWithTag(imgPath);
					if (selectedView != null) {
						selectedView.hideTagMark();
					}
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {//裁剪成功还回结果
			final Uri resultUri = UCrop.getOutput(data);
			if (resultUri != null) {				    	    	
	    	    //更新底部图片列表以及中间部分图片
	    	    int currentItem = imagePager.getCurrentItem();
	    	    //删除该图原始路径的标签和贴纸
	    	    String tagPath = "";
	    	    // Tags and stickers are keyed by the pre-crop path, so it is read before the image
	    	    // (shared by pagerAdapter and imageList) is rewritten below; after that this lookup
	    	    // would return the new path.
	    	    if (imageList.get(currentItem).getType() == 0) {//原始图片
	    	    	tagPath = imageList.get(currentItem).getImageUrl();
	    	    } else {//处理过的图片
	    	    	tagPath = imageList.get(currentItem).getProcessImageUrl();
	    	    }
	    	    //更新编辑区域图片状态
	    	    pagerAdapter.getImages().get(currentItem).setType(1);
	    	    pagerAdapter.getImages().get(currentItem).setProcessImageUrl(desImagePath);
	    	    //改变中间图片显示
	    	    PagerItemView pr = (PagerItemView)pagerAdapter.getPageViews().get(currentItem);
	    	    if (pr != null) {
	    	    	pr.setData(pagerAdapter.getImages().get(currentItem));
					pr.removeAllTags();
				}
	    	    //删除标签和贴纸
	    	    TagViewManager.removeTagViewsByPath(tagPath);
	    	    StickerManager.getInstance().removeByTag(tagPath);
	    	    //图片集合状态变更
	    	    imageList.get(currentItem).setType(1);
	    	    imageList.get(currentItem).setProcessImageUrl(desImagePath);
	    	    // The image url is also set to the crop output, so choosing no filter later goes
	    	    // back to the cropped file, not the file picked at first.
	    	    imageList.get(currentItem).setImageUrl(desImagePath);
	    	    //设置标记为标签和贴纸的tag
	    	    pagerAdapter.getPageViews().get(currentItem).setTag(desImagePath);
	    	    
	    	    selectImageAdapter.notifyDataSetChanged();
	    	    
	    	    ToastUtil.showShort(this, "裁剪成功");
	    	    
	    	    //裁剪成功后发送广播
	        	Intent intent = new Intent("CROP_IMAGE");
	        	intent.putExtra("imagePath", imagePath);
	        	intent.putExtra("processImagePath", desImagePath);
	        	sendBroadcast(intent);
	        	
				pagerAdapter.getImages().get(currentItem).setType(1);
	        	pagerAdapter.getImages().get(currentItem).setProcessImageUrl(desImagePath);
		        pagerAdapter.notifyDataSetChanged();

				EmptyHelper.doNothing(EditImageActivity.this, "照片编辑");

			}
		} else if (resultCode == UCrop.RESULT_ERROR) {
			ToastUtil.showShort(this, "裁剪失败");
		}
	}

	/**
	 * 删除图片
	 */
	private void deleteImage(int position) {
		// Even the early returns refresh the tag hint.
		if (selectImageAdapter == null || pagerAdapter == null) {
			updateTipVisibility();
			return;
		}
		List<SelectImageBean> images = selectImageAdapter.getImages();
		if (images == null || images.size() <= 0) {
			updateTipVisibility();
			return;
		}
		int size = images.size();
		// This local array shadows the field and is read from the adapter; it is changed in place
		// and never shrinks.
		int[] selectedFlags = selectImageAdapter.getSelectedFlags();
		int index = 0;
		// Finds the flagged thumbnail; if more than one entry were 1, the last one would win.
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i] == 1) {
				index = i;
			}
		}
		// Deleting the selected image selects the first one; deleting one before it moves the flag
		// left. Example: selected 3, delete 1, and the flag moves to 2. Deleting after it changes
		// nothing.
		if (index == position) {
			for (int i = 0; i < selectedFlags.length; i++) {
				selectedFlags[i] = 0;
			}
			selectedFlags[0] = 1;
		} else if (index > position) {
			selectedFlags[index - 1] = 1;
			selectedFlags[index] = 0;
		}
		
		
		// The url, type and processed path are read before removal, because the bean is gone
		// afterwards.
		String deleteImageUrl = images.get(position).getImageUrl();
		int deleteType = images.get(position).getType();
		String deleteProcessUrl = images.get(position).getProcessImageUrl();
		// Removal matches on image url, not index, so if two beans share a url, the first one is
		// removed; a DeleteImage broadcast announces the url.
		for(Iterator<SelectImageBean> iter=images.iterator();iter.hasNext();) {
			SelectImageBean bean = iter.next();
			if (deleteImageUrl.equals(bean.getImageUrl())) {
				sendBroadcast(new Intent("DeleteImage")
                .putExtra("deleteImageUrl", bean.getImageUrl()));
				iter.remove();
				break;
			}
		}
		//移除相应图片的标签，并从编辑区域图片列表中移除
		List<SelectImageBean> temList = pagerAdapter.getImages();
		if (temList != null && temList.size() > 0) {				
			// Filtered or cropped images keep their tags and stickers under the processed path.
			String deleteKey = deleteType == 1 ? deleteProcessUrl : deleteImageUrl;
			TagViewManager.removeTagViewsByPath(deleteKey);
			StickerManager.getInstance().removeByTag(deleteKey);
			// The pager list is searched by the same url, so both lists lose the same bean.
			for(Iterator<SelectImageBean> iter=temList.iterator();iter.hasNext();) {
				SelectImageBean bean = iter.next();
				if (deleteImageUrl.equals(bean.getImageUrl())) {
					iter.remove();
					break;
				}
			}
		}
		//中间标签编辑区域
		List<View> vList = pagerAdapter.getPageViews();
		// Page views are removed by position, which assumes the view list is in the same order as
		// the thumbnails.
		if (vList != null && vList.size() > 0) {
			int k = 0;
			for(Iterator<View> iter=vList.iterator();iter.hasNext();k++) {
				iter.next();
				if (k == position) {
					iter.remove();
					pagerAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		// Only a strip that had 9 entries can lack the add slot: after deleting one of 9 real
		// images, 8 remain and a blank slot with pointNum 9 is appended; if the 9 were 8 images
		// plus the slot, the last entry is already blank and nothing is added.
		if (size == 9) {
			int temSize = images.size();
			if (images.get(temSize - 1).getImageUrl().length() > 0) {
				SelectImageBean bean = new SelectImageBean();
				bean.setImageUrl("");
				bean.setPointNum(temSize + 1);
				bean.setProcessImageUrl("");
				bean.setType(0);
				images.add(bean);
			}
		}
		selectImageAdapter.notifyDataSetChanged();
		// The pager moves to whichever page is now flagged, keeping it in step with the strip.
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i] == 1) {
				imagePager.setCurrentItem(i);
				break;
			}
		}	
		updateTipVisibility();
	}
	
	/**
	 * 更新提示文字的可见性
	 */
	private void updateTipVisibility() {
		// The hint shows unless some image has tags stored under its original url; processed paths
		// are not checked.
		if (TagViewManager.getTagViews() == null) {
			addTagTip.setVisibility(View.VISIBLE);
		} else if (TagViewManager.getTagViews().size() == 0) {
			addTagTip.setVisibility(View.VISIBLE);
		} else {
			boolean isEmpty = true;
		    if (imageList == null) {
		    	isEmpty = true;
		    } else {
		    	for (SelectImageBean bean:imageList) {
		    		String path = bean.getImageUrl();
		    		if (path != null && path.length() > 0) {
		    			List<TagViewBean> tagList = TagViewManager.getTagViewsByPath(path);
						if (tagList != null && tagList.size() > 0) {
							isEmpty = false;								
							break;
						}
		    		}
		    	}
		    }
			if (isEmpty) {
				addTagTip.setVisibility(View.VISIBLE);
			} else {
				addTagTip.setVisibility(View.GONE);
			}
		}
	}
	
	//注册标签变化接收器
	private void registerTagReceiver() {
		if (tagReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("Tag_List_changed");
			// Passing AppUtil.BROADCAST_PERMISSION means only senders holding that permission
			// reach this receiver.
			registerReceiver(tagReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
		}
	}
	
	//注销标签更新接收器
	private void unregisterTagReceiver() {
		// The receiver is set to null after unregistering, so a second call does nothing instead
		// of unregistering twice.
		if (tagReceiver != null) {
			unregisterReceiver(tagReceiver);
			tagReceiver = null;
		}
	}
	
	//标签更新接收器
	private class TagListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any tag list change sent by another screen refreshes the add-tag hint here.
			if ("Tag_List_changed".equals(intent.getAction())) {
				updateTipVisibility();
			}
		}
		
	}
	
	/** 刷新贴纸主题列表 */
	private void refreshStickerList() {
		// The result comes back through onAllStickersLoaded, which replaces the adapter's list.
		StickerDataManager.getInstance().requestAllStickers();
	}
	
	/** 加载贴纸列表 */
	private void loadStickerGroup(String stickerTypeName) {
		// The result comes back through onTypeStickersLoaded, which puts the blank entry first.
		StickerDataManager.getInstance().requestStickersByType(stickerTypeName);
	}
	
    /** 用户点中贴纸，然后展示在中间框中 */
    private void showStickerBitmap(Bitmap stickerBitmap) {
    	// Finds the current page by its path tag and draws the sticker on it; the dialog is
    	// dismissed whether or not the bitmap or the page was found.
    	if (stickerBitmap != null) {
    		if (imagePager != null && pagerAdapter != null) {
    			int currentItem = imagePager.getCurrentItem();
    			String processImagePath = "";
    			if (pagerAdapter.getImages().get(currentItem).getType() == 0) {//原始图片
    				processImagePath = pagerAdapter.getImages().get(currentItem).getImageUrl();
	    		} else {//处理过的图片
	    			processImagePath = pagerAdapter.getImages().get(currentItem).getProcessImageUrl();
	    		}
    			PagerItemView view = (PagerItemView) imagePager.findViewWithTag(processImagePath);
    			if (view != null) {
    				// The page is given its current path before the sticker, so the sticker is
    				// stored under the same key the other lookups use.
    				view.setPath(processImagePath);
    				view.setStickerBitmap(stickerBitmap);
    				pagerAdapter.notifyDataSetChanged();
				}
			}
			
	    } else {
	    	ToastUtil.showShort(this, "bitmap为空");
	    }
    	if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
    }
    
    /**
     * Created with the activity, so messages run on the thread that built it; what 1 shows a
     * loaded sticker, what 2 only closes the dialog, and releaseViews clears both before nulling
     * the handler.
     */
    private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://显示贴纸
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					showStickerBitmap(bitmap);
				}
				break;
			case 2://取消等待框
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
}
