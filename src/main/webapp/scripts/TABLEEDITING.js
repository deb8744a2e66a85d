// Page script of table editing: a click on a cell asks the server (AJAXTableController) for its
// editor; leaving the editor sends the edited value and puts the cell (or the whole table) the
// server answers in place.
var sas_TableEditing_ContextURL = '';

function sas_TableEditing_attachEditor(id, enable) {
  var obj = window[id + '_Obj'] = {
    id: id, baseURL: '', rowOffset: 0, selectedRows: [],
    selectionController: { setSelectionMode: function(mode) { this.mode = mode; } },
    setRowOffset: function(offset) { this.rowOffset = offset; },
    setSelectedRows: function(rows) { this.selectedRows = rows; },
    addDnDColumns: function(prefix, count) { this.dndColumns = count; },
    send: function(parameters, cell) {
      var request = new XMLHttpRequest();
      var query = 'CLASS_PARAMETER=com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController&id=' + encodeURIComponent(id);
      for (var name in parameters) query += '&' + encodeURIComponent(name) + '=' + encodeURIComponent(parameters[name]);
      request.open('POST', this.baseURL, true);
      request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
      request.onload = function() { obj.receive(request.responseXML, cell); };
      request.send(query);
    },
    receive: function(xml, cell) {
      if (!xml) return;
      var items = xml.getElementsByTagName('item');
      for (var i = 0; i < items.length; i++) {
        var type = items[i].getAttribute('type'), html = items[i].textContent;
        if (type == 'table') document.getElementById(items[i].getAttribute('containerId')).innerHTML = html;
        else if (type == 'cell' || type == 'editor') {
          var place = document.getElementById(/id="([^"]*)"/.exec(html)[1]) || cell;
          place.outerHTML = html;
          var editor = document.getElementById(items[i].getAttribute('editorId'));
          if (editor) obj.watch(editor);
        }
      }
    },
    watch: function(editor) {
      editor.focus();
      editor.addEventListener('blur', function() {
        var td = editor.parentNode, parameters = obj.place(td);
        parameters.edit = editor.name;
        parameters[editor.name] = editor.value;
        obj.send(parameters, td);
      });
    },
    place: function(td) {
      return { row: td.parentNode.rowIndex - 1, col: td.cellIndex };
    }
  };
  var table = document.getElementById(id);
  if (!table || !enable) return;
  table.addEventListener('click', function(event) {
    var td = event.target.closest('td');
    if (!td || td.querySelector('input')) return;
    var parameters = obj.place(td);
    parameters.editrow = parameters.row;
    parameters.editcol = parameters.col;
    obj.send(parameters, td);
  });
}
