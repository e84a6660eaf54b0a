/*
 * Checks, without starting an application, the rules the UI layer builds on: the XML parser's path
 * addressing and per-name sibling counting, lookup of handler methods and fields by window and
 * component name, action lookup and firing, label mnemonic parsing, and the merging of an
 * element's attributes over common defaults. Each test builds its input in memory. Only the action
 * test touches Swing, and it does all of that work on the event thread.
 */
package net.sf.brarodex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import net.sf.brarodex.util.Config;
import net.sf.brarodex.util.SimplisticXmlParser;
import net.sf.brarodex.util.XmlParserException;
import net.sf.brarodex.util.XmlPathException;

/**
 * The rules the UI jobs rest on: parser paths and counts, handler and action lookup, attribute parsing.
 */
class UiRulesTest {

	/**
	 * The parser reads from an InputStream, so the text is wrapped as UTF-8 bytes; malformed
	 * markup fails here with XmlParserException.
	 */
	private static SimplisticXmlParser parse(String xml) throws XmlParserException {
		return new SimplisticXmlParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** A handler for component b of window w. */
	public static class Handler extends UIHandler {
		/**
		 * The name is x_, then window w, then component b, which is what setField("w", "b", ...)
		 * in the handler test is expected to fill.
		 */
		public JButton x_w_b;
		/**
		 * Records which handler ran and what it received, so the tests can check how calls were
		 * dispatched.
		 */
		public String m_got;

		@Override
		public AppHooks getAppHooks() {
			// A hook that does nothing, so this handler needs no application around it.
			return (name, window, indent) -> { };
		}

		/**
		 * Declares no parameter, so a call that passes an argument is expected to fall back to
		 * this argument-free form.
		 */
		public void w_b_onPress() {
			m_got = "none";
		}

		/**
		 * Returns true so the test can see a handler's return value come back through call.
		 */
		public boolean w_b_onDrop(CharSequence s) {
			m_got = s.toString();
			return true;
		}

		/**
		 * Throws so the test can check that a failing handler gives null from call and does not
		 * propagate.
		 */
		public void w_b_onFail() {
			throw new IllegalStateException("failed");
		}
	}

	@Test
	void parserFindsElementsByPathAndCountsSiblingsOfAName() throws XmlParserException {
		// The document mixes an XML declaration, a comment, both quote styles, an entity and a
		// second frame, so the paths must count elements only.
		SimplisticXmlParser sxp = parse("<?xml version='1.0'?><!-- c --><ui><frame><panel><button/><label/>"
				+ "<button a=\"1\" b='2'> x &amp; y </button></panel></frame><frame name=\"b\"/></ui>");
		// An empty path names the root element; it has two frame children.
		assertEquals(2, sxp.getChildCount("", "frame"));
		// Without a name, every child counts: button, label and button give 3.
		assertEquals(3, sxp.getChildCount("/frame[0]/panel"));
		// A step without an index, such as frame or panel here, is taken as index 0; only two of
		// the three children are buttons.
		assertEquals(2, sxp.getChildCount("/frame/panel", "button"));
		// A path to an element that is not there counts 0, unlike attribute lookup below, which
		// throws.
		assertEquals(0, sxp.getChildCount("/frame[0]/toolbars", "toolbar"));
		// Indexes count per element name, not per position: the third child is button[1] because
		// it is the second button.
		assertEquals(List.of("/frame[0]/panel/button[0]", "/frame[0]/panel/label[0]", "/frame[0]/panel/button[1]"),
				sxp.getElementPaths("/frame[0]/panel"));
		assertEquals(List.of("button", "label", "button"), sxp.getElementNames("/frame[0]/panel"));
		assertEquals("label[0]", sxp.getElementInfos("/frame[0]/panel").get(1).getTail());
		assertEquals("1", sxp.getElementAttribute("/frame/panel/button[1]", "a"));
		assertEquals("2", sxp.getElementAttribute("/frame[0]/panel/button[1]", "b"));
		// An attribute the element lacks gives null.
		assertNull(sxp.getElementAttribute("/frame[0]/panel/button[0]", "a"));
		assertEquals("b", sxp.getElementAttribute("/frame[1]", "name"));
		// Content is entity-decoded and trimmed: " x &amp; y " becomes "x & y".
		assertEquals("x & y", sxp.getElementContent("/frame[0]/panel/button[1]"));
		// Only frame[0] and frame[1] exist, so frame[2] fails with XmlPathException.
		assertThrows(XmlPathException.class, () -> sxp.getElementAttribute("/frame[2]", "name"));
		// The frame is never closed, so parsing itself fails.
		assertThrows(XmlParserException.class, () -> parse("<ui><frame></ui>"));
	}

	@Test
	void handlersAreFoundByNameWithOrWithoutTheirArgument() {
		Handler h = new Handler();
		Callable callable = h.getCallable();
		// w_b_onPress takes no argument, so this call, which passes one together with its declared
		// type, must find the argument-free method.
		callable.call("w_b_onPress", new Object(), Object.class);
		assertEquals("none", h.m_got);
		// The String argument must still reach w_b_onDrop, which is declared with CharSequence.
		assertEquals(Boolean.TRUE, callable.call("w_b_onDrop", "dropped"));
		assertEquals("dropped", h.m_got);
		// An exception inside the handler turns into a null result.
		assertNull(callable.call("w_b_onFail", null, Object.class));
		// An unknown name also gives null and raises no exception.
		assertNull(callable.call("w_b_onMissing", null, Object.class));
		// The prefix w_b_on matches onPress, onDrop and onFail, which makes 3.
		assertEquals(3, h.getMethods("w_b_on", 0).length);
		// The boxed Boolean, Integer and Double map to their primitive classes, while String stays
		// as it is.
		assertArrayEquals(new Class<?>[] {boolean.class, int.class, double.class, String.class},
				CallableImpl.parameterTypes(new Object[] {true, 1, 1.0, "s"}));
		JButton b = new JButton();
		h.setField("w", "b", b, 0);
		// There is no field x_w_missing, and the call is expected to pass without error.
		h.setField("w", "missing", b, 0);
		assertSame(b, h.x_w_b);
	}

	@Test
	void actionsRunTheirDoMethodThenThePostInvokeHook() throws Exception {
		UiApp app = new UiApp();
		// Actions and their windows are Swing objects, so the work runs on the event thread. A
		// failed assertion inside comes back from invokeAndWait as an exception, which fails the
		// test.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			AppAction open = app.getAction("open");
			assertEquals("Open", open.getValue(javax.swing.Action.NAME));
			assertEquals("Open it", open.getToolTip());
			// Null means the action has no checked state at all, which is different from false.
			assertNull(open.isChecked());
			assertEquals(0, open.getMnemonicIndex());
			// Firing the action is expected to call the app's do method for it and then the
			// post-invoke hook with the action's name.
			open.actionPerformed(null);
			assertEquals(1, app.m_opened);
			assertEquals("open", app.m_postInvoked);
			assertNull(app.getAction("nope"));
			// Building the app made these windows, so they are disposed here to leave no frames
			// open.
			app.x_main.dispose();
			app.x_settings.dispose();
		});
	}

	@Test
	void labelsGiveTextAndMnemonic() {
		// A single underscore marks the mnemonic and is removed: "Save _as" becomes "Save as", and
		// the mnemonic is 'a' at index 5, which gives VK_A.
		ButtonDecor decor = ButtonDecor.getInstance("Save _as", 0);
		assertEquals("Save as", decor.getText());
		assertEquals(5, decor.getMnemonicIndex());
		assertEquals(KeyEvent.VK_A, decor.getMnemonic());
		// A doubled underscore stands for one literal underscore and sets no mnemonic.
		decor = ButtonDecor.getInstance("snake__case", 0);
		assertEquals("snake_case", decor.getText());
		assertTrue(!decor.hasMnemonic());
		assertNull(ButtonDecor.getInstance(null, 0).getText());
	}

	@Test
	void attributesAreReadAsTheElementGivesThem() throws XmlParserException {
		// The element overrides the common layout and adds two attributes of its own.
		SimplisticXmlParser sxp = parse("<ui><panel layout=\"borderLayout\" showHiddenFiles=\"true\" minHeight=\"3\"/></ui>");
		Config common = new Config();
		common.setProperty("layout", "flowLayout");
		common.setProperty("opaque", "true");
		Config attribs = AttributeReader.readAttribs("/panel", common, sxp);
		assertEquals("borderLayout", attribs.getProperty("layout"));
		assertEquals("true", attribs.getProperty("showHiddenFiles"));
		assertEquals("3", attribs.getProperty("minHeight"));
		// opaque is not on the element, so its value comes from the common defaults.
		assertEquals("true", attribs.getProperty("opaque"));
		// Changing one result must not show up when the same element is read again.
		attribs.setProperty("name", "x");
		assertNull(AttributeReader.readAttribs("/panel", common, sxp).getProperty("name"));
	}
}
