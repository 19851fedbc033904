/*
 * Places PictureTagView children over an image through their left and top margins and lets the
 * user edit them by touch. A press selects the first child under the finger and raises it, and
 * moves drag it within the layout's bounds. A quick tap in place flips the tag's direction, and
 * holding still for more than 600 ms reports a long press. Every release on a tag reports its
 * anchor through OnTagViewListener, keyed by the integer id stored as the view's tag. The static
 * ImageConfig.enabled flag is set true while a tag is pressed and false otherwise.
 */
package com.velrivex.youyu.app.publishimage.tagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.tagview.PictureTagView.Direction;
import com.velrivex.youyu.lib.image.ImageConfig;
import com.velrivex.youyu.lib.util.DisplayUtil;

@SuppressLint("NewApi")
public class PictureTagLayout extends RelativeLayout implements View.OnTouchListener{

    /**
     * The child hit by the last press, or null when none was hit; it is reset on every release.
     */
    private View selectedView;
    /**
     * Set to the tag on a release within the tap distance, and cleared on each press and by
     * clearTags.
     */
    private View lastSelectedView;
    
    /**
     * The press position, plus the selected tag's left and top at that moment; a drag adds the
     * pointer's travel to this origin.
     */
    int touchDownX=0,touchDownY=0;
    int originX=0,originY=0;
    
    /**
     * Listeners receive x and y in this layout's pixels along with the id given to addTagView.
     * direction is 0 for Left and 1 for Right, the same codes addTagView takes.
     */
    public interface OnTagViewListener {
        void onTagMoved(int x, int y, int dbId);
        void onTagDirectionChanged(int x, int y, int dbId, int direction);
        //长按标签时回调
        void onTagLongPress(int dbId);
    }

    private OnTagViewListener tagViewListener;
    
    /**
     * Size of the most recently added tag. The height, the same for every tag, centres the
     * reported anchor of whichever tag is selected; the width there is that tag's own.
     */
    private int tagWidth;
    private int tagHeight;

    /**
     * Set to false once a long press fires, so it fires only once per gesture; each release sets
     * it back to true.
     */
    private boolean longPressEnabled = true;

    /**
     * Only the two-argument constructor, the one used for XML inflation, installs the touch
     * listener; a layout built with this constructor does not handle touches itself.
     */
    public PictureTagLayout(Context context) {
        super(context, null);
    }

