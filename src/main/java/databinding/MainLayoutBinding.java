package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import p.LayoutIds;
import app.ViewIds;

/**
 * Holds typed references to the required views of the main layout.
 */
public final class MainLayoutBinding {
    public final FrameLayout contentFrame;

    public final DrawerLayout drawer;

    public final ImageButton actionButton;

    public final ImageButton backButton;

    public final ImageView icon;

    public final ImageButton menuButton;

    public final ListView navList;

    public final ProgressBar progressBar;

    public final RelativeLayout navPanel;

    public final TextView titleText;

    public final Toolbar toolbar;

    private final GridLayout root;

    private MainLayoutBinding(GridLayout rootView, FrameLayout contentFrame,
            DrawerLayout drawer, ListView navList, ProgressBar progressBar,
            RelativeLayout navPanel, ImageButton menuButton, ImageButton backButton,
            ImageView icon, ImageButton actionButton, TextView titleText,
            Toolbar toolbar) {
        this.root = rootView;
        this.contentFrame = contentFrame;
        this.drawer = drawer;
        this.navList = navList;
        this.progressBar = progressBar;
        this.navPanel = navPanel;
        this.menuButton = menuButton;
        this.backButton = backButton;
        this.icon = icon;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.toolbar = toolbar;
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        // Without a parent the root is created unattached.
        return inflate(inflater, null, false);
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always inflated unattached and then added if requested, so attachToParent requires a
        // non-null parent.
        View root = inflater.inflate(LayoutIds.mainLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainLayoutBinding bind(View rootView) {
        // Each view is looked up in turn; id always holds the one being checked, so the error
        // names the first missing view.
        int id = ViewIds.contentFrame;
        FrameLayout contentFrame = (FrameLayout) N.a_2.a(rootView, id);
        if (contentFrame != null) {
            id = ViewIds.drawer;
            DrawerLayout drawer = (DrawerLayout) N.a_2.a(rootView, id);
            if (drawer != null) {
                id = ViewIds.navList;
                ListView navList = (ListView) N.a_2.a(rootView, id);
                if (navList != null) {
                    id = ViewIds.mainProgressBar;
                    ProgressBar progressBar = (ProgressBar) N.a_2.a(rootView, id);
                    if (progressBar != null) {
                        id = ViewIds.navPanel;
                        RelativeLayout navPanel = (RelativeLayout) N.a_2.a(rootView, id);
                        if (navPanel != null) {
                            id = ViewIds.menuButton;
                            ImageButton menuButton = (ImageButton) N.a_2.a(rootView, id);
                            if (menuButton != null) {
                                id = ViewIds.backButton;
                                ImageButton backButton = (ImageButton) N.a_2.a(rootView, id);
                                if (backButton != null) {
                                    id = ViewIds.icon;
                                    ImageView icon = (ImageView) N.a_2.a(rootView, id);
                                    if (icon != null) {
                                        id = ViewIds.actionButton;
                                        ImageButton actionButton = (ImageButton) N.a_2.a(rootView, id);
                                        if (actionButton != null) {
                                            id = ViewIds.titleText;
                                            TextView titleText = (TextView) N.a_2.a(rootView, id);
                                            if (titleText != null) {
                                                id = ViewIds.mainToolbar;
                                                Toolbar toolbar = (Toolbar) N.a_2.a(rootView, id);
                                                if (toolbar != null) {
                                                    // The root must be a GridLayout or the cast throws.
                                                    return new MainLayoutBinding((GridLayout) rootView, contentFrame, drawer,
                                                            navList, progressBar, navPanel, menuButton, backButton,
                                                            icon, actionButton, titleText, toolbar);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing; the message carries its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public GridLayout getRoot() {
        return this.root;
    }
}
