// Page script of the library dialog: a folder link runs its command through the dialog's URL and
// shows the dialog again; a chosen library is sent to the dialog's URL, whose answer (a script)
// gives its libref and location to the opener page.
function sas_LibraryDialog_request(url, done) {
  var xhr = new XMLHttpRequest();
  xhr.open('GET', url, true);
  xhr.onreadystatechange = function () {
    if (xhr.readyState == 4 && xhr.status == 200) done(xhr.responseText);
  };
  xhr.send(null);
}

function sas_SASLibraryDialog(id) {
  var obj = this;
  this.id = id;
  document.addEventListener('click', function (e) {
    var a = e.target.closest ? e.target.closest('a') : null;
    var m = a ? /[?&]CMDID=(\d+)/.exec(a.getAttribute('href')) : null;
    if (!m) return;
    e.preventDefault();
    sas_LibraryDialog_request(obj.url + '&CMDID=' + m[1], function (text) {
      document.open();
      document.write(text);
      document.close();
    });
  });
}

sas_SASLibraryDialog.prototype.fileSelected = function (location) {
  sas_LibraryDialog_request(this.url + '&sas_library=' + encodeURIComponent(location), function (text) {
    if (text.indexOf('<html>') >= 0) {
      document.open();
      document.write(text);
      document.close();
    } else {
      eval(text);
      window.close();
    }
  });
};
