// Draws the series that GraphLayout registers (resultDataObj, xAxisDataObj and the size objects)
// on a canvas, as bars or as a line. A tap on a point hands its period and value to myjs.
function num(obj, def) {
    return typeof obj === 'undefined' ? def : parseInt(obj.toString(), 10);
}

function drawChart(kind) {
    var text = resultDataObj.toString();
    var match = /data:\s*\[(.*)\]/.exec(text);
    var values = match && match[1] !== '' ? match[1].split(',').map(function (v) {
        return v.trim() === 'null' ? null : parseFloat(v);
    }) : [];
    var periods = xAxisDataObj.toString().split('@');
    var width = num(window.widthObj, 320), height = num(window.heightObj, 240);
    var font = num(window.fontSizeObj, 12), lineWidth = num(window.lineWidthObj, 2);
    var radius = num(window.pointRadiusObj, 4), labelTop = num(window.xLabelMarginTopObj, 16);
    var step = Math.max(1, num(window.xLabelStepObj, 1)), move = num(window.xLabelMoveDistanceObj, 0);
    var canvas = document.getElementById('chart');
    canvas.width = width;
    canvas.height = height;
    var ctx = canvas.getContext('2d');
    ctx.font = font + 'px sans-serif';
    var known = values.filter(function (v) { return v !== null; });
    var max = Math.max.apply(null, known.concat([0])), min = Math.min.apply(null, known.concat([0]));
    var left = font * 3, bottom = height - labelTop - font, top = font;
    var slot = (width - left - font) / Math.max(1, values.length);
    function y(v) { return bottom - (v - min) / ((max - min) || 1) * (bottom - top); }
    function x(i) { return left + slot * (i + 0.5); }
    ctx.strokeStyle = '#8C8C8C';
    ctx.beginPath();
    ctx.moveTo(left, top);
    ctx.lineTo(left, bottom);
    ctx.lineTo(width - font, bottom);
    ctx.moveTo(left, y(0));
    ctx.lineTo(width - font, y(0));
    ctx.stroke();
    ctx.fillStyle = '#333333';
    ctx.fillText(String(max), 0, top + font);
    ctx.fillText(String(min), 0, bottom);
    for (var i = 0; i < periods.length; i += step) {
        ctx.fillText(periods[i], x(i) - slot / 2 + move, bottom + labelTop);
    }
    ctx.fillStyle = '#1E6FC8';
    ctx.strokeStyle = '#1E6FC8';
    ctx.lineWidth = lineWidth;
    ctx.beginPath();
    var started = false;
    values.forEach(function (v, i) {
        if (v === null) {
            started = false;
        } else if (kind === 'bar') {
            ctx.fillRect(x(i) - slot / 4, Math.min(y(v), y(0)), slot / 2, Math.abs(y(v) - y(0)));
        } else {
            if (started) { ctx.lineTo(x(i), y(v)); } else { ctx.moveTo(x(i), y(v)); started = true; }
        }
    });
    ctx.stroke();
    if (kind !== 'bar') {
        values.forEach(function (v, i) {
            if (v !== null) { ctx.beginPath(); ctx.arc(x(i), y(v), radius, 0, 2 * Math.PI); ctx.fill(); }
        });
    }
    canvas.onclick = function (e) {
        var i = Math.floor((e.offsetX - left) / slot);
        if (i >= 0 && i < values.length && values[i] !== null) {
            myjs.runOnAndroidJavaScript(periods[i], values[i]);
        }
    };
}
