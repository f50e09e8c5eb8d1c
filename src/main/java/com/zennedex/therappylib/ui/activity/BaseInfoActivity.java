/*
 * Shows an information page in a WebView and turns its links and toggles into app actions.
 * onCreate inflates the subclass layout, takes the WebView and URL text from the subclass getters,
 * then loads the page named by getInfoWebPath. Each link the page tries to follow is intercepted
 * and routed to a social app, an email chooser, the store listing or the browser. A JavaScript
 * bridge named "Android" lets the page report its debug toggle, and after loading, the page's
 * checkboxes are set from the stored preference.
 */
package com.zennedex.therappylib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.PrefUtils;

public abstract class BaseInfoActivity extends BaseTherapyActivity {

  private WebView mWebView;
  private TextView mTextUrl;
  private View mHomeButton;
  private Toolbar mToolbar;

  /**
   * Computed once per instance from the build flavor and available to subclasses that vary
   * behaviour by flavor.
   */
  protected boolean isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains( "lite" );
  protected boolean isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains( "language" );

  protected void setDebugModeEnabled( boolean enabled ) {
    PrefUtils.setDebugMode( enabled );
  }

  protected abstract int getContentView();

  protected abstract WebView getWebView();

  protected abstract TextView getTextUrl();

  protected abstract int getInfoWebPath();

  protected abstract String getFeedbackSubject();

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    setContentView( getContentView() );

    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ) {
      final View rootView = findViewById( R.id.root );
      rootView.setFitsSystemWindows( true );
    }

    setupToolbar();

    bindContentView();

    loadContentView();
  }

  private void setupToolbar() {
    mToolbar = (Toolbar) findViewById( R.id.toolbar );
    setSupportActionBar( mToolbar );
    getSupportActionBar().setDisplayShowTitleEnabled( false );
  }

  protected void bindContentView() {
    mHomeButton = findViewById( R.id.action_home );
    // The subclass getters run after setContentView, so they can find their views in the inflated
    // layout.
    mTextUrl = getTextUrl();
    mWebView = getWebView();
  }

  private void loadContentView() {
    mHomeButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    } );

    mTextUrl.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        AppUtil.openBrowser( "https://speechapps.example/" , BaseInfoActivity.this );
      }
    } );

    loadWebContent();
  }

  private void loadWebContent() {
    mWebView.setWebViewClient( new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading( WebView view , String url ) {
        // Returning true for every non-null URL means the WebView never leaves the info page and
        // each link is handed off outside it; a null URL returns false so the WebView handles it.
        if ( url != null ) {
          if ( url.contains( "https://www.facebook.com/speechapps" ) ) { // handles the URL FB clicked
            handleFacebookUrl( url );

          } else if ( url.startsWith( "mailto:" ) ) {
            openEmailIntent();

          } else if ( url.contains( "https://speechapps.example/apps" ) ) {
            handleOtherApps( url ); // clicks from the 'other apps' button

          } else {
            handleOtherUrl( url );
          }
          return true;
        }
        return false;
      }

      @Override
      public void onPageFinished( WebView view , String url ) {
        super.onPageFinished( view , url );

        // Runs only when the finished page is the info page itself; each javascript: URL sets a
        // checkbox's state, for example ".checked=true" when debug mode is on.
        if ( getString( getInfoWebPath() ).equals( url ) ) {
          view.loadUrl( "javascript: " + "document.getElementById('datacollectioncheck')" + ".checked=" + PrefUtils.isDebugModeEnabled() );
          view.loadUrl( "javascript: " + "document.getElementById('debugmodecheck')" + ".checked=" + isDebugModeEnabled() );
        }
      }
    } );

    // JavaScript must be on both for the injected javascript: URLs to run and for the page to
    // reach the bridge.
    mWebView.getSettings().setJavaScriptEnabled( true );
    // The page calls these as Android.name(...); only methods marked @JavascriptInterface are
    // reachable from it.
    mWebView.addJavascriptInterface( new WebAppInterface( this ) , "Android" );

    mWebView.loadUrl( getString( getInfoWebPath() ) );

    mWebView.setHorizontalScrollBarEnabled( false );
    mWebView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL );

    mWebView.getSettings().setBuiltInZoomControls( true );
    mWebView.getSettings().setDisplayZoomControls( false );
    mWebView.getSettings().setSupportZoom( true );
  }

  public class WebAppInterface {
    Context mContext;

    WebAppInterface( Context c ) {
      mContext = c;
    }

    @JavascriptInterface
    public void onDataCollectionChanged( boolean checked ) {
    }

    @JavascriptInterface
    public void onDebugModeChanged( boolean checked ) {
      // Stores the page's toggle, then calls the application's checkLanviZaLaunch so that it sees
      // the new setting.
      setDebugModeEnabled( checked );
      // check/stop if application needs to launch lanviza
      TherapyApplication.getInstance().checkLanviZaLaunch();
    }

    @JavascriptInterface
    public String getYear() {
      // Lets the page show the current year taken from EmailUtils.
      return EmailUtils.getCurrentYear();
    }

  }


  private boolean isDebugModeEnabled() {
    return PrefUtils.isDebugModeEnabled();
  }

  @Override
  public boolean dispatchTouchEvent( MotionEvent ev ) {
    return baseDispatchEvent( ev );
  }

  private void handleFacebookUrl( String url ) {
    // Opens the native app when its package is installed, and otherwise opens the same URL in the
    // browser.
    if ( AppUtil.isAppInstalled( "com.facebook.katana" , this ) ) {
      AppUtil.openFacebookApp( this );
    } else {
      AppUtil.openBrowser( url , this );
    }
  }

  /**
   * Handle other internal apps URL
   */
  private void handleOtherApps( String url ) {
    // The clicked URL is not used; the store's listing of all apps opens instead.
    AppStoreUtil.openStoreAllApps( this );
  }

  private void handleOtherUrl( String url ) {
    url.contains( "http://speechapps.example/newsletter/" );
    AppUtil.openBrowser( url , this );
  }

  protected void openEmailIntent() {
    // Sends a plain-text email to the support address with the subclass's subject and an empty
    // body, and the chooser lets the user pick a mail app.
    Intent emailIntent = new Intent( Intent.ACTION_SEND );
    emailIntent.setType( "text/plain" );
    emailIntent.putExtra( Intent.EXTRA_EMAIL , new String[] { "support@speechapps.example" } );
    emailIntent.putExtra( Intent.EXTRA_SUBJECT , getFeedbackSubject() );
    emailIntent.putExtra( Intent.EXTRA_TEXT , "" );
    startActivity( Intent.createChooser( emailIntent , "" ) );
  }
}
