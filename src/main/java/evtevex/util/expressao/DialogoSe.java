/*
 * Dialog that assembles a se(condition; if-true; if-false) call from three parameters. It has two
 * button bars: the first for data sources and arithmetic operators, the second for comparison and
 * logical operators.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoSe extends AbstractDialogo
{
	private static final String CONDICAO = "condicao";
	private static final String VERDADEIRO = "verdadeiro";
	private static final String FALSO = "falso";

	public DialogoSe(final Frame pai)
	{
		super(pai, "Função Se");
		iniciar();
	}

	public DialogoSe(final Dialog pai)
	{
		super(pai, "Função Se");
		iniciar();
	}

	/**
	 * Parameters are joined in the fixed order condicao, verdadeiro, falso, separated by a
	 * semicolon and a space, and none are quoted. Entering a > 1, 1 and 0 gives se(a > 1; 1; 0).
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("se(");

		bui.append(getValorParametro(CONDICAO));
		bui.append("; ");
		bui.append(getValorParametro(VERDADEIRO));
		bui.append("; ");
		bui.append(getValorParametro(FALSO));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Verifica determinada condição. Retorna um valor para quando for");
		addDescricao("verdadeira ou um outro valor para quando for falsa.");

		addParametro(CONDICAO, "Condição");
		addParametro(VERDADEIRO, "Se verdadeira");
		addParametro(FALSO, "Se falsa");

		BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		barra.addBotao("+", " + ");
		barra.addBotao("-", " - ");
		barra.addBotao("/", " / ");
		barra.addBotao("*", " * ");

		// Reassigning barra to a new addBarraBotao result means the addBotao calls below go to a
		// second bar, not the first.
		barra = addBarraBotao();

		barra.addBotao("=", " = ");
		barra.addBotao("<>", " <> ");
		barra.addBotao(">", " > ");
		barra.addBotao("<", " < ");
		barra.addBotao(">=", " >= ");
		barra.addBotao("<=", " <= ");
		barra.addBotao("E", " e ");
		barra.addBotao("Ou", " ou ");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
