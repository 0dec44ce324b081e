/*
 * Fills a tab of the selling-request screen. It inflates fragment_send_request, picks a retail or
 * wholesale cell layout, and hands a SendRequestAdapter the entries of
 * SendRequestActivity.list.result that match the second entry of R.array.category and the current
 * SendRequestActivity.sellingTypeTab. Those static fields must be loaded before onCreateView runs,
 * and the filtering reruns on every view creation.
 */
package ir.torriro.seller.send_selling_request.tab_fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import ir.torriro.seller.R;
import ir.torriro.seller.send_selling_request.SendRequestActivity;
import ir.torriro.seller.send_selling_request.adapter.SendRequestAdapter;
import ir.torriro.seller.send_selling_request.model.StuffModel;

import java.util.ArrayList;

public class Tab2 extends Fragment {
    private SendRequestAdapter adapter;
    private GridView listView;
    private String[] category;
    private ArrayList<StuffModel.ResultList> tabItems;
    private StuffModel.ResultList modelStuff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_request , container , false);

        //***************** set layout view *************************//
        int layout = R.layout.wholesale_item;
        // Any sellingTypeTab other than exactly "retail" falls back to the wholesale_item layout.
        if (SendRequestActivity.sellingTypeTab.equals("retail"))
            layout = R.layout.retail_item;


        category = getResources().getStringArray(R.array.category);

        listView = view.findViewById(R.id.listView_fragment);

        //get category from all category
        tabItems = new ArrayList<StuffModel.ResultList>();

        for (int i = 0 ; i < SendRequestActivity.list.result.size() ; i++){
            // Reads category[1], so R.array.category needs at least two entries. An item is added
            // only when both its category and its selling_type match exactly.
            if (SendRequestActivity.list.result.get(i).category.equals(category[1]) && SendRequestActivity.list.result.get(i).selling_type.equals(SendRequestActivity.sellingTypeTab))
                tabItems.add(SendRequestActivity.list.result.get(i));
        }

        adapter = new SendRequestAdapter(getActivity() , tabItems , layout);
        listView.setAdapter(adapter);

        return view;
    }
}
