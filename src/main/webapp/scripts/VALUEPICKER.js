// Page script of the value picker: the search button sends the chosen operator and the text to
// the picker's URL and shows the values found in place of the search part.
function sas_ValuePicker(id, selectionMode) {
  this.id = id;
  this.selectionMode = selectionMode;
}

sas_ValuePicker.prototype.search = function () {
  var id = this.id;
  var operator = document.getElementById(id + '_searchChoice').value;
  var text = document.getElementById(id + '_searchValue').value;
  var xhr = new XMLHttpRequest();
  xhr.open('GET', this.url + '&operator=' + encodeURIComponent(operator) + '&text=' + encodeURIComponent(text), true);
  xhr.onreadystatechange = function () {
    if (xhr.readyState == 4 && xhr.status == 200)
      document.getElementById(id + '_search').outerHTML = xhr.responseText;
  };
  xhr.send(null);
};
