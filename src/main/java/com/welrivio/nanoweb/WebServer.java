/*
 * An embedded HTTP server, built on NanoHTTPD and bound to every interface on the configured port,
 * serves a device's web management interface. Each request first reaches serve, which answers
 * /summary and /config directly with CORS headers. For any other path, serve picks a MIME type
 * from the URI's extension and hands the request to the first filter whose regex matches the whole
 * URI. Filters serve bundled assets, a custom logo, cached images, authorized multipart uploads
 * and a JSON API that dispatches on the "fid" field to handlers in jsonApiFilterMap. Protected
 * actions compare a client token with AdminLogin.session's id, and anything unmatched falls back
 * to index.html.
 */
package com.welrivio.nanoweb;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.services.AdminLogin;
import com.welrivio.nanoweb.services.ChangePassword;
import com.welrivio.nanoweb.services.DeleteApn;
import com.welrivio.nanoweb.services.FactoryReset;
import com.welrivio.nanoweb.services.Init;
import com.welrivio.nanoweb.services.QueryApn;
import com.welrivio.nanoweb.services.QueryFields;
import com.welrivio.nanoweb.services.RebootSystem;
import com.welrivio.nanoweb.services.SetApn;
import com.welrivio.nanoweb.services.SetDefaultApn;
import com.welrivio.nanoweb.services.SetFields;
import com.welrivio.nanoweb.services.SetGW;
import com.welrivio.nanoweb.services.SetWifi;
import com.welrivio.nanoweb.services.SwitchSimCard;
import com.welrivio.nanoweb.services.UpgradeSystem;
import com.welrivio.nanoweb.services.UpgradeWebServer;
import com.welrivio.nanoweb.services.UploadFiles;
import com.welrivio.nanoweb.services.WechatWifiInfoApi;
import com.welrivio.nanoweb.util.Config;
import com.welrivio.nanoweb.util.MimeUtil;
import com.welrivio.nanoweb.util.ServerFileUtils;

