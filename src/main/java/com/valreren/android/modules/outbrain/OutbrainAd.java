/*
 * Fetches recommendations from a fixed endpoint and turns the JSON reply into an
 * OutbrainRecommendations list. load builds the query URL and hands it to an OutbrainRequest,
 * which calls receivedData or failed back on the activity's UI thread. receivedData parses the
 * body into mRecommendations and then reports success or faild to the listener. getRecommendations
 * returns whatever list the last parse produced, so callers should read it after success. destroy
 * stops the request executor, after which finished requests no longer post results.
 */
package com.valreren.android.modules.outbrain;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.utilities.AdManager;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutbrainAd implements OutbrainRequest.RequestListener {

	public interface OutbrainListener{
		public void success();
		public void faild();
	}

	private Activity mActivity = null;
	private OutbrainRequest mLoader = null;
	private OutbrainListener mListener = null;
	private OutbrainRecommendations mRecommendations = null;

	private String mPartnerKey = null;
	private String mInMenuWidgetId = null;
	private String mPlacementUrl = null;

	public OutbrainAd(Activity activity, String partnerKey, String inMenuWidgetId, String placementUrl) {
		DebugLog.v("+++ Outbrain ---");
		mActivity = activity;
		mPartnerKey = partnerKey;
		mInMenuWidgetId = inMenuWidgetId;
		mPlacementUrl = placementUrl;
		 
		mLoader = new OutbrainRequest();
		// Starts empty so getRecommendations has a list before any response arrives.
		mRecommendations = new OutbrainRecommendations();
	}
	
	public void setListener(OutbrainListener listener){
		DebugLog.v("setListener({0})", listener);
		mListener = listener;
	}

	public void load(){
		DebugLog.v("load()");
		 
		String base = "http://odb.outbrain.com/utils/get";
		String permalinkUrl = mPlacementUrl;
		String appGeneratedKey = AdManager.deviceId;
		String widgetId = mInMenuWidgetId;
		String partnerKey = mPartnerKey;
		String widgetIndex = "0"; 
		String  format = "vjnc";
		String randm = String.valueOf((new Random()).nextInt(10000));
		// The placement url is encoded; other values are joined into the query exactly as given. rand is a new value from 0 to 9999 on
		// each call, for example "&rand=4821".
		String url = base + "?url=" + Uri.encode(permalinkUrl) + "&widgetJSId=" + widgetId + "&key=" + partnerKey + "&idx=" + widgetIndex + "&user=" + appGeneratedKey + "&rand=" + randm + "&format=" + format;
		
		// The activity is used to post the result back on its UI thread; with a null activity no
		// callback ever arrives.
		mLoader.loadFeed(mActivity, this, url);
	}

	public OutbrainRecommendations getRecommendations(){
		DebugLog.v("getRecommendations()");
		return mRecommendations;
	}

	public void destroy() {
		DebugLog.v("destroy()");
		mLoader.destroy();
	}

	@Override
	public void receivedData(String data) {
		DebugLog.v("receivedData({0})", data);
		
		// Parsing runs only when a listener is set; with none, the data is dropped and
		// mRecommendations keeps its previous contents.
		if ( mListener != null ){
			try {
				createOutbrainModel(data);
				// Also reached for empty data, which parses nothing and leaves the old list in
				// place.
				mListener.success();
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.faild();
			}
		}
	}

	@Override
	public void failed(String msg) {
		DebugLog.v("failed({0})", msg);

		if ( mListener != null ){
			mListener.faild();
		}
	}

	private void createOutbrainModel(String data) throws JSONException {
		DebugLog.v("createOutbrainModel()");

		if ( !TextUtils.isEmpty(data) ){
			// Replaced before parsing, so a JSONException part-way through leaves an empty or
			// partly filled list here rather than the previous one.
			mRecommendations = new OutbrainRecommendations();
			JSONObject jsonModel = null;
			jsonModel = new JSONObject(data);

			// Throws JSONException if response, documents or doc is missing, which receivedData
			// turns into faild.
			JSONArray jsonArray = jsonModel.getJSONObject("response").getJSONObject("documents").getJSONArray("doc");
			OutbrainItem item = null;
			JSONObject jsonItem = null;
			for(int i=0; i < jsonArray.length(); i++) {
				item = new OutbrainItem();
				jsonItem = jsonArray.getJSONObject(i);
				item.source_name = jsonItem.optString("source_name");
				item.adv_name = jsonItem.optString("adv_name");
				item.url = jsonItem.optString("url");
				item.content = jsonItem.optString("content");
				// Empty string when the document has no thumbnail object.
				item.thumbnail = jsonItem.optJSONObject("thumbnail") != null ? jsonItem.optJSONObject("thumbnail").optString("url") : "";
				mRecommendations.items.add(item);
			}
		}
	}

}
