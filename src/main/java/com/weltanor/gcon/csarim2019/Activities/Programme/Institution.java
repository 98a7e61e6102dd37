/*
 * Shows one institution's details, looked up by the id passed in the launching intent. It reads
 * the record through the inherited database and fills in the name, country and web text. The info
 * text is rendered as HTML in a WebView using the bundled Ubuntu font and the theme's text colour.
 * It adds one tappable row per member that opens ParticipantActivity, and downloads the logo
 * asynchronously through the inherited client. The options menu goes back, opens navigation or
 * opens search.
 */
package com.weltanor.gcon.csarim2019.Activities.Programme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

public class Institution extends UpdateActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_institution);

		final Typeface gconIcons = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface ubuntuFont = Typeface.createFromAsset(getAssets(),  "fonts/ubuntu.ttf");
        final Typeface ubuntuItalicFont = Typeface.createFromAsset(getAssets(),"fonts/ubuntuitalic.ttf");

		String str = getResources().getString(R.string.title_activity_institution_info);
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ssb.setSpan(new CustomTypefaceSpan("", ubuntuFont), 0, ssb.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		setTitle(ssb);

		// The caller must supply idInstitution as a long extra; getLong gives 0 when that key is
		// absent.
		final Long idInstitution = getIntent().getExtras().getLong("idInstitution");

		TextView institutionName = (TextView) findViewById(R.id.instutiontName);
		TextView institutionCountry = (TextView) findViewById(R.id.institutionCountry);
		TextView institutionWeb = (TextView) findViewById(R.id.institutionWeb);
		TextView membersTitle = (TextView) findViewById(R.id.membersTitle);

		TextView abstractTitle = (TextView) findViewById(R.id.institutionAbstract);
		institutionName.setTypeface(ubuntuFont, Typeface.BOLD);
		abstractTitle.setTypeface(ubuntuFont, Typeface.BOLD);
		institutionCountry.setTypeface(ubuntuFont);
		institutionWeb.setTypeface(ubuntuFont);
		membersTitle.setTypeface(ubuntuFont, Typeface.BOLD);

		WebView abstractLabel = (WebView) findViewById(R.id.abstractText);

		com.weltanor.gcon.csarim2019.Objects.Institution institutionObj = null;
		// If the lookup fails, onCreate returns here, so the fields, members and logo are never
		// filled.
		try {
			institutionObj = database.getInstitutionById(idInstitution);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return;
		}

		institutionName.setText(institutionObj.getName());
		institutionCountry.setText(institutionObj.getCountry());
		institutionWeb.setText(institutionObj.getWeb());

		// Only info longer than one character is rendered, so empty or one-character text leaves
		// the WebView at its layout visibility.
		if(institutionObj.getInfo().length() > 1){
			abstractLabel.setVisibility(View.VISIBLE);
			abstractLabel.setBackgroundColor(Color.TRANSPARENT);
			String mimeType = "text/html";
			String encoding = "utf-8";

			// The colour mask drops the alpha byte, so a colour of 0xFF333333 is written as
			// #333333, which CSS accepts.
			String text = "<html><head><style>"
					+"@font-face {"
					+"	font-family: \"Ubuntu\";"
					+"	src: url(file:///android_asset/fonts/ubuntu.ttf) "
					+"format(\"truetype\");"
					+  "}"
					+ "body {"
					+ "	font-family: Ubuntu;"
					+ "	margin: 0px;"
					+ "	color:" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.TextDefault))
					+ "}"
					+"</style></head><body>"
					+ institutionObj.getInfo() + "</body></html>";
			abstractLabel.loadDataWithBaseURL(null, text, mimeType, encoding,null);
		}


		// One params object is shared by every member row, giving each row full width and a 20 px
		// bottom gap.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.setMargins(0, 0, 0, 20);

		// A single Intent is reused by every row; each click overwrites its idParticipant extra
		// before starting the activity.
		final Intent intentInstitution = new Intent(Institution.this, ParticipantActivity.class);



		LinearLayout membersList = (LinearLayout) findViewById(R.id.membersList);
		for (final Participant member : institutionObj.getMembers()) {
			// The members heading becomes visible only when there is at least one member.
			membersTitle.setVisibility(View.VISIBLE);
			// Reuses the day_hall_button layout: iconDay shows the letter i in the symbol font,
			// and textDay shows the member's name.
			View memberLayout = LayoutInflater.from(this).inflate(R.layout.day_hall_button,null,false);
			memberLayout.setLayoutParams(params);

			TextView memberIcon = (TextView) memberLayout.findViewById(R.id.iconDay);
			TextView memberName = (TextView) memberLayout.findViewById(R.id.textDay);

			memberIcon.setTypeface(gconIcons);
			memberName.setTypeface(ubuntuFont);

			memberIcon.setText("i");
			memberName.setText(member.getName());

			memberLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putLong("idParticipant", member.getId());
					intentInstitution.putExtras(b);
					startActivity(intentInstitution);
				}
			});

			membersList.addView(memberLayout);


		}

		// The logo is requested with the configured database name and the institution id, and the
		// handler stores the response body in a file.
		client.get("https://api.eventapp.example/legacy/getLogo.php?db="+Settings.DB+"&id="+idInstitution, new FileAsyncHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				// An empty file means there is no logo, and the ImageView is left unchanged.
				if(response.length() > 0 ) {
					ImageView image = (ImageView) findViewById(R.id.logo);
					Bitmap bitmap = null;
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					try {
						FileInputStream fis = new FileInputStream(response);
						// decodeStream returns null for data it cannot decode, and
						// setImageBitmap(null) then shows no image.
						bitmap = BitmapFactory.decodeStream(fis, null, bmOptions);
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					image.setImageBitmap(bitmap);
				}
			}

			// Failed downloads are ignored, so the logo view keeps whatever the layout gives it.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			}
		});





	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_session_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.goBack) {
			finish();
			return true;
		}else if (id == R.id.showMenu) {
			Intent i = new Intent(this,Navigation.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();

			return true;
		}else if (id == R.id.search) {
			Intent i = new Intent(this,search.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();

			return true;
		}

		// Other item ids fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
