/*
 * Backs a list of routes in which each row shows departure and arrival stations and a bookmark
 * toggle button. Each row is a String array: element 3 holds an &-separated key=value route query
 * and element 4 a date, and these two together identify a bookmark in the bookmark file. getView
 * reads the bookmark file for every row to choose the button image. The button's listener either
 * asks for a name and appends a bookmark, or asks for confirmation and rewrites the file without
 * it. The adapter-wide isClick flag blocks a second dialog until the open one is dismissed, and
 * each save or removal calls notifyDataSetChanged so rows are rebuilt from the file.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.utils.DialogUtils;

public class DT00602ListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Rows of route data: index 0 is the suggested bookmark name, indexes 2 and 3 are &-separated
     * key=value strings, and index 4 is a date.
     */
    private List<String[]> text;
    private int textSize;
    private Context mcontext;
    /**
     * Bookmark rows as last read by getView; removal filters this copy rather than a fresh read,
     * so it reflects the file as it was when the latest row was built.
     */
    private List<String[]> bookmarktemp;
    /**
     * Set on the first tap of any row's button and cleared only by clickDone, so at most one
     * bookmark dialog is open across the whole list.
     */
    private boolean isClick = false;
    /** Closing either dialog of the bookmark button lets the next tap through. */
    private final DialogInterface.OnDismissListener clickDone = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            isClick = false;
        }
    };
    /**
     * The context is used to inflate rows, read and write the bookmark file and build
     * AlertDialogs, so it has to be one that can show dialogs.
     */
    public DT00602ListViewAdapter(Context context, List<String[]> text) {
        this.text = text;
        this.mcontext = context;
        mInflater = (LayoutInflater.from(context));

    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return text.size();
    }

    @Override
    public Object getItem(int position) {
        return text.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the row list without notifying; call notifyDataSetChanged afterwards for the list
     * to redraw.
     */
    public void setText(List<String[]> text) {
        this.text = text;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so the visibility,
        // drawables and listener set below never carry over from a recycled row.
        final View sushiView = mInflater.inflate(R.layout.dt00602_item, parent, false);

        TextView depEkiT = (TextView) sushiView.findViewById(R.id.dt00602_depEki);
        TextView arvEkiT = (TextView) sushiView.findViewById(R.id.dt00602_arvEki);

        ImageButton myRoute = (ImageButton) sushiView.findViewById(R.id.dt00602_myRoute);
        ImageButton myRoute1 = (ImageButton) sushiView.findViewById(R.id.dt00602_myRoute1);

        LinearLayout mark = (LinearLayout) sushiView.findViewById(R.id.linear_mark_id);


        // The bookmark file is re-read for each row drawn, which keeps the button state in step
        // with saves and removals that trigger notifyDataSetChanged.
        bookmarktemp = CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File);

        // For example, dep_node=A&arv_node=B&via_node01=C sets the labels to A and B and, because
        // a via station is present, switches to the second button.
        String[] strLst = text.get(position)[3].split("&");
        ImageButton mButton = myRoute;
        for (String srt : strLst) {
            String[] devidedles = srt.split("=");
            // A plain split drops trailing empty parts, so via_node01= yields one part and is
            // skipped; only a pair such as via_node01==X reaches the isEmpty check with an empty
            // value.
            if (devidedles.length > 1) {
                String real = devidedles[0];
                String src = devidedles[1];
                if (real.equals("arv_node")) {
                    arvEkiT.setText(src);
                } else if (real.equals("dep_node")) {
                    depEkiT.setText(src);
                } else if (real.equals("via_node01") || real.equals("via_node02") || real.equals("via_node03")) {
                    // With a via station the mark layout is shown, the first button is hidden, and
                    // the bookmark state is applied to the second button instead.
                    if (!src.isEmpty()) {
                        mark.setVisibility(View.VISIBLE);
                        myRoute.setVisibility(View.GONE);
                        mButton = myRoute1;
                    }
                }
            }
        }

        Boolean isChecked = false;


        // A row counts as bookmarked when any stored entry matches both its route query (index 3)
        // and its date (index 4); the loop runs through every entry.
        for (String[] str : bookmarktemp) {
            if (str[3].equals(text.get(position)[3]) && str[4].equals(text.get(position)[4])) {
                isChecked = true;
            }
        }

        if (isChecked) {
            mButton.setBackground(this.mcontext.getResources().getDrawable(R.drawable.myroot02_x3));
        } else {
            mButton.setBackground(this.mcontext.getResources().getDrawable(R.drawable.myroot01_x3));
        }
        // The listener captures the button chosen above and this row's bookmark state as they were
        // when the row was built.
        mButton.setOnClickListener(new myOnClickListener(isChecked, text.get(position), mButton, String.valueOf(position)));
        return sushiView;

    }

    /**
     * Shows a name dialog pre-filled with str; on OK it appends the bookmark, storing newlines in
     * the name as %0a, then swaps the button image.
     */
    private void saveBookmark(final String str, final Bookmark bookmark, final ImageButton myRoute) {
        // The error message appears only when the file holds exactly 20 entries, and the dialog
        // below is still built afterwards.
        if (CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File).size() == 20) {
            CommonUtility.showErrorMessage(mcontext, R.string.Message_M0002);
        }

        final EditText edittext = new EditText(mcontext);
        edittext.setText(str);
        new AlertDialog.Builder(mcontext).setTitle(mcontext.getString(R.string.Comm_Save_Bookmark))
                .setMessage(mcontext.getString(R.string.Message_M0003))
                .setView(edittext)
                .setPositiveButton(mcontext.getString(R.string.Comm_btnOk_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        bookmark.setName(edittext.getText().toString().replaceAll("\n", "%0a"));
                        // The whole-list rewrite on removal passes Context.MODE_PRIVATE instead.
                        CommonUtility.writeFile(mcontext, R.string.Comm_BOOKMARK_File, bookmark.toArray(), Context.MODE_APPEND);//追加
                        myRoute.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.dt00700_walk_btn));
                    }
                })
                .setNegativeButton(mcontext.getString(R.string.Comm_btnCancel_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create().show();
    }

    /**
     * Per-row handler: ischecked starts as the state computed in getView and is flipped in place
     * after a save or removal, so the same listener offers the opposite action on its next tap.
     */
    private class myOnClickListener implements View.OnClickListener {
        private Boolean ischecked;
        private String[] mdata;
        private ImageButton myRoute;
        private String position;

        public myOnClickListener(Boolean isChecked, String[] data, ImageButton mButton, String position) {
            this.ischecked = isChecked;
            this.mdata = data;
            this.myRoute = mButton;
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            // Taps made while a dialog from any row is open are ignored; clickDone clears isClick
            // when that dialog closes.
            if (!isClick) {
                isClick = true;
                if (!ischecked) {
                    String dep = "";
                    String arv = "";
                    for (String str : mdata[2].split("&")) {
                        if (str.startsWith("dep_node")) {
                            dep = str.split("=", -1)[1];
                        } else if (str.startsWith("arv_node")) {
                            arv = str.split("=", -1)[1];
                        }
                    }

                    String hint = mdata[0];

                    final EditText input = new EditText(mcontext);

                    input.setText(hint);
                    input.setSingleLine();

                    // Not cancelable, so back or an outside touch cannot close it; it ends only
                    // through a button, and the dismiss listener then resets isClick.
                    new AlertDialog.Builder(mcontext, R.style.dialogDefault)
                            .setTitle(mcontext.getString(R.string.dt00601_Save_Bookmark))
                            .setMessage(mcontext.getString(R.string.dt00601_Message))
                            .setCancelable(false)
                            .setView(input)

                            .setPositiveButton(mcontext.getString(R.string.Comm_btnOk_txt), new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Editable value = input.getText();
                                            // An empty name shows an alert and skips the save, but
                                            // the name dialog still closes as AlertDialog buttons
                                            // do, so the user must tap the button again.
                                            if (value == null || value.toString().isEmpty()) {
                                                DialogUtils.showSimpleAlert(mcontext, mcontext.getResources().getString(R.string.Message_M0016), null);
                                                return;
                                            }
                                            ischecked = true;
                                            String data3 = mdata[3];
                                            // Station names for the brief come from index 3; split
                                            // with limit -1 keeps empty values, so dep_node=
                                            // yields an empty name instead of an out-of-range
                                            // index.
                                            String[] strArray = data3.split("&");
                                            String dep_node = "";
                                            String arv_node = "";
                                            for (String str : strArray) {
                                                if (str.startsWith("dep_node")) {
                                                    dep_node = str.split("=", -1)[1];
                                                } else if (str.startsWith("arv_node")) {
                                                    arv_node = str.split("=", -1)[1];
                                                }
                                            }

                                            // With dep_node=A and arv_node=B, the brief is the
                                            // hint text followed by A～B.
                                            String routeStr = mcontext.getString(R.string.dt00601_bookmarkHint) + dep_node + "～" + arv_node;
                                            Bookmark bookmark = new Bookmark("DT00601");
                                            bookmark.setBrief(routeStr);
                                            bookmark.setInfo(mdata[3]);
                                            bookmark.setDate(mdata[4]);
                                            // The input is single-line, yet any newline in the
                                            // text is still encoded as %0a, matching saveBookmark.
                                            bookmark.setName(input.getText().toString().replaceAll("\n", "%0a"));
                                            // Appends one entry without checking for an existing
                                            // match or for the 20-entry count.
                                            CommonUtility.writeFile(mcontext, R.string.Comm_BOOKMARK_File, bookmark.toArray(), Context.MODE_APPEND);
                                            myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot02_x3));
                                            // The redraw makes getView re-read the file, so the
                                            // row's image is recomputed from what was just
                                            // written.
                                            DT00602ListViewAdapter.this.notifyDataSetChanged();

                                        }
                                    }).setNegativeButton(mcontext.getString(R.string.Comm_btnCancel_txt),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).setOnDismissListener(clickDone).create().show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setMessage(mcontext.getString(R.string.M_M0084));

                    builder.setPositiveButton(mcontext.getString(R.string.ok), new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    List<String[]> arrayList = CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File);
                                    List<String[]> template = new ArrayList();

                                    // arrayList is only checked for emptiness; the kept rows come
                                    // from bookmarktemp, and every entry matching both index 3 and
                                    // index 4 is dropped. An empty file leaves template empty, so
                                    // an empty list is written.
                                    if (arrayList.size() != 0) {
                                        for (String[] strings : bookmarktemp) {
                                            if (strings[3].equals(mdata[3]) && strings[4].equals(mdata[4])) {
                                                continue;
                                            }
                                            template.add(strings);
                                        }
                                    }

                                    bookmarktemp = template;
                                    // The write replaces the file's contents with the filtered
                                    // list, and bookmarktemp is updated first so later removals
                                    // start from it.
                                    CommonUtility.writeFile(mcontext, R.string.Comm_BOOKMARK_File, bookmarktemp, Context.MODE_PRIVATE);

                                    ischecked = false;

                                    myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot01_x3));
                                    DT00602ListViewAdapter.this.notifyDataSetChanged();
                                    dialogInterface.dismiss();
                                }
                            });

                    builder.setNegativeButton(mcontext.getString(R.string.cancel), new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    // Both buttons dismiss the dialog, so either answer resets isClick.
                    builder.setOnDismissListener(clickDone);
                    builder.create().show();
                }
            }
        }
    }
}
