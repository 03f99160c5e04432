/*
 * Lists statuses for one source code in a three-column grid and lets the user pick several of them
 * and delete them. The code comes from the arguments. Each onResume starts LoadStatusesTask, which
 * fills a fresh list off the main thread and hands it to showStatuses. showStatuses copies it into
 * statusList, the same list object the adapter was built with. Selection toggles the model's
 * selected flag and keeps selectedList in step, and the FAB shows only while that list is
 * non-empty. Deleting runs DeleteStatusesTask on a copy of the selection, and onDeleteFinished
 * then reloads, which clears the selection. onCreateView must have run before onResume, because
 * loading touches the views it finds.
 */
package dordenix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import adapter.ListClickAdapter;
import adapter.StatusSaverAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.BaseFragment;

import com.belrerix.core.StatusSaverDetailsActivity;
import com.download.snake.video.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import statussaver.ModelWhatsAppStatus;

public class StatusGridFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private int from;
    private View howToLayout;
    private View noStatusLayout;
    private View openWhatsAppButton;
    private ProgressBar loadingProgress;
    private FloatingActionButton deleteFab;

    private StatusSaverAdapter adapter;
    /**
     * The adapter keeps this exact list object, so updates clear and refill it in place instead of
     * replacing it.
     */
    private ArrayList<ModelWhatsAppStatus> statusList = new ArrayList<>();
    /**
     * Holds the same model objects as statusList; onStatusAction toggles their selected flag and
     * adds or removes them here.
     */
    private ArrayList<ModelWhatsAppStatus> selectedList = new ArrayList<>();

    // Progress Dialog
    private AlertDialog progressDialog;

    /**
     * The "from" code is stored as an int and is read back in onCreateView.
     */
    public static StatusGridFragment newInstance(int from) {
        StatusGridFragment fragment = new StatusGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Every onResume call starts a fresh load, so the list is refetched each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadStatuses();
    }

    /**
     * Clears the selection and hides both empty-state views before loading, so stale hints do not
     * show during the load.
     */
    private void loadStatuses() {
        selectedList.clear();
        updateFabVisibility();

        howToLayout.setVisibility(View.GONE);
        noStatusLayout.setVisibility(View.GONE);

        new LoadStatusesTask(from, this).execute();
    }

    private void hideFab() {
        deleteFab.hide();
    }

    /**
     * Empty-state choice depends on the source: an empty 1012 list shows the how-to layout, and
     * any other code, for example 1013, shows the no-status text.
     */
    private void showStatuses(ArrayList<ModelWhatsAppStatus> statusList) {
        loadingProgress.setVisibility(View.GONE);
        this.statusList.clear();
        this.statusList.addAll(statusList);
        // The whole grid is redrawn because the list was replaced wholesale.
        this.adapter.notifyDataSetChanged();

        if (this.statusList.isEmpty()) {
            if (from == 1012) {
                howToLayout.setVisibility(View.VISIBLE);
            } else {
                noStatusLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateFabVisibility() {
        if (!selectedList.isEmpty()) {
            showFab();
        } else {
            hideFab();
        }
    }

    /**
     * Holds the fragment only weakly and passes the code by value, so the load can finish after
     * the fragment is gone without keeping it alive.
     */
    private static class LoadStatusesTask extends AsyncTask<Void, Void, ArrayList<ModelWhatsAppStatus>> {

        private int from;
        private WeakReference<StatusGridFragment> fragmentRef;

        LoadStatusesTask(int from, StatusGridFragment fragment) {
            this.from = from;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<ModelWhatsAppStatus> doInBackground(Void... voids) {
            // StatusUtils.loadStatuses fills this new list, which keeps the background thread off
            // statusList while the adapter may be reading it.
            ArrayList<ModelWhatsAppStatus> statusList = new ArrayList<>();
            if (fragmentRef.get() != null) {
                StatusUtils.loadStatuses(from, statusList);
                return statusList;
            }
            // A null result marks a fragment already collected, and onPostExecute then skips the
            // update.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelWhatsAppStatus> list) {
            super.onPostExecute(list);
            if (fragmentRef.get() != null) {
                if (list != null)
                    fragmentRef.get().showStatuses(list);
            }
        }
    }

    /**
     * Deletes each file on a background thread and asks the media scanner to update after each
     * one. The fragment check inside the loop stops further deletions once the fragment is gone.
     */
    private static class DeleteStatusesTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<StatusGridFragment> fragmentRef;
        private ArrayList<ModelWhatsAppStatus> statusesToDelete;

        DeleteStatusesTask(StatusGridFragment fragment, ArrayList<ModelWhatsAppStatus> statusesToDelete) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.statusesToDelete = statusesToDelete;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ModelWhatsAppStatus status : statusesToDelete) {
                if (fragmentRef.get() != null) {
                    File file = new File(status.path);
                    // The boolean from delete is not checked; the list is rebuilt from StatusUtils
                    // afterwards either way.
                    file.delete();
                    StatusUtils.scanMediaFile(fragmentRef.get().getActivity(), file);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (fragmentRef.get() != null) {
                // Both codes the pager uses, 1012 and 1013, are above zero, so the reload runs for
                // either grid.
                if (fragmentRef.get().from > 0) {
                    fragmentRef.get().onDeleteFinished();
                }
            }
        }
    }

    /**
     * Closes the non-cancelable dialog opened by the Delete button, then reloads, which also
     * clears the selection and hides the FAB.
     */
    private void onDeleteFinished() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        loadStatuses();
    }

    private void showFab() {
        deleteFab.show();
    }

    private void showDeleteDialog() {
        // Does nothing when no item is selected.
        if (!selectedList.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Delete");
            builder.setMessage("Are you sure you want to delete this saved status?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The progress dialog cannot be cancelled, so it stays up until
                    // onDeleteFinished dismisses it.
                    progressDialog = new AlertDialog.Builder(getActivity()).create();
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("Deleting");
                    progressDialog.setMessage("Wait while deleting saved status");
                    progressDialog.show();
                    // The task gets a copy of the selection, so taps made while it runs do not
                    // change what it deletes.
                    new DeleteStatusesTask(StatusGridFragment.this, new ArrayList<>(selectedList)).execute();
                }
            });

            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_saver_grid, container, false);
        from = getArguments().getInt("from");

        recyclerView = view.findViewById(R.id.recyclerViewStatusSaverGrid);
        howToLayout = view.findViewById(R.id.layoutHowTo);
        noStatusLayout = view.findViewById(R.id.txtNoSavedStatusSaver);
        openWhatsAppButton = view.findViewById(R.id.txtBtnOpenWhatsApp);
        loadingProgress = view.findViewById(R.id.progressBarLoadingStatusSaver);
        deleteFab = view.findViewById(R.id.fabDeleteStatus);

        // The FAB starts hidden because nothing is selected yet.
        hideFab();

        openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WhatsApp is opened only when the install check passes; otherwise the tap does
                // nothing here.
                if (StatusUtils.checkWhatsAppInstalled(getActivity(), 1)) {
                    StatusUtils.openWhatsApp(getActivity());
                }
            }
        });

        // Built over statusList before any load, so the first grid is empty until LoadStatusesTask
        // delivers.
        adapter = new StatusSaverAdapter(getActivity(), statusList, from);
        recyclerView.setAdapter(adapter);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Returns how many of the three columns an item takes. For example, an item of view type 2
        // at any position returns 3 and fills a row, and every other type returns 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // View type 2 spans the whole row
                if (type == 2) {
                    return 3;
                }
                return 1;
            }
        });

        adapter.setClickListener(new ListClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The details screen receives statusList before launch. The extra sent is the
                // model's index in that filtered list, not the adapter index.
                StatusSaverDetailsActivity.filterStatuses(statusList);
                Intent intent = new Intent(getActivity(), StatusSaverDetailsActivity.class);
                // If the model is not in the filtered list, indexOf gives -1 and that value is
                // sent.
                intent.putExtra("position", StatusSaverDetailsActivity.getStatuses().indexOf(statusList.get(position)));
                intent.putExtra("from", from);
                startActivity(intent);
            }
        });

        adapter.setStatusListener(new StatusSaverAdapter.StatusClickListener() {
            @Override
            public void onStatusAction(View view, int position) {
                ModelWhatsAppStatus status = statusList.get(position);
                // Flips the flag on the shared model, then mirrors the change into selectedList; a
                // second tap on the same item removes it again.
                status.selected = !status.selected;
                if (status.selected) {
                    selectedList.add(status);
                } else {
                    selectedList.remove(status);
                }
                updateFabVisibility();
                adapter.notifyDataSetChanged();
            }
        });

        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        return view;
    }
}
