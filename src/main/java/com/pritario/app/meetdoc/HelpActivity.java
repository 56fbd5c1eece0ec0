/*
 * Fetches help topics for the saved language and lists their titles; a tapped topic replaces the
 * list with its HTML main and sub content in a scroll view, and back first returns to the list
 * before closing. helpAry holds the full topic maps while titles backs the ArrayAdapter, and the
 * two are kept index-aligned so a list position can be used directly into helpAry.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Help topics from /api/gethelp. A tapped topic shows its HTML content in place of the list;
 * back returns to the list first.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    String TAG = "HelpActivity";
    ImageView back;
    TextView title, nodata, mainContent, subContent;
    ListView helpList;
    ScrollView contentLay;
    AVLoadingIndicatorView loading;
    /**
     * Must stay aligned index for index with titles; onItemClick relies on it.
     */
    ArrayList<HashMap<String, String>> helpAry = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        nodata = findViewById(R.id.nodata);
        helpList = findViewById(R.id.helpList);
        contentLay = findViewById(R.id.contentLay);
        mainContent = findViewById(R.id.mainContent);
        subContent = findViewById(R.id.subContent);
        loading = findViewById(R.id.loading);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.help));
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        // The adapter wraps the titles list itself, so filling titles and calling
        // notifyDataSetChanged is enough to refresh the list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        helpList.setAdapter(adapter);
        helpList.setOnItemClickListener(this);
        back.setOnClickListener(this);
        // Start state: content and empty message hidden, spinner shown until the request answers
        // either way.
        contentLay.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        getHelp();
    }

    private void getHelp() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/gethelp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "res=" + response);
                        loading.setVisibility(View.GONE);
                        // Both lists are cleared together so a repeated response replaces the
                        // topics rather than appending and breaking the alignment.
                        helpAry.clear();
                        titles.clear();
                        helpAry.addAll(new ApiParsing(HelpActivity.this).gethelp(response));
                        for (int i = 0; i < helpAry.size(); i++) {
                            titles.add(helpAry.get(i).get("title"));
                        }
                        adapter.notifyDataSetChanged();
                        // A successful but empty topic list shows the no-data message.
                        nodata.setVisibility(helpAry.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                // On failure the list stays empty and the no-data message is shown instead.
                nodata.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Topics are requested in the language stored in LangPref, "en" when none is
                // saved.
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                return params;
            }
        };
        // 20-second timeout with zero retries: the request is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes helpAry directly because titles was filled in the same order.
        HashMap<String, String> help = helpAry.get(position);
        title.setText(help.get("title"));
        // Html.fromHtml turns the server's markup into styled text.
        mainContent.setText(Html.fromHtml(help.get("main_content")));
        subContent.setText(Html.fromHtml(help.get("sub_content")));
        // The same ScrollView is reused for every topic, so it is reset to the top before showing
        // a new one.
        contentLay.scrollTo(0, 0);
        helpList.setVisibility(View.GONE);
        contentLay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Two levels: from an open topic, back restores the list and the screen title; only from
        // the list does it close.
        if (contentLay.getVisibility() == View.VISIBLE) {
            title.setText(getString(R.string.help));
            contentLay.setVisibility(View.GONE);
            helpList.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
