/*
 * One plain data class per partner holds the name, shown as a row in the policy list, and the
 * policy URL. Both are null until set.
 */
package model;

/**
 * The partner companies listed in the GDPR policy list (assets/GDPR.json).
 */
public class CompanyList {
    public static class Company {
        private String name;
        private String policyUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPolicyUrl() {
            return policyUrl;
        }

        public void setPolicyUrl(String policyUrl) {
            this.policyUrl = policyUrl;
        }
    }
}
