/*
 * Lays web pages over the activity's content inside one full-screen FrameLayout, in two
 * independent modes: one unkeyed view held in m_webView, and any number of views stored by integer
 * key in m_webviewMap. Every public method except onWebViewKeyDown posts its work through
 * runOnUiThread, so callers on other threads can use them. Calls that load, hide or remove the
 * unkeyed view do nothing until displayWebViewEx has created it. For keyed views, a URL carrying
 * the close marker, or the Back key, sends "WebBrowser_Close" to native code on the GL thread
 * after a 100 ms delay.
 */
package com.pelnelio.base.tools;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelnelio.base.AppActivity;
import com.easyndk.classes.AndroidNDKHelper;

public class WebViewTools {

	/**
	 * Hosting activity; it also supplies the UI-thread and GL-thread dispatch used throughout.
	 */
	private AppActivity mAppActivity = null;

	/**
	 * Key of the most recently created keyed view, with 0 meaning none yet; a view registered
	 * under key 0 is therefore never reached by the Back-key path.
	 */
	private int m_webViewKey = 0;

	/**
	 * Created once in the constructor; every web view is added as a child of it.
	 */
	private FrameLayout m_webLayout = null;
	private WebView m_webView = null;
	/**
	 * Spinner for the unkeyed view, created lazily by updateWebViewExURL and reused; it is
	 * dismissed on page finish, on hide, or by a key press.
	 */
	private ProgressDialog mWebViewProgressDialog = null;
	/**
	 * Entries are added only by the keyed displayWebViewEx and removed only by
	 * removeWebViewEx(int).
	 */
	private SparseArray<WebView> m_webviewMap = new SparseArray<WebView>();
	
