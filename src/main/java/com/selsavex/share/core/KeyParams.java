/*
 * Loads share-platform keys from the asset Share.xml into one shared KeyParams object whose public
 * fields callers read. init creates the object, then getParams opens the asset and pullParseXml
 * fills the fields. getInstance only creates an empty object if none exists. Both methods check
 * the same static field, so calling getInstance before init leaves every field null: init then
 * sees an existing object and skips parsing.
 */
package com.selsavex.share.core;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KeyParams{
	/**
	 * Set before getParams runs, because pullParseXml writes straight into this object.
	 */
	private static KeyParams mKeyParams = null; 
	
	public String sinaAppSecret;
	public String sinaAppKey;
	public String sinaRedirectUrl;
	
	public String qZoneAppKey;
	public String qZoneAppId;
	
	public String weiChatAppId;
	public String weiChatSecret;
	private KeyParams(){
	}
	
	public static void init(Context context){
		if(mKeyParams == null){
			mKeyParams = new KeyParams();
			getParams(context);
		}
	}
	
	public static KeyParams getInstance(){
		if(mKeyParams == null){
			mKeyParams = new KeyParams();
		}
		return mKeyParams;
	}
	
	/**
	 * A missing or unreadable asset is only logged and leaves the fields null; the stream is
	 * closed in finally whether or not parsing succeeded.
	 */
	private static void getParams(Context context){
		InputStream is = null;
		try {
			is = context.getAssets().open("Share.xml");
			pullParseXml(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void pullParseXml(InputStream is){
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parse = factory.newPullParser();
			parse.setInput(is, "UTF-8");	
			int eventType = parse.getEventType();
			String nodeName;
			
			// Steps through every event, but only start tags are checked; pullParseXml matches
			// tags by name alone, ignoring nesting.
			while(XmlPullParser.END_DOCUMENT != eventType){
				nodeName = parse.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	            	// getAttributeValue gives null for an absent attribute, and a repeated tag
	            	// overwrites the values read earlier.
	            	if("SinaWeibo".equals(nodeName)){
	            		mKeyParams.sinaAppSecret = parse.getAttributeValue(null, "AppSecret");
	            		mKeyParams.sinaAppKey = parse.getAttributeValue(null, "AppKey");
	            		mKeyParams.sinaRedirectUrl = parse.getAttributeValue(null, "RedirectUrl");
	            	}else if("QZone".equals(nodeName)){
	            		mKeyParams.qZoneAppKey = parse.getAttributeValue(null, "AppKey");
	            		mKeyParams.qZoneAppId = parse.getAttributeValue(null, "AppId");
	            	}else if("Wechat".equals(nodeName)){
	            		mKeyParams.weiChatAppId = parse.getAttributeValue(null, "AppId");
	            		mKeyParams.weiChatSecret = parse.getAttributeValue(null, "AppSecret");
	            	}
	                break;
	            default:
	                break;
	            }
	            eventType = parse.next();
	        }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
        
	}
}
