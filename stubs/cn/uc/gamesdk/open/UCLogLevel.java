// Stand-in for the UC game SDK (sign-in and billing service): the SDK's log level.
package cn.uc.gamesdk.open;

public enum UCLogLevel {
	DEBUG
}
