// Page script of drag and drop: keeps the configuration of each component (sas_DnDConfig as
// written by DnDFeature) and sends a drop to the component's action URL.
var sas_DnD_configs = {};

function sas_DnD_cleanup(id) {
  delete sas_DnD_configs[id];
}

function sas_DnD_build() {
  sas_DnD_configs[sas_DnDConfig.id] = sas_DnDConfig;
}

// Sends a drop: the ids of the dragged items, the target and the placement ("CENTER" = into).
function sas_DnD_drop(id, parameters) {
  var config = sas_DnD_configs[id];
  if (!config || !config.dropEnabled || !config.actionURL) return;
  var query = [];
  for (var name in parameters) {
    var values = [].concat(parameters[name]);
    for (var i = 0; i < values.length; i++)
      query.push(encodeURIComponent(name) + '=' + encodeURIComponent(values[i]));
  }
  var request = new XMLHttpRequest();
  request.open('POST', config.actionURL, true);
  request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  request.send(query.join('&'));
}
