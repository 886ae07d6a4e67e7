/*
 * Turns a print document into one HTML string for integrations. converter builds an outer div
 * sized to the print-area width and appends one section per part of the document. Each section
 * comes from secao, which works on the print components that ImpressaoUtil returns for that part.
 * secao keeps only printable static or typed text components that have text, places each one as an
 * absolutely positioned div using its bounds and font, and wraps them in a relatively positioned
 * div whose height is the lowest bottom edge. The constructor flags decide whether the header and
 * the footer and summary parts are emitted.
 */
package evtevex.util;

import com.lowagie.text.html.HtmlEncoder;

import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ImpressaoUtil;
import evtevex.laboratorio.impressao.ResultadoNaPagina;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;

/**
 * Versão 2 do laudo em texto para integrações: cada texto do documento de impressão vira um
 * bloco HTML na mesma posição, fonte e alinhamento do laudo impresso. As seções (cabeçalho,
 * resultado, rodapé do exame e sumário) ficam uma abaixo da outra. O retorno vem em CDATA.
 */
public class ConverteTextoResultadoVersao2 {

	/**
	 * Fallback width in pixels, used when the document reports a print-area width of zero or less.
	 */
	private static final int LARGURA_PADRAO = 875;

	private final Documento documento;
	private final boolean incluirCabecalho;
	private final boolean incluirRodape;

	public ConverteTextoResultadoVersao2(Documento documento, boolean incluirCabecalho, boolean incluirRodape) {
		this.documento = documento;
		this.incluirCabecalho = incluirCabecalho;
		this.incluirRodape = incluirRodape;
	}

	public String converter() {
		// The chosen width sizes the outer div and is passed to every section, so all sections
		// share one width.
		int largura = documento.getLarguraAreaImpressao() > 0 ? documento.getLarguraAreaImpressao() : LARGURA_PADRAO;

		StringBuilder html = new StringBuilder();
		// The CDATA opening is matched by the closing appended after the last section, so every
		// return value is a single CDATA block.
		html.append("<![CDATA[<div style=\"width:").append(largura).append("px;\">");

		if (incluirCabecalho) {
			html.append(secao(ImpressaoUtil.getComponentesImpressao(documento.getComponentesCabecalho(), true), largura));
		}

		// só os resultados da primeira página, como na versão 1
		List<ComponenteImpressao> resultado = new ArrayList<ComponenteImpressao>();
		// Only page index 0 is read. A null array leaves the list empty, and secao then returns an
		// empty string for it.
		ResultadoNaPagina[] resultados = documento.getResultadoNaPagina(0);
		if (resultados != null) {
			for (ResultadoNaPagina r : resultados) {
				// Components of every result on the page are merged into one list, so all results
				// land in one positioned section.
				resultado.addAll(ImpressaoUtil.getComponentesImpressao(r.getResultado(), null, true));
			}
		}
		html.append(secao(resultado, largura));

		if (incluirRodape) {
			// The footer and summary also need their own document flags, so incluirRodape alone
			// does not force them out.
			if (documento.exibirRodapeExame()) {
				html.append(secao(ImpressaoUtil.getComponentesImpressao(documento.getComponentesRodapeExame(), true), largura));
			}
			if (documento.exibirSumario()) {
				html.append(secao(ImpressaoUtil.getComponentesImpressao(documento.getComponentesSumario(), true), largura));
			}
		}

		html.append("</div>]]>");
		return html.toString();
	}

	/**
	 * Bloco de posição relativa com a altura ocupada pelos textos da seção
	 */
	private String secao(List<ComponenteImpressao> componentes, int largura) {
		StringBuilder blocos = new StringBuilder();
		// Tracks the largest y + height among emitted blocks. For example, blocks at y 10 with
		// height 20 and at y 40 with height 15 give 55, which becomes the container height.
		int altura = 0;
		for (ComponenteImpressao componente : componentes) {
			// Only printable TextoEstatico or TextoDigitacao components pass. The casts in
			// getTexto and getAlinhamento rely on this filter.
			if (!componente.imprimir() || !(componente instanceof TextoEstatico || componente instanceof TextoDigitacao)) {
				continue;
			}
			String texto = getTexto(componente);
			// Components with empty text are skipped before they count toward the section height.
			if (Funcoes.textoVazio(texto)) {
				continue;
			}
			Rectangle r = componente.getDimensoes();
			altura = Math.max(altura, r.y + r.height);

			// Both accepted text types are cast to java.awt.Component to read the font.
			Font fonte = ((java.awt.Component) componente).getFont();
			blocos.append("<div style=\"position:absolute;white-space:pre-wrap;")
				.append("left:").append(r.x).append("px;")
				.append("top:").append(r.y).append("px;")
				.append("width:").append(r.width).append("px;")
				.append("text-align:").append(getAlinhamento(componente)).append(";");
			if (fonte != null) {
				// Apostrophes are removed from the family name because it is written inside a
				// quoted CSS string. The font size is written as px.
				blocos.append("font-family:'").append(fonte.getFamily().replace("'", "")).append("';")
					.append("font-size:").append(fonte.getSize()).append("px;");
				if (fonte.isBold()) {
					blocos.append("font-weight:bold;");
				}
				if (fonte.isItalic()) {
					blocos.append("font-style:italic;");
				}
			}
			// The text is HTML-encoded, and white-space:pre-wrap on the block keeps its line
			// breaks and runs of spaces.
			blocos.append("\">").append(HtmlEncoder.encode(texto)).append("</div>");
		}

		// A section with no emitted block returns an empty string, so no zero-height container is
		// written.
		if (blocos.length() == 0) {
			return "";
		}
		return new StringBuilder("<div style=\"position:relative;width:").append(largura).append("px;height:")
				.append(altura).append("px;\">").append(blocos).append("</div>").toString();
	}

	private String getTexto(ComponenteImpressao componente) {
		if (componente instanceof TextoEstatico) {
			return ((TextoEstatico) componente).getTextoSemHTML();
		}
		TextoDigitacao texto = (TextoDigitacao) componente;
		try {
			// texto puro do documento, sem a marcação do editor
			return texto.getDocument().getText(0, texto.getDocument().getLength());
		} catch (BadLocationException e) {
			// If the document range cannot be read, the component's getText value is used instead.
			return texto.getText();
		}
	}

	private String getAlinhamento(ComponenteImpressao componente) {
		int alinhamento;
		if (componente instanceof TextoEstatico) {
			alinhamento = ((TextoEstatico) componente).getHorizontalAlignment();
			// Swing alignment constants map to CSS keywords. Any other value becomes left.
			if (alinhamento == SwingConstants.RIGHT) {
				return "right";
			} else if (alinhamento == SwingConstants.CENTER) {
				return "center";
			}
			return "left";
		}
		// códigos próprios do campo digitado: 2 direita, 3 centro
		alinhamento = ((TextoDigitacao) componente).getAlinhamentoHorizontal();
		return alinhamento == 2 ? "right" : (alinhamento == 3 ? "center" : "left");
	}
}
