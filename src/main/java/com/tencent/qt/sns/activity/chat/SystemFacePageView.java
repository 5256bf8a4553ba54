/*
 * Shows one page of system faces in a grid, with an extra delete cell after the faces.
 * FaceGridAdapter both supplies the cells and handles clicks. A click on a face passes its item to
 * the registered OnSFChooseListener, and a click on the last cell calls onDelete. Cells are square
 * and 32 dp wide.
 */
package com.tencent.qt.sns.activity.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseView;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.SystemFaces;

import java.util.List;

@ContentView(layoutId = R.layout.system_face_page)
public class SystemFacePageView extends BaseView{

	@InjectView(viewId=R.id.faces_list)
	GridView faceGrid;
	private FaceGridAdapter adapter;
	private int faceImageSize = 0;

	private SystemFaceView.OnSFChooseListener listener;
	
	public SystemFacePageView(Context context, List<SystemFaces.SFItem> pageList) {
		super(context);
		adapter = new FaceGridAdapter(pageList);
		// The adapter is also the click listener, so it can tell the delete cell apart by
		// position.
		faceGrid.setAdapter(adapter);
		faceGrid.setOnItemClickListener(adapter);
        faceImageSize = DeviceManager.dpToPx(this.context, 32.0F);
        TLog.i("dev_face", "faceImageSize:" + faceImageSize);
	}
	
	public void setOnSystemFaceListener(SystemFaceView.OnSFChooseListener l) {
		// Until this is set, clicks are ignored.
		listener = l;
	}


	private class FaceGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		List<SystemFaces.SFItem> items;
		public FaceGridAdapter(List<SystemFaces.SFItem> pageList) {
			items = pageList;
		}
		
		@Override
		public int getCount() {
			// One extra cell for the delete button. Example: 23 faces give 24 cells, and position
			// 23 is delete.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The delete position has no face item and returns null.
			if (position != items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = null;
			// New cells get the fixed square size. A recycled ImageView is reused as it is.
			if (convertView == null) {
                view = new ImageView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(faceImageSize, faceImageSize));
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else if (convertView instanceof ImageView){
                view = (ImageView) convertView;
			}
            if (view != null) {
                // The background and the image are set on every call, so a recycled cell never
                // keeps the image of its previous position.
                view.setBackgroundResource(R.drawable.smiley_item_bg_s);
                if (position == items.size()) {
                    view.setImageResource(R.drawable.delete_face_icon);
                } else {
                    SystemFaces.SFItem item = (SystemFaces.SFItem) getItem(position);
                    if (item != null) {
                        view.setImageResource(item.resId);
                    }
                }
                return view;
            }
			// Reached only when the recycled view is not an ImageView.
			return null;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (listener != null) {
				// Delete is checked before getItem is called, because getItem returns null at that
				// position.
				if (position == items.size()) {
					listener.onDelete();
				} else {
					SystemFaces.SFItem item = (SystemFaces.SFItem) getItem(position);
					listener.onFaceChosen(item);
				}
			}
		}
	}
}
