/*
 * Issues GET requests through one lazily built, shared Apache HttpClient and turns the JSON reply
 * into a Result. request checks for HTTP 200, reads the top-level error code, and when it is 0
 * hands the data member to one of the private parsers picked by the type argument. The parsers
 * build Offer, Record, Product and Measure objects and absorb some missing keys, while other
 * failures fall through to request, which answers null for any non-200 status or exception.
 */
package com.alnovio.gaitsdk.net;

import com.alnovio.gaitsdk.model.Measure;
import com.alnovio.gaitsdk.model.Offer;
import com.alnovio.gaitsdk.model.Product;
import com.alnovio.gaitsdk.model.Record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtil {
  private static String                  TAG        = "HTTPCLIENTUTIL";

  /**
   * Created on first use by getHttpClient and then reused by every call.
   */
  private static HttpClient              httpClient;

  private static Product parseSid(JSONObject dataJson) {

    Product obj = new Product();

    // A missing sid is ignored, so the caller gets a Product whose sid was never set.
    try {
      obj.setSid(dataJson.getString("sid"));
    } catch (JSONException e1) {
    }
    return obj;
  }

  /**
   * Returns null for a non-200 status or any exception, else a Result. type picks the parser: 0
   * the offer list, 1 sid, 2 coins with exchange rate, 3 total coins, others leave data null; cls
   * is only tested for null.
   */
  public static Result request(String url, Class cls, int type) {
    try {
      Result result = new Result();

      // 滤空格
      url = url.replace(" ", "");
      HttpGet httpGet = new HttpGet(url);
      HttpResponse httpResponse = getHttpClient().execute(httpGet);
      int code = httpResponse.getStatusLine().getStatusCode();
      if (code == 200) {

        String res = EntityUtils.toString(httpResponse.getEntity());

        JSONObject jsonObject = new JSONObject(res);
        // A missing or non-integer error key throws JSONException, caught below, so request
        // returns null.
        result.error = jsonObject.getInt("error");

        // A non-zero error returns a Result holding only that code.
        if (result.error == 0) { // 请求成功
          if (null != cls) { // 需要序列化
            // 序列化数据后处理
            if (0 == type) { // 获取应用列表
              JSONArray dataListArray = jsonObject.getJSONArray("data");
              if (dataListArray != null) {
                result.dataList = parseAppList(jsonObject.getJSONArray("data"));
              }
            } else { // 其他
              switch (type) {
              case 1:
                result.data = parseSid(jsonObject.getJSONObject("data"));
                break;
              case 2:
                result.data = parseExchangeCoins(jsonObject.getJSONObject("data"));
                break;
              case 3:
                result.data = parseTotalCoins(jsonObject.getJSONObject("data"));
                break;
              default:
                break;
              }
            }
          } else {
            // With no cls the server's message goes into soJsonString, leaving the message field
            // null.
            result.soJsonString = jsonObject.getString("message");
          }
        }

        return result;
      }
      // Reads and discards the body of a non-200 reply so the pooled connection can be reused.
      EntityUtils.consume(httpResponse.getEntity());
      return null;
    } catch (ClientProtocolException e) {
      return null;
    } catch (IOException e) {
      return null;
    } catch (Exception e) {
      // Also catches JSONException and ClassCastException raised by the parsers.
      return null;
    }
  }

  /**
   * Builds one Offer per array element; a JSONException in one element, such as a missing key,
   * prints its trace and drops only that offer, while other exceptions leave the loop and make
   * request return null.
   */
  @SuppressWarnings("unchecked")
  private static List parseAppList(JSONArray dataListArray) {
    List list = new ArrayList();
    for (int i = 0; i < dataListArray.length(); i++) {
      try {
        JSONObject offerObject = (JSONObject) dataListArray.get(i);
        Offer offer = new Offer();
        offer.setType(offerObject.getString("type"));
        offer.setIconUrl(offerObject.getString("icon_url"));
        offer.setName(offerObject.getString("title"));
        offer.setDescription(offerObject.getString("description"));
        offer.setHtmlDescription(offerObject.getString("html_description"));
        offer.setDownloadUrl(offerObject.getString("download_url"));
        offer.setPackageName(offerObject.getString("schema"));
        offer.setPackageSize(offerObject.getString("package_size"));
        offer.setVersion(offerObject.getString("version"));
        offer.setId(offerObject.getInt("id"));
        offer.setStage(offerObject.getInt("cur_step"));
        offer.setActiveTime(offerObject.getInt("active_time"));
        // coins tries getDouble, then getInt, then a Float cast; if the key is absent the last get
        // throws JSONException outside both inner catches, and the offer is dropped.
        try {
          offer.setCoins(offerObject.getDouble("coins"));
        } catch (Exception e) {
          try {
            offer.setCoins(offerObject.getInt("coins"));
          } catch (Exception e2) {
            offer.setCoins(((Float) offerObject.get("coins")).floatValue());
          }
        }

        // steps and screen_shots are both required: getJSONArray throws on a missing key, dropping
        // the offer.
        if (offerObject.getJSONArray("steps") != null) {
          JSONArray stepArray = offerObject.getJSONArray("steps");
          ArrayList stepsList = new ArrayList();
          for (int j = 0; j < stepArray.length(); j++) {
            JSONObject stepsObject = stepArray.getJSONObject(j);
            Record record = new Record();
            record.setType(stepsObject.getString("type"));
            record.setStep(stepsObject.getInt("step"));
            record.setStartTime(stepsObject.getLong("start_time"));
            record.setTitle(stepsObject.getString("description"));
            try {
              record.setCoins(stepsObject.getDouble("coins"));
            } catch (Exception e) {
              try {
                record.setCoins(stepsObject.getInt("coins"));
              } catch (Exception e2) {
                record.setCoins(((Float) stepsObject.get("coins")).floatValue());
              }
            }
            stepsList.add(record);
          }
          offer.setSteps(stepsList);
        }

        JSONArray screenShotsArray = offerObject.getJSONArray("screen_shots");
        String[] screenShots = new String[screenShotsArray.length()];
        for (int j = 0; j < screenShotsArray.length(); j++) {
          screenShots[j] = screenShotsArray.getString(j);
        }
        offer.setScreenShots(screenShots);
        list.add(offer);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return list;
  }

  /**
   * Synchronized so concurrent callers build the client once. Only plain http on port 80 is
   * registered, so an https URL fails inside execute and request returns null. Each 10000 is in
   * milliseconds: waiting for a pooled connection, connecting, and waiting for data on the socket.
   */
  public synchronized static HttpClient getHttpClient() {
    if(httpClient == null){
      HttpParams httpParams = new BasicHttpParams();

      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
      HttpProtocolParams.setUseExpectContinue(httpParams, true);
      ConnManagerParams.setTimeout(httpParams, 10000L);
      HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
      HttpConnectionParams.setSoTimeout(httpParams, 10000);
      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
      httpClient = new DefaultHttpClient(ccm, httpParams);
    }
    return httpClient;
  }

  /** 解析金币总数 */
  private static Product parseTotalCoins(JSONObject data) {
    Product product;
    product = new Product();
    try {
      // total_coins must come back as an Integer; a missing key is ignored, but a long or decimal
      // value throws ClassCastException, which reaches request.
      product.setTotalCoins((Integer)data.get("total_coins"));
    } catch (JSONException e) {
    }
    return product;
  }

  /** 解析金币总数及兑换比例 */
  private static Product parseExchangeCoins(JSONObject data) {
    Product product;
    product = new Product();
    try {
      product.setTotalCoins((Integer)data.get("total_coins"));

      // A missing exchange or unit stops parsing after total coins is set, returning a Product
      // with no exchange.
      JSONObject exchange = data.getJSONObject("exchange");
      Measure measure = new Measure();
      
      // rate tries getDouble, then a Float cast, then getInt; getInt sits outside the inner
      // catches, so its JSONException ends in the outer catch.
      try {
        measure.setRate(exchange.getDouble("rate"));
      } catch (Exception e) {
        try {
          measure.setRate(((Float)exchange.get("rate")).floatValue());
        } catch (Exception e2) {
          measure.setRate(exchange.getInt("rate"));
        }
      }
      
      measure.setUnit(exchange.getString("unit"));

      product.setExchange(measure);
    } catch (JSONException e) {
    }
    return product;
  }

}
