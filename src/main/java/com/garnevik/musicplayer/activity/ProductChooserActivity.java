/*
 * Shows purchasable token packs in a grid and returns the chosen pack's name. onCreate sets up the
 * RecyclerView, the adapter and Cancel, then loadSKU creates an InAppManager whose feedback
 * callback queries the SKUs and pushes the returned list into the adapter. Tapping a pack returns
 * RESULT_OK with its name under "callback_rs" and closes.
 */
package com.garnevik.musicplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garnevik.adapter.ProductChooserAdapter;
import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.utils.billing.FeedBackResult;
import com.garnevik.musicplayer.utils.iap.InAppManager;

import java.util.ArrayList;
import java.util.List;

public class ProductChooserActivity extends AppCompatActivity {


    /**
     * Starts as the empty list given to the adapter and is later replaced by the query result, so
     * holding on to the first list object does not track the data shown.
     */
    List<InAppManager.TOKENS> mTokens;
    ProductChooserAdapter adapter;
    InAppManager inAppManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_chooser);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvProduct);
        GridLayoutManager glm = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_col));
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(glm);

        mTokens  = new ArrayList<>();
        adapter = new ProductChooserAdapter(this,mTokens,new ProductChooserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InAppManager.TOKENS token) {

                setResultBack(token.name);
            }
        });
        recyclerView.setAdapter(adapter);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadSKU();
    }




    private void loadSKU(){

        mTokens.clear();
        // The SKU query starts only after the manager reports through onUiUpdate; the
        // FeedBackResult is not inspected, so the query runs on any feedback.
        inAppManager = new InAppManager(getApplicationContext(), new InAppManager.FeedBackListener() {
            @Override
            public void onUiUpdate(FeedBackResult rs) {

                inAppManager.querySKU(new InAppManager.SkuQueryListener() {
                    @Override
                    public void onRequestComplete(List<InAppManager.TOKENS> tokens) {

                        // The list is replaced rather than filled in place, which is why updateDs
                        // must hand the new list to the adapter before it is told to refresh.
                        mTokens = tokens;

                        adapter.updateDs(mTokens);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }


    private void setResultBack(String val){
        Intent intent = new Intent();
        intent.putExtra("callback_rs", val);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
