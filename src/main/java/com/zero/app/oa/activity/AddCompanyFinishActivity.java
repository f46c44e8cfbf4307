/*
 * Confirmation screen that shows the saved company's name and a level image based on its summed
 * rating. It sets RESULT_OK at once, so the calling screen sees success whether the user taps OK
 * or goes back.
 */
package com.zero.app.oa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.widget.ActionBar;

public class AddCompanyFinishActivity extends NeedLoginBaseActivity {
	private ActionBar actionBar;
	
	private Company company;
	
	private View okBtn;
	
	private TextView companyNameTv;
	private ImageView levelIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_company_finish_activity);
		
		company = (Company)getIntent().getSerializableExtra("data");
		
		actionBar = (ActionBar)findViewById(R.id.action_bar);
		
		actionBar.setTitle(getString(R.string.add_finish_title));
		
		// Set during creation so the caller gets RESULT_OK however this screen is closed.
		setResult(Activity.RESULT_OK);
		
		okBtn = findViewById(R.id.okBtn);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddCompanyFinishActivity.this.finish();
			}
		});
		
		companyNameTv = (TextView)findViewById(R.id.company_name);
		companyNameTv.setText(company.name);
		
		levelIv = (ImageView)findViewById(R.id.level);
		// Company.getLevel turns the summed level into the drawable resource that is shown.
		levelIv.setImageResource(Company.getLevel(company.level));
	}
}
