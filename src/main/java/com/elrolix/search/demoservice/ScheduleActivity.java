/*
 * Edits up to three daily time windows for one app record, chosen by the package, class name and
 * label passed in the launching intent. onCreate binds the views and fills them from storage
 * through initializeSchedulesFromDB. It then wires listeners so each field opens showTimePicker.
 * That method presets a TimePickerDialog and, when the user picks a time, checks it with
 * isDateValid (which relies on isEarlier), writes it through saveToDB and shows it as "HH:mm"
 * text. The text in the six fields is the shared state every check reads. Picked times all carry
 * the fixed date 2000, month index 1, day 1, so only hour and minute take part in comparisons.
 */
package com.elrolix.search.demoservice;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elrolix.search.app.App;
import com.elrolix.search.app.R;

import java.sql.Time;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Slot one's layout is never hidden here. Slots two and three are shown by the add button or by a
 * stored end time, and are hidden when no end is stored.
 */
public class ScheduleActivity extends AppCompatActivity {

    FloatingActionButton addSched;
    /**
     * Rows for schedules two and three. Their visibility records how many slots are open and
     * decides which branch the add button takes.
     */
    LinearLayout schedOneLayout,schedTwoLayout,schedThreeLayout;
    /**
     * Each field holds a time as "HH:mm" text or is empty. isDateValid and the add button read
     * this text, not the Calendar fields.
     */
    EditText fromOne,toOne,fromTwo,toTwo,fromThree,toThree;
    ImageView deleteOne,deleteTwo,deleteThree;
    /**
     * Identity of the app record being edited, copied from the intent in onCreate.
     */
    String packageName,className,label;
    /**
     * Last Calendar loaded from storage or picked for each slot. Picked values carry the fixed
     * date 2000, month index 1, day 1.
     */
    Calendar fromOneTime,toOneTime,fromTwoTime,toTwoTime,fromThreeTime,toThreeTime;
    /**
     * Order matters here: initializeSchedulesFromDB runs before the listeners are wired. Whether
     * each end field gets a picker or a warning toast is decided once, from the start text just
     * loaded. An end field left with the toast listener is rebound later by setClickListener once
     * its start time is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // getStringExtra returns null when an extra is missing, and every query below calls
        // replaceAll on these strings, so the intent must carry all three.
        packageName = getIntent().getStringExtra("apppackage");
        className = getIntent().getStringExtra("appclassname");
        label = getIntent().getStringExtra("applabel");
        addSched = findViewById(R.id.add_schedual);
        schedOneLayout = findViewById(R.id.scheduale_one_layout);
        fromOne = findViewById(R.id.from_one);
        toOne = findViewById(R.id.to_one);
        deleteOne = findViewById(R.id.delete1);
        schedTwoLayout = findViewById(R.id.scheduale_two_layout);
        fromTwo = findViewById(R.id.from_two);
        toTwo = findViewById(R.id.to_two);
        deleteTwo = findViewById(R.id.delete2);
        schedThreeLayout = findViewById(R.id.scheduale_three_layout);
        fromThree = findViewById(R.id.from_three);
        toThree = findViewById(R.id.to_three);
        deleteThree = findViewById(R.id.delete3);
        initializeSchedulesFromDB();
        // Start fields always open their picker; only the end fields depend on the loaded state.
        fromOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker("fromOne",fromOne);

            }
        });
        // Example: with no stored end for slot one, loading empties fromOne, so tapping toOne only
        // shows the set-from-first toast.
        if (!fromOne.getText().toString().equals("")) {
            toOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker("toOne",toOne);
                }
            });
        }else {
            toOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ScheduleActivity.this, getString(R.string.set_from_time_first), Toast.LENGTH_SHORT).show();
                }
            });
        }
        fromTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker("fromTwo",fromTwo);

            }
        });
        if (!fromTwo.getText().toString().equals("")) {
            toTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker("toTwo",toTwo);
                }
            });
        }else {
            toTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ScheduleActivity.this, getString(R.string.set_from_time_first), Toast.LENGTH_SHORT).show();
                }
            });
        }
        fromThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker("fromThree",fromThree);

            }
        });
        if (!fromThree.getText().toString().equals("")) {
            toThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker("toThree",toThree);
                }
            });
        }else {
            toThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ScheduleActivity.this, getString(R.string.set_from_time_first), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Opens the next hidden slot only when the last open one has both times, so slots open in
        // order one, two, three. Any state with slot two hidden, whatever slot three shows, takes
        // the last branch.
        addSched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schedTwoLayout.getVisibility() == View.VISIBLE && schedThreeLayout.getVisibility() == View.VISIBLE) {
                    //No more schedules can be added
                    Toast.makeText(ScheduleActivity.this, getString(R.string.no_more_scheds), Toast.LENGTH_SHORT).show();
                }else if (schedTwoLayout.getVisibility() == View.VISIBLE && schedThreeLayout.getVisibility() == View.GONE) {
                    //third schedule is added
                    if (!fromTwo.getText().toString().equals("") && !toTwo.getText().toString().equals("")) {
                        // Schedule two must be complete before three opens, because the "to3" rule
                        // in isDateValid parses fromTwo and toTwo.
                        schedThreeLayout.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(ScheduleActivity.this, getString(R.string.finish_setting_schedule2_first), Toast.LENGTH_SHORT).show();
                    }
                }else if (schedTwoLayout.getVisibility() == View.GONE) {
                    //Second schedule is added
                    if (!fromOne.getText().toString().equals("") && !toOne.getText().toString().equals("")) {
                        // Both times of schedule one are required because the slot-two overlap
                        // rules parse fromOne and toOne.
                        schedTwoLayout.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(ScheduleActivity.this, getString(R.string.finish_setting_schedule1_first), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Doubles each single quote, so a package name containing an apostrophe stays
                // inside the quoted SQL literal.
                String packageNameTemp = packageName.replaceAll("'","''");
                // Matches on package name alone, unlike the loader, which also matches class name
                // and label. Every record sharing the package has slot one deleted.
                List<App> apps = App.find(App.class, "packagename = '"+packageNameTemp+"'");
                for (App a : apps) {
                    a.deleteSched(1);
                    // Called inside the loop, so the views reload once per matching record; with
                    // no match, nothing reloads.
                    initializeSchedulesFromDB();
                }
            }
        });
        deleteTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageNameTemp = packageName.replaceAll("'","''");
                // Same package-only match as above, applied to slot two.
                List<App> apps = App.find(App.class, "packagename = '"+packageNameTemp+"'");
                for (App a : apps) {
                    a.deleteSched(2);
                    initializeSchedulesFromDB();
                }
            }
        });
        deleteThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageNameTemp = packageName.replaceAll("'","''");
                // Same package-only match, applied to slot three.
                List<App> apps = App.find(App.class, "packagename = '"+packageNameTemp+"'");
                for (App a : apps) {
                    a.deleteSched(3);
                    initializeSchedulesFromDB();
                }

            }
        });
    }

    /**
     * Maps the field name to an index, 0 to 2 for ends and 3 to 5 for starts. It then opens a
     * 24-hour TimePickerDialog preset to that field's "HH:mm" text, or to the current time when
     * the field is empty. An unknown name leaves the index at -1, matches no case, and opens
     * nothing. The Calendar made here is captured by the dialog callback, so each call works on
     * its own instance.
     */
    private void showTimePicker(String whichTime ,final TextView textView) {
        final Calendar calendar = GregorianCalendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int x = -1;
        switch (whichTime){
            case "fromOne":
                x = 3;
                break;
            case "toOne":
                x = 0;
                break;
            case "fromTwo":
                x = 4;
                break;
            case "toTwo":
                x = 1;
                break;
            case "fromThree":
                x = 5;
                break;
            case "toThree":
                x = 2;
                break;
        }
        switch (x){
            case 0://toOne
                // Preset from existing text: "08:45" splits into hour 8 and minute 45. Text
                // without a colon would make split[1] throw.
                if (!toOne.getText().toString().equals("")){
                    String s = toOne.getText().toString();
                    String[] split = s.split(":");
                    hour = Integer.parseInt(split[0]);
                    minute = Integer.parseInt(split[1]);
                }
                TimePickerDialog toOneTimePicker = new TimePickerDialog(ScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Uses the hour, minute, second constructor. Formatting with "HH:mm" pads
                        // both parts, so 7 and 5 give "07:05".
                        Time tme = new Time(selectedHour,selectedMinute,0);//seconds by default set to zero
                        Format formatter = new SimpleDateFormat("HH:mm");
                        // Key "to1" has no overlap rule, so the only check is that the start in
                        // fromOne is earlier than the new end. An empty fromOne makes isDateValid
                        // refuse with a toast.
                        if(isDateValid("to1",fromOne.getText().toString(),formatter.format(tme))) {
                            // Month index 1 is February in Calendar's zero-based count. Seconds
                            // and milliseconds keep their values from getInstance, because this
                            // set call does not touch them.
                            calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                            saveToDB("to1", calendar);
                            toOneTime = calendar;
                            // The text is set last, so later calls to isDateValid read the new
                            // end.
                            textView.setText(formatter.format(tme));
                        }
                    }
                }, hour, minute, true);
                toOneTimePicker.setTitle("Select Time");
                toOneTimePicker.show();
                break;
            case 1://toTwo
                if (!toTwo.getText().toString().equals("")){
                    String s = toTwo.getText().toString();
                    String[] split = s.split(":");
                    hour = Integer.parseInt(split[0]);
                    minute = Integer.parseInt(split[1]);
                }
                TimePickerDialog toTwoTimePicker = new TimePickerDialog(ScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Time tme = new Time(selectedHour,selectedMinute,0);//seconds by default set to zero
                        Format formatter = new SimpleDateFormat("HH:mm");
                        // Key "to2" accepts the window only when it lies wholly before or wholly
                        // after schedule one.
                        if(isDateValid("to2",fromTwo.getText().toString(),formatter.format(tme))) {
                            calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                            saveToDB("to2", calendar);
                            toTwoTime = calendar;
                            textView.setText(formatter.format(tme));
                        }
                    }
                }, hour, minute, true);
                toTwoTimePicker.setTitle("Select Time");
                toTwoTimePicker.show();
                break;
            case 2://toThree
                if (!toThree.getText().toString().equals("")){
                    String s = toThree.getText().toString();
                    String[] split = s.split(":");
                    hour = Integer.parseInt(split[0]);
                    minute = Integer.parseInt(split[1]);
                }
                TimePickerDialog toThreeTimePicker = new TimePickerDialog(ScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Time tme = new Time(selectedHour,selectedMinute,0);//seconds by default set to zero
                        Format formatter = new SimpleDateFormat("HH:mm");
                        // Key "to3" requires the window to lie wholly outside both schedule one
                        // and schedule two.
                        if(isDateValid("to3",fromThree.getText().toString(),formatter.format(tme))) {
                            calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                            toThreeTime = calendar;
                            saveToDB("to3", calendar);
                            textView.setText(formatter.format(tme));
                        }
                    }
                }, hour, minute, true);
                toThreeTimePicker.setTitle("Select Time");
                toThreeTimePicker.show();
                break;
            case 3://fromOne
                if (!fromOne.getText().toString().equals("")){
                    String s = fromOne.getText().toString();
                    String[] split = s.split(":");
                    hour = Integer.parseInt(split[0]);
                    minute = Integer.parseInt(split[1]);
                }
                TimePickerDialog fromOneTimePicker = new TimePickerDialog(ScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Time tme = new Time(selectedHour,selectedMinute,0);//seconds by default set to zero
                        Format formatter = new SimpleDateFormat("HH:mm");
                        // With a "to" time already set, the new "from" must be earlier than it.
                        // The key "from1" matches no overlap case in isDateValid, so only that
                        // ordering is checked.
                        if (!toOne.getText().toString().equals("")) {
                            if (isDateValid("from1",formatter.format(tme), toOne.getText().toString())) {
                                calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                                fromOneTime = calendar;
                                saveToDB("from1", calendar);
                                textView.setText(formatter.format(tme));
                                // Replaces the toast listener set in onCreate, so the end field
                                // opens its picker from now on.
                                setClickListener(toOne,"toOne");
                            }
                        }else {
                            // With no end yet there is nothing to compare against, so any start is
                            // stored as picked.
                            calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                            saveToDB("from1", calendar);
                            fromOneTime = calendar;
                            textView.setText(formatter.format(tme));
                            setClickListener(toOne,"toOne");
                        }
                    }
                }, hour, minute, true);
                fromOneTimePicker.setTitle("Select Time");
                fromOneTimePicker.show();
                break;
            case 4://fromTwo
                if (!fromTwo.getText().toString().equals("")){
                    String s = fromTwo.getText().toString();
                    String[] split = s.split(":");
                    hour = Integer.parseInt(split[0]);
                    minute = Integer.parseInt(split[1]);
                }
                TimePickerDialog fromTwoTimePicker = new TimePickerDialog(ScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Time tme = new Time(selectedHour,selectedMinute,0);//seconds by default set to zero
                        Format formatter = new SimpleDateFormat("HH:mm");
                        if (!toTwo.getText().toString().equals("")) {
                            // Besides from-before-to, the key "from2" rejects a start inside
                            // schedule one, as in the empty-"to" branch below.
                            if (isDateValid("from2",formatter.format(tme), toTwo.getText().toString())) {
                                calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                                fromTwoTime = calendar;
                                saveToDB("from2", calendar);
                                textView.setText(formatter.format(tme));
                                setClickListener(toTwo,"toTwo");
                            }
                        }else {
                            // An empty end skips the ordering check, leaving only the overlap test
                            // against schedule one, whose fields must then hold times.
                            if (isDateValid("from2",formatter.format(tme), "")) {
                                calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                                fromTwoTime = calendar;
                                saveToDB("from2", calendar);
                                textView.setText(formatter.format(tme));
                                setClickListener(toTwo,"toTwo");
                            }
                        }
                    }
                }, hour, minute, true);
                fromTwoTimePicker.setTitle("Select Time");
                fromTwoTimePicker.show();
                break;
            case 5://fromThree
                if (!fromThree.getText().toString().equals("")){
                    String s = fromThree.getText().toString();
                    String[] split = s.split(":");
                    hour = Integer.parseInt(split[0]);
                    minute = Integer.parseInt(split[1]);
                }
                TimePickerDialog fromThreeTimePicker = new TimePickerDialog(ScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Time tme = new Time(selectedHour,selectedMinute,0);//seconds by default set to zero
                        Format formatter = new SimpleDateFormat("HH:mm");
                        if (!toThree.getText().toString().equals("")) {
                            // Besides from-before-to, the key "from3" rejects a start inside
                            // schedules one and two, as in the empty-"to" branch below.
                            if (isDateValid("from3",formatter.format(tme), toThree.getText().toString())) {
                                calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                                fromThreeTime = calendar;
                                saveToDB("from3", calendar);
                                textView.setText(formatter.format(tme));
                                setClickListener(toThree,"toThree");
                            }
                        }else {
                            // The key "from3" runs the overlap test against both schedules one and
                            // two. isEarlier parses those fields, so they must hold "HH:mm"
                            // text here.
                            if (isDateValid("from3",formatter.format(tme), "")) {
                                calendar.set(2000, 1, 1, selectedHour, selectedMinute);
                                fromThreeTime = calendar;
                                saveToDB("from3", calendar);
                                textView.setText(formatter.format(tme));
                                setClickListener(toThree,"toThree");
                            }
                        }
                    }
                }, hour, minute, true);
                fromThreeTimePicker.setTitle("Select Time");
                fromThreeTimePicker.show();
                break;
        }
    }

    /**
     * Rebinds a field so a tap opens its picker. The name must be one of the six keys
     * showTimePicker maps, such as "toOne".
     */
    private void setClickListener(final EditText field, final String name) {
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(name,field);
            }
        });
    }

    /**
     * Reloads all six fields from the first record matching package, class name and label, after
     * asking the shared adapter in AppsFragment to refresh. Each slot shows its stored end, and
     * its start only when an end exists. A slot with no stored end is emptied; slots two and three
     * are also hidden. If no record matches, the fields stay as they are and a toast names the
     * three identifiers.
     */
    private void initializeSchedulesFromDB() {
        AppsFragment.adapter.notifyDataSetChanged();
        String packageNameTemp = packageName.replaceAll("'","''");
        String classNameTemp = className.replaceAll("'","''");
        String labelTemp = label.replaceAll("'","''");
        List<App> apps = App.find(App.class, "packagename = '"+packageNameTemp+"' and classname = '"+classNameTemp+"' and label = '"+labelTemp+"'");
        // Only the first match is read, while saveToDB and the delete buttons write to every
        // record with the package.
        App app = apps.isEmpty() ? null : apps.get(0);
        Calendar calendar = GregorianCalendar.getInstance();
        // One scratch Calendar and formatter serve all three slots; each stored instant is copied
        // in, so only its hour and minute reach the text.
        Format formatter = new SimpleDateFormat("HH:mm");
        if (app != null) {
            String s;
            if (app.getTo1() != null) {
                toOneTime = app.getTo1();
                calendar.setTimeInMillis(toOneTime.getTimeInMillis());
                Time tme = new Time(calendar.getTime().getHours(), calendar.getTime().getMinutes(), 0);
                s = formatter.format(tme);
                toOne.setText(s);
                if (app.getFrom1() != null) {
                    fromOneTime = app.getFrom1();
                    calendar.setTimeInMillis(fromOneTime.getTimeInMillis());
                    tme = new Time(calendar.getTime().getHours(), calendar.getTime().getMinutes(), 0);
                    s = formatter.format(tme);
                    fromOne.setText(s);
                }
            } else {
                // A slot-one start without an end is not kept on screen: deleteSched(1) is called
                // on the record and both fields are emptied.
                app.deleteSched(1);
                toOne.setText("");
                fromOne.setText("");
            }
            // The visibility of layouts two and three follows whether their "to" time is stored,
            // so a slot with only a start saved is hidden, its fields emptied, after a reload.
            if (app.getTo2() != null){
                schedTwoLayout.setVisibility(View.VISIBLE);

                toTwoTime = app.getTo2();
                calendar.setTimeInMillis(toTwoTime.getTimeInMillis());
                Time tme = new Time(calendar.getTime().getHours(), calendar.getTime().getMinutes(), 0);
                s = formatter.format(tme);
                toTwo.setText(s);
                if (app.getFrom2() != null) {
                    fromTwoTime = app.getFrom2();
                    calendar.setTimeInMillis(fromTwoTime.getTimeInMillis());
                    tme = new Time(calendar.getTime().getHours(), calendar.getTime().getMinutes(), 0);
                    s = formatter.format(tme);
                    fromTwo.setText(s);
                }
            }else {
                // Clearing the text as well as hiding the row matters, because the add button and
                // isDateValid judge slots by their text.
                schedTwoLayout.setVisibility(View.GONE);
                toTwo.setText("");
                fromTwo.setText("");
            }
            if (app.getTo3() != null){
                schedThreeLayout.setVisibility(View.VISIBLE);

                toThreeTime = app.getTo3();
                calendar.setTimeInMillis(toThreeTime.getTimeInMillis());
                Time tme = new Time(calendar.getTime().getHours(), calendar.getTime().getMinutes(), 0);
                s = formatter.format(tme);
                toThree.setText(s);
                if (app.getFrom3() != null) {
                    fromThreeTime = app.getFrom3();
                    calendar.setTimeInMillis(fromThreeTime.getTimeInMillis());
                    tme = new Time(calendar.getTime().getHours(), calendar.getTime().getMinutes(), 0);
                    s = formatter.format(tme);
                    fromThree.setText(s);
                }
            }else {
                schedThreeLayout.setVisibility(View.GONE);
                toThree.setText("");
                fromThree.setText("");
            }
        }else {
            Toast.makeText(this, getString(R.string.app_not_found)+" "+packageName+" "+className+" "+label, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies one time to every record whose package name matches. The key ("from1" through "to3")
     * picks the setter; the record is saved and the shared adapter refreshed after each save. An
     * unknown key, or no matching record, writes nothing, and the caller still updates the field
     * text.
     */
    private void saveToDB(String time, Calendar calendar) {
        String packageNameTemp = packageName.replaceAll("'","''");
        List<App> apps = App.find(App.class, "packagename = '"+packageNameTemp+"'");
        for (App a : apps) {
            switch (time) {
                case "from1":
                    a.setFrom1(calendar);
                    a.save();
                    AppsFragment.adapter.notifyDataSetChanged();
                    break;
                case "to1":
                    a.setTo1(calendar);
                    a.save();
                    AppsFragment.adapter.notifyDataSetChanged();
                    break;
                case "from2":
                    a.setFrom2(calendar);
                    a.save();
                    AppsFragment.adapter.notifyDataSetChanged();
                    break;
                case "to2":
                    a.setTo2(calendar);
                    a.save();
                    AppsFragment.adapter.notifyDataSetChanged();
                    break;
                case "from3":
                    a.setFrom3(calendar);
                    a.save();
                    AppsFragment.adapter.notifyDataSetChanged();
                    break;
                case "to3":
                    a.setTo3(calendar);
                    a.save();
                    AppsFragment.adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    //returns true only if fromDate is earlier than toDate (both "HH:mm")
   private Boolean isEarlier(String fromDate,String toDate){
       // Both strings must be non-empty "HH:mm". An empty string reaches Integer.parseInt as ""
       // and throws NumberFormatException. Example: "09:30" against "10:00" puts both on the same
       // fixed date; 09:30 sorts first, so the result is true.
       String[] split = fromDate.split(":");
       int fromhour = Integer.parseInt(split[0]);
       int fromminute = Integer.parseInt(split[1]);

       split = toDate.split(":");
       int tohour = Integer.parseInt(split[0]);
       int tominute = Integer.parseInt(split[1]);


       Calendar calendar1 = Calendar.getInstance();
       calendar1.set(2000, 1, 1,fromhour,fromminute);
       Calendar calendar2 = Calendar.getInstance();
       calendar2.set(2000, 1, 1,tohour,tominute);
       // Calendar.compareTo returns -1, 0 or 1, so != -1 means the start is not strictly before
       // the end.
       if(calendar1.compareTo(calendar2) != -1) {
           return false;
       }else {
           return true;
       }
   }
    /**
     * Runs up to three checks on a candidate time and shows a toast for the first that fails.
     * First, the start must be non-empty. Second, a non-empty end must be later than the start.
     * Third, the key, naming the slot being set such as "to2", picks an overlap rule against the
     * schedules already on screen.
     */
    private Boolean isDateValid(String time, String from, String to) {
        // These locals shadow the Calendar fields of the same names and hold the current field
        // text instead. toThree is not read because no rule needs it.
        String fromOneTime,toOneTime,fromTwoTime,toTwoTime,fromThreeTime;
        fromOneTime = fromOne.getText().toString();
        toOneTime = toOne.getText().toString();
        fromTwoTime = fromTwo.getText().toString();
        toTwoTime = toTwo.getText().toString();
        fromThreeTime = fromThree.getText().toString();
        // Example: setting toOne while fromOne is empty passes "" as the start and stops here.
        if (from.equals("")) {
            Toast.makeText(this, getString(R.string.set_from_time_first), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!to.equals("")) {
            String[] split = from.split(":");
            int fromhour = Integer.parseInt(split[0]);
            int fromminute = Integer.parseInt(split[1]);

            split = to.split(":");
            int tohour = Integer.parseInt(split[0]);
            int tominute = Integer.parseInt(split[1]);


            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(2000, 1, 1, fromhour, fromminute);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(2000, 1, 1, tohour, tominute);
            // Example: start "10:00" with end "09:30" fails here; start "10:00" with end "11:15"
            // passes on to the overlap rules.
            if (calendar1.compareTo(calendar2) == -1) {
                //OK
            }else {
                Toast.makeText(this, getString(R.string.to_time_should_be_bigger_than_from_time), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        int x = -1;
        // "from1", "to1" and unknown keys stay at -1, match no case below, and reach the final
        // return.
        switch (time){
            case "from2":
                x = 0;
                break;
            case "from3":
                x = 1;
                break;
            case "to2":
                x = 2;
                break;
            case "to3":
                x = 3;
                break;
        }
        switch (x){
            case 0:
                // Rejects a start that falls inside schedule one. Example: with schedule one at
                // 09:00–12:00, a start of 10:30 is not earlier than 09:00 and is earlier than
                // 12:00, so it is refused. A start of 13:00 is not earlier than 12:00, so it
                // passes.
                if (!isEarlier(from,fromOneTime)&&isEarlier(from,toOneTime)) {
                    Toast.makeText(this, getString(R.string.cannot_overlap_schedules), Toast.LENGTH_SHORT).show();
                    return false;
                }else {
                    return true;
                }
            case 1:
                // Rejects a start that lies inside schedule two or inside schedule one, each from
                // its start inclusive to its end exclusive, as in case 0.
                if ((!isEarlier(from, fromTwoTime) && isEarlier(from, toTwoTime))
                        || (!isEarlier(from, fromOneTime) && isEarlier(from, toOneTime))) {
                    Toast.makeText(this, getString(R.string.cannot_overlap_schedules), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }

            // Accepts schedule two only if it lies wholly before schedule one (start and new end
            // both earlier than fromOne) or wholly after it (toOne earlier than both). Example:
            // with one at 09:00–12:00, two at 13:00–15:00 passes by the second clause. Two at
            // 07:00–10:00 fails, since 10:00 is not earlier than 09:00 and 12:00 is not earlier
            // than 07:00.
            case 2:
                if ((isEarlier(fromTwoTime,fromOneTime) && isEarlier(to,fromOneTime))||
                        (isEarlier(toOneTime,fromTwoTime) && isEarlier(toOneTime,to))) {
                    return true;
                }else {
                    Toast.makeText(this, getString(R.string.cannot_overlap_schedules), Toast.LENGTH_SHORT).show();
                    return false;
                }
            case 3:
                // Applies the case 2 test twice, once against schedule two and once against
                // schedule one, and needs both to hold. Example: with one at 09:00–12:00 and two
                // at 13:00–15:00, three at 16:00–17:00 passes. Three at 14:00–16:00 fails against
                // schedule two, since 14:00 is not earlier than 13:00 and 15:00 is not earlier
                // than 14:00.
                if (((isEarlier(fromThreeTime,fromTwoTime) && isEarlier(to,fromTwoTime))||
                        (isEarlier(toTwoTime,fromThreeTime) && isEarlier(toTwoTime,to)))&&
                        ((isEarlier(fromThreeTime,fromOneTime) && isEarlier(to,fromOneTime))||
                        (isEarlier(toOneTime,fromThreeTime) && isEarlier(toOneTime,to)))) {
                    return true;
                }else {
                    Toast.makeText(this, getString(R.string.cannot_overlap_schedules), Toast.LENGTH_SHORT).show();
                    return false;
                }
        }
        // Keys without an overlap rule ("from1", "to1") are valid once the ordering check has
        // passed.
        return true;
    }

}
