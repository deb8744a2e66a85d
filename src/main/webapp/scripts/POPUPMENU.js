// Page script of the popup menus: the launch event of an element shows its menu at the pointer;
// a click elsewhere hides it.
function sas_PopupMenu_attach(elementId, menuId, launchEvent) {
  var element = document.getElementById(elementId);
  if (!element) return;
  var type = launchEvent == 'onrightclick' ? 'contextmenu' : launchEvent.replace(/^on/, '');
  element.addEventListener(type, function(event) {
    var menu = document.getElementById(menuId);
    menu.style.left = event.pageX + 'px';
    menu.style.top = event.pageY + 'px';
    menu.style.display = 'block';
    event.preventDefault();
    document.addEventListener('click', function hide() {
      menu.style.display = 'none';
      document.removeEventListener('click', hide);
    });
  });
}
