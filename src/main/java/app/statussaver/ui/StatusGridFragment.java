/*
 * Lists the statuses of one source in a three-column grid and lets the user open one in a detail
 * screen, or select several by long press and delete them. Loading runs in a fixed loop: onResume
 * calls loadStatuses, which clears the selection and starts LoadStatusTask, whose result reaches
 * applyLoadedStatuses on the main thread. The adapter is built around the same statuses list, so
 * that list is cleared and refilled in place and then notified. Deleting runs DeleteStatusTask on
 * a copy of the selection; when the task ends, the progress dialog is dismissed and the grid
 * reloads through the same path.
 */
package app.statussaver.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.StatusSaverDetailsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.video.status.funny.video.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import adapters.RecyclerItemClicks;
import adapter.StatusAdapter;

import statussaver.ModelWhatsAppStatus;

import app.profile.BaseFragment;

public class StatusGridFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public View howToLayout;
    public View noSavedStatusText;
    public View openWhatsAppButton;
    public ProgressBar loadingProgress;
    public FloatingActionButton deleteButton;
    public StatusAdapter statusAdapter;
    /**
     * Copied from the "from" argument and passed to LoadStatusTask. On an empty result, 1012 shows
     * the how-to layout and any other value shows the no-saved text.
     */
    public int sourceId = 0;
    public ArrayList<ModelWhatsAppStatus> statuses = new ArrayList<>();
    /**
     * Statuses currently marked by long press; the delete button is shown only while this list is
     * non-empty.
     */
    public ArrayList<ModelWhatsAppStatus> selectedStatuses = new ArrayList<>();
    /**
     * Non-cancelable dialog shown while DeleteStatusTask runs; it stays in this field after it is
     * dismissed.
     */
    public AlertDialog progressDialog;

    public StatusGridFragment() {
    }

    public static StatusGridFragment newInstance(int from) {
        StatusGridFragment fragment = new StatusGridFragment();
        Bundle b = new Bundle();
        b.putInt("from", from);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onResume() {
        // Every onResume call starts a new load, which first clears the current selection.
        super.onResume();
        loadStatuses();
    }

    /**
     * Clearing the selection first hides the delete button. Both empty-state views stay hidden
     * until the new result shows which one applies.
     */
    public final void loadStatuses() {
        selectedStatuses.clear();
        updateDeleteButton();
        howToLayout.setVisibility(View.GONE);
        noSavedStatusText.setVisibility(View.GONE);
        new LoadStatusTask(sourceId, StatusGridFragment.this).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_status_saver_grid, container, false);
        // Only the source id is read here; the list itself is filled later by loadStatuses from
        // onResume.
        sourceId = getArguments().getInt("from");
        recyclerView = root.findViewById(R.id.recyclerViewStatusSaverGrid);
        howToLayout = root.findViewById(R.id.layoutHowTo);
        noSavedStatusText = root.findViewById(R.id.txtNoSavedStatusSaver);
        openWhatsAppButton = root.findViewById(R.id.txtBtnOpenWhatsApp);
        loadingProgress = root.findViewById(R.id.progressBarLoadingStatusSaver);
        deleteButton = root.findViewById(R.id.fabDeleteStatus);
        // The delete button starts hidden because nothing is selected yet.
        hideDeleteButton();
        openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WhatsApp is opened only when checkPermission(getContext(), 1) returns true.
                if (StatusFileUtils.checkPermission(getContext(), 1)) {
                    StatusFileUtils.openWhatsApp(getContext());
                }
            }
        });
        // The adapter shares the statuses list, so later in-place changes show up after
        // notifyDataSetChanged.
        statusAdapter = new StatusAdapter(getContext(), statuses, sourceId);
        recyclerView.setAdapter(statusAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 take all three columns; every other item takes one, so
                // three ordinary items share a row.
                if (statusAdapter.getItemViewType(position) == 2)
                    return 3;
                return 1;
            }
        });
        // Each click also counts toward ad pacing when getParentFragment() is a
        // StatusSaverTabsFragment, before the detail screen opens.
        statusAdapter.setOnItemClickListener(new RecyclerItemClicks.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // increase counter
                if (getParentFragment() instanceof StatusSaverTabsFragment) {
                    ((StatusSaverTabsFragment) getParentFragment()).onStatusClicked();
                }
                // The whole list is handed to the detail activity. The clicked item's id, not its
                // adapter position, goes in the "position" extra, along with the source id.
                StatusSaverDetailsActivity.replaceStatuses(statuses);
                Intent intent = new Intent(getContext(), StatusSaverDetailsActivity.class);
                intent.putExtra("position", statuses.get(position).id);
                intent.putExtra("from", sourceId);
                startActivity(intent);
            }
        });
        statusAdapter.setOnItemLongClickListener(new StatusAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                // The assignment inside the condition flips selected and tests the new value: an
                // item going from false to true is added, and one going back to false is removed.
                // The whole grid is then redrawn so the selection mark updates.
                ModelWhatsAppStatus status = statuses.get(position);
                if (status.selected = !status.selected) {
                    selectedStatuses.add(status);
                } else {
                    selectedStatuses.remove(status);
                }
                updateDeleteButton();
                statusAdapter.notifyDataSetChanged();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirmation();
            }
        });
        return root;
    }

    public final void hideDeleteButton() {
        deleteButton.hide();
    }

    /**
     * Runs on the main thread with LoadStatusTask's result. The progress bar is hidden, the shared
     * list is replaced in place, and only an empty result shows an empty-state view, chosen by
     * sourceId.
     */
    public final void applyLoadedStatuses(ArrayList<ModelWhatsAppStatus> loadedStatuses) {
        loadingProgress.setVisibility(View.GONE);
        statuses.clear();
        statuses.addAll(loadedStatuses);
        statusAdapter.notifyDataSetChanged();
        if (statuses.isEmpty()) {
            if (sourceId == 1012) {
                howToLayout.setVisibility(View.VISIBLE);
            } else {
                noSavedStatusText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateDeleteButton() {
        if (!selectedStatuses.isEmpty()) {
            showDeleteButton();
        } else {
            hideDeleteButton();
        }
    }

    /**
     * Called when DeleteStatusTask ends; the dismiss is guarded against a null or already closed
     * dialog. The reload clears the selection and refreshes the grid so the deleted files drop
     * out.
     */
    public final void hideDeleteDialogAndReload() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        loadStatuses();
    }

    public final void showDeleteButton() {
        deleteButton.show();
    }

    /**
     * Does nothing when no status is selected. On confirm, the confirmation is replaced by a
     * non-cancelable progress dialog before the delete task starts, so back or an outside tap
     * cannot close the dialog until the task ends.
     */
    public final void showDeleteConfirmation() {
        if (!selectedStatuses.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Delete");
            builder.setMessage("Are you sure you want to delete this saved status?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    progressDialog = new AlertDialog.Builder(getContext()).create();
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("Deleting");
                    progressDialog.setMessage("Wait while deleting saved status");
                    progressDialog.show();
                    // The task iterates a copy, as a reload clears selectedStatuses while it runs.
                    new DeleteStatusTask(StatusGridFragment.this, new ArrayList<>(selectedStatuses)).execute();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Deletes the given files off the main thread and reaches the fragment only through a
     * WeakReference.
     */
    public static class DeleteStatusTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<StatusGridFragment> fragmentRef;
        public ArrayList<ModelWhatsAppStatus> statusesToDelete;

        public DeleteStatusTask(StatusGridFragment fragment, ArrayList<ModelWhatsAppStatus> statuses) {
            this.fragmentRef = new WeakReference<>(fragment);
            statusesToDelete = statuses;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Each file is deleted only while the fragment is still reachable; once it is gone,
            // the remaining files are skipped. After each deletion StatusFileUtils.addToGallery is
            // called with the same file, and the boolean result of delete is ignored.
            for (ModelWhatsAppStatus status : statusesToDelete) {
                if (fragmentRef.get() != null) {
                    File file = new File(status.path);
                    file.delete();
                    StatusFileUtils.addToGallery(fragmentRef.get().getContext(), file);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The reload runs only if the fragment still exists and its sourceId is positive; the
            // grids built by StatusSaverTabsFragment use 1012 and 1013.
            if (fragmentRef.get() != null && fragmentRef.get().sourceId > 0) {
                fragmentRef.get().hideDeleteDialogAndReload();
            }
        }


    }


    /**
     * Loads the statuses of one source off the main thread. sourceId is copied at construction, so
     * a later change to the fragment's field does not affect a running task.
     */
    public static class LoadStatusTask extends AsyncTask<Void, Void, ArrayList<ModelWhatsAppStatus>> {
        public int sourceId = 0;
        public WeakReference<StatusGridFragment> fragmentRef;

        public LoadStatusTask(int sourceId, StatusGridFragment fragment) {
            this.sourceId = sourceId;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public ArrayList<ModelWhatsAppStatus> doInBackground(Void... voids) {
            // A null result means the fragment was gone before loading began;
            // StatusFileUtils.loadStatuses fills the fresh list passed to it.
            if (fragmentRef.get() != null) {
                ArrayList<ModelWhatsAppStatus> loadedStatuses = new ArrayList<>();
                StatusFileUtils.loadStatuses(sourceId, loadedStatuses);
                return loadedStatuses;
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<ModelWhatsAppStatus> statuses) {
            super.onPostExecute(statuses);
            // A vanished fragment and a null list are both dropped, so the grid keeps its previous
            // contents.
            if (fragmentRef.get() != null && statuses != null) {
                fragmentRef.get().applyLoadedStatuses(statuses);
            }
        }

    }
}
