/*
 * Looks up a stored denied host by URL, then edits its category and access or deletes it. search
 * has to run first: it reduces the typed URL to a host key, loads the first matching row into
 * deniedhost and reveals the edit fields, and edit writes to that row. edit and delete check the
 * typed URL against the same pattern, reduce it the same way, then refresh the hosts list through
 * HostsFragment.updateList and close the screen. Rows in the "adult" category can be neither
 * edited nor deleted.
 */
package com.elrolix.search.demoservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolix.search.app.DeniedHosts;
import com.elrolix.search.app.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditHostActivity extends AppCompatActivity {
    EditText category;
    EditText url;
    Button edit;
    Button delete;
    Button search;
    RadioGroup access;
    TextView accessText;
    /**
     * Filled by search with the row that edit later changes and saves.
     */
    DeniedHosts deniedhost = null;
    RadioButton yes;
    RadioButton no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_host);

        url = findViewById(R.id.url);
        category = findViewById(R.id.category);
        access = findViewById(R.id.access);
        accessText = findViewById(R.id.accessText);
        edit = findViewById(R.id.edit);
        search = findViewById(R.id.searchUrl);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
    }

    public void search(View view){
        String u = url.getText().toString();
        if(u.equals("")){
            Toast.makeText(this, getString(R.string.empty_url), Toast.LENGTH_SHORT).show();

        }
        else {
            u = u.replaceAll("https:\\/\\/", "").replaceAll("http:\\/\\/", "").replaceAll("\\/(.*)", "");
            String[] s = u.split("\\.");
            if(s.length >= 3){
                u = "";
                for(int i = 1; i < s.length - 1 ; i++){
                    u += s[i] + ".";
                }
                u += s[s.length - 1];
            }
            // Unlike edit and delete, no pattern check is done here, so any non-empty text is
            // looked up. Only the first of several matches is used.
            List<DeniedHosts> deniedHosts = DeniedHosts.find(DeniedHosts.class,"url=?",u);
            if(deniedHosts.size() == 0){
                Toast.makeText(this, getString(R.string.url_doesnt_exist), Toast.LENGTH_SHORT).show();
            }
            else {
                deniedhost = deniedHosts.get(0);
                // For "adult" rows the edit fields stay hidden, so edit has no row to write to.
                if(deniedhost.getCategory().equals("adult")){
                    Toast.makeText(this, getString(R.string.cannot_edit_this_category), Toast.LENGTH_SHORT).show();
                } else {
                    accessText.setVisibility(View.VISIBLE);
                    category.setVisibility(View.VISIBLE);
                    accessText.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                    access.setVisibility(View.VISIBLE);

                    category.setText(deniedhost.getCategory());
                    // Access 0 checks "no"; any other value checks "yes".
                    if(deniedhost.access == 0) no.setChecked(true);
                    else yes.setChecked(true);
                }
            }
        }
    }

    public void edit(View view){
        String r = url.getText().toString();
        if(category.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.cannot_add_with_empty_category), Toast.LENGTH_SHORT).show();
        }
        else if(r.equals("")) {
            Toast.makeText(this, getString(R.string.cannot_add_with_empty_url), Toast.LENGTH_SHORT).show();
        }
        else {
            Pattern p = Pattern.compile("^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$", Pattern.MULTILINE);
            Matcher m = p.matcher(r);
            if(m.matches()){
                // With matches(), group 0 is the whole input, so r is unchanged.
                r = m.group(0);
                String u = "";
                r = r.replaceAll("https:\\/\\/", "").replaceAll("http:\\/\\/", "").replaceAll("\\/(.*)", "");
                String[] s = r.split("\\.");
                if(s.length >= 3) {
                    for (int i = 1; i < s.length - 1; i++) {
                        u += s[i] + ".";
                    }
                    u += s[s.length - 1];
                }
                else
                    u = r;
                // The reduced URL replaces the stored one, so editing the text moves the row to a
                // new key.
                deniedhost.setUrl(u);
                deniedhost.setCategory(category.getText().toString());
                if(yes.isChecked()) deniedhost.setAccess(1);
                else deniedhost.setAccess(0);
                deniedhost.save();
                Toast.makeText(this, getString(R.string.url) + " " + u + getString(R.string.edited_successfully), Toast.LENGTH_SHORT).show();
                HostsFragment.updateList(getApplicationContext());
                finish();
            }
            else {
                Toast.makeText(this, getString(R.string.url_format_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes every row with the normalised URL unless one of them is "adult"; input that does not
     * match the pattern is ignored without a message.
     */
    public void delete(View view){
        String r = url.getText().toString();
        Pattern p = Pattern.compile("^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$", Pattern.MULTILINE);
        Matcher m = p.matcher(r);
        if(m.matches()){
            r = m.group(0);
            String u = "";
            r = r.replaceAll("https:\\/\\/", "").replaceAll("http:\\/\\/", "").replaceAll("\\/(.*)", "");
            String[] s = r.split("\\.");
            if(s.length >= 3) {
                for (int i = 1; i < s.length - 1; i++) {
                    u += s[i] + ".";
                }
                u += s[s.length - 1];
            }
            else
                u = r;
            if(DeniedHosts.count(DeniedHosts.class,"url=? and category=?",new String[]{u,"adult"}) > 0){
                Toast.makeText(this, getString(R.string.cannot_edit_this_category), Toast.LENGTH_SHORT).show();
                return;
            }
            // Removes every row with this key, not only the one search found.
            DeniedHosts.deleteAll(DeniedHosts.class,"url=?",u);
            HostsFragment.updateList(getApplicationContext());
            finish();
        }
    }
}
