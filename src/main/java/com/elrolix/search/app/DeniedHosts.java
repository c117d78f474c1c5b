/*
 * Sugar ORM record for table denied_hosts that holds a category, a url marked unique and an access
 * int, plus a catcount field with no column annotation. toString renders the three annotated
 * values as a JSON object.
 */
package com.elrolix.search.app;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "denied_hosts")
public class DeniedHosts extends SugarRecord {

    public int getCatcount() {
        return catcount;
    }

    public void setCatcount(int catcount) {
        this.catcount = catcount;
    }

    @Column(name = "category")
    public String category;

    public int catcount;

    @Unique
    @Column(name = "url")
    public String url;

    @Column(name = "access")
    public int access;

    public DeniedHosts() {

    }

    public DeniedHosts(String category, String url, int access) {
        this.category = category;
        this.url = url;
        this.access = access;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    /**
     * A null category or url is left out of the JSON, because put with a null value removes the
     * key, and catcount never appears. On JSONException the stack trace is printed and whatever
     * was added so far is returned.
     */
    @Override
    public String toString() {
        JSONObject item = new JSONObject();
        try {
            item.put("category", category);
            item.put("url", url);
            item.put("access", access);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item.toString();
    }
}
