<script type="text/ecmascript"><![CDATA[
  // A click on a block of this table is handled by the page that shows the table.
  function schedClick(id) {
    if (window.parent != null && window.parent.schedClick != null)
      window.parent.schedClick(id);
  }
]]></script>
