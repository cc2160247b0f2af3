// Stand-in for the support-v4 ListFragment: a support Fragment showing one ListView.
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListView list;
    private ListAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        if (adapter != null) {
            list.setAdapter(adapter);
        }
        return list;
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListView getListView() {
        // Null before the view exists; support-v4 throws instead.
        return list;
    }
}
