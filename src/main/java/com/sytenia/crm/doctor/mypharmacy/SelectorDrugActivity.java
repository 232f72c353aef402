/*
 * Top-level drug category picker. onCreate requests the first-level categories and splits them by
 * setTop: entries with 1 go to a vertical list, all others to a two-column grid, and neither list
 * scrolls vertically. Both adapters bind rows through onBind, where a tap opens
 * SecondPrescriptionSearchDrugActivity for that category; the search button opens
 * PrescriptionSearchDrugActivity. Both use request code 1113 and pass addedIds along. A successful
 * result with extras is passed back to this screen's caller, and this screen then closes.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.bean.AdapterBind;
import com.sytenia.comm.bean.SelectorDrugEntity;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.crm.doctor.App;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择药品分类
 */
public class SelectorDrugActivity extends BaseActivity implements AdapterBind {
    private RecyclerView verticalRecyclerView;
    /**
     * Two-column grid for categories whose setTop is not 1.
     */
    private RecyclerView gridRecyclerView;
    /**
     * Read in onCreate after the load starts; the click listeners read this field when tapped, so
     * they still see it.
     */
    private String addedIds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_drug);
        setTitleText("选择药品");
        verticalRecyclerView = findViewById(R.id.recycler_view_linearLayout);
        gridRecyclerView = findViewById(R.id.recycler_view_gridLayout);

        loadCategories();

        addedIds = getStringExtra("addedIds");
        findViewById(R.id.search).setOnClickListener(v->{
                startActivityForResult(new Intent(this, PrescriptionSearchDrugActivity.class).putExtra("addedIds",addedIds),1113);
        });

    }
    private void loadCategories() {
        showLoading();
        // Parameters come from getApiParams of the base class; the callback runs hideLoading
        // whether or not the request succeeded.
        request("queryCategoryOneLevel", getApiParams(), (com.sytenia.comm.net.HttpClient.StringCallback) (success, msg, resultInfo) -> {
            if (success) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<SelectorDrugEntity>>() {
                }.getType();
                List<SelectorDrugEntity> linkedList = gson.fromJson(resultInfo, type);
                showDrugs(linkedList);
            } else {
                showMessage(msg, "请求失败");
            }
            hideLoading();
        });

    }

    /**
     * Example: setTop values 1, 0 and 2 put the first category in the vertical list and the other
     * two in the grid.
     */
    private void showDrugs(List<SelectorDrugEntity> drugs) {
        List<SelectorDrugEntity> horizontalDrugs = new ArrayList<>();
        List<SelectorDrugEntity> verticalDrugs = new ArrayList<>();
        for (SelectorDrugEntity drug : drugs) {
            if (drug.setTop == 1) {
                verticalDrugs.add(drug);
            } else {
                horizontalDrugs.add(drug);
            }
        }

        // Vertical scrolling is switched off for this list, so it does not scroll its own rows.
        verticalRecyclerView.setLayoutManager(new LinearLayoutManager(this){

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Adds top and bottom padding to each vertical item. showDrugs runs once per load from
        // onCreate, so decorations are not added twice.
        verticalRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The dimension resource is cast to int, dropping any fractional pixels.
                int padding= (int) getResources().getDimension(R.dimen.padding);
                outRect.top = padding;
                outRect.bottom = padding;
            }
        });
        // Two columns, with vertical scrolling switched off as for the vertical list.
        gridRecyclerView.setLayoutManager(new GridLayoutManager(this, 2){

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        verticalRecyclerView.setAdapter(new VerticalDrugAdapter(verticalDrugs));
        // Grid items get the same padding on all four sides.
        gridRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int padding= (int) getResources().getDimension(R.dimen.padding);
                outRect.left = padding;
                outRect.right = padding;
                outRect.top = padding;
                outRect.bottom = padding;
            }
        });
        gridRecyclerView.setAdapter(new HorizontalDrugAdapter(horizontalDrugs));

    }

    @Override
    public void onBind(@NonNull RecyclerView.ViewHolder holder, SelectorDrugEntity drug, int position) {
        View itemView = holder.itemView;
        itemView.setOnClickListener(v -> {
            // The category id becomes parent_category_id for the second-level screen, with its
            // name and the current addedIds.
            startActivityForResult(new Intent(this, SecondPrescriptionSearchDrugActivity.class).putExtra("parent_category_id", drug.id).putExtra("category_name", drug.name).putExtra("addedIds",addedIds), 1113);
        });
        TextView nameView = itemView.findViewById(R.id.selector_name);
        TextView descView = itemView.findViewById(R.id.selector_desc);
        ImageView imgView = itemView.findViewById(R.id.selector_img);
        // Loads the category image from drug.imageUrl into the row's image view.
        ImageLoader.loadImage(this, imgView, drug.imageUrl);
        nameView.setText(drug.name);
        descView.setText(drug.explainStr);


    }

    /**
     * Plain holder; rows look up their views in onBind on each bind.
     */
    private class DrugViewHolder extends RecyclerView.ViewHolder {
        DrugViewHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1113 and non-null extras forwards the result and
        // finishes; any other result leaves this picker open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1113) {
                if (data.getExtras() != null) {
                    setResult(resultCode, data);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter for the grid categories; it inflates with the application context from
     * App.getInstance().
     */
    private class HorizontalDrugAdapter extends RecyclerView.Adapter<DrugViewHolder> {
        private List<SelectorDrugEntity> drugs;

        HorizontalDrugAdapter(List<SelectorDrugEntity> drugs) {
            this.drugs = drugs;
        }

        @NonNull
        @Override
        public DrugViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.item_selector_drug_horizontal, parent, false);
            return new DrugViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DrugViewHolder holder, int position) {
            SelectorDrugActivity.this.onBind(holder, drugs.get(position), getItemViewType(position));
        }

        @Override
        public int getItemCount() {
            return drugs.size();
        }
    }

    /**
     * Adapter for the setTop == 1 categories, with the vertical item layout.
     */
    private class VerticalDrugAdapter extends RecyclerView.Adapter<DrugViewHolder> {
        private List<SelectorDrugEntity> drugs;

        VerticalDrugAdapter(List<SelectorDrugEntity> drugs) {
            this.drugs = drugs;
        }

        @NonNull
        @Override
        public DrugViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.item_selector_drug_vertical, parent, false);
            return new DrugViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DrugViewHolder holder, int position) {
            SelectorDrugActivity.this.onBind(holder, drugs.get(position), getItemViewType(position));
        }

        @Override
        public int getItemCount() {
            return drugs.size();
        }
    }
}
