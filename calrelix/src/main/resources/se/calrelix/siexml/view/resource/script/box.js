/* Each folding heading shows or hides the table after it; the vouchers start hidden */
window.onload = function () {
    var headings = document.getElementsByTagName("h3");
    for (var i = 0; i < headings.length; i++) {
        if (headings[i].className == "toggle") {
            headings[i].onclick = function () {
                boxToggle(boxNextElement(this));
            };
            var table = boxNextElement(headings[i]);
            if (table && table.className == "vouchers") {
                boxToggle(table);
            }
        }
    }
};
