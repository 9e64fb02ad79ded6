// Plain stand-in for the payment SDK's listener types (billing service, not served by Maven
// Central): bi.ResultLister is PayListeners.ResultLister, inherited, so both spellings fit
// MsEcp.appForPy.
package com.android.appjava;

public class bi extends PayListeners {
}
