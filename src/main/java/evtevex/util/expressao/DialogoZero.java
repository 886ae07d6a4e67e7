/*
 * Dialog that builds a zero(expression; size) call from two free-text parameters. It offers
 * buttons for data sources and the four arithmetic operators.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoZero extends AbstractDialogo
{
	private static final String EXPRESSAO = "Expressao";
	private static final String TAMANHO = "Tamanho";

	public DialogoZero(final Frame pai)
	{
		super(pai, "Função Zero");
		iniciar();
	}

	public DialogoZero(final Dialog pai)
	{
		super(pai, "Função Zero");
		iniciar();
	}

	/**
	 * Both values go in unquoted, separated by a semicolon and a space, so codigo and 6 give
	 * zero(codigo; 6).
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("zero(");

		bui.append(getValorParametro(EXPRESSAO));
		bui.append("; ");
		bui.append(getValorParametro(TAMANHO));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Preenche o resultado de uma expressão com zeros à esquerda");
		addDescricao("até um determinado tamanho");

		addParametro(EXPRESSAO, "Expressão:");
		// The size is typed freely with no choice list, unlike the mask in DialogoNumero.
		addParametro(TAMANHO, "Tamanho");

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
