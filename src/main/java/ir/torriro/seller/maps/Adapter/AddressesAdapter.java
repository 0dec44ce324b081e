/*
 * Shows a seller's saved addresses in a RecyclerView and turns taps on each row into edit, delete
 * or select actions. Each view holder passes clicks, by layout position, to a MyClickListener that
 * the adapter creates in onCreateViewHolder. Edit opens MapsActivity with the row's fields as
 * extras. Delete and select post the address id and the seller id to web service endpoints, then
 * change the shared addresses list and notify the adapter. Selection is held in each item's status
 * string, "1" for the chosen address and "0" otherwise, which onBindViewHolder and
 * getSelectedAddress read.
 */
package ir.torriro.seller.maps.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.torriro.seller.R;
import ir.torriro.seller.maps.MapsActivity;
import ir.torriro.seller.maps.models.Addresses;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.AddressesViewHolder> {

    /**
     * Backing list, kept by reference from the constructor, so the caller sees removals and
     * replacements; every position the click handlers receive indexes into it.
     */
    private List<Addresses> addresses;
    /**
     * Holds one row's views and routes clicks from the edit button, the delete button and the main
     * layout to the listener.
     */
    public static class AddressesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Button edit ;
        CheckBox selectedCheckBox ;
        Button delete ;
        LinearLayout  layout_main;
        LinearLayout checkBoxBackground;
        private Button title_address;
        private TextView addressText;
        private TextView help;

        MyClickListener listener;
        public AddressesViewHolder(View itemView, MyClickListener listener){
            super(itemView);
            edit =(Button) itemView.findViewById(R.id.edit);
            selectedCheckBox =(CheckBox) itemView.findViewById(R.id.checkBox3);
            // The check box only displays state: onBindViewHolder sets it from the item's status,
            // and selecting an address happens through a click on the main layout.
            selectedCheckBox.setEnabled(false);

            delete = (Button) itemView.findViewById(R.id.delete);
            layout_main =(LinearLayout) itemView.findViewById(R.id.layout_main);
            checkBoxBackground = (LinearLayout) itemView.findViewById(R.id.checkBoxBackground);


            this.listener = listener;
            // The three clickable views share this holder as their click listener, and onClick
            // tells them apart by view id.
            edit.setOnClickListener(this);
            layout_main.setOnClickListener(this);
            delete.setOnClickListener(this);

            title_address =(Button) itemView.findViewById(R.id.title);
            addressText =(TextView) itemView.findViewById(R.id.textview2);
            help =(TextView) itemView.findViewById(R.id.helping);



        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.edit :
                    // getLayoutPosition gives the row's current position in the layout, which the
                    // adapter's handlers use to look up the item in its list.
                    listener.onEdit(getLayoutPosition());
                    break;
                case R.id.delete :
                    listener.onDelete(getLayoutPosition());
                    break;
                case R.id.layout_main :
                    listener.onMain(getLayoutPosition());
                    break;
            }
        }


        /**
         * Callbacks the adapter implements, each receiving the position of the clicked row.
         */
        public interface MyClickListener{
            void onEdit(int position);
            void onDelete(int position);
            void onMain( int position);

        }
    }
    private LayoutInflater inflater;
    private Context context ;
    private SharedPreferences sp;
    private String sellerId ;
    private ConstraintLayout BaseLayout ;

    public AddressesAdapter(Context context, List<Addresses> addresses , ConstraintLayout BaseLayout) {
        this.context = context;
        this.BaseLayout =BaseLayout ;
        inflater = LayoutInflater.from(context);
        this.addresses = addresses ;
        sp =context.getSharedPreferences("login",Context.MODE_PRIVATE);
        // Read once at construction; a missing "sellerId" reads as 0, so the string becomes "0"
        // and is sent as user_id in both requests.
        sellerId = sp.getInt("sellerId",0)+ "" ;
    }

    @NonNull
    @Override
    public AddressesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.addresses_item,parent,false);
        // A new listener per holder, capturing the adapter's list, so each reported position is
        // resolved against the list's contents at click time.
        AddressesViewHolder holder = new AddressesViewHolder(view, new AddressesViewHolder.MyClickListener() {
            @Override
            public void onEdit(int position) {

                // Every field of the row except status is passed to MapsActivity as an extra for
                // editing.
                Intent intent = new Intent(context, MapsActivity.class);
                intent.putExtra("idForEdit",addresses.get(position).getId());
                intent.putExtra("TitleForEdit",addresses.get(position).getTitle());
                intent.putExtra("AddressForEdit",addresses.get(position).getAddress());
                intent.putExtra("LatudeForEdit",addresses.get(position).getLatude());
                intent.putExtra("LongudeForEdit",addresses.get(position).getLongude());

                intent.putExtra("VahedForEdit",addresses.get(position).getVahed());
                intent.putExtra("PelakForEdit",addresses.get(position).getPelak());
                intent.putExtra("HelpForEdit",addresses.get(position).getHelp());
                context.startActivity(intent);

            }

            @Override
            public void onDelete(int pos) {

                // Asks for confirmation first: the delete request is sent only when the positive
                // button is pressed, and the negative button just closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle("حذف آدرس")
                        .setMessage("آیا مایلید حذف آدرس انجام شود ؟")
                        .setIcon(android.R.drawable.ic_menu_delete)
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Webserivce webserivce = new Webserivce();
                                Map<String ,String> Params = new HashMap<>();
                                Log.i("ID ADRESS" , addresses.get(pos).getId());
                                Params.put("user_id",sellerId);
                                Params.put("address_id",addresses.get(pos).getId());
                                webserivce.NewRequest(context, "https://www.seller-shop.example/api/seller/deletead/", Params, new ListenerWebservice() {
                                    @Override
                                    public void Succsess(Map<String, Object> result) {
                                        // The reply's status is compared as text, so only the
                                        // exact string "true" counts as success; any other value
                                        // shows the reply's error text instead.
                                        String status =result.get("status").toString();
                                        if (status.equals("true")) {
                                            Toast.makeText(context, "حذف آدرس با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                                                // Removes the item at pos, the position captured
                                                // when delete was tapped, and notifies that exact
                                                // position so only that row is removed from view.
                                                addresses.remove(getAdressAt(pos));
                                                notifyItemRemoved(pos);

                                        } else {
                                            String message = result.get("error").toString();
                                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void Error(VolleyError err) {
                                        Toast.makeText(context, "خطایی در برقراری ارتباط با وب سرویس وجود دارد", Toast.LENGTH_LONG).show();
                                    }
                                }, BaseLayout);
                            }
                        })
                        .setNegativeButton("خیر", null)
                        .show();
                // Runs after show(), because the dialog's views exist only once it is shown; the
                // message and title are then right-aligned.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.RIGHT);
                // The title view is looked up by the platform's alertTitle id name, and the null
                // check covers a failed lookup.
                TextView titleView = (TextView) dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
                if (titleView != null) {
                    titleView.setGravity(Gravity.RIGHT);
                }

            }

            @Override
            public void onMain(int position) {
                Webserivce webserivce = new Webserivce();
                Map<String ,String > Params = new HashMap<>() ;
                Params.put("user_id",sellerId);
                Params.put("address_id",addresses.get(position).getId());
                webserivce.NewRequest(context, "https://www.seller-shop.example/api/seller/selectad/", Params, new ListenerWebservice() {
                    @Override
                    public void Succsess(Map<String, Object> result) {
                        // The reply's "change" value is the id of the address that becomes
                        // selected.
                        String selectedId =result.get("change").toString();
                        // Every item is replaced by a copy whose status is "1" if its id equals
                        // selectedId and "0" otherwise. For example, ids "5", "7" and "9" with
                        // change "7" give statuses "0", "1" and "0".
                        for (int i = 0 ; i <addresses.size();i++){
                           Addresses updated = new Addresses();
                            updated.setId(addresses.get(i).getId());
                            updated.setTitle(addresses.get(i).getTitle());
                            updated.setAddress(addresses.get(i).getAddress());
                            updated.setLatude(addresses.get(i).getLatude());
                            updated.setLongude(addresses.get(i).getLongude());
                            updated.setPelak(addresses.get(i).getPelak());
                            updated.setVahed(addresses.get(i).getVahed());
                            updated.setHelp(addresses.get(i).getHelp());
                            if(!addresses.get(i).getId().equals(selectedId)){
                                updated.setStatus("0");
                                addresses.set(i,updated);
                            }
                            else {
                                updated.setStatus("1");
                                addresses.set(i,updated);
                            }

                        }
                        // The whole list is refreshed because the status of any row may have
                        // changed.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void Error(VolleyError err) {

                    }
                },BaseLayout);

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AddressesViewHolder holder, int position) {
        Addresses address = addresses.get(position);
        holder.title_address.setText(address.getTitle());
        String pelak =address.getPelak();
        String vahed = address.getVahed();
        // vp collects the optional plate and unit parts, and a field holding the literal text
        // "null" is skipped. For example, pelak "12" with vahed "null" appends only the plate part
        // with 12 after the address text.
        String vp="";
        if (!pelak.equals("null")){
            vp=vp+" ،پلاک"+pelak;
        }
        if (!vahed.equals("null")){
            vp=vp+" ،واحد"+vahed;
        }
        // Help text uses the same literal "null" check, and it is cleared otherwise so that a
        // reused row does not keep the previous item's help.
        if (!address.getHelp().equals("null")){
            holder.help.setText(address.getHelp());
        } else {
            holder.help.setText("");
        }
        // Both branches set the background and the check box, because holders are reused and would
        // otherwise show another item's selection.
        if (address.getStatus().equals("1")){
            holder.checkBoxBackground.setBackground(context.getResources().getDrawable(R.drawable.background_checkbox_selected));
            holder.selectedCheckBox.setChecked(true);
        }
        else{
            holder.checkBoxBackground.setBackground(context.getResources().getDrawable(R.drawable.background_checkbox));
            holder.selectedCheckBox.setChecked(false);
        }

        holder.addressText.setText(address.getAddress()+vp);

    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }


    public Addresses getAdressAt (int i){
        return addresses.get(i);
    }
    /**
     * Returns the first item whose status is "1", or null when no item is selected or the list is
     * empty.
     */
    public Addresses getSelectedAddress (){
        for (int i = 0 ; i < addresses.size();i++){
            if (addresses.get(i).getStatus().equals("1")){
                return addresses.get(i);
            }
        }
        return null ;
    }
}
