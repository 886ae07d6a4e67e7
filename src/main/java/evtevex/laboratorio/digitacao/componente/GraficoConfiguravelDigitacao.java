/*
 * Mirrors a chart of type 1 while data is being typed, filling one value for each of the chart's
 * linked fields from the symbol table. setDono adopts the Grafico and creates one empty slot per
 * field. Each typed value (digitouValor) runs executar, which copies the field values into those
 * slots, evaluates the optional condition to switch printing and visibility, and repaints. paint
 * hands the drawing to the Grafico, and getStringValor serializes the values and labels into a
 * valorGrafico tag. Most getters delegate to the Grafico and fall back to empty defaults until one
 * is set.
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

public class GraficoConfiguravelDigitacao extends JComponent implements ComponenteDigitacao, CampoListener {
	private Grafico dono;
	private TabelaSimbolos tabela;
	/**
	 * One string per entry of dono.getCampos(), in the same order, so index i holds the current
	 * value of field i.
	 */
	private List<String> valores = new ArrayList<String>();
	@SuppressWarnings("unused")
	private List<String> valoresAux = new ArrayList<String>();
	@SuppressWarnings("unused")
	private String tagResultado = "";
	private boolean imprimir;
	private String condicao = "";
	/**
	 * The most recent condition evaluator and its result, shared by vazio and executar; res starts
	 * true.
	 */
	Execucao exe = null;
	boolean res = true;

	public void setCondicao(String condicao) {
		// A null argument is ignored, so condicao stays non-null for the trim() in executar.
		if (condicao != null) {
			this.condicao = condicao;
		}
	}

	public String getCondicao() {
		return condicao;
	}

	@Override
	public java.util.List<String> getLigacoes() {
		return dono != null ? dono.getLigacoes() : new ArrayList<String>();
	}

	public java.util.List<String> getCampos() {
		return dono != null ? dono.getCampos() : new ArrayList<String>();
	}

	@Override
	public String getStringValor() {
		StringBuilder bui = new StringBuilder();

		bui.append("<valorGrafico>");
		// Values go into a "valor" tag; the "rotulo1" labels are added only when a chart is set.
		bui.append(StringUtil.getTag("valor", valores));
		if (dono != null) {
			bui.append(StringUtil.getTag("rotulo1", dono.getRotulos()));
		}
		bui.append("</valorGrafico>");

		return bui.toString();
	}

	@Override
	public boolean imprimir() {
		return dono != null ? dono.getImprimir() : false;
	}

	public void setImprimir(boolean imprimir) {
		dono.setImprimir(imprimir);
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
		// Only a Grafico of type 1 is accepted; anything else leaves the current chart and values
		// untouched. With 3 fields, valores becomes ["", "", ""], giving atualizar a slot for each
		// field to set().
		if (dono instanceof Grafico && ((Grafico) dono).getTipoGrafico() == 1) {
			this.dono = (Grafico) dono;
			valores.clear();
			// Gerar a lista de valores sem conteúdo, ou seja, vazios
			for (int i = 0; i < this.dono.getCampos().size(); i++) {
				valores.add("");
			}
		}
	}

	@Override
	public void setRemoverVazio(boolean valor) {
	}

	@Override
	public boolean vazio() {
		boolean isVazio = true;

		// Stops at the first non-blank value; for ["", "12"] isVazio ends false.
		for (String s : valores) {
			if (!Funcoes.textoVazio(s)) {
				isVazio = false;
				break;
			}
		}

		// A non-blank condition that evaluates false makes the component count as empty whatever
		// its values.
		if (!Funcoes.textoVazio(getCondicao())) {
			exe = new Execucao(getCondicao(), tabela, 1);
			res = exe.resultadoCondicao();
			if (!res) {
				return true;
			}
		}

		// Returns true only when every value is blank (an empty list included), because a
		// non-blank value also makes the list non-empty.
		return isVazio ? true : valores.isEmpty();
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

	public void executar() {
		atualizar();
		// The condition is evaluated only when there is a symbol table and the condition text is
		// not blank; otherwise printing and visibility keep their last state.
		if (tabela != null && getCondicao().trim().length() > 0) {
			exe = new Execucao(getCondicao(), tabela, 1);
			res = exe.resultadoCondicao();
			if (!res) {
				// res is false here, so printing is switched off and the component is hidden; the
				// other branch turns both back on.
				setImprimir(res);
				setVisible(false);
			} else {
				setImprimir(true);
				setVisible(true);
			}
		}

		repaint();

	}

	public void atualizar() {
		if (dono != null && tabela != null) {
			java.util.List<String> campos = dono.getCampos();

			// Atualiza o valor do gráfico percorrendo todos os campos e
			// colocando o conteúdo deles em uma string depois transforma isso em
			// uma tag formatando
			// do getStringValor()
			for (int i = 0; i < campos.size(); i++) {
				// Values are written with set(i, …) into the slots created by setDono, and a null
				// value is stored as "".
				Object valor = tabela.getValor(campos.get(i));
				valores.set(i, valor == null ? "" : valor.toString());
			}
		}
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
			// Draws the labels and then the values, passing the label count as the number of
			// entries.
			dono.desenharRotulos(g2, rot.size(), rot.toArray(new String[rot.size()]), null);
			dono.desenharValores(g2, rot.size(), valores.toArray(new String[valores.size()]), null);
		}

	}

	private int getIndiceCampo(String campo) {
		return dono.getCampos().indexOf(campo.toLowerCase());
	}

}
