/*
 * Shows a dimmed list dialog anchored at the bottom of the screen. Each row is labelled by a
 * string key that maps to a value of type T. setItems copies a LinkedHashMap into the dialog's own
 * map and appends its keys, in insertion order, to the adapter. onCreate inflates the layout,
 * binds the adapter and click handlers, and caps the list height once it has been measured.
 * Tapping a row looks up its value by the row's key, hands the position and value to the listener,
 * then dismisses. The cancel label and the background only dismiss.
 */
package com.jaltetix.wifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class ListDialog<T> extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * A key such as "Name&Detail" is shown as name "Name" with description "Detail". For "a&b&c"
     * only "a" and "b" appear, since just the first two parts are used.
     */
    public static final String SEPARATOR = "&";
    private String title;
    /**
     * Row key to value. A key passed again in a later setItems call replaces its value here, while
     * the adapter appends the key once more.
     */
    private LinkedHashMap<String, T> items = new LinkedHashMap<>();
    private ListAdapter adapter;
    private OnItemSelectedListener<T> itemListener;
    private TextView titleView;
    private ListView listView;
    private TextView cancelView;

    /**
     * One row unit of 48dp in pixels. Field initializers run after the Dialog constructor, so
     * getContext() is already available here.
     */
    private final int unitHeight = CommonUtils.dip2px(getContext(), 48f);

    public ListDialog(Context context) {
        this(context, R.style.list_dialog_style);
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Items accumulate across calls rather than replacing earlier ones. The adapter is created
     * lazily here, so this must run before the dialog is created or onCreate binds a null adapter.
     * The last listener passed wins.
     */
    public ListDialog<T> setItems(LinkedHashMap<String, T> items, OnItemSelectedListener<T> itemListener) {
        this.items.putAll(items);

        if (null == adapter) {
            adapter = new ListAdapter(getContext());
        }
        adapter.addItems(items.keySet());

        this.itemListener = itemListener;
        return this;
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public ListDialog<T> setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Shared by the cancel label and the full-size background, so a tap on either closes the
     * dialog.
     */
    @Override
    public void onClick(View view) {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list_dialog);
        titleView = (TextView) findViewById(R.id.tvViewListDialogTitle);
        // With no title, the title view keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        LinearLayout dialogBg = (LinearLayout) this.findViewById(R.id.dialogBg);
        listView = (ListView) this.findViewById(R.id.lvListDialogItems);
        // Runs once per creation because it removes itself first. Worked example at density 2: the
        // unit is 96px and the cap is 960px, so a list measured at 1200px is set to 960px.
        // Returning false skips this frame so the next draw uses the new height.
        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                listView.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = listView.getHeight();
                int maxHeight = unitHeight * 10;
                if (height > maxHeight) {
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.height = maxHeight;
                    listView.setLayoutParams(params);
                }
                return false;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        cancelView = (TextView) findViewById(R.id.tvViewListDialogCancel);
        cancelView.setText("取消");
        cancelView.setOnClickListener(this);
        // The background spans the window, so tapping outside the list also dismisses.
        dialogBg.setOnClickListener(this);


        // 设置window属性
        Window window = getWindow();
        // The window sits at the bottom with a 50% dim behind it.
        getWindow().setGravity(Gravity.BOTTOM); // 设置对话框置底
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        // These values are changed after setAttributes, so they are pushed through
        // onWindowAttributesChanged. A MATCH_PARENT height lets the window span the full screen
        // height.
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(params);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPos, long itemId) {
        // The position gives the key from the adapter, and the key gives the value from the map.
        // The listener runs before the dialog is dismissed.
        if (null != itemListener) {
            String key = adapter.getItem(itemPos);
            itemListener.onItemSelected(itemPos, items.get(key));
        }
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Holds the row keys in display order. getItemId simply returns the position.
     */
    private class ListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        List<String> items = new ArrayList<>();

        private class ViewHolder {
            TextView nameView;
            TextView descView;
        }

        public ListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        private void addItems(Collection<String> value) {
            this.items.addAll(value);
        }

        @Override
        public String getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
            // findViewById calls.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.view_list_dialog_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.listDialogItemTvName);
                viewHolder.descView = (TextView) view.findViewById(R.id.listDialogItemTvDesc);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String item = getItem(i);
            // Every branch sets visibility, text, gravity and minimum height, because a recycled
            // view may still carry the previous row's settings.
            if (item.contains(SEPARATOR)) {
                viewHolder.descView.setVisibility(View.VISIBLE);
                String[] itemArr = item.split(SEPARATOR, -1);
                // Split with limit -1 keeps empty parts. "Home&" becomes ["Home", ""], so the row
                // shows a visible but empty description under a left-aligned name.
                if (null != itemArr && itemArr.length > 1) {
                    viewHolder.nameView.setText(itemArr[0]);
                    viewHolder.descView.setText(itemArr[1]);
                    viewHolder.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    viewHolder.nameView.setMinHeight(CommonUtils.dip2px(getContext(), 10f));
                }
                else {
                    viewHolder.descView.setVisibility(View.GONE);
                    viewHolder.nameView.setText(item);
                    viewHolder.nameView.setGravity(Gravity.CENTER);
                    viewHolder.nameView.setMinHeight(CommonUtils.dip2px(getContext(), 45f));
                }
            }
            else {
                // Plain rows are centered with a 45dp minimum height and no description line.
                viewHolder.descView.setVisibility(View.GONE);
                viewHolder.nameView.setText(item);
                viewHolder.nameView.setGravity(Gravity.CENTER);
                viewHolder.nameView.setMinHeight(CommonUtils.dip2px(getContext(), 45f));
            }
            return view;
        }
    }

    /**
     * Receives the tapped row's position and its mapped value, which may be null if the map stored
     * null.
     */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T type);
    }
}
