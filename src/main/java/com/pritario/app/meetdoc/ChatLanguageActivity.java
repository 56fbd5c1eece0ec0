/*
 * Lets the user pick a chat translation language from a list fetched over the network. onCreate
 * wires the views, attaches RecyclerViewAdapter to the still-empty languagearray and starts
 * GetTranslateLanguages. That task shows a blocking progress dialog, posts to the languages
 * endpoint in the background, appends a "none" entry followed by one map per returned language,
 * then dismisses the dialog and refreshes the adapter. Tapping a row stores its language code in
 * the "chat_language" preference and in ConversationActivity.chatlanguageStr, sets RESULT_OK and
 * finishes. The saved preference decides which row is drawn as checked when rows are bound.
 */
package com.pritario.app.meetdoc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatLanguageActivity extends BaseActivity implements View.OnClickListener {


    ProgressDialog pd;
    ImageView back;
    TextView title,apply;
    private SharedPreferences pref;
    SwipeRefreshLayout swipeLayout;
    EditText searchEdit;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    RelativeLayout englishLay,frenchLay,arabicLay;

    /**
     * Shared by the background task that fills it and the adapter that reads it. Each map has
     * "language" (the code saved on selection) and "name" (the label shown).
     */
    public ArrayList<HashMap<String, String>> languagearray = new ArrayList<>();
    /**
     * Read from the "wayType" extra; it is null when the extra is missing.
     */
    String waytype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.language));
        searchEdit.setVisibility(View.GONE);
        apply.setVisibility(View.GONE);

        // This is the same preference file the row click writes "chat_language" to, so bound rows
        // see the saved choice.
        pref = getSharedPreferences("MeetDocPref", MODE_PRIVATE);


        // Disabling the swipe layout means pull-to-refresh never triggers.
        swipeLayout.setEnabled(false);
        if (MeetDocApplication.isRTL(ChatLanguageActivity.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        waytype =getIntent().getStringExtra("wayType");

        // The adapter holds the same list object that GetTranslateLanguages appends to.
        // onPostExecute later calls notifyDataSetChanged so the new rows appear.
        adapter = new RecyclerViewAdapter(ChatLanguageActivity.this, languagearray);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // The user cannot dismiss the dialog while the languages load; only onPostExecute closes
        // it.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.please_wait));
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // Tints the progress dialog's indicator with the primary color on devices up to Lollipop.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            final Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.primary),
                    PorterDuff.Mode.SRC_IN);
            pd.setIndeterminateDrawable(drawable);
        }


        back.setOnClickListener(this);
        // The apply button is hidden above. If it is made visible, a tap finishes with RESULT_OK
        // and no result intent.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ChatLanguageActivity.this.setResult(RESULT_OK);
                 ChatLanguageActivity.this.finish();
            }
        });

        // Started last, after the adapter and dialog exist, because the task shows pd and
        // refreshes the adapter.
        new GetTranslateLanguages().execute();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back arrow goes through onBackPressed, so the activity closes without
                // setting a result here and the caller gets the default RESULT_CANCELED.
                onBackPressed();
                break;
        }
    }


    // Builds a JSON array of the loaded language entries
    private String getlanguage() {
        // Returns the JSON text, which is "[]" for an empty list, or the empty string if building
        // throws.
        String mylang = "";
        try {
            JSONArray myLanguage = new JSONArray();
            JSONObject obj;
            for (int i = 0; i < languagearray.size(); i++) {
                obj = new JSONObject();
                // Each entry becomes an object whose "name" key holds that row's whole map.
                obj.put("name", languagearray.get(i));
                myLanguage.put(obj);
            }
            mylang = myLanguage.toString();
            Logger.v("LANGUAGE ARRY", "  ..------->" + mylang);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mylang;
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        private ArrayList<HashMap<String, String>> Items;
        Context context;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {

            if (baseHolder instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) baseHolder;

                // The row label comes from the map's "name"; the "language" code is what gets
                // compared and saved.
                final String Name = Items.get(position).get("name");
                holder.text.setText(Name);
                // When the preference was never set it defaults to "none", which matches the
                // leading "none" entry, so that row is checked by default. For example, a saved
                // "fr" checks only the row whose language is "fr", compared case-insensitively.
                if (pref.getString("chat_language", "none").equalsIgnoreCase(Items.get(position).get("language"))) {
                    holder.checkBox.setChecked(true);
                    // The chk tag string mirrors the checked state, so the click handler can flip
                    // the icon without reading the CheckBox.
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.primary_checkbox);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }

                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The click uses the position captured at bind time to pick the map whose
                        // language is saved.
                        map = Items.get(position);
                        if (holder.chk.getTag().equals("false")) {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                        } else if (holder.chk.getTag().equals("true")) {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                        }
                        SharedPreferences.Editor editr = context.getSharedPreferences("MeetDocPref", MODE_PRIVATE).edit();
                        // The chosen code is written both to the static
                        // ConversationActivity.chatlanguageStr and to the stored preference.
                        ConversationActivity.chatlanguageStr = map.get("language");
                        editr.putString("chat_language",map.get("language"));
                        editr.commit(); editr.apply();

                        Intent intent=new Intent();
                        // Finishing right after saving returns RESULT_OK with an empty intent. The
                        // caller must read the choice from the preference or the static field.
                        ChatLanguageActivity.this.setResult(RESULT_OK, intent);
                        ChatLanguageActivity.this.finish();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk = (ImageView) view.findViewById(R.id.chk);
                listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        // The row is removed only for a valid position, but notifyDataSetChanged
                        // runs either way.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitleSearch, pageTitle;

            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = (TextView) view.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) view.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }
    }



    private class GetTranslateLanguages extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only if it is not already showing, so it never appears twice.
            if (pd!=null && !pd.isShowing())
                pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StringBuilder url = null;
            // The request URL is the languages endpoint with the key appended as a query
            // parameter.
            url = new StringBuilder("https://translation.googleapis.com/language/translate/v2/languages").append("?key=");
            url.append("YOUR_GOOGLE_TRANSLATE_API_KEY");
            try {
                URL object = new URL(url.toString());
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                // setDoOutput with POST sends the JSON body written below. The connect and read
                // steps each time out after 10 seconds.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setUseCaches (false);
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Content-Type", "application/json");
                JSONObject cred = new JSONObject();
                // The body sets target to "en" to ask for language names in English.
                cred.put("target","en");
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(cred.toString());
                wr.close();
                // Only HTTP 200 is parsed. Any other status adds nothing, so the list stays empty
                // and the screen shows no rows.
                if (con.getResponseCode() == 200){
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    // The expected shape is an object whose "data" holds a "languages" array,
                    // where each item has "language" and "name" strings.
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("languages");
                    // Once the response parses, a "none" entry goes first. Selecting it saves
                    // "none", which also matches the preference default.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("language", "none");
                    map.put("name", "none");
                    languagearray.add(map);
                    // If an item lacks a key, getString throws and the loop stops. Any entries
                    // added before it stay in the list.
                    for (int i = 0;i < jsonArray.length(); i++){
                        map = new HashMap<String, String>();
                        map.put("language",jsonArray.getJSONObject(i).getString("language"));
                        map.put("name",jsonArray.getJSONObject(i).getString("name"));
                        languagearray.add(map);
                    }
                    String str = "-"+jsonArray;
                    Log.e("languageStr",str);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd!=null && pd.isShowing())
                pd.dismiss();
            // onPostExecute runs on the main thread, so refreshing the adapter here makes the
            // appended rows visible.
            adapter.notifyDataSetChanged();
        }
    }

}
