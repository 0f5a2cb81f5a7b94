/*
 * A plain data holder with public fields and pass-through getters and setters; nothing is checked,
 * so either value stays null until it is set.
 */
package com.lormeza.neon.photo.editor.model;

/**
 * One promo banner of the home screen slider: the image to show and, as description, the package
 * name opened in the store when it is tapped.
 */
public class SliderItem {
    public String imageUrl;
    public String description;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
