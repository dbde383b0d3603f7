// The slim pages' request: posts the native side's token (with extra fields) to the server it names.
function post(ready, path, extra, done) {
    var body = JSON.parse(ready.token);
    for (var k in extra) { body[k] = extra[k]; }
    var xhr = new XMLHttpRequest();
    xhr.open("POST", ready.host + path);
    xhr.setRequestHeader("Content-Type", "application/json");
    xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
    xhr.send(JSON.stringify(body));
}
