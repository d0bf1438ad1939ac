/*
 * Defines the identifier strings and JSON message classes exchanged over the accessory channel.
 * Each class implements JsonSerializable: toJSON builds a JSONObject from the class's key
 * constants, and fromJSON casts its argument to JSONObject and refills the same fields, so a
 * message round-trips through one set of keys. Every class except ArticleJSON writes its
 * identifier under msgId, and ArticleJSON travels as an element of ArticlesRespMsg's list. To
 * decode a message, create it with the no-argument constructor and then call fromJSON, which
 * throws JSONException when a required key is absent.
 */
package com.torvozo.accessory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a wrapper class for jSON messages that get sent over the accessory channel.  Each message
 * type converts itself to and from a jSON object.
 *
 */

public class SerializableMessages {
    /**
     * These values are written under msgId, and incoming text is routed by searching it for them,
     * so no identifier may be contained in another.
     */
    public static final String GET_ARTICLES_REQUEST = "filetransfer-image-req";
    public static final String GET_ARTICLES_RESP = "filetransfer-image-rsp";
    public static final String ARTICLE_OPEN_RQST = "article-open-req";
    public static final String ARTICLE_IMAGE_TRANSFER = "article-image-transfer";
    public static final String USER_LOGGED_OUT_RESP = "user-logged-out";
    public static final String USER_LOGGED_IN_RESP = "user-logged-in";

    // Raw message identifier
    public static final String MSG_ID = "msgId";

    /**
     * Carries only its identifier, which the constructor sets, so toJSON on a new instance yields
     * {"msgId":"user-logged-in"}.
     */
    public static final class UserLoggedInMsg implements JsonSerializable {
        public static final String ID = "id";

        /**
         * Overwritten by the constructor and again by fromJSON with whatever msgId the incoming
         * object holds.
         */
        String mMessageId = "";

        public UserLoggedInMsg() {
            mMessageId = SerializableMessages.USER_LOGGED_IN_RESP;
        }

        public String getMessageIdentifier() {
            return mMessageId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject m = new JSONObject();

            m.put(MSG_ID, mMessageId);

            return m;
        }

        @Override
        public void fromJSON(Object j) throws JSONException {
            JSONObject m = (JSONObject) j;
            // Throws JSONException if msgId is absent; the value is kept as sent and is not
            // checked against USER_LOGGED_IN_RESP.
            mMessageId = m.getString(MSG_ID);
        }
    }

    /**
     * Same shape as UserLoggedInMsg, but with the logged-out identifier.
     */
    public static final class UserLoggedOutMsg implements JsonSerializable {
        public static final String ID = "id";

        String mMessageId = "";

        public UserLoggedOutMsg() {
            mMessageId = SerializableMessages.USER_LOGGED_OUT_RESP;
        }

        public String getMessageIdentifier() {
            return mMessageId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject m = new JSONObject();

            m.put(MSG_ID, mMessageId);

            return m;
        }

        @Override
        public void fromJSON(Object j) throws JSONException {
            JSONObject m = (JSONObject) j;
            mMessageId = m.getString(MSG_ID);
        }
    }

    /**
     * The no-argument constructor leaves msgId empty and articleUrl null until fromJSON fills
     * them.
     */
    public static final class OpenArticleReqMsg implements JsonSerializable {
        public static final String ID = "id";
        public static final String URL = "url";

        String mMessageId = "";
        private String articleUrl;

        public OpenArticleReqMsg() {
        }

        public OpenArticleReqMsg(String articleUrl) {
            this.articleUrl = articleUrl;
            this.mMessageId = SerializableMessages.ARTICLE_OPEN_RQST;
        }

        public String getMessageIdentifier() {
            return mMessageId;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject m = new JSONObject();

            m.put(MSG_ID, mMessageId);
            // JSONObject.put with a null value removes the key, so a message built with a null URL
            // has no url key, and decoding it throws.
            m.put(URL, articleUrl);

            return m;
        }

        @Override
        public void fromJSON(Object j) throws JSONException {
            JSONObject m = (JSONObject) j;
            mMessageId = m.getString(MSG_ID);
            // Both keys are required; a missing url throws after mMessageId has already been
            // assigned.
            articleUrl = m.getString(URL);
        }
    }

    /**
     * Pairs a URL with image data held as a string.
     */
    public static final class ArticleImageTransferMsg implements JsonSerializable {
        public static final String URL = "url";
        public static final String IMAGE_DATA = "image";

