/*
 * Binds building rows from a cursor into list rows, loading each row's image from the app's assets
 * and wiring a buy button that opens BuyBuilding for that row. The same cursor is kept so a click
 * can move it back to its row and read the id, which is sent along with the angle given at
 * construction.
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
import com.obvetro.ui.BuyBuilding;

import java.io.IOException;
import java.io.InputStream;

public class BuildingCursorAdapter extends SimpleCursorAdapter{
	
	Cursor cursor;
	Context context;
	float angle;

	public BuildingCursorAdapter(Context context, float angle, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.angle = angle;
		this.cursor = c;
	}
	
	@Override
	public void setViewImage(ImageView v,String value){

		try {

			InputStream ims = context.getAssets().open("buildings/" + value);
			Drawable drawable = Drawable.createFromStream(ims,null);
			ims.close();
			v.setImageDrawable(drawable);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = super.getView(position, convertView, parent);

		Button buyHouse = (Button) row.findViewById(R.id.btBuyHouse);
	
		buyHouse.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {

			// Rows are recycled, so the listener is reset on every getView and the cursor is moved
			// at click time; column 0 is read as the row id.
			cursor.moveToPosition(position);
			final int id = cursor.getInt(0);

			Intent intent = new Intent(context, BuyBuilding.class);
			intent.putExtra("id",id);
			intent.putExtra("angle",angle);
			
			context.startActivity(intent);
		  }
		});

		return row;
        }
}
