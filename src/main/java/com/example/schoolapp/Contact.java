/*
 * Shows a contact screen whose four text views carry a web link and a mail link for each of two
 * parties. The links are made tappable so they open in a browser or mail app, and the action bar's
 * up arrow closes the screen.
 */
package com.example.schoolapp;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Contact extends Activity {
   
	/**
	 * Holds the most recent parsed HTML; each link overwrites it after it is handed to its view,
	 * so it carries nothing between views.
	 */
	Spanned Text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar bar = getActionBar(); 
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3498DB")));
		TextView textView=(TextView)findViewById(R.id.textView7); 
		Text =Html.fromHtml("<a href='http://schoolportal.example'>www.schoolportal.example</a>");
		// Without LinkMovementMethod the anchor is styled but taps do nothing; this routes clicks
		// on the link span to its http or mailto target.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Text);
		
		TextView emailtextView=(TextView)findViewById(R.id.textView9); 
		Text=Html.fromHtml("<a href=\"mailto:help@schoolportal.example\">help@schoolportal.example</a>");
		emailtextView.setMovementMethod(LinkMovementMethod.getInstance());
		emailtextView.setText(Text);
		
		TextView comwebtextView=(TextView)findViewById(R.id.textView11); 
		Text =Html.fromHtml("<a href='http://softvendor.example'>www.softvendor.example</a>");
		comwebtextView.setMovementMethod(LinkMovementMethod.getInstance());
		comwebtextView.setText(Text);
		
		TextView comemailtextView=(TextView)findViewById(R.id.textView13); 
		Text=Html.fromHtml("<a href=\"mailto:info@softvendor.example\">info@softvendor.example</a>");
		comemailtextView.setMovementMethod(LinkMovementMethod.getInstance());
		comemailtextView.setText(Text);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the action bar shows only the up arrow.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
		switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to
            // the activity that started this one.
            case android.R.id.home:
                finish();
                result=true;
                break;
           
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
	
}
