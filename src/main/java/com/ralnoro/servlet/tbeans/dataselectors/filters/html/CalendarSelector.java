/*
 * Renders a date and time range picker as one HTML block, built from day, month, hour, minute and
 * second choice boxes, four-character year entries and labels, followed by a script that creates a
 * matching client-side sas_CalendarSelector object. The constructor creates the child components
 * and registers them under AFS_CALENDAR_* keys. Each write() reads them back by those keys, gives
 * them form names and element ids, fills fresh combo models, and builds a template dictionary of
 * CSS display values that shows or hides the date, time and end areas. It then applies the
 * template, writes the children, emits the script with localized labels and today's GMT date as
 * defaults, and finally calls cleanUpResources, which also runs when the selector is hidden.
 */
package com.ralnoro.servlet.tbeans.dataselectors.filters.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.swing.visuals.dataselectors.filters.RB;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class CalendarSelector extends BaseCompositeTransformation implements CalendarSelectorKeysInterface, CalendarSelectorStyleKeysInterface  {
    /**
     * Resource key prefixes: RB_KEY serves the label texts and RB_KEY2 serves the month names in
     * getMonthsModel. They are public, non-final instance fields, so a caller can change them on
     * one instance before it is written.
     */
    public String                   RB_KEY = "DateTimeValuePanel.";
    public String                   RB_KEY2 = "DateValidator.";
    
    public static final String      DEFAULT_TEMPLATE_FILE_NAME="CalendarSelector.html";
    
    /**
     * Shared by every instance. setupDefaultStyleMap fills it once, and each constructor installs
     * it as the fallback behind that instance's own style map.
     */
    private static final HashMap    defaultStyleMap = new HashMap();
    
    /**
     * These fields are set in the constructor and reassigned from the component map on every
     * write, so a child replaced under the same key is the one that gets configured.
     */
    private ChoiceBox               startDay;
    private ChoiceBox               startMonth;
    private TextEntry               startYear;
    
    private ChoiceBox               startHour;
    private ChoiceBox               startMinute;
    private ChoiceBox               startSecond;
    
    private ChoiceBox               endDay;
    private ChoiceBox               endMonth;
    private TextEntry               endYear;
    
    private ChoiceBox               endHour;
    private ChoiceBox               endMinute;
    private ChoiceBox               endSecond;
    
    private Label                   dayLabel;
    private Label                   monthLabel;
    private Label                   yearLabel;
    private Label                   hourLabel;
    private Label                   minuteLabel;
    private Label                   secondLabel;
    private Label                   startLabel;
    private Label                   endLabel;
    
    /**
     * Holds DATE, TIME or DATE_TIME. setRequiredProperties treats any value other than DATE_TIME
     * or DATE the same as TIME, showing the time area and hiding the date area.
     */
    private String                  calendarType;
    private boolean                 endFieldVisible;
    /**
     * Prepended to every child's form name and passed as the second argument of the script
     * constructor. An empty prefix leaves the names bare, such as "startDay".
     */
    private String                  actionPrividerPrefix;
    
    public static final String      DATE = "DATE";
    public static final String      TIME = "TIME";
    public static final String      DATE_TIME = "DATE_TIME";
    
    static {
        // Registers the alias that write() passes to writeIncludes, so the selector's script
        // include is requested under "CALENDARSELECTOR".
        JavaScriptIncludeHandler.addAlias(CalendarSelector.class, "CALENDARSELECTOR");
    }
    
	/**
	 * Style infos shared by all instances. Choice boxes and text entries both carry the
	 * calendarSelectorControl class, while labels carry only selectorLabel.
	 */
	private static final ImmutableStyleInfo  LabelStyle;
	private static final ImmutableStyleInfo  TextEntryStyle;
	private static final ImmutableStyleInfo  ChoiceStyle;

	static {
		LabelStyle       = new ImmutableStyleInfo("selectorLabel");
		TextEntryStyle 	 = new ImmutableStyleInfo("selectorTextEntry calendarSelectorControl");
		ChoiceStyle      = new ImmutableStyleInfo("selectorChoice calendarSelectorControl");
	}
    
    /**
     * The synchronized method and the size check together make sure the map is filled only once,
     * even when constructors run concurrently. Only the label style is placed in it.
     */
    private static synchronized void setupDefaultStyleMap() {
        if (defaultStyleMap.size() == 0) {
            defaultStyleMap.put("CALENDARSELECTOR_LABEL_STYLE", LabelStyle);
        }
    }
    
    public CalendarSelector() {
        // A null id makes the other constructor generate one.
        this(null);
    }
    
    public CalendarSelector(String id) {
        // Util.getName("cSel") supplies an id when none is given. This id is the base of every
        // child element id and is also used as the script variable name.
        setId(id == null ? Util.getName("cSel") : id);
        
        setTemplateKey("Calendar_Selector");
        
        setupDefaultStyleMap();
        ((MapWithDefaults)getStyleMap()).setDefaultMap(defaultStyleMap);
        
        // Defaults are date only, no end field, and an empty name prefix.
        setCalendarType(DATE);
        setEndFieldVisible(false);
        setActionProviderPrefix("");
        
        // Each child is registered under an AFS_CALENDAR_* key, and setRequiredProperties fetches
        // it back by the same key, so the two lists of keys must stay identical.
        startDay = new ChoiceBox();
        startDay.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_START_DAY", startDay);
        
        startMonth = new ChoiceBox();
        startMonth.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_START_MONTH", startMonth);
        
        startYear = new TextEntry();
        // Years are limited to four characters.
        startYear.setMaximumLength(4);
        startYear.setStyleInfo(TextEntryStyle);
        setComponent("AFS_CALENDAR_START_YEAR", startYear);
        
        startHour = new ChoiceBox();
        startHour.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_START_HOUR", startHour);
        
        startMinute = new ChoiceBox();
        startMinute.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_START_MINUTE", startMinute);
        
        startSecond = new ChoiceBox();
        startSecond.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_START_SECOND", startSecond);
        
        endDay = new ChoiceBox();
        endDay.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_END_DAY", endDay);
        
        endMonth = new ChoiceBox();
        endMonth.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_END_MONTH", endMonth);
        
        endYear = new TextEntry();
        endYear.setMaximumLength(4);
        endYear.setStyleInfo(TextEntryStyle);
        setComponent("AFS_CALENDAR_END_YEAR", endYear);
        
        endHour = new ChoiceBox();
        endHour.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_END_HOUR", endHour);
        
        endMinute = new ChoiceBox();
        endMinute.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_END_MINUTE", endMinute);
        
        endSecond = new ChoiceBox();
        endSecond.setStyleInfo(ChoiceStyle);
        setComponent("AFS_CALENDAR_END_SECOND", endSecond);
        
        dayLabel = new Label();
        dayLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_DAY_LABEL", dayLabel);
        
        monthLabel = new Label();
        monthLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_MONTH_LABEL", monthLabel);
        
        yearLabel = new Label();
        yearLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_YEAR_LABEL", yearLabel);
        
        hourLabel = new Label();
        hourLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_HOUR_LABEL", hourLabel);
        
        minuteLabel = new Label();
        minuteLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_MINUTE_LABEL", minuteLabel);
        
        secondLabel = new Label();
        secondLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_SECOND_LABEL", secondLabel);
        
        startLabel = new Label();
        startLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_START_LABEL", startLabel);
        
        endLabel = new Label();
        endLabel.setStyleInfo(LabelStyle);
        setComponent("AFS_CALENDAR_END_LABEL", endLabel);
        
        // Fills the unit label texts for the locale current at construction; later locale changes
        // reach the labels through the override below.
        setLocaleDependentProperties(getLocale());
    }
    
    /**
     * Keeps the base class behaviour and then refreshes the six unit label texts.
     */
    protected void setLocaleDependentProperties(Locale locale) {
        super.setLocaleDependentProperties(locale);
        _setLocaleDependentProperties(locale);
    }
    
    /**
     * Only the day, month, year, hour, minute and second labels get text here; startLabel and
     * endLabel are given no text by this class.
     */
    private void _setLocaleDependentProperties(Locale currentLocale) {
        dayLabel.setText(RB.getStringResource(RB_KEY, "dayLabel.txt", currentLocale));
        monthLabel.setText(RB.getStringResource(RB_KEY, "monthLabel.txt", currentLocale));
        yearLabel.setText(RB.getStringResource(RB_KEY, "yearLabel.txt", currentLocale));
        hourLabel.setText(RB.getStringResource(RB_KEY, "hourLabel.txt", currentLocale));
        minuteLabel.setText(RB.getStringResource(RB_KEY, "minuteLabel.txt", currentLocale));
        secondLabel.setText(RB.getStringResource(RB_KEY, "secondLabel.txt", currentLocale));
    }
    
    
    /**
     * Casts what the component map holds under each key, so a component replaced with the wrong
     * type fails here with a ClassCastException. The six unit labels are not re-read from the map
     * and are configured through their fields.
     */
    protected void setRequiredProperties() {
        startDay    = (ChoiceBox)getComponent("AFS_CALENDAR_START_DAY");
        startMonth  = (ChoiceBox)getComponent("AFS_CALENDAR_START_MONTH");
        startYear   = (TextEntry)getComponent("AFS_CALENDAR_START_YEAR");
        
        startHour   = (ChoiceBox)getComponent("AFS_CALENDAR_START_HOUR");
        startMinute = (ChoiceBox)getComponent("AFS_CALENDAR_START_MINUTE");
        startSecond = (ChoiceBox)getComponent("AFS_CALENDAR_START_SECOND");
        
        endDay      = (ChoiceBox)getComponent("AFS_CALENDAR_END_DAY");
        endMonth    = (ChoiceBox)getComponent("AFS_CALENDAR_END_MONTH");
        endYear     = (TextEntry)getComponent("AFS_CALENDAR_END_YEAR");
        
        endHour     = (ChoiceBox)getComponent("AFS_CALENDAR_END_HOUR");
        endMinute   = (ChoiceBox)getComponent("AFS_CALENDAR_END_MINUTE");
        endSecond   = (ChoiceBox)getComponent("AFS_CALENDAR_END_SECOND");
        
        startLabel  = (Label)getComponent("AFS_CALENDAR_START_LABEL");
        endLabel    = (Label)getComponent("AFS_CALENDAR_END_LABEL");
        
	// Now we need to set up the name and Ids:
        
        String prefix = getActionProviderPrefix();
        // Form names are the prefix plus the field name, and ids are the selector id plus a
        // suffix. For example, prefix "f_" and id "sel" give the name "f_startDay" and the id
        // "sel_startDay".
        startDay.setName(prefix + "startDay");
	startDay.setId(getId() + "_startDay");
        
        startMonth.setName(prefix + "startMonth");
        startMonth.setId(getId() + "_startMonth");
        
        startYear.setName(prefix + "startYear");
	startYear.setId(getId() + "_startYear");
        
        startHour.setName(prefix + "startHour");
        startHour.setId(getId() + "_startHour");
        
        startMinute.setName(prefix + "startMinute");
	startMinute.setId(getId() + "_startMinute");
        
	startSecond.setName(prefix + "startSecond");
	startSecond.setId(getId() + "_startSecond");
        
        // The unit labels point only at the start controls; the end controls have no label bound
        // to them by id.
        dayLabel.setFor(getId() + "_startDay");
        monthLabel.setFor(getId() + "_startMonth");
        yearLabel.setFor(getId() + "_startYear");
        
        hourLabel.setFor(getId() + "_startHour");
        minuteLabel.setFor(getId() + "_startMinute");
        secondLabel.setFor(getId() + "_startSecond");
        
        
        endDay.setName(prefix + "endDay");
	endDay.setId(getId() + "_endDay");
        
        endMonth.setName(prefix + "endMonth");
	endMonth.setId(getId() + "_endMonth");
        
        endYear.setName(prefix + "endYear");
	endYear.setId(getId() + "_endYear");
        
        endHour.setName(prefix + "endHour");
	endHour.setId(getId() + "_endHour");
        
        endMinute.setName(prefix + "endMinute");
	endMinute.setId(getId() + "_endMinute");
        
        endSecond.setName(prefix + "endSecond");
	endSecond.setId(getId() + "_endSecond");
        
        startLabel.setId(getId() + "_startLabel");
        endLabel.setId(getId() + "_endLabel");
        
        // Models are rebuilt on every write, so any earlier selection on these boxes is replaced.
        startDay.setModel(getDaysModel());
        startHour.setModel(getHoursModel());
        try {
            // Index 12 of the "00".."23" hour model is "12". Any exception here is ignored so that
            // rendering continues.
            startHour.setSelectedIndex(12);
        }catch(Exception e) {}
        
        // Each box gets its own model instance. A DefaultComboBoxModel stores the selected item,
        // so sharing one model between two boxes would tie their selections together.
        startMinute.setModel(getMinuteSecondModel());
        startSecond.setModel(getMinuteSecondModel());
        startMonth.setModel(getMonthsModel());
        endDay.setModel(getDaysModel());
        endMonth.setModel(getMonthsModel());
        endHour.setModel(getHoursModel());
        endMinute.setModel(getMinuteSecondModel());
        endSecond.setModel(getMinuteSecondModel());
        
        HashMap map = new HashMap();
        String type = getCalendarType();
        
        // The dictionary values are CSS display declarations for the template. For example, TIME
        // gives the time area "display:block;" and the date area "display:none;".
        if( type.equals(DATE_TIME) ){
            map.put("CALENDAR_DISPLAY_TIME_AREA","display:block;");
            map.put("CALENDAR_DISPLAY_DATE_AREA","display:block;");
        }else if(type.equals(DATE)) {
            map.put("CALENDAR_DISPLAY_TIME_AREA","display:none;");
            map.put("CALENDAR_DISPLAY_DATE_AREA","display:block;");
        }else{
            map.put("CALENDAR_DISPLAY_TIME_AREA","display:block;");
            map.put("CALENDAR_DISPLAY_DATE_AREA","display:none;");
        }
        
        // The end area stays hidden unless setEndFieldVisible(true) was called.
        if( this.isEndFieldVisible() ){
            map.put("CALENDAR_END_FIELD_AREA","display:block;");
        }else{
            map.put("CALENDAR_END_FIELD_AREA","display:none;");
        }
        
        // Wrapper element ids are derived from the selector id, so that with id "sel" the start
        // time area becomes "sel_startTimeID".
        map.put("CALENDAR_START_TIME_ID", getId()+"_startTimeID");
        map.put("CALENDAR_END_TIME_ID",   getId()+"_endTimeID");
        map.put("CALENDAR_START_DATE_ID", getId()+"_startDateID");
        map.put("CALENDAR_END_DATE_ID",   getId()+"_endDateID");
        map.put("CALENDAR_END_FIELD_ID",  getId()+"_endFieldID");
        
        setTemplateDictionary(map);
        
    }
    
    /* __________ METHODS FOR RENDERING HTML START____________________*/
    
    public void write(PrintWriter out) throws IOException {
        // A hidden selector writes nothing at all, but still releases its resources.
        if (!isVisible()) {
            cleanUpResources();
            return;
        }
        // Includes are written before the markup. setRequiredProperties must run before
        // applyTemplate, because it supplies the names, models and template dictionary the
        // template uses.
        JavaScriptIncludeHandler.writeIncludes(out,"CALENDARSELECTOR",getRequest());
        setRequiredProperties();
        
        String value = applyTemplate(this);
        out.println(value);
        // Child output from the base class follows the templated markup.
        super.write(out);
        
        
        StringBuffer sb = new StringBuffer();
        sb.append( JavaScriptIncludeHandler.getStartScript());
        String selectorName = this.getId();
        Locale currentLocale = getLocale();
        // Defaults come from the current date in GMT, which can differ by one day from the
        // server's local date near midnight.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The selector id is used both as the script variable name and as a quoted string
        // argument.
        sb.append(selectorName).append("=").append("new sas_CalendarSelector('").append(selectorName).append("','").append(getActionProviderPrefix()).append("')\n");
        sb.append(selectorName).append(".calendarType =\"").append(getCalendarType()).append("\";\n");
        sb.append(selectorName).append(".startDateLabel =\"").append(RB.getStringResource(RB_KEY, "startDateLabel.txt", currentLocale)).append("\";\n");
        sb.append(selectorName).append(".endDateLabel =\"").append(RB.getStringResource(RB_KEY, "endDateLabel.txt", currentLocale)).append("\";\n");
        sb.append(selectorName).append(".startTimeLabel =\"").append(RB.getStringResource(RB_KEY, "startTimeLabel.txt", currentLocale)).append("\";\n");
        sb.append(selectorName).append(".endTimeLabel =\"").append(RB.getStringResource(RB_KEY, "endTimeLabel.txt", currentLocale)).append("\";\n");
        sb.append(selectorName).append(".startDateTimeLabel =\"").append(RB.getStringResource(RB_KEY, "startDateTimeLabel.txt", currentLocale)).append("\";\n");
        sb.append(selectorName).append(".endDateTimeLabel =\"").append(RB.getStringResource(RB_KEY, "endDateTimeLabel.txt", currentLocale)).append("\";\n");
        
        sb.append(selectorName).append(".singleDateLabel =\"").append(RB.getStringResource(RB_KEY, "dateLabel.txt", currentLocale)).append("\";\n");
        sb.append(selectorName).append(".singleTimeLabel =\"").append(RB.getStringResource(RB_KEY, "timeLabel.txt", currentLocale)).append("\";\n");
        sb.append(selectorName).append(".singleDateTimeLabel =\"").append(RB.getStringResource(RB_KEY, "dateTimeLabel.txt", currentLocale)).append("\";\n");
        
        sb.append(selectorName).append(".defaultDay = ").append(cal.get(Calendar.DAY_OF_MONTH)).append(";\n");
        // Calendar.MONTH is zero-based, so March yields 2. This matches the month model, whose
        // values are the zero-based indexes "0".."11".
        sb.append(selectorName).append(".defaultMonth = ").append(cal.get(Calendar.MONTH)).append(";\n");
        sb.append(selectorName).append(".defaultYear = ").append(cal.get(Calendar.YEAR)).append(";\n");
        
        // For a plain DATE selector without an end field, type, endVisible and updateView are not
        // emitted, leaving the client object in its initial state.
        if(!this.getCalendarType().equals(DATE) || this.isEndFieldVisible()) {
            sb.append(selectorName).append(".type = sas_CalendarSelector.").append(this.getCalendarType()).append(";\n");
            sb.append(selectorName).append(".endVisible = ").append(this.isEndFieldVisible()).append(";\n");
            sb.append(selectorName).append(".updateView();\n");
        }
        sb.append( JavaScriptIncludeHandler.getEndScript(null));
        out.println(sb.toString());
        // Resources are released only after both the markup and the script have been written.
        cleanUpResources();
    }
    
    
    
    /* __________ METHODS FOR RENDERING HTML END____________________*/

    
    /* ___________ POPULATE THE COMBO MODELS START _______________*/
    
    protected ComboBoxModel getDaysModel() {
        // Offers 31 days whatever the month. Each Item pairs a zero-padded text such as "05" with
        // an unpadded one such as "5".
        ComboBoxModel   model = new DefaultComboBoxModel();
        for (int i = 1; i <= 31; i++) {
            String day = Integer.toString(i);
            if (day.length() == 1)
                day = "0" + day;
            ((DefaultComboBoxModel)model).addElement( new Item(day, Integer.toString(i) ));
        }
        return model;
    }
    
    /**
     * Holds 24 plain strings from "00" to "23". Unlike the day and month models, it uses no Item,
     * so displayed text and value are the same.
     */
    protected ComboBoxModel getHoursModel() {
        ComboBoxModel   model = new DefaultComboBoxModel();
        
        for (int i = 0; i <= 23; i++) {
            String hour = Integer.toString(i);
            if (hour.length() == 1)
                hour = "0" + hour;
            ((DefaultComboBoxModel)model).addElement( hour );
        }
        return model;
    }
    
    /**
     * Holds 60 strings from "00" to "59" and serves both the minute and the second boxes.
     */
    protected ComboBoxModel getMinuteSecondModel() {
        ComboBoxModel   model = new DefaultComboBoxModel();
        
        for (int i = 0; i <= 59; i++) {
            String minSecond = Integer.toString(i);
            if (minSecond.length() == 1)
                minSecond = "0" + minSecond;
            ((DefaultComboBoxModel)model).addElement( minSecond );
        }
        return model;
    }
    
    protected ComboBoxModel getMonthsModel() {
        ComboBoxModel   model = new DefaultComboBoxModel();
        // The month names come from one resource string separated by "|". The i-th name gets the
        // value String.valueOf(i), zero-based, matching Calendar.MONTH. A null resource leaves the
        // model empty.
        String month = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource(RB_KEY2, "fullMonthPat.txt", getLocale());
        if (month != null) {
            String[] values = Strings.split(month, "", "|", "");
            for (int i = 0; i < values.length; i++)
                ((DefaultComboBoxModel)model).addElement( new Item(values[i], String.valueOf(i)) );
        }
        return model;
    }
    
    /* ___________ POPULATE THE COMBO MODELS ENDS _______________*/
    
    //_____________ ACCESSORS FOR THE GENERAL FIELDS STARTS ___________
    
    public String getActionProviderPrefix() {
        return actionPrividerPrefix;
    }
    
    public void setActionProviderPrefix(String prefix) {
        actionPrividerPrefix = prefix;
    }
    
    /**
     * The value is not checked here. Both setRequiredProperties and write() call equals on it, so
     * a null type throws a NullPointerException at write time.
     */
    public void setCalendarType(String type){
        calendarType = type;
    }
    
    public String getCalendarType(){
        return calendarType;
    }
    
    public boolean isEndFieldVisible(){
        return endFieldVisible;
    }
    
    /**
     * Controls both the CSS of the end area and the endVisible value emitted in the script.
     */
    public void setEndFieldVisible(boolean visible) {
        endFieldVisible = visible;
    }
    
    //_____________ ACCESSORS FOR THE GENERAL FIELDS  ENDS ___________
    
}
