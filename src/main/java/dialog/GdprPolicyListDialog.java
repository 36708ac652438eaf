/*
 * Builds dialog 3. Its switches start from the given choices, and it adds one themed text row per
 * company, the privacy link, and back and save buttons, all reporting through the base click.
 */
package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.login.ui.R;

import java.util.List;

import model.CompanyList;

/**
 * Policy list (dialog 3): the two switches, the partner companies and the privacy link (1000).
 * "Save" reports 10 for collection plus 100 for personalised ads (0 for neither); "back" is 2.
 */
public class GdprPolicyListDialog extends GdprDialog {
    public interface OnCompanyClickListener {
        void onCompanyClick(CompanyList.Company model, int pos);
    }

    public GdprPolicyListDialog(Context context, boolean allowUseData, boolean allowAd, String title,
                                List<CompanyList.Company> companies, OnButtonClickListener clickListener,
                                GdprConsentDialog.OnDismissListener dismissListener,
                                OnCompanyClickListener companyClickListener) {
        super(context, 3, R.layout.gdpr_policy_list_dialog, clickListener, dismissListener);
        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.gdpr_title)).setText(title);
        }
        CompoundButton dataSwitch = findViewById(R.id.gdpr_switch_data);
        CompoundButton adsSwitch = findViewById(R.id.gdpr_switch_ads);
        dataSwitch.setChecked(allowUseData);
        adsSwitch.setChecked(allowAd);
        LinearLayout list = findViewById(R.id.gdpr_company_list);
        // An empty company list adds no rows; the rows follow the list order.
        for (int i = 0; i < companies.size(); i++) {
            CompanyList.Company company = companies.get(i);
            // Copied into an effectively final local so each row's lambda reports its own index.
            int pos = i;
            TextView row = new TextView(context);
            row.setText(company.getName());
            row.setTextColor(themeColor());
            row.setPadding(0, 12, 0, 12);
            row.setOnClickListener(v -> {
                if (companyClickListener != null) {
                    companyClickListener.onCompanyClick(company, pos);
                }
            });
            list.addView(row);
        }
        TextView link = findViewById(R.id.gdpr_privacy_link);
        link.setTextColor(themeColor());
        // The link goes through click, so 1000 closes the dialog only when the listener returns
        // true.
        link.setOnClickListener(v -> click(1000));
        bindButton(R.id.gdpr_back, 2);
        // bindButton gives save its colour and a listener that reports 0. The next statement
        // replaces that listener, so save reports the switch sum instead: data on and ads off
        // gives 10, both on gives 110.
        bindButton(R.id.gdpr_save, 0);
        findViewById(R.id.gdpr_save).setOnClickListener(v ->
                click((dataSwitch.isChecked() ? 10 : 0) + (adsSwitch.isChecked() ? 100 : 0)));
    }
}
