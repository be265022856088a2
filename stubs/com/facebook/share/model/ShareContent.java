// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: what a ShareDialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
