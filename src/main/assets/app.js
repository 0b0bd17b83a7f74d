// Offline pages: index lists the saved positions and finds a coach, map shows each line with its
// positions and marks the coach that ?type=&number= name, about shows version, edition and the
// save time. All data comes from the CoachApp bridge; window.onNativeSync brings the sync status.
(function () {
  var page = document.body.id, query = new URLSearchParams(location.search);
  function $(id) { return document.getElementById(id); }
  function add(parent, tag, text) {
    var node = document.createElement(tag);
    if (text !== undefined) node.textContent = text;
    parent.appendChild(node);
    return node;
  }
  function snapshot() {
    try { return JSON.parse(CoachApp.getSnapshot()); } catch (e) { return null; }
  }
  function lineNames(data) {
    var names = {};
    data.lines.forEach(function (line) { names[line.id] = line.name; });
    return names;
  }
  function render() {
    var out = $('content'), data = snapshot();
    out.textContent = '';
    if (page === 'about') {
      var status = JSON.parse(CoachApp.getStatus());
      add(out, 'p', 'Version ' + CoachApp.getVersionName() + ' (' + CoachApp.getEdition() + ' edition)');
      add(out, 'p', status.lastSync ? 'Positions saved ' + new Date(status.lastSync).toLocaleString() : 'No saved positions');
      return;
    }
    if (!data) { add(out, 'p', 'No saved positions'); return; }
    var names = lineNames(data), wanted = page === 'index' ? ($('number').value || '') : '';
    if (page === 'index') {
      var table = add(out, 'table'), head = add(table, 'tr');
      ['Coach', 'Line', 'Position'].forEach(function (title) { add(head, 'th', title); });
      data.positions.forEach(function (item) {
        if (wanted && item.coach_number.indexOf(wanted) < 0) return;
        var row = add(table, 'tr');
        var link = add(add(row, 'td'), 'a', item.coach_type + ' ' + item.coach_number);
        link.href = 'map.html?type=' + encodeURIComponent(item.coach_type) + '&number=' + encodeURIComponent(item.coach_number);
        add(row, 'td', names[item.line_id]);
        add(row, 'td', item.position_no);
      });
      return;
    }
    data.lines.forEach(function (line) {
      add(out, 'h2', line.name);
      var list = add(out, 'ol');
      data.positions.filter(function (item) { return item.line_id === line.id; })
        .sort(function (a, b) { return a.position_no - b.position_no; })
        .forEach(function (item) {
          var entry = add(list, 'li', item.position_no + ': ' + item.coach_type + ' ' + item.coach_number);
          if (item.coach_type === query.get('type') && item.coach_number === query.get('number')) {
            entry.className = 'marked';
            var share = add(entry, 'button', 'Share');
            share.type = 'button';
            share.onclick = function () { CoachApp.shareCoach(item.coach_type, item.coach_number); };
          }
        });
    });
  }
  window.onNativeSync = function (status) { $('status').textContent = status; render(); };
  window.appBack = function () {
    if (page === 'index') return false;
    location.href = 'index.html';
    return true;
  };
  $('refresh').onclick = function () { CoachApp.refresh(); };
  $('online').onclick = function () { CoachApp.openOnline(); };
  if ($('updates')) $('updates').onclick = function () { CoachApp.checkForUpdates(); };
  if ($('find')) $('find').onsubmit = function (event) { event.preventDefault(); render(); };
  render();
})();
