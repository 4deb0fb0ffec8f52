/*
 * Receives a list of elements once a provider has loaded them.
 */
package com.vellefen.emojistudio.filepicker;

import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.List;

public interface FilePickerCallback {
    public void Callback(List<baseElement> data);
}
