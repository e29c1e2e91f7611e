// Stand-in for the UC game SDK (sign-in and billing service): a call made before initSdk.
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
}
