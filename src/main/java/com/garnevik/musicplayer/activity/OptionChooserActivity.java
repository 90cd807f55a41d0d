/*
 * Builds the list of ways to get tokens: an optional spend entry when the caller passes a positive
 * "purchase_token" cost, a buy entry, an earn heading and two earn providers. onCreate wires a
 * grid RecyclerView and adapter around the shared mOptions list, reads the intent extras and then
 * fills that list through loadOptions, which calls addEarnProvider last. Tapping an entry returns
 * RESULT_OK with the entry's type under "callback_type" and closes. Cancel closes without setting
 * a result, so the caller gets the default canceled result.
 */
package com.garnevik.musicplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garnevik.adapter.OptionChooserAdapter;
import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.EarnProvider;
import com.garnevik.musicplayer.utils.OptionChooser;

import java.util.ArrayList;
import java.util.List;

public class OptionChooserActivity extends AppCompatActivity {


    /**
     * Shared with the adapter: loadOptions clears and refills this same list object rather than
     * replacing it.
     */
    List<OptionChooser> mOptions;
    OptionChooserAdapter adapter;
    /**
     * Index into the category list of the currently selected media option, taken from the
     * "selected_category" extra (default 0) and used only for the spend entry's details.
     */
    int selectedCategory =0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_chooser);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvProduct);
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        GridLayoutManager glm = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_col));
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(glm);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mOptions  = new ArrayList<OptionChooser>();
        adapter = new OptionChooserAdapter(mOptions,new OptionChooserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OptionChooser options) {

                setResultBack(options);
            }
        });
        recyclerView.setAdapter(adapter);

        // A missing "purchase_token" extra reads as 0, which leaves out the spend entry.
        // selectedCategory must be set before loadOptions because the spend entry reads it.
        int token = this.getIntent().getIntExtra("purchase_token", 0);
        selectedCategory =this.getIntent().getIntExtra("selected_category", 0);
        loadOptions(token);

    }


    /**
     * Order of the rows is spend (only when token > 0), buy, earn heading, then providers; for
     * example, token 5 gives 5 rows and token 0 gives 4.
     */
    private void loadOptions(int token){

        mOptions.clear();

        OptionChooser option = new OptionChooser();
        // The current balance comes from the "app_settings" preferences (mode 0, private) under
        // "balance_token", defaulting to 0.
        SharedPreferences preferences = getSharedPreferences("app_settings", 0);
        int userToken = preferences.getInt("balance_token",0);
        if(token>0){

            // Both indexes must be in range: Constants.optionSelected into mMediaOptions and
            // selectedCategory into that option's categories, or get() throws.
            option.setTitle(Constants.mMediaOptions.get(Constants.optionSelected).getTitle());
            option.setDetails(Constants.mMediaOptions.get(Constants.optionSelected).getCategory().get(selectedCategory).getTitle());
            option.setType(OptionChooser.TYPE.SPEND);
            option.setBalance(userToken);
            option.setCost(token);
            mOptions.add(option);
        }

        // A new object is needed here; reusing the spend entry would change the row already added
        // to the list.
        option = new OptionChooser();
        option.setTitle(getString(R.string.buy_token));
        option.setType(OptionChooser.TYPE.BUY);
        mOptions.add(option);


        addEarnProvider();

    }

    /**
     * Appends one TITLE row used as a section heading, then one EARN row per provider, each
     * carrying an EarnProvider with its name, details, type and icon.
     */
    private void addEarnProvider(){


        OptionChooser option = new OptionChooser();
        option.setTitle(getString(R.string.earn));
        option.setType(OptionChooser.TYPE.TITLE);
        mOptions.add(option);

        option = new OptionChooser();
        option.setTitle(getString(R.string.earn));
        option.setType(OptionChooser.TYPE.EARN);
        EarnProvider provider = new EarnProvider();
        provider.setName(getString(R.string.adscend));
        provider.setDetails(getString(R.string.earn_token_adscen));
        provider.setType(EarnProvider.TYPE.ADSCEND);
        provider.setResourceId(R.drawable.ic_action_adscend);
        option.setEarnProvider(provider);

        mOptions.add(option);

        option = new OptionChooser();
        option.setTitle(getString(R.string.earn));
        option.setType(OptionChooser.TYPE.EARN);
        provider = new EarnProvider();
        provider.setName(getString(R.string.tapjoy));
        provider.setDetails(getString(R.string.earn_token_tapjoy));
        provider.setType(EarnProvider.TYPE.TAPJOY);
        provider.setResourceId(R.drawable.ic_action_tapjoy);
        option.setEarnProvider(provider);
        mOptions.add(option);
    }

    /**
     * Only the type's toString() value goes back to the caller, so the other fields of the chosen
     * entry, including its provider, are not returned.
     */
    private void setResultBack(OptionChooser option){
        Intent intent = new Intent();
        if(option.getType().equals(OptionChooser.TYPE.EARN)){


        }

        intent.putExtra("callback_type", option.getType().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
