/*
 * Shows root tools from a list passed to setData. Each row has a Volley-loaded image and a name,
 * and when the tool has a download URL, a button that opens that URL in a viewing app. Rows are
 * recycled through a holder stored as the view tag.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.RootTool;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;

import java.util.ArrayList;

public class RootToolsAdapter extends BaseAdapter {
	private ArrayList<RootTool> data;

	/**
	 * Keeps the caller's list and refreshes the list view; a null list gives zero rows.
	 */
	public void setData(ArrayList<RootTool> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, final ViewGroup parent) {
		final Context context = parent.getContext();
		ViewHolder viewHolder;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_root_tool, null);
			viewHolder.downloadBtn = (ImageView) contentView
					.findViewById(R.id.download_btn);
			viewHolder.toolImg = (NetworkImageView) contentView
					.findViewById(R.id.tools_img);
			viewHolder.toolsName = (TextView) contentView
					.findViewById(R.id.tool_name);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		final RootTool rootTool = (RootTool) getItem(position);
		viewHolder.toolImg.setImageUrl(rootTool.getRoot_img(),
				ImageUtils.getImageLoader(context));
		viewHolder.toolsName.setText(rootTool.getTool_name());
		final String download_url = rootTool.getDownload_url();
		// An empty or null URL hides the button; this check runs on every bind, so a recycled row
		// never shows the previous tool's button.
		if (!TextUtils.isEmpty(download_url)) {
			viewHolder.downloadBtn.setVisibility(View.VISIBLE);
			viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The event name ends in the row position, so position 2 sends
						// click_down_root_software_2.
						MobclickAgent.onEvent(parent.getContext(),
								"click_down_root_software_" + position);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(download_url));
						v.getContext().startActivity(intent);
					} catch (Exception e) {
						ToastUtil.showToast(parent.getContext(),
								"链接错误", Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			viewHolder.downloadBtn.setVisibility(View.GONE);
		}

		return contentView;
	}

	static class ViewHolder {
		NetworkImageView toolImg;
		TextView toolsName;
		ImageView downloadBtn;
	}
}
