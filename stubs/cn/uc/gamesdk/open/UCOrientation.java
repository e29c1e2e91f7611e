// Stand-in for the UC game SDK (sign-in and billing service): the orientation of the SDK's screens.
package cn.uc.gamesdk.open;

public enum UCOrientation {
	LANDSCAPE
}
