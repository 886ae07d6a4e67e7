/*
 * Dialog that returns a tamanho(...) call around one expression parameter, with buttons for data
 * sources and arithmetic operators. getExpressao wraps the entered text unchanged.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoTamanho extends AbstractDialogo
{
	private static final String EXPRESSAO = "Expressao";

	public DialogoTamanho(final Frame pai)
	{
		super(pai, "Função Tamanho");
		iniciar();
	}

	public DialogoTamanho(final Dialog pai)
	{
		super(pai, "Função Tamanho");
		iniciar();
	}

	/**
	 * No quoting is added, so nome + sobrenome becomes tamanho(nome + sobrenome).
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("tamanho(");

		bui.append(getValorParametro(EXPRESSAO));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Retorna a quantidade de caracteres do resultado de uma");
		addDescricao("determinada expressão");

		addParametro(EXPRESSAO, "Expressão:");

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		// Operator buttons pass the operator with a space on each side, which keeps it separated
		// from the surrounding operands in the built text.
		barra.addBotao("+", " + ");
		barra.addBotao("-", " - ");
		barra.addBotao("*", " * ");
		barra.addBotao("/", " / ");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
