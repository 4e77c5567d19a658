/*
 * Wraps blocking HTTP calls and small helpers for the chat app, returning each server reply as a
 * String. Most request methods build a fresh client with its own timeouts, send form pairs or a
 * JSON body, and read the reply through convertStreamToString or a line loop. Failures are printed
 * and turned into an empty string, while an empty reply often becomes null. The static
 * requestMode, appPrefs and appBean fields act as shared state: requestMode must be set before
 * executeHttpPost, and the ...ForBox methods store the preferences that error paths read to
 * rebuild appBean.appURL. The remaining helpers decode server text tokens, look up custom labels
 * and alerts, check task dates and make random strings.
 */
package com.synonex.chat.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.synonex.chat.LoginChat;
import com.synonex.chat.appBean;
import com.synonex.chat.checkinternet.ConnectivityReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPService {

	/**
	 * Read by executeHttpPost on each call. "Analytics" or "scrumboard" raise both timeouts to
	 * 300000 ms, and "dependency" sends the request to appBean.appURL plus the query string. Any
	 * other value, such as the default "http", posts to the given url.
	 */
	public static String requestMode="http";
	/**
	 * Pool of 62 letters and digits that randomAlphaNumeric draws from, each with equal chance.
	 */
	private static final String ALPHA_NUMERIC_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	public static Presence presence;
	/**
	 * Sends a plain GET and returns the whole body with every line, the last one included, ended
	 * by the platform line separator. For example, body "a\nb" gives "a" + sep + "b" + sep. Any
	 * failure, including a malformed URI, yields "".
	 */
	public static String executeHttpGet(String url,Context context) {
		BufferedReader in = null;
		try {

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String nl = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				sb.append(l + nl);
			}
			in.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The reader is closed both here and again in finally; closing a BufferedReader that
			// is already closed has no effect.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception f) {
				appBean.appURL = "https://"+appPrefs.getString("appURL", "").toString()+"/AppAuth";
			}
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				appBean.appURL = "https://"+appPrefs.getString("appURL", "").toString()+"/AppAuth";
				}
			}
		}
	}
	
	/**
	 * Posts nameValuePairs as a UTF-8 form body and returns the reply text; the target URL and the
	 * timeouts depend on requestMode. It returns null when the reply body reads as empty and "" on
	 * any exception, so callers must check for both.
	 */
	public static String executeHttpPost(String url, List<? extends NameValuePair> nameValuePairs,Context context) {
		String responseString = "";
				
		try {
			
			// The query string is built only to be printed and, in "dependency" mode, appended to
			// appBean.appURL. Other modes send the pairs only in the body.
			String queryString="";
			try{
				for (NameValuePair param : nameValuePairs) {
					String key=param.getName();
					String value=param.getValue();
					// Each value is URL encoded (UTF-8), e.g. (a,1),(b,"x y") gives
					// "a=1&b=x+y&" before the trim below.
					queryString+=key+"="+URLEncoder.encode(String.valueOf(value),"UTF-8")+"&";
				}
				// Drops the trailing '&', so a single pair (a,1) gives "a=1". An empty list leaves
				// "" and the URL ends in a bare "?".
				if (queryString.length() > 0)
				    queryString = queryString.substring(0, queryString.length() - 1);
		 
				String getURL=url+"?"+queryString;
				String finalURL=appBean.appURL+"?"+queryString;
			 
				System.out.println("ActualURL = "+getURL);
			}catch(Exception e){
				// A null nameValuePairs makes the loop throw, which lands here. appBean.appURL is
				// then rebuilt from the "appURL" preference as in executeHttpGet, and the post
				// still goes out with no body.
				appBean.appURL = "https://"+appPrefs.getString("appURL", "").toString()+"/AppAuth";
				e.printStackTrace();
				
			}
			try{
				BasicHttpParams my_connection_params = new BasicHttpParams();
				// 180000 ms is three minutes for both connect and read; 300000 ms gives five
				// minutes.
				int connectiontimeout=180000;
				if(requestMode.equals("Analytics") || requestMode.equals("scrumboard")){
					connectiontimeout=300000;
				}
				HttpConnectionParams.setConnectionTimeout(my_connection_params, connectiontimeout);
				HttpConnectionParams.setSoTimeout(my_connection_params, connectiontimeout);
				HttpClient client = new DefaultHttpClient(my_connection_params);
				HttpPost request=null;
				// In this mode the request URL carries the same pairs as the body. For example,
				// pairs (a,1) post to appBean.appURL + "?a=1" with body "a=1".
				if(requestMode.equals("dependency")){
					String finalURL=appBean.appURL+"?"+queryString;
					System.out.println("finalUrl--"+finalURL);
					request = new HttpPost(finalURL);
				}else{
					request = new HttpPost(url);
				}
				// The form body is UTF-8 encoded, as is the query string.
				if (nameValuePairs != null) {
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
				}
				HttpResponse response = client.execute(request);
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					InputStream responseStream = responseEntity.getContent();
					responseString = convertStreamToString(responseStream);
					// convertStreamToString adds "\n" after each line, so only a body with no
					// lines at all ends up here as null.
					if (responseString == null
							|| responseString.equals(""))
						return null;
				}
			}catch(Exception e){
				e.printStackTrace(); 
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			return "";
		}
		return responseString;
	}
	
	/**
	 * Form-posts the pairs to url with 80000 ms timeouts, but only while appBean.appURL is set.
	 * Otherwise it starts LoginChat as a new task with the activities above it cleared, and
	 * returns "". Each call also stores the default SharedPreferences in appPrefs for later error
	 * paths.
	 */
	public static String executeHttpPostForBox(String url,
			List<BasicNameValuePair> nameValuePairs,Context context) {
		String responseString = "";
			try{
				appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				String queryString="";
				try{
					for (BasicNameValuePair param : nameValuePairs) {
						String key=param.getName();
						String value=param.getValue();
						// Values are not URL encoded here; this string is only printed and never
						// sent.
						queryString+=key+"="+value+"&";
					}
					if (queryString.length() > 0)
					    queryString = queryString.substring(0, queryString.length() - 1);
			 
					String getURL=url+"?"+queryString;
					System.out.println("URL = "+getURL);
				}catch(Exception e){
					e.printStackTrace();
				}
				if (appBean.appURL != null && !(appBean.appURL.equals(""))) {
						BasicHttpParams my_connection_params = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(my_connection_params, 80000);
						HttpConnectionParams.setSoTimeout(my_connection_params, 80000);
						HttpClient my_client = new DefaultHttpClient(my_connection_params);
						HttpPost my_url_request = new HttpPost(url);
						if (nameValuePairs != null) {
							my_url_request.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, "UTF-8"));
						}
						HttpResponse my_connection_response = my_client
								.execute(my_url_request);
						HttpEntity responseEntity = my_connection_response
								.getEntity();

						if (responseEntity != null) {
							InputStream responseStream = responseEntity
									.getContent();
							responseString = convertStreamToString(responseStream);
							if (responseString == null
									|| responseString.equals("")) {
								// Unlike executeHttpPost, an empty reply is not returned at once.
								// The null falls through to the final return instead, giving the
								// same result.
								responseString = null;
							}
						}		
				}
				else{
					// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
					// Activity.
					Intent intent=new Intent(context,LoginChat.class);					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				}catch(Exception e){
					
					e.printStackTrace();
					return "";
		}
