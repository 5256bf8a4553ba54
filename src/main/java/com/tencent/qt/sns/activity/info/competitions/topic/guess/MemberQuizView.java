/*
 * Shows the options of a SeasonOption in a grid with section headers, where each top-level
 * option's name becomes a header and its children become the selectable cells. setData flattens
 * all children into one adapter list in order, and QuizView's selection calls read and write the
 * selected flag on those options by their position in that list. Any change to selection or data
 * redraws the grid through notifyDataSetChanged.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.component.views.SectionGridView.StickyGridHeadersBaseAdapter;
import com.tencent.component.views.SectionGridView.StickyGridHeadersGridView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberQuizView extends QuizView {


    public MemberQuizView(Context context) {
        super(context);
    }

    private StickyGridHeadersGridView gridView;
    private MemberGridAdapter adapter;

    /**
     * The adapter exists only after this runs, and setItemSelected and getOption use it without a
     * null check.
     */
    @Override
    public void initView(Context context) {

        View.inflate(context, R.layout.quiz_member_view, this);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.gv_members);
        gridView.setAreHeadersSticky(false);
        adapter = new MemberGridAdapter(context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean isItemSelected(int position) {
        SeasonOption.Option option = adapter.getOption(position);
        // A position outside the flattened list gives null from the adapter, so it reads as not
        // selected.
        return option != null ? option.selected : false;
    }

    @Override
    public void setItemSelected(int position, boolean selected) {
        // The flag is stored on the option object itself, so it stays with the data passed to
        // setData; an invalid position changes nothing.
        SeasonOption.Option option = adapter.getOption(position);
        if (option != null) {
            option.selected = selected;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public SeasonOption.Option getOption(int id) {
        return adapter.getOption(id);
    }

    @Override
    public void onReset() {
        // Only redraws; whatever cleared the selected flags has to do so before this is called.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(SeasonOption data) {
        super.setData(data);
        // With no options, the base class still gets the data but the grid keeps its previous
        // content.
        if (data.options != null) {
            List<String> titles = new ArrayList<String>();
            List<SeasonOption.Option> options = new ArrayList<SeasonOption.Option>();
            for (int i = 0; i < data.options.size(); i++) {
                SeasonOption.Option temp = data.options.get(i);
                // A title is added even when the option has no children, so that header is still
                // counted as a section.
                titles.add(temp.name);
                if (temp.children != null) {
                    options.addAll(temp.children);
                }
            }
            adapter.setData(titles, options);
            // The grid is resized for the new item count each time data is set.
            adjustGridHeight(gridView, 95, 40, 5, adapter.getCount());
        }

    }

    /**
     * Items are the flattened child options; headers are the parent names, and the grid divides
     * items among headers using getCountForHeader.
     */
    class MemberGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        MemberGridAdapter(Context context) {
            this.context = context;
        }

        private Context context;
        private List<String> titles;
        private List<SeasonOption.Option> options;

        public void setData(List<String> titles, List<SeasonOption.Option> options) {
            this.titles = titles;
            this.options = options;
            notifyDataSetChanged();
        }

        // number of items under each header
        @Override
        public int getCountForHeader(int i) {
            // Every section counts as five items, so section i covers items 5 * i to 5 * i + 4;
            // for example, two parents with five children each give 10 items, with items 5 to 9
            // under the second header.
            return 5;
        }

        // number of headers
        @Override
        public int getNumberOfSections() {
            return titles != null ? titles.size() : 0;
        }

        private String getTitle(int position) {
            // Returns an empty string for a header index with no title.
            return (titles != null && (position >= 0 && position < titles.size())) ? titles.get(position) : "";
        }

        // header view
        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            TextItemHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.simple_text_item, viewGroup, false);
                holder = new TextItemHolder();
                holder.textView = (TextView) view.findViewById(R.id.tv_content);
                holder.divider = view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                holder = (TextItemHolder) view.getTag();
            }
            holder.textView.setText(getTitle(i));
            // The divider is hidden above the first header and shown on every later one, so a line
            // only separates sections.
            if (i == 0) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public int getCount() {
            return options != null ? options.size() : 0;
        }

        public SeasonOption.Option getOption(int position) {
            // Bounds are checked here, so callers get null instead of an exception for any index
            // outside the list.
            return (options != null && (position >= 0 && position < options.size())) ? options.get(position) : null;
        }


        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MemberItemHolder holder = null;
            if (view == null) {
                holder = new MemberItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.listitem_team_quiz, viewGroup, false);
                holder.icon = (RoundedImageView) view.findViewById(R.id.iv_icon);
                holder.name = (TextView) view.findViewById(R.id.tv_name);
                holder.percent = (TextView) view.findViewById(R.id.tv_percent);
                view.setTag(holder);
            } else {
                holder = (MemberItemHolder) view.getTag();
            }
            SeasonOption.Option option = getOption(i);
            if (option != null) {
                ImageLoader.getInstance().displayImage(option.imageUrl, holder.icon);
                holder.percent.setText(option.percent);
                holder.name.setText(option.name);
                // A selected member gets the highlight color on border and text with a 2 dp
                // border; others get grey colors and a 1 dp border.
                if (option.selected) {
                    holder.icon.setBorderColor(0xffe96639);
                    holder.percent.setTextColor(0xffe96639);
                    holder.name.setTextColor(0xffe96639);
                    holder.icon.setBorderWidth(DeviceManager.dpToPx(getContext(), 2.0F) * 1f);
                } else {
                    holder.icon.setBorderColor(0xffbdc0c0);
                    holder.percent.setTextColor(0xff919191);
                    holder.name.setTextColor(0xff53514f);
                    holder.icon.setBorderWidth(DeviceManager.dpToPx(getContext(), 1.0F) * 1f);
                }
            }

            return view;
        }

        class MemberItemHolder {
            RoundedImageView icon;
            TextView percent;
            TextView name;
        }

        class TextItemHolder {
            TextView textView;
            View divider;
        }
    }

}
