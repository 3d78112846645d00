package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Preferences
{
	static final boolean PAID_VERSION = false;
	static final boolean NOOK_VERSION = false;
	
	boolean centered_front;
	boolean centered_back;
	int text_color;
	int bg_color;
	boolean send_errors;
	boolean show_pack_source;
	boolean fullscreen;
	int text_size;
	boolean wrap_cards;
	boolean include_known;
	boolean html_mode;
	
	//The default download location
	static final String UNIFONT_DONWLOAD_LOCATION = "http://fonts-host.example/downloads/unifont-5.1.20080907.ttf";
	//The folder custom fonts are downloaded to
	static final String FONT_DIR = NotesDBAdapter.SD_ROOT+"custom_fonts/";
	//The full path of unifont
	static final String UNIFONT_LOCATION = FONT_DIR+"unifont-5.1.20080907.ttf";
	
	String quizlet_state;
	String font_to_use; //The font to be used in rendering, by default none
	
	//A set of packs that have front/back reversed
	Set<String> reversed_packs;
	
	//Load the preferences in "this"
	public Preferences(Activity c)
	{
		// The set must exist before load(), because load() clears it and refills it.
		reversed_packs = new HashSet<String>();
		font_to_use = "";
		load(c);
	}
	
	//load the preferences into "this"
	public void load(Activity c)
	{
		// The file name and every key must match the ones commit() writes, or saved values load as
		// defaults.
		SharedPreferences settings = c.getSharedPreferences("SD_prefs", Activity.MODE_PRIVATE);
		
		centered_front = settings.getBoolean("centered_front", true);
		centered_back = settings.getBoolean("centered_back", true);
		text_size = settings.getInt("text_size", 1);
		wrap_cards = settings.getBoolean("wrap_cards", true);
		send_errors = settings.getBoolean("send_errors", true);
		show_pack_source = settings.getBoolean("show_pack_source", true);
		fullscreen = settings.getBoolean("fullscreen", false);
		text_color = settings.getInt("text_color", 8);
		bg_color = settings.getInt("bg_color", 0);
		include_known = settings.getBoolean("include_known", true);
		html_mode = settings.getBoolean("html_mode", false);
		// Preferences stores the list with a trailing comma, and split() drops trailing empty
		// strings, so "a,b," loads as {"a","b"}. An empty stored string still gives one element,
		// so the set then holds "".
		String [] reversed_packs_string = settings.getString("reversed_packs", "").split("[,]");
		
		//Add all the strings to the HashSet<String>
		reversed_packs.clear();
		for(int i = 0; i < reversed_packs_string.length; i++)
		{
			reversed_packs.add(reversed_packs_string[i]);
		}
		
		// This replaces the "" set in the constructor, so font_to_use is null when nothing was
		// ever saved.
		font_to_use = settings.getString("font_to_use", null);
		quizlet_state = settings.getString("quizlet_state", null);
	}
	
	//commit the current preference settings to disk
	public void commit(Activity c)
	{
		SharedPreferences settings = c.getSharedPreferences("SD_prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		
		e.putBoolean("centered_front", centered_front);
		e.putBoolean("centered_back", centered_back);
		e.putBoolean("wrap_cards", wrap_cards);
		e.putBoolean("send_errors", send_errors);
		e.putInt("text_size", text_size);
		e.putBoolean("show_pack_source", show_pack_source);
		e.putInt("text_color", text_color);
		e.putInt("bg_color", bg_color);
		e.putBoolean("include_known", include_known);
		e.putBoolean("fullscreen", fullscreen);
		e.putBoolean("html_mode", html_mode);
		
		StringBuilder reversed_string = new StringBuilder("");
		for(String s:reversed_packs)
		{
			//A comma in the pack name would break the comma separated list
			s = s.replace(',', '-');
			
		    reversed_string.append(s);
		    reversed_string.append(",");
		}
		
		e.putString("reversed_packs", reversed_string.toString());
		e.putString("font_to_use", font_to_use);
		e.putString("quizlet_state", quizlet_state);
		// commit() writes to disk synchronously on the calling thread.
		e.commit();
	}
	
	//getters and setters
	public boolean isCentered_front() {
		return centered_front;
	}
	public void setCentered_front(boolean centered_front) {
		this.centered_front = centered_front;
	}
	public boolean isCentered_back() {
		return centered_back;
	}
	public void setCentered_back(boolean centered_back) {
		this.centered_back = centered_back;
	}
	public int getText_size() {
		return text_size;
	}
	public void setText_size(int text_size) {
		this.text_size = text_size;
	}
	public boolean isWrap_cards() {
		return wrap_cards;
	}
	public void setWrap_cards(boolean wrap_cards) {
		this.wrap_cards = wrap_cards;
	}
	public boolean isSend_errors() {
		return send_errors;
	}
	public void setSend_errors(boolean send_errors) {
		this.send_errors = send_errors;
	}
}
