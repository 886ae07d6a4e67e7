/*
 * Shows an image on a designer page: it holds an ImageIcon decoded from Base64 text, lists its
 * editable properties, saves and restores its settings as tagged attribute text, paints a preview,
 * and builds the runtime component. getImagem re-encodes the icon to Base64 and setImagem decodes
 * it, so the image passes through getAtributos and setAtributos inside a CDATA section.
 * getComponenteDigitacao returns an ImagemDigitacao when editing or when no value was saved,
 * otherwise an ImagemImpressao; both use the stored result in place of the design image when it is
 * present. paint scales the image to fill the component, places it at natural size by the
 * alignment codes, or draws placeholder text when there is no image.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoVertical;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoBanco;
import evtevex.laboratorio.configurador.propriedade.EditorCampoInterfaceamento;
import evtevex.laboratorio.configurador.propriedade.EditorCondicao;
import evtevex.laboratorio.configurador.propriedade.EditorImagem;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorOrdem;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.ImagemDigitacao;
import evtevex.laboratorio.impressao.componente.ImagemImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

/**
 * Componente imagem.
 */
public class Imagem extends AbstractComponente implements ComponenteInterfaceamento {
	/**
	 * When true, paint scales the image to the component size and draws no border.
	 */
	private boolean estender = false;
	/**
	 * Horizontal code read by paint: 2 places the image at the left edge, 4 at the right edge, and
	 * any other value centers it.
	 */
	private int alinHori = 0;
	/**
	 * Vertical code read by paint: 1 places the image at the top, 3 at the bottom, and any other
	 * value centers it.
	 */
	private int alinVert = 0;
	/**
	 * Null means no image, which paint shows as the "Imagem" placeholder and getImagem returns as
	 * an empty string.
	 */
	private ImageIcon imagem = null;
	private String campoBanco = "";
	private String condicao = "";
	private boolean removerVazio = true;
	private int ordem;

	public Imagem() {
		super();
		// Default design size of 75 by 75.
		setTamanho(new Dimension(75, 75));
		setRelacionavelComCampoDeImportacao(true);
		setRemoverVazio(true);
		setOrdem(0);
	}

	@Override
	public String getNomeBase() {
		return "Imagem";
	}

	@Override
	public List<Propriedade> getPropriedades() {
		List<Propriedade> list = super.getPropriedades();
		if (!modoInterfaceamento()) {
			list.add(new Propriedade("ligações", EditorLigacoes.class));
			list.add(new Propriedade("estender", EditorBoolean.class));
			list.add(new Propriedade("imagem", EditorImagem.class));
			list.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
			list.add(new Propriedade("alinhamento vertical", EditorAlinhamentoVertical.class));
			list.add(new Propriedade("campo do banco", EditorCampoBanco.class));
			list.add(new Propriedade("imprimir", EditorBoolean.class));
			list.add(new Propriedade("condição", EditorCondicao.class));
			list.add(new Propriedade("remover vazio", EditorBoolean.class));
			list.add(new Propriedade("ordem", EditorOrdem.class));
		} else {
			list.add(new Propriedade("campo interfaceamento", EditorCampoInterfaceamento.class));
		}
		return list;
	}

	@Override
	public void copiarAtributosDe(Componente comp) {
		// The inherited copy and the image-specific setters run between setAtualizar(false) and
		// the matching setAtualizar(true) at the end.
		setAtualizar(false);
		super.copiarAtributosDe(comp);
		if (comp instanceof Imagem) {
			Imagem img = (Imagem) comp;
			setImagem(img.getImagem());
			setCampoDoBanco(img.getCampoDoBanco());
			// The interfacing field is copied here in addition to whatever the inherited copy
			// handles.
			setCampoInterfaceamento(img.getCampoInterfaceamento());
			setCondicao(img.getCondicao());
			setEstender(img.getEstender());
			setRemoverVazio(img.getRemoverVazio());
			setOrdem(img.getOrdem());
		}
		setAtualizar(true);
	}

