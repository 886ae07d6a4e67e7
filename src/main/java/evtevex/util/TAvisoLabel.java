/*
 * Extends a Swing label so it can draw up to three 15 by 15 marker icons (warning, social name,
 * gender) inside its own bounds, and shows a matching message when the pointer hovers over a
 * marker. The setters store the message text and call recalcularPosicoes, which turns the current
 * size and alignment into rectangles. paint draws the icons at those rectangles, and paintBorder
 * switches to a red border while a warning or social-name rectangle exists. The mouse listeners
 * test the pointer against the same rectangles and pass the text, posicao and quebrarLinha to a
 * message owner picked from the window hierarchy. A component listener recomputes the rectangles
 * whenever the size or visibility changes.
 */
package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.recepcao.preagendamento.RequisicaoPreAgendamento;
import evtevex.laboratorio.resultados.DigitacaoConferencia;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class TAvisoLabel extends JLabel {

	/**
	 * Gap in pixels between the label edge and a marker. On a 200 px wide left-aligned label, a
	 * marker starts at x = 200 - 5 - 15 = 180.
	 */
	public static final int INSET_IMAGEM = 5;

	public static final int WIDTH_IMAGEM = 15;

	public static final int HEIGHT_IMAGEM = 15;

	/**
	 * Hit and draw area of the warning icon. It is null when there is no warning or when the label
	 * is too small to fit the icon.
	 */
	private Rectangle areaAviso = null;

	/**
	 * Area of the social-name marker. recalcularPosicoes only ever assigns it; only setNomeSocial
	 * with empty text sets it back to null.
	 */
	private Rectangle areaAviso2 = null;

	/**
	 * Area of the gender marker. It is placed only when neither a warning nor a social name is
	 * set.
	 */
	private Rectangle areaAviso3 = null;

	private String aviso = null;

	/**
	 * Holds "Nome: " followed by the label text from before setNomeSocial replaced it, not the
	 * social name itself.
	 */
	private String avisoNomeSocial = null;

	private String avisoGenero = null;

	/**
	 * Default warning icon; setImagem can replace it.
	 */
	private Image imagemAviso = ImagemUtils.carregaImagemEvtevex("error.png").getImage();

	private Image imagemLgbt = ImagemUtils.carregaImagemEvtevex("lgbt.png").getImage();

	private Image imagemGenero = ImagemUtils.carregaImagemEvtevex("genero.png").getImage();

	/**
	 * One shared instance, so paintBorder can tell by identity whether the red border is the one
	 * in use.
	 */
	private static final LineBorder BORDER_AVISO = new LineBorder(Color.RED);

	/**
	 * Border that paintBorder puts back once no warning or social-name marker is placed.
	 */
	private Border borderAntiga = null;

	/**
	 * Placement hint passed to the message owner; only the two-argument setAviso changes it.
	 */
	private int posicao = 0;

	private boolean quebrarLinha = false;

	public TAvisoLabel() {
		inicializaComponente(null);
	}

	public TAvisoLabel(String text) {
		super(text);
		inicializaComponente(null);
	}

	public TAvisoLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		inicializaComponente(null);
	}

	public TAvisoLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		inicializaComponente(null);
	}

	public TAvisoLabel(Icon image) {
		super(image);
		inicializaComponente(null);
	}

	public TAvisoLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		inicializaComponente(null);
	}

	/**
	 * The given border is not applied here. It is only remembered, and the first paint without a
	 * marker installs it.
	 */
	public TAvisoLabel(Border border) {
		inicializaComponente(null);
		borderAntiga = border;
	}

	/**
	 * Every constructor passes null, so no marker exists at first. The width is usually still 0
	 * here, so componentResized does the real positioning once the label is laid out.
	 */
	private void inicializaComponente(String aviso) {
		this.aviso = aviso;
		addMouseListener(new ListenerMouse());
		addMouseMotionListener(new ListenerMouseMotion());
		addComponentListener(new ListenerComponente());
		recalcularPosicoes();
	}

	/**
	 * A null icon is ignored. No repaint is triggered, so the new icon shows at the next paint.
	 */
	public void setImagem(ImageIcon imagem) {
		if (imagem != null) {
			imagemAviso = imagem.getImage();
		}
	}

	@Override
	public void paint(Graphics g) {
		// Icons are drawn after the label itself, so they sit on top of the text, at their own
		// size and at the rectangle corner.
		super.paint(g);
		if (areaAviso != null && imagemAviso != null) {
			g.drawImage(imagemAviso, new Double(areaAviso.getX()).intValue(), new Double(areaAviso.getY()).intValue(), null);
		}
		if (areaAviso2 != null && imagemLgbt != null) {
			g.drawImage(imagemLgbt, new Double(areaAviso2.getX()).intValue(), new Double(areaAviso2.getY()).intValue(), null);
		}
		if (areaAviso3 != null && imagemGenero != null) {
			g.drawImage(imagemGenero, new Double(areaAviso3.getX()).intValue(), new Double(areaAviso3.getY()).intValue(), null);
		}
	}

	/**
	 * The border is swapped during painting. A gender marker on its own does not turn the border
	 * red. The identity check keeps the red border from being saved as borderAntiga on repeated
	 * paints.
	 */
	@Override
	public void paintBorder(Graphics g) {
		if ((areaAviso != null && imagemAviso != null) || (areaAviso2 != null && imagemLgbt != null)) {
			if (getBorder() != BORDER_AVISO) {
				borderAntiga = getBorder();
				setBorder(BORDER_AVISO);
			}
		} else if (borderAntiga != null || getBorder() == BORDER_AVISO) {
			if (getBorder() != borderAntiga) {
				setBorder(borderAntiga);
			}
		}
		super.paintBorder(g);
	}

	public String getAvisoNomeSocial() {
		return avisoNomeSocial;
	}

	public String getAviso() {
		return aviso;
	}

	/**
	 * The field keeps the raw text for the hover message. The tooltip is set only when the glass
	 * pane is not a GlassPaneMensagem, so "a\nb" becomes the tooltip "<html>a<br>b</html>". A null
	 * warning leaves any old tooltip in place.
	 */
	public void setAviso(String aviso) {
		this.aviso = aviso;
		if ((aviso != null) && !(getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem)) {
			aviso = "<html>" + aviso.replace("\n", "<br>") + "</html>";
			setToolTipText(aviso);
		}
		recalcularPosicoes();
		repaint();
	}

	/**
	 * With label text "X" and social name "Y", the label shows "Y" and hovering the marker shows
	 * "Nome: X". getText must run before setText for this to work. Empty input clears the marker
	 * without repainting.
	 */
	public void setNomeSocial(String nomeSocial) {
		if (Funcoes.textoVazio(nomeSocial)) {
			areaAviso2 = null;
			this.avisoNomeSocial = null;
			return;
		}
		this.avisoNomeSocial = nomeSocial;
		this.avisoNomeSocial = String.format("Nome: %1$s", this.getText());
		this.setText(nomeSocial);
		recalcularPosicoes();
		repaint();
	}

	/**
	 * The code "1" is treated like an empty value and shows no marker. Any other code shows
	 * "Gênero: " plus the description looked up from its code.
	 */
	public void setGenero(String genero) {
		if (Funcoes.textoVazio(genero) || genero.equalsIgnoreCase("1")) {
			this.areaAviso3 = null;
			this.avisoGenero = null;
			return;
		}
		this.avisoGenero = genero;
		this.avisoGenero = String.format("Gênero: %1$s", getDescricaoGenero(genero));
		recalcularPosicoes();
		repaint();
	}

	/**
	 * Returns "" when the code is not an integer, when no row matches, or when the query throws.
	 * Only the first row is read.
	 */
	private String getDescricaoGenero(final String codigoGenero) {
		String retorno = "";
		// o codigo entra direto no SQL, por isso so aceita valores numericos
		if (codigoGenero == null || !codigoGenero.trim().matches("-?\\d+")) {
			return retorno;
		}
		Statement st = Conexao.getStatement();
		String sql = "select ige_descricao from identidadegenero where ige_codigo = " + codigoGenero.trim();
		try {
			ResultSet rs = st.executeQuery(sql);
			if (rs.next()) {
				retorno = rs.getString("ige_descricao");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retorno;
	}

	public void setQuebrarLinha(boolean quebrarLinha) {
		this.quebrarLinha = quebrarLinha;
	}

	/**
	 * Same as setAviso(String), but also records the placement hint used by the hover messages.
	 */
	public void setAviso(String aviso, int posicao) {
		this.aviso = aviso;
		this.posicao = posicao;
		if ((aviso != null) && !(getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem)) {
			aviso = "<html>" + aviso.replace("\n", "<br>") + "</html>";
			setToolTipText(aviso);
		}
		recalcularPosicoes();
		repaint();
	}

	/**
	 * The branches are exclusive. A warning places areaAviso and, when a social name is set,
	 * areaAviso2 beside it. A social name alone takes the warning slot, and a gender alone does
	 * the same. Areas for the branches not taken keep their old values.
	 */
	private void recalcularPosicoes() {
		if (aviso == null) {
			areaAviso = null;
		}
		if (aviso != null) {
			int posicao_x = -1;
			int posicao_y = -1;
			int posicao_x2 = -1;
			int posicao_y2 = -1;
			int posicao_x3 = -1;
			int posicao_y3 = -1;
			// A right-aligned label has its text on the right, so the marker goes at the left
			// edge, at x = 5.
			if (this.getHorizontalAlignment() == JLabel.RIGHT) {
				posicao_x = INSET_IMAGEM;
			} else {
				int aux = getWidth() - INSET_IMAGEM - WIDTH_IMAGEM;
				posicao_x = aux > 0 ? aux : -1;
			}
			// The icon is centred vertically. A height of 25 gives (25 - 15) / 2 = 5. A height of
			// 15 or less gives 0 or less, which counts as no fit, so the area becomes null.
			int aux = (getHeight() - HEIGHT_IMAGEM) / 2;
			posicao_y = aux > 0 ? aux : -1;
			areaAviso = (posicao_x < 0 || posicao_y < 0) ? null : new Rectangle(posicao_x, posicao_y, WIDTH_IMAGEM, HEIGHT_IMAGEM);
			if (avisoNomeSocial != null) {
				// The social-name marker sits 19 px left of the warning (right of it for right
				// alignment), a 15 px image plus a 4 px gap: 180-19 = 161.
				posicao_x2 = this.getHorizontalAlignment() == JLabel.RIGHT ? posicao_x + 19 : posicao_x - 19;
				posicao_y2 = posicao_y;
				// The check uses the warning's y value. A negative x drops the marker, for example
				// a label 30 px wide: 30 - 20 = 10, and 10 - 19 is negative.
				areaAviso2 = (posicao_x2 < 0 || posicao_y < 0) ? null : new Rectangle(posicao_x2, posicao_y2, WIDTH_IMAGEM, HEIGHT_IMAGEM);
			}
		} else if (avisoNomeSocial != null) {
			int posicao_x2 = -1;
			int posicao_y2 = -1;
			if (this.getHorizontalAlignment() == JLabel.RIGHT) {
				posicao_x2 = INSET_IMAGEM;
			} else {
				final int aux = getWidth() - INSET_IMAGEM - WIDTH_IMAGEM;
				posicao_x2 = aux > 0 ? aux : -1;
			}
			int aux = (getHeight() - HEIGHT_IMAGEM) / 2;
			posicao_y2 = aux > 0 ? aux : -1;
			areaAviso2 = (posicao_x2 < 0 || posicao_y2 < 0) ? null : new Rectangle(posicao_x2, posicao_y2, WIDTH_IMAGEM, HEIGHT_IMAGEM);
		} else if (avisoGenero != null) {
			int posicao_x3 = -1;
			int posicao_y3 = -1;
			if (this.getHorizontalAlignment() == JLabel.RIGHT) {
				posicao_x3 = INSET_IMAGEM;
			} else {
				final int aux = getWidth() - INSET_IMAGEM - WIDTH_IMAGEM;
				posicao_x3 = aux > 0 ? aux : -1;
			}
			int aux = (getHeight() - HEIGHT_IMAGEM) / 2;
			posicao_y3 = aux > 0 ? aux : -1;
			areaAviso3 = (posicao_x3 < 0 || posicao_y3 < 0) ? null : new Rectangle(posicao_x3, posicao_y3, WIDTH_IMAGEM, HEIGHT_IMAGEM);
		}
		// Repaint so the icons and the border follow the new areas.
		repaint();
	}

	/**
	 * On entry, the message chosen is the warning first, then the social name, then the gender.
	 * Warning and social-name messages always go to Laboratorio. Gender messages go to an owner
	 * picked by the content pane or the root pane's parent type.
	 */
	class ListenerMouse extends MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent e) {
			if (getRootPane() != null) {
				if (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel) {
					if (aviso != null && areaAviso != null && areaAviso.contains(e.getPoint())) {
						Laboratorio.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, aviso, posicao, quebrarLinha);
						Laboratorio.getInstancia().setComponenteMensagemVisivel(true);
					} else if (avisoNomeSocial != null && areaAviso2 != null && areaAviso2.contains(e.getPoint())) {
						Laboratorio.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoNomeSocial, posicao, quebrarLinha);
						Laboratorio.getInstancia().setComponenteMensagemVisivel(true);
					} else if (avisoGenero != null && areaAviso3 != null) {
						if (areaAviso3.contains(e.getPoint()) && getRootPane().getContentPane() instanceof JPanel) {
							Laboratorio.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							Laboratorio.getInstancia().setComponenteMensagemVisivel(true);
						} else if (getRootPane().getContentPane() instanceof DigitacaoConferencia) {
							DigitacaoConferencia.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							DigitacaoConferencia.getInstancia().setComponenteMensagemVisivel(true);
						} else if (getRootPane().getParent() instanceof EditarResultado) {
							EditarResultado.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							EditarResultado.getInstancia().setComponenteMensagemVisivel(true);
						} else if (getRootPane().getParent() instanceof RequisicaoPreAgendamento) {
							RequisicaoPreAgendamento.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							RequisicaoPreAgendamento.getInstancia().setComponenteMensagemVisivel(true);
						}
					}
				}
			}
		}

		/**
		 * Removes this label's message from the owner picked by the same content-pane and parent
		 * type tests used for gender messages.
		 */
		@Override
		public void mouseExited(MouseEvent e) {
			if (getRootPane().getContentPane() instanceof JPanel) {
				Laboratorio.getInstancia().removerComponenteMensagem(TAvisoLabel.this);
			} else if (getRootPane().getContentPane() instanceof DigitacaoConferencia) {
				DigitacaoConferencia.getInstancia().removerComponenteMensagem(TAvisoLabel.this);
			} else if (getRootPane().getParent() instanceof EditarResultado) {
				EditarResultado.getInstancia().removerComponenteMensagem(TAvisoLabel.this);
			} else if (getRootPane().getParent() instanceof RequisicaoPreAgendamento) {
				RequisicaoPreAgendamento.getInstancia().removerComponenteMensagem(TAvisoLabel.this);
			}
		}
	}

	/**
	 * While the pointer moves, a message is added only when none is visible, so it is not added
	 * again on every move. The pointer leaving a marker hides the message. The order here is
	 * social name, then gender, then warning.
	 */
	class ListenerMouseMotion extends MouseMotionAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			if (getRootPane() != null && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel)) {
				if (avisoNomeSocial != null && areaAviso2 != null && areaAviso2.contains(e.getPoint())) {
					if (areaAviso2.contains(e.getPoint())) {
						if (!Laboratorio.getInstancia().getComponenteMensagemVisivel()) {
							Laboratorio.getInstancia().setComponenteMensagemVisivel(true);
							Laboratorio.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoNomeSocial, posicao, quebrarLinha);
						}
					} else {
						Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
					}
				} else if (avisoGenero != null && areaAviso3 != null) {
					if (areaAviso3.contains(e.getPoint())) {
						if (!Laboratorio.getInstancia().getComponenteMensagemVisivel() && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel)) {
							if (getRootPane().getParent() instanceof Laboratorio) {
								Laboratorio.getInstancia().setComponenteMensagemVisivel(true);
								Laboratorio.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							} else if (getRootPane().getContentPane() instanceof DigitacaoConferencia) {
								DigitacaoConferencia.getInstancia().setComponenteMensagemVisivel(true);
								DigitacaoConferencia.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							} else if (getRootPane().getParent() instanceof EditarResultado) {
								EditarResultado.getInstancia().setComponenteMensagemVisivel(true);
								EditarResultado.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							} else if (getRootPane().getParent() instanceof RequisicaoPreAgendamento) {
								RequisicaoPreAgendamento.getInstancia().setComponenteMensagemVisivel(true);
								RequisicaoPreAgendamento.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, avisoGenero, posicao, quebrarLinha);
							}
						}
					} else {
						if (getRootPane().getParent() instanceof Laboratorio) {
							Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
						} else if (getRootPane().getContentPane() instanceof DigitacaoConferencia) {
							DigitacaoConferencia.getInstancia().setComponenteMensagemVisivel(false);
						} else if (getRootPane().getParent() instanceof EditarResultado) {
							EditarResultado.getInstancia().setComponenteMensagemVisivel(false);
						} else if (getRootPane().getParent() instanceof RequisicaoPreAgendamento) {
							RequisicaoPreAgendamento.getInstancia().setComponenteMensagemVisivel(false);
						}
					}
				} else if (aviso != null && areaAviso != null && areaAviso.contains(e.getPoint())) {
					if (areaAviso.contains(e.getPoint())) {
						if (!Laboratorio.getInstancia().getComponenteMensagemVisivel()) {
							Laboratorio.getInstancia().setComponenteMensagemVisivel(true);
							Laboratorio.getInstancia().adicionarComponenteMensagem(TAvisoLabel.this, aviso, posicao, quebrarLinha);
						}
					} else {
						Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
					}
				} else {
					Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
				}
			}
		}
	}

	/**
	 * Marker positions depend on width, height and visibility, so resizing, showing and hiding
	 * trigger a recompute. Moving the label does not change positions relative to it.
	 */
	class ListenerComponente implements ComponentListener {

		@Override
		public void componentResized(ComponentEvent e) {
			if (e.getSource() instanceof TAvisoLabel) {
				((TAvisoLabel) e.getSource()).recalcularPosicoes();
			}
		}

		@Override
		public void componentShown(ComponentEvent e) {
			if (e.getSource() instanceof TAvisoLabel) {
				((TAvisoLabel) e.getSource()).recalcularPosicoes();
			}
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			if (e.getSource() instanceof TAvisoLabel) {
				((TAvisoLabel) e.getSource()).recalcularPosicoes();
			}
		}

		@Override
		@Deprecated
		public void componentMoved(ComponentEvent e) {

		}

	}

}
