/*
 * Renders a CalendarSelector in date and time mode with the end field shown, then checks the
 * written HTML. The checks cover the script include, a select for each start and end date and time
 * part named with the action provider prefix, text inputs for the years, labels, and the script
 * that creates and configures the client side selector.
 */
package com.ralnoro.servlet.tbeans.dataselectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.tbeans.dataselectors.filters.html.CalendarSelector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class CalendarSelectorTest {

    /**
     * Counts literal occurrences of part. Split with limit -1 keeps trailing empty pieces, so the
     * number of pieces minus one equals the number of matches; splitting a<b< on < gives three
     * pieces and two matches.
     */
    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void writesStartAndEndDateAndTimeFieldsWithTheirLists() throws Exception {
        CalendarSelector selector = new CalendarSelector("cal");
        selector.setLocale(Locale.US);
        selector.setRequest(new MockHttpServletRequest());
        selector.setCalendarType(CalendarSelector.DATE_TIME);
        selector.setEndFieldVisible(true);
        selector.setActionProviderPrefix("ap_");
        StringWriter sw = new StringWriter();
        selector.write(new PrintWriter(sw));
        String html = sw.toString();
        assertTrue(html.startsWith("<script type=\"text/javascript\" src=\"/scripts/CALENDARSELECTOR.js\"></script>"), html);
        for (String field : new String[] {"startDay", "startMonth", "startHour", "startMinute", "startSecond",
                "endDay", "endMonth", "endHour", "endMinute", "endSecond"})
            assertTrue(html.contains("<select id=\"cal_" + field + "\" name=\"ap_" + field + "\" size=\"1\" class=\"selectorChoice calendarSelectorControl\""), field);
        assertTrue(html.contains("<input type=\"text\" id=\"cal_startYear\" name=\"ap_startYear\" value=\"\" maxlength=\"4\""), html);
        assertTrue(html.contains("<input type=\"text\" id=\"cal_endYear\""), html);
        // Start and end each have 31 day, 12 month, 24 hour, 60 minute and 60 second options, 374
        // options in all. Removing the non-day options, 2 times 156 or 312, leaves exactly 62 day
        // options.
        assertEquals(2 * 31, count(html, "<option") - 2 * (12 + 24 + 60 + 60));
        // Days are shown padded to two digits while their values stay unpadded. Months use
        // zero-based values, so December has value 11.
        assertTrue(html.contains(" value=\"1\">01</option>"), html);
        assertTrue(html.contains(" value=\"11\">December</option>"), html);
        // The option with value 12 is written preselected, and the two spaces before value are
        // part of the expected markup.
        assertTrue(html.contains("<option selected=\"selected\"  value=\"12\">12</option>"), html);
        assertTrue(html.contains("<label for=\"cal_startDay\" class=\"selectorLabel\">Day</label>"), html);
        // Both the end field block and the start time block are displayed, because the end field
        // is visible and the type includes time.
        assertTrue(html.contains("id=\"cal_endFieldID\" style=\"display:block;\""), html);
        assertTrue(html.contains("id=\"cal_startTimeID\" style=\"display:block;\""), html);
        assertTrue(html.contains("cal=new sas_CalendarSelector('cal','ap_')"), html);
        assertTrue(html.contains("cal.startDateTimeLabel =\"Start date and time\";"), html);
        // The generated script sets the type and end visibility before calling updateView, each
        // statement on its own line.
        assertTrue(html.contains("cal.type = sas_CalendarSelector.DATE_TIME;\ncal.endVisible = true;\ncal.updateView();"), html);
    }
}