return responseString;
}


	/**
	 * Same flow as executeHttpGet, but adds an "Authorization: Bearer <token>" header and leaves
	 * appBean.appURL alone when closing fails.
	 */
	public static String executeHttpGetForBox(String url, Context context, String token) {
	BufferedReader in = null;
	
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setHeader("Authorization", "Bearer "+token);
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String nl = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				sb.append(l + nl);
			}
			in.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();

			
				try {
					if (in != null)
						in.close();
				} catch (Exception f) {
					
				}
			
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		
	}
	/**
	 * Form-posts the pairs to url with 180000 ms timeouts, without requestMode, query string or
	 * appBean checks. Returns null for an empty reply and "" on failure.
	 */
	public static String executeHttpPostNC(String url, List<BasicNameValuePair> nameValuePairs,Context context) {
		String responseString = "";
			try{
				BasicHttpParams my_connection_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(my_connection_params, 180000);
				HttpConnectionParams.setSoTimeout(my_connection_params, 180000);
				HttpClient client = new DefaultHttpClient(my_connection_params);
				HttpPost request = new HttpPost(url);
				if (nameValuePairs != null) {
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
				}
				HttpResponse response = client.execute(request);
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					InputStream responseStream = responseEntity.getContent();
					responseString = convertStreamToString(responseStream);
					if (responseString == null
							|| responseString.equals(""))
						return null;
				}
		
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
return responseString;
}
	
	
	
	/**
	 * Follows executeHttpPostForBox step for step, with 180000 ms timeouts and an added bearer
	 * token header. It also needs a non-empty appBean.appURL, or else it opens LoginChat and
	 * returns "".
	 */
	public static String executeHttpPostForBoxUpload(String url,
			List<BasicNameValuePair> nameValuePairs,Context context,String token) {
		String responseString = "";
			try{
				appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				String queryString="";
				try{
					for (BasicNameValuePair param : nameValuePairs) {
						String key=param.getName();
						String value=param.getValue();
						queryString+=key+"="+value+"&";
					}
					if (queryString.length() > 0)
					    queryString = queryString.substring(0, queryString.length() - 1);
			 
					String getURL=url+"?"+queryString;
					System.out.println("URL = "+getURL);
				}catch(Exception e){
					e.printStackTrace();
				}
				if (appBean.appURL != null && !(appBean.appURL.equals(""))) {
						BasicHttpParams my_connection_params = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(my_connection_params, 180000);
						HttpConnectionParams.setSoTimeout(my_connection_params, 180000);
						HttpClient my_client = new DefaultHttpClient(my_connection_params);
						HttpPost my_url_request = new HttpPost(url);
						my_url_request.setHeader("Authorization", "Bearer "+token);
						if (nameValuePairs != null) {
							my_url_request.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, "UTF-8"));
						}
						HttpResponse my_connection_response = my_client
								.execute(my_url_request);
						HttpEntity responseEntity = my_connection_response
								.getEntity();

						if (responseEntity != null) {
							InputStream responseStream = responseEntity
									.getContent();
							responseString = convertStreamToString(responseStream);
							if (responseString == null
									|| responseString.equals("")) {
								responseString = null;
							}
						}		
					
				}
				else{
					Intent intent=new Intent(context,LoginChat.class);					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				}catch(Exception e){
					
					e.printStackTrace();
					return "";
		}
