/*
 * Binds web_refresh_layout, whose root must be a MoAppFrameLayout, to its swipe-refresh container
 * and web view. bind checks the refresh layout first, then the web view, and throws a
 * NullPointerException naming the first one not found; inflate creates the layout and optionally
 * adds it to the parent before binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.jallator.android.moapp2.R;

public final class WebRefreshBinding {
    public final SwipeRefreshLayout refreshLayout;

    public final WebView webView;

    private final org.jallator.android.moapp2.ui.MoAppFrameLayout root;

    private WebRefreshBinding(org.jallator.android.moapp2.ui.MoAppFrameLayout rootView,
            SwipeRefreshLayout refreshLayout, WebView webView) {
        this.root = rootView;
        this.refreshLayout = refreshLayout;
        this.webView = webView;
    }

    public static WebRefreshBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false gives the root layout params from the parent while
        // returning the root itself; a true flag needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.web_refresh_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebRefreshBinding bind(View rootView) {
        // id follows each lookup, so a missing web view alone reports R.id.refreshWebView.
        int id = R.id.refreshLayout;
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(id);
        if (refreshLayout != null) {
            id = R.id.refreshWebView;
            WebView webView = (WebView) rootView.findViewById(id);
            if (webView != null) {
                return new WebRefreshBinding((org.jallator.android.moapp2.ui.MoAppFrameLayout) rootView,
                        refreshLayout, webView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public org.jallator.android.moapp2.ui.MoAppFrameLayout getRoot() {
        return this.root;
    }
}
