// Page script of the calendar selector: shows the date and time areas that its type needs, and
// the end field when it is visible.
function sas_CalendarSelector(id, prefix) {
  this.id = id;
  this.prefix = prefix;
  this.type = sas_CalendarSelector.DATE;
  this.endVisible = false;
}
sas_CalendarSelector.DATE = 'DATE';
sas_CalendarSelector.TIME = 'TIME';
sas_CalendarSelector.DATE_TIME = 'DATE_TIME';

sas_CalendarSelector.prototype.show = function(suffix, visible) {
  var element = document.getElementById(this.id + suffix);
  if (element) element.style.display = visible ? 'block' : 'none';
};

sas_CalendarSelector.prototype.updateView = function() {
  var date = this.type != sas_CalendarSelector.TIME, time = this.type != sas_CalendarSelector.DATE;
  this.show('_startDateID', date);
  this.show('_endDateID', date);
  this.show('_startTimeID', time);
  this.show('_endTimeID', time);
  this.show('_endFieldID', this.endVisible);
  var label = document.getElementById(this.id + '_startLabel');
  if (label) {
    var single = date && time ? this.singleDateTimeLabel : (date ? this.singleDateLabel : this.singleTimeLabel);
    var start = date && time ? this.startDateTimeLabel : (date ? this.startDateLabel : this.startTimeLabel);
    label.innerHTML = this.endVisible ? start : single;
  }
  var endLabel = document.getElementById(this.id + '_endLabel');
  if (endLabel) endLabel.innerHTML = date && time ? this.endDateTimeLabel : (date ? this.endDateLabel : this.endTimeLabel);
};
