/*
 * Runs the paint tool: it puts a PaintElement into the editor's element list, makes it the
 * selected element and wires brush size, undo/redo and colour controls to it. A PaintElement
 * already in the list is reused, so repeat visits keep drawing into the same element. OK returns
 * to the main menu and leaves the element in the list; cancel returns and removes it. Every
 * listener acts on the element stored in the field during onCreateView.
 */
package com.vellefen.emojistudio.editor;

import afzkl.development.colorpickerview.view.ColorPanelView;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellefen.emojistudio.R;


public class EditorPaintMenuFragment extends Fragment {


	/**
	 * Assigned in onCreateView, either found or newly made, and not null after that point.
	 */
	private PaintElement paintElement=null;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.editor_menu_paint, container,
				false);


		EditorView editorView = (EditorView)getActivity().findViewById(R.id.editor);
                           
       // Keeps the last PaintElement found, if any.
       for(iEditorElement ie : editorView.getCurrentElements()){
		    if(ie instanceof PaintElement){
		    	paintElement = (PaintElement)ie;
		    }
		}

		if(paintElement==null){
			paintElement=new PaintElement();

		}

		// Initialized whether reused or new, before it is added to the list and selected.
		paintElement.Initialize(getActivity(), editorView);
		// An element taken from the list is already in it.
		if(!editorView.getCurrentElements().contains(paintElement)){
			editorView.getCurrentElements().add(paintElement);
		}
		editorView.SelectedElement=paintElement;

		View ok = rootView.findViewById(R.id.menu_ok);
		View cancel = rootView.findViewById(R.id.menu_cancel);

		ok.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);

		if(ok!=null){
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment frag = new EditorMainMenuFragment();
					FragmentManager fman = getFragmentManager();
					fman.beginTransaction().replace(R.id.editor_menu, frag).commit();
				}
			});
		}

		if(cancel!=null){
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment frag = new EditorMainMenuFragment();
					FragmentManager fman = getFragmentManager();
					fman.beginTransaction().replace(R.id.editor_menu, frag).commit();

					EditorView editorView = (EditorView)getActivity().findViewById(R.id.editor);

					// Cancel takes the whole element out of the list, while OK leaves it there as
					// part of the picture.
					editorView.getCurrentElements().remove(paintElement);
				}
			});
		}
		
		
		final Button redo=(Button) rootView.findViewById(R.id.redo);
		final Button undo =(Button) rootView.findViewById(R.id.undo);
		// The element keeps references to both buttons; they start disabled here, and the
		// listeners below enable them after each undo or redo.
		paintElement.redoBtn=redo;
		paintElement.undoBtn=undo;
		redo.setEnabled(false);
		undo.setEnabled(false);

		final View tenpx = rootView.findViewById(R.id.tenpx);
		final View twentypx = rootView.findViewById(R.id.twentypx);
		final View thirtypx = rootView.findViewById(R.id.thirtypx);
		final View fortypx = rootView.findViewById(R.id.fortypx);

		// Only the highlight is set here; setBrushSize is first called when a size button is
		// pressed.
		tenpx.setSelected(true);

        // Each size button passes 10, 20, 30 or 40 to setBrushSize and clears the other three
        // highlights, so exactly one stays selected.
        rootView.findViewById(R.id.tenpx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintElement.setBrushSize(10);
                tenpx.setSelected(true);
                twentypx.setSelected(false);
                thirtypx.setSelected(false);
                fortypx.setSelected(false);
            }
        });
        rootView.findViewById(R.id.twentypx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintElement.setBrushSize(20);
                tenpx.setSelected(false);
                twentypx.setSelected(true);
                thirtypx.setSelected(false);
                fortypx.setSelected(false);
            }
        });
        rootView.findViewById(R.id.thirtypx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintElement.setBrushSize(30);
                tenpx.setSelected(false);
                twentypx.setSelected(false);
                thirtypx.setSelected(true);
                fortypx.setSelected(false);
            }
        });
        rootView.findViewById(R.id.fortypx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintElement.setBrushSize(40);
                tenpx.setSelected(false);
                twentypx.setSelected(false);
                thirtypx.setSelected(false);
                fortypx.setSelected(true);
            }
        });
		redo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a redo there is at least one step to undo, so undo is enabled; redo turns
				// off once hasMoreRedo reports nothing left. The undo listener mirrors this.
				paintElement.redo();
				if(!paintElement.hasMoreRedo()){
					redo.setEnabled(false);
				}
				undo.setEnabled(true);
			}
		});
		
		undo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				paintElement.undo();
				if(!paintElement.hasMoreUndo()){
					undo.setEnabled(false);
				}
				redo.setEnabled(true);
			}
		});
		
		ColorPanelView cpv= (ColorPanelView)rootView.findViewById(R.id.color_picker);
		// The panel starts as opaque white, and taps are handled by the element's own
		// colorPickerClick listener.
		cpv.setColor(0xFFFFFFFF);
		cpv.setOnClickListener(paintElement.colorPickerClick);
		
		return rootView;
	}

}
