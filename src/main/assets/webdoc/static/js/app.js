// NanoWeb admin page: login, then any fid of /api/json, the Wi-Fi QR code and the uploads.
var sessionId = "";

function show(text) {
    document.getElementById("reply").textContent = text;
}

function api(fid, fields) {
    return fetch("/api/json", {
        method: "POST",
        headers: {"Content-Type": "application/json"},
        body: JSON.stringify({fid: fid, sessionId: sessionId, fields: fields})
    }).then(function (r) { return r.json(); });
}

document.getElementById("login").onsubmit = function (e) {
    e.preventDefault();
    api("login", {password: document.getElementById("password").value}).then(function (reply) {
        if (reply.sessionId) sessionId = reply.sessionId;
        show(JSON.stringify(reply, null, 2));
    });
};

document.getElementById("api").onsubmit = function (e) {
    e.preventDefault();
    var fields;
    try {
        fields = JSON.parse(document.getElementById("fields").value || "{}");
    } catch (err) {
        show("fields: " + err);
        return;
    }
    api(document.getElementById("fid").value, fields).then(function (reply) {
        show(JSON.stringify(reply, null, 2));
        // reading the Wi-Fi password writes the QR code
        document.getElementById("qrcode").src = "/temp/img/qrcode.png?" + Date.now();
    });
};

document.getElementById("upload").onsubmit = function (e) {
    e.preventDefault();
    var data = new FormData();
    data.append("file", document.getElementById("file").files[0]);
    fetch(document.getElementById("target").value, {method: "POST", headers: {"authorization": sessionId}, body: data})
        .then(function (r) { return r.text(); }).then(show);
};

api("init", {}).then(function (reply) {
    show(JSON.stringify(reply, null, 2));
});
