/*
 * Supplies the menu grid's buttons from a list of menu items, each shown in a flexbox cell sized
 * to about a fifth of the row. onBindViewHolder sets each button's background from a drawable name
 * looked up at run time. It also wires a click that, unless edit mode is on, maps the item's id
 * string to a screen class passed to the owning MenuFragment's switchScreen; one id goes to
 * dealUnkouClick instead. editFlag is shared state: onCreateViewHolder reads it once to show or
 * hide the arrow image, while clicks read it each time they fire.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.Fragment.MenuFragment;
import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00400;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00600;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00703;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01600;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01800;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02000;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT03100;
import jp.co.zallador.digitaljrtimetablesp.ui.MenuFragmentItem;
import jp.co.zallador.digitaljrtimetablesp.ui.MenuViewHolder;

public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    /**
     * Owning fragment, used for resources, the package name and navigation.
     */
    private MenuFragment mmenuFragment;
    private List<MenuFragmentItem> menuItemList;
    /**
     * Edit mode; it blocks navigation on click and shows the arrow image on holders created while
     * it is set.
     */
    private boolean editFlag = false;

    public MenuAdapter(MenuFragment menuFragment, List<MenuFragmentItem> menuItemList) {
        this.mmenuFragment = menuFragment;
        this.menuItemList = menuItemList;
    }

    public boolean isEditFlag() {
        return editFlag;
    }

    /**
     * Holders already created keep the arrow visibility they were given; only clicks and newly
     * created holders see the new value.
     */
    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.menu_cell, parent, false);
        FlexboxLayoutManager.LayoutParams layoutParams = new FlexboxLayoutManager.LayoutParams(FlexboxLayoutManager.LayoutParams.MATCH_PARENT,
                FlexboxLayoutManager.LayoutParams.WRAP_CONTENT);
        // A basis of 0.195 lets five items share a row (5 × 0.195 = 0.975), while a sixth would
        // reach 1.17 and wrap.
        layoutParams.setFlexBasisPercent(0.195f);
        // Margins are in pixels: 10 above and below, none at the sides.
        layoutParams.setMargins(0, 10, 0, 10);
        view.setLayoutParams(layoutParams);
        ImageView imageView = view.findViewById(R.id.menu_arrow);
        // Decided once per holder; rebinding the holder does not change it.
        if (editFlag) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        final MenuFragmentItem menuItem = menuItemList.get(position);
        // getIdentifier resolves the drawable by name in this app's package and yields 0 when no
        // drawable has that name.
        holder.getButton().setBackgroundResource(mmenuFragment.getResources().getIdentifier(menuItem.getDrawable(), "drawable", mmenuFragment.getActivity().getPackageName()));
        //封装的点击事件
        holder.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so turning edit mode on disables taps on buttons already
                // shown.
                if (editFlag) {
                    return;
                }
                // Ids not listed here fall through and the click does nothing.
                switch (menuItem.getId()) {
                    case "DT00300":
                        mmenuFragment.switchScreen(DT00300.class);
                        break;
                    case "DT00400":
                        mmenuFragment.switchScreen(DT00400.class);
                        break;
                    case "DT00500":
                        mmenuFragment.switchScreen(DT00500.class);
                        break;
                    case "DT00600":
                        mmenuFragment.switchScreen(DT00600.class);
                        break;
                    case "DT01100":
                        // This id opens no activity directly; the fragment handles it.
                        mmenuFragment.dealUnkouClick();
                        break;
                    case "DT01300":
                        mmenuFragment.switchScreen(DT01300.class);
                        break;
                    case "DT01500":
                        mmenuFragment.switchScreen(DT01500.class);
                        break;
                    case "DT01600":
                        mmenuFragment.switchScreen(DT01600.class);
                        break;
                    case "DT01800":
                        mmenuFragment.switchScreen(DT01800.class);
                        break;
                    case "DT02000":
                        mmenuFragment.switchScreen(DT02000.class);
                        break;
                    case "DT02300":
                        mmenuFragment.switchScreen(DT02300.class);
                        break;
                    case "DT02500":
                        mmenuFragment.switchScreen(DT02500.class);
                        break;
                    case "DT03100":
                        mmenuFragment.switchScreen(DT03100.class);
                        break;
                    case "DT00703":
                        mmenuFragment.switchScreen(DT00703.class);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemList.size();
    }

    /**
     * Layout manager subclass whose generateLayoutParams overrides produce
     * FlexboxLayoutManager.LayoutParams both from existing params and from XML attributes.
     */
    private class FlexboxLayoutManagerWrapper extends FlexboxLayoutManager {

        public FlexboxLayoutManagerWrapper(Context context) {
            super(context);
        }

        public FlexboxLayoutManagerWrapper(Context context, int flexDirection) {
            super(context, flexDirection);
        }

        public FlexboxLayoutManagerWrapper(Context context, int flexDirection, int flexWrap) {
            super(context, flexDirection, flexWrap);
        }

        public FlexboxLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public FlexboxLayoutManager.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            // Wraps any incoming params in the flexbox type so every child carries flex fields the
            // layout manager can read.
            return new FlexboxLayoutManager.LayoutParams(params);
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return new FlexboxLayoutManager.LayoutParams(c, attrs);
        }
    }

}
