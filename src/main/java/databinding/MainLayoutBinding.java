/*
 * Wraps the views of the main_layout resource in one object of final fields, so callers reach the
 * drawer, navigation list, toolbar buttons, title, progress bar and content frame without repeated
 * lookups. Either inflate overload creates the layout and passes its root to bind, which finds
 * every required child by ID and fails fast if one is absent. Once built, the fields never change,
 * and getRoot returns the GridLayout that holds them all.
 */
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

import org.jallator.android.moapp2.R;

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

    /**
     * Kept private and exposed through getRoot; its type means the layout root must be a
     * GridLayout.
     */
    private final GridLayout root;

    /**
     * Only bind creates instances, and only after every view has been checked non-null, so no
     * field is ever null.
     */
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

    /**
     * With a null parent and attachToParent false, the addView branch is never reached, so the
     * null parent is never dereferenced.
     */
    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the layout root itself rather than the
        // parent, which bind needs; the parent is still passed so the root's layout params are
        // generated for it.
        View root = inflater.inflate(R.layout.main_layout, parent, false);
        // Attaching by hand afterwards gives the same tree as attaching during inflation; a true
        // flag with a null parent throws a NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainLayoutBinding bind(View rootView) {
        // id holds the ID of the lookup in progress, and each nested check runs only if the
        // previous one passed, so a failure drops out of the nest with id naming the first missing
        // view. Example: if contentFrame and drawer are found but navList is not, id is
        // R.id.navList when the exception is built.
        int id = R.id.contentFrame;
        FrameLayout contentFrame = (FrameLayout) rootView.findViewById(id);
        if (contentFrame != null) {
            id = R.id.drawer;
            DrawerLayout drawer = (DrawerLayout) rootView.findViewById(id);
            if (drawer != null) {
                id = R.id.navList;
                ListView navList = (ListView) rootView.findViewById(id);
                if (navList != null) {
                    id = R.id.mainProgressBar;
                    ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
                    if (progressBar != null) {
                        id = R.id.navPanel;
                        RelativeLayout navPanel = (RelativeLayout) rootView.findViewById(id);
                        if (navPanel != null) {
                            id = R.id.menuButton;
                            ImageButton menuButton = (ImageButton) rootView.findViewById(id);
                            if (menuButton != null) {
                                id = R.id.backButton;
                                ImageButton backButton = (ImageButton) rootView.findViewById(id);
                                if (backButton != null) {
                                    id = R.id.icon;
                                    ImageView icon = (ImageView) rootView.findViewById(id);
                                    if (icon != null) {
                                        id = R.id.actionButton;
                                        ImageButton actionButton = (ImageButton) rootView.findViewById(id);
                                        if (actionButton != null) {
                                            id = R.id.titleText;
                                            TextView titleText = (TextView) rootView.findViewById(id);
                                            if (titleText != null) {
                                                id = R.id.mainToolbar;
                                                Toolbar toolbar = (Toolbar) rootView.findViewById(id);
                                                if (toolbar != null) {
                                                    // The cast assumes the layout root is a GridLayout;
                                                    // a different root type fails here with
                                                    // ClassCastException rather than the missing-view
                                                    // message.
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
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public GridLayout getRoot() {
        return this.root;
    }
}
