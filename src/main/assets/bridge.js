// Page side of BridgeWebView: window.YoyoJSBridge.registerHandler(name, fn(data, respond)) and
// window.YoyoJSBridge.callHandler(name, data, fn(answer)).
(function () {
    var handlers = {}, callbacks = {}, seq = 0;
    function text(value) {
        return typeof value === 'string' ? value : JSON.stringify(value === undefined ? '' : value);
    }
    window.YoyoJSBridge = {
        registerHandler: function (name, fn) { handlers[name] = fn; },
        callHandler: function (name, data, fn) {
            var id = '';
            if (fn) { id = 'js_' + (++seq); callbacks[id] = fn; }
            window.YoyoNative.send(name, text(data), id);
        },
        _response: function (id, data) {
            var fn = callbacks[id];
            delete callbacks[id];
            if (fn) { fn(data); }
        },
        _call: function (name, data, id) {
            var handler = handlers[name];
            if (handler) {
                handler(data, function (answer) { if (id) { window.YoyoNative.respond(id, text(answer)); } });
            }
        }
    };
})();
