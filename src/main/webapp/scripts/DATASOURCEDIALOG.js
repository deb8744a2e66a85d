// Page script of the data source dialog: the file type choice refilters the folders shown, a
// folder link runs its command through the dialog's URL and shows the dialog again, and the
// chosen data source goes back to the opener page.
function sas_Dialog_request(url, done) {
  var xhr = new XMLHttpRequest();
  xhr.open('GET', url, true);
  xhr.onreadystatechange = function () {
    if (xhr.readyState == 4 && xhr.status == 200) done(xhr.responseText);
  };
  xhr.send(null);
}

// Sends the selector's command links (CMDID) to the dialog's URL and writes the page it answers.
function sas_Dialog_attachCommands(obj) {
  document.addEventListener('click', function (e) {
    var a = e.target.closest ? e.target.closest('a') : null;
    var m = a ? /[?&]CMDID=(\d+)/.exec(a.getAttribute('href')) : null;
    if (!m) return;
    e.preventDefault();
    sas_Dialog_request(obj.url + '&CMDID=' + m[1], function (text) {
      document.open();
      document.write(text);
      document.close();
    });
  });
}

function sas_DataSourceDialog(id, prefix, name) {
  this.id = id;
  this.prefix = prefix;
  this.name = name;
  sas_Dialog_attachCommands(this);
}

sas_DataSourceDialog.prototype.fileTypeChanged = function () {
  var select = document.getElementById(this.id + '_fileTypeChoice');
  var id = this.id;
  sas_Dialog_request(this.url + '&fileType=' + encodeURIComponent(select.value), function (text) {
    document.getElementById(id + '_rfs_container').innerHTML = text;
  });
};

sas_DataSourceDialog.prototype.fileSelected = function (location) {
  var opener = window.opener;
  var caller = opener ? opener[this.callerId + '_Obj'] : null;
  if (caller && caller.setValue) caller.setValue(location);
  else if (opener && opener.document.getElementById(this.callerId)) opener.document.getElementById(this.callerId).value = location;
  if (opener && this.onChangeEvent && this.onChangeEvent != 'null') opener.eval(this.onChangeEvent);
  window.close();
};
