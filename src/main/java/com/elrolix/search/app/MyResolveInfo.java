/*
 * ResolveInfo whose equality depends only on activityInfo.equals; any object that is not a
 * ResolveInfo is unequal.
 */
package com.elrolix.search.app;

import android.content.pm.ResolveInfo;

public class MyResolveInfo extends ResolveInfo {
    @Override
    public boolean equals(Object object) {
        if (object instanceof ResolveInfo) {
            ResolveInfo app = (ResolveInfo) object;
            return this.activityInfo.equals(app.activityInfo);
        }
        return false;
    }
}
