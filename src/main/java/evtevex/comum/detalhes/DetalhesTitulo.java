/*
 * Shows a title's charges and discount as an HTML table in the Detalhes panel. Callers store nine
 * values with setDados and then call atualizarDados, which formats each one with the pattern 0.00
 * and passes the markup to setDetalhes. A situation of 2 clears the panel instead. The expanded
 * and reduced layouts differ only in preferred height, 40 or 20, which is set before the
 * superclass builds.
 */
package evtevex.comum.detalhes;

import evtevex.util.Funcoes;

import java.awt.Dimension;

public class DetalhesTitulo extends Detalhes {
	Double valorTaxa;
	Double valorMulta;
	Double percMulta;
	Double valorJuro;
	Double percJuro;
	Double valorAcrescimo;
	Double percAcrescimo;
	Double valorDesconto;
	Double percDesconto;

	public DetalhesTitulo(int situacao) {
		super(situacao);

		// All nine values start at 0.0, so a render before setDados shows zeros.
		valorTaxa = percDesconto = valorDesconto = percAcrescimo = valorAcrescimo = percJuro = valorJuro = percMulta = valorMulta = 0.0;
	}

	@Override
	public void montaExpandido() {
		setPreferredSize(new Dimension(10, 40));

		super.montaExpandido();
	}

	@Override
	public void montaReduzido() {
		setPreferredSize(new Dimension(10, 20));

		super.montaReduzido();
	}

	/**
	 * Only stores the values; nothing is redrawn until atualizarDados runs.
	 */
	public void setDados(Double valorTaxa, Double valorMulta, Double percMulta,
			Double valorJuro, Double percJuro, Double valorAcrescimo,
			Double percAcrescimo, Double valorDesconto, Double percDesconto) {
		this.valorTaxa = valorTaxa;
		this.valorMulta = valorMulta;
		this.percMulta = percMulta;
		this.valorJuro = valorJuro;
		this.percJuro = percJuro;
		this.valorAcrescimo = valorAcrescimo;
		this.percAcrescimo = percAcrescimo;
		this.valorDesconto = valorDesconto;
		this.percDesconto = percDesconto;
	}

	@Override
	public void atualizarDados() {
		if (getSituacao() == 2) {
			limpaDados();
		} else {
			StringBuilder html = new StringBuilder();
			html.append("<html>");
			html.append("<table>");
			html.append("<font size=4>");
			// The first row holds fine and interest as a percentage with the amount in brackets,
			// then the fee amount alone; the second row shows increase and discount the same way.
			html.append("<tr>");
			html.append("<td><b>(+)Multa:</b></td>");
			html.append("<td>").append(Funcoes.formataDecimal("0.00", percMulta))
					.append("% </td>");
			html.append("<td>(").append(Funcoes.formataDecimal("0.00", valorMulta))
					.append(")</td>");
			html.append("<td> - </td>");
			html.append("<td><b>(+)Juros:</b></td>");
			html.append("<td>").append(Funcoes.formataDecimal("0.00", percJuro))
					.append("% </td>");
			html.append("<td>(").append(Funcoes.formataDecimal("0.00", valorJuro))
					.append(")</td>");
			html.append("<td> - </td>");
			html.append("<td><b>(+)Taxa:</b></td>");
			html.append("<td>").append(Funcoes.formataDecimal("0.00", valorTaxa))
					.append("</td>");
			html.append("</tr><tr>");
			html.append("<td><b>(+)Acréscimo:</b></td>");
			html.append("<td>").append(Funcoes.formataDecimal("0.00", percAcrescimo))
					.append("% </td>");
			html.append("<td>(").append(Funcoes.formataDecimal("0.00", valorAcrescimo))
					.append(")</td>");
			html.append("<td> - </td>");
			html.append("<td><b>(-)Desconto:</b></td>");
			html.append("<td>").append(Funcoes.formataDecimal("0.00", percDesconto))
					.append("% </td>");
			html.append("<td>(").append(Funcoes.formataDecimal("0.00", valorDesconto))
					.append(")</td>");
			html.append("</tr>");
			html.append("</font>");
			html.append("</table>");
			html.append("</html>");

			setDetalhes(html.toString());
		}
	}

	public void atualizarDados(String html) {
		// Uses the caller's markup unless it is empty or the situation is 2, and both of those
		// clear the panel; html must not be null, since equals is called on it.
		if (!html.equals("") && getSituacao() != 2) {
			setDetalhes(html);
		} else {
			limpaDados();
		}
	}
}
