/*
 * Displays recommendations as a vertical list it builds itself inside a custom ViewGroup. load
 * assembles a recommendations.get URL from the key, publisher, source, count, thumbnail size,
 * stored session and custom parameters, and passes it to RequestLoader. receivedData, the
 * RequestLoaderInterface callback, parses a reply with ResponseParser, stores the new session id
 * and adds one clickable row per item, each with a thumbnail handed to ImageThreadLoader. Setters
 * only change fields, so they take effect at the next load or reply. onMeasure both measures and
 * positions the children, and destroy stops both loaders and removes the rows.
 */
package com.valreren.android.modules.taboola;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.android.modules.taboola.model.TaboolaItem;
import com.valreren.android.modules.taboola.model.TaboolaModel;
import com.valreren.android.modules.taboola.network.ImageThreadLoader;
import com.valreren.android.modules.taboola.network.RequestLoader;
import com.valreren.android.modules.taboola.network.RequestLoaderInterface;

import java.util.HashMap;
import java.util.Map;

public class Taboola extends ViewGroup implements RequestLoaderInterface{

	private static final String REST_PROTOCOL_VERSION = "1.1";
	private static final String REST_API_VERSION = "1.1.2";
	private static final String REST_FORMAT = "json";
	private static final String REST_URL = "http://api.taboola.com/";

	private static final String TABOOLA_HEADER = "Sponsored Content by Taboola";

	private static final String ADS_NOT_AVAILABLE = "Ads not available";
	private static final String CONTD_TABOOLA = "Taboola_Container";
	private static final String CONTD_TABOOLA_HEADER= "Taboola_Header";
	private static final String CONTD_TABOOLA_ITEM_X = "Taboola_Item_";

	public enum MethodName {
		/**
		 * toString yields the API method name, so putting GET into the URL inserts
		 * recommendations.get.
		 */
		GET("recommendations.get"), NOTIFY_CLICK("recommendations.notify-click"), NOTIFY_VISIBLE("recommendations.notify-visible");

		private String methodName;

		MethodName(String method) {
			methodName = method;
		}

		public String getMethodType() {
			return methodName;
		}

		@Override
		public String toString() {
			return methodName;
		}
	}
	
	private boolean mHeaderEnabled = true;

	private String mHeaderText = "";
	private int mThumbnailWidth = 200;
	private int mThumbnailHeight = 140;
	private int mCount = 0;
	private String mPublisherId = "";
	private String mApiKey = "";
	private String mSourceUrl = "";
	private String mUserId = "";
	
	private TaboolaModel mTaboolaData = null;
	private TaboolaListener mTaboolaListener = null;
	private Map<String, Object> mCustomParams = null;
	
	private RequestLoader mRequestLoader = null;
	private ImageThreadLoader mImageThreadLoader = null;
	
	/**
	 * Static, so the flag is shared by every instance.
	 */
	public static boolean bLogEnabled = false;

	/**
	 * Leaves the key, publisher, source and both loaders unset; destroy checks for null loaders.
	 */
	public Taboola(Context context, AttributeSet attr) {
		super(context,attr);
	}
	
	public Taboola(Context context, String appKey , String publisherId , int itemCount , String sourceUrl) {
		super(context, null);
		// The API key is logged only as *** or null.
		Debug.i("apiKey: "+(appKey != null ? "***" : null)+", publisherId: "+publisherId+", count: "+itemCount+", sourceUrl: "+sourceUrl);
		this.mApiKey = appKey;
		this.mPublisherId = publisherId;
		this.mCount = itemCount;
		this.mSourceUrl = sourceUrl;
		this.mHeaderText = TABOOLA_HEADER; // initialize default header
		
		mRequestLoader = new RequestLoader();
		mImageThreadLoader = new ImageThreadLoader();
	}

	public static String getRestApiVersion() {
		return REST_API_VERSION;
	}

	public static void setLogEnabled(boolean isEnabled) {
		bLogEnabled = isEnabled;
	}

	public static void startSession(Context context) {
		Debug.i("context: "+context);
		// A null context is ignored instead of resetting the session.
		if (context != null) {
			SessionUtils.startSession(context);
		}
	}

	/**
	 * The size is sent with the request, used in pixels for every thumbnail ImageView and passed
	 * on to image selection and loading.
	 */
	public void setThumbnailSize(int width, int height) {
		Debug.i("width: "+width+", height: "+height);
		mThumbnailWidth = width;
		mThumbnailHeight = height;
	}

	public void setUserId(String userId) {
		Debug.i("mUserId: "+mUserId);
		mUserId = userId;
	}

