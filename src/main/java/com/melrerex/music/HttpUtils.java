/*
 * Blocking HTTP helpers that send a fixed user agent with 10-second connect and read timeouts,
 * printing caught exceptions and returning null or false instead of throwing. get and post return
 * the response body as text, isPageOK checks for status 200, and getRedirectLocation follows
 * Location headers by hand to find the final address. post builds its form body through getQuery.
 */
package com.melrerex.music;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

class HttpUtils {
	/**
	 * Lines are appended with no separator, so line breaks in the body are lost; any exception
	 * leaves the result null.
	 */
	public static String get(String url) {
		String response = null;
		try {
			URL obj = new URL(url);
			URLConnection con = obj.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent);
			con.setRequestProperty(AppConstants.strAccept, AppConstants.strAsterixSlashAsterix);
			con.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), AppConstants.strUTF8));
			String inputLine;
			StringBuilder strBuilder = new StringBuilder();
			while ((inputLine = in.readLine()) != null) {
				strBuilder.append(inputLine);
			}
			in.close();
			response = strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends parameters as a URL-encoded form body and, unlike get, keeps a newline after each
	 * response line; null parameters send an empty body.
	 */
	public static String post(String url, Map<String, String> parameters) {
		String response = null;
		try {
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent_post);
			con.setRequestMethod(AppConstants.strPOST);
			con.setDoInput(true);
			con.setDoOutput(true);
			// The body must be written and closed before getInputStream, since HttpURLConnection
			// sends the request when the response is first read.
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, AppConstants.strUTF8));
			if (parameters != null) {
				writer.write(getQuery(parameters));
			}
			writer.flush();
			writer.close();
			os.close();
			con.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), AppConstants.strUTF8));
			String inputLine;
			StringBuilder strBuilder = new StringBuilder();
			while ((inputLine = in.readLine()) != null) {
				strBuilder.append(inputLine).append("\n");
			}
			in.close();
			response = strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Only status 200 gives true; any other code or an exception gives false, and a null url
	 * returns false before any connection is made.
	 */
	static Boolean isPageOK(String url) {
		if (url == null) return false;
		Boolean status = false;
		try {
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent);
			con.setRequestProperty(AppConstants.strAccept, AppConstants.strAsterixSlashAsterix);
			int code = con.getResponseCode();
			status = code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Joins the entries as key and value pairs with the separator constants, each part URL-encoded
	 * as UTF-8, so a space becomes a plus sign; pairs follow the map's iteration order, and a null
	 * value makes encode throw, which post catches.
	 */
	private static String getQuery(Map<String, String> params) throws Exception {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append(AppConstants.strAmpercentMark);
			result.append(URLEncoder.encode(entry.getKey(), AppConstants.strUTF8));
			result.append(AppConstants.strEquationMark);
			result.append(URLEncoder.encode(entry.getValue(), AppConstants.strUTF8));
		}
		return result.toString();
	}

	/**
	 * Sends a HEAD request with automatic redirects off, then follows Location headers itself,
	 * returning the URL of the last connection opened; with no Location header that is the input
	 * URL. A Location starting with AppConstants.symBackSlash gets the https scheme and colon
	 * prefixed to become a full address.
	 */
	public static String getRedirectLocation(String url) {
		String location = null;
		try {
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent);
			con.setRequestProperty(AppConstants.strAccept, AppConstants.strAsterixSlashAsterix);
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod(AppConstants.strHEAD);
			con.connect();
			int retries = 0;
			String redirectUrl = con.getHeaderField(AppConstants.strLocation);
			if (redirectUrl != null && redirectUrl.startsWith(AppConstants.symBackSlash)) {
				redirectUrl = AppConstants.strHttps + AppConstants.symColon + redirectUrl;
			}
			// retries stops the loop after five further hops, so a redirect cycle still ends.
			while (redirectUrl != null && retries < 5) {
				retries++;
				con = (HttpURLConnection) new URL(redirectUrl).openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(60000);
				con.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent);
				con.setRequestProperty(AppConstants.strAccept, AppConstants.strAsterixSlashAsterix);
				con.connect();
				redirectUrl = con.getHeaderField(AppConstants.strLocation);
			}
			// If the five-hop cap was reached, this address may itself still answer with a
			// redirect.
			location = con.getURL().toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return location;
	}
}
