/*
 * Converts between positions on a view and positions on an image shown at a required size, and
 * computes sizes that keep an image's aspect ratio. The arithmetic runs in float, and results are
 * truncated to int where ints are returned.
 */
package com.velrivex.youyu.app.publishimage.tagview;

public class ImageScaleUtils {
    /**
     * Divides the view size by the size the bitmap takes when fitted by its longer side: the width
     * becomes reqWidth when the bitmap is landscape or square, otherwise the height becomes
     * reqHeight. For example, a 500x500 view, a 1000x500 bitmap and a reqWidth of 1000 give a
     * display of 1000x500 and factors of 0.5 and 1.0.
     */
    public static float[] computeScaleFactors(
            int viewWidth,int viewHeight,int bitmapWidth,int bitmapHeight,int reqWidth,int reqHeight
    ){
        float factors[] = new float[2];
        if(bitmapWidth>=bitmapHeight){
            float displayWidth = reqWidth;
            float displayHeight = displayWidth / bitmapWidth * bitmapHeight;
            //比例归约
            factors[0]=viewWidth*1.0f/displayWidth;
            factors[1]=viewHeight*1.0f/displayHeight;
        }else{
            float displayHeight = reqHeight;
            float displayWidth = displayHeight/bitmapHeight * bitmapWidth;
            //比例归约
            factors[0]=viewWidth*1.0f/displayWidth;
            factors[1]=viewHeight*1.0f/displayHeight;
        }
        return factors;
    }

    /**
     * Turns fractional factors into pixel offsets inside a reqWidth x reqHeight box that the image
     * fills with its shorter side, centre-cropping the other side. For example, a 2000x1000 bitmap
     * in an 800x800 box displays at 1600x800, and factors of 0.5 and 0.25 give x = 800 - 400 = 400
     * and y = 200. Points in the cropped margin come out negative.
     */
    public static int[] computeOffsets(
            float factorX,float factorY,int bitmapWidth,int bitmapHeight,int reqWidth,int reqHeight
    ){
        int offsets[] = new int[2];
        if(bitmapWidth>=bitmapHeight){
            float displayHeight = reqHeight;
            float displayWidth = displayHeight/bitmapHeight * bitmapWidth;
            offsets[1]=(int)(factorY*reqHeight);
            float totalOffsetX = factorX * displayWidth;
            offsets[0]=(int)(totalOffsetX - ((displayWidth-reqWidth)/2.0f));
        }else{
            float displayWidth = reqWidth;
            float displayHeight = displayWidth / bitmapWidth * bitmapHeight;
            offsets[0]=(int)(factorX*reqWidth);
            float totalOffsetY = factorY * displayHeight;
            offsets[1]=(int)(totalOffsetY - ((displayHeight-reqHeight)/2.0f));
        }
        return offsets;
    }

    //适应宽高的image大小(不一定是正方形)
    public static int[] fitSize(int imgMaxbam, int imgMinbam,int fitSize) {
        // Gives fitSize to the larger input and scales the other in proportion: 400 and 200 with a
        // fitSize of 300 give [300,150]. A side truncated to 0, as with inputs 1000 and 1, is
        // reset to fitSize.
        int result[] = new int[]{fitSize, fitSize};
        if (imgMaxbam > imgMinbam) {
            result[1] = (int) ((fitSize * 1.0f / imgMaxbam) * imgMinbam);
        } else {
            result[0] = (int) ((fitSize * 1.0f / imgMinbam) * imgMaxbam);
        }

        if (result[0] == 0)
            result[0] = fitSize;
        if (result[1] == 0)
            result[1] = fitSize;
        return result;
    }

    //按原宽高比缩放，结果不超出 imgWidth x imgHeight
    public static int[] fitSizeWithin(int stWidth,int edWidth,int imgWidth,int imgHeight) {

        int[] outWidthHeight = {imgWidth, imgHeight};

        // Tries the full box width for wide ratios, and the full box height for tall or square
        // ones, then falls back to the other side if the result overflows. For example, 400:200 in
        // a 300x300 box gives 300x150, while 200:400 in a 100x300 box first tries 150x300, which
        // is too wide, so it becomes 100x200.
        if (stWidth > edWidth) {
            float scaledHeight = imgWidth * 1.0f / stWidth * edWidth;
            if(scaledHeight<=imgHeight){
                outWidthHeight[0] = imgWidth;
                outWidthHeight[1] = (int)scaledHeight;
            }else{
                outWidthHeight[0] = (int)(imgHeight * 1.0f / edWidth * stWidth);
                outWidthHeight[1] = imgHeight;
            }

        } else {
            float scaledWidth = imgHeight * 1.0f / edWidth * stWidth;
            if(scaledWidth<=imgWidth){
                 outWidthHeight[0] = (int)scaledWidth;
                 outWidthHeight[1] = imgHeight;
            }else{
                outWidthHeight[0] = imgWidth;
                outWidthHeight[1] = (int)(imgWidth * 1.0f / stWidth * edWidth);
            }
        }
        return outWidthHeight;
    }


}
