/*
 * Shows a grid of menu buttons whose order is read from and saved to a stored comma-separated
 * string of screen ids, and lets the user drag buttons into a new order. onCreateView builds the
 * views, a wrapping flexbox layout and a drag helper, and setMenuOrder fills menuItemList from
 * storage. The edit and complete buttons switch modes by attaching or detaching the drag helper
 * and installing a fresh adapter over the same list. Completing an edit writes the list's ids back
 * to storage, while onResume reloads the list and returns to non-edit mode. switchScreen and
 * dealUnkouClick are public entry points that start other activities.
 */
package jp.co.zallador.digitaljrtimetablesp.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00100;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01100;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02600;
import jp.co.zallador.digitaljrtimetablesp.adapter.MenuAdapter;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.MenuFragmentItem;

public class MenuFragment extends Fragment implements View.OnClickListener {

    public boolean menuClickFlag = false;


    private Button btn_edit;
    private Button btn_complete;
    private LinearLayout llCheckBuy;
    /**
     * Replaced by a new instance on every mode change and in onResume; every instance is built
     * over the current menuItemList.
     */
    private MenuAdapter mMenuAdapter;
    /**
     * Mutated in place by drag moves and serialized by finishMenuEditMode; setMenuOrder replaces
     * it with a new list, so dragged but unsaved order is lost on reload.
     */
    private List<MenuFragmentItem> menuItemList;
    private RecyclerView recyclerView;

    /**
     * Created once in onCreateView; it is attached only in edit mode and detached otherwise, so
     * dragging works only while editing.
     */
    private ItemTouchHelper itemDecor;


