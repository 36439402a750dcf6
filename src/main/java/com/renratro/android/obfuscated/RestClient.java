/*
 * Builds HTTP requests from a method name, URL, optional query string, headers and body. It then
 * hands each request to an HttpExecutor together with a boolean read from the app's resources. The
 * verb helpers all route through execute, which calls createHttpRequest and passes the result and
 * a ResponseDecoder to the executor. The client keeps the application context, and the executor
 * can be supplied through the second constructor.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RestClient {
   private HttpExecutor mHttpExecutor;
   protected final Context mContext;

   public RestClient(Context context) {
      this(context, new HttpExecutor());
   }

   private <T> HttpRequest createHttpRequest(String method, String url, String query, List<HttpHeader> headers,
                                              T body, ContentWriter<T> writer) throws IOException {
      if(query != null) {
         Uri uri = Uri.parse(url);
         String separator = "?";
         if(uri.getQuery() != null) {
            separator = "&";
         }

         String baseUrl = url;
         url = String.format(Locale.US, "%s%s%s", new Object[]{baseUrl, separator, query});
      }

      HttpRequest request;
      byte methodIndex;
      resolveMethod: {
         // Matches the method by String.hashCode first and confirms with equals. Matching is
         // case-sensitive, so "get" reaches -1 and throws IllegalArgumentException below.
         switch(method.hashCode()) {
         case 75900968:
            if(method.equals("PATCH")) {
               methodIndex = 0;
               break resolveMethod;
            }
            break;
         case 70454:
            if(method.equals("GET")) {
               methodIndex = 3;
               break resolveMethod;
            }
            break;
         case 79599:
            if(method.equals("PUT")) {
               methodIndex = 2;
               break resolveMethod;
            }
            break;
         case 2461856:
            if(method.equals("POST")) {
               methodIndex = 1;
               break resolveMethod;
            }
            break;
         case 2012838315:
            if(method.equals("DELETE")) {
               methodIndex = 4;
               break resolveMethod;
            }
         }

         methodIndex = -1;
      }

      switch(methodIndex) {
      case 0:
         request = new PatchRequest(url);
         break;
      case 1:
         request = new PostRequest(url);
         break;
      case 2:
         request = new PutRequest(url);
         break;
      case 3:
         request = new HttpGetRequest(url);
         break;
      case 4:
         request = new DeleteRequest(url);
         break;
      default:
         throw new IllegalArgumentException("Unexpected HttpMethod: " + method);
      }

      // A body is attached only when the request type is an EntityRequest; otherwise it is dropped
      // without error.
      if(request instanceof EntityRequest && body != null) {
         // A writer takes precedence. Without one, only String bodies are attached and any other
         // type is dropped.
         if(writer != null) {
            ((EntityRequest)request).setEntity(new SerializedEntity<>(body, writer));
         } else if(body instanceof String) {
            EntityRequest entityRequest = (EntityRequest)request;
            String text = (String)body;

            try {
               entityRequest.setEntity(new StringEntity(text));
            } catch (UnsupportedEncodingException e) {
               // If the StringEntity cannot be built, the text's bytes in the platform default
               // charset are used instead.
               entityRequest.setEntity(new ByteArrayEntity(text.getBytes()));
            }
         }
      }

      if(headers != null) {
         // The loop body is empty; the update step adds each header in list order. A null list
         // adds none.
         for(Iterator<HttpHeader> iterator = headers.iterator(); iterator.hasNext(); request.addHeader(iterator.next())) {
            ;
         }
      }

      return request;
   }

   public <TReq, TRes> TRes delete(String url, String query, List<HttpHeader> headers, TReq body,
                                    ContentWriter<TReq> writer, ResponseDecoder<TRes> decoder) throws IOException {
      return this.execute("DELETE", url, query, headers, body, writer, decoder);
   }

   /**
    * DELETE with no query, body or writer.
    */
   public <TRes> TRes delete(String url, List<HttpHeader> headers, ResponseDecoder<TRes> decoder) throws IOException {
      return this.execute("DELETE", url, null, headers, null, null, decoder);
   }

   public <TReq, TRes> TRes execute(String method, String url, String query, List<HttpHeader> headers,
                                     TReq body, ContentWriter<TReq> writer, ResponseDecoder<TRes> decoder) throws IOException {
      HttpRequest request = this.createHttpRequest(method, url, query, headers, body, writer);
      // The flag is read from resources again on every call and passed through to the executor
      // unchanged.
      boolean option = this.mContext.getResources().getBoolean(BoolResources.HTTP_EXECUTOR_OPTION);
      return this.mHttpExecutor.execute(request, decoder, option);
   }

   /**
    * GET never carries a body, because null body and writer are passed.
    */
   public <TRes> TRes get(String url, String query, List<HttpHeader> headers, ResponseDecoder<TRes> decoder) throws IOException {
      return this.execute("GET", url, query, headers, null, null, decoder);
   }

   public <TReq, TRes> TRes patch(String url, String query, List<HttpHeader> headers, TReq body,
                                   ContentWriter<TReq> writer, ResponseDecoder<TRes> decoder) throws IOException {
      return this.execute("PATCH", url, query, headers, body, writer, decoder);
   }

   public <TReq, TRes> TRes post(String url, String query, List<HttpHeader> headers, TReq body,
                                  ContentWriter<TReq> writer, ResponseDecoder<TRes> decoder) throws IOException {
      return this.execute("POST", url, query, headers, body, writer, decoder);
   }

   public <TReq, TRes> TRes put(String url, String query, List<HttpHeader> headers, TReq body,
                                 ContentWriter<TReq> writer, ResponseDecoder<TRes> decoder) throws IOException {
      return this.execute("PUT", url, query, headers, body, writer, decoder);
   }

   public RestClient(Context context, HttpExecutor httpExecutor) {
      // Only the application context is kept, so the context passed in is not retained.
      this.mContext = context.getApplicationContext();
      this.mHttpExecutor = httpExecutor;
   }
}
