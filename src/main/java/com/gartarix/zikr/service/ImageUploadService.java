/*
 * An IntentService that uploads files and form fields as one multipart/form-data POST. It reports
 * each stage both as a status-bar notification and as a sticky UploadServiceResponse event on
 * EventBus. onHandleIntent validates the extras and builds the field header and one header per
 * file. It sums their bytes with the file sizes to set fixed-length streaming, then streams the
 * body and reads the reply. On a reply whose Status is "1", it starts SharingService with the
 * returned ImagePath and the share flags. Intents are handled one at a time on the worker thread,
 * and the static identity_int stamps each event with the current intent's identity.
 */
package com.gartarix.zikr.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gartarix.zikr.R;
import com.gartarix.zikr.capture.SharingService;
import com.gartarix.zikr.capture.UploadCapturedImageActivity;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadService extends IntentService {
	/***********public interface variables **************/
	public static final class UploadServiseIntentArgTags{
		/** key of map parameter Object <br>Map<String, String>
		 */
		public final static String PARAMS_MAP="map parameters";
		/**key of string array values where file absolute path in string array stored
		 * <br>values should be File absolute path <br>one can get file absolute path by using - file.getAbsolutePath() 
		 */
		public final static String FILE_PATH_ARRAY="to be uploaded file paths";
		/**key of string array values where file tags in string array stored
		 * <br>values should be some descriptive name using for uploading file to store in database 
		 */
		public final static String FILE_TAG_ARRAY="to be uploaded file tags";
		/**key of integer variable in Intent contains the string resource id of the upload url */
		public final static String UPLOAD_URL_RESOURCE_ID="upload url resource id";
		/**to track differant running service identity*/
		public final static String IDENTITY_INT=" identity integer";
		
	
	}
	/**
	 * resonse_type holds one of the constants below. identity_int is copied from the service's
	 * static identity at construction, so it names the intent being handled when the event was
	 * made.
	 */
	public static final class UploadServiceResponse{
		public final static int ERROR=-1;
		/**starting uploading at time*/
		public final static int UPLOAD_STARTED=101;
		/**in progress*/
		public final static int UPLOAD_PROGRESS=102;
		/**upload and server processing completed*/
		public final static int UPLOAD_COMPLETED=103;
		/**upload completed but in progress for processing*/
		public final static int UPLOAD_COMPLETED_IN_PROGRESS=104;
		
		/**total percentrage upload completed <br> from 0 to 100*/
		public int upload_progress;
		/**this will contain the response string if response type is UPLOAD_COMPLETED otherwise it will be null*/
		public String responseString;
		public int resonse_type;
		/**this will contain the identity of this service */
		public int identity_int=0;
		
		/**
		 * Used for ERROR and UPLOAD_COMPLETED_IN_PROGRESS; upload_progress is set to -1 because no
		 * percentage applies.
		 */
		public UploadServiceResponse(int type) {
			resonse_type=type;
			upload_progress=ERROR;
			identity_int=ImageUploadService.identity_int;
		}
		public UploadServiceResponse(int type,int progress) {
			resonse_type=type;
			upload_progress=progress;
			identity_int=ImageUploadService.identity_int;
		}
		/**
		 * upload_progress keeps its default of 0 with this constructor.
		 */
		public UploadServiceResponse(int type,String serverResponce) {
			resonse_type=type;
			responseString=serverResponce;
			identity_int=ImageUploadService.identity_int;
		}
	}
	
	/*********private static variables************/
	private static final String DEBUG_LOG_TAG="Upload Service Debug";
	/**
	 * PRINT_LOG and PRINT_ERROR write nothing unless this is true.
	 */
	private static boolean debugLogEnabled=false;
	
	/**
	 * Used in the Content-Type header and as the part separator. Each part opens with
	 * TWO_HYPHENS+BOUNDARY+TAG_END, and footer closes the body.
	 */
	private static final String BOUNDARY ="*****" ;
	private static final String TAG_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	private static final String DOUBLE_QUOTE = "\"";
	private static final String SEMICOLON = ";";
	/**
	 * Static, so it holds the fields of the most recent intent; it is set at the start of each
	 * onHandleIntent.
	 */
	private static Map<String,String> tags;
	
	/**
	 * Static so the UploadServiceResponse constructors can read it; it is 0 when the intent
	 * carries no identity.
	 */
	private static int identity_int = 0;
	
	

	/***********Private variables *****************/
	private HttpURLConnection httpURLConnection;
	private String[] toBeUploadedFilePaths;
	private String[] toBeUploadedFileTags;
	private String header;
	private String  fileStart[];
	private DataOutputStream dataOutputStream;
	/**
	 * Byte count declared to setFixedLengthStreamingMode; it must match what is written.
	 */
	private int postLength;
	/**
	 * 11 ASCII characters, so its char length equals its byte length in the postLength sum.
	 */
	private static final String footer="--"+BOUNDARY +"--"+TAG_END;
	/**
	 * String resource id of the upload URL; 0 means none was given and fails validation.
	 */
	private int postUrlResId=0;
	private boolean isFacebookShare;
	private boolean isTumblrShare;
	private boolean isTwitterShare;
	private String desc;
	public ImageUploadService() {
		super("ImageUploadService");
	}

	private NotificationManager mNotificationManager;
	/**
	 * Every notify uses this one id, so each stage replaces the notification shown before.
	 */
	private static final int NOTIFICATION_ID=1;
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored, with no event and no notification.
		if(intent!=null){
			mNotificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Expected to be a Serializable Map; craeteHeader iterates its entries.
			tags=(Map<String, String>) intent.getSerializableExtra(UploadServiseIntentArgTags.PARAMS_MAP);
			toBeUploadedFileTags=intent.getStringArrayExtra(UploadServiseIntentArgTags.FILE_TAG_ARRAY);
			toBeUploadedFilePaths=intent.getStringArrayExtra(UploadServiseIntentArgTags.FILE_PATH_ARRAY);
			
			postUrlResId =intent.getIntExtra(UploadServiseIntentArgTags.UPLOAD_URL_RESOURCE_ID, 0);
			// Read before validation, so the ERROR events posted during validation carry it too.
			identity_int=intent.getIntExtra(UploadServiseIntentArgTags.IDENTITY_INT, 0);
			isFacebookShare=intent.getBooleanExtra("isFacebookEnable", false);
			isTwitterShare=intent.getBooleanExtra("isTwitterEnable", false);
			isTumblrShare=intent.getBooleanExtra("isTumblrEnable", false);
			desc=intent.getStringExtra("desc");
			//checking input data is valid or not
			if((toBeUploadedFilePaths!=null)&&(toBeUploadedFileTags!=null)){//if both array are not null
				if(toBeUploadedFilePaths.length>0 && toBeUploadedFileTags.length>0){//both array must contain some data
					if(toBeUploadedFilePaths.length == toBeUploadedFileTags.length){// both tags and values array must same
						if(postUrlResId != 0){// uploading url must be set
							// Every path is checked before anything is sent, so a missing file
							// stops the upload before a connection opens.
							for(int i=0;i<toBeUploadedFilePaths.length;i++){
								if(!new File(toBeUploadedFilePaths[i]).exists()){
									PRINT_ERROR("file " + toBeUploadedFilePaths[i] +" does not exists.");
									
									popNotification(UploadServiceResponse.ERROR,0);
									RESPONSE_ERROR();
									return;
								}
							}
							
							popNotification(UploadServiceResponse.UPLOAD_STARTED,0);
							RESPONSE_UPLOAD_START();
						}else{
							PRINT_ERROR(" check url.");
							
							popNotification(UploadServiceResponse.ERROR,0);
							RESPONSE_ERROR();
							return;
						}
					}else{
						PRINT_ERROR("file paths and tags array size does not match");
						
						popNotification(UploadServiceResponse.ERROR,0);
						RESPONSE_ERROR();
						return;
					}
				}else{
					PRINT_ERROR("file paths or tags array size is zero");
					
					popNotification(UploadServiceResponse.ERROR,0);
					RESPONSE_ERROR();
					return;
				}
			}else{
				PRINT_ERROR("file paths or tags are null");
				
				popNotification(UploadServiceResponse.ERROR,0);
				RESPONSE_ERROR();
				return;
			}
			//if the incoming data is valid then
			//preprossessing data
			header=craeteHeader(tags);
			
			// One part header per file, named by its tag, which also serves as the filename.
			fileStart=new String[toBeUploadedFileTags.length];
			for(int i=0;i<toBeUploadedFileTags.length;i++){
				fileStart[i]=createHeaderForFile(toBeUploadedFileTags[i]);
			}
			
			// postLength must equal exactly the bytes written, because the connection uses
			// fixed-length streaming. The headers are sent as UTF-8, so their byte counts are
			// summed. Example: one 2000-byte file with a 100-byte part header, a 300-byte field
			// header and the 11-char footer gives 100+2000+2+300+11 = 2413.
			postLength=0;
			for(int i=0;i<fileStart.length;i++){
				postLength=postLength+fileStart[i].getBytes(StandardCharsets.UTF_8).length+((int)new File(toBeUploadedFilePaths[i]).length())+TAG_END.length() ;
			}
			postLength=postLength+header.getBytes(StandardCharsets.UTF_8).length+footer.length();
			
			
			
			try {
				//setting connection
				httpURLConnection=(HttpURLConnection)(new URL(getString(postUrlResId)).openConnection());
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				
				
				// The body is streamed without buffering it all. Writing more bytes than
				// postLength, or closing after fewer, raises an IOException.
				httpURLConnection.setFixedLengthStreamingMode(postLength);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection","close");
				httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
				httpURLConnection.setRequestProperty("Accept-Encoding", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);
				
				/*******************uploading starting******************************/
				dataOutputStream=new DataOutputStream(httpURLConnection.getOutputStream());
				//wrighting string data
				dataOutputStream.write(header.getBytes(StandardCharsets.UTF_8));
				
				//writing file data as bit streams
				int bufferMaxSize=0,bufferReadInitSize=0,bufferReadCompletedSize=0;
				//for progress
				double read_progress=0;
				for(int i=0;i<fileStart.length;i++){
					dataOutputStream.write(fileStart[i].getBytes(StandardCharsets.UTF_8));
					FileInputStream f_stream= new FileInputStream(new File(toBeUploadedFilePaths[i]));
					try {
						//writing the file as bit stream, in chunks of about 1% of the file (at least one byte)
						bufferReadInitSize=f_stream.available();
						bufferMaxSize=Math.max(bufferReadInitSize/100, 1);
						bufferReadInitSize=Math.min(bufferReadInitSize, bufferMaxSize);
						byte[] buffer =new byte[bufferReadInitSize];
						bufferReadCompletedSize=f_stream.read(buffer,0,bufferReadInitSize);
						// The loop ends when read returns 0 or -1 at the end of the file. Each
						// later read asks for at most bufferMaxSize bytes, and fewer near the end
						// as available() shrinks.
						while(bufferReadCompletedSize>0){
							dataOutputStream.write(buffer,0,bufferReadInitSize);
							bufferReadInitSize=Math.min(f_stream.available(), bufferMaxSize);
							bufferReadCompletedSize=f_stream.read(buffer,0,bufferReadInitSize);
						
							// Progress counts file bytes against the whole postLength, headers
							// included, and keeps adding up across files. Example: with postLength
							// 2413, a 20-byte chunk adds 20*100/2413, about 0.83 percent.
							read_progress=read_progress+((double)bufferReadCompletedSize*100/(double)postLength);
							//pupup notification about progress
							popNotification(UploadServiceResponse.UPLOAD_PROGRESS,(int)read_progress);
						
							//progress response sending
							RESPONSE_UPLOAD_PROGRESS((int)read_progress);
						
							PRINT_LOG(""+read_progress);
						
							try {
								// Adds 50 ms per chunk. A file of 100 bytes or more is sent in
								// about 100 chunks or more, so it adds at least about 5 seconds.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
						}
						//After each File Upload
						dataOutputStream.writeBytes(TAG_END);
					} finally {
						f_stream.close();
					}
				}
				dataOutputStream.writeBytes(footer);
				
				//upload completed... now processing on server
				popNotification(UploadServiceResponse.UPLOAD_COMPLETED_IN_PROGRESS,0);
				
				//progress response sending
				RESPONSE_UPLOAD_IN_PROGRESS();
				
				//getting response from server
				PRINT_LOG(httpURLConnection.getResponseCode()+" "+httpURLConnection.getResponseMessage());
				// getResponseCode waits for the status line. Success needs code 200 and the reason
				// phrase OK, in any letter case.
				if (httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK&& httpURLConnection.getResponseMessage().equalsIgnoreCase("OK")) {
					BufferedReader bufferReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
					StringBuffer serverRes = new StringBuffer();
					String inputLine;
					// readLine drops line breaks, so a reply of several lines is joined into one
					// string.
					while ((inputLine = bufferReader.readLine()) != null) {
						serverRes.append(inputLine);
					}
					bufferReader.close();
					PRINT_LOG(serverRes.toString()+"");
					
					if (serverRes != null && !serverRes.toString().isEmpty())
					 {
						
						try {
							JSONObject jobj = new JSONObject(serverRes.toString());
							String shareLink="";
							// getString throws JSONException when Status, or on success
							// Response.ImagePath, is missing. That exception is caught below, and
							// the upload is still reported complete.
							if (jobj.getString("Status").equals("1"))
							{
								  JSONObject response = jobj.getJSONObject("Response");
								  shareLink = response.getString("ImagePath");
								  Intent sharingServiceIntent=new Intent(this, SharingService.class);
								  sharingServiceIntent.putExtra("isFacebookEnable", isFacebookShare);
								  sharingServiceIntent.putExtra("isTumblrEnable", isTumblrShare);
								  sharingServiceIntent.putExtra("isTwitterEnable", isTwitterShare);
								  sharingServiceIntent.putExtra("isExternalStorageEnable", new PreferenceUtil(this).getExternalDiskSaving());
								  sharingServiceIntent.putExtra("image_url", shareLink);
								  sharingServiceIntent.putExtra("desc", desc);
								  startService(sharingServiceIntent);
							}
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					 }
					
					
					//upload complete and processing completed by server
					popNotification(UploadServiceResponse.UPLOAD_COMPLETED, 0);
					
					//response sent to caller
					RESPONSE_UPLOAD_COMPLETE(serverRes.toString());
					//software clean up
					doDeleleFile();
					
				}else {
					
					// Any other status code or reason phrase is reported as an error without
					// reading the body.
					popNotification(UploadServiceResponse.ERROR,0);
					RESPONSE_ERROR();
				}
				
				
			} catch (MalformedURLException malformedURLException){
				malformedURLException.printStackTrace();
				PRINT_ERROR(" MalformedURLException. ");
				
				popNotification(UploadServiceResponse.ERROR,0);
				RESPONSE_ERROR();
			}catch (IOException ioException) {
				ioException.printStackTrace();
				popNotification(UploadServiceResponse.ERROR,0);
				PRINT_ERROR(" IOException. may be no internet connection ");
				RESPONSE_ERROR();
			}finally{
				// Runs after success and after failure. A close error here posts ERROR even after
				// a completion event was already sent.
				if(dataOutputStream!=null){
					try {
						dataOutputStream.flush();
						dataOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						RESPONSE_ERROR();
					}
				}
				if(httpURLConnection!=null){
					httpURLConnection.disconnect();
				}
			}
		}
	}

	/**
	 * Removes only the fixed temporary photo in the app's files directory, not the uploaded paths.
	 */
	private void doDeleleFile() {
		File file= new File(getFilesDir(),Constant.TEMP_PHOTO_FILE_NAME);
		if(file.exists())	file.delete();
	}

	/**
	 * Builds one part per map entry: separator, CRLF, Content-Disposition with the name, a blank
	 * line, then the value and CRLF. Example: {"a":"1"} gives --*****, CRLF, Content-Disposition:
	 * form-data; name="a", CRLF, CRLF, 1, CRLF. An empty map gives an empty string.
	 */
	private static final String craeteHeader(Map<String, String> params) {
		final StringBuffer buf = new StringBuffer();
		final Set<String> keys = params.keySet();

		for (final String key : keys) {
			String val=params.get(key);
			buf
			.append(TWO_HYPHENS)
			.append(BOUNDARY)
			.append(TAG_END)
			.append("Content-Disposition: form-data; name=")
			.append(DOUBLE_QUOTE)
			.append(key)
			.append(DOUBLE_QUOTE)
			.append(TAG_END)
			.append(TAG_END)
			.append(val)
			.append(TAG_END);	
		}

		return buf.toString();
	}

	/**
	 * Part header for a file, with the tag as both name and filename and no Content-Type line. The
	 * file bytes follow the blank line directly.
	 */
	private String createHeaderForFile(String fileName){
		StringBuffer buf = new StringBuffer();
				buf.append(TWO_HYPHENS)
				.append(BOUNDARY)
				.append(TAG_END)
				.append("Content-Disposition: form-data; name=")
				.append(DOUBLE_QUOTE)
				.append(fileName)
				.append(DOUBLE_QUOTE)
				.append(SEMICOLON)
				.append(" filename=")
				.append(DOUBLE_QUOTE)
				.append(fileName)
				.append(DOUBLE_QUOTE)
				.append(TAG_END)
				.append(TAG_END);
	return buf.toString();
	}
	
	/**
	 * @param progressState one of the UploadServiceResponse types
	 * @param progress in persentage <br> from 0 to 100
	 */
	public void popNotification(int progressState,int progress) {
		// A new builder is made for each call; notify with the shared id then replaces what is
		// shown.
		NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.app_icon_72);
		builder.setAutoCancel(false);		
		
		builder.setContentTitle("Uploading Image");
		builder.setOngoing(true);
		// depends on progressState
		if (progressState==UploadServiceResponse.UPLOAD_STARTED) {
			builder.setProgress(0, 0, true);
			builder.setContentText("Uploading started...");
		}else if(progressState==UploadServiceResponse.UPLOAD_PROGRESS){
			builder.setContentText("Uploading in progress..."+progress+"% completed.");
		}else if(progressState==UploadServiceResponse.UPLOAD_COMPLETED_IN_PROGRESS){
			builder.setProgress(0, 0, true);
			builder.setContentText("Upload compleded. processing...");
		}else if(progressState==UploadServiceResponse.UPLOAD_COMPLETED){
			builder.setProgress(0, 0, false);
			builder.setContentText("Upload Completed");
			
			builder.setContentIntent(getPendingIntentUploadCompleted());
			builder.setOngoing(false);
			builder.setAutoCancel(true);	
		}else if (progressState==UploadServiceResponse.ERROR) {
			builder.setProgress(0, 0, false);
			builder.setContentText("Uploaing failed...");
			
			builder.setContentIntent(getPendingIntentReUploading());
			builder.setOngoing(false);
			// The current notification is cancelled before the error one is posted.
			mNotificationManager.cancel(NOTIFICATION_ID);
		}

		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Tapping the error notification opens MainActivity with UploadCapturedImageActivity on top,
	 * which gets the description. FLAG_CANCEL_CURRENT replaces any earlier pending intent with
	 * request code 0.
	 */
	private PendingIntent getPendingIntentReUploading() {
		 Intent[] intent=new Intent[2];
		 intent[0]=new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent[1]=new Intent(this, UploadCapturedImageActivity.class).putExtra("Description", desc);
		 
		 return PendingIntent.getActivities(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
	}

	private PendingIntent getPendingIntentUploadCompleted() {
		 Intent intent= new Intent(this, MainActivity.class);
		 // A unique action makes this Intent differ from earlier ones under Intent.filterEquals,
		 // so each completion gets its own PendingIntent.
		 intent.setAction(Long.toString(System.currentTimeMillis()));
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 return PendingIntent.getActivity(this, 0,intent , PendingIntent.FLAG_CANCEL_CURRENT);
		
	}

/*
	debug tools
*/
	
	private static final void PRINT_LOG(String message ){
		if(debugLogEnabled){
			Log.d(DEBUG_LOG_TAG,message);
		}
	}
	private static final void PRINT_ERROR(String message ){
		if(debugLogEnabled){
			Log.e(DEBUG_LOG_TAG,message);
		}
	}
	/******************events******************************/
	private static final void RESPONSE_ERROR(){
		// Each sticky post replaces the previous UploadServiceResponse, so a subscriber that
		// registers later sees only the latest stage.
		EventBus.getDefault().postSticky(new UploadServiceResponse(UploadServiceResponse.ERROR));
	}
	private static final void RESPONSE_UPLOAD_START(){
		EventBus.getDefault().postSticky(new UploadServiceResponse(UploadServiceResponse.UPLOAD_STARTED,0));
	}
	private static final void RESPONSE_UPLOAD_PROGRESS(int progress){
		EventBus.getDefault().postSticky(new UploadServiceResponse(UploadServiceResponse.UPLOAD_PROGRESS,progress));
	}
	private static final void RESPONSE_UPLOAD_COMPLETE(String responseString){
		EventBus.getDefault().postSticky(new UploadServiceResponse(UploadServiceResponse.UPLOAD_COMPLETED,responseString));
	}
	private static final void RESPONSE_UPLOAD_IN_PROGRESS(){
		EventBus.getDefault().postSticky(new UploadServiceResponse(UploadServiceResponse.UPLOAD_COMPLETED_IN_PROGRESS));
	}
}
