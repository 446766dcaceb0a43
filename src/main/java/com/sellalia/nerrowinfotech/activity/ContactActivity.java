/*
 * Lists stored phone and email entries from a local SQLite table and lets the user post a feedback
 * message to a server. onCreate sets up the toolbar and a progress snackbar, fills both lists from
 * the contacts table, and wires the send button to sendfeed. sendfeed posts the text with Volley,
 * and its success listener reads a check flag from the JSON reply. The snackbar bar is built in
 * onCreate and shown and dismissed in sendfeed, so onCreate must run before any send.
 */
package com.sellalia.nerrowinfotech.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.other.Constant;
import com.sellalia.nerrowinfotech.other.Method;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity
{
    LinearLayout phonel, emaill, phll, emll;
    Cursor ph, em;
    SQLiteDatabase db;
    Toolbar toolbar;
    EditText feedtxt;
    Button btnfeed;
    RequestQueue queue;
    Snackbar bar;
    RelativeLayout rl;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Method.ShowInterstitialAds(this);
        // Opens or creates the private database vestige; the queries below expect a contacts table
        // whose second column holds the text to display.
        db =openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
        phonel = findViewById(R.id.phonell);
        emaill = findViewById(R.id.emailll);
        phll   = findViewById(R.id.phll);
        emll   = findViewById(R.id.emll);
        feedtxt= findViewById(R.id.feedtext);
        btnfeed = findViewById(R.id.feedbtn);
        rl = findViewById(R.id.contact_rl);
        queue = Volley.newRequestQueue(this);
        toolbar = findViewById(R.id.contact_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // Progress snackbar: a spinner is added next to the snackbar text
        bar = Snackbar.make(rl, "Sending Feedback", Snackbar.LENGTH_INDEFINITE);
        // The parent of snackbar_text is the snackbar's content row, so the ProgressBar added here
        // sits after the message text; LENGTH_INDEFINITE keeps it visible until sendfeed dismisses
        // it.
        ViewGroup group = (ViewGroup) bar.getView().findViewById(R.id.snackbar_text).getParent();
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 5, 20, 5);
        group.addView(progressBar);
        bar.setActionTextColor(Color.RED);
        TextView te = bar.getView().findViewById(R.id.snackbar_text);
        te.setTextColor(Color.YELLOW);

        // Rows with ctype 0 fill phonel and rows with ctype 1 fill emaill, and column 1 of each
        // row becomes one TextView.
        ph =db.rawQuery("select * from contacts where ctype=0",null);
        em =db.rawQuery("select * from contacts where ctype=1",null);
        // moveToFirst is false on an empty result, so a section with no rows is hidden entirely
        // instead of showing an empty list.
        if (ph.moveToFirst())
        {
            phll.setVisibility(View.VISIBLE);
            // Clears any children already in the container so that only database rows are listed.
            phonel.removeAllViews();
            do
            {
                TextView tv =new TextView(this);
                tv.setTextSize(16);
                tv.setText(ph.getString(1));
                phonel.addView(tv);
            }while (ph.moveToNext());
        }
        else
        {
            phll.setVisibility(View.GONE);
        }
        // Closed right after its rows are turned into views, since nothing reads it later.
        ph.close();
        if (em.moveToFirst())
        {
            emll.setVisibility(View.VISIBLE);
            emaill.removeAllViews();
            do
            {
                TextView tv1 =new TextView(this);
                tv1.setTextSize(16);
                tv1.setText(em.getString(1));
                emaill.addView(tv1);
            }while (em.moveToNext());
        }
        else
        {
            emll.setVisibility(View.GONE);
        }
        em.close();
        btnfeed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an exactly empty text is rejected; a message made of spaces passes and is
                // sent.
                if (feedtxt.getText().toString().equalsIgnoreCase(""))
                {
                    feedtxt.setError("Plz Enter Something");
                }
                else
                {
                    sendfeed(feedtxt.getText().toString());
                }
            }
        });
    }
    /**
     * Shows the progress snackbar and queues one POST to Constant.feedlink carrying data; the
     * listeners below handle the reply asynchronously, so this method returns before the server
     * answers.
     */
    public void sendfeed(final String data)
    {
        bar.show();
        StringRequest st=new StringRequest(Request.Method.POST, Constant.feedlink, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (response!=null)
                {
                    try
                    {
                        // bar is dismissed before parsing, so a parse failure still hides it.
                        bar.dismiss();
                        // Expects a reply like {"feedbacks":[{"check":1}]}: a check of 1 clears
                        // the input and reports success, any other integer reports failure, and a
                        // missing key or malformed JSON falls to the catch below, which shows the
                        // exception text.
                        JSONObject object=new JSONObject(response);
                        JSONArray array=object.getJSONArray("feedbacks");
                        JSONObject ob=array.getJSONObject(0);
                        int checkm=ob.getInt("check");
                        if (checkm==1)
                        {
                            feedtxt.setText("");
                            TastyToast.makeText(getApplicationContext(),"Feedback Given Successfully", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                        }
                        else
                        {
                            TastyToast.makeText(getApplicationContext(),"Feedback Given Failed", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        }
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or HTTP error the error text appears in an indefinite snackbar
                // whose RETRY action resends the same captured data, showing bar again and queuing
                // a fresh request.
                final Snackbar snackbar1=Snackbar.make(rl, error.toString(), Snackbar.LENGTH_INDEFINITE);
                snackbar1.setAction("RETRY", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendfeed(data);
                    }
                });
                snackbar1.setActionTextColor(Color.RED);
                TextView text = snackbar1.getView().findViewById(R.id.snackbar_text);
                text.setTextColor(Color.YELLOW);
                snackbar1.show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String,String> p=new HashMap<>();
                p.put("message",data);
                return p;
            }
        };
        // The request runs on the queue created in onCreate; adding it is what starts the send.
        queue.add(st);
    }
}
