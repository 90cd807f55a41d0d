/*
 * Shows the categories of the option at Constants.optionSelected and turns row taps into playback,
 * downloads or a token unlock. The list is built only when the resource-load broadcast arrives, so
 * the receiver is registered before loadResource is called. A tap goes to play, which writes the
 * shared Constants selection and starts the service and the player, or to download, which either
 * opens the token chooser or queues the row's files on the DownloadManager singleton. Progress
 * callbacks from that singleton update the row in showProgress. Chooser results come back through
 * onActivityResult, which spends tokens or starts a purchase.
 */
package com.garnevik.musicplayer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.garnevik.adapter.MusicCategoryAdapter;
import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.model.MediaCategory;
import com.garnevik.musicplayer.services.MPlayerService;
import com.garnevik.musicplayer.utils.CallbackListener;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.DownloadManager;
import com.garnevik.musicplayer.utils.FunctionUtils;
import com.garnevik.musicplayer.utils.OptionChooser;
import com.garnevik.musicplayer.utils.ResourceManager;
import com.garnevik.musicplayer.utils.ResourceToDownload;
import com.garnevik.musicplayer.utils.ViewAction;
import com.garnevik.musicplayer.utils.billing.FeedBackResult;
import com.garnevik.musicplayer.utils.iap.InAppManager;

import java.util.List;

/**
 * The categories of the selected option. A playable row starts the player, a row whose files are
 * missing downloads them, and a priced row is unlocked with tokens first.
 */
public class MusicCategoryActivity extends BaseActivity {
    /**
     * Request codes that tell the token chooser's result apart from the product chooser's result
     * in onActivityResult.
     */
    private static final int REQUEST_OPTION = 1;
    private static final int REQUEST_PRODUCT = 2;

