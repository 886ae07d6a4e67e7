package evtevex.laboratorio.cadastro;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit de texto com estilo que não quebra as linhas: cada parágrafo ocupa uma só linha e o
 * texto rola na horizontal.
 */
public class EditorKitNoWrap extends StyledEditorKit {

	private final ViewFactory fabrica = new FabricaNoWrap();

	@Override
	public ViewFactory getViewFactory() {
		return fabrica;
	}

	private static class FabricaNoWrap implements ViewFactory {
		@Override
		public View create(Element elem) {
			String nome = elem.getName();
			if (AbstractDocument.ContentElementName.equals(nome)) {
				return new LabelView(elem);
			} else if (AbstractDocument.ParagraphElementName.equals(nome)) {
				return new ParagrafoNoWrap(elem);
			} else if (AbstractDocument.SectionElementName.equals(nome)) {
				return new BoxView(elem, View.Y_AXIS);
			} else if (StyleConstants.ComponentElementName.equals(nome)) {
				return new ComponentView(elem);
			} else if (StyleConstants.IconElementName.equals(nome)) {
				return new IconView(elem);
			}
			return new LabelView(elem);
		}
	}

	/**
	 * Lays the paragraph out with unlimited width, so it never wraps.
	 */
	private static class ParagrafoNoWrap extends ParagraphView {
		ParagrafoNoWrap(Element elem) {
			super(elem);
		}

		@Override
		public void layout(int width, int height) {
			super.layout(Short.MAX_VALUE, height);
		}

		@Override
		public float getMinimumSpan(int axis) {
			return super.getPreferredSpan(axis);
		}
	}
}