	public void setHeaderEnabled(boolean isEnabled) {
		Debug.i("mHeaderEnabled: "+mHeaderEnabled);
		mHeaderEnabled = isEnabled;
	}

	public void setHeaderText(String header) {
		Debug.i("header: "+header);
		// A null or empty header also turns the header off; a later setHeaderEnabled(true) turns
		// it back on and shows the empty text.
		if ( TextUtils.isEmpty(header) ){
			mHeaderEnabled = false;
		}
		mHeaderText = header;
	}

	public void setCustomParams(Map<String, Object> params) {
		Debug.i("customParams: "+params);
		mCustomParams = params;
	}

	public void setListener(TaboolaListener listener) {
		Debug.i("listener: "+listener);
		mTaboolaListener = listener;
	}
	
	public void load(){
		Debug.i();
		// A HashMap, so query pairs follow hash order, not the order of these puts.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("app.type", "mobile");
		params.put("app.apikey", mApiKey);
		// This is init until a reply has stored a session, and again after startSession.
		params.put("user.session", SessionUtils.getSessionId(getContext()));
		params.put("source.type", "text");
		params.put("source.id", mSourceUrl);
		params.put("source.url", mSourceUrl);
		params.put("rec.count", mCount);
		params.put("rec.type", "text");
		params.put("rec.thumbnail.width", mThumbnailWidth);
		params.put("rec.thumbnail.height", mThumbnailHeight);
		if (!TextUtils.isEmpty(mUserId)) {
			params.put("user.id", mUserId);
		}
		if (mCustomParams != null) { //adding custom user params
			// Custom entries overwrite defaults with the same key; for example, a custom rec.count
			// replaces mCount.
			params.putAll(mCustomParams);
		}
	
		StringBuilder paramsBuilder = new StringBuilder();
	
		// Each value goes through String.valueOf, so a rec.count of 5 becomes "5" and a null value
		// becomes "null"; every pair starts with &.
		for (String key : params.keySet()) {
			paramsBuilder.append("&")
					.append(Utils.encodeUrlString(key))
					.append("=")
					.append(Utils.encodeUrlString(String.valueOf(params.get(key))));
		}
		// With publisher id pub, the path under REST_URL is 1.1/json/pub/recommendations.get,
		// followed by ? and the pairs built above.
		String requestUrl = REST_URL+REST_PROTOCOL_VERSION+"/"+REST_FORMAT+"/"+mPublisherId+"/"+MethodName.GET+"?"+paramsBuilder.toString();
		mRequestLoader.loadFeed(this, mTaboolaListener, requestUrl);
	}
	
