/*
 * Dialog that builds an extenso(...) call from one expression parameter. Both constructors lay out
 * the form through iniciar, and getExpressao later wraps whatever was entered.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoExtenso extends AbstractDialogo
{
	private static final String EXPRESSAO = "Expressao";

	public DialogoExtenso(final Frame pai)
	{
		super(pai, "Função Extenso");
		iniciar();
	}

	public DialogoExtenso(final Dialog pai)
	{
		super(pai, "Função Extenso");
		iniciar();
	}

	/**
	 * Wraps the raw parameter value without quoting or checking it, so an entered value of total *
	 * 2 gives extenso(total * 2).
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("extenso(");

		bui.append(getValorParametro(EXPRESSAO));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Escreve por extenso o valor resultante de uma determinada");
		addDescricao("expressão");

		addParametro(EXPRESSAO, "Expressão:");

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		// The second argument of each operator button is the operator with a single space on each
		// side.
		barra.addBotao("+", " + ");
		barra.addBotao("-", " - ");
		barra.addBotao("*", " * ");
		barra.addBotao("/", " / ");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
