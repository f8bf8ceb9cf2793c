/*
 * Runs one HTTP request off the main thread and turns the JSON reply into a BaseModel for an
 * activity. onPreExecute shows an optional progress dialog on the main thread. doInBackground
 * builds a form or multipart body through post, form and multipart, then reads the success,
 * errorMsg and data keys. onPostExecute closes the dialog and either calls onTaskSuccess or shows
 * a toast. Each instance can run only once, as with any AsyncTask, and it uses only the first
 * RequestConfig passed to execute.
 */
package com.zenmelia.yimei.net;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Posts one RequestConfig and hands the answer to the activity on the main thread. T only names
 * the expected result; parsing follows the config's cls and element.
 */
public class BaseAsyncTask<T> extends AsyncTask<RequestConfig, Void, BaseModel> {

    /**
     * Serves both as the Context for the dialog and as the receiver of onTaskSuccess and
     * showToast.
     */
    private BaseProtocolActivity protocol;
    /**
     * When this is null, no dialog is shown.
     */
    private String loadingText;
    private ProgressDialog dialog;

    public BaseAsyncTask(BaseProtocolActivity protocol) {
        this(protocol, null);
    }

    public BaseAsyncTask(BaseProtocolActivity protocol, String loadingText) {
        this.protocol = protocol;
        this.loadingText = loadingText;
    }

    @Override
    protected void onPreExecute() {
        // One dialog per task: screens run several tasks at once and start new ones from
        // onTaskSuccess.
        if (loadingText != null) {
            dialog = new ProgressDialog(protocol);
            dialog.setMessage(loadingText);
            dialog.show();
        }
    }

    @Override
    protected BaseModel doInBackground(RequestConfig... params) {
        // Any further configs passed to execute are ignored.
        RequestConfig config = params[0];
        BaseModel model = new BaseModel();
        // The request code is set before any network work, so the model carries it even when the
        // catch block runs.
        model.setRequestCode(config.getRequestCode());
        try {
            // A network error, an HTTP error status, a body that is not JSON or a JSON value that
            // is not an object all throw here and end in the catch block.
            JsonObject json = JsonParser.parseString(post(config)).getAsJsonObject();
            JsonElement success = json.get("success");
            // A reply without a success key counts as a failure.
            model.setSuccess(success != null && success.getAsBoolean());
            // Kept on success too: some screens show the server's message.
            JsonElement errorMsg = json.get("errorMsg");
            if (errorMsg != null && !errorMsg.isJsonNull()) {
                model.setErrorMsg(errorMsg.getAsString());
            }
            JsonElement data = json.get("data");
            // Data is converted only on success, so a failed reply never gets a result even when
            // it carries data.
            if (model.isSuccess() && data != null && !data.isJsonNull()) {
                // With cls ArrayList.class and element ServiceInfo, the target type becomes
                // ArrayList<ServiceInfo>. Without this step Gson would fill the list with generic
                // maps instead of model objects. Any other cls, such as UserInfo, is used
                // directly.
                Type type = config.getCls() == ArrayList.class
                        ? TypeToken.getParameterized(ArrayList.class, config.getElement()).getType()
                        : config.getCls();
                model.setResult(new Gson().fromJson(data, type));
            }
        } catch (Exception e) {
            MyLog.e("BaseAsyncTask", config.getWebAddress(), e);
            // The message is also cleared when the server sent one but a later step failed, so the
            // toast falls back to the generic text.
            model.setSuccess(false);
            model.setErrorMsg(null);
        }
        return model;
    }

    @Override
    protected void onPostExecute(BaseModel result) {
        // The dialog exists only when loadingText was given. It may already be gone if the user
        // dismissed it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result.isSuccess()) {
            // The success callback is skipped once the activity is finishing. A failure toast is
            // still shown in that case.
            if (!protocol.isFinishing()) {
                protocol.onTaskSuccess(result);
            }
        } else {
            // A null or empty message shows the generic network-failure text instead.
            protocol.showToast(TextUtils.isEmpty(result.getErrorMsg()) ? "网络连接失败" : result.getErrorMsg());
        }
    }

    // HttpURLConnection follows the JVM's proxy settings.
    private String post(RequestConfig config) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(config.getWebAddress()).openConnection();
        // The connect timeout is 15 seconds and the read timeout is 30 seconds. Either one throws
        // an IOException, which doInBackground turns into a failure.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // A null method defaults to POST. Otherwise the method is upper-cased with Locale.US so
        // that, for example, "post" becomes "POST" whatever the device language.
        conn.setRequestMethod(config.getMethod() == null ? "POST" : config.getMethod().toUpperCase(Locale.US));
        conn.setDoOutput(true);
        byte[] body;
        // Any non-null files map switches to multipart, even an empty one.
        if (config.getFiles() != null) {
            // The boundary uses the current time so that it is unlikely to appear inside the field
            // values.
            String boundary = "----yimei" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipart(config, boundary);
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = form(config.getData()).getBytes("UTF-8");
        }
        // The whole body is built in memory first, so its exact length is known and sent without
        // chunking.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        try {
            // For an error status such as 404 or 500, HttpURLConnection throws here instead of
            // returning the body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // The connection is released even when reading the reply fails.
            conn.disconnect();
        }
    }

    /**
     * Builds a URL-encoded form body in map iteration order. For example, {a: "1 2", b: null}
     * gives "a=1+2&b=". A null or empty map gives an empty body.
     */
    private static String form(Map<String, String> data) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] multipart(RequestConfig config, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (config.getData() != null) {
            for (Map.Entry<String, String> entry : config.getData().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + value(entry.getValue()) + "\r\n").getBytes("UTF-8"));
            }
        }
        // Text fields are written first, then file parts, then the closing boundary. Paths that do
        // not point to a regular file are skipped without error.
        for (Map.Entry<String, String> entry : config.getFiles().entrySet()) {
            File file = new File(value(entry.getValue()));
            if (!file.isFile()) {
                continue;
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            // The whole file is read into memory, so large files raise memory use in proportion to
            // their size.
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The trailing "--" marks the end of the multipart body. It is written even when every
        // file was skipped.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /**
     * Turns null into an empty string, so a null value is sent as an empty field.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }
}