    private RecyclerView rvCategory;
    private MusicCategoryAdapter adapter;
    private List<MediaCategory> mCategories;
    private InAppManager mInAppManager;
    /**
     * The row that is waiting for the token chooser's answer; download sets it before it launches
     * the chooser, and a SPEND result reads it.
     */
    private int selectedRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvCategory = (RecyclerView) findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(this));
        // Rows are rebound in place, so a row's holder keeps showing its download state.
        ((SimpleItemAnimator) rvCategory.getItemAnimator()).setSupportsChangeAnimations(false);

        // Created here and released in onDestroy; onActivityResult offers every result to its
        // helper before handling it.
        mInAppManager = new InAppManager(this, null);
        // Each progress report from the download singleton goes to showProgress, which works out
        // whether the report belongs to a row of this list.
        DownloadManager.getInstance().initDownloadProgressListener(new DownloadManager.DownloadProgressListener() {
            @Override
            public void onUpdateProgress(ResourceToDownload resourceToDownload) {
                showProgress(resourceToDownload);
            }
        });

        // The receiver must be registered before loadResource runs, because loadResource
        // broadcasts again even when the catalogue is already loaded, and that broadcast is what
        // builds the list.
        registerReceiver(resourceLoadReceiver, new IntentFilter(ResourceManager.RESOURCE_LOAD));
        ResourceManager.getInstance().loadResource(getApplicationContext());
    }

    private final BroadcastReceiver resourceLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-null adapter means the list is already built, so later broadcasts are ignored.
            // The size check makes sure optionSelected indexes a loaded option: with 3 options, an
            // optionSelected of 3 is skipped.
            if (adapter == null && Constants.mMediaOptions.size() > Constants.optionSelected) {
                initList();
            }
        }
    };

    private void initList() {
        getSupportActionBar().setTitle(Constants.mMediaOptions.get(Constants.optionSelected).getTitle());
        // The categories are sorted against the user's credit, which loadResource loads
        // synchronously before it starts its thread, so it is present here.
        mCategories = FunctionUtils.getSortedMedia(Constants.mMediaOptions.get(Constants.optionSelected).getCategory(),
                ResourceManager.getInstance().getDbUser(), this);
        adapter = new MusicCategoryAdapter(this, mCategories, new MusicCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewAction action, int pos, int durPos) {
                // SELECTED plays and DOWNLOAD fetches; any other action, such as SHARE, is ignored
                // on this screen.
                if (action == ViewAction.SELECTED) {
                    play(pos, durPos);
                } else if (action == ViewAction.DOWNLOAD) {
                    download(pos);
                }
            }
        });
        rvCategory.setAdapter(adapter);

        // A push message names the category by its catid.
        int focus = FunctionUtils.getCategoryIndex(mCategories,
                FunctionUtils.parseWithDefault(getIntent().getStringExtra(Constants.CATEGORY_NOTIFICATION), -1));
        // A negative index means the push message named no category of this list, so no row is
        // focused and the list stays at the top.
        if (focus >= 0) {
            adapter.setFocusedItem(focus);
            rvCategory.scrollToPosition(focus);
        }
    }

    private void play(int pos, int durPos) {
        // The service and the player read the selection from these shared fields, so they must be
        // set before either is started; the extras carry the same choice as indexes.
        Constants.mediaCategory = mCategories.get(pos);
        Constants.mDurations = Constants.mediaCategory.getDurations().get(durPos);

        Intent service = new Intent(this, MPlayerService.class);
        service.setAction(Constants.ACTION.START_FOREGROUND_ACTION);
        startService(service);

        Intent player = new Intent(this, MusicPlayActivity.class);
        player.putExtra("option", Constants.optionSelected);
        player.putExtra("category", pos);
        player.putExtra("duration", durPos);
        startActivity(player);
    }

    private void download(int pos) {
        MediaCategory category = mCategories.get(pos);
        // A priced category that the user has not unlocked goes to the chooser first. For example,
        // with an amount of 50 and unlocked ids [3, 7], catid 7 downloads at once, while catid 9
        // opens the chooser. A row with an amount of 0 always downloads.
        if (category.getAmount() > 0 && !ResourceManager.getInstance().getDbUser().getCatIds().contains(category.getCatid())) {
            selectedRow = pos;
            Intent chooser = new Intent(this, OptionChooserActivity.class);
            chooser.putExtra(Constants.PURCHASE_TOKEN, category.getAmount());
            chooser.putExtra(Constants.CATEGORY_SELECTED, pos);
            startActivityForResult(chooser, REQUEST_OPTION);
            return;
        }
        DownloadManager downloadManager = DownloadManager.getInstance();
        for (ResourceToDownload resource : FunctionUtils.resourceToDownload(category, this, Constants.optionSelected)) {
            // The row index is stamped on every file so that showProgress can find the row the
            // file belongs to.
            resource.setRowPos(pos);
            downloadManager.addQueue(resource);
        }
        // Downloading starts only after all of the row's files are queued, and the row is then
        // rebound to show its new state.
        downloadManager.startDownload(this);
        adapter.notifyItemChanged(pos);
    }

    private void showProgress(ResourceToDownload resource) {
        // rowPos indexes only this option's list, so reports for another option are dropped, as
        // are reports that arrive before the list exists.
        if (adapter == null || resource.getOptionPos() != Constants.optionSelected) {
            return;
        }
        int row = resource.getRowPos();
        MusicCategoryAdapter.MusicViewHolder holder =
                (MusicCategoryAdapter.MusicViewHolder) rvCategory.findViewHolderForAdapterPosition(row);
        // While a file is in progress, the row shows its percentage and nothing else changes.
        if (resource.getStatus() == ResourceToDownload.STATUS.PROGRESS) {
            if (holder != null) {
                holder.tvDownload.setText(getString(R.string.percent, resource.getProgress()));
                holder.tvDownload.setVisibility(View.VISIBLE);
            }
            return;
        }
        boolean failed = resource.getStatus() == ResourceToDownload.STATUS.FAILURE;
        // A row is finished when a file failed, or when no file of the row is left in the queue. A
        // completed file with siblings still queued changes nothing.
        if (failed || !DownloadManager.getInstance().isQueued(resource.getOptionPos(), row)) {
            if (holder != null) {
                holder.tvDownload.setText(getString(R.string.download_failed));
                // The failure text stays visible only on failure; on success it is hidden, and in
                // both cases the button is enabled again.
                holder.tvDownload.setVisibility(failed ? View.VISIBLE : View.GONE);
                holder.btnDownload.setEnabled(true);
            }
            adapter.notifyItemChanged(row);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase result that the billing helper claims is fully handled there and goes no
        // further.
        if (mInAppManager != null && mInAppManager.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or one that returned no data, leaves everything as it was.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_OPTION) {
            String type = data.getStringExtra(Constants.CALLBACK_TYPE);
            // The chooser's answer is compared with the enum names: SPEND unlocks the waiting row,
            // and BUY opens the product list.
            if (OptionChooser.TYPE.SPEND.toString().equals(type)) {
                spend(selectedRow);
            } else if (OptionChooser.TYPE.BUY.toString().equals(type)) {
                startActivityForResult(new Intent(this, ProductChooserActivity.class), REQUEST_PRODUCT);
            }
        } else if (requestCode == REQUEST_PRODUCT) {
            // fromName gives null for an unknown product name, and then nothing is bought.
            final InAppManager.TOKENS pack = InAppManager.TOKENS.fromName(data.getStringExtra(Constants.CALLBACK_RS));
            if (pack != null) {
                mInAppManager.purchase(this, pack, new CallbackListener() {
                    @Override
                    public void feedbackRs(FeedBackResult result) {
                        // The snackbar shows the pack's token count on success, or the store's
                        // message on failure.
                        showSnackbar(result.isSuccess() ? getString(R.string.purchase_done, pack.token)
                                : getString(R.string.purchase_failed, result.getMessage()));
                    }
                });
            }
        }
    }

    private void spend(int pos) {
        MediaCategory category = mCategories.get(pos);
        ResourceManager resourceManager = ResourceManager.getInstance();
        // The balance is read before the unlock is attempted; since a failed unlock changes
        // nothing, the message shows the real shortfall, for example a balance of 30 against a
        // price of 50.
        int balance = resourceManager.getDbUser().getBalance();
        // On success the row is rebound so that it stops showing as locked.
        if (resourceManager.unlockCategory(this, category)) {
            adapter.notifyItemChanged(pos);
        } else {
            showSnackbar(getString(R.string.insufficient_balance, balance, category.getAmount()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; after it, the in-app manager is released
        // and the reference is cleared.
        unregisterReceiver(resourceLoadReceiver);
        if (mInAppManager != null) {
            mInAppManager.destroy(this);
        }
        mInAppManager = null;
        super.onDestroy();
    }
}
