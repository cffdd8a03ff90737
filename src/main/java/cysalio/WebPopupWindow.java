/*
 * Popup that shows a web page in a rounded CircleWebView from R.layout.ocr_baidu_view, with a
 * progress bar that appears while a page loads. The back button steps back through page history.
 * With no history left, it destroys the view, calls show on what FloatWindowManager returns for
 * "float_view" and dismisses the popup. dismiss destroys the web view and clears the field, so
 * later use of webView must check for null.
 */
package cysalio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.qh.mse.answer.R;
import com.qh.mse.answer.coffer.CircleWebView;

public final class WebPopupWindow extends PopupWindow implements View.OnClickListener {
  public int width;
  public int height;
  public CircleWebView webView;
  public Activity activity;
  public String url;
  public int offsetX;
  public int offsetY;
  public String query;
  private View contentView;
  private RelativeLayout rootView;
  private ProgressBar progressBar;
  private ImageView backButton;

  /**
   * Shows the progress bar when a page starts and hides it when the page finishes; chromeClient
   * sets the bar's value.
   */
  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public final void onPageFinished(WebView view, String url) {
      progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      progressBar.setVisibility(View.VISIBLE);
    }
  };
  private WebChromeClient chromeClient = new WebChromeClient() {
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
      progressBar.setProgress(newProgress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }
  };

  public WebPopupWindow(Activity context) {
    super(context);
    this.activity = context;
    contentView = LayoutInflater.from(activity).inflate(R.layout.ocr_baidu_view, null, false);
    rootView = contentView.findViewById(R.id.ocr_baidu_root_view);
    webView = contentView.findViewById(R.id.ocr_baidu_webview);
    webView.setRadius(DisplayUtils.dpToPx(5.5f));
    progressBar = contentView.findViewById(R.id.ocr_baidu_webview_progress);
    backButton = contentView.findViewById(R.id.ocr_baidu_go_back);

    backButton.setOnClickListener(this);
    webView.setWebChromeClient(chromeClient);
    webView.setWebViewClient(webViewClient);
    webView.setVisibility(View.VISIBLE);
    final WebSettings webSettings = webView.getSettings();
    // Lets the popup window take input focus, so keys go to it and the web view instead of the
    // activity below.
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable(0));
    // Pages are fetched from the network instead of the cache and are laid out as a single column
    // fitted to the view in overview mode.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setDisplayZoomControls(true);
    setContentView(contentView);
  }


  @Override
  public final void dismiss() {
    super.dismiss();
    if (this.webView != null) {
      // A destroyed WebView is unusable, so the field is nulled and the null checks in onClick
      // skip it.
      this.webView.destroy();
      this.webView = null;
    }
  }

  @Override
  public final void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ocr_baidu_go_back) {
      if (webView != null && webView.canGoBack()) {
        webView.goBack();
      } else {
        // The view is destroyed here before dismiss(), which then finds the field null and does
        // not destroy it a second time.
        if (webView != null && !webView.canGoBack()) {
          webView.destroy();
          webView = null;
        }
        if (FloatWindowManager.get("float_view") != null) {
          FloatWindowManager.get("float_view").show();
        }
        dismiss();
      }
    }
  }
}
