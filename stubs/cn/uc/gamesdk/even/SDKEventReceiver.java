// Stand-in for the UC game SDK (sign-in and billing service): the base class of event receivers.
// Their @Subscribe methods are called by UCGameSdk.
package cn.uc.gamesdk.even;

public class SDKEventReceiver {
}
