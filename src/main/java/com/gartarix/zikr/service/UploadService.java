/*
 * Sends a multipart/form-data POST on the IntentService worker thread, one intent at a time. It
 * reads the form fields, file tags, file paths, a string-resource id for the URL and an identity
 * number from the intent extras, and checks them. It then streams the fields, each file and a
 * closing boundary over an HttpURLConnection whose body length is computed beforehand. Results go
 * out as sticky EventBus events of type UploadServiseResponse (started, progress, completed with
 * the server body, or error), each stamped with the static identity_int. Any failed check posts
 * ERROR and sends nothing.
 */
package com.gartarix.zikr.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public class UploadService extends IntentService {

    private static final String TAG_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * Boundary shared by every part, the footer and the Content-Type header; all of them must use
     * the same value.
     */
    private static final String BOUNDARY = "*****";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String SEMICOLON = ";";
    /**
     * Closing delimiter "--*****--\r\n", which ends the multipart body.
     */
    private static final String footer = TWO_HYPHENS +
                                            BOUNDARY +
                                            TWO_HYPHENS +
                                            TAG_END;
    private static final String DEBUG_LOG_TAG = "Upload Service Debug";

    /**
     * PRINT_LOG and PRINT_ERROR write only when this is true, and it starts false.
     */
    private static boolean debugLogEnabled = false;

    /**
     * Static, so each UploadServiseResponse constructor copies whatever value the latest
     * onHandleIntent stored here.
     */
    private static int identity_int = 0;

    private static Map<String, String> tags;
    /**
     * Builds one text part per map entry as "--*****\r\nContent-Disposition: form-data;
     * name=\"key\"\r\n\r\nvalue\r\n", one after another in the map's iteration order. An empty map
     * gives an empty string. params must not be null, since keySet() is called on it directly.
     */
    private static final String craeteHeader(Map<String, String> params){
        StringBuffer buf = new StringBuffer();

        Set<String> keys = params.keySet();
        for(String key : keys) {
            String val = params.get(key);
            buf.append(TWO_HYPHENS).append(BOUNDARY).append(TAG_END);
            buf.append("Content-Disposition: form-data; name=")
                    .append(DOUBLE_QUOTE).append(key).append(DOUBLE_QUOTE)
                    .append(TAG_END)
                    .append(TAG_END)
                    .append(val)
                    .append(TAG_END);
        }
        return buf.toString();
    }
    private String header;
    private String[] fileStart;
    private String[] toBeUploadedFileTags;
    private String[] toBeUploadedFilePaths;
    private HttpURLConnection httpURLConnection;
    private DataOutputStream dataOutputStream;
    private int postUrlResId;
    private int postLength;
    /**
     * The name passed to IntentService names its worker thread.
     */
    public UploadService() {
        super("upload Service");
    }

    @Override
    protected void onHandleIntent(Intent serviceIntent) {
        // The cast is unchecked. craeteHeader later needs this map to be non-null.
        tags = (Map<String, String>) serviceIntent.getSerializableExtra(UploadServiseIntentArgTags.PARAMS_MAP);
        toBeUploadedFileTags = serviceIntent.getStringArrayExtra(UploadServiseIntentArgTags.FILE_TAG_ARRAY);
        toBeUploadedFilePaths = serviceIntent.getStringArrayExtra(UploadServiseIntentArgTags.FILE_PATH_ARRAY);
        // 0 is the default when the extra is absent, and the check below treats it as no URL.
        postUrlResId = serviceIntent.getIntExtra(UploadServiseIntentArgTags.UPLOAD_URL_RESOURCE_ID, 0);
        // identity_int is static and is copied into every response object built after this point,
        // the ERROR events of the checks below included.
        identity_int = serviceIntent.getIntExtra(UploadServiseIntentArgTags.IDENTITY_INT, 0);
        // Checks run in a fixed order: both arrays present, both non-empty, equal lengths, a URL
        // id, and then that every file exists. The first one that fails logs, posts ERROR and ends
        // the call.
        if (toBeUploadedFilePaths != null && toBeUploadedFileTags != null) {
            if (toBeUploadedFilePaths.length > 0 && toBeUploadedFileTags.length > 0) {
                if (toBeUploadedFilePaths.length == toBeUploadedFileTags.length) {
                    if (postUrlResId != 0) {
                        for (int index = 0; index < toBeUploadedFilePaths.length; index++) {
                            if (!new File(toBeUploadedFilePaths[index]).exists()) {
                                PRINT_ERROR("file " + toBeUploadedFilePaths[index] + " does not exists.");
                                RESPONSE_ERROR();
                                return;
                            }
                        }
                        // STARTED is posted only after every file has been confirmed to exist, and
                        // before any network work.
                        RESPONSE_UPLOAD_START();
                        header = craeteHeader(tags);
                        // fileStart[i] pairs with toBeUploadedFilePaths[i], which is why the
                        // arrays must have equal length.
                        fileStart = new String[toBeUploadedFileTags.length];
                        for (int index = 0; index < toBeUploadedFileTags.length; index++) {
                            fileStart[index] = createHeaderForFile(toBeUploadedFileTags[index]);
                        }
                        // postLength must equal every byte written below. Each file adds its part
                        // header, its file length and a trailing CRLF, then the field header and
                        // footer are added once; headers are sent and counted as UTF-8 bytes.
                        // Example: a 60-byte header, an 80-byte part header and a 1000-byte file
                        // give 80 + 1000 + 2 + 60 + 11 = 1153.
                        postLength = 0;
                        for (int index = 0; index < fileStart.length; index++) {
                            // File lengths are cast to int, so the whole body must fit in an int,
                            // the type setFixedLengthStreamingMode takes here.
                            postLength += fileStart[index].getBytes(StandardCharsets.UTF_8).length + (int) new File(toBeUploadedFilePaths[index]).length() + TAG_END.length();
                        }
                        postLength += header.getBytes(StandardCharsets.UTF_8).length + footer.length();
                        try {
                            // The URL is read from a string resource, not passed in directly.
                            URL url = new URL(getString(postUrlResId));
                            httpURLConnection = (HttpURLConnection) url.openConnection();
                            httpURLConnection.setDoInput(true);
                            httpURLConnection.setDoOutput(true);
                            httpURLConnection.setUseCaches(false);
                            // With fixed-length streaming the body is not buffered, and the bytes
                            // written must add up to exactly postLength.
                            httpURLConnection.setFixedLengthStreamingMode(postLength);
                            httpURLConnection.setRequestMethod("POST");
                            httpURLConnection.setRequestProperty("Connection", "close");
                            httpURLConnection.setRequestProperty("Cache-Control", "no-cache");

                            httpURLConnection.setRequestProperty("Accept-Encoding", "UTF-8");
                            // The boundary named here must match the one in every part and in the
                            // footer.
                            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                            // Fields go first, then each file part, then the footer, the same
                            // order counted in postLength.
                            dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                            dataOutputStream.write(header.getBytes(StandardCharsets.UTF_8));
                            // A percentage of the whole postLength, shared across all files, so it
                            // keeps climbing over the request and does not reset for each file.
                            double progress = 0;
                            for (int index = 0; index < fileStart.length; index++) {
                                dataOutputStream.write(fileStart[index].getBytes(StandardCharsets.UTF_8));
                                FileInputStream fileInputStream = new FileInputStream(new File(toBeUploadedFilePaths[index]));
                                try {
                                    // For a FileInputStream, available() gives the bytes left to
                                    // read, and it is used both for chunk sizing and for ending
                                    // the loop.
                                    int availavleBytes = fileInputStream.available();
                                    // Chunks are one hundredth of the file, and at least one byte,
                                    // giving about a hundred progress updates per file. Example:
                                    // 50,000 bytes gives 500-byte chunks.
                                    int maxBufferSize = Math.max(availavleBytes / 100, 1);
                                    int bufferSize = Math.min(availavleBytes, maxBufferSize);
                                    byte[] buffer = new byte[bufferSize];
                                    double bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                                    // When available() reaches zero, bufferSize becomes 0 and
                                    // read(buffer, 0, 0) returns 0, which ends the loop.
                                    while(bytesRead > 0){
                                        dataOutputStream.write(buffer, 0, bufferSize);
                                        bufferSize = Math.min(fileInputStream.available(),
                                                                maxBufferSize);
                                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                                        progress += (100.0 * bytesRead) / postLength;
                                        RESPONSE_UPLOAD_PROGRESS((int) progress);
                                        PRINT_LOG(progress + "");
                                    }
                                    // After sending the file, send the end tag
                                    dataOutputStream.writeBytes(TAG_END);
                                } finally {
                                    // Always close the file after upload, a failed one included
                                    fileInputStream.close();
                                }
                            }
                            dataOutputStream.writeBytes(footer);

                            // getResponseCode() completes the request and waits for the server's
                            // status line.
                            PRINT_LOG(httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage());
                            // Success needs both status 200 and a reason phrase of "OK" in any
                            // case. Any other status posts ERROR.
                            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK &&
                                    httpURLConnection.getResponseMessage().equalsIgnoreCase("OK")){
                                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                                StringBuffer serverRes = new StringBuffer();
                                String inputLine = "";
                                // readLine drops line terminators, so the body lines are joined
                                // with no separators.
                                while ((inputLine = bufferReader.readLine()) != null) {
                                    serverRes.append(inputLine);
                                }
                                bufferReader.close();
                                PRINT_LOG(serverRes.toString());
                                RESPONSE_UPLOAD_COMPLETE(serverRes.toString());
                            }else{
                                RESPONSE_ERROR();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            PRINT_ERROR(" MalformedURLException. ");
                            RESPONSE_ERROR();
                        } catch (IOException e) {
                            e.printStackTrace();
                            PRINT_ERROR(" IOException. may be no internet connection ");
                            RESPONSE_ERROR();
                        } finally {
                            // Runs after success or failure. A failed flush or close posts ERROR,
                            // even when COMPLETED has already been posted.
                            if (dataOutputStream != null) {
                                try {
                                    dataOutputStream.flush();
                                    dataOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    RESPONSE_ERROR();
                                }

                            }
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                        }
                    }else{
                        PRINT_ERROR(" check url.");
                        RESPONSE_ERROR();
                    }
                }else{
                    PRINT_ERROR("file paths and tags array size does not match");
                    RESPONSE_ERROR();
                }
            } else {
                PRINT_ERROR("file paths or tags array size is zero");
                RESPONSE_ERROR();
            }
        } else {
            PRINT_ERROR("file paths or tags are null");
            RESPONSE_ERROR();
        }

    }

    /**
     * Builds a file part header that uses the tag as both the field name and the filename, and
     * ends with a blank line. For "photo" it gives "--*****\r\nContent-Disposition: form-data;
     * name=\"photo\"; filename=\"photo\"\r\n\r\n". The file bytes follow it directly, with no
     * Content-Type line.
     */
    private String createHeaderForFile(String fileName) {
        StringBuffer buf = new StringBuffer();

        buf.append(TWO_HYPHENS).append(BOUNDARY).append(TAG_END);

        buf.append("Content-Disposition: form-data; name=")
            .append(DOUBLE_QUOTE).append(fileName).append(DOUBLE_QUOTE)
            .append(SEMICOLON)
            .append(" filename=").append(DOUBLE_QUOTE).append(fileName).append(DOUBLE_QUOTE)
            .append(TAG_END);
        buf.append(TAG_END);
        return buf.toString();
    }


    private static final void PRINT_LOG(String message) {
        if(debugLogEnabled)  Log.d(DEBUG_LOG_TAG , message);
    }

    private static final void PRINT_ERROR(String message) {
        if(debugLogEnabled)  Log.e(DEBUG_LOG_TAG, message);
    }

    /**
     * Sticky posts keep the latest event of this class, so a subscriber that registers later still
     * receives the last state.
     */
    private static final void RESPONSE_ERROR() {
        EventBus.getDefault().postSticky(new UploadServiseResponse(UploadServiseResponse.ERROR));
    }
    private static final void RESPONSE_UPLOAD_START() {
        EventBus.getDefault().postSticky(new UploadServiseResponse(UploadServiseResponse.UPLOAD_STARTED, 0));
    }

    private static final void RESPONSE_UPLOAD_PROGRESS(int progress) {
        EventBus.getDefault().postSticky(new UploadServiseResponse(UploadServiseResponse.UPLOAD_PROGRESS, progress));
    }

    private static final void RESPONSE_UPLOAD_COMPLETE(String responseString) {
        EventBus.getDefault().postSticky(new UploadServiseResponse(UploadServiseResponse.UPLOAD_COMPLETED, responseString));
    }

    /**
     * Event posted for every state change. resonse_type holds one of the four constants below.
     * upload_progress is -1 for ERROR and 0 at start, and responseString is set only for
     * COMPLETED.
     */
    public static final class UploadServiseResponse {
        public static final int ERROR = -1;
        public static final int UPLOAD_STARTED = 101;
        public static final int UPLOAD_PROGRESS = 102;
        public static final int UPLOAD_COMPLETED = 103;
        public int resonse_type;
        public int upload_progress;
        public String responseString;
        public int identity_int;
        public UploadServiseResponse(int resonse_type) {
            this.resonse_type = resonse_type;
            this.upload_progress = -1;
            this.identity_int = UploadService.identity_int;
        }
        public UploadServiseResponse(int resonse_type, int upload_progress) {
            this.resonse_type = resonse_type;
            this.upload_progress = upload_progress;
            this.identity_int = UploadService.identity_int;
        }
        public UploadServiseResponse(int resonse_type, String serverResponce) {
            this.resonse_type = resonse_type;
            responseString = serverResponce;
            this.identity_int = UploadService.identity_int;
        }
    }
    /**
     * Intent extra keys that callers and onHandleIntent must share exactly, leading space of
     * IDENTITY_INT included.
     */
    public static final class UploadServiseIntentArgTags {
        public static final String PARAMS_MAP = "map parameters";
        public static final String FILE_TAG_ARRAY = "to be uploaded file tags";
        public static final String FILE_PATH_ARRAY = "to be uploaded file paths";
        public static final String UPLOAD_URL_RESOURCE_ID = "upload url resource id";
        public static final String IDENTITY_INT = " identity integer";
    }
}
