/*
 * Builds FileTree components for the UI from configuration. It applies the shared attributes from
 * TreeGenerator and a showHiddenFiles boolean attribute, and it hooks up scroll listeners once the
 * UI exists.
 */
package net.sf.brarodex.widgets;

import javax.swing.JComponent;

import net.sf.brarodex.TreeGenerator;
import net.sf.brarodex.UIHandler;
import net.sf.brarodex.util.Config;

public class FileTreeGenerator extends TreeGenerator {



	/**
	 * @param uiHandler The parent UIHandler
	 */

	public FileTreeGenerator ( UIHandler uiHandler ) { super ( uiHandler, FileTree.class.getName () ); }


	@Override
	protected void setAttributes (	UIHandler uiHandler
									,	JComponent component
									,	String windowName
									,	String componentName
									,	Config infoMap
									,	int indent
									) {
		super.setAttributes ( uiHandler, component, windowName, componentName, infoMap, indent );
		setBooleanAttribute	(	component
							,	infoMap
							,	"showHiddenFiles"
							,	"showHiddenFiles"
							,	"hidden file visibility"
							);
		// Deferred until the UI is built, because addScrollListeners only attaches listeners once
		// the tree sits inside a JScrollPane.
		uiHandler.runAfterUiBuilt ( () -> ( (FileTree) component ).addScrollListeners () );
	}
}
