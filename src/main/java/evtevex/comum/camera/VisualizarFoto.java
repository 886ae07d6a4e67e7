/*
 * Shows a photo scaled to fit in 130x150 pixels and hands the scaled copy back when it is
 * confirmed. Callers build the dialog with novaInstancia or a constructor, call setFoto before
 * showing it, and read isOK and getImageIcon after it closes. imagemRedimensionada is the state
 * these calls share, and it stays null until setFoto succeeds.
 */
package evtevex.comum.camera;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Mostra uma foto maior que o espaço da foto do usuário já redimensionada (proporcional, até
 * 130x150); OK devolve a imagem redimensionada em getImageIcon.
 */
public class VisualizarFoto extends AbstractDialogoOKCancelar {

	/**
	 * Bounding box for the scaled photo; the aspect ratio is kept, so usually only one side
	 * reaches its limit.
	 */
	private static final int LARGURA_MAXIMA = 130;
	private static final int ALTURA_MAXIMA = 150;

	private JLabel labelFoto = new JLabel("", SwingConstants.CENTER);
	private ImageIcon imagemRedimensionada = null;

	/**
	 * Dono Frame ou Dialog; qualquer outro componente usa a janela em que está.
	 */
	public static VisualizarFoto novaInstancia(Container owner) {
		// Dialog is tested first. For any other container the nearest window ancestor is used, and
		// a null owner or a window that is not a Dialog goes to the Frame constructor.
		if (owner instanceof Dialog) {
			return new VisualizarFoto((Dialog) owner);
		}
		if (owner instanceof Frame) {
			return new VisualizarFoto((Frame) owner);
		}
		java.awt.Window janela = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
		return janela instanceof Dialog ? new VisualizarFoto((Dialog) janela) : new VisualizarFoto((Frame) janela);
	}

	public VisualizarFoto(Frame owner) {
		super(owner, "Redimensionar foto");
		montaTela();
	}

	public VisualizarFoto(Dialog owner) {
		super(owner, "Redimensionar foto");
		montaTela();
	}

	private void montaTela() {
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(new JLabel("A foto será redimensionada para:"), BorderLayout.NORTH);
		getPanelCentral().add(labelFoto, BorderLayout.CENTER);
		setSize(new Dimension(320, 300));
		setLocationRelativeTo(getOwner());
	}

	public void setFoto(Image foto) {
		// garante a imagem carregada antes de medir
		ImageIcon original = new ImageIcon(foto);
		int largura = original.getIconWidth();
		int altura = original.getIconHeight();
		// A zero or negative size means the image could not be measured; the dialog then shows a
		// message and disables OK, and isOK stays false.
		if (largura <= 0 || altura <= 0) {
			imagemRedimensionada = null;
			labelFoto.setIcon(null);
			labelFoto.setText("Imagem inválida");
			getBotaoOK().setEnabled(false);
			return;
		}
		// The scale never exceeds 1, so small photos are not enlarged; e.g. 260x200 gives min(1,
		// 0.5, 0.75) = 0.5 and becomes 130x100, while 100x80 stays 100x80.
		double escala = Math.min(1d, Math.min((double) LARGURA_MAXIMA / largura, (double) ALTURA_MAXIMA / altura));
		// Rounding a very thin image could give 0, and max(1, ...) keeps a size that BufferedImage
		// accepts.
		int novaLargura = Math.max(1, (int) Math.round(largura * escala));
		int novaAltura = Math.max(1, (int) Math.round(altura * escala));
		BufferedImage destino = new BufferedImage(novaLargura, novaAltura, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = destino.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(original.getImage(), 0, 0, novaLargura, novaAltura, null);
		g.dispose();
		imagemRedimensionada = new ImageIcon(destino);
		labelFoto.setText("");
		labelFoto.setIcon(imagemRedimensionada);
		getBotaoOK().setEnabled(true);
	}

	public boolean isOK() {
		// OK pressed without a valid image still counts as not confirmed.
		return getOK() && imagemRedimensionada != null;
	}

	public ImageIcon getImageIcon() {
		return imagemRedimensionada;
	}
}
