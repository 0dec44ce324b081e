/*
 * Binds a list of stuff entries to rows of either a retail or a wholesale layout, and keeps each
 * row in step with the matching locally stored Stuff record. For each row, getView inflates the
 * layout and looks the record up by the entry's id. It restores the checked state (and, for
 * wholesale, the weight and volume), then attaches listeners that write each toggle or keystroke
 * back to that record. Tapping the row body toggles its checkbox, which fires the checkbox
 * listener and so persists the change. All rows share one ViewHolder and the stuff/update fields,
 * which each binding and each listener overwrites.
 */
package ir.torriro.seller.send_selling_request.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.torriro.seller.R;
import ir.torriro.seller.send_selling_request.model.Stuff;
import ir.torriro.seller.send_selling_request.model.StuffModel;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.ArrayList;
import java.util.List;

public class SendRequestAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's list object; the row count and each row's
     * name, id and description are read from it.
     */
    private ArrayList<StuffModel.ResultList> list = new ArrayList<>();
    /**
     * Inflated for every row, and also picks the branch in getView: retail_item gives the retail
     * behaviour, and any other layout id gives the wholesale one.
     */
    private int layoutID;
    /**
     * One holder reused for every row, so its fields point at the views of the most recently bound
     * row.
     */
    private ViewHolder viewHolder = new ViewHolder();
    /**
     * Scratch results of the latest lookup by stuffid, overwritten by each binding and each
     * listener call, so they carry no per-row state.
     */
    private List<Stuff> stuff;
    private Stuff update;

    public SendRequestAdapter(Context context, ArrayList<StuffModel.ResultList> list, int layoutID) {

        this.list = list;
        this.context = context;
        this.layoutID = layoutID;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * No item or id is provided through the adapter: getItem returns null and getItemId returns 0
     * for any position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The passed-in row is not reused: a fresh view is inflated on every call, so each row gets
     * new listeners bound to its own position. A Stuff record whose stuffid equals the entry's id
     * must exist, or stuff.get(0) throws IndexOutOfBoundsException.
     */
    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(layoutID, parent, false);
        viewHolder.infobtn = (ImageView) row.findViewById(R.id.infobtn);

        // The info button only acts when the entry has a description; otherwise it is set to GONE,
        // so it takes no space in the row.
        if (list.get(position).description != null) {

            viewHolder.infobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    builder
                            .setTitle(list.get(position).name)
                            .setMessage(list.get(position).description)
                            .show();
                }
            });
        } else {
            viewHolder.infobtn.setVisibility(View.GONE);
        }

        if (layoutID == R.layout.retail_item) {

            viewHolder.checkBox = (CheckBox) row.findViewById(R.id.checkBox);

            viewHolder.TitleStuff = (TextView) row.findViewById(R.id.TitleStuff);

            viewHolder.BaseLayout = (LinearLayout) row.findViewById(R.id.BaseLayout);
            viewHolder.BaseLayoutInlineCheckbox = (LinearLayout) row.findViewById(R.id.Bgcheckbox);

            viewHolder.checkBox.getTag();

            viewHolder.TitleStuff.setText(PersianDigitConvert.PersianNumber(list.get(position).name));
            // Finds the record by its stuffid column, then reloads the first match by its primary
            // key; stuff.get(0) is used below to restore the checked state.
            stuff = Stuff.find(Stuff.class, "stuffid = ?", list.get(position).id);
            update = Stuff.findById(Stuff.class, Long.parseLong(stuff.get(0).getId().toString()));

            viewHolder.BaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The views are found inside the tapped layout itself, so the toggle affects
                    // this row's checkbox and background.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.Bgcheckbox);

                    // Toggling through setChecked fires the checkbox listener below, so a tap on
                    // the row is saved the same way as a tap on the box.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        // Resource id 0 clears the background.
                        linearLayout.setBackgroundResource(0);

                    } else {
                        checkBox.setChecked(true);
                        linearLayout.setBackground(context.getResources().getDrawable(R.drawable.backgroundshadowd22));
                    }
                }
            });

            // Boolean.parseBoolean is true only for "true" in any letter case; null or any other
            // text leaves the row unchecked and unshaded.
            if (Boolean.parseBoolean(stuff.get(0).status))
                viewHolder.BaseLayoutInlineCheckbox.setBackground(context.getResources().getDrawable(R.drawable.backgroundshadowd22));

            // The state is restored before the listener is attached, so restoring it does not
            // trigger a save.
            viewHolder.checkBox.setChecked(Boolean.parseBoolean(stuff.get(0).status));

            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                    // Re-queries by this row's own position, so the write reaches its record
                    // rather than whatever the shared fields last held.
                    stuff = Stuff.find(Stuff.class, "stuffid = ?", list.get(position).id);
                    update = Stuff.findById(Stuff.class, Long.parseLong(stuff.get(0).getId().toString()));
                    // Status is stored as the text "true" or "false".
                    if (b) {

                        update.status = "true";
                        update.save();
                    } else {
                        update.status = "false";
                        update.save();
                    }

                }
            });

        } else {

            viewHolder.BaseLayout = (LinearLayout) row.findViewById(R.id.BaseLayout);

            viewHolder.TitleStuff = (TextView) row.findViewById(R.id.TitleStuff);
            viewHolder.BaseLayoutInlineCheckbox = (LinearLayout) row.findViewById(R.id.Bgcheckbox);
            // The wholesale layout has its own checkbox and edit-text ids; BaseLayout and
            // Bgcheckbox use the same ids as in the retail layout.
            viewHolder.checkBox = (CheckBox) row.findViewById(R.id.checkBox_wholesale);

            viewHolder.editTextWeight = (EditText) row.findViewById(R.id.editTextWeight_wholesale);
            viewHolder.editTextBulk = (EditText) row.findViewById(R.id.editTextBulk_wholesale);


            viewHolder.TitleStuff.setText(PersianDigitConvert.PersianNumber(list.get(position).name));
            stuff = Stuff.find(Stuff.class, "stuffid = ?", list.get(position).id);
            update = Stuff.findById(Stuff.class, Long.parseLong(stuff.get(0).getId().toString()));

            viewHolder.BaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CheckBox checkBoxWholesale = (CheckBox) view.findViewById(R.id.checkBox_wholesale);
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.Bgcheckbox);

                    if (checkBoxWholesale.isChecked()) {
                        checkBoxWholesale.setChecked(false);
                        linearLayout.setBackgroundResource(0);

                    } else {
                        checkBoxWholesale.setChecked(true);
                        linearLayout.setBackground(context.getResources().getDrawable(R.drawable.backgroundshadowd22));
                    }

                }
            });
            // Needs a non-null status, and only the exact text "true" restores the checked state
            // here; "TRUE" leaves the row unchecked.
            if (stuff.get(0).status.equals("true")) {
                viewHolder.BaseLayoutInlineCheckbox.setBackground(context.getResources().getDrawable(R.drawable.backgroundshadowd22));
                viewHolder.checkBox.setChecked(true);
                // Weight and volume are filled before the text watchers are added below, so
                // restoring them does not write back.
                viewHolder.editTextWeight.setText(stuff.get(0).weight);
                viewHolder.editTextBulk.setText(stuff.get(0).volume);

                // The edit texts are enabled here only for checked rows; unchecked rows keep the
                // enabled state the layout defines.
                enableET(true);
            }


            viewHolder.editTextBulk.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Saves on every change, not only when editing ends: typing "12" stores "1" and
                // then "12", and clearing the field stores an empty string.
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    stuff = Stuff.find(Stuff.class, "stuffid = ?", list.get(position).id);
                    update = Stuff.findById(Stuff.class, Long.parseLong(stuff.get(0).getId().toString()));
                    update.volume = s.toString();
                    update.save();

                }


            });


            viewHolder.editTextWeight.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Same per-keystroke save as the volume watcher, into the weight column.
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    stuff = Stuff.find(Stuff.class, "stuffid = ?", list.get(position).id);
                    update = Stuff.findById(Stuff.class, Long.parseLong(stuff.get(0).getId().toString()));
                    update.weight = s.toString();
                    update.save();

                }


            });

            // This row's edit texts: by the time of a click, viewHolder holds the last bound row's.
            final EditText rowWeight = viewHolder.editTextWeight, rowBulk = viewHolder.editTextBulk;
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                    stuff = Stuff.find(Stuff.class, "stuffid = ?", list.get(position).id);
                    update = Stuff.findById(Stuff.class, Long.parseLong(stuff.get(0).getId().toString()));
                    // Checking enables this row's weight and volume inputs; unchecking only saves
                    // the status and leaves the inputs and their stored values as they are.
                    if (b) {

                        update.status = "true";
                        update.save();
                        rowWeight.setEnabled(true);
                        rowBulk.setEnabled(true);
                    } else {
                        update.status = "false";
                        update.save();
                    }

                }
            });
        }

        return row;
    }

    /**
     * Acts on the views currently in viewHolder, so it must run while they still belong to the row
     * just bound, as getView does right after looking them up.
     */
    private void enableET(boolean b) {

        viewHolder.editTextWeight.setEnabled(b);
        viewHolder.editTextBulk.setEnabled(b);
    }


    class ViewHolder {

        private LinearLayout BaseLayout, BaseLayoutInlineCheckbox;
        private CheckBox checkBox;
        private TextView TitleStuff;
        private EditText editTextWeight, editTextBulk;
        private ImageView infobtn;

    }
}
