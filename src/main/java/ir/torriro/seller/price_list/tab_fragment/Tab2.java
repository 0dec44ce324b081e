/*
 * Builds the second category tab of the price list. It copies the items of the shared
 * PriceListActivity.list.data whose category matches entry 1 of the R.array.category resource into
 * a new list and shows them with a PriceListAdapter. The filtering happens on every onCreateView
 * call, so the shared list has to be filled before this view is created.
 */
package ir.torriro.seller.price_list.tab_fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ir.torriro.seller.R;
import ir.torriro.seller.price_list.PriceListActivity;
import ir.torriro.seller.send_selling_request.model.StuffModel;
import ir.torriro.seller.price_list.StuffModel2;
import ir.torriro.seller.price_list.adapter.PriceListAdapter;

import java.util.ArrayList;

public class Tab2 extends Fragment {

    private ListView listView;
    private StuffModel.ResultList modelStuff ;
    private ArrayList<StuffModel2.DataStuff> tabItems;
    private String category[];
    private PriceListAdapter adapter;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_request2,container,false);

        if (PriceListActivity.sellingTypeTab_price.equals("retail")){
        }
        // The names come from a string-array resource, so they can vary with resource
        // configuration. The array needs at least two entries for category[1] below.
        category = getResources().getStringArray(R.array.category);

        listView = (ListView)view.findViewById(R.id.listView_fragment2);

        tabItems = new ArrayList<>();

        // A straight scan that keeps source order. Each item's category must be non-null, since
        // equals is called on it.
        for (int i= 0 ; i<PriceListActivity.list.data.size(); i++ ){
            if (PriceListActivity.list.data.get(i).category.equals(category[1]) ){
                tabItems.add(PriceListActivity.list.data.get(i));

            }
        }
        // A new adapter over the new list is set each time the view is created.
        adapter = new PriceListAdapter(getActivity(),tabItems);
        listView.setAdapter(adapter);

        return view;
    }

}
