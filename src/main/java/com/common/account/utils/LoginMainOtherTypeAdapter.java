/*
 * Binds a list of third-party login type strings to a grid of icon items, one ImageView per type,
 * and reports which type was tapped. Each bind maps the type string to a drawable and registers
 * the adapter itself as the icon's click handler. The click handler recovers the item position
 * through the RecyclerView captured on attach and passes it, with the type string, to the listener
 * set by setOnItemClickListener.
 */
package com.common.account.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.login.ui.R;

import java.util.List;

public class LoginMainOtherTypeAdapter extends RecyclerView.Adapter<LoginMainOtherTypeAdapter.ItemViewHolder>
		implements View.OnClickListener {

	private Context context;
	private List<String> loginTypes;
	private RecyclerView recyclerView;

	public LoginMainOtherTypeAdapter(Context context, List<String> loginTypes) {
		this.context = context;
		this.loginTypes = loginTypes;
	}

	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.login_main_other_type_item,
				parent, false);
		return new ItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
		String loginType = loginTypes.get(position);
		// Types not matched by any branch below leave resId at 0.
		int resId = 0;
		if (TextUtils.equals(LoginFormat.WT.getLoginType(), loginType)) {
			resId = R.drawable.login_wt;
		} else if (TextUtils.equals(LoginFormat.QQ.getLoginType(), loginType)) {
			resId = R.drawable.login_qq;
		} else if (TextUtils.equals(LoginFormat.FB.getLoginType(), loginType)) {
			resId = R.drawable.login_fb;
		} else if (TextUtils.equals(LoginFormat.LINE.getLoginType(), loginType)) {
			resId = R.drawable.login_line;
		} else if (TextUtils.equals(LoginFormat.GOOGLE.getLoginType(), loginType)) {
			resId = R.drawable.login_google;
		} else if (TextUtils.equals(LoginFormat.GOOGLE_GAME_SERVICE.getLoginType(), loginType)) {
			resId = R.drawable.login_google_game_service;
		}
		holder.icon.setImageResource(resId);
		// One listener instance serves every icon, so the position is worked out from the clicked
		// view in onClick instead of being captured here.
		holder.icon.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return loginTypes.size();
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Kept for onClick, so a click can only be resolved once the adapter has been attached.
		this.recyclerView = recyclerView;
	}

	@Override
	public void onClick(View v) {
		// The icon's parent is the item view. getChildLayoutPosition returns -1 (NO_POSITION) when
		// that view is not a laid-out child, and the check below rejects that.
		int i = recyclerView.getChildLayoutPosition((View) v.getParent());
		if (itemClickListener != null && i >= 0) {
			itemClickListener.onItemClick(recyclerView, v, i, loginTypes.get(i));
		}
	}

	static class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;

		public ItemViewHolder(@NonNull View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.login_other_type_img);
		}
	}

	/**
	 * Null until setOnItemClickListener is called, and clicks are ignored until then.
	 */
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		/**
		 * @param accountType 三方登录的类型
		 */
		void onItemClick(RecyclerView parent, View view, int position, String accountType);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
