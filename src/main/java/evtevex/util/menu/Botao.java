/*
 * A clickable panel that paints an optional icon and a line of text with adjustable translucency.
 * While it is enabled, a mouse click is passed to the registered ActionListeners. Every click
 * delivers the same ActionEvent, and setHabilitado switches between the hand and arrow cursors.
 */
package evtevex.util.menu;

import java.awt.AlphaComposite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;

class Botao extends JPanel implements Habilita {

	private String texto;

	private Icon icone;

	private float alpha;

	private boolean habilitado;

	/**
	 * One event, with id 0 and an empty command, is built once and reused for every click.
	 */
	private ActionEvent event;

	public Botao() {
		this.texto = "";
		this.alpha = 1f;
		this.habilitado = true;
		this.event = new ActionEvent(this, 0, "");
		// Clicks fire only while habilitado is true, and disabling keeps the listeners registered.
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (habilitado) {
					fireActionPerformed();
				}
			}
		});
	}

	public void setText(String texto) {
		this.texto = texto;
	}

	public void setIcon(Icon icone) {
		this.icone = icone;
	}

	@Override
	public void setHabilitado(boolean habilitado) {
		this.habilitado = habilitado;
		// Both enabling and disabling restore full opacity, and only the cursor shows whether the
		// button can be clicked.
		setAlpha(1f);
		setCursor(habilitado ? ItemMenu.CUR_LINK : ItemMenu.CUR_SETA);
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		repaint();
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		// Text starts at x 10. With an icon, which is drawn at x 5, the text moves past it, so an
		// 18-pixel icon puts the text at x 30.
		int x = 10;
		if (icone != null) {
			x += icone.getIconWidth() + 2;
			icone.paintIcon(this, g2d, 5, (getHeight() - icone.getIconHeight()) / 2);
		}
		g2d.setFont(getFont());
		FontMetrics fm = g2d.getFontMetrics(getFont());
		// The baseline centres the font height vertically. For a height of 24, a font height of 16
		// and a descent of 4, it lands at y 16.
		g2d.drawString(texto, x, (getHeight() + fm.getHeight()) / 2 - fm.getDescent());
	}

	private void fireActionPerformed() {
		for (ActionListener ouvinte : listenerList.getListeners(ActionListener.class)) {
			ouvinte.actionPerformed(event);
		}
	}
}
