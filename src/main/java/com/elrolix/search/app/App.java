/*
 * Sugar ORM record for table App that stores an activity's package, class and label, an access
 * int, and up to three from/to time windows. The windows fill from slot 1 upward. numSched counts
 * the leading complete slots, and inSched and getRemainingTime read exactly that many. deleteSched
 * keeps the slots packed by moving later slots down before saving. The icon and context are
 * transient, and the icon is loaded through PackageManager by the ResolveInfo constructor.
 */
package com.elrolix.search.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.Calendar;

@Table(name = "App")
public class App extends SugarRecord {
    @Column(name = "packagename")
    private String packagename;
    @Column(name = "classname")
    private String classname;
    @Column(name = "label")
    private String label;
    transient Context context;
    public transient Drawable icon = null;
    @Column(name = "from1")
    private Calendar from1;
    @Column(name = "from2")
    private Calendar from2;
    @Column(name = "from3")
    private Calendar from3;

    @Column(name = "access")
    private int access = 0;


    /**
     * No-argument constructor, which Sugar ORM needs to rebuild rows into objects.
     */
    public App() {
    }

    public Calendar getFrom3() {
        return this.from3;
    }

    public void setFrom3(Calendar from3) {
        this.from3 = from3;
    }

    public Calendar getTo3() {
        return this.to3;
    }

    public void setTo3(Calendar to3) {
        this.to3 = to3;
    }

    @Column(name = "to3")
    private Calendar to3;

    public Calendar getFrom1() {
        return this.from1;
    }

    public void setFrom1(Calendar date) {
        this.from1 = date;
    }

    public Calendar getTo1() {
        return this.to1;
    }

    public void setTo1(Calendar date) {
        this.to1 = date;
    }

    @Column(name = "to1")
    private Calendar to1;

    public Calendar getFrom2() {
        return this.from2;
    }

    public void setFrom2(Calendar date) {
        this.from2 = date;
    }

    public Calendar getTo2() {
        return this.to2;
    }

    public void setTo2(Calendar date) {
        this.to2 = date;
    }

    @Column(name = "to2")
    private Calendar to2;

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    /**
     * A null ResolveInfo leaves every field null, so the name and label getters return null;
     * otherwise the icon and label are loaded at construction time.
     */
    public App(PackageManager packageManager, ResolveInfo app) {
        if (app != null) {

            this.icon = app.loadIcon(packageManager);
            this.label = app.loadLabel(packageManager).toString();
            this.packagename = app.activityInfo.packageName;
            this.classname = app.activityInfo.name;
        }
    }

    public App(String packageName, String className, String label) {
        this.packagename = packageName;
        this.classname = className;
        this.label = label;
    }

    /**
     * Matches on package, class and label together, so the same activity under another label
     * counts as absent; an empty list gives false.
     */
    public static Boolean exist(App app, ArrayList<App> apps) {
        for (App a : apps) {
            if (a.getPackagename().equals(app.getPackagename()) && a.getClassname().equals(app.getClassname()) && a.getLabel().equals(app.getLabel()))
                return true;
        }
        return false;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackagename() {
        return this.packagename;
    }

    public String getClassname() {
        return this.classname;
    }

    /**
     * Gives the same text as ComponentName.toString() for these names, e.g.
     * ComponentInfo{com.x/com.x.Main}.
     */
    public String getComponentName() {
        return "ComponentInfo{" + this.packagename + "/" + this.classname + "}";
    }

    public String getFullName() {
        return this.packagename + "/" + this.classname;
    }


    /**
     * Counts only contiguous complete slots from slot 1. If slot 1 is set, slot 2 lacks to2 and
     * slot 3 is set, the result is 1; if slot 1 is unset, the result is 0 whatever the others
     * hold.
     */
    public int numSched() {

        if (from1 != null && to1 != null) {
            if (from2 != null && to2 != null) {
                if (from3 != null && to3 != null) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        } else {
            return 0;
        }

    }

    /**
     * numSched should come from numSched(), because a larger value reads unset bounds and throws.
     * Ends are inclusive: with windows 08:00-09:00 and 17:00-18:00 and now at 17:30, the result is
     * true for 2 and false for 1.
     */
    public boolean inSched(int numSched) {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, so month 1 is February; the time of day is kept while the
        // date is fixed, so the comparisons only hold against bounds stored with that same date.
        cal.set(2000, 1, 1);
        long currentMillisec = cal.getTimeInMillis();
        switch (numSched) {
            case 3:
                return (currentMillisec >= from1.getTimeInMillis() && currentMillisec <= to1.getTimeInMillis()) || (currentMillisec >= from2.getTimeInMillis() && currentMillisec <= to2.getTimeInMillis()) || (currentMillisec >= from3.getTimeInMillis() && currentMillisec <= to3.getTimeInMillis());
            case 2:
                return (currentMillisec >= from1.getTimeInMillis() && currentMillisec <= to1.getTimeInMillis()) || (currentMillisec >= from2.getTimeInMillis() && currentMillisec <= to2.getTimeInMillis());
            case 1:
                return (currentMillisec >= from1.getTimeInMillis() && currentMillisec <= to1.getTimeInMillis());
            case 0:
                return false;
        }
        return false;
    }

    /**
     * Measures from now to the end of the highest numbered slot, not of the slot containing now:
     * with to2 at 18:00, now at 17:30 and numSched 2, the result is 1800000. The difference is
     * cast to int and is negative once that end has passed.
     */
    public int getRemainingTime(int numSched) {
        Calendar cal = Calendar.getInstance();
        cal.set(2000, 1, 1);
        long currentMillisec = cal.getTimeInMillis();
        switch (numSched) {
            case 3:
                return (int) (to3.getTimeInMillis()-currentMillisec);
            case 2:
                return (int) (to2.getTimeInMillis()-currentMillisec);
            case 1:
                return (int) (to1.getTimeInMillis()-currentMillisec);
            case 0:
                return 0;
        }
        return 0;
    }

    /**
     * Clearing slot 1 moves slot 2 into 1 and then slot 3 into 2; this order keeps the packed
     * layout that numSched relies on. Each shift saves, and numbers outside 1 to 3 change nothing
     * and do not save.
     */
    public void deleteSched(int schedNumber) {
        switch (schedNumber) {
            case 1:
                this.setFrom1(null);
                this.setTo1(null);
                this.shiftSched(2);
                this.shiftSched(3);
                break;
            case 2:
                this.setFrom2(null);
                this.setTo2(null);
                this.shiftSched(3);
                break;
            case 3:
                this.setFrom3(null);
                this.setTo3(null);
                this.save();
                break;
        }
    }

    /**
     * Copies slot schedNumber into slot schedNumber-1 only when both its ends are set. The source
     * slot is cleared either way, and the record is then saved.
     */
    private void shiftSched(int schedNumber) {
        switch (schedNumber) {
            case 2:
                if (from2 != null && to2 != null) {
                    from1 = from2;
                    to1 = to2;
                }
                this.from2 = null;
                this.to2 = null;
                break;
            case 3:
                if (from3 != null && to3 != null) {
                    from2 = from3;
                    to2 = to3;
                }
                this.from3 = null;
                this.to3 = null;
                break;
        }
        this.save();
    }
}
