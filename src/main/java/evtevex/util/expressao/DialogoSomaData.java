/*
 * Dialog that produces a somaData(expression; days) call from two free-text parameters. It offers
 * buttons for data sources and the four arithmetic operators.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoSomaData extends AbstractDialogo
{
	private static final String EXPRESSAO = "Expressao";
	private static final String DIAS = "Dias";

	public DialogoSomaData(final Frame pai)
	{
		super(pai, "Função SomaData");
		iniciar();
	}

	public DialogoSomaData(final Dialog pai)
	{
		super(pai, "Função SomaData");
		iniciar();
	}

	/**
	 * Both values are appended unquoted, expression first and then days, so data and 30 give
	 * somaData(data; 30). The function name keeps its capital D exactly as written.
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("somaData(");

		bui.append(getValorParametro(EXPRESSAO));
		bui.append("; ");
		bui.append(getValorParametro(DIAS));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Soma uma determinada quantidade de dias a uma");
		addDescricao("determinada data");

		addParametro(EXPRESSAO, "Expressão:");
		// No choice list is given, so the number of days is typed freely.
		addParametro(DIAS, "Dias:");

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		barra.addBotao("+", " + ");
		barra.addBotao("-", " - ");
		barra.addBotao("*", " * ");
		barra.addBotao("/", " / ");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
