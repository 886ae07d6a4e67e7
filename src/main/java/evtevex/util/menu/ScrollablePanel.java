/*
 * Panel that, inside a scroll pane, takes the viewport's width and grows only in height, scrolling
 * vertically in steps of 16 pixels.
 */
package evtevex.util.menu;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Painel dentro de um JScrollPane que acompanha a largura da área visível e rola só na vertical
 */
public class ScrollablePanel extends JPanel implements Scrollable {

	private static final int INCREMENTO = 16;

	public ScrollablePanel(LayoutManager layout) {
		super(layout);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visivel, int orientacao, int direcao) {
		return INCREMENTO;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visivel, int orientacao, int direcao) {
		// A block scroll moves one view minus one unit, leaving 16 pixels of overlap: a 400-pixel
		// view scrolls by 384.
		return orientacao == SwingConstants.VERTICAL ? visivel.height - INCREMENTO : visivel.width - INCREMENTO;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Width follows the viewport, so there is no horizontal scrollbar; height does not, so
		// taller content scrolls vertically.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
