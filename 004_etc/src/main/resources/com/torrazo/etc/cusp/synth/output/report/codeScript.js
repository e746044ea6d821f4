 // A source fragment is marked while pointed at; a click brings its operations into view in the
 // schedule frame.
 function codeOver(id) {
   document.getElementById("code" + id).style.backgroundColor = "#FFFF99";
   if (codeInfo[id] != null)
     window.status = codeInfo[id];
 }
 function codeOut(id) {
   document.getElementById("code" + id).style.backgroundColor = "";
   window.status = "";
 }
 function codeClick(id) {
   var sched = codeToSched[id];
   if (sched == null || sched[0] == null || parent.schedule == null)
     return;
   var table = parent.schedule.document.getElementById(sched[0]);
   if (table != null)
     table.scrollIntoView();
 }
