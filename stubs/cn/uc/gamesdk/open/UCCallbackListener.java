// Stand-in for the UC game SDK (sign-in and billing service): a result callback.
package cn.uc.gamesdk.open;

public interface UCCallbackListener<T> {
	void callback(int statuscode, T data);
}