	@Override
	public void copiarAtributosDe(String xml) {
		setAtualizar(false);
		setEstender(StringUtil.getBoolean(StringUtil.getValor(xml, "estender")));
		setImagem(StringUtil.getValor(xml, "imagem"));
		setCampoDoBanco(StringUtil.getValor(xml, "campoBanco"));
		setCampoInterfaceamento(StringUtil.getValor(xml, "campoInterfaceamento"));
		setCondicao(StringUtil.getValor(xml, "condicao"));
		// Unlike setAtributos, this path applies no remove-empty default.
		setOrdem(StringUtil.getInt(xml, "ordem"));
		super.copiarAtributosDe(xml);
		setAtualizar(true);
	}

	/**
	 * Getter para a condição de exibição.
	 * 
	 * @return String
	 */
	public String getCondicao() {
		return condicao;
	}

	/**
	 * Setter para a condição de exibição.
	 * 
	 * @param condicao
	 *            String
	 */
	public void setCondicao(String condicao) {
		this.condicao = condicao;
	}

	/**
	 * Getter para a imagem.
	 * 
	 * @return String
	 */
	public String getImagem() {
		// Re-encodes the current icon on every call by converting the image to bytes and then to
		// Base64; with no image it returns an empty string, which setImagem treats as clearing the
		// image.
		return imagem != null ? new Base64().encodeAsString(ImagemUtils.imageToByte(imagem.getImage())) : "";
	}

	/**
	 * Setter para o nome do campo do banco.
	 * 
	 * @param nomeCampo
	 *            String
	 */
	public void setCampoDoBanco(String nomeCampo) {
		campoBanco = nomeCampo;
	}

	/**
	 * Getter para o campo do banco.
	 * 
	 * @return String
	 */
	public String getCampoDoBanco() {
		return campoBanco;
	}

	/**
	 * @return the ordem
	 */
	public int getOrdem() {
		return this.ordem;
	}

	/**
	 * @param ordem
	 *            the ordem to set
	 */
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	/**
	 * Setter para a imagem.
	 * 
	 * @param imagem
	 *            String
	 */
	public void setImagem(String imagem) {
		// Null leaves the current image untouched, while an empty string clears it and resets the
		// horizontal alignment to 0.
		if (imagem == null) {
			return;
		}
		try {
			if (imagem.length() == 0) {
				this.imagem = null;
				alinHori = 0;
			} else {
				byte[] bim = null;
				// The text passes through limpaCdata before decoding; getAtributos wraps this
				// value in a CDATA section.
				imagem = limpaCdata(imagem);

				// If the cleaned text is empty, bim stays null and the existing icon is kept.
				if (!Funcoes.textoVazio(imagem)) {
					bim = ImagemUtils.converterBase64ParaByteArray(imagem);
				}

				if (bim != null) {
					this.imagem = new ImageIcon(bim);
				}
			}
			// Reached only if decoding did not throw; on an exception the error is reported
			// through ErrorLogger and atualizar is skipped.
			atualizar();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Imagem: 128");
		}
	}

	/**
	 * Getter para o valor que indica a extensão.
	 * 
	 * @return boolean
	 */
	public boolean getEstender() {
		return estender;
	}

	/**
	 * Setter para o valor que indica a extensão.
	 * 
	 * @param estender
	 *            boolean
	 */
	public void setEstender(boolean estender) {
		this.estender = estender;
		atualizar();
	}

	@Override
	public int getAlinhamentoHorizontal() {
		return alinHori;
	}

	@Override
	public void setAlinhamentoHorizontal(int alinhamento) {
		alinHori = alinhamento;
		atualizar();
	}

	@Override
	public int getAlinhamentoVertical() {
		return alinVert;
	}

	@Override
	public void setAlinhamentoVertical(int alinhamento) {
		alinVert = alinhamento;
		atualizar();
	}

	@Override
	public String getAtributos() {
		StringBuilder bui = new StringBuilder(super.getAtributos());
		bui.append(StringUtil.getTag("estender", String.valueOf(getEstender())));
		// The image and the condition are wrapped in CDATA so that characters in the condition
		// such as < or & do not break the surrounding tags.
		bui.append(StringUtil.getTag("imagem", "<![CDATA[" + getImagem() + "]]>"));
		bui.append(StringUtil.getTag("campoBanco", getCampoDoBanco()));
		bui.append(StringUtil.getTag("campoInterfaceamento", getCampoInterfaceamento()));
		bui.append(StringUtil.getTag("condicao", "<![CDATA[" + getCondicao() + "]]>"));
		bui.append(StringUtil.getTag("ordem", String.valueOf(getOrdem())));
		return bui.toString();
	}

