/*
 * Mirrors a chart of type 2 (reference) while data is being typed. It runs in one of two modes,
 * chosen by the Grafico's getMultiplosCampos. In multi-field mode it collects one value per linked
 * field. In single-field mode it collects only the value of getCampoValor, and the X expression
 * can mark an integer point. Each typed value runs executar, which rebuilds the values, may raise
 * the chart's maximum Y, applies the optional condition to printing and visibility, and repaints.
 * paint draws the interval lines, the fixed line, the label titles and then the values through the
 * Grafico.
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
import java.util.Optional;

import javax.swing.JComponent;

public class GraficoReferenciaDigitacao extends JComponent implements ComponenteDigitacao, CampoListener {
	private Grafico dono;
	private TabelaSimbolos tabela;
	private Execucao exe = null;
	private boolean res = true;
	/**
	 * Rebuilt on every executar: it is cleared and then refilled by appending in atualizar.
	 */
	private List<String> valores = new ArrayList<String>();
	@SuppressWarnings("unused")
	private List<String> valoresAux = new ArrayList<String>();
	/**
	 * Only stored and returned by the accessors below; paint draws the fixed line through
	 * dono.desenhaLinhaFixa.
	 */
	private List<String> linhasFixas = new ArrayList<String>();
	@SuppressWarnings("unused")
	private String tagResultado = "";
	private boolean imprimir;
	private String condicao = "";

	public void setCondicao(String condicao) {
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
		if (dono instanceof Grafico && ((Grafico) dono).getTipoGrafico() == 2) {
			this.dono = (Grafico) dono;
			valores.clear();

			// Gerar a lista de valores sem conteúdo, ou seja, vazios
			if (((Grafico) dono).getMultiplosCampos()) {
				for (int i = 0; i < this.dono.getCampos().size(); i++) {
					valores.add("");
				}
			} else {
				valores.add("");
			}
		}
	}

	@Override
	public void setRemoverVazio(boolean valor) {
	}

	@Override
	public boolean vazio() {

		// With a blank condition, the result is true only when valores is empty. After setDono the
		// list holds at least one "", so a fresh component reports false. A non-blank condition
		// that evaluates false returns true, and a true one returns false.
		boolean isVazio = false;

		if (Funcoes.textoVazio(getCondicao())) {
			isVazio = true;
		} else {
			exe = new Execucao(getCondicao(), tabela, 1);
			res = exe.resultadoCondicao();
			if (!res) {
				return true;
			}
		}

		return valores.isEmpty() && isVazio;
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

		// Clearing first is required because atualizar appends. Without it, two calls with 3
		// fields would leave 6 values.
		valores.clear();
		atualizar();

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

	public void atualizar() {
		// If there is no chart or no table, valores stays empty after the clear in executar.
		if (dono != null && tabela != null) {
			if (dono.getMultiplosCampos()) {
				java.util.List<String> campos = dono.getCampos();

				// Atualiza o valor do gráfico percorrendo todos os campos e
				// colocando o conteúdo deles em uma string depois transforma isso em
				// uma tag formatando
				// do getStringValor()
				for (int i = 0; i < campos.size(); i++) {
					Object valor = tabela.getValor(campos.get(i));
					valores.add(valor == null ? "" : valor.toString());
				}
				// Runs after all field values are appended, so the maximum covers every field.
				buscarMaiorValor();
			} else {
				String campo = dono.getCampoValor();
				Object valor = tabela.getValor(campo);
				// The list was just cleared, so this single-field value becomes the only element;
				// null is stored as "".
				valores.add(0, valor == null ? "" : valor.toString());
				if (dono.getValorMaximoResultado() && valor != null) {
					// Raises the Y maximum to the value plus getIntervaloEixoY. For example, "80"
					// with an interval of 10 sets "90.0". A non-numeric value throws
					// NumberFormatException.
					Double aux = Double.parseDouble(valor.toString()) + dono.getIntervaloEixoY();
					dono.setValorMaximoY(String.valueOf(aux));
				}

				if (!dono.getMultiplosCampos()) {
					// The X expression is evaluated here only while no result has been stored yet.
					// Only Number results other than Float are kept, cast to Integer.
					if (dono.getExpressaoEixoX().trim().length() > 0
							&& dono.getRetornoExpressaoEixoX().trim().length() == 0) {
						Execucao exe = new Execucao(dono.getExpressaoEixoX(), tabela, 0);
						Object res = exe.resultadoExpressao();
						if (res instanceof Number && !(res instanceof Float)) {
							dono.setRetornoExpressaoEixoX(String.valueOf((Integer) res));
						}

					}
				}

			}

		}

		repaint();
	}

	private void buscarMaiorValor() {
		// Skips blank entries, parses the rest and adds the parsed getIntervaloLinhas text to the
		// largest. For ["3", "", "7.5"] with "2", the maximum Y becomes "9.5". If every entry is
		// blank, the maximum is left unchanged.
		if (dono.getValorMaximoResultado()) {

			Optional<Double> resultMaiorValor = valores.stream().filter(v -> !"".equals(v)).map(v -> Double.parseDouble(v))
					.max(Double::compare);

			if (resultMaiorValor.isPresent()) {
				dono.setValorMaximoY(
						String.valueOf(resultMaiorValor.get() + Double.parseDouble(dono.getIntervaloLinhas())));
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
			dono.desenharIntervaloLinhas(g2);

			dono.desenhaLinhaFixa(g2);

			List<String> tmp = dono.getRotulos();
			// Each stored label is an XML fragment, and only its "titulo" value is drawn.
			List<String> rot = new ArrayList<String>();
			if (tmp.size() > 0) {
				for (String xml : tmp) {
					rot.add(StringUtil.getValor(xml, "titulo"));
				}
			}
			dono.desenharRotulos(g2, rot.size(), rot.toArray(new String[rot.size()]), null);

			// Stays null in multi-field mode, when the X expression is blank, or when its result
			// is not an accepted integer type.
			Integer pontoFaixa = null;
			if (!dono.getMultiplosCampos()) {
				if (dono.getExpressaoEixoX().trim().length() > 0) {
					// Unlike atualizar, this re-evaluates on every paint and overwrites the stored
					// X result.
					Execucao exe = new Execucao(dono.getExpressaoEixoX(), tabela, 0);
					Object res = exe.resultadoExpressao();
					if (res instanceof Number && !(res instanceof Float)) {
						pontoFaixa = (Integer) res;
						dono.setRetornoExpressaoEixoX(String.valueOf(res));
					}
				}
			}

			dono.desenharValores(g2, rot.size(), valores.toArray(new String[valores.size()]), pontoFaixa);
		}

	}

	private int getIndiceCampo(String campo) {
		return dono.getCampos().indexOf(campo.toLowerCase());
	}

	public List<String> getLinhasFixas() {
		return linhasFixas;
	}

	public void setLinhasFixas(List<String> linhasFixas) {
		this.linhasFixas = linhasFixas;
	}
}
