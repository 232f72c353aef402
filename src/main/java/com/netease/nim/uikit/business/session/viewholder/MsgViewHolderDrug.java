/*
 * Shows a recommended-medication card with one row per entry in the message's "list" array.
 * Tapping the card hands every entry's sku id to a cart adder. `inflateContentView` caches the
 * container, title and "more" view. `bindContentView` first clears what the reused holder showed
 * before, then builds the rows. It needs the context to be an `Activity`, both for the layout
 * inflater and for the cart call.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;

import org.json.JSONObject;

public class MsgViewHolderDrug extends MsgViewHolderCobraBase {

    private TextView title;
    private View more;
    private LinearLayout medications;

    public MsgViewHolderDrug(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cobra_nim_message_item_drug;
    }

    @Override
    protected void inflateContentView() {
        medications = (LinearLayout) findViewById(R.id.medications);
        title = (TextView) findViewById(R.id.title);
        more = findViewById(R.id.more);
    }

    @Override
    protected void bindContentView() {
        // Clears the rows and the click of the message this holder showed before, since holders are reused.
        medications.removeAllViews();
        findViewById(R.id.root).setOnClickListener(null);

        // Each element is a JSON object carrying at least "skuId" and "name".
        List<JSONObject> list = getArrayValue("list");
        // With an empty list or a non-Activity context the block is skipped, and the card keeps no
        // medication rows and no click.
        if (!list.isEmpty() && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            StringBuilder builder = new StringBuilder();
            for (JSONObject object : list) {
                // Ids are joined with commas and no trailing separator. For example, entries with
                // sku ids 12 and 34 give "12,34", and a single entry gives "12".
                int skuId = getIntValue(object, "skuId");
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(skuId);
                String name = getStringValue(object, "name");
                // Inflated against the container without attaching, so the row gets the
                // container's layout params. `addView` then adds it exactly once.
                View view = inflater.inflate(R.layout.cobra_nim_message_item_medication, medications, false);
                ((TextView) view.findViewById(R.id.name)).setText(name);
                medications.addView(view);
            }

            String skuIds = builder.toString();
            // Fetched at bind time and captured in the listener, so the adder present now is the
            // one used on tap.
            P2PMessageActivity.CartAdder adder = P2PMessageActivity.getCartAdder();
            if (adder != null) {
                findViewById(R.id.root).setOnClickListener(v -> adder.add(activity, skuIds));
            } else {
                // Without an adder, the card gets no click. It shows this title and hides the
                // "more" affordance instead.
                title.setText("推荐用药");
                more.setVisibility(View.GONE);
            }

        }
    }

}
