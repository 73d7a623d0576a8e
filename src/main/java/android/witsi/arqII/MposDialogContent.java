/*
 * Plain holder for a dialog's title and three text lines, each paired with an int offset given as
 * "space". The fields are package-private so other classes in the package read them directly;
 * unset ones stay 0 and null.
 */
package android.witsi.arqII;

public class MposDialogContent {
	public MposDialogContent(){
	}
	int titleX = 0;
	String title = null;
	int line1X = 0;
	String line1 = null;
	int line2X = 0;
	String line2 = null;
	int line3X = 0;
	String line3 = null;

	public void setTitle(int space, String title){
		this.titleX = space;
		this.title = title;
	}
	public void setLine1(int space, String line){
		this.line1X = space;
		this.line1 = line;
	}
	public void setLine2(int space, String line){
		this.line2X = space;
		this.line2 = line;
	}
	public void setLine3(int space, String line){
		this.line3X = space;
		this.line3 = line;
	}
}
