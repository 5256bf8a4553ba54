/*
 * Shows a right-side popup listing the available video definitions, with the current one in
 * orange. Tapping an entry reports it to a DefineChecked listener and closes the popup. The class
 * is itself a PopupWindow, but the visible list lives in an inner menuWindow, and showMenu and
 * dismiss both act on that inner window. A new instance is built for each opening, so the list and
 * highlight reflect the constructor's arguments.
 */
package com.tencent.video.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.video.player.R;

import java.util.ArrayList;

public class VideoDefineView extends PopupWindow {

    protected final View anchorView;
    ArrayList<TVK_NetVideoInfo.DefnInfo> definitions;
    private PopupWindow menuWindow;
    private ListView listView;
    private final Context context;
    private final View contentView;
    private final LayoutInflater layoutInflater;
    private TVK_NetVideoInfo.DefnInfo currentDefinition;

    @SuppressLint("InflateParams")
    public VideoDefineView(final View anchor,
	    ArrayList<TVK_NetVideoInfo.DefnInfo> aDefinitions,
	    TVK_NetVideoInfo.DefnInfo currentDefinition,
	    final DefineChecked listener) {
	super(anchor);
	anchorView = anchor;
	definitions = aDefinitions;
	this.currentDefinition = currentDefinition;

	context = anchor.getContext();
	layoutInflater = LayoutInflater.from(context);
	contentView = layoutInflater.inflate(
		R.layout.controller_definition_menu, null);
	// The menu is 250 dp wide and as tall as its parent.
	menuWindow = new PopupWindow(contentView,
            DeviceManager.dpToPx(context, 250), ViewGroup.LayoutParams.MATCH_PARENT);

	// A transparent background, together with the outside-touch settings below, lets the window
	// receive touches outside its bounds.
	menuWindow.setBackgroundDrawable(new ColorDrawable(0));
	menuWindow.update();
	menuWindow.setTouchable(true);
	menuWindow.setOutsideTouchable(true);
	menuWindow.setFocusable(true);
	menuWindow.setAnimationStyle(R.style.player_popwindow_anim_style);
	menuWindow.setTouchInterceptor(new View.OnTouchListener() {
	    @SuppressLint("ClickableViewAccessibility")
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
		// A touch outside the menu closes it and is consumed.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
		    dismiss();
		    return true;
		}
		return false;
	    }
	});

	listView = (ListView) contentView.findViewById(R.id.lv_definition);
	// With a null or empty list no adapter is set, so the menu shows nothing.
	if (definitions != null && definitions.size() > 0) {
	    listView.setAdapter(new DefinitionItemAdapter());
	}
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// Positions map straight to indexes in definitions. A null entry skips the callback but
		// still closes the menu.
		TVK_NetVideoInfo.DefnInfo definition = definitions.get(position);
		if (definition != null) {
		    listener.onDefinitionSelected(definition);
		}
		dismiss();
	    }
	});
    }

    @Override
    public void dismiss() {
        // Closes only the inner menu, which is the window that showMenu opened.
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    public void showMenu() {
        // Shows the menu at the right edge of the window that holds the anchor.
        menuWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
    }

    public interface DefineChecked {
	public void onDefinitionSelected(TVK_NetVideoInfo.DefnInfo aDefinition);
    }

    public class DefinitionItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return definitions != null ? definitions.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the definition; code that needs the definition reads
            // definitions directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TVK_NetVideoInfo.DefnInfo definition = definitions.get(position);
            // A new TextView is built on every call, and convertView is never reused.
            TextView textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(0, DeviceManager.dpToPx(context, 15f), 0, DeviceManager.dpToPx(context, 15f));
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTextSize(14);
            textView.setSelected(false);
            if (definition != null) {
                // The current entry is matched by definition name, not by identity; an entry with
                // an empty name is never highlighted.
                if (currentDefinition != null && !TextUtils.isEmpty(definition.getmDefnName()) && definition.getmDefnName().equals(currentDefinition.getmDefnName())) {
                    textView.setTextColor(context.getResources().getColor(R.color.orange));
                }
                textView.setText(definition.getmDefnName());
            }
            return textView;
        }
    }
}