    public interface IMenuInteraction {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_fragment, container, false);
        btn_edit = view.findViewById(R.id.dt00200_btn_edit);
        btn_complete = view.findViewById(R.id.dt00200_btn_complete);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMenuEditMode();
            }
        });
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMenuEditMode();
            }
        });
        recyclerView = view.findViewById(R.id.flexboxContent);

        // Row direction with wrapping places items left to right and breaks onto new lines, packed
        // to the start, with items stretched to the line's height.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.STRETCH);

        // Must run before the adapter is created, since the adapter is constructed with
        // menuItemList.
        setMenuOrder();
        recyclerView.setLayoutManager(layoutManager);
        mMenuAdapter = new MenuAdapter(this, menuItemList);
        recyclerView.setAdapter(mMenuAdapter);
        // Drags are allowed in all four directions, and the swipe flags of 0 disable swiping, so
        // onSwiped is never needed.
        itemDecor = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                        final int fromPos = source.getAdapterPosition();
                        final int toPos = target.getAdapterPosition();

                        // Remove-then-insert moves one item. With [A,B,C], moving 0 to 2 removes A
                        // to give [B,C] and inserts it at 2 to give [B,C,A]; notifyItemMoved then
                        // animates the same change.
                        menuItemList.add(toPos, menuItemList.remove(fromPos));
                        mMenuAdapter.notifyItemMoved(fromPos, toPos);
                        // Returning true accepts the move so the drag continues from the new
                        // position.
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    }
                });
        return view;
    }

    /**
     * Each recognised id token maps to a fixed button resource name, and unrecognised tokens are
     * skipped. Tokens are not trimmed, so " DT00500" with a space is dropped. A repeated id yields
     * a repeated button. For example, "DT01100,DT00500" gives two items in that order. An empty
     * stored value falls back to the default order of all fourteen entries.
     */
    private void setMenuOrder() {

        String menuOrder = CommonUtility.getStrProperty(getActivity(), R.string.Comm_DT00200_Setting_File,
                getString(R.string.Comm_DT00200_menu));

        menuItemList = new ArrayList<>();
        if (CommonUtility.isNotEmpty(menuOrder)) {
            List<String> tmpMenu = Arrays.asList(menuOrder.split(","));
            for (String menu : tmpMenu) {
                switch (menu) {
                    case "DT00500":
                        menuItemList.add(new MenuFragmentItem("DT00500", "dt00200_btn_01"));
                        break;
                    case "DT00600":
                        menuItemList.add(new MenuFragmentItem("DT00600", "dt00200_btn_02"));
                        break;
                    case "DT01800":
                        menuItemList.add(new MenuFragmentItem("DT01800", "dt00200_btn_03"));
                        break;
                    case "DT01500":
                        menuItemList.add(new MenuFragmentItem("DT01500", "dt00200_btn_04"));
                        break;
                    case "DT01100":
                        menuItemList.add(new MenuFragmentItem("DT01100", "dt00200_btn_05"));
                        break;
                    case "DT00703":
                        menuItemList.add(new MenuFragmentItem("DT00703", "dt00200_btn_06"));
                        break;
                    case "DT02300":
                        menuItemList.add(new MenuFragmentItem("DT02300", "dt00200_btn_07"));
                        break;
                    case "DT03100":
                        menuItemList.add(new MenuFragmentItem("DT03100", "dt00200_btn_08"));
                        break;
                    case "DT00400":
                        menuItemList.add(new MenuFragmentItem("DT00400", "dt00200_btn_09"));
                        break;
                    case "DT01300":
                        menuItemList.add(new MenuFragmentItem("DT01300", "dt00200_btn_10"));
                        break;
                    case "DT02500":
                        menuItemList.add(new MenuFragmentItem("DT02500", "dt00200_btn_11"));
                        break;
                    case "DT00300":
                        menuItemList.add(new MenuFragmentItem("DT00300", "dt00200_btn_12"));
                        break;
                    case "DT01600":
                        menuItemList.add(new MenuFragmentItem("DT01600", "dt00200_btn_13"));
                        break;
                    case "DT02000":
                        menuItemList.add(new MenuFragmentItem("DT02000", "dt00200_btn_14"));
                        break;
                    default:
                        break;
                }
            }
        } else {
            menuItemList.add(new MenuFragmentItem("DT00500", "dt00200_btn_01"));
            menuItemList.add(new MenuFragmentItem("DT00600", "dt00200_btn_02"));
            menuItemList.add(new MenuFragmentItem("DT01800", "dt00200_btn_03"));
            menuItemList.add(new MenuFragmentItem("DT01500", "dt00200_btn_04"));
            menuItemList.add(new MenuFragmentItem("DT01100", "dt00200_btn_05"));
            menuItemList.add(new MenuFragmentItem("DT00703", "dt00200_btn_06"));
            menuItemList.add(new MenuFragmentItem("DT02300", "dt00200_btn_07"));
            menuItemList.add(new MenuFragmentItem("DT03100", "dt00200_btn_08"));
            menuItemList.add(new MenuFragmentItem("DT00400", "dt00200_btn_09"));
            menuItemList.add(new MenuFragmentItem("DT01300", "dt00200_btn_10"));
            menuItemList.add(new MenuFragmentItem("DT02500", "dt00200_btn_11"));
            menuItemList.add(new MenuFragmentItem("DT00300", "dt00200_btn_12"));
            menuItemList.add(new MenuFragmentItem("DT01600", "dt00200_btn_13"));
            menuItemList.add(new MenuFragmentItem("DT02000", "dt00200_btn_14"));
        }
    }

    /**
     * Installs a new adapter with the edit flag set, so the adapter can render its edit-mode
     * state; the list itself is unchanged.
     */
    private void setMenuEditMode() {
        btn_edit.setVisibility(View.GONE);
        btn_complete.setVisibility(View.VISIBLE);
        itemDecor.attachToRecyclerView(recyclerView);
        mMenuAdapter = new MenuAdapter(this, menuItemList);
        mMenuAdapter.setEditFlag(true);
        recyclerView.setAdapter(mMenuAdapter);
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode with the same steps as resumeMenu and then persists the current order.
     */
    private void finishMenuEditMode() {
        btn_edit.setVisibility(View.VISIBLE);
        btn_complete.setVisibility(View.GONE);
        itemDecor.attachToRecyclerView(null);
        mMenuAdapter = new MenuAdapter(this, menuItemList);
        mMenuAdapter.setEditFlag(false);
        recyclerView.setAdapter(mMenuAdapter);
        mMenuAdapter.notifyDataSetChanged();
        StringBuffer menuOrder = new StringBuffer();
        for (MenuFragmentItem menu : menuItemList) {
            // A comma is added only once the buffer already holds text, so there is no leading
            // comma: [DT00600, DT00500] is saved as "DT00600,DT00500".
            if (CommonUtility.isNotEmpty(menuOrder.toString())) {
                menuOrder.append(",");
            }
            menuOrder.append(menu.getId());
        }
        // Written under the same file and key that setMenuOrder reads, so the next reload restores
        // this order.
        CommonUtility.setStrProperty(getActivity(), R.string.Comm_DT00200_Setting_File,
                getString(R.string.Comm_DT00200_menu), menuOrder.toString());
    }


    /**
     * Does nothing when the hosting activity is already of class cl, so the current screen is not
     * launched again.
     */
    public void switchScreen(Class<?> cl) {
        Activity activity = getActivity();
        if (!Objects.equals(activity.getClass(), cl)) {
            Intent intent = new Intent();
            intent.setClass(activity, cl);
            // Passes the caller's class as a string, along with a marker that the launch came from
            // the slide menu.
            intent.putExtra(DT00100.ARGUMENT, activity.getClass().toString());
            intent.putExtra(DT01100.KEY_MENU, DT01100.FROM_SLICEMENU);
            startActivity(intent);
        }
    }

    public MenuAdapter getmMenuAdapter() {
        return mMenuAdapter;
    }

    /**
     * Only replaces the field; the RecyclerView keeps whatever adapter it currently has.
     */
    public void setmMenuAdapter(MenuAdapter adapter) {
        this.mMenuAdapter = adapter;
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * Reads the stored value under the line-info key of the DT02600 setting file and hands it
     * unchanged to DT01100 as the "params" extra, with the header-origin marker.
     */
    public void dealUnkouClick() {
          String unkou = CommonUtility.getStrProperty(getActivity(), R.string.Comm_DT02600_Setting_File,
                  getString(R.string.dt02600_unkou_line_info));
        Intent intent = new Intent();
        intent.setClass(getActivity(), DT01100.class);
        intent.putExtra(DT01100.KEY_MENU, DT01100.FROM_HEADER);
        intent.putExtra("params", unkou);
        startActivity(intent);
    }


    /**
     * Shows a non-cancelable dialog, so the user must choose a button. The negative choice opens
     * DT01100 marked as coming from the header, and the positive choice opens DT02600.
     */
    private void imvDT00000Warning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.Message_M0076)
                .setNegativeButton(R.string.not_register, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DT01100.class);
                        intent.putExtra(DT00100.ARGUMENT, getActivity().getClass().toString());
                        intent.putExtra(DT01100.KEY_MENU, DT01100.FROM_HEADER);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DT02600.class);
                        startActivity(intent);
                    }
                }).setCancelable(false)
                .create()
                .show();
    }


    /**
     * Reloading from storage here discards any order changed by dragging but not saved with the
     * complete button, and forces non-edit mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        setMenuOrder();
        resumeMenu();
    }

    /**
     * Mirrors the UI half of finishMenuEditMode without saving, so that resuming never overwrites
     * the stored order.
     */
    private void resumeMenu() {
        btn_edit.setVisibility(View.VISIBLE);
        btn_complete.setVisibility(View.GONE);
        itemDecor.attachToRecyclerView(null);
        mMenuAdapter = new MenuAdapter(this, menuItemList);
        mMenuAdapter.setEditFlag(false);
        recyclerView.setAdapter(mMenuAdapter);
        mMenuAdapter.notifyDataSetChanged();
    }

}
