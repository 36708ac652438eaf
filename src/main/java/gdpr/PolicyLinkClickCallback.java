/*
 * Opens a tapped company's privacy policy from the policy-list dialog in a web view titled with
 * the company name. The task's Context is cast to Activity, so it must be one.
 */
package gdpr;

import android.app.Activity;

import com.common.common.utils.Logger;

import dialog.GdprPolicyListDialog;

import model.CompanyList;

public class PolicyLinkClickCallback implements GdprPolicyListDialog.OnCompanyClickListener {
    public final PolicyListTask task;

    public PolicyLinkClickCallback(PolicyListTask task) {
        this.task = task;
    }

    @Override
    public void onCompanyClick(CompanyList.Company model, int pos) {
        Logger.log("GDPRProvider", "Company == " + model.getName() + ",Link == " + model.getPolicyUrl());
        GdprProvider.openPolicyLink((Activity) task.context, model.getName(), model.getPolicyUrl(),
                 model.getPolicyUrl());
    }
}
