package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK's JVerifyUIConfig (not served / can't run on a JVM): the look
 * of the sign-in page, built with {@link Builder}. The stand-in draws no page; it reads only
 * whether the agreement box starts ticked.
 */
public class JVerifyUIConfig {
    private final String navText;
    private final int navColor;
    private final String logBtnText;
    private final boolean privacyState;

    private JVerifyUIConfig(Builder builder) {
        navText = builder.navText;
        navColor = builder.navColor;
        logBtnText = builder.logBtnText;
        privacyState = builder.privacyState;
    }

    public String getNavText() {
        return navText;
    }

    public int getNavColor() {
        return navColor;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public boolean getPrivacyState() {
        return privacyState;
    }

    public static class Builder {
        private String navText;
        private int navColor;
        private String logBtnText;
        private boolean privacyState;

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setNavColor(int navColor) {
            this.navColor = navColor;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        /** Whether the agreement box starts ticked. */
        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