    public PictureTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }
    
    private void initTouchListener() {
        this.setOnTouchListener(this);
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result=false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                selectedView = null;
                if (lastSelectedView != null) {
                    lastSelectedView = null;
                }
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                // This is true only when a tag was hit, so a press on empty space is left
                // unconsumed.
                result = findTagAt(touchDownX, touchDownY);
                if(result) {
                    originX = selectedView.getLeft();
                    originY = selectedView.getTop();
                    //按下时命中了标签
                    ImageConfig.enabled = true;
                    break;
                }
                ImageConfig.enabled = false;
                break;
            case MotionEvent.ACTION_UP:
                longPressEnabled = true;
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                //两个轴的位移都小于30像素时视为未移动
                boolean afterMoved = (Math.abs(upX - touchDownX))<30&&(Math.abs(upY - touchDownY))<30;
                if(selectedView != null && afterMoved) { 
                	// A tap shorter than 600 ms flips the tag. Going from Left to Right reports
                	// the right edge taken from the margins before the shift, then moves the tag
                	// left by its own width so its former left end stays in place; Right to Left
                	// does the reverse. For example, with left 200 and width 120, the left margin
                	// becomes 80 and the right end sits at 200, unless that position would leave
                	// the layout.
                	if(event.getEventTime()- event.getDownTime()<600) {
                        LayoutParams layoutParams = (LayoutParams) selectedView.getLayoutParams();
                        if(selectedView instanceof PictureTagView) {
                            if(((PictureTagView)selectedView).getDirection()==Direction.Left) {
                                ((PictureTagView)selectedView).setDirection(Direction.Right);
                                if (tagViewListener != null) {
                                    tagViewListener.onTagDirectionChanged(layoutParams.leftMargin + selectedView.getWidth(), layoutParams.topMargin + tagHeight/2, (Integer) selectedView.getTag(), 1);
                                }
                                moveSelectedTag((int)event.getX()-selectedView.getWidth(), (int)event.getY());
                            }else {
                                ((PictureTagView)selectedView).setDirection(Direction.Left);
                                if (tagViewListener != null) {
                                    tagViewListener.onTagDirectionChanged(layoutParams.leftMargin, layoutParams.topMargin + tagHeight/2, (Integer) selectedView.getTag(), 0);
                                }
                                moveSelectedTag((int)event.getX()+selectedView.getWidth(), (int)event.getY());
                            }
                        }
                    }
                    // Any release within the tap distance, short or long, marks the tag as last
                    // selected and consumes the event.
                    lastSelectedView = selectedView;
                    result =true;
                }
                // Every release on a tag, a tap included, reports its final anchor. It is the left
                // edge for Left and the left edge plus the tag's own width for Right, using margins
                // after any flip shift.
                if (selectedView != null) {
                    if (tagViewListener != null) {
                        LayoutParams layoutParams = (LayoutParams) selectedView.getLayoutParams();
                        if(selectedView instanceof PictureTagView) {
	                    	if(((PictureTagView)selectedView).getDirection()==Direction.Left) {
		                    	tagViewListener.onTagMoved(layoutParams.leftMargin, layoutParams.topMargin + tagHeight/2, ((PictureTagView)selectedView).getViewTag());
		                	}else {
		                		tagViewListener.onTagMoved(layoutParams.leftMargin + selectedView.getWidth(), layoutParams.topMargin + tagHeight/2, ((PictureTagView)selectedView).getViewTag());
		                	}
	                	}
					}
                }
        		selectedView = null;
                ImageConfig.enabled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The tag follows every move event, and the long-press check runs only when such
                // an event arrives.
                moveSelectedTag((int)event.getX(), (int)event.getY());
                float moveX = event.getX();
                float moveY = event.getY();
                //位移小于30像素且按住超过600毫秒视为长按
                float absMoveX = Math.abs(moveX-touchDownX);
                float absMoveY = Math.abs(moveY-touchDownY);
                // A long press needs a selected tag, less than 30 px of travel and more than 600
                // ms since the press. The flag is cleared only when a listener actually received
                // the call.
                if (longPressEnabled && selectedView!=null && (absMoveX<30 && absMoveY<30)
        				&& (event.getEventTime()-event.getDownTime())>600) {
                    //做长按处理，需要外部监听
                    if (selectedView instanceof PictureTagView) {
                        if (tagViewListener != null) {
                            tagViewListener.onTagLongPress(((PictureTagView) selectedView).getViewTag());
                            longPressEnabled = false;
                        }
                    }
                    
        		}
                break;
        }
        return result;
    }
    
    /**
     * Adds a tag for sourceTagId whose pointed end sits at (x, y). Direction 0 gives a Left tag
     * with its left edge at x; any other value gives a Right tag with its right edge at x. Null or
     * empty text adds nothing.
     */
    public void addTagView(int x, int y, String strTagMessage, int sourceTagId, int direction) {
    	if (strTagMessage == null || strTagMessage.length() <= 0) {
            return;
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        PictureTagView pictureTagView;
        if(direction==0) {
        	pictureTagView = new PictureTagView(this.getContext(),Direction.Left);
        }else {
            pictureTagView = new PictureTagView(this.getContext(),Direction.Right);
        }
        //设置文字
        int textWidth=0;
        TextView label = null;
        // The text goes to the label the chosen direction shows: the right-hand label for Left,
        // the left-hand label for Right.
        if (direction == 0) {
            label = (TextView) pictureTagView.findViewById(R.id.tvPictureTagLabelRight);
            if(label != null){
            	label.setText(strTagMessage);
                // 获取文本宽度 (用于动态调整标签的位置)
                Paint pFont = new Paint();
                pFont.setTextSize(label.getTextSize());
                textWidth = (int) pFont.measureText(strTagMessage);
            }
        } else {
            label = (TextView) pictureTagView.findViewById(R.id.tvPictureTagLabelLeft);
            if(label != null){
            	label.setText(strTagMessage);
                // 获取文本宽度 (用于动态调整标签的位置)
                Paint pFont = new Paint();
                pFont.setTextSize(label.getTextSize());
                textWidth = (int) pFont.measureText(strTagMessage);
            }
        }
        int viewTag = sourceTagId;
        // The width is the measured text plus the fixed 55 dp of the tag's other parts, converted
        // to pixels; the height uses the fixed 75 unconverted. For example, 100 px of text plus
        // 110 px gives 210, so a Right tag at x 300 starts at 90, and y 500 gives a top of 463.
        textWidth += DisplayUtil.dpToPx(this.getContext(), pictureTagView.getViewWidth());
        int textHeight = (int)pictureTagView.getViewHeight();
        if(pictureTagView.getDirection()==Direction.Right) {
            params.leftMargin = x - textWidth;
            params.topMargin = y-textHeight/2;
        }else {
            params.leftMargin = x;
            params.topMargin = y-textHeight/2;
        }
        //设置宽度
        tagWidth=textWidth;
        //设置高度
        tagHeight=textHeight;
        
        // The id stored as the view's tag is what removeTagView searches for and what the
        // callbacks report.
        pictureTagView.setTag(viewTag);
        this.addView(pictureTagView,params);
    }

    /**
     * 移除 tag 为 index 的标签 View
     */
    public void removeTagView(int index) {
        // findViewWithTag compares with equals, so the boxed int matches the Integer stored by
        // addTagView.
        View view = findViewWithTag(index);
        if (view != null) {
            if (view instanceof PictureTagView) {
                ((PictureTagView) view).release();  //stops its endless pulse
            }
            this.removeView(view);
        }
    }

    private void moveSelectedTag(int x, int y) {
        if(selectedView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // New margins are the press origin plus the pointer's travel. On any axis where the
            // tag would cross the layout's edge, it keeps its current position; for example, in a
            // 1000 px wide layout a 200 px tag never gets a left margin above 800.
            params.leftMargin = x-touchDownX+originX;
            params.topMargin = y-touchDownY+originY;
            if (params.leftMargin<0||params.leftMargin+selectedView.getWidth()>this.getWidth())
                params.leftMargin = selectedView.getLeft();
            if (params.topMargin<0||params.topMargin+selectedView.getHeight()>this.getHeight())
                params.topMargin = selectedView.getTop();
            selectedView.setLayoutParams(params);
        }
    }

    private boolean findTagAt(int x, int y) {
        boolean findTag = false;
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            // Bounds use getX and getY, which include any translation, and the first child in
            // index order wins. bringToFront then moves that child to the end of the child list,
            // so it draws on top.
            Rect tagViewRect = new Rect((int)childView.getX(), (int)childView.getY(), childView.getRight(), childView.getBottom());
            if (tagViewRect.contains((int)x, (int)y)) {
                selectedView = childView;
                selectedView.bringToFront();
                findTag=true;
                break;
            }
        }
        if(!findTag) {
        	selectedView = null;
        }
        return findTag;
    }
    
    public void setOnTagViewListener(OnTagViewListener listener) {
        this.tagViewListener = listener;
    } 
 
    public void clearTags() {
        
        // Stops each tag's pulse and forgets the selection; the tag views themselves stay attached
        // to the layout.
        int count = this.getChildCount();  
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            if (view instanceof PictureTagView) {
                ((PictureTagView)view).release();
            }
        }
        
        selectedView = null;
        lastSelectedView = null;
               
    }
            
}
