package com.cynerix.victory_android.utils.tool

/**
 * The game server environments. SplashActivity compares the cached "host.url" with each value to
 * pick that environment's list of fallback domains.
 */
enum class ServerURL(val value: String) {
    /**
     * The values are matched as whole strings against the cached host, so editing one changes
     * which environment it selects.
     */
    ONLINE("http://dl.primary.example"),
    TEST("http://staging.example"),
    DEVELOP("http://192.168.103.150"),
    IDC_QA("http://qa-one.example"),
}
