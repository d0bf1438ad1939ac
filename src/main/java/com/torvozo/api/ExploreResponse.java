/*
 * Explore answer holding the list of categories, parsed by Gson from a successful body.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

import java.util.List;

public class ExploreResponse extends ApiResponse {

    @SerializedName("categories") private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Linear scan returning the first category whose id equals categoryId; when none match it
     * returns a fresh empty Category with null title and id and no topics, never null.
     */
    public Category getCategory(String categoryId){
        for(Category c : categories){
            if(categoryId.equals(c.getId())){
                return c;
            }
        }
        return new Category.Builder().build();
    }

    public static ExploreResponse fromResponse(ZiteHttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusCode();
        ExploreResponse exploreResponse;
        // Only a successful body is parsed; an error answer may be empty or not JSON at all.
        if (statusCode == 200) {
            exploreResponse = new Gson().fromJson(httpResponse.getResponseBody(), ExploreResponse.class);
        } else {
            exploreResponse = new ExploreResponse();
        }
        // The status is recorded on both paths, so an empty error response can be told apart from
        // a successful one.
        exploreResponse.setStatusCode(statusCode);
        return exploreResponse;
    }
}
