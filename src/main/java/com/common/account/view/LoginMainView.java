/*
 * Builds the main login popup from the login types in LoginSdkFacade: phone, email and guest
 * entries, and a row of third-party icons. When the app locale value is 0 it also shows an
 * agreement checkbox with clickable terms and privacy links. Every entry first passes
 * checkLoginAllowed, which reads the agreementChecked flag kept by the checkbox. Phone, email and
 * guest entries set loginMode and open the matching page through createLoginView. Guest and
 * third-party taps report their type to the LoginDialogListener given to setListener, which is
 * also told when the popup is dismissed.
 */
package com.common.account.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginMainOtherTypeAdapter;
import com.common.common.AppConfig;
import com.common.common.UserAppHelper;
import com.common.common.agreement.AgreementHelper;
import com.common.common.utils.SystemUtils;
import com.common.game.GameActHelper;
import com.common.login.ui.R;

import account.AccountAdapter;
import account.login.core.base.ListenablePage;
import account.login.core.base.LoginAdapterPage;
import account.login.core.listener.PageListener;

import app.login.LoginManager;
import app.login2.LoginSdkFacade;
import app.ui.view.PopupView;

import callback.LoginDialogListener;

import java.util.ArrayList;
import java.util.List;

import session.ServiceSession;

public class LoginMainView extends PopupView implements ListenablePage {
	private boolean agreementChecked; // 协议勾选
	/**
	 * 0 is guest, 1 is phone and 2 is email; createLoginView reads it to pick the page.
	 */
	private int loginMode; // 默认快速登录
	private RecyclerView otherTypeList;
	private LoginDialogListener loginListener;
	/**
	 * True when neither the phone entry nor the email entry is shown; set in onCreateContent and
	 * read by getMaxWidth.
	 */
	private boolean useCompactWidth;
	private TextView touristView;


