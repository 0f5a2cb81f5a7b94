/*
 * Subclasses FileProvider and overrides nothing, so it behaves exactly like FileProvider.
 */
package com.dalbetia.insatgram.support;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
