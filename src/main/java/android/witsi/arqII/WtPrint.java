/*
 * Prints text or an image through ArqPrinter on a background thread and reports the outcome to a
 * caller-supplied listener. The printer is initialized once, in the constructor. printString and
 * printImage each create a fresh AsyncTask. The task sets print darkness, sends the data, starts
 * the printer and then polls the printer status until it reads a final value. The task records a
 * PRINT_STATE and the last return code, and onPostExecute passes both to the shared mListener.
 */
package android.witsi.arqII;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.witsi.arqII.onPrintListener.PRINT_STATE;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WtPrint { 

	private ArqPrinter mArqPrinter;
	/**
	 * Holds only the most recently started task; each print call replaces it without touching a
	 * task already running.
	 */
	private AsyncTask<String, Integer, Drawable[]> itask = null; 
	
	/**
	 * Shared by both task types and read only when a task finishes, so a task reports to whichever
	 * listener the latest print call stored.
	 */
	private onPrintListener mListener;
	
	public WtPrint(Context context, ArqService arqservice){
		
		mArqPrinter = new ArqPrinter(context, arqservice);
		mArqPrinter.initPrinter();
	}
	
	/**
	 * Returns at once; the result arrives later through Listener.onComplete, and level goes
	 * unchanged to setGrey.
	 */
	public void printString(int level, List<WtPrintStringSet> list, onPrintListener Listener){
		
		mListener = Listener;
		itask = new PrintStringTask(level, list);
		itask.execute();		
	}
	
	public void printImage(int level, WtPrintImageSet image, onPrintListener Listener){
		
		mListener = Listener;
		itask = new PrintImageTask(level, image);
		itask.execute();		
	}
	

	private class PrintStringTask extends AsyncTask<String, Integer, Drawable[]> {
		
		private int grey;
		private WtPrintStringSet mString = null;
		private List<WtPrintStringSet> list = null;
		/**
		 * Gathers the text of every entry, already cut into pieces, so all of it is sent in one
		 * pass after the formatting loop.
		 */
		private List<String> listString = null;
		private int errCode =0;
		private PRINT_STATE mState;
		
		public PrintStringTask(int level, List<WtPrintStringSet> list) {
			grey = level;

			this.list = list;
			listString = new ArrayList<String>();			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable[] doInBackground(String... params) {
			int buflen = 0;
			byte[] buf = new byte[1]; 
			
			errCode = mArqPrinter.setGrey(grey);
			if(errCode < 0 )
				{
					mState = PRINT_STATE.STATE_SET_GREY_ERR;
					return null;
				}
			
			for(int i = 0; i < list.size(); i++)
			{	
				mString = list.get(i);
				try {
					// Length is counted in GBK bytes; if the encoding is unsupported the exception
					// is only printed and buflen keeps its previous value (0 for the first entry).
					buflen = mString.getData().getBytes("GBK").length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}			
				
				errCode = mArqPrinter.setPrintFont(mString.getHzFont(), mString.getAscFont());
				if(errCode < 0)
					{
						mState = PRINT_STATE.STATE_SET_FONT_ERR;
						return null;
					}
		
				
				errCode =  mArqPrinter.setUnderline(mString.getIsUnderline());
				if(errCode < 0)
					{
						mState = PRINT_STATE.STATE_SET_UNDERLINE_ERR;
						return null;
					}
					
				
				errCode = mArqPrinter.setSpacing(mString.getBorder(), mString.getColumn(), mString.getRow());
				if(errCode < 0)
					{
						mState = PRINT_STATE.STATE_SET_SPACING_ERR;
						return null;
					}
			
				// long text is split into chunks before being sent to the printer
				if(buflen >= 512 )
				{
					String str1 = null, str2 = null;
					
					str2 = mString.getData();
				
					// Each pass cuts off up to 512 characters and re-measures the rest; a
					// 1200-character ASCII text gives pieces of 512, 512 and 176, while text of
					// exactly 512 bytes skips the loop and is added whole.
					while(buflen > 512){
						str1 = str2.substring(0, Math.min(512, str2.length()));
						str2 = str2.substring(str1.length());
						listString.add(str1);
						
						try {
							buflen = str2.getBytes("GBK").length;
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					
					// The remainder of 512 bytes or less becomes the last piece; an empty
					// remainder is dropped.
					if (str2!= null && str2.length()>0)
						listString.add(str2);
				}
				else
				{
					listString.add(mString.getData());
				}
			}
		
			for(String s :  listString){
				
				errCode = mArqPrinter.printData(s);
				if(errCode < 0)
				{
					mState = PRINT_STATE.STATE_WRITE_STRING_ERR;
					return null;
				}
			}
				
			// The return value of startPrinter is not checked.
			mArqPrinter.startPrinter();
			
			
			// Loops until the status byte is 0, 2, 3 or 4; any other value polls again at once
			// with no delay, and a failed status read leaves the loop with STATE_GET_STATUS_ERR.
			while(true){
				
				errCode = mArqPrinter.getStatus(buf);
				if(errCode < 0)
				{
					mState = PRINT_STATE.STATE_GET_STATUS_ERR;
					break;
				}
					
			
				switch (buf[0])
				{	
					case 0:
						mState = PRINT_STATE.STATE_PRINT_SUCC;
						return null;
					case 2:
						mState = PRINT_STATE.STATE_NO_PAPER;
						return null;
					case 3:
						mState = PRINT_STATE.STATE_OVER_HEAT;
						return null;
					case 4:
						mState = PRINT_STATE.STATE_VOLTAGE_ANOMALY;
						return null;
				default: 
					break;
				}
			}


			return null;
		}

		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Drawable[] result) {
			// On success errCode holds the return value of the last getStatus call, not a print
			// result.
			mListener.onComplete(mState, errCode);
		}

	}
	

    private class PrintImageTask extends AsyncTask<String, Integer, Drawable[]> {
        
        private int grey = 0;
        private WtPrintImageSet image = null;
		private int errCode  = 0;
		private PRINT_STATE mState;

        public PrintImageTask(int level, WtPrintImageSet image) {
        	grey = level;
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable[] doInBackground(String... params) {
           
        	byte[] buf = new byte[1]; 
        	
			errCode = mArqPrinter.setGrey(grey);
			if(errCode < 0 )
				{
					mState = PRINT_STATE.STATE_SET_GREY_ERR;
					return null;
				}
			
			
			// Size, x position and the packed one-bit rows all come from the WtPrintImageSet built
			// by imageSet.
			errCode =  mArqPrinter.printImage(image.getXsize(), image.getYsize(), image.getXpos(), image.getBitmap());				
			if(errCode < 0)
			{
				mState = PRINT_STATE.STATE_WRITE_IMAGE_ERR;
				return null;
			}
			
			mArqPrinter.startPrinter();
			
			// Same status polling as the text task: only status bytes 0, 2, 3 and 4 or a read
			// error end the loop.
			while(true){
			
				errCode = mArqPrinter.getStatus(buf);
				
				if(errCode < 0)
					{
						mState = PRINT_STATE.STATE_GET_STATUS_ERR;
						break;
					}
			
				switch (buf[0])
				{
					case 0:
						mState = PRINT_STATE.STATE_PRINT_SUCC;
						return null;
					case 2:
						mState = PRINT_STATE.STATE_NO_PAPER;
						return null;
					case 3:
						mState = PRINT_STATE.STATE_OVER_HEAT;
						return null;
					case 4:
						mState = PRINT_STATE.STATE_VOLTAGE_ANOMALY;	
						return null;	
					default: 
						break;
				}
			}
        	
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Drawable[] result) {
            mListener.onComplete(mState, errCode);
        }
    }

}