	/**
	 * Adds the layout directly rather than through runOnUiThread, so construction belongs on the
	 * UI thread.
	 */
	public WebViewTools(AppActivity appActivity) {
		mAppActivity = appActivity;
		m_webLayout = new FrameLayout(mAppActivity);
		mAppActivity.addContentView(m_webLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Loads a fixed bundled asset page into the unkeyed view, and does nothing if that view has
	 * not been displayed.
	 */
	public void loadLocalUrl(String lurl) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webView != null) {
					m_webView.loadUrl("file:///android_asset/webCache/zjh_help.webarchive");
				}
			}
		});
	}
	
	public void displayWebViewEx(final int x, final int y, final int width, final int height) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Each call makes a new view in place of the one shown before, which is
				// removed and destroyed.
				if (m_webView != null) {
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
				}
				m_webView = new WebView(mAppActivity);
				if (m_webView != null) {
					m_webView.getSettings().setDefaultTextEncodingName("UTF-8");

					m_webLayout.addView(m_webView);

					// addView has just given the view default FrameLayout params; with NO_GRAVITY
					// the margins place its top-left corner, e.g. x=100, y=50, width=600,
					// height=400 spans 100..700 across and 50..450 down the layout.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)m_webView.getLayoutParams();
					if (layoutParams != null) {
						layoutParams.gravity = Gravity.NO_GRAVITY;
						layoutParams.leftMargin = x;
						layoutParams.topMargin = y;
						layoutParams.width = width;
						layoutParams.height = height;
						m_webView.setLayoutParams(layoutParams);
						m_webView.setHorizontalScrollBarEnabled(false);
						m_webView.setBackgroundColor(Color.TRANSPARENT);
						// With caching off, each load fetches the page again.
						m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						m_webView.getSettings().setAppCacheEnabled(false);
						
						m_webView.getSettings().setJavaScriptEnabled(true);

						m_webView.setWebViewClient(new WebViewClient() {

							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								// Closes the spinner opened by updateWebViewExURL once the page is
								// done.
								if (mWebViewProgressDialog != null && mWebViewProgressDialog.isShowing()) {
									mWebViewProgressDialog.dismiss();
								}
							}

							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
							}

							// Links are kept inside this view; "tel:" links are ignored
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// Returning true for every URL means the WebView never hands
								// navigation elsewhere; a URL containing "tel:" anywhere simply
								// loads nothing.
								if (url.indexOf("tel:") < 0) {
									view.loadUrl(url);
								}
								return true;
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Reuses the view already stored under objKey; only the first call for a key sets geometry and
	 * settings, so later calls ignore new x, y, width and height and only replace the client.
	 */
	public void displayWebViewEx(final int x, final int y, final int width, final int height, final int objKey) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webview = m_webviewMap.get(objKey);
				if(webview == null) {
					webview = new WebView(mAppActivity);
					m_webViewKey = objKey;
					m_webviewMap.put(objKey, webview);
					webview.getSettings().setDefaultTextEncodingName("UTF-8");

					m_webLayout.addView(webview);

					// Focus lets the new view receive touch and key input straight away.
					webview.requestFocusFromTouch();
					webview.requestFocus();
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)webview.getLayoutParams();
					if (layoutParams == null) {
						return;
					}
					layoutParams.gravity = Gravity.NO_GRAVITY;
					layoutParams.leftMargin = x;
					layoutParams.topMargin = y;
					layoutParams.width = width;
					layoutParams.height = height;
					webview.setLayoutParams(layoutParams);
					webview.setHorizontalScrollBarEnabled(false);
					webview.setBackgroundColor(Color.TRANSPARENT);
					webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					webview.getSettings().setAppCacheEnabled(false);

					webview.getSettings().setJavaScriptEnabled(true);

					System.out.println("displayWebViewEx x= "+x+"   y = "+y+"  width = "+width+"   height = "+height);
				}
				// Installed on every call, for new and reused views alike.
				webview.setWebViewClient(new WebViewClient() {


					@Override
					public void onPageFinished(WebView view, String url) {

						if(!url.contains("bailingCloseWebview")) {
							super.onPageFinished(view, url);
						}
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						if(!url.contains("bailingCloseWebview")) {
							// indexOf > 0 needs the host text after the first character; when
							// found, a short loading toast is shown.
							if(url.indexOf("games.example") > 0) {
								Toast.makeText(mAppActivity, "加载中……", Toast.LENGTH_SHORT).show();
							}
							super.onPageStarted(view, url, favicon);
						}

					}



					// A URL carrying the close marker asks the native side to close the browser
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(url.contains("bailingCloseWebview")) {
                            // The Handler binds to the UI thread's looper, since client callbacks
                            // run there; after 100 ms the message is passed to the GL thread,
                            // where the native helper is called.
                            Handler handler = new Handler();
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
												mAppActivity.runOnGLThread(new Runnable() {
										            @Override
										            public void run() {
										                AndroidNDKHelper.SendMessageWithParameters("WebBrowser_Close", null);
										            }
										        });
                                }
                            };
                            handler.postDelayed(run, 100);
                        }else {
                            if (url.indexOf("tel:") < 0) {
                                view.loadUrl(url);
                            }
                        }
						return true;
					}
				});
					webview.requestFocusFromTouch();

			}
		});
	}
	
	/**
	 * An unknown key does nothing.
	 */
	public void updateWebViewExURL(final String url, final int objKey) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("updateWebViewExURL url= "+url);
				WebView webView = m_webviewMap.get(objKey);

				if (webView != null) {
					webView.loadUrl(url);
				}
			}
		});
	}

	/**
	 * An empty URL is ignored; the spinner is shown only when the unkeyed view is visible, and it
	 * is dismissed later by onPageFinished.
	 */
	public void updateWebViewExURL(final String url) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("updateWebViewExURL url= "+url);
				if (m_webView != null && url.length() > 0) {
					if (m_webView.getVisibility() == View.VISIBLE) {
						if (mWebViewProgressDialog == null) {
							mWebViewProgressDialog = ProgressDialog.show(mAppActivity, "", "");
						}
						if (!mWebViewProgressDialog.isShowing()) {
							mWebViewProgressDialog.show();
						}
					}
					m_webView.loadUrl(url);
				}
			}
		});
	}

	/**
	 * Affects only the unkeyed view; keyed views stay. Clearing m_webView makes the other unkeyed
	 * calls no-ops until displayWebViewEx runs again.
	 */
	public void removeWebViewEx() {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("removeWebViewEx ======");
				if (m_webView != null) {
					if (m_webLayout != null) {
						m_webLayout.removeView(m_webView);
					}
					m_webView.destroy();
					m_webView = null;
				}
			}
		});
	}
	
	/**
	 * Target order is the view for objKey, then the last created keyed view, then the unkeyed
	 * view. Empty content, or no keyed view found, sends the content to m_webView instead: e.g.
	 * key 5 missing and key 3 present with "<p>hi</p>" loads view 3.
	 */
	public void updateWebViewExContent(final String lcontent, final int objKey) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = m_webviewMap.get(objKey);
				Log.d("webviewContent", lcontent);
				// Fall back to the most recently created keyed view
				if(webView == null) {
					webView = m_webviewMap.get(m_webViewKey);
				}
				if (webView != null && lcontent.length() > 0) {
					webView.loadDataWithBaseURL(null, lcontent, "text/html", "UTF-8", null);
				}else if (m_webView != null) {
					m_webView.loadDataWithBaseURL(null, lcontent, "text/html", "UTF-8", null);
				}

			}
		});

	}

	
	/**
	 * Empty content is ignored, leaving the current page.
	 */
	public void updateWebViewExContent(final String lcontent) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("webviewContent", lcontent);
				if (m_webView != null && lcontent.length() > 0) {
					m_webView.loadDataWithBaseURL(null, lcontent, "text/html", "UTF-8", null);
				}
				
			}
		});
	}

	/**
	 * INVISIBLE keeps the view's place in the layout; hiding also dismisses the spinner so it does
	 * not stay over the hidden page.
	 */
	public void setWebViewExVisible(final boolean bVisible) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("webViewSetVisible", String.valueOf(bVisible));
				System.out.println("setWebViewExVisible   bVisible = "+bVisible);
				if (m_webView != null) {
					int visibility = View.INVISIBLE;
					if (bVisible) {
						visibility = View.VISIBLE;
					} else {
						if (mWebViewProgressDialog != null && mWebViewProgressDialog.isShowing()) {
							mWebViewProgressDialog.dismiss();
						}
					}
					System.out.println("setWebViewExVisible   visibility = "+visibility);
					m_webView.setVisibility(visibility);
				}
			}
		});
	}

	/**
	 * Unlike the unkeyed variant, this leaves the spinner alone.
	 */
	public void setWebViewExVisible(final boolean bVisible,final int objKey) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("webViewSetVisible", String.valueOf(bVisible));
				System.out.println("setWebViewExVisible   bVisible = "+bVisible);

				WebView webview = m_webviewMap.get(objKey);
				if (webview != null) {
					int visibility = View.INVISIBLE;
					if (bVisible) {
						visibility = View.VISIBLE;
					}
					System.out.println("setWebViewExVisible   visibility = " + visibility);
					webview.setVisibility(visibility);
				}
			}
		});
	}

	/**
	 * m_webViewKey is not reset, so after removing that key the content fallback and Back handling
	 * find no view for it.
	 */
	public void removeWebViewEx(final int objKey) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				System.out.println("removeWebViewEx ======");
				WebView webview = m_webviewMap.get(objKey);
				if (webview != null) {
					if (m_webLayout != null) {
						m_webLayout.removeView(webview);
					}
					webview.destroy();
					m_webviewMap.remove(objKey);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and returns true when the key is consumed. A visible unkeyed
	 * view takes priority and consumes every key: the first press only dismisses a showing
	 * spinner.
	 */
	public boolean onWebViewKeyDown(int keyCode) {
		if (m_webView != null) {
			System.out.println("WebView visible: "+m_webView.getVisibility());
			if (m_webView.getVisibility() == View.VISIBLE) {
				if (mWebViewProgressDialog != null && mWebViewProgressDialog.isShowing()) {
					mWebViewProgressDialog.dismiss();
					return true;
				}
				// Keys other than Back, and Back with no history, still fall through to return
				// true.
				if (m_webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
					m_webView.goBack();
				}
				return true;
			}
		}
		// Only the most recently created keyed view is considered.
		if(m_webViewKey != 0) {
			WebView webview = m_webviewMap.get(m_webViewKey);
			if(webview != null && webview.getVisibility() == View.VISIBLE) {
				if (webview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
					webview.goBack();
					return true;
				}

			}
			// Back with no history left closes the browser on the native side
			if(webview != null){
				// This also fires when that view is hidden, since only its presence is checked.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					Handler handler=new Handler();
	                Runnable run=new Runnable() {
	                     @Override
	                     public void run() {
											mAppActivity.runOnGLThread(new Runnable() {
									            @Override
									            public void run() {
									                AndroidNDKHelper.SendMessageWithParameters("WebBrowser_Close", null);
									            }
									        });
	                     }
	                };
	                handler.postDelayed(run, 100);
	                return true;
				}
			}

		}

		// False lets the caller apply its default key handling.
		return false;
	}
}
