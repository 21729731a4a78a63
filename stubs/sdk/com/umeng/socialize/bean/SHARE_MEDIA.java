/*
 * Stand-in for the Umeng social SDK (not served): the platforms the app signs in or shares with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, QQ
}
