/*
 * Dialog that builds a vazio(expression; size; "alignment") call. The alignment is picked by its
 * display label and translated to a one-letter code before being quoted. The expression and size
 * are appended bare.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

public class DialogoVazio extends AbstractDialogo
{
	private static final String ESQ = "Esquerda";
	private static final String CEN = "Centralizado";
	private static final String DIR = "Direita";

	private static final String EXPRESSAO = "Expressao";
	private static final String TAMANHO = "Tamanho";
	private static final String ALINHAMENTO = "Alinhamento";

	/**
	 * Maps each alignment label offered to the user to the code written into the expression. It
	 * belongs to each instance and is filled only by iniciar.
	 */
	private Map<String, String> alinhamento = new HashMap<String, String>();

	public DialogoVazio(final Frame pai)
	{
		super(pai, "Função Vazio");
		iniciar();
	}

	public DialogoVazio(final Dialog pai)
	{
		super(pai, "Função Vazio");
		iniciar();
	}

	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("vazio(");

		bui.append(getValorParametro(EXPRESSAO));
		bui.append("; ");
		bui.append(getValorParametro(TAMANHO));
		bui.append("; \"");
		bui.append(getAlinhamento());
		bui.append("\")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Preenche com espaço vazio o resultado de uma determinada");
		addDescricao("expressão considerando o tamanho e o alinhamento");

		addParametro(EXPRESSAO, "Expressão:");
		addParametro(TAMANHO, "Tamanho:");
		// These labels must match the keys put into alinhamento below; a label with no matching
		// key makes getAlinhamento return an empty code.
		addParametro(ALINHAMENTO, "Alinhamento", new String[]{ESQ, CEN, DIR});

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		barra.addBotao("+", " + ");
		barra.addBotao("-", " - ");
		barra.addBotao("*", " * ");
		barra.addBotao("/", " / ");

		alinhamento.put(ESQ, "e");
		alinhamento.put(CEN, "c");
		alinhamento.put(DIR, "d");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}

	/**
	 * Looks up the selected label, so x, 10 and Direita produce vazio(x; 10; "d"). An unmatched or
	 * null value yields an empty string, which gives vazio(x; 10; "").
	 */
	private String getAlinhamento()
	{
		final String tmp = alinhamento.get(getValorParametro(ALINHAMENTO));
		return tmp == null ? "" : tmp;
	}
}