        private String imageData = "";
        private String url = "";

        String mMessageId = "";

        /**
         * Default constructor, required of course.
         */
        public ArticleImageTransferMsg() {
        }

        public ArticleImageTransferMsg(String url, String imageData) {
            this.mMessageId = SerializableMessages.ARTICLE_IMAGE_TRANSFER;
            this.url = url;
            this.imageData = imageData;
        }

        public String getMessageIdentifier() {
            return mMessageId;
        }

        public String getImageData() {
            return imageData;
        }

        public void setImageData(String imageData) {
            this.imageData = imageData;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject m = new JSONObject();

            m.put(MSG_ID, mMessageId);
            m.put(URL, url);
            m.put(IMAGE_DATA, imageData);

            return m;
        }

        @Override
        public void fromJSON(Object j) throws JSONException {
            JSONObject m = (JSONObject) j;
            mMessageId = m.getString(MSG_ID);
            url = m.getString(URL);

            // The image key is optional: when it is absent, imageData keeps its current value,
            // which is the empty string for a new instance.
            if (m.has(IMAGE_DATA)) {
                imageData = m.getString(IMAGE_DATA);
            }
        }
    }

    /**
     * Describes one article entry; it carries no msgId of its own.
     */
    public static final class ArticleJSON implements JsonSerializable {
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String IMAGE_DATA = "image";
        public static final String SOURCE = "source";
        public static final String ARTICLE_INDEX = "articleIndex";
        public static final String TIMESTAMP = "timestamp";
        public static final String SIZE = "size";

        private String source = "";
        private String timestamp = "";
        private String url = "";
        String mImageData = "";
        long mSize = 0L;
        String title = "";
        /**
         * Holds -1 until the constructor or fromJSON supplies an index.
         */
        int articleIndex = -1;

        /**
         * Default constructor, required of course for deserialization.
         */
        public ArticleJSON() {
        }

        public ArticleJSON(int articleIndex, String articleUrl, String title, String source, String timestamp, String imageData, long size) {
            this.articleIndex = articleIndex;
            this.url = articleUrl;
            this.title = title;
            this.source = source;
            this.timestamp = timestamp;
            this.mImageData = imageData;
            this.mSize = size;
        }

        public String getTitle() {
            return this.title;
        }

        public String getTimestamp() {
            return this.timestamp;
        }

        public String getSource() {
            return this.source;
        }

        public int getArticleIndex() {
            return this.articleIndex;
        }

        public String getUrl() {
            return this.url;
        }

        public String getData() {
            return this.mImageData;
        }

        public void setData(String imageData) {
            this.mImageData = imageData;
        }

        public long getSize() {
            return this.mSize;
        }

        @Override
        public void fromJSON(Object j) throws JSONException {
            JSONObject m = (JSONObject) j;
            // Every key except image is required, and a missing one throws JSONException;
            // ArticlesRespMsg.fromJSON catches that and drops the entry.
            articleIndex = m.getInt(ARTICLE_INDEX);
            title = m.getString(TITLE);
            url = m.getString(URL);
            source = m.getString(SOURCE);
            timestamp = m.getString(TIMESTAMP);
            mSize = m.getLong(SIZE);

            if (m.has(IMAGE_DATA)) {
                mImageData = m.getString(IMAGE_DATA);
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject m = new JSONObject();

            m.put(ARTICLE_INDEX, articleIndex);
            m.put(TITLE, title);
            m.put(URL, url);
            m.put(SOURCE, source);
            m.put(TIMESTAMP, timestamp);
            m.put(SIZE, mSize);
            // An empty string is still written, so the image key is present whenever mImageData is
            // non-null.
            m.put(IMAGE_DATA, mImageData);

            return m;
        }
    }

    /**
     * Answers an articles request with a result string, an integer reason and the articles, nested
     * as a JSON array under list.
     */
    public static final class ArticlesRespMsg implements JsonSerializable {
        public static final String RESULT = "result";
        public static final String REASON = "reason";
        public static final String LIST = "list";

        String mMessageId = "";
        String mResult = "";
        int mReason = 0;
        /**
         * Null until the three-argument constructor or fromJSON sets it, and toJSON iterates it,
         * so one of them must run first.
         */
        private List<ArticleJSON> articleJSONList = null;
        String mTitle = "";

