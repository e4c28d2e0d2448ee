/*
 * Explore screen: one GET to the explore endpoint fills a category list and a row of colored tag
 * chips, and tapping a chip or submitting a search opens VideoListByTagsAndCat. fetchTags() drives
 * the request, and its success handler parses categories into the adapter-backed list before
 * populateTags() builds the chips. The categories list is shared with ExploreAdapter, so every
 * change to it is followed by notifyDataSetChanged(). tagSearchMap links each chip's visible label
 * to the term sent to the search screen, and click handlers read it later.
 */
package app.profile;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.belrerix.core.VideoListByTagsAndCat;
import com.like.video.status.funny.video.R;
import com.loopj.android.http.RequestParams;
import com.nex3z.flowlayout.FlowLayout;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import pojo.ModelLanguageAndCategory;

import adapters.ExploreAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ApiClient;
import utils.AppLog;
import utils.AppUtils;
import utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.ErrorLayout;

public class ExploreFragment extends BaseFragment {

    private FlowLayout tagsLayout;
    /**
     * Handed by reference to ExploreAdapter in onCreateView, so it must be changed in place and
     * never replaced with a new list.
     */
    private ArrayList<ModelLanguageAndCategory> categories = new ArrayList<>();
    /**
     * Keyed by the chip label because a click recovers only the chip's text. If two chips share a
     * label, the later put overwrites the first, and both chips then search with the second term.
     */
    private HashMap<String, String> tagSearchMap = new HashMap<>();
    private View progressView;
    private RecyclerView recyclerView;
    private ExploreAdapter exploreAdapter;
    private ErrorLayout errorLayout;
    private EditText searchEditText;
    private View clearSearchView;

    /**
     * Pairs "popular_tags" and "popular_tags_search" by index. If the search array is shorter,
     * getString(i) throws partway through the loop, and the chips already added stay on screen.
     */
    private void populateTags(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.trim());
        JSONArray tagsArray = jsonObject.getJSONArray("popular_tags");
        JSONArray tagsArraySearch = jsonObject.getJSONArray("popular_tags_search");

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < tagsArray.length(); i++) {
            final TextView textView = (TextView) inflater.inflate(R.layout.flow_text_view_item, tagsLayout, false);

            String label = tagsArray.getString(i);
            textView.setText(label);
            String searchTerm = tagsArraySearch.getString(i);
            tagSearchMap.put(label, searchTerm);

            // mutate() gives this chip its own drawable state, so setting the color does not
            // recolor every chip that shares the inflated background.
            GradientDrawable shape = (GradientDrawable) textView.getBackground().mutate();
            // The color is chosen by chip index through AppUtils.getTagColor, so a chip's color
            // depends on its position, not its label.
            int color = ContextCompat.getColor(getContext(), AppUtils.getTagColor(i));
            shape.setColor(color);
            shape.invalidateSelf();
            tagsLayout.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is read back from the clicked view and not captured from the loop,
                    // so the lookup goes through tagSearchMap.
                    String tag = ((TextView) v).getText().toString();
                    Intent intent = new Intent(getContext(), VideoListByTagsAndCat.class);
                    intent.putExtra("from_tab", 8);
                    intent.putExtra("extra_tag", tag);
                    // The user sees the label, but the search runs on the matching
                    // "popular_tags_search" entry.
                    intent.putExtra("extra_tag_to_search", tagSearchMap.get(tag));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Appends to categories and tagsLayout without clearing them. The retry handler clears both
     * before calling this.
     */
    private void fetchTags() {
        // Hides any earlier error so that a retry starts from a clean state before the progress
        // view shows.
        errorLayout.hide();
        progressView.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        ApiClient.client.get(ApiClient.getExploreUrl(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                error.printStackTrace();
                // On failure no parsing happens, and onFinish still refreshes the adapter and
                // hides the progress view.
                errorLayout.setError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    AppLog.log("MyExplore", response);

                    // Categories are parsed before tags. If the tags part is malformed, the parsed
                    // categories still remain in the list.
                    JSONObject jsonObject = new JSONObject(response.trim());
                    JSONArray categoryArray = jsonObject.getJSONArray("category");
                    JsonParser.parseCategories(categoryArray, categories);

                    // The response string is parsed a second time inside populateTags. A
                    // JSONException there is caught below and shows the error layout.
                    populateTags(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorLayout.setError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the progress view is always hidden and
                // the adapter sees whatever reached the list, even a partial parse.
                exploreAdapter.notifyDataSetChanged();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_explore, container, false);
        tagsLayout = view.findViewById(R.id.flowLayoutExplore);
        progressView = view.findViewById(R.id.layoutProgressBarExplore);
        recyclerView = view.findViewById(R.id.recyclerViewExplore);
        errorLayout = view.findViewById(R.id.errorLayout);
        searchEditText = view.findViewById(R.id.edtSearchExplore);
        clearSearchView = view.findViewById(R.id.layoutClearSearch);

        // categories is a field that outlives this view, so it is cleared here. Otherwise a second
        // onCreateView on the same fragment would append a duplicate set.
        progressView.setVisibility(View.VISIBLE);
        tagsLayout.removeAllViews();
        categories.clear();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        exploreAdapter = new ExploreAdapter(getContext(), categories);
        recyclerView.setAdapter(exploreAdapter);

        errorLayout.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagsLayout.removeAllViews();
                categories.clear();
                // Notifying before the new request keeps the adapter's row count in step with the
                // now-empty list while loading.
                exploreAdapter.notifyDataSetChanged();
                fetchTags();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Other editor actions return false
                // and keep their default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchEditText.getText().toString();
                    // An empty query shows a toast and opens nothing, but the action is still
                    // consumed by returning true below.
                    if (TextUtils.isEmpty(query)) {
                        AppUtils.toast(getContext(), "Enter text to search");
                    } else {
                        Intent intent = new Intent(getContext(), VideoListByTagsAndCat.class);
                        intent.putExtra("from_tab", 8);
                        // A typed query is sent as both the label and the search term, unlike a
                        // chip, whose two values can differ.
                        intent.putExtra("extra_tag", query);
                        intent.putExtra("extra_tag_to_search", query);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text. Clearing the field through
                // that button sets the length to 0 and hides it again.
                if (s.length() > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Hidden at the start because the field starts empty, and onTextChanged runs only after
        // the first edit.
        clearSearchView.setVisibility(View.GONE);
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        fetchTags();
        return view;
    }
}
