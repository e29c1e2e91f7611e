// Stand-in for the UC game SDK (sign-in and billing service): a call made without an activity.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
}