	@Override
	public void receivedData(String message) {
		Debug.i("data: "+message);
		// Never null, since ResponseParser returns a model even on bad input; isValid decides
		// validity.
		mTaboolaData = ResponseParser.getItems(message);
		if (mTaboolaData != null && mTaboolaData.isValid()) {   			
			if (mTaboolaListener != null) {
				// Called before the rows are built and added.
				mTaboolaListener.taboolaLoaded();
			}

			//setting session id on each successful call for future calls
			SessionUtils.setSessionId(getContext(), mTaboolaData.session);
	
			// 4 scaled by Utils.getScaledDensity; for example, a factor of 2.0 gives 8 pixels of
			// padding and margin.
			final int px_4 = (int) (Utils.getScaledDensity(getContext()) * 4);
			// One instance is shared by every title and branding TextView in all rows, so a change
			// to it changes all of them; the later setMargins calls replace these all-round
			// margins with a left margin only.
			LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linLayoutParams.setMargins(px_4, px_4, px_4, px_4);
			final LinearLayout linearLayoutItemHolder = new LinearLayout(getContext());
			linearLayoutItemHolder.setOrientation(LinearLayout.VERTICAL);
	
			if (mHeaderEnabled) {
				final TextView textView = new TextView(getContext());
				textView.setLines(1);
				textView.setText(mHeaderText);
				textView.setTypeface(null, Typeface.BOLD_ITALIC);
				textView.setEllipsize(TruncateAt.END);
				textView.setGravity(Gravity.RIGHT);
				textView.setPadding(0, px_4, px_4, px_4 / 2);
				textView.setContentDescription(CONTD_TABOOLA_HEADER);
				linearLayoutItemHolder.addView(textView);
			}

			int count = mTaboolaData.items.size();
			for (int i = 0; i < count; i++) {
				TaboolaItem item = mTaboolaData.items.get(i);
				// Copied into a final so the click listener reports this row's position.
				final int id = i;
				final FrameLayout frameLayout = new FrameLayout(getContext());
	
				// Rows after the first get a one-pixel grey line, added to the FrameLayout before
				// the row so it is drawn behind the row along its top edge.
				if (i > 0) {
					View view = new View(getContext());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					view.setLayoutParams(params);
					view.setBackgroundColor(Color.parseColor("#dddddd"));
					frameLayout.addView(view);
				}
	
				LinearLayout linearLayoutRow = new LinearLayout(getContext());
				linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutRow.setPadding(px_4, px_4, px_4, px_4);
	
				final ImageView imageThumbnail = new ImageView(getContext());
				imageThumbnail.setLayoutParams(new LinearLayout.LayoutParams(mThumbnailWidth, mThumbnailHeight));
				imageThumbnail.setScaleType(ScaleType.CENTER_CROP);
				linearLayoutRow.addView(imageThumbnail);
				LinearLayout linearLayoutRight = new LinearLayout(getContext());
				linearLayoutRight.setOrientation(LinearLayout.VERTICAL);
	
				final TextView textView = new TextView(getContext());
				textView.setText(item.name);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setMaxLines(3);
				textView.setPadding(0, 0, px_4, 0);
				textView.setEllipsize(TruncateAt.END);
				linLayoutParams.setMargins(px_4, 0, 0, 0);
				textView.setLayoutParams(linLayoutParams);
	
				linearLayoutRight.addView(textView);
	
				final TextView textView1 = new TextView(getContext());
				textView1.setText(item.branding);
				textView1.setMaxLines(2);
				textView1.setEllipsize(TruncateAt.END);
				textView1.setPadding(0, 0, px_4, 0);
				linLayoutParams.setMargins(px_4, 0, 0, 0);
				textView1.setLayoutParams(linLayoutParams);
	
				linearLayoutRight.addView(textView1);
				linearLayoutRow.addView(linearLayoutRight);
	
				final String url = item.url;
	
				frameLayout.setBackgroundResource(android.R.drawable.list_selector_background);
				frameLayout.setClickable(true);
	
				frameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean implemented = false;
						Debug.i("view: " + view + ", implemented: " + implemented + ", url: " + url);
						if (mTaboolaListener != null) {
							// True means the listener handled the click; false, or no listener,
							// falls through to opening the URL.
							implemented = mTaboolaListener.taboolaOnClick(id, url);
						}
	
						if (!implemented) {
							//default implementation
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							// Opens the item URL with whatever app handles ACTION_VIEW for it.
							getContext().startActivity(intent);
						}
	
					}
				});
	
				frameLayout.addView(linearLayoutRow);
				// Gives Taboola_Item_0, Taboola_Item_1 and so on; the container gets
				// Taboola_Container only once a row exists.
				frameLayout.setContentDescription(CONTD_TABOOLA_ITEM_X + i);
				linearLayoutItemHolder.addView(frameLayout);
				linearLayoutItemHolder.setContentDescription(CONTD_TABOOLA);
	
				// Chooses among the item's thumbnail maps using the requested size; the result
				// goes to ImageThreadLoader for this row's ImageView.
				String imagePath = Utils.getBestImageUrl(item.thumbnails, mThumbnailWidth, mThumbnailHeight);
	
				mImageThreadLoader.loadImage(getContext(), imageThumbnail, imagePath, mThumbnailWidth, mThumbnailHeight);
			}
			// Each successful reply adds another holder without removing earlier ones, while
			// onMeasure sizes the view to the first child only.
			addView(linearLayoutItemHolder);
		} else if (mTaboolaListener != null){
			// The same message is sent whether the reply failed to parse or isValid rejected it.
			mTaboolaListener.taboolaFailed(ADS_NOT_AVAILABLE);
		}	
	}
	
	/**
	 * Children are already positioned in onMeasure, so nothing is left to do here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    // no-op
	}

	/**
	 * Measures each visible child against this view's own specs, places it at the top-left at its
	 * measured size and takes the first child's size as its own; with no children, or a gone first
	 * child, the size is 0 by 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int count = getChildCount();

	    int width = 0;
	    int height = 0;
	    for (int i = 0; i < count; i++) {
	        View view = getChildAt(i);
	        if (view.getVisibility() != View.GONE) {
	            measureChild(view, widthMeasureSpec, heightMeasureSpec);
	            if (i == 0) {
	                height = view.getMeasuredHeight();
	                width = view.getMeasuredWidth();
	            }
	            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	        }
	    }
	    setMeasuredDimension(width, height);
	}

	public void destroy() {
		Debug.i();
		if ( mRequestLoader != null ){
			mRequestLoader.destroy();
		}
		if ( mImageThreadLoader != null ){
			mImageThreadLoader.destroy();
		}
		// Drops all holders and rows from this view.
		removeAllViews();
	}
}