return responseString;
}
	
	/**
	 * Same flow as the three-argument executeHttpPostNC, but with 30000 ms timeouts, so it gives
	 * up sooner.
	 */
	public static String executeHttpPostNC(String url, List<BasicNameValuePair> nameValuePairs) {
		String responseString = "";
			try{
				BasicHttpParams my_connection_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(my_connection_params, 30000);
				HttpConnectionParams.setSoTimeout(my_connection_params, 30000);
				HttpClient client = new DefaultHttpClient(my_connection_params);
				HttpPost request = new HttpPost(url);
				if (nameValuePairs != null) {
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
				}
				HttpResponse response = client.execute(request);
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					InputStream responseStream = responseEntity.getContent();
					responseString = convertStreamToString(responseStream);
					if (responseString == null
							|| responseString.equals(""))
						return null;
				}
		
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
return responseString;
}
	
	
	
	
	/**
	 * Sends a GET through HttpURLConnection with a bearer token, a key header and a JSON content
	 * type. It returns the reply lines joined with no separator, so "a\nb" comes back as "ab".
	 */
	public static String executeHttpGetForGdrive(String url, Context context, String token) {
		BufferedReader in = null;
		 String  inputLine=null;
	       try {
	           URL url1 = new URL(url.toString());
	           HttpURLConnection conection = (HttpURLConnection) url1
	                   .openConnection();
	           conection.setRequestMethod("GET");
	            conection.setRequestProperty("Authorization", "Bearer "
	                                            + token);
	         conection.setRequestProperty("key",
	                   "YOUR_GDRIVE_GET_API_KEY");
	           conection.setRequestProperty("Content-Type",
	                   "application/json; charset=UTF-8");
	           conection.setRequestProperty("Content-Length", "0");
	          
	          // getResponseCode sends the request. For an error status, getInputStream then
	          // throws, so error replies give "" rather than the error body.
	          String responseCode=Integer.toString( conection.getResponseCode());
	          in = 
                  new BufferedReader(new InputStreamReader(conection.getInputStream()));
             StringBuffer sb = new StringBuffer();

             while ((inputLine = in.readLine()) != null) {
                 sb.append(inputLine);
             }
             in.close();
             return sb.toString();
           
	       } catch (Exception e) {
				e.printStackTrace();
				try {
					if (in != null)
						in.close();
				} catch (Exception f) {
				}
				
				return "";
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		
	   		
	}

	/**
	 * Sends a PUT whose JSON body sets "title" to name, with bearer and key headers. It returns ""
	 * in every case; the reply is read into response and goes no further.
	 */
	public static String renameexecuteHttpGetForGdrive(String uri, Context context, String accessToken, String name) {
		String response=null;
	       try {
	           URL url1 = new URL(uri.toString());
	           DefaultHttpClient httpclient = new DefaultHttpClient();
	           HttpPut httpPut = new HttpPut(uri);
	           
	           httpPut.addHeader("Content-Type", "application/json");
	           httpPut.addHeader("key",
	                   "YOUR_GDRIVE_API_KEY");
	          
	           httpPut.addHeader("Authorization", "Bearer "
	                   + accessToken);

	           JSONObject jsonObject = new JSONObject();

	           StringBuffer sb = new StringBuffer("");
	           // name is placed between the quotes as is, so the body is valid JSON only if name
	           // has no quote or backslash. For example, name Report gives {"title":"Report"}.
	           sb.append("{\"title\":\"" + name + "\"}");
	           StringEntity se = new StringEntity(sb.toString());
	           httpPut.setEntity(se);

	           org.apache.http.HttpResponse httpResponse = httpclient
	                   .execute(httpPut);
	           HttpEntity responseEntity = httpResponse.getEntity();
	           response = EntityUtils.toString(responseEntity);

	       } catch (Exception e) {
	           e.printStackTrace();
	       }
		return "";
	}


/**
 * Sends a DELETE with a bearer token and a key header. It returns the reply lines joined with no
 * separator, or "" when the call fails or the server answers with an error status.
 */
public static String deleteexecuteHttpGetForGdrive(String uri, Context context, String accessToken) {
	BufferedReader in = null;
	   String inputLine = null;
	      try {
	          URL url1 = new URL(uri.toString());
	          HttpURLConnection conection = (HttpURLConnection) url1
	                  .openConnection();
	          conection.setRequestMethod("DELETE");
	          conection.setRequestProperty("Content-Type",
	                  "application/x-www-form-urlencoded");
	          conection.setRequestProperty("key",
	                  "YOUR_GDRIVE_API_KEY");
	          conection.setRequestProperty("Authorization", "Bearer "
	                  + accessToken);

	          String responseCode = Integer.toString(conection
	                  .getResponseCode());
	          in = 
	                  new BufferedReader(new InputStreamReader(conection.getInputStream()));
	              StringBuffer sb = new StringBuffer();

	              while ((inputLine = in.readLine()) != null) {
	                  sb.append(inputLine);
	              }
	              in.close();
	              return sb.toString();
	        
	      } catch (Exception e) {
				e.printStackTrace();

				try {
					if (in != null)
						in.close();
				} catch (Exception f) {
					
				}
				return "";
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						
					}
				}
			}
	}


