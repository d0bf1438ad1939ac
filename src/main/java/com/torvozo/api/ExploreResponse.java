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

    public Category getCategory(String categoryName){
        for(Category c : categories){
            if(categoryName.equals(c.getId())){
                return c;
            }
        }
        return new Category.Builder().build();
    }

    public static ExploreResponse fromResponse(ZiteHttpResponse httpResponse) {
        ExploreResponse exploreResponse = new Gson().fromJson(httpResponse.getResponseBody(), ExploreResponse.class);
        exploreResponse.setStatusCode(httpResponse.getStatusCode());
        return exploreResponse;
    }
}