        /**
         * Default constructor, required of course.
         */
        public ArticlesRespMsg() {
        }

        /**
         * Copies jsonList into a new list, so later changes to the caller's list leave this
         * message unchanged; a null jsonList makes addAll throw.
         */
        public ArticlesRespMsg(String result, int reason, List<ArticleJSON> jsonList) {
            this.mMessageId = SerializableMessages.GET_ARTICLES_RESP;
            this.mResult = result;
            this.mReason = reason;

            // Get our articles.
            this.articleJSONList = new ArrayList<ArticleJSON>();
            articleJSONList.addAll(jsonList);
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject m = new JSONObject();

            m.put(MSG_ID, mMessageId);
            m.put(RESULT, mResult);
            m.put(REASON, mReason);

            // Add the articles data.
            JSONArray jsonArray = new JSONArray();
            // Each entry becomes one array element in list order.
            for (ArticleJSON article : articleJSONList) {
                Object entryJson = article.toJSON();
                jsonArray.put(entryJson);
            }

            m.put(LIST, jsonArray);

            return m;
        }

        @Override
        public void fromJSON(Object j) throws JSONException {
            JSONObject m = (JSONObject) j;
            mMessageId = m.getString(MSG_ID);
            mResult = m.getString(RESULT);
            mReason = m.getInt(REASON);

            // The list key itself is required: without it this throws before any entry is read,
            // and the previous list is kept.
            JSONArray jsonArray = m.getJSONArray(LIST);
            articleJSONList = new ArrayList<ArticleJSON>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // The per-entry try confines a failure to that entry. For example, three entries
                // where the second lacks title give a two-element list holding the first and the
                // third.
                try {
                    JSONObject jsonObjct = jsonArray.getJSONObject(i);

                    ArticleJSON articleJSON = new ArticleJSON();
                    articleJSON.fromJSON(jsonObjct);

                    articleJSONList.add(articleJSON);
                } catch (Exception e) {
                    // Entries that fail to parse are skipped.
                }
            }
        }

        public String getMessageIdentifier() {
            return this.mMessageId;
        }

        public String getResult() {
            return mResult;
        }

        public int getReason() {
            return mReason;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Returns the internal list itself, so a caller's changes alter this message.
         */
        public List<ArticleJSON> getArticleJSONList() {
            return articleJSONList;
        }

    }

    /**
     * Asks for numArticles entries starting at articleStartIndex, sent as two integer keys beside
     * msgId.
     */
    public static final class ArticlesReqMsg implements JsonSerializable {
        public static final String ARTICLE_START_INDEX = "articleStartIndex";
        public static final String NUM_ARTICLES = "numArticles";

        String mMessageId = "";
        /**
         * Keeps -1 and 0 until the two-argument constructor or fromJSON assigns real values.
         */
        private int articleStartIndex = -1; // Simple consecutive index.
        private int numArticles = 0;

        /**
         * Default constructor, required of course.
         */
        public ArticlesReqMsg() {
        }

        public ArticlesReqMsg(int articleStartIndex, int numArticles) {
            this.articleStartIndex = articleStartIndex;
            this.numArticles = numArticles;
            this.mMessageId = SerializableMessages.GET_ARTICLES_REQUEST;
        }

        public String getMessageIdentifier() {
            return this.mMessageId;
        }

        public int getArticleStartIndex() {
            return this.articleStartIndex;
        }

        public int getNumArticles() {
            return this.numArticles;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject m = new JSONObject();

            m.put(MSG_ID, mMessageId);
            m.put(ARTICLE_START_INDEX, articleStartIndex);
            m.put(NUM_ARTICLES, numArticles);

            return m;
        }

        @Override
        public void fromJSON(Object j) throws JSONException {
            JSONObject m = (JSONObject) j;
            this.mMessageId = m.getString(MSG_ID);
            // Both integers are required; getInt throws JSONException when either key is missing.
            this.articleStartIndex = m.getInt(ARTICLE_START_INDEX);
            this.numArticles = m.getInt(NUM_ARTICLES);
        }
    }

    /**
     * JSON encoders and decoders.
     */

    public interface JsonSerializable {
        /**
         * Converts this object to a jSON object.
         */
        public Object toJSON() throws JSONException;

        /**
         * Restores this object from a jSON object.
         */
        public void fromJSON(Object j) throws JSONException;
    }
}