/**
 * Posts a JSON body that asks for a new folder called name, and returns "" whatever the outcome.
 * Only the four listed checked exceptions are caught; runtime exceptions reach the caller.
 */
public static String createfolderexecuteHttpGetForGdrive(String uri, Context context, String accessToken, String pid, String name) {
   String response="";
         try {
             URL url1 = new URL(uri.toString());
             DefaultHttpClient httpclient = new DefaultHttpClient();
             HttpPost httpPost = new HttpPost(uri);
             httpPost.addHeader("Content-Type", "application/json");
             
             httpPost.addHeader("Authorization", "Bearer "
                     + accessToken);

             JSONObject jsonObject = new JSONObject();
             StringBuffer sb = new StringBuffer();
             // An empty pid makes a folder with no parents; otherwise pid becomes its parent. For
             // example, name "Docs" and pid "p1" give
             // {"title":"Docs","parents":[{"id":"p1"}],"mimeType":"application/vnd.google-apps.folder"}.
             // A null pid takes this first branch and writes the text null as the id.
             if(!"".equals(pid)) {
            	 sb.append("{\"title\":\"" + name + "\",");
            	 sb.append("\"parents\":[{\"id\":\""+pid+"\"}],");
            	 sb.append("\"mimeType\":\"application/vnd.google-apps.folder\"}");
            //Setting the child for the Parent..
              }
             else {
            	 sb.append("{\"title\":\"" + name + "\",");
            	 sb.append("\"mimeType\":\"application/vnd.google-apps.folder\"}");
                 //Setting the child directly for the Root..
             }
             StringEntity se = new StringEntity(sb.toString());
             httpPost.setEntity(se);

             org.apache.http.HttpResponse httpResponse = httpclient
                     .execute(httpPost);
             HttpEntity responseEntity = httpResponse.getEntity();
        
           response = EntityUtils.toString(responseEntity);

       
         } catch (MalformedURLException e) {
             e.printStackTrace();
         } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
         } catch (ClientProtocolException e) {
             e.printStackTrace();
         } catch (IOException e) {
             e.printStackTrace();
         }
   
        return "";
    }




	/**
	 * Reads the stream with the platform default charset and ends each line with "\n", so "a\r\nb"
	 * becomes "a\nb\n". A read error is swallowed and the text read so far is returned; the stream
	 * is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}
	 /**
	  * Shared preferences handle, set by the ...ForBox methods and read when error paths rebuild
	  * appBean.appURL. Until one of them runs, it holds whatever other code stored there, possibly
	  * null.
	  */
	 public static SharedPreferences appPrefs;
	 /**
	  * Applies a fixed series of plain text replacements in order and returns the result. A null
	  * input throws inside the try, is printed, and comes back as null.
	  */
	 public static String EscapeHtmlSpecialCharsJSON(String input) {
			try {
				 // Each HTML entity listed here is replaced by U+FFFD, the Unicode replacement
				 // character, not by the letter the entity names.
				 input = input.replace("&agrave;","\ufffd");
				 input = input.replace("&Agrave;","\ufffd");
				 
				 input = input.replace("&acirc;","\ufffd");
				 input = input.replace("&Acirc;","\ufffd");

				 input = input.replace("&auml;","\ufffd");
				 input = input.replace("&Auml;","\ufffd");

				 input = input.replace("&aring;","\ufffd");
				 input = input.replace("&Aring;","\ufffd");

				 input = input.replace("&aelig;","\ufffd");
				 input = input.replace("&AElig;","\ufffd");

				 input = input.replace("&ccedil;","\ufffd");
				 input = input.replace("&Ccedil;","\ufffd");

				 input = input.replace("&eacute;","\ufffd");
				 input = input.replace("&Eacute;","\ufffd");

				 // This pattern begins with a space, so only " &egrave;" is matched, and the space
				 // is removed along with it.
				 input = input.replace(" &egrave;","\ufffd");
				 input = input.replace("&Egrave;","\ufffd");

				 input = input.replace("&ecirc;","\ufffd");
				 input = input.replace("&Ecirc;","\ufffd");

				 input = input.replace("&euml;","\ufffd");
				 input = input.replace("&Euml;","\ufffd");

				 input = input.replace("&iuml;","\ufffd");
				 input = input.replace("&Iuml;","\ufffd");

				 input = input.replace("&ocirc;","\ufffd");
				 input = input.replace("&Ocirc;","\ufffd");

				 input = input.replace("&ouml;","\ufffd");
				 input = input.replace("&Ouml;","\ufffd");

				 input = input.replace("&oslash;","\ufffd");
				 input = input.replace("&Oslash;","\ufffd");

				 input = input.replace("&szlig;","\ufffd");
				 input = input.replace("&ugrave;","\ufffd");
				 input = input.replace("&Ugrave;","\ufffd");

				 input = input.replace("&ucirc;","\ufffd");
				 input = input.replace("&Ucirc;","\ufffd");

				 input = input.replace("&uuml;","\ufffd");
				 input = input.replace("&Uuml;","\ufffd");

				 input = input.replace("&reg;","\ufffd");
				 input = input.replace("&copy;","\ufffd");
				 input = input.replace("&euro;","\ufffd");
				 input = input.replace("&quot;","\ufffd");
				 input = input.replace("&quot;","\ufffd");
				 // Tokens such as "CH(50)" or "CHR(41)" become the characters given on each line.
				 // CH and CHR forms are separate tokens, so "CH(39)" never matches inside
				 // "CHR(39)".
				 input = input.replace("CHR(39)", "'");
				 input = input.replace("CHR(39)", "'");
				 input = input.replace("CHR(40)", "\"");
				 input = input.replace("CH(40)", "\"");
				 input = input.replace("CH(50)", "\n");
				 input = input.replace("CHR(50)", "<br />");
				 input = input.replace("CH(51)", "\"");
				 input = input.replace("CH(70)", "\\");
				 input = input.replace("CH(52)", "'");
				 input = input.replace("CH(52)", "'");
				 input = input.replace("CH(57)", "\n");
				 input = input.replace("CH(54)", "\t");
				 input = input.replace("CH(39)", "'");
				 input = input.replace("CHR(26)", ":");
				 input = input.replace("CH(101)", "%");
				 input = input.replace("CH(20)", "/");
				 // Order matters, because later steps scan the output of earlier ones. For
				 // example, "CHR(51)@#" first becomes "#@#" and then a single space at the last
				 // step.
				 input = input.replace("CHR(51)", "#");
				 input = input.replace("CHR(41)", "-");
				input = input.replace("#@#", " ");
				
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return input;
		}
	 /**
	  * Returns the field as text after EscapeHtmlSpecialCharsJSON. A missing field gives "", and a
	  * JSON null gives the text "null".
	  */
	 public static String getString(JSONObject obj, String fieldName) {
			String fieldValue = "";
			try {
				fieldValue = obj.get(fieldName).toString();
				fieldValue=EscapeHtmlSpecialCharsJSON(fieldValue);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return fieldValue;
		}
	 
	 /**
	  * Checks a task's dates (MM-dd-yyyy) and 12-hour times (hh:mm AM/PM). It returns "valid", a
	  * message for the first rule broken, or "invalid" if any value fails to parse. When
	  * appBean.task_present_status is "Edit", the start date is compared with todayDate; otherwise
	  * it is compared with the current day.
	  */
	 public static String checkDateTime(String startDate,String endDate,String startTime,String endTime,String todayDate){
		  try
		  {
				SimpleDateFormat sdf_24hour = new SimpleDateFormat("HH:mm");
				SimpleDateFormat sdf_12hour1 = new SimpleDateFormat("hh:mm a");
				// Formats the current time as, for example, "03:45:10 PM", then keeps "03:45 PM";
				// only the AM/PM marker is used below.
				SimpleDateFormat sdff=new SimpleDateFormat("hh:mm:ss a");   
				String currentDate = sdff.format(new Date());
				String myCurrentTime=currentDate.split(" ")[0];
				myCurrentTime=myCurrentTime.substring(0,5)+" "+currentDate.split(" ")[1];
				
				String startTimeLast = null;
				String endTimeLast = null;
				// Some locales print the marker as "a.m."/"p.m.", so the inputs' AM and PM are
				// rewritten to match before parsing with the same default-locale format.
				if(myCurrentTime.contains("a.m") || myCurrentTime.contains("p.m")){
				 startTimeLast = startTime.replace("AM", "a.m.").replace("PM", "p.m.");
				 endTimeLast = endTime.replace("AM", "a.m.").replace("PM", "p.m.");
				}else{
				
					startTimeLast = startTime;
					endTimeLast = endTime;
				}
				
				Date date1 = sdf_12hour1.parse(startTimeLast);
				
				Date date2 = sdf_12hour1.parse(endTimeLast);
				
				// Converts to 24-hour text, so "02:30 PM" becomes "14:30" and the two times can be
				// compared as clock times.
				String startTime24=sdf_24hour.format(date1);
				String endTime24=sdf_24hour.format(date2);
				
				 DateFormat df4 = new SimpleDateFormat("MM-dd-yyyy");
				 Date dt1 = new Date();
				 String today=df4.format(dt1);
				 DateFormat RSDF = new SimpleDateFormat("MM-dd-yyyy");
				 // Parsing the formatted date drops the time of day, so any two moments on the
				 // same day compare equal.
				 Date todayDay = RSDF.parse(today);
				 Date startDay = RSDF.parse(startDate);
				 Date endDay = RSDF.parse(endDate);
				
				 DateFormat time = new SimpleDateFormat("HH:mm");  
				 Date startClock = time.parse(startTime24);
				 Date endClock = time.parse(endTime24);
				
				if(appBean.task_present_status.equals("Edit")){
				  if(startDay.compareTo(RSDF.parse(todayDate))<0)
				  {
				   return "Start date should be greater than Task Created date";
				  }
				  else if(endDay.compareTo(startDay)<0){
					  return "End date should be greater than start date";
				  }
				  else if(startDay.compareTo(endDay)==0){
					  if(endClock.compareTo(startClock)<0){
						  return getCustomAlert("Alert_InvalidTime","Invalid time");
					  }
				  }
				 }else{
					 if(startDay.compareTo(todayDay)<0){
						  return "Start date should be greater than current date";
					 }
					 else if(endDay.compareTo(startDay)<0){
						  return "End date should be greater than start date";
					  }
					 else if(startDay.compareTo(endDay)==0){
						  if(endClock.compareTo(startClock)<0){
							  return getCustomAlert("Alert_InvalidTime", "Invalid time");
						  }
					  }
				 }
				
		 }catch(Exception e){
			 e.printStackTrace();
			 return "invalid";
		 }
		 return "valid";
  }
	 /**
	  * Treats the device as an emulator only when Build.PRODUCT is exactly "sdk", "_sdk" or
	  * "sdk_"; the value printed is the model.
	  */
	 public static boolean checkEmulator(){
		 String model=Build.MODEL;
		 String product=Build.PRODUCT;
		 System.out.println("prod "+model);
		 if(product != null){
			if(product.equals("sdk") || product.equals("_sdk") || product.equals("sdk_")){
				return true;
			}
		 }
		return false;
	 }
/**
 * Looks up the trimmed name in the first object of appBean.CustomLabelsJson. A missing key, an
 * absent JSON array, or a value of "", "null" or null gives def.
 */
public static String getLabel(String name,String def) {
		
		String ret="";
		try {
			ret = appBean.CustomLabelsJson.getJSONObject(0).getString(name.trim());
		} catch(Exception e) {
			ret=def;
			return ret;
		}
		try {
			if(ret==null||ret.equalsIgnoreCase("null")||ret.equalsIgnoreCase("")) {
				ret=def;
			}
		} catch (Exception e) {
		}
		return ret;
	}
/**
 * Looks up the trimmed key in appBean.customAlertsTable. A null key or table, or a value of "",
 * "null" or null gives defval.
 */
public static String getCustomAlert(String key,String defval){
    String ret;
    try {
           ret=appBean.customAlertsTable.get(key.trim());
    } catch (Exception e) {

           ret=defval;
           return ret;
    }
    try{
           if(ret==null||ret.equalsIgnoreCase("null")||ret.equalsIgnoreCase("")) {

                  ret=defval;

           }
    }catch(Exception e){

    }
return ret;
}
/**
 * Reads ConnectivityReceiver.isConnected and prints the value before returning it.
 */
private static boolean checkConnection() {
	Boolean chkconn=ConnectivityReceiver.isConnected();
	System.out.println("what is the connection??"+chkconn);
	return chkconn;
	
}
/**
 * Builds a string of count characters picked from ALPHA_NUMERIC_STRING, so count 0 gives "". count
 * must not be negative, since the loop stops only when count reaches exactly zero.
 */
public static String randomAlphaNumeric(int count) {
	StringBuilder builder = new StringBuilder();
	while (count-- != 0) {
		// Math.random() returns a value in [0,1), so the index runs from 0 to 61 and never goes
		// past the end.
		int character = (int)(Math.random()*ALPHA_NUMERIC_STRING.length());
		builder.append(ALPHA_NUMERIC_STRING.charAt(character));
	}
	
	return builder.toString();
}
}