	private void updateLinkStyle(String link, TextPaint paint) {
		// Only the terms piece (xy_login2) and the privacy piece (xy_login4) are underlined; the
		// connecting text pieces are not.
		if (link.equals("jh_login_xy_login2") || link.equals("jh_login_xy_login4")) {
			paint.setUnderlineText(true);
		} else {
			paint.setUnderlineText(false);
		}
	}
	private SpannableString createAgreementSpan(String link, int color) {
		SpannableString span = new SpannableString(LoginSdkFacade.getInstance().getString(link));
		// The whole string is one clickable span, so a tap anywhere on it reaches onAgreementClick
		// with its key.
		span.setSpan(
				new ClickableSpan() {
					@Override
					public void onClick(@NonNull View v) {
						onAgreementClick(link);
					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						super.updateDrawState(ds);
						updateLinkStyle(link, ds);
						// color is a resource id, resolved to an actual color on each redraw.
						int textColor = getContext().getResources().getColor(color);
						ds.setColor(textColor);
					}
				},
				0,
				span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}



	private void onAgreementChecked(CompoundButton buttonView, boolean isChecked) {
		agreementChecked = isChecked;
		log(String.format("用户%s了用户协议", (isChecked ? "勾选" : "取消")));
	}


	private boolean checkLoginAllowed() {
		int appLocal = GameActHelper.getAppLocal();
		// A locale value of 1 skips the agreement requirement. Otherwise a tap is blocked with a
		// toast until the checkbox is ticked.
		if (appLocal == 1) {
			return true;
		}
		if (agreementChecked) {
			return true;
		} else {
			LoginSdkFacade.getInstance().showToast(LoginSdkFacade.getInstance().getString("jh_login_yd_login"));
			return false;
		}
	}


	private void onAgreementClick(String type) {
		if (type.equals("jh_login_xy_login2")) {
			// An AppLocation of 1 selects the foreign page. Any other value, or a missing key
			// (default 0), selects the domestic page.
			boolean foreign = AppConfig.getInt("AppLocation", 0) == 1;
			log("点击用户协议 " + "isForeign " + foreign);
			if (foreign) {
				AgreementHelper.gotoTermsServiceForeignStatic(((Activity) UserAppHelper.getInstance().getContext()));
			} else {
				AgreementHelper.gotoTermsServiceStatic(((Activity) UserAppHelper.getInstance().getContext()));
			}
		} else if (type.equals("jh_login_xy_login4")) {
			boolean foreign = AppConfig.getInt("AppLocation", 0) == 1;
			log("点击隐私协议 " + "isForeign " + foreign);
			if (foreign) {
				AgreementHelper.gotoPrivacyForeignStatic(((Activity) UserAppHelper.getInstance().getContext()));
			} else {
				AgreementHelper.gotoPrivacyPolicyStatic(((Activity) UserAppHelper.getInstance().getContext()));
			}
		}
	}


	@Override
	public float getMaxWidth() {
		// Compact width sizes the popup to the icon row: 110 dp plus 50 dp per login type in the
		// unfiltered facade list. For example, 3 types give 110 + 150 = 260 dp, converted to
		// pixels.
		if (useCompactWidth && GameActHelper.getAppLocal() != 0) {
			List<String> loginTypes = LoginSdkFacade.getInstance().getLoginTypes();
			return dpToPx(110 + loginTypes.size() * 50);
		}
		return super.getMaxWidth();
	}

	@Override
	public void onDismissed() {
		super.onDismissed();
		if (loginListener != null) {
			loginListener.onDisMiss();
		}
	}

	@Override
	public void onCreateContent(ViewGroup layoutView) {
		super.onCreateContent(layoutView);
		// Copied because the removes below must not change the list from LoginSdkFacade.
		List<String> loginTypes = new ArrayList<>(LoginSdkFacade.getInstance().getLoginTypes());
		// 手机登录
		boolean isShowPhoneLogin = false;
		if (loginTypes.contains(LoginFormat.PHONE.getLoginType())) {
			View tv = layoutView.findViewById(R.id.login_phone_type);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 记录用户点击log
					log(" 点击手机登录 ");
					if (checkLoginAllowed()) {
						loginMode = 1;
						createLoginView();
					}
				}
			});
			// The phone and email flags decide which guest view is used and whether compact width
			// applies.
			isShowPhoneLogin = true;
		}
		// 邮箱登录
		boolean isShowEmailLogin = false;
		if (loginTypes.contains(LoginFormat.EMAIL.getLoginType())) {
			View tv = layoutView.findViewById(R.id.login_email_type);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log(" 点击邮箱登录 ");
					if (checkLoginAllowed()) {
						loginMode = 2;
						createLoginView();
					}
				}
			});
			isShowEmailLogin = true;
		}
		// 游客登录
		if (loginTypes.contains(LoginFormat.TU.getLoginType())
				&& (LoginManager.getInstance().loginData == null || TextUtils.isEmpty(LoginManager.getInstance().getUserId()))) {
			// The guest entry appears only when no user is signed in, that is when loginData is
			// null or the user id is empty. With neither phone nor email shown, it uses
			// login_tourist1_type instead.
			int touristRsId = R.id.login_tourist_type;
			if (!isShowPhoneLogin && !isShowEmailLogin) {
				touristRsId = R.id.login_tourist1_type;
			}
			touristView = layoutView.findViewById(touristRsId);
			touristView.setVisibility(View.VISIBLE);
			touristView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
			touristView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log(" 点击游客登录 ");
					if (checkLoginAllowed()) {
						loginMode = 0;
						// The guest page is opened before the listener is told of the guest tap.
						createLoginView();
						if (loginListener != null) {
							loginListener.onLoginClick(getContext(), LoginFormat.TU.getLoginType());
						}
					}
				}
			});
		}
		// 三方登录
		this.otherTypeList = layoutView.findViewById(R.id.login_other_type_list);
		this.useCompactWidth = !isShowPhoneLogin && !isShowEmailLogin;
		// Each remove drops only the first matching entry. What remains are the third-party types
		// shown as icons.
		loginTypes.remove(LoginFormat.TU.getLoginType());
		loginTypes.remove(LoginFormat.ATM.getLoginType());
		loginTypes.remove(LoginFormat.EMAIL.getLoginType());
		loginTypes.remove(LoginFormat.PHONE.getLoginType());
		if (!loginTypes.isEmpty()) {
			View view = layoutView.findViewById(R.id.login_other_type_group);
			// In compact mode the hint is hidden and the group background cleared, so the icons
			// stand alone.
			if (useCompactWidth) {
				layoutView.findViewById(R.id.login_other_type_tips).setVisibility(View.GONE);
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			view.setVisibility(View.VISIBLE);
			// One span per type puts every icon in a single row; for example, 4 types give 4
			// columns. The isEmpty check above keeps the span count from being 0.
			otherTypeList.setLayoutManager(new GridLayoutManager(getContext(), loginTypes.size()));
			LoginMainOtherTypeAdapter adapter = new LoginMainOtherTypeAdapter(getContext(), loginTypes);
			adapter.setOnItemClickListener(new LoginMainOtherTypeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(RecyclerView parent, View view, int position, String accountType) {
					// 记录用户点击的log
					log(" 点击三方登录登录 " + accountType);
					// The listener hears of the tap only after the agreement check passes. With no
					// listener set, the tap is only logged.
					if (checkLoginAllowed() && loginListener != null) {
						loginListener.onLoginClick(getContext(), accountType);
					}
				}
			});
			otherTypeList.setAdapter(adapter);
		} else {
			log("没有配置三方类型");
		}
		int appLocal = GameActHelper.getAppLocal();
		// Only locale 0 shows the agreement checkbox and text. Other values get a 150 dp minimum
		// width instead.
		if (appLocal == 0) {
			layoutView.findViewById(R.id.login_user_agreement_group).setVisibility(View.VISIBLE);
			CheckBox checkBox = layoutView.findViewById(R.id.login_check_box);
			checkBox.setOnCheckedChangeListener(this::onAgreementChecked);
			TextView tv = layoutView.findViewById(R.id.login_agreement);
			// The four keys are appended in order: text, terms link, text, privacy link.
			tv.append(createAgreementSpan("jh_login_xy_login1", R.color.login_privacy_text));
			tv.append(createAgreementSpan("jh_login_xy_login2", R.color.login_privacy_link));
			tv.append(createAgreementSpan("jh_login_xy_login3", R.color.login_privacy_text));
			tv.append(createAgreementSpan("jh_login_xy_login4", R.color.login_privacy_link));
			// LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
			// hides the pressed-link background.
			tv.setHighlightColor(Color.TRANSPARENT);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			setMinimumWidth(SystemUtils.dpToPx(getContext(), 150));
		}
	}

	@Override
	public void setListener(PageListener loginListener) {
		// Throws ClassCastException if the page listener is not a LoginDialogListener.
		this.loginListener = (LoginDialogListener) loginListener;
	}
	public LoginMainView(@NonNull Context context, String tag) {
		super(context, tag, R.layout.login_main_view);
		this.agreementChecked = false;
		this.loginMode = 0; // 默认快速登录
	}

	public ServiceSession createLoginView() {
		ServiceSession loginView;
		AccountAdapter adapter = null;
		String tag = null;
		// "0" is passed for phone and email pages, and an empty string for guest and unknown
		// modes; the meaning of this value is decided by showDialog's page.
		String msg = "0";
		// Mode 0 opens the loading page with an empty message, mode 1 the phone page and mode 2
		// the email page. Any other mode leaves both tag and adapter null.
		if (loginMode == 0) {
			adapter = LoginManager.getInstance().getAdapter(LoginFormat.TU.getLoginType());
			tag = "loading_login_tag";
			msg = "";
		} else if (loginMode == 1) {
			adapter = LoginManager.getInstance().getAdapter(LoginFormat.PHONE.getLoginType());
			tag = "phone_login_tag";
		} else if (loginMode == 2) {
			adapter = LoginManager.getInstance().getAdapter(LoginFormat.EMAIL.getLoginType());
			tag = "email_login_tag";
		} else {
			msg = "";
		}
		loginView = LoginManager.getInstance().getUiController().showDialog(tag, msg, null);
		// The account adapter is handed over only when the page shown can take one; the page is
		// returned either way.
		if (adapter != null && loginView instanceof LoginAdapterPage) {
			((LoginAdapterPage) loginView).setLoginAdapter(adapter);
		}
		return loginView;
	}
}
