package com.tl.uic;

import android.view.View;
import android.widget.DatePicker;

import com.tl.uic.model.BaseTarget;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

class Logger$2 implements Runnable {

    public final String controlId;

    public final Object val$context;

    public final View val$current;

    public final Object val$source;

    public final HashMap val$state;

    public final BaseTarget val$target;

    public final Logger logger;

    public Logger$2(Logger logger, Object source, String controlId, View current, HashMap state, BaseTarget target, Object context) {
        this.logger = logger;
        this.val$source = source;
        this.controlId = controlId;
        this.val$current = current;
        this.val$state = state;
        this.val$target = target;
        this.val$context = context;
    }

    @Override
    public void run() {
        // Calendar and DatePicker both count months from zero, so the picker's month passes
        // through unchanged; the logged value is the Date's default toString at midnight local
        // time.
        Calendar calendar = new GregorianCalendar(((DatePicker) this.val$source).getYear(), ((DatePicker) this.val$source).getMonth(), ((DatePicker) this.val$source).getDayOfMonth());
        // The date text replaces the control's value under the "date" key, going through the same
        // trim and mask step as other control values.
        this.logger.trimAndMaskValueForControl(this.controlId, this.val$current, this.val$state, "date", String.valueOf(calendar.getTime()), this.val$target.getId(), this.val$context, this.val$target.getAccessibility());
    }
}