	@Override
	public void setAtributos(String atr) {
		setAtualizar(false);
		setEstender(StringUtil.getBoolean(StringUtil.getValor(atr, "estender")));
		setImagem(StringUtil.getValor(atr, "imagem"));
		setCampoDoBanco(StringUtil.getValor(atr, "campoBanco"));
		setCampoInterfaceamento(StringUtil.getValor(atr, "campoInterfaceamento"));
		setCondicao(StringUtil.getValor(atr, "condicao"));
		super.setAtributos(atr);
		// When the attribute text has no removerVazio value, or only blanks, the flag is forced to
		// true after the inherited attributes are applied.
		if (StringUtil.getValor(atr, "removerVazio").trim().length() == 0) {
			setRemoverVazio(true);
		}
		// Order is set after super.setAtributos, so the value read here is the one that remains.
		setOrdem(StringUtil.getInt(atr, "ordem"));
		setAtualizar(true);
	}

	@Override
	public Component getComponenteDigitacao(boolean edicao) {
		if (edicao || !salvoValor) {
			ImagemDigitacao img = new ImagemDigitacao();
			img.setDono(this);
			img.setName(getNome());
			img.setCampoInterfaceamento(getCampoInterfaceamento());
			img.setDimensoes(getDimensoes());
			img.setImprimir(getImprimir());
			img.setEstender(getEstender());
			// A non-empty stored result takes priority over the design image; a null or blank
			// result falls back to getImagem.
			img.setImagem(getValorResultado() != null && !Funcoes.textoVazio(getValorResultado()) ? getValorResultado() : getImagem());
			img.setCampoDoBanco(getCampoDoBanco());
			img.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
			img.setAlinhamentoVertical(getAlinhamentoVertical());
			img.setCondicao(getCondicao());
			img.setImprimir(getImprimir());
			img.setLigacoes(getLigacoes());
			img.setRemoverVazio(getRemoverVazio());
			img.setOrdem(getOrdem());
			return img;
		} else {
			ImagemImpressao img = new ImagemImpressao();
			img.setDono(this);
			img.setName(getNome());
			img.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
			img.setAlinhamentoVertical(getAlinhamentoVertical());
			img.setEstender(estender);
			// Unlike the edit branch, only null falls back to the design image; an empty stored
			// result is passed on unchanged.
			img.setImagem(getValorResultado() != null ? getValorResultado() : getImagem());
			img.setDimensoes(getDimensoes());
			img.setImprimir(getImprimir());
			return img;
		}
	}

	@Override
	public void paint(Graphics g) {
		Dimension d = getSize();
		if (imagem != null) {
			Graphics2D g2D = (Graphics2D) g;
			if (estender) {
				// Stretch mode resamples the image to the current width and height and draws it
				// from the top-left corner.
				Image redimensionada = ImagemUtils.redimensionarImagemComBiblioteca(imagem.getImage(), getWidth(), getHeight());
				g2D.drawImage(redimensionada, 0, 0, null);
			} else {
				int imgW = imagem.getIconWidth();
				int imgH = imagem.getIconHeight();
				// Example: a component 75 wide and an image 50 wide give x = 0 for code 2, 25 for
				// code 4 and 12 for any other code; an image wider than the component gives a
				// negative offset.
				int x = alinHori == 2 ? 0 : alinHori == 4 ? d.width - imgW : (d.width - imgW) / 2;
				int y = alinVert == 1 ? 0 : alinVert == 3 ? d.height - imgH : (d.height - imgH) / 2;
				g2D.drawImage(imagem.getImage(), x, y, imagem.getIconWidth(), imagem.getIconHeight(), null);
			}
		} else {
			FontMetrics m = g.getFontMetrics();
			int w = m.stringWidth("Imagem");
			int h = m.getHeight();
			int descent = m.getDescent();
			// Centers the placeholder text: with a component height of 75, a font height of 16 and
			// a descent of 4, the baseline is 45 - 4 = 41.
			g.drawString("Imagem", (d.width - w) / 2, (d.height + h) / 2 - descent);
		}
		// The border is drawn unless a stretched image covers the whole area.
		if (!estender || imagem == null) {
			g.setColor(Color.black);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
	}

	@Override
	public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
		// Returns the inherited import-field map itself, not a copy.
		return mapCampoImportacao;
	}
}
