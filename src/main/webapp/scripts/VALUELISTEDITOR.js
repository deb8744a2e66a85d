// Page script of the value list editor: the delete and move buttons send the selected rows to
// the editor's class, which answers the table's rows and a script that updates this object.
function sas_ValueListEditor(id, url, className) {
  this.id = id;
  this.url = url + '?CLASS_PARAMETER=' + encodeURIComponent(className) + '&id=' + encodeURIComponent(id);
  this.selectedRows = [];
  this.rowCount = 0;
}

sas_ValueListEditor.prototype.request = function (method, parameters) {
  var obj = this;
  var xhr = new XMLHttpRequest();
  xhr.open('GET', this.url + '&METHOD=' + method + (parameters || ''), true);
  xhr.onreadystatechange = function () {
    if (xhr.readyState != 4 || xhr.status != 200) return;
    var doc = xhr.responseXML;
    var table = doc.getElementsByTagName('table')[0];
    if (table) document.getElementById(obj.id + '_tableCell').innerHTML = table.textContent;
    var text = xhr.responseText;
    var m = /<script[^>]*>([\s\S]*?)<\/script>/.exec(text);
    if (m) eval(m[1]);
  };
  xhr.send(null);
};

sas_ValueListEditor.prototype.deleteRows = function () {
  this.request('ajax_DeleteRows', '&selectedRows=' + this.selectedRows.join(','));
};

sas_ValueListEditor.prototype.moveRowsUp = function () {
  this.request('ajax_MoveRowsUp', '&selectedRows=' + this.selectedRows.join(','));
};

sas_ValueListEditor.prototype.moveRowsDown = function () {
  this.request('ajax_MoveRowsDown', '&selectedRows=' + this.selectedRows.join(','));
};

sas_ValueListEditor.prototype.addRow = function (value, text) {
  this.request('ajax_AddRow', '&ilmRowValue=' + encodeURIComponent(value) + (text == null ? '' : '&ilmRowText=' + encodeURIComponent(text)));
};

sas_ValueListEditor.prototype.updateComponent = function () {
};
