/*
 * Dialog that builds a somatorioavancado(field;decimals) call from two parameters: a field and a
 * number of decimal places. It has one bar of data-source buttons.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoSomatorioAvancado extends AbstractDialogo
{
	private static final String CAMPO = "campo";
	private static final String CASAS = "casas";

	public DialogoSomatorioAvancado(final Frame pai)
	{
		super(pai, "Função Somatório Avançado");
		iniciar();
	}

	public DialogoSomatorioAvancado(final Dialog pai)
	{
		super(pai, "Função Somatório Avançado");
		iniciar();
	}

	/**
	 * Unlike the other dialogs, the separator is a bare semicolon with no space after it, so the
	 * field valor with 2 decimals gives somatorioavancado(valor;2). The function name is written
	 * all in lower case.
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("somatorioavancado(");

		bui.append(getValorParametro(CAMPO));
		bui.append(";");
		bui.append(getValorParametro(CASAS));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Efetua o somatório das instâncias do campo");
		addDescricao("especificado, variando as casas decimais");

		addParametro(CAMPO, "Campo");
		addParametro(CASAS, "Decimais");

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
