/*
 * Holds one guide page's image URLs, active window, sync stamp and on/off status, and moves it
 * between a JSON object and SharedPreferences. Build fills a page from JSON, saveToPrefrence
 * writes it, getPage reads it back and Delete removes it. Per-page keys take the form
 * "name.field", for example "home.big", so several pages share one preferences file.
 */
package com.selsavex.android.guide;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class GuidePage {
	private String name;
	private String big;
	private String small;
	private long start;
	private long end;
	private long sync;
	private String status;

	/**
	 * Each field goes under "name.field", but sync goes under the plain key "sync", so the file
	 * holds one sync value and the last page saved sets it. commit() writes before returning.
	 */
	void saveToPrefrence(SharedPreferences pref) {
		SharedPreferences.Editor e = pref.edit();
		e.putString(String.format("%s.%s", name, "big"), big);
		e.putString(String.format("%s.%s", name, "small"), small);
		e.putLong(String.format("%s.%s", name, "start"), start);
		e.putLong(String.format("%s.%s", name, "end"), end);
		e.putString(String.format("%s.%s", name, "status"), status);
		e.putLong("sync", sync);
		e.commit();
	}

	/**
	 * Missing keys fall back to null for the URLs, 0 for the times and sync, and "" for status, so
	 * a page never saved reads as disabled.
	 */
	static GuidePage getPage(SharedPreferences pref, String name) {
		GuidePage page = new GuidePage();
		page.name = name;
		page.big = pref.getString(String.format("%s.%s", name, "big"), null);
		page.small = pref.getString(String.format("%s.%s", name, "small"), null);
		page.start = pref.getLong(String.format("%s.%s", name, "start"), 0);
		page.end = pref.getLong(String.format("%s.%s", name, "end"), 0);
		page.status = pref.getString(String.format("%s.%s", name, "status"), "");
		page.sync = pref.getLong("sync", 0);
		Log.d("page = " + page);
		return page;
	}

	/**
	 * The shared "sync" key is not removed here.
	 */
	static void Delete(SharedPreferences pref, String name) {
		SharedPreferences.Editor e = pref.edit();
		e.remove(String.format("%s.%s", name, "big"));
		e.remove(String.format("%s.%s", name, "small"));
		e.remove(String.format("%s.%s", name, "start"));
		e.remove(String.format("%s.%s", name, "end"));
		e.remove(String.format("%s.%s", name, "status"));
		e.remove(String.format("%s.%s", name, "Complete"));
		e.commit();
	}

	/**
	 * Every key is required: if one is absent or of the wrong type, getString or getLong throws
	 * JSONException and the method returns null, not a half-filled page.
	 */
	static GuidePage Build(JSONObject obj) {
		GuidePage page = null;
		try {
			page = new GuidePage();
			page.name = obj.getString("name");
			page.start = obj.getLong("start");
			page.end = obj.getLong("end");
			page.big = obj.getString("big");
			page.small = obj.getString("small");
			page.sync = obj.getLong("sync");
			page.status = obj.getString("status");
		} catch (JSONException e) {
			page = null;
		}
		return page;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getSync() {
		return sync;
	}

	public void setSync(long sync) {
		this.sync = sync;
	}

	/**
	 * Only the exact string "on" enables the page; null, "" or "ON" give false.
	 */
	boolean isEnable() {
		Log.d("status = " + status);
		return "on".equals(status);
	}

	@Override
	public String toString() {
		return "GuidePage [name=" + name + ", big=" + big + ", small=" + small
				+ ", start=" + start + ", end=" + end + ", sync=" + sync
				+ ", getName()=" + getName() + ", getBig()=" + getBig()
				+ ", getSmall()=" + getSmall() + ", getStart()=" + getStart()
				+ ", getEnd()=" + getEnd() + ", getSync()=" + getSync() + "]";
	}

	/**
	 * Returns the big URL when the configured image size equals GuideConfig.BIG_IMAGE, otherwise
	 * the small one.
	 */
	String getUrl() {
		return GuideConfig.getImageSize() == GuideConfig.BIG_IMAGE ? getBig() : getSmall();
	}
}
