/*
 * Binds web_app_bar_layout: a CoordinatorLayout root holding a web view, an app bar, a progress
 * bar and a toolbar. The inflate overloads create the layout and hand the root to bind, which
 * checks each child in order and names the first missing one in a NullPointerException; a returned
 * binding holds non-null references to all of them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import org.jallator.android.moapp2.R;

public final class WebAppBarBinding {
    public final AppBarLayout appBar;

    public final ProgressBar progressBar;

    public final Toolbar toolbar;

    public final WebView webView;

    private final CoordinatorLayout root;

    private WebAppBarBinding(CoordinatorLayout rootView, WebView webView,
            AppBarLayout appBar, ProgressBar progressBar,
            Toolbar toolbar) {
        this.root = rootView;
        this.webView = webView;
        this.appBar = appBar;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    /**
     * With a null parent and attach false, the addView branch is skipped, so the null parent is
     * never used.
     */
    public static WebAppBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebAppBarBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.web_app_bar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebAppBarBinding bind(View rootView) {
        // Lookup order is web view, app bar, progress bar, toolbar; id is updated before each
        // lookup, so the error names the first one that returned null, e.g. R.id.webProgressBar
        // when only that view is absent.
        int id = R.id.appBarWebView;
        WebView webView = (WebView) rootView.findViewById(id);
        if (webView != null) {
            id = R.id.appBar;
            AppBarLayout appBar = (AppBarLayout) rootView.findViewById(id);
            if (appBar != null) {
                id = R.id.webProgressBar;
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
                if (progressBar != null) {
                    id = R.id.webToolbar;
                    Toolbar toolbar = (Toolbar) rootView.findViewById(id);
                    if (toolbar != null) {
                        // A root that is not a CoordinatorLayout throws ClassCastException here
                        // even when every child exists.
                        return new WebAppBarBinding((CoordinatorLayout) rootView, webView, appBar,
                                progressBar, toolbar);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public CoordinatorLayout getRoot() {
        return this.root;
    }
}
