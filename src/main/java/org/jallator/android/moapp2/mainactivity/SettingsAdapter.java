/*
 * Feeds a settings list with one flat sequence built from the app settings: each section object
 * followed by its items, then one extra disclaimer row past the end. The kind of each row depends
 * on its position and on whether the entry is a SettingItem. getView reuses a recycled row only
 * when the row's tag holder matches that kind. Item rows take their colors, typeface, size and
 * alternating backgrounds from the shared AppSettings. Each item row also starts an asynchronous
 * icon load, and the callback sets the bitmap only if the row still shows the same item.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jallator.android.moapp2.R;

import config.AppSettings;
import config.SettingItem;
import config.SettingSection;

import app.data.CachedImage;
import app.data.ObjectLoader;

public class SettingsAdapter extends BaseAdapter {
    /**
     * View holder for item rows. It remembers which SettingItem the row currently shows, so an
     * icon that arrives late can tell whether the row has since been reused.
     */
    public static class TabHolder {
        final TextView title;
        final ImageView icon;
        private SettingItem item;

        private TabHolder(TextView title, ImageView icon) {
            this.title = title;
            this.icon = icon;
        }

        public SettingItem getItem() {
            return this.item;
        }

        public void setItem(SettingItem item) {
            this.item = item;
        }
    }

    /**
     * Holder for section header rows. Its tag type is what lets getView tell section rows apart
     * from item rows when recycling.
     */
    private static class SectionHolder {
        final TextView title;

        private SectionHolder(TextView title) {
            this.title = title;
        }
    }

    private final Context context;
    private final LayoutInflater inflater;
    private AppSettings settings;
    /**
     * Raw-typed list of SettingSection and SettingItem objects in display order. It is filled only
     * in the constructor, so positions stay fixed for the adapter's lifetime.
     */
    private final List items = new ArrayList();


    public SettingsAdapter(Context context, AppSettings appSettings) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.settings = appSettings;
        // For section A with items a1, a2 and section B with item b1, the list becomes A, a1, a2,
        // B, b1, and getCount reports 6 once the disclaimer row is added.
        for (SettingSection section : (List<SettingSection>) appSettings.sections) {
            this.items.add(section);
            this.items.addAll(section.getItems());
        }
    }

    /**
     * The first state entry that matches the view's state wins, so the two specific states are
     * tried before the empty catch-all array, which also uses the active color.
     */
    private StateListDrawable createBackground(int backgroundColor) {
        StateListDrawable bgDrawable = new StateListDrawable();
        bgDrawable.addState(new int[]{16842919}, new ColorDrawable(this.settings.activeBackgroundColor));
        bgDrawable.addState(new int[]{-16843518}, new ColorDrawable(backgroundColor));
        bgDrawable.addState(new int[0], new ColorDrawable(this.settings.activeBackgroundColor));
        return bgDrawable;
    }

    /**
     * State arrays pair with colors by index: the first and last states get activeTextColor, and
     * the middle state gets textColor.
     */
    private ColorStateList createTextColors() {
        return new ColorStateList(new int[][]{new int[]{16842919}, new int[]{-16843518}, new int[0]}, new int[]{this.settings.activeTextColor, this.settings.textColor, this.settings.activeTextColor});
    }

    /**
     * Returns -1 when the object is absent. indexOf compares with equals, so the first equal entry
     * wins.
     */
    public int positionOf(Object o) {
        return this.items.indexOf(o);
    }

    /**
     * The ordinals of these constants are the values getItemViewType returns, so their order fixes
     * the type numbers 0, 1 and 2.
     */
    enum ItemType {
        TAB_SETTING,
        SECTION,
        DISCLAIMER
    }

    // one extra row at the end for the disclaimer
    public int getCount() {
        return this.items.size() + 1;
    }

    /**
     * Returns null for the disclaimer position and for any out-of-range index instead of throwing.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getItemViewType(int position) {
        ItemType type;
        // A position at or past items.size() is the disclaimer; with 5 entries, position 5 yields
        // ordinal 2.
        if (position >= this.items.size()) {
            type = ItemType.DISCLAIMER;
        } else if (this.items.get(position) instanceof SettingItem) {
            type = ItemType.TAB_SETTING;
        } else {
            type = ItemType.SECTION;
        }
        return type.ordinal();
    }

    public View getView(int position, final View convertView, ViewGroup parent) {
        View view;
        if (position >= this.items.size()) {
            // Disclaimer rows carry no tag, so a convert view with any tag came from another row
            // kind and is inflated fresh instead.
            if (convertView == null || convertView.getTag() != null) {
                view = this.inflater.inflate(R.layout.disclaimer_item, parent, false);
            } else {
                view = convertView;
            }
        } else {
            final Object item = getItem(position);
            final TabHolder tabHolder;
            if (item instanceof SettingItem) {
                if (convertView == null || !(convertView.getTag() instanceof TabHolder)) {
                    view = this.inflater.inflate(R.layout.tab_setting_item, parent, false);
                    // The holder is stored as the view's tag so that later recycling can reach the
                    // title and icon views without looking them up again.
                    tabHolder = new TabHolder((TextView) view.findViewById(16908308), (ImageView) view.findViewById(16908294));
                    view.setTag(tabHolder);
                } else {
                    view = convertView;
                    tabHolder = (TabHolder) convertView.getTag();
                }
                // The item is set on the holder before any icon load starts, because the load
                // callback compares against it.
                tabHolder.setItem((SettingItem) item);
                tabHolder.title.setText(tabHolder.getItem().title);
                tabHolder.title.setTextColor(createTextColors());
                // Typeface and size override the layout only when set; a textSize of zero or less
                // keeps the layout's own size.
                if (this.settings.typeface != null) {
                    tabHolder.title.setTypeface(this.settings.typeface);
                }
                if (this.settings.textSize > 0) {
                    tabHolder.title.setTextSize(2, this.settings.textSize);
                }
                // Every item row first gets a background with base color 0, so a recycled row does
                // not keep an old highlight; the loop below replaces it for even indexes.
                view.setBackground(createBackground(0));
                // alternate the background of the items inside their section
                for (SettingSection section : (List<SettingSection>) this.settings.sections) {
                    // The index counts within the item's own section, so in a section of a1, a2,
                    // a3 the rows a1 and a3 get tabHighlightColor and a2 does not.
                    int index = section.getItems().indexOf(item);
                    if (index != -1) {
                        if (index % 2 == 0) {
                            view.setBackground(createBackground(this.settings.tabHighlightColor));
                        }
                        break;
                    }
                }
                final File iconFile = tabHolder.getItem().iconFile(this.context);
                URL iconUrl = tabHolder.getItem().iconUrl(this.context);
                // A recycled row drops its previous item's icon; both a file and a URL are required,
                // otherwise no load is started.
                tabHolder.icon.setImageDrawable(null);
                if (!(iconFile == null || iconUrl == null)) {
                    final SettingItem settingItem = tabHolder.getItem();
                    // Captured so the callback can inspect the row's current tag once the image
                    // arrives.
                    final View view2 = view;
                    CachedImage cachedImage = new CachedImage(iconUrl, iconFile);
                    AppSettings appSettings = this.settings;
                    // A Handler built from a callback alone binds to the looper of the thread
                    // calling getView, so results are handled on that thread.
                    cachedImage.loadAsync(this.context, appSettings, new Handler(new ObjectLoader.ResultHandler() {
                        @Override
                        public void onResult(Object result) {
                            showBitmap((Bitmap) result);
                        }

                        public void showBitmap(Bitmap result) {
                            // the row may have been recycled for another item meanwhile
                            if (view2.getTag() instanceof TabHolder) {
                              TabHolder holder = (TabHolder) view2.getTag();
                                // The check compares identity, so a row reused for a different but
                                // equal item still rejects the stale bitmap.
                                if (holder.getItem() == settingItem) {
                                    holder.icon.setImageBitmap(result);
                                }
                            }
                        }
                    }));
                }
            } else {
                final SectionHolder sectionHolder;
                if (convertView == null || !(convertView.getTag() instanceof SectionHolder)) {
                    view = this.inflater.inflate(R.layout.section_item, parent, false);
                    sectionHolder = new SectionHolder((TextView) view.findViewById(R.id.sectionTitle));
                    view.setTag(sectionHolder);
                } else {
                    view = convertView;
                    sectionHolder = (SectionHolder) convertView.getTag();
                }
                // Section rows set only title and color; they keep the layout's typeface and size.
                sectionHolder.title.setText(((SettingSection) item).getTitle());
                sectionHolder.title.setTextColor(this.settings.textColor);
            }
        }
        return view;
    }

    /**
     * Only item rows are enabled; section headers and the disclaimer row cannot be selected.
     */
    public boolean isEnabled(int position) {
        return position < this.items.size() && (this.items.get(position) instanceof SettingItem);
    }
}
