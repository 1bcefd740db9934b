/*
 * Shows a merchant's deals as cards in a RecyclerView and lets the user switch each deal on or
 * off, edit it, or preview it. Binding fills each card from the CardItem list and from the stored
 * user title and image. Turning a switch posts the new status, using the card's position as the
 * request tag. finished() reads that tag back and flips the matching item's status when the server
 * answers 200. The ProgressDialog field is shared between the start of a request and finished(),
 * and the after listener is called after every answer, whether it succeeded or not.
 */
package com.apps.peachstudio.kachingmerchant.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Activity.EditDeal;
import com.apps.peachstudio.kachingmerchant.Activity.Preview1;
import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Db.User;
import com.apps.peachstudio.kachingmerchant.Item.CardItem;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> implements ConnectionFinished {

    /**
     * Callback the adapter fires after each status request returns, whatever the result.
     */
    public interface after
    {
        void update();
    }

    /**
     * Assigned when a status request starts and dismissed in finished(); each new request replaces
     * the previous dialog.
     */
    private ProgressDialog progressDialog;
    private ArrayList<CardItem> cardItems;
    Context context;
    after updateListener;
    FragmentManager fragmentManager;

    @Override
    public void finished(Resp resp) {
        progressDialog.dismiss();
        // a change the server did not take: the switch shows again what the deal holds
        if (resp.getResponse() != 200)
            notifyDataSetChanged();
        else if (cardItems.get(Integer.parseInt(resp.getType())).getStatus().equals("1"))
            cardItems.get(Integer.parseInt(resp.getType())).setStatus("0");
        else
            cardItems.get(Integer.parseInt(resp.getType())).setStatus("1");
        // Called for every answer, including failures, so the host can refresh.
        updateListener.update();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        public TextView title;
        public TextView descr;
        LinearLayout editdeal;
        Button preview;
        public TextView onbar;
        SwitchCompat aSwitch;
        ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            title = (TextView) v.findViewById(R.id.textView28);
            descr = (TextView) v.findViewById(R.id.textView29);
            editdeal = (LinearLayout) v.findViewById(R.id.butedit);
            preview = (Button) v.findViewById(R.id.button10);
            onbar = (TextView) v.findViewById(R.id.textView31);
            aSwitch = (SwitchCompat) v.findViewById(R.id.switch1);
            imageView = (ImageView) v.findViewById(R.id.imageView18);
        }
    }

    public Adapter(after listener, ArrayList<CardItem> Items, Context context, FragmentManager fragmentManager) {

        cardItems = Items;
        this.context=context;
        this.updateListener = listener;
        this.fragmentManager = fragmentManager;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position,
        // and onCreateViewHolder can give position 0 a different layout.
        return position;
    }

    @Override
    public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Position 0 inflates carditem1; every other position inflates carditem.
        if (viewType==0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.carditem1, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.carditem, parent, false);
        }

        Adapter.ViewHolder vh = new Adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final Adapter.ViewHolder holder, final int position) {
        // Every card shows the same stored user title as its heading, and the deal's own title
        // goes into descr.
        holder.title.setText(User.getTitle(context));
        holder.descr.setText(cardItems.get(position).getTitle());
        holder.cardView.setPreventCornerOverlap(false);
        String url = User.getImage(context);
        // Picasso is only called when a non-empty image URL is stored.
        if (url!=null && url.length()>0)
            Picasso.with(context).load(url).into(holder.imageView);
        // The listener is removed before setChecked, so restoring the saved status during binding
        // does not send a server request.
        holder.aSwitch.setOnCheckedChangeListener(null);
        // Status "1" means on; any other value shows the switch off and hides onbar.
        if (cardItems.get(position).getStatus().equals("1"))
        {
            holder.aSwitch.setChecked(true);
            holder.onbar.setVisibility(View.VISIBLE);
        }
        else {
            holder.aSwitch.setChecked(false);
            holder.onbar.setVisibility(View.GONE);
        }

        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // onbar follows the switch at once, before the server answers; a refused change is
                // undone by notifyDataSetChanged in finished().
                if (b)
                    holder.onbar.setVisibility(View.VISIBLE);
                else
                    holder.onbar.setVisibility(View.INVISIBLE);
                // Builds the form fields api_key, store_id, offer_id and status, with status "1"
                // for on and "0" for off.
                ArrayList<ConnectionItem> connectionItems = new ArrayList<>();
                connectionItems.add(new ConnectionItem("api_key", Data.getToken(context), ""));
                connectionItems.add(new ConnectionItem("store_id", Data.getId(context), ""));
                connectionItems.add(new ConnectionItem("offer_id", cardItems.get(position).getId(), ""));
                if (b)
                    connectionItems.add(new ConnectionItem("status", "1", ""));
                else
                    connectionItems.add(new ConnectionItem("status", "0", ""));
                // The position string is the tag that comes back to finished() through
                // Resp.getType().
                HttpPostRequest httpPostRequest = new HttpPostRequest(Adapter.this, connectionItems, "" + position);
                // Without a connection no request is sent and no dialog is shown, so the switch
                // stays where the user moved it.
                if (Connect.isinternet(context)) {
                    httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/edit/offer");
                    // The dialog is assigned in this same main-thread call, so it exists before
                    // finished() runs on the main thread and dismisses it.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading..");
                    progressDialog.show();
                } else
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });

        holder.editdeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the deal's id, title, description and dates to EditDeal.
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
                Intent intent = new Intent(context, EditDeal.class);
                intent.putExtra("id",cardItems.get(position).getId());
                intent.putExtra("title",cardItems.get(position).getTitle());
                intent.putExtra("descr",cardItems.get(position).getDescr());
                intent.putExtra("startdate",cardItems.get(position).getStartdate());
                intent.putExtra("enddate",cardItems.get(position).getEnddate());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview dialog gets the title, the description as "fineprint", and the end
                // date.
                Bundle b=new Bundle();
                b.putString("title",cardItems.get(position).getTitle());
                b.putString("fineprint",cardItems.get(position).getDescr());
                b.putString("enddate",cardItems.get(position).getEnddate());
                Preview1 p=new Preview1();
                p.setArguments(b);
                p.show(fragmentManager,"dd");
            }
        });
    }

    @Override
    public int getItemCount() {
        return cardItems.size();
    }
}
