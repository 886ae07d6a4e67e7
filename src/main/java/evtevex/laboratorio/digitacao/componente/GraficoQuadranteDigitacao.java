/*
 * Mirrors a chart of type 3 (quadrant) while data is being typed. Instead of collecting field
 * values, it evaluates the chart's X and Y axis expressions against the symbol table and stores
 * the results on the Grafico as decimal strings. getStringValor and paint both run that evaluation
 * first, so the serialized and drawn point follow the current table contents. The optional
 * condition switches printing and visibility when a value is typed, and it also decides vazio.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class GraficoQuadranteDigitacao extends JComponent implements ComponenteDigitacao, CampoListener {
	private Grafico dono;
	private TabelaSimbolos tabela;
	@SuppressWarnings("unused")
	private String tagResultado = "";
	private boolean imprimir;
	private String condicao = "";
	/**
	 * Evaluator reused by the condition check and by both axis expressions; it holds whichever was
	 * run last.
	 */
	Execucao exe = null;
	boolean res = true;

	@Override
	public List<String> getLigacoes() {
		return dono != null ? dono.getLigacoes() : new ArrayList<String>();
	}

	public List<String> getCampos() {
		return dono != null ? dono.getCampos() : new ArrayList<String>();
	}

	@Override
	public String getStringValor() {
		StringBuilder bui = new StringBuilder();

		bui.append("<valorGrafico>");

		if (dono != null) {
			// The expressions are recomputed before serializing, so the tag never carries results
			// left over from an earlier table state.
			executarExpressao();
			bui.append(StringUtil.getTag("retornoExpressaoEixoX", dono.getRetornoExpressaoEixoX()));
			bui.append(StringUtil.getTag("retornoExpressaoEixoY", dono.getRetornoExpressaoEixoY()));
		}
		bui.append("</valorGrafico>");

		return bui.toString();
	}

	@Override
	public boolean imprimir() {
		return dono != null ? dono.getImprimir() : false;
	}

	@Override
	public boolean removerVazio() {
		return dono != null ? dono.getRemoverVazio() : false;
	}

	@Override
	public boolean salvarParcialmente() {
		return false;
	}

	@Override
	public int getAlinhamentoHorizontal() {
		return 0;
	}

	@Override
	public void setAlinhamentoHorizontal(int alinhamento) {
	}

	@Override
	public void setDono(Componente dono) {
		// Only a Grafico of type 3 is accepted. No value list is prepared, because every value
		// comes from the axis expressions.
		if (dono instanceof Grafico && ((Grafico) dono).getTipoGrafico() == 3) {
			this.dono = (Grafico) dono;
		}
	}

	@Override
	public void setRemoverVazio(boolean valor) {
	}

	@Override
	public boolean vazio() {
		// Returns false when the condition is blank or evaluates true, and true only when a
		// non-blank condition evaluates false.
		boolean isVazio = false;
		if (Funcoes.textoVazio(getCondicao())) {
			isVazio = false;
		} else {
			exe = new Execucao(getCondicao(), tabela, 1);
			res = exe.resultadoCondicao();
			if (!res) {
				return true;
			}
		}
		return isVazio;
	}

	@Override
	public Rectangle getDimensoes() {
		return dono != null ? dono.getDimensoes() : new Rectangle();
	}

	@Override
	public Componente getDono() {
		return dono;
	}

	@Override
	public String getNome() {
		return dono != null ? dono.getNome() : "";
	}

	@Override
	public String getName() {
		return getNome();
	}

	@Override
	public void setDimensoes(int esquerda, int topo, int largura, int altura) {
		setDimensoes(new Rectangle(esquerda, topo, largura, altura));
	}

	@Override
	public void setDimensoes(Rectangle rec) {
		if (dono != null) {
			dono.setDimensoes(rec);
		}
	}

	public void setTabelaSimbolos(TabelaSimbolos tabela) {
		this.tabela = tabela;
	}

	@Override
	public void digitouValor(CampoEvento e) {
		executar();
	}

	public void setCondicao(String condicao) {
		if (condicao != null) {
			this.condicao = condicao;
		}
	}

	public String getCondicao() {
		return condicao;
	}

	public void setImprimir(boolean imprimir) {
		dono.setImprimir(imprimir);
	}

	public void executar() {

		// Does not read field values; it only applies the condition to printing and visibility
		// before repainting.
		if (tabela != null && getCondicao().trim().length() > 0) {
			exe = new Execucao(getCondicao(), tabela, 1);
			res = exe.resultadoCondicao();
			if (!res) {
				setImprimir(res);
				setVisible(false);
			} else {
				setImprimir(true);
				setVisible(true);
			}
		}

		repaint();
	}

	/**
	 * Only repaints, because paint itself recomputes the point from the table.
	 */
	public void atualizar() {
		repaint();
	}

	/**
	 * Sobrescrita do método paint
	 */
	@Override
	public void paint(Graphics g) {
		if (dono != null) {
			Graphics2D g2 = (Graphics2D) g;

			dono.desenharGrafico(g2);
			List<String> rot = dono.getRotulos();
			dono.desenharRotulos(g2, rot.size(), rot.toArray(new String[rot.size()]), null);
			// The axis results are recomputed here and parsed back into Doubles for
			// desenharValores. The value arrays are passed as null, so the point comes only from
			// these two numbers.
			executarExpressao();
			dono.desenharValores(g2, rot.size(), null, null, new Double(dono.getRetornoExpressaoEixoX()),
					new Double(dono.getRetornoExpressaoEixoY()));
		}

	}

	private int getIndiceCampo(String campo) {
		return dono.getCampos().indexOf(campo.toLowerCase());
	}

	private void executarExpressao() {

		// Evaluates X and then Y against the same table.
		exe = new Execucao(dono.getExpressaoEixoX(), tabela, 0);
		Object eixoX = exe.resultadoExpressao();

		exe = new Execucao(dono.getExpressaoEixoY(), tabela, 0);
		Object eixoY = exe.resultadoExpressao();

		// A null result becomes "0". Any other result is parsed through its text, so an Integer 5
		// is stored as "5.0", and a non-numeric text throws NumberFormatException.
		dono.setRetornoExpressaoEixoX(eixoX != null ? new Double(eixoX.toString()).toString() : "0");
		dono.setRetornoExpressaoEixoY(eixoY != null ? new Double(eixoY.toString()).toString() : "0");

	}

}
