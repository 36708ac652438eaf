/*
 * Runs on the UI thread to build and show the policy-list dialog. It reads the company list from
 * the GDPR.json asset and sets the dialog's starting permission values. It then routes the click,
 * dismiss and company-link callbacks back to this task and logs a page "3" show event.
 */
package gdpr;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.GdprPolicyListDialog;

import model.CompanyList;

public class PolicyListTask implements Runnable {
    public final GdprProvider provider;
    public final boolean checkEea;
    public final Context context;
    public final String title;

    public PolicyListTask(GdprProvider provider, boolean checkEea, Context context, String title) {
        this.provider = provider;
        this.checkEea = checkEea;
        this.context  = context;
        this.title    = title;
    }

    @Override
    public void run() {
        List<CompanyList.Company> companyModels = new ArrayList<>();
        JSONArray companies = null;
        // Any read or parse failure is printed and leaves companies null, so the dialog is still
        // shown, with an empty list.
        try {
            String companyListJson = provider.readGdprJson();
            JSONObject root = new JSONObject(companyListJson);
            companies = root.getJSONArray("companies");
            Log.d("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Expects a "companies" array of objects with "company_name" and "policy_url". An entry
        // missing either key is skipped after its JSONException is printed, and the remaining
        // entries are still added.
        if (companies != null) {
            for (int i = 0; i < companies.length(); i++) {
                JSONObject json;
                try {
                    json = (JSONObject) companies.get(i);
                    String company_name = (String) json.get("company_name");
                    String policy_url = (String) json.get("policy_url");
                    CompanyList.Company company = new CompanyList.Company();

                    company.setName(company_name);
                    company.setPolicyUrl(policy_url);
                    companyModels.add(company);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Outside the in-app flow both values start as true. With checkEea they reflect the
        // provider's current permissions; for example, stored code 3 in the EEA without UMP makes
        // allowUseData false.
        boolean allowAd = true;
        boolean allowUseData = true;
        if (checkEea) {
            allowUseData = provider.canCollectDataInEEA(context);
            allowAd = provider.canUsePrivacyDataInEEA(context);
        }

        new GdprPolicyListDialog(context, allowUseData, allowAd,
                title,
                companyModels,
                new PolicyListCallback(this),
                new PolicyListDismissCallback(this),
                new PolicyLinkClickCallback(this)).show();

        provider.trackEvent("3", "show", null);
    }

}