import fi.iki.elonen.NanoFileUpload;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class WebServer extends NanoHTTPD {

    final static String TAG = "WebServer";
    /**
     * Static and a HashMap, so every instance shares it and the iteration order in serve is
     * unspecified; if patterns overlap, which filter wins is arbitrary.
     */
    static Map<String, WebServerFilter> webServerFilterMap = new HashMap<>();
    /**
     * Maps a request's "fid" value to its handler; filled by loadApis, and shared by all instances
     * because it is static.
     */
    public static Map<String, JsonApi> jsonApiFilterMap = new HashMap<>();

    /**
     * Null until updateCtx is called; the logo filter reads it, so updateCtx must run before that
     * route is requested.
     */
    private  Context ctx;
    /**
     * Field initializers run after the super constructor returns and before initServer, so the
     * filters always see this value.
     */
    String DOCUMENT = Config.getInstance().getWEBDOC();

    /**
     * Filters and API handlers are registered here, before start can let any request in.
     */
    public WebServer() {
        super("0.0.0.0", Config.getInstance().getPORT());
        initServer();
        loadApis();
    }

    /**
     * Returns this so the registrations in initServer can be chained; a repeated key replaces the
     * earlier filter.
     */
    private WebServer addWebServerFilter(String key,WebServerFilter webServerFilter) {
        webServerFilterMap.put(key, webServerFilter);
        return this;
    }

    public void updateCtx(Context ctx){
        this.ctx = ctx;
    }
    /**
     * Registers each handler under the fid that clients send, then has QueryFields run queryAll
     * once at construction.
     */
    private void loadApis(){
        jsonApiFilterMap.put("init", new Init());
        jsonApiFilterMap.put("login", new AdminLogin());
        jsonApiFilterMap.put("changePassword", new ChangePassword());
        jsonApiFilterMap.put("rebootSystem", new RebootSystem());
        jsonApiFilterMap.put("factoryReset", new FactoryReset());
        jsonApiFilterMap.put("upgradeWebServer", new UpgradeWebServer());
        jsonApiFilterMap.put("upgradeSystem", new UpgradeSystem());
        QueryFields qf = new QueryFields();
        jsonApiFilterMap.put("queryFields", qf);
        jsonApiFilterMap.put("setFields", new SetFields());
        jsonApiFilterMap.put("setGW", new SetGW());
        jsonApiFilterMap.put("setWifi", new SetWifi());
        jsonApiFilterMap.put("queryApn", new QueryApn());
        jsonApiFilterMap.put("setDefaultApn", new SetDefaultApn());
        jsonApiFilterMap.put("setApn", new SetApn());
        jsonApiFilterMap.put("deleteApn", new DeleteApn());
        jsonApiFilterMap.put("switchSimCard", new SwitchSimCard());

        qf.queryAll();
    }

    /**
     * Any exception during the check, such as a SecurityException, is reported as the file not
     * existing.
     */
    private boolean fileIsExists(String filePath) {
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
    private void initServer(){

        // Bound to "/", "/index" and "/index.html"; it always streams index.html, whatever the
        // exact path.
        WebServerFilter indexfilter = new WebServerFilter() {

            @Override
            public Response response(IHTTPSession s, String mimetype) {
              InputStream  stream = ServerFileUtils.getInputStreamForAssets(DOCUMENT + "/index.html");
                return newChunkedResponse(NanoHTTPD.Response.Status.OK,mimetype,stream);
            }

        };

        WebServerFilter assetsfilter = new WebServerFilter() {
            @Override
            Response response(IHTTPSession session, String mimetype) {

                // The request URI is appended to the asset root as-is, so "/static/js/app.js"
                // reads DOCUMENT + "/static/js/app.js".
                InputStream stream = ServerFileUtils.getInputStreamForAssets(DOCUMENT + session.getUri());

                return newChunkedResponse(NanoHTTPD.Response.Status.OK,mimetype,stream);
            }
        };


        // Keys are regexes tested with Matcher.matches, so they must cover the whole URI; "^/$"
        // therefore matches only the bare root.
        addWebServerFilter("/index.html|/index|^/$",indexfilter)
                .addWebServerFilter("/static/css\\S*|/static/js\\S*|/static/img\\S*|/static/fonts\\S*",assetsfilter)


                .addWebServerFilter("/favicon.ico", new WebServerFilter() {

                    @Override
                    Response response(IHTTPSession session, String mimetype) {
                        InputStream stream = ServerFileUtils.getInputStreamForAssets(DOCUMENT + "/favicon.ico");
                        return newChunkedResponse(NanoHTTPD.Response.Status.OK,mimetype, stream);
                    }
                })

                .addWebServerFilter("/custom/logo.png", new WebServerFilter() {
                    @Override
                    Response response(IHTTPSession session, String mimetype) {
                        try {
                            InputStream stream;
                            // A path stored in global settings overrides the bundled logo when it
                            // names an existing file; otherwise the default asset is used.
                            String logopath =Settings.Global.getString(ctx.getContentResolver(), "YKM_KEY_WEBLOGO_PATH");
                            if (logopath != null && fileIsExists(logopath) ) { //自定义WEB-LOGO
                                stream = new FileInputStream(logopath);
                            }else{
                                stream = ServerFileUtils.getInputStreamForAssets("webdoc/default_logo.png");
                            }
                            return newChunkedResponse(NanoHTTPD.Response.Status.OK,mimetype, stream);
                        } catch (IOException e) {
                            Log.e(TAG, "web logo path is exception:"+e.getMessage());
                            return get404Response();
                        }
                    }
                })
                .addWebServerFilter("/temp/img/\\S*", new WebServerFilter() {
                      @Override
                    Response response(IHTTPSession session, String mimetype) {
                        try {
                            // substring(10) drops the ten-character "/temp/img/" prefix, so
                            // "/temp/img/a.png" resolves to "a.png" inside the download cache
                            // directory.
                            String destPath = android.os.Environment.getDownloadCacheDirectory().getAbsolutePath() + "/" + session.getUri().substring(10);
                            // refuse paths that climb out of the cache directory
                            if (destPath.contains("..")) {
                                return get404Response();
                            }
                            InputStream stream = new FileInputStream(destPath);
                            return newChunkedResponse(NanoHTTPD.Response.Status.OK,mimetype,stream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return get404Response();
                        }
                    }
                })

                .addWebServerFilter("/upload/\\S*", new WebServerFilter() {

                    @Override
                    Response response(IHTTPSession session, String mimetype) {
                        // The "authorization" header must equal the current admin session id;
                        // otherwise an Authorization reply is sent, still with status 200.
                        if(!AdminLogin.session.getSessionId().equals(session.getHeaders().get("authorization")))
                            return newFixedLengthResponse(Response.Status.OK,"application/json", "{ \"reply\": \"Authorization\"}");
                        DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
                        // Multipart parts are spooled to the configured upload directory while
                        // parsing.
                        diskFileItemFactory.setRepository(new File(Config.getInstance().getUPLOAD()));
                        NanoFileUpload uploader = new NanoFileUpload(diskFileItemFactory);
                        if (NanoFileUpload.isMultipartContent(session)) {
                            try {
                                Map<String, List<FileItem>> files = uploader.parseParameterMap(session);
                                // Only parts of the form field named "file" are passed on,
                                // together with the full URI, to UploadFiles.
                                List<FileItem> fileItem = files.get("file");
                                UploadFiles uploadFiles = new UploadFiles();
                                return newFixedLengthResponse(NanoHTTPD.Response.Status.OK,"application/json", uploadFiles.call(session.getUri(), fileItem));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for non-multipart bodies and for any parse or handler failure.
                        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK,"application/json", "{ \"reply\": \"failure\"}");
                    }
                })

                .addWebServerFilter("/api/json", new WebServerFilter() {
                                   @Override
                                   Response response(IHTTPSession session, String mimetype) {
                                       Method method = session.getMethod();
                                       Log.e(TAG,"Method("+mimetype+"): " + method.toString());
                                       if (Method.POST.equals(method)) {
                                           Log.e(TAG,"into POST");
                                           try {
                                               Map<String, String> files = new HashMap<>();
                                               // For a raw POST body, NanoHTTPD's parseBody stores
                                               // the text under the "postData" key, which is read
                                               // next.
                                               session.parseBody(files);
                                               String json = files.get("postData");
                                               if (json == null) {
                                                   return newFixedLengthResponse(Response.Status.OK,"application/json", "{}");
                                               }
                                               json = new String(json.getBytes("UTF-8"), "UTF-8");
                                               Log.e(TAG,json);
                                               JSONObject jsonObject = JSONObject.parseObject(json);
                                               String fid = jsonObject.getString("fid");
                                               JsonApi jsapi = jsonApiFilterMap.get(fid);
                                               Log.d(TAG,"json:"+json);
                                               if (jsapi != null) {
                                                   // "login" and "init" run without a session; every
                                                   // other fid needs a "sessionId" equal to the current
                                                   // admin session id.
                                                   if (fid.equals("login") || fid.equals("init") || AdminLogin.session.getSessionId().equals(jsonObject.getString("sessionId"))) {
                                                       Log.d(TAG,fid);
                                                        return newFixedLengthResponse(Response.Status.OK,"application/json", jsapi.call(jsonObject));
                                                   }
                                                   return newFixedLengthResponse(Response.Status.OK,"application/json", "{ \"reply\": \"Authorization\"}");
                                               }
                                           } catch (IOException e) {
                                               e.printStackTrace();
                                           } catch (ResponseException e) {
                                               e.printStackTrace();
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                       }
                                       // Non-POST methods, unknown fids and parse failures all end
                                       // here with an empty JSON object.
                                       return newFixedLengthResponse(Response.Status.OK,"application/json", "{}");
                                   }
                               }
                );

    }

    @Override
    public Response serve(IHTTPSession session) {


        String urlString = session.getUri();
        Log.e(TAG,"======request url===="+urlString);
        // These two routes are checked before the filter map, and they are the only responses in
        // serve that get CORS headers.
        if (urlString.equals("/summary")){
            Log.d("======summary","yyuuu");
            WechatWifiInfoApi wifiInfoApi = new WechatWifiInfoApi();

            String result = wifiInfoApi.getWifiInfo();

            Response resp = newFixedLengthResponse(Response.Status.OK, "application/json", result);
            Response respCORS = wrapResponse(session, resp);

            return responseCORS(session, respCORS);

        }else if(urlString.equals("/config")){
            // Same header check as the upload route; the failure reply is also wrapped with CORS
            // headers.
            if(!AdminLogin.session.getSessionId().equals(session.getHeaders().get("authorization")))
                return responseCORS(session, wrapResponse(session, newFixedLengthResponse(Response.Status.OK,"application/json", "{ \"reply\": \"Authorization\"}")));
            // Query-string or form parameters, each possibly repeated, are passed straight to
            // modifyWifiInfo.
            Map<String, List<String>> userMap = session.getParameters();
            Log.d("=====getParameters=====",userMap.toString());
            modifyWifiInfo(userMap);

            Response resp = newFixedLengthResponse(Response.Status.OK, "application/json", "{ \"error_code\": \"200\"}");
            Response respCORS = wrapResponse(session, resp);
            return responseCORS(session, respCORS);
        }


        // Takes the text after the last dot as the extension, so "/static/css/app.css" gives
        // "css"; with no dot, lastIndexOf returns -1 and the whole URI is kept, so "/" gives "/".
        String type = urlString.substring(urlString.lastIndexOf('.') + 1,
                urlString.length());
        String mimetype;
        if (type.equals("/")) {
            mimetype = "text/html";

        } else {
            MimeUtil mtutil = MimeUtil.getInstance();
            mimetype = mtutil.getMimeType(type);
        }

        Iterator<Map.Entry<String, WebServerFilter>> iter = webServerFilterMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, WebServerFilter> entry = iter.next();

            // Patterns are compiled anew on every request; the first matching entry in map
            // iteration order returns.
            Pattern uripattern = Pattern.compile(entry.getKey());
            Matcher matcher = uripattern.matcher(session.getUri());

            if (matcher.matches()) {

                return entry.getValue().response(session, mimetype);
            }

        }

        // Unmatched URIs get index.html with status 200, not the 404 page.
        return getdefaultResponse();

    }

    private Response get404Response() {
        return newChunkedResponse(Response.Status.NOT_FOUND, "text/html", ServerFileUtils.getInputStreamForAssets(DOCUMENT + "/404.html"));
    }

    private Response getdefaultResponse() {
        Log.e(TAG,"默认的响应");
        return newChunkedResponse(Response.Status.OK, "text/html", ServerFileUtils.getInputStreamForAssets(DOCUMENT + "/index.html"));
    }


    @Override
    public void start() throws IOException {
        super.start();
        Log.e(TAG,"Server is Running:"+Config.getInstance().getPORT());
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Returns the raw POST body parsed as JSON, or null when reading the body fails.
     */
    public JSONObject parseParms(IHTTPSession session) {
        Map<String, String> files = new HashMap<String,String>();
        try {
            session.parseBody(files);
            return JSONObject.parseObject(files.get("postData"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ResponseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * True only for OPTIONS requests that carry origin and both access-control-request headers,
     * which is the shape of a browser CORS preflight.
     */
    private static boolean isPreflightRequest(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        return Method.OPTIONS.equals(session.getMethod())
                && headers.containsKey("origin")
                && headers.containsKey("access-control-request-method")
                && headers.containsKey("access-control-request-headers");
    }

    /**
     * Echoes the requested headers or falls back to Content-Type; Max-Age 0 tells browsers not to
     * cache the preflight result.
     */
    private Response responseCORS(IHTTPSession session, Response resp) {
        Map<String, String> headers = session.getHeaders();
        resp.addHeader("Access-Control-Allow-Methods","POST,GET,OPTIONS");
        String requestHeaders = headers.get("access-control-request-headers");
        String allowHeaders = firstNonNull(requestHeaders, "Content-Type");
        resp.addHeader("Access-Control-Allow-Headers",allowHeaders);
        resp.addHeader("Access-Control-Max-Age", "0");
        return resp;
    }

    /**
     * Echoes the caller's origin, or "*" when none is sent, and allows credentials; a null
     * response passes through unchanged.
     */
    private Response wrapResponse(IHTTPSession session, Response resp) {
        if (resp != null) {
            Map<String, String> headers = session.getHeaders();
            resp.addHeader("Access-Control-Allow-Credentials", "true");
            String origin = firstNonNull(headers.get("origin"), "*");
            resp.addHeader("Access-Control-Allow-Origin",origin);

            String requestHeaders = headers.get("access-control-request-headers");
            if (requestHeaders != null) {
                resp.addHeader("Access-Control-Allow-Headers",requestHeaders);
            }
        }
        return resp;
    }
    public void modifyWifiInfo(Map<String, List<String>> map) {
        WechatWifiInfoApi wifiInfoApi = new WechatWifiInfoApi();

        wifiInfoApi.modifyWifi(map);
    }

    String firstNonNull(String first,String second){
        if (first != null){
            return first;
        }else{
            return second;
        }
    }
    /**
     * A non-static inner class, so each filter can use the enclosing server's DOCUMENT, ctx and
     * response helpers.
     */
    public abstract class WebServerFilter {


        /**
         * Receives the MIME type that serve already derived from the URI extension.
         */
        abstract Response response(IHTTPSession session, String mimetype);


    }
}
