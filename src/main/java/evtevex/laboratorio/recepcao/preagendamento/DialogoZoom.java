/*
 * Displays one pre-booking image in a scrollable dialog and lets the user rotate it in 90-degree
 * steps before saving. Girar rotates the first image shown by a growing angle. Ok hands the
 * rotated image to the shared RequisicaoPreAgendamento and updates the matching thumbnail button.
 * Cancelar restores the first image after the user confirms. Callers set filial and codigoImagem
 * and call setImagem before showing the dialog. salvarImagens separately writes a map of images to
 * the database for that filial.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.SortedMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JOptionPane;

public class DialogoZoom extends JDialog implements ActionListener {
	private ImageIcon imagem;
	/**
	 * The first image given to setImagem; each rotation starts from it rather than from the
	 * previous result, which is why the angle accumulates.
	 */
	private ImageIcon imagemOriginal;
	private transient BufferedImage imagemGirada;
	private int filial;
	private int codigoImagem;
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private JButton buttonGirar = ComponenteFactory.novoJButton("Girar", 'G', this);
	private JButton buttonOk = ComponenteFactory.novoJButton("Ok", 'O', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	/**
	 * Cumulative rotation in degrees; getAnguloGirar adds 90 on each click and resetaAngulo sets
	 * it back to 0.
	 */
	private int angulo = 0;
	/**
	 * Paints the normal panel first, then draws the current icon at its natural size from the
	 * top-left corner; scrolling comes from the preferred size set in setImagem.
	 */
	private JPanel panelImagem = new JPanel() {
		public void paint(Graphics g) {
			super.paint(g);
			if (imagem != null) {
				Graphics2D g2 = (Graphics2D)g;
				g2.drawImage(imagem.getImage(), 0, 0, imagem.getIconWidth(), imagem.getIconHeight(), null);
			}
		}
	};
	private JScrollPane scroll = new JScrollPane(panelImagem);

	public DialogoZoom() {
	}

	public DialogoZoom(JDialog owner) {
		super(owner, "Visualizando imagem");
		this.setSize(new Dimension(700, 500));
		this.setLocationRelativeTo(owner);
		this.setLayout(new BorderLayout());
		this.add(ComponenteFactory.novoJPanelFlowLayout(2, new Component[]{this.buttonOk, this.buttonGirar, this.buttonFechar, this.buttonCancelar}), "South");
		this.add(this.scroll, "Center");
		// At first there is nothing to confirm, so Ok is disabled and Cancelar hidden; Girar shows
		// both and hides Fechar until the rotation is saved or discarded.
		this.buttonOk.setEnabled(false);
		this.buttonCancelar.setVisible(false);
		this.scroll.setAutoscrolls(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.buttonFechar) {
			this.setVisible(false);
			this.dispose();
		} else if (e.getSource() == this.buttonGirar) {
			// For example, the first click rotates the original by 90 and the second by 180 from
			// that same original, so the picture turns a further quarter each time.
			this.setImagemGirada(ImagemUtils.girarImagem(this.getImagemOriginal().getImage(), this.getAnguloGirar()));
			this.setImagem(new ImageIcon(this.getImagemGirada()));
			this.buttonOk.setEnabled(true);
			this.buttonCancelar.setVisible(true);
			this.buttonFechar.setVisible(false);
		} else if (e.getSource() == this.buttonOk) {
			// Saving leaves imagemOriginal and angulo unchanged, so a later Girar continues from
			// the saved orientation plus 90.
			this.salvarImagem(this.getImagemGirada());
			this.setImagem(new ImageIcon(this.getImagemGirada()));
		} else if (e.getSource() == this.buttonCancelar && Funcoes.mensagem(this, "As alterações serão descartadas. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			this.resetaAngulo();
			this.setImagem(this.getImagemOriginal());
			this.buttonFechar.setVisible(true);
			this.buttonCancelar.setVisible(false);
			this.buttonOk.setEnabled(false);
		}

	}

	/**
	 * Writes each image in the map to its preagendamentoimagem row as Base64, keyed by filial and
	 * the map key, and returns true for a null or empty map too. Each update is followed by
	 * Conexao.arquivaSQL. Any exception triggers Conexao.anulaSQL, shows an error and returns
	 * false, and the statement is closed in every case.
	 */
	public boolean salvarImagens(SortedMap<Integer, Image> imagens) {
		Statement st = Conexao.getStatement();

		try {
			if (!Funcoes.objectIsNull(imagens) && !imagens.isEmpty()) {
				ArrayList<String> sql = new ArrayList<>();
				// All statements are built before any is executed, so a failure while converting
				// an image happens before the first update.
				imagens.forEach((codigo, img) -> {
					String update = null;
					update = "update preagendamentoimagem set pig_imagem = '" + ImagemUtils.converterImagemParaBase64(img) + "' where fil_codigo = " + this.getFilial() + " and pig_codigo = " + codigo;
					sql.add(update);
				});

				for (String anSql : sql) {
					Conexao.executeUpdate(String.valueOf(this.filial), st, anSql);
					Conexao.arquivaSQL();
				}
			}

			return true;
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}

			Funcoes.mensagem(this, "Não foi possível atualizar as imagens do pré-agendamento", Funcoes.MENSAGEM_ERRO);
		} finally {
			Conexao.fecharStatement(st);
		}

		return false;
	}

	public void salvarImagem(BufferedImage image) {
		// The rotated image replaces the entry for codigoImagem in the shared request object.
		RequisicaoPreAgendamento req = RequisicaoPreAgendamento.getInstancia();
		req.setImagem(this.codigoImagem, image);
		ImageIcon icon = new ImageIcon(image);
		// A 100 by 100 scaled copy becomes the thumbnail icon.
		icon.setImage(icon.getImage().getScaledInstance(100, 100, 100));

		// Scans the request's exam panel for the first JButton whose name equals the image code as
		// text and swaps its icon; other components are skipped.
		for(int i = 0; i < req.getPainelExames().getComponents().length; ++i) {
			Component botao = req.getPainelExames().getComponent(i);
			if (botao instanceof JButton && botao.getName().equals(String.valueOf(this.codigoImagem))) {
				((JButton)botao).setIcon(icon);
				break;
			}
		}

		this.buttonFechar.setVisible(true);
		this.buttonCancelar.setVisible(false);
		this.buttonOk.setEnabled(false);
	}

	public void setImagem(ImageIcon imagem) {
		this.imagem = imagem;
		// Only the first call records the original, so later rotated icons never overwrite it.
		if (this.imagemOriginal == null) {
			this.setImagemOriginal(imagem);
		}

		// Sizing the panel to the image lets the scroll pane scroll across the whole picture.
		this.panelImagem.setSize(imagem.getIconWidth(), imagem.getIconHeight());
		this.panelImagem.setPreferredSize(new Dimension(imagem.getIconWidth(), imagem.getIconHeight()));
		JScrollBar scrollHor = this.scroll.getHorizontalScrollBar();
		scrollHor.setMaximum(imagem.getIconWidth());
		JScrollBar scrollVert = this.scroll.getVerticalScrollBar();
		scrollVert.setMaximum(imagem.getIconHeight());
	}

	/**
	 * Not a plain getter: each call adds 90 before returning, giving 90, 180, 270, 360, 450 and so
	 * on, with no wrap here.
	 */
	public int getAnguloGirar() {
		this.angulo += 90;
		return this.angulo;
	}

	public void resetaAngulo() {
		this.angulo = 0;
	}

	public void setFilial(int filial) {
		this.filial = filial;
	}

	public int getFilial() {
		return this.filial;
	}

	public void setCodigoImagem(int codigoImagem) {
		this.codigoImagem = codigoImagem;
	}

	public int getCodigoImagem() {
		return this.codigoImagem;
	}

	public BufferedImage getImagemGirada() {
		return this.imagemGirada;
	}

	public void setImagemGirada(BufferedImage imagemGirada) {
		this.imagemGirada = imagemGirada;
	}

	public ImageIcon getImagemOriginal() {
		return this.imagemOriginal;
	}

	public void setImagemOriginal(ImageIcon imagemOriginal) {
		this.imagemOriginal = imagemOriginal;
	}
}
