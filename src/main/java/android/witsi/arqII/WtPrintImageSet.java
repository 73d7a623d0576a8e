/*
 * Turns an Android Bitmap into packed one-bit-per-pixel rows, together with the image's width,
 * height and horizontal position, for the printer's image call. imageSet scales the bitmap down by
 * an integer ratio and records the new size. It then packs the pixels. Until imageSet runs, the
 * getters return zero sizes and null data.
 */
package android.witsi.arqII;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

public class WtPrintImageSet {
	
	private int xsize;  //图片宽度
	private int ysize; //图片高度
	private int xPos;
	private byte[] mBitmap;
	
	public WtPrintImageSet(){
		
		
		xPos = 0;
	}

	private Bitmap compressPic(Bitmap bitmap,int number){  
        //获取原始图片的宽高  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        //设置想要的大小  
        int newWidth = width/number;  
        int newHeight = height/number;  
        Bitmap bm = Bitmap.createBitmap(newWidth,newHeight, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bm);  
        canvas.drawColor(Color.WHITE);  
        canvas.drawBitmap(bitmap, new Rect(0,0,width,height), new Rect(0,0,newWidth,newHeight), null);  

        return bm;  
    }
	
	/**
	 * Both sides are divided by number using integer division; for example 384x200 with number 2
	 * becomes 192x100, scaled by 0.5 each way with filtering on.
	 */
	private Bitmap compressBitmap(Bitmap bitmap,int number){  
        //获取原始图片的宽高  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        //设置想要的大小  
        int newWidth = width/number;  
        int newHeight = height/number;  
        //计算压缩的比率  
        float scaleWidth = ((float)newWidth)/width;  
        float scaleHeight = ((float)newHeight)/height;  
        //获取想要缩放的matrix  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth,scaleHeight);  
        //获取新的bitmap  
        bitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);  

        return bitmap;  
    }
	
	/**
	 * Each row takes width rounded up to whole bytes, most significant bit first; for a width of
	 * 100 a row is 13 bytes, and pixel x=10 sets mask 0x20 in byte 1. Any pixel other than opaque
	 * white becomes a set bit.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		int w = (bm.getWidth() + 7) / 8, h = bm.getHeight();
		byte[] data = new byte[w * h];
		for (int y = 0; y < bm.getHeight(); y++)
		for (int x = 0; x < bm.getWidth(); x++)
			if (bm.getPixel(x, y) != Color.WHITE)
			data[y * w + (x >> 3)] |= 0x80 >> (x & 0x7);
		return data;
	}
	
	
	public void imageSet(int x,int ratio, Bitmap bmp){
		
		Bitmap bm = null;
		
		xPos = x;
		// A zero or negative ratio is treated as 1, which keeps the original size.
		if (ratio <= 0)
			ratio = 1;
		
		bm = compressBitmap(bmp, ratio);
			
		xsize = bm.getWidth();
		ysize = bm.getHeight();
			
		mBitmap = Bitmap2Bytes(bm);	
		
	}
	
	/**
	 * Same as imageSet with ratio 1: the bitmap keeps its size and is only packed.
	 */
	public void imageSet(int x, Bitmap bmp){		
		
		xPos = x;

		Bitmap bm = compressBitmap(bmp, 1);
		xsize = bm.getWidth();
		ysize = bm.getHeight();
			
		mBitmap = Bitmap2Bytes(bm);			
	}
	
	public int getXsize(){
		
		return xsize;		
	}
	
	public int getYsize(){
		
		return ysize;		
	}
	
	public byte[] getBitmap(){
		
		return mBitmap;
	}

	public int getXpos(){
		
		return xPos;
	}
	
}
