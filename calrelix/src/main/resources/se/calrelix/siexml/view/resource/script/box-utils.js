/* Helpers of the box view */
function boxToggle(element) {
    if (element.className.indexOf("hidden") >= 0) {
        element.className = element.className.replace("hidden", "");
    } else {
        element.className += " hidden";
    }
}

function boxNextElement(element) {
    var next = element.nextSibling;
    while (next && next.nodeType != 1) {
        next = next.nextSibling;
    }
    return next;
}
