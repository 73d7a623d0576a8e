/*
 * Reminder holder whose name and description are set once in the constructor. The enabled, paused
 * and valid flags start false, and only enabled and paused have setters. Nothing in the class
 * assigns hour, minute, day or repeat, so their getters return 0 and false.
 */
package com.fenvetix.cashier.datadefine;

public class ReminderInfo {
	
	public String name;
	
	public String description;
	
	private int hour;
	private int minute;
	private int day;
	private boolean repeat;
	private boolean enabled = false;
	private boolean paused = false;
	private boolean valid = false;
	
	public ReminderInfo(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public boolean getEnabled(){
		return this.enabled;
	}
	
	public void setPaused(boolean paused){
		this.paused = paused;
	}
	
	public boolean getPaused(){
		return this.paused;
	}
	
	public boolean getValid() {
		return valid;
	}
	
	public int getHour(){
		return this.hour;
	}
	
	public int getMinute(){
		return this.minute;
	}
	
	public int getDay(){
		return this.day;
	}
	
	public boolean getRepeat(){
		return this.repeat;
	}
}
