/*
 * Follow screen: a horizontal list of users returned by the follow endpoint for the current user,
 * above a nested VideoListFragment. fetchFollowers() empties the shared users list, requests the
 * data, and refreshes FollowersAdapter when the call ends. reloadFollowers() lets callers repeat
 * that fetch.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentTransaction;

import com.like.video.status.funny.video.R;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import adapters.FollowersAdapter;

import utils.ApiClient;
import utils.AppUtils;
import utils.JsonParser;

import org.json.JSONArray;

import pojo.UserModel;

public class FollowFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FollowersAdapter followersAdapter;
    private ArrayList<UserModel> users = new ArrayList<>();

    /**
     * Clearing and notifying first means the row goes empty at once, even when the request fails
     * or no user is signed in.
     */
    private void fetchFollowers() {
        users.clear();
        followersAdapter.notifyDataSetChanged();

        final UserModel userModel = AppUtils.getUser();
        // When AppUtils.getUser() returns null, no request is sent and the list stays empty.
        if (userModel == null) return;
        ApiClient.send(ApiClient.getFollowUrl(userModel.id), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // Any parse error is only printed, so entries parsed before the error stay in
                    // users.
                    JsonParser.parseUsers(new JSONArray(response.trim()), users);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the adapter always shows the current contents
                // of users.
                followersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Public entry point for a fresh fetch, for example after the follow list has changed.
     */
    public void reloadFollowers() {
        fetchFollowers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_follow, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewFollowersHorizontal);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        followersAdapter = new FollowersAdapter(getContext(), users);
        recyclerView.setAdapter(followersAdapter);

        fetchFollowers();

        // The nested video list goes into this fragment's child manager, with from_tab set to 6
        // and load_before_visibility_hind set to true.
        Fragment videoListFragment = new VideoListFragment();
        Bundle b = new Bundle();
        b.putBoolean("load_before_visibility_hind", true);
        b.putInt("from_tab", 6);
        videoListFragment.setArguments(b);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerFollow, videoListFragment);
        // The transaction is added to the child back stack, so a back press can pop the nested
        // list before it leaves this fragment.
        transaction.addToBackStack(null);
        transaction.commit();
        return view;
    }
}
