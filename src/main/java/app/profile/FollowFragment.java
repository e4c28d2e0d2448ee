package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.m.a.k_2;

import com.like.video.status.funny.video.R;

import e.f.a.a.u;

import g.a.a.a.d_2;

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
     * The list is cleared before the user check, so with no current user it stays empty and no
     * request is sent.
     */
    private void fetchFollowers() {
        users.clear();
        followersAdapter.notifyDataSetChanged();

        final UserModel userModel = AppUtils.getCurrentUser();
        if (userModel == null) return;
        ApiClient.sendRequest(ApiClient.getFollowUrl(userModel.id), null, new u() {
            @Override
            public void G(int statusCode, d_2[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void H(int statusCode, d_2[] headers, String response) {
                try {
                    // The body must be a top-level JSON array. Parse errors are only printed,
                    // which can leave users empty or partly filled.
                    JsonParser.parseUsers(new JSONArray(response.trim()), users);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void u() {
                super.u();
                followersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same clear-then-fetch path as the first load.
     */
    public void reloadFollowers() {
        fetchFollowers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_follow, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFollowersHorizontal);
        recyclerView.setLayoutManager(new LinearLayoutManager(l(), RecyclerView.HORIZONTAL, false));
        followersAdapter = new FollowersAdapter(l(), users);
        recyclerView.setAdapter(followersAdapter);

        fetchFollowers();

        // The child list goes into containerFollow with from_tab 6. The
        // "load_before_visibility_hind" key is spelled as it stands, so readers must use the same
        // string.
        Fragment videoListFragment = new VideoListFragment();
        Bundle b = new Bundle();
        b.putBoolean("load_before_visibility_hind", true);
        b.putInt("from_tab", 6);
        videoListFragment.v1(b);
        k_2 transaction = r().a();
        transaction.p(R.id.containerFollow, videoListFragment);
        transaction.f(null);
        transaction.h();
        return view;
    }
}
