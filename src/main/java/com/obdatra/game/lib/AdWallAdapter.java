/*
 * Shows a fixed copy of ad items as rows of an ad wall. Each row is inflated from the
 * "ad_wall_item" layout, which is looked up by name, and shows the item's icon, title and
 * description. Tapping a row passes the item's package to Tool.showApp and logs an "adcount"
 * analytics event labelled with the caller's tag.
 */
package com.obdatra.game.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for ad wall.
 */

public final class AdWallAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Holds a private copy of the list, so later changes to the caller's list (such as AdManager
	 * clearing loadedAds on reload) do not show up here until a new adapter is built.
	 */
	private ArrayList<AdItem> ads = new ArrayList<AdItem>();
	String eventTag = "";
	
	public AdWallAdapter(Context cx, ArrayList<AdItem> allAds, String tag) {
		this.eventTag = tag;
		context = cx;
		ads.clear();
		ads.addAll(allAds);
		notifyDataSetChanged();
	}
	
	final class ViewHolder{
		public ImageView icon;
		public TextView title ;
		public TextView description;
	}


	@Override
	public final int getCount() {
		return ads.size();
	}

	@Override
	public final Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids are only valid for this snapshot of the list.
		return position;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is overwritten, so nothing from a
		// recycled row carries over. The holder lives only for this call.
		convertView = LayoutInflater.from(context).inflate(Tool.getResLayoutID(context, "ad_wall_item"), null);
		
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView)convertView.findViewById(Tool.getResidID(context, "ad_image"));
		holder.title = (TextView)convertView.findViewById(Tool.getResidID(context, "ad_name"));;
		holder.description = (TextView)convertView.findViewById(Tool.getResidID(context, "ad_description"));
		
		// Declared final so the click listener keeps the item of this row.
		final AdItem ad = ads.get(index);
		
		if (ad != null) {
			holder.title.setText(ad.title);
			
			holder.icon.setImageBitmap(ad.image);
			holder.description.setText(ad.description);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads ad.packageName without a null check, unlike the guarded block above.
				Tool.showApp(context, ad.packageName, false);

				// The label joins the tag, "_open_" and the package, e.g. tag "wall" with package
				// "a.b" gives "wall_open_a.b".
				Tool.sendUmengEvent(context, "adcount", eventTag + "_open_" + ad.packageName);
			}
		});
		
		return convertView;
	}


}
