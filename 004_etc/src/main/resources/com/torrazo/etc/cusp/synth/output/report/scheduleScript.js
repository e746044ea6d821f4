 // A click on an operation of the schedule shows its source fragments in the code frame.
 function schedClick(id) {
   var codes = schedToCode[id];
   if (codes == null || parent.code == null)
     return;
   for (var i = 0; i < codes.length; i++) {
     var e = parent.code.document.getElementById(codes[i]);
     if (e != null) {
       e.style.backgroundColor = "#FFFF99";
       if (i == 0)
         e.scrollIntoView();
     }
   }
 }
