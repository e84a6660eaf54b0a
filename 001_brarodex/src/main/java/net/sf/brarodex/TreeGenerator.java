package net.sf.brarodex;

/**
 * Makes trees.
 */
public class TreeGenerator extends Generator {

	/**
	 * @param uiHandler the UI handler.
	 * @param clarse the class name of the tree I make.
	 */
	public TreeGenerator(UIHandler uiHandler, String clarse) {
		// False: a tree is not a container, so nested elements are not added to it.
		super(uiHandler, clarse, false);
	}
}
