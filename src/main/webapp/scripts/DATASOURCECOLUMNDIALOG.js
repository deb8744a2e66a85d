// Page script of the data source column dialog: choosing a data source shows its columns in the
// value picker; OK sends the columns picked back to the picker of the opener page.
function sas_DataSourceColumnDialog(id, prefix, name) {
  this.id = id;
  this.prefix = prefix;
  this.name = name;
}

sas_DataSourceColumnDialog.prototype.request = function (parameters, done) {
  var xhr = new XMLHttpRequest();
  xhr.open('GET', this.url + parameters, true);
  xhr.onreadystatechange = function () {
    if (xhr.readyState == 4 && xhr.status == 200) done(xhr.responseText);
  };
  xhr.send(null);
};

sas_DataSourceColumnDialog.prototype.changeDataSource = function (select) {
  var id = this.id;
  this.request('&selectedDataSource=' + encodeURIComponent(select.value), function (text) {
    document.getElementById(id + '_vpContainer').innerHTML = text;
  });
};

sas_DataSourceColumnDialog.prototype.submitSelection = function () {
  var callerId = this.callerId;
  this.request('&callerId=' + encodeURIComponent(callerId), function (text) {
    var opener = window.opener;
    if (text.indexOf('eval(') == 0) eval(text);
    else if (opener && opener.document.getElementById(callerId)) opener.document.getElementById(callerId).innerHTML = text;
    window.close();
  });
};
