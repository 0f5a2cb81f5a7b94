/*
 * Pairs a frame category's integer Id with its name in public fields that the accessors read and
 * write unchecked.
 */
package com.lormeza.neon.photo.editor.model;

public class FrameCategory {
    public int Id;
    public String Cat_Name;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getCat_Name() {
        return Cat_Name;
    }

    public void setCat_Name(String cat_Name) {
        Cat_Name = cat_Name;
    }
}
