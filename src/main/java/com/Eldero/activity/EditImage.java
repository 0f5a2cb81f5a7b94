package com.Eldero.activity;

/**
 * The eraser as SuitEditorActivity names it (same package, no import): the same screen as
 * com.lormeza.neon.photo.editor.activity.EditImage.
 */
public class EditImage extends com.lormeza.neon.photo.editor.activity.EditImage {
}
