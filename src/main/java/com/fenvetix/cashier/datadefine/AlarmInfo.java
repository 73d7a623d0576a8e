/*
 * Serializable record of one alarm. AlarmReceiver reads its title, content, hour, minute, day and
 * repeat fields when an alarm fires.
 */
package com.fenvetix.cashier.datadefine;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
	public String title;
	
	public String content;
	
	public boolean enabled;
	public int hour;
	public int minute;
	public int day;
	public boolean repeat;
	public boolean valid;
	public boolean flag;
	public int categoryId;
	public String extra;
	public int status = 0;
	
	public AlarmInfo(){
		
	}

}
