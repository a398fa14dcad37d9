package com.w38s.data;

/** One page of the home banner: its image and the url a tap opens (empty: none). */
public class BannerItem {
    private String image, url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
