/*
 * Binds a cursor of plants to list rows, and each row's buy button opens the BuyPlant screen.
 * SimpleCursorAdapter fills the mapped views and calls setViewImage for image views. Here that
 * method loads the asset file named by the column value from the plants folder. The angle given at
 * construction goes unchanged into every buy intent.
 */
package com.obvetro.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.obvetro.cuteplanet.R;
import com.obvetro.ui.BuyPlant;

import java.io.IOException;
import java.io.InputStream;

/**
 * PlantListAdapter loads buy plant list
 * <p/>
 * Loads plant images from assets/plants into the row image views
 */
public class PlantListAdapter extends SimpleCursorAdapter{

    Context context;
    float angle;

    public PlantListAdapter(Context context, float angle, int layout, Cursor cursor, String[] from, int[] to ) {
        super(context, layout, cursor, from, to);
        this.context = context;
        this.angle = angle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = super.getView(position, convertView, parent);

        Button buyButton = (Button) v.findViewById(R.id.btBuyPlant);
        // A new listener is set on every call and replaces any left on a recycled row view, so the
        // button uses this row's position.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BuyPlant.class);
                // Ids count from one, so the first row (position 0) sends id 1.
                intent.putExtra("id", position + 1);
                intent.putExtra("angle", angle);
                context.startActivity(intent);
            }
        });

        return(v);
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        try {
            // A value of "rose.png" opens "plants/rose.png". If opening fails, the trace is
            // printed and the view keeps its current image.
            InputStream ims = context.getAssets().open("plants/" + value);
            v.setImageDrawable(
                    Drawable.createFromStream(ims, null));
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
