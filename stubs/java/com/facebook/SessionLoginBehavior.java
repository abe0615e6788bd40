// Stand-in for the Facebook SDK 3 (not served): how a Session signs in.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SUPPRESS_SSO
}
