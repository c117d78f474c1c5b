/*
 * Adds a denied host from a category and URL the user types in. The URL must match the pattern and
 * is reduced to a host key by removing the scheme and path, and the first label when there are
 * three or more. The entry is saved with access 0 only if no row already has that key; after
 * saving, the hosts list is refreshed and the screen closes.
 */
package com.elrolix.search.demoservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrolix.search.app.DeniedHosts;
import com.elrolix.search.app.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostActivity extends AppCompatActivity {


    EditText catName;
    EditText urlName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        catName = findViewById(R.id.category_id);
        urlName = findViewById(R.id.url_id);
    }

    public void addHostButton(View view) {
        String u = urlName.getText().toString();
        if(catName.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.cannot_add_with_empty_category), Toast.LENGTH_SHORT).show();
        }
        else if(u.equals("")) {
            Toast.makeText(this, getString(R.string.cannot_add_with_empty_url), Toast.LENGTH_SHORT).show();
        }
        else {
            // Same pattern as EditHostActivity, so a URL added here can later be found and edited
            // there.
            Pattern p = Pattern.compile("^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$", Pattern.MULTILINE);
            Matcher m = p.matcher(u);
            if(m.matches()){
                u = m.group(0);
                String r = "";
                u = u.replaceAll("https:\\/\\/", "").replaceAll("http:\\/\\/", "").replaceAll("\\/(.*)", "");
                String[] s = u.split("\\.");
                // Example: "m.example.org/page" becomes "example.org", while "example.org" is kept
                // as it is.
                if(s.length >= 3) {
                    for (int i = 1; i < s.length - 1; i++) {
                        r += s[i] + ".";
                    }
                    r += s[s.length - 1];
                }
                else
                    r = u;

                List<DeniedHosts> deniedhostslist = DeniedHosts.find(DeniedHosts.class,"url=?",r);
                if(deniedhostslist.size() == 0) {
                    // New hosts start with access 0, which EditHostActivity shows as "no".
                    DeniedHosts d = new DeniedHosts(catName.getText().toString(), r, 0);
                    d.save();
                    Toast.makeText(this, getString(R.string.url) + " " + r + " " + getString(R.string.added_to_denied_list_successfully), Toast.LENGTH_SHORT).show();
                    HostsFragment.updateList(getApplicationContext());
                    finish();
                }
                else {
                    Toast.makeText(this, getString(R.string.url_already_exists), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(this, getString(R.string.url_format_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
