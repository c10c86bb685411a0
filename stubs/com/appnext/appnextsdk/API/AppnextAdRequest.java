// Stand-in for the Appnext native ads SDK's com.appnext.appnextsdk.API.AppnextAdRequest.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
}
