// Page script of the form controls: the script object of a control, event registration, and
// the launch of a choice box entry's URL.
function sas_getJavaScriptObject(id) {
  var element = document.getElementById(id);
  return { id: id, element: element, nodes: [] };
}

function sas_registerEventHandler(element, type, handler, capture) {
  if (element.addEventListener) element.addEventListener(type, handler, capture);
  else element.attachEvent('on' + type, handler);
}

function sas_JavaScriptNode(parameters) {
  for (var name in parameters) this[name] = parameters[name];
}

// Sends the page to the launch URL of the entry chosen in the choice box.
function sas_FormBean_choiceBoxLaunch(id) {
  var select = document.getElementById(id);
  var nodes = window[id + '_selObj'].nodes;
  var value = select.options[select.selectedIndex].value;
  for (var i = 0; i < nodes.length; i++) {
    if (nodes[i].value == value && nodes[i].launchURL) {
      window.location.href = nodes[i].launchURL;
      return;
    }
  }
}
