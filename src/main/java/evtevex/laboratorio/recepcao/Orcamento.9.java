package evtevex.laboratorio.recepcao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Senha;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class Orcamento extends FrmPadrao implements ActionListener {
	private boolean pesquisandoOrcamento = false;

	/**
	 * This is 6 when metodologia pricing is on, adding the Metodologia column, and 5 otherwise.
	 */
	public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;

	private int COLUNA_METODOLOGIA = 5;

	private boolean telaPedidoSenha = false;

	private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[] { "#", "Código", "Exame", "Material",
			"Metodologia" }) : new ModeloGridTable(new String[] { "#", "Código", "Exame", "Material" });

	private TabelaRender_ tabelaRender = new TabelaRender_();

	private TTextField textAcrescimo = new TTextField(8, 2, 2);
	private JComboBox comboAcrescimo = new JComboBox(new String[] { "%", "$" });

	private TTextField textDesconto = new TTextField(8, 2, 2);
	private JComboBox comboDesconto = new JComboBox(new String[] { "%", "$" });

	private ArrayList<OrcamentoTaxaBean> taxas = new ArrayList<OrcamentoTaxaBean>();

	private DadosConvenios[] colunasConvenios = null;

	/**
	 * Calcula o total de valores nas colunas
	 */
	private void calcularTotal() {

		// An empty grid gets no summary rows.
		if (modelo.getRowCount() == 0) {
			return;
		}

		// The row width is the fixed columns plus one per convenio plus one.
		Object[] linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];

		// The label in column 2 is the text the later lookups pass to pesquisaPosicaoLinha.
		linha[2] = "Total";

		// Guarda a posição da linha de total. Esta linha não será considerada no cálculo do total da coluna
		int posicaoLinhaTotal = pesquisaPosicaoLinha("Total");

		for (int i = 0; i < colunasConvenios.length; i++) {
			// The first convenio column is 6 with metodologia pricing and 4 without it, or 5 when
			// the default branch type is "A". Column i is that start plus i.
			int colunaAtual = (ParametrosGerais.getPrecoMetodologia() ? COLUNA_METODOLOGIA : 3) + i + 1;

			if (Variaveis.tipoFilialPadrao.equals("A") && !ParametrosGerais.getPrecoMetodologia()) {
				colunaAtual++;
			}

			BigDecimal total = new BigDecimal(0);
			for (int l = 0; l < modelo.getRowCount(); l++) {
				// Rows from the Total row down are summary rows, so the sum stops there. Otherwise
				// a second pass would add the earlier totals to themselves.
				if (posicaoLinhaTotal > -1 && l >= posicaoLinhaTotal) {
					break;
				}

				if (modelo.getValueAt(l, colunaAtual) != null
						&& modelo.getValueAt(l, colunaAtual) instanceof ObjetoTotalExame) {

					ObjetoTotalExame o = (ObjetoTotalExame) modelo.getValueAt(l, colunaAtual);

					if (!o.getNaoPermitido()) {
						// An exam's acréscimo counts only when its own total is positive. Each
						// exam's net value (total − discount + acréscimo) is floored at zero
						// before it is summed.
						BigDecimal acrescimo = (o.getValorTotal().compareTo(BigDecimal.ZERO) > 0) ? o.getValorAcrescimo() : BigDecimal.ZERO;

						total = total.add(o.getValorTotal().subtract(//
								o.getValorDesconto()).add(//
								acrescimo).compareTo(BigDecimal.ZERO) == -1 ? //
								BigDecimal.ZERO : o.getValorTotal().subtract(//
										o.getValorDesconto()).add(//
										acrescimo));//
					}

				}
			}
			DadosConvenios dadosConvenio = colunasConvenios[i];

			int casas = ParametrosGerais.getCasasPrecoExame();
			RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

			if (!Funcoes.objectIsNull(dadosConvenio) && dadosConvenio.getConvenioUtilizarCasasDecimais()) {
				casas = dadosConvenio.getConvenioCasasPrecoExame();
				arredondamentoPreco = dadosConvenio.getConvenioTipoArredondamentoPrecoRoundingMode();
			}

			// The sum is rounded to two places, raised to the convenio minimum if needed, and
			// rounded again.
			total = verificaValorMinimoRequisicao(dadosConvenio, total.setScale(2, arredondamentoPreco), colunaAtual).setScale(2, arredondamentoPreco);

			int posTotal = -1;
			int posAcrescimo = -1;
			int posDesconto = -1;
			int posTaxa = -1;

			//Adiciona ou altera o valor do Total
			int pos = pesquisaPosicaoLinha("Total");
			if (pos > -1) {
				modelo.setValueAt(Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue()), pos, colunaAtual);
			} else {
				linha[colunaAtual] = Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue());
				modelo.addLine(linha);
				pos = modelo.getRowCount() - 1;
			}
			tabelaRender.setLinhaSubTotal(pos);

			//Se o valor do acrescimo for maior que 0
			if (Funcoes.isNumeric(textAcrescimo.getText()) && Double.parseDouble(Funcoes.limpaDecimal(textAcrescimo.getText())) > 0) {
				RetornoAcrescimo retornoAcrescimo = calculaValorAcrescimo(total, casas, arredondamentoPreco);

				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Acréscimo";

				//Adiciona ou altera o valor do Acrescimo
				posAcrescimo = pesquisaPosicaoLinha("Acréscimo");
				if (posAcrescimo > -1) {
					modelo.setValueAt(retornoAcrescimo, posAcrescimo, colunaAtual);
				} else {
					linha[colunaAtual] = retornoAcrescimo;

					// New summary rows go before the next row that already exists. This keeps the
					// order Total, Acréscimo, Desconto, Total taxas, Total geral whatever order
					// they appear in.
					pos = pesquisaPosicaoLinha("Desconto");
					if (pos == -1) {
						pos = pesquisaPosicaoLinha("Total taxas");
					}

					if (pos > -1) {
						modelo.insertLine(linha, pos);
					} else {
						modelo.addLine(linha);
					}

					posAcrescimo = pesquisaPosicaoLinha("Acréscimo");
				}

			}

			//Se o valor do desconto for maior que 0
			if (Funcoes.isNumeric(textDesconto.getText()) && Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())) > 0) {
				RetornoDesconto retornoDesconto = calculaValorDesconto(total, dadosConvenio);

				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Desconto";

				/* Adiciona ou altera o valor do Desconto */
				posDesconto = pesquisaPosicaoLinha("Desconto");
				if (posDesconto > -1) {
					modelo.setValueAt(retornoDesconto, posDesconto, colunaAtual);
				} else {
					linha[colunaAtual] = retornoDesconto;

					pos = pesquisaPosicaoLinha("Total taxas");
					if (pos == -1) {
						pos = pesquisaPosicaoLinha("Total geral");
					}

					if (pos > -1) {
						modelo.insertLine(linha, pos);
					} else {
						modelo.addLine(linha);
					}

					posDesconto = pesquisaPosicaoLinha("Desconto");
				}

			}

			BigDecimal totalTaxa = new BigDecimal("0");

			// Soma taxas
			if (null != taxas && !taxas.isEmpty()) {
				for (OrcamentoTaxaBean b : taxas) {
					// Each fee goes through a double before being summed, and the sum is rounded
					// only when formatted for display.
					totalTaxa = totalTaxa.add(new BigDecimal(b.getValor().doubleValue()));
				}
			}

			if (taxas != null && totalTaxa.compareTo(BigDecimal.ZERO) > 0) {
				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Total taxas";

				posTaxa = pesquisaPosicaoLinha("Total taxas");
				if (posTaxa > -1) {
					modelo.setValueAt(Funcoes.formataDecimal(totalTaxa.doubleValue()), posTaxa, colunaAtual);
				} else {
					linha[colunaAtual] = Funcoes.formataDecimal(totalTaxa.doubleValue());

					pos = pesquisaPosicaoLinha("Total geral");
					if (pos > -1) {
						modelo.insertLine(linha, pos);
					} else {
						modelo.addLine(linha);
					}

					posTaxa = pesquisaPosicaoLinha("Total taxas");
				}
			}

			//Obtem os valores
			RetornoAcrescimo a = null;
			// These casts expect the Acréscimo and Desconto cells of this column to hold the
			// result objects stored above.
			if (posAcrescimo > -1) {
				a = (RetornoAcrescimo) modelo.getValueAt(posAcrescimo, colunaAtual);
			}

			RetornoDesconto d = null;
			if (posDesconto > -1) {
				d = (RetornoDesconto) modelo.getValueAt(posDesconto, colunaAtual);
			}

			//Adiciona ou altera o valor do Total Geral
			if (total.compareTo(BigDecimal.ZERO) == -1) {
				total = BigDecimal.ZERO;
			}

			total = verificaValorMinimoRequisicao(
					dadosConvenio,
					total.add(a != null ? a.getValor() : new BigDecimal(0)).subtract(d != null ? d.getValor() : new BigDecimal(0)).setScale(2,
							arredondamentoPreco), colunaAtual).setScale(2, arredondamentoPreco);

			//Adiciona no valor do total retornado o valor do total das taxas
			if (null != totalTaxa && totalTaxa.compareTo(BigDecimal.ZERO) > 0) {
				total = total.add(totalTaxa);
			}

			// Total geral appears only when an acréscimo, desconto or fee changes the plain total.
			if (posAcrescimo > -1 || posDesconto > -1 || totalTaxa.compareTo(BigDecimal.ZERO) > 0) {
				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Total geral";

				posTotal = pesquisaPosicaoLinha("Total geral");
				if (posTotal > -1) {
					modelo.setValueAt(Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue()), posTotal, colunaAtual);
				} else {
					linha[colunaAtual] = Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue());
					modelo.addLine(linha);

					posTotal = modelo.getRowCount() - 1;
				}

			}

			// Rows left over from an earlier pass are removed once their value no longer applies.
			// For example, clearing the discount field drops the Desconto row.
			if (posTotal == -1) {
				pos = pesquisaPosicaoLinha("Total geral");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}
			if (posDesconto == -1) {
				pos = pesquisaPosicaoLinha("Desconto");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}
			if (posAcrescimo == -1) {
				pos = pesquisaPosicaoLinha("Acréscimo");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}

			if (totalTaxa.compareTo(BigDecimal.ZERO) <= 0) {
				pos = pesquisaPosicaoLinha("Total taxas");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}

			// The positions are looked up again because the removals above can shift rows. The
			// Total row comes first, so setLinhaSubTotal's index is not affected.
			tabelaRender.setLinhaTotal(pesquisaPosicaoLinha("Total geral"));
			tabelaRender.setLinhaAcrescimo(pesquisaPosicaoLinha("Acréscimo"));
			tabelaRender.setLinhaDesconto(pesquisaPosicaoLinha("Desconto"));
			tabelaRender.setLinhaTaxa(pesquisaPosicaoLinha("Total taxas"));
		}
	}

	private RetornoDesconto calculaValorDesconto(BigDecimal valorTotal, DadosConvenios convenio) {

		int casas = ParametrosGerais.getCasasPrecoExame();
		RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

		if (!Funcoes.objectIsNull(convenio) && convenio.getConvenioUtilizarCasasDecimais()) {
			casas = convenio.getConvenioCasasPrecoExame();
			arredondamentoPreco = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
		}

		String desconto = "0,00";
		if (Funcoes.isNumeric(textDesconto.getText())) {
			desconto = Funcoes.limpaDecimal(textDesconto.getText());
		}
		// A negative discount returns code 6 with no percentage or value set.
		if (new BigDecimal(desconto).compareTo(new BigDecimal(0)) < 0) {
			Funcoes.mensagem(this, "O desconto não pode ser negativo", JOptionPane.INFORMATION_MESSAGE);

			return new RetornoDesconto(6);
		}

		// This value is used only for the over-100% check, and it is read from the raw field text.
		BigDecimal auxDesconto = new BigDecimal((Funcoes.textoVazio(textDesconto)) ? "0" : textDesconto.getText());
		// A percentage over 100 clears the field and returns a zero discount with code 4.
		if (comboDesconto.getSelectedItem().toString().equals("%") && auxDesconto.compareTo(new BigDecimal("100")) > 0) {
			Funcoes.mensagem(this, "O percentual de desconto ultrapassa 100%.", JOptionPane.WARNING_MESSAGE);

			textDesconto.setText(Funcoes.formataDecimal(textDesconto.getMaskDecimal(), 0.00));
			ScreenUtil.requisitarFoco(textDesconto);

			RetornoDesconto retorno = new RetornoDesconto(4);
			retorno.setPercentual(BigDecimal.ZERO);
			retorno.setValor(BigDecimal.ZERO);

			return retorno;
		}

		// With "$", the percentage is value × 100 / total. A total of zero or less divides by 1.00
		// instead. Example: 15 off 60.00 gives 1500 / 60.00 = 25.00%.
		BigDecimal percentualDesconto = comboDesconto.getSelectedItem().toString().equals("$") ? new BigDecimal(desconto).multiply(new BigDecimal("100"))
				.divide(valorTotal.compareTo(new BigDecimal("0.00")) <= 0 ? new BigDecimal("1.00") : valorTotal, 2, arredondamentoPreco).setScale(2, arredondamentoPreco)
				: new BigDecimal(desconto).setScale(2, arredondamentoPreco);

		// With "%", the value is total × percent / 100, scaled to the price decimals. Example: 10%
		// of 80.00 gives 8.00.
		BigDecimal valorDesconto = comboDesconto.getSelectedItem().toString().equals("%") ? valorTotal.multiply(new BigDecimal(desconto))
				.divide(new BigDecimal(100)).setScale(casas, arredondamentoPreco) : new BigDecimal(desconto).setScale(casas, arredondamentoPreco);

		// A maximum of -1 turns the limit off. The check is skipped while an existing budget is
		// being loaded, so reopening one asks for no authorisation.
		if (convenio.getMaxDesconto() > -1 && convenio.getMaxDesconto() < percentualDesconto.doubleValue() && !pesquisandoOrcamento) {
			if (ParametrosGerais.getContraSenha()) {
				// The countersign is built from the integer part of the percentage, so 25.75% uses
				// 25.
				String senha = ContrassenhaDesconto.gerarSenha("0", String.valueOf(percentualDesconto.intValue()));

				ContrassenhaDesconto.pedirContraSenha(getTopLevelAncestor(), senha);

				final int ok = ContrassenhaDesconto.isOk();
				if (ok == JOptionPane.CANCEL_OPTION) {
					return new RetornoDesconto(1);
				} else if (ok == 0) {
					RetornoDesconto retorno = new RetornoDesconto(2);
					retorno.setPercentual(percentualDesconto);
					retorno.setValor(valorDesconto.setScale(2, arredondamentoPreco));

					return retorno;
				}
			} else {
				// telaPedidoSenha stays true only while the password dialog is open, and both
				// outcomes reset it.
				telaPedidoSenha = true;
				Senha senha = new Senha();
				senha.setLocation(ScreenUtil.getCentralizado(getTopLevelAncestor().getBounds(), senha.getSize()));
				senha.setSaveLogin(false);
				senha.setMensagem("Valor de desconto acima do permitido");
				senha.setVisible(true);
				// On refusal the field is reset to the convenio maximum. The result carries that
				// maximum as its percentage, with no value set.
				if (senha.getRetorno() == 2) {
					Funcoes.mensagem(this, "Valor de desconto não permitido", JOptionPane.WARNING_MESSAGE);

					RetornoDesconto retorno = new RetornoDesconto(5);
					retorno.setPercentual(new BigDecimal(convenio.getMaxDesconto()));

					textDesconto.setText(Funcoes.formataDecimal(convenio.getMaxDesconto()));

					telaPedidoSenha = false;

					return retorno;
				} else {
					telaPedidoSenha = false;
				}
			}
		}

		RetornoDesconto retorno = new RetornoDesconto(4);
		retorno.setPercentual(percentualDesconto);
		retorno.setValor(valorDesconto.setScale(2, arredondamentoPreco));

		return retorno;
	}

	/**
	 * Unlike the discount, the acréscimo has no upper limit and needs no authorisation.
	 */
	private RetornoAcrescimo calculaValorAcrescimo(BigDecimal valorTotal, int casas, RoundingMode arredondamentoPreco) {
		String acrescimo = "0,00";
		if (Funcoes.isNumeric(textAcrescimo.getText())) {
			acrescimo = Funcoes.limpaDecimal(textAcrescimo.getText());
		}
		if (new BigDecimal(acrescimo).compareTo(new BigDecimal(0)) < 0) {
			Funcoes.mensagem(this, "O acréscimo não pode ser negativo", JOptionPane.INFORMATION_MESSAGE);

			// A negative acréscimo returns a result with no percentage or value set.
			return new RetornoAcrescimo();
		}

		BigDecimal percentualAcrescimo = comboAcrescimo.getSelectedItem().toString().equals("$") ? new BigDecimal(acrescimo).multiply(new BigDecimal("100"))
				.divide(valorTotal.compareTo(new BigDecimal("0.00")) <= 0 ? new BigDecimal("1.00") : valorTotal, 2, arredondamentoPreco).setScale(2, arredondamentoPreco)
				: new BigDecimal(acrescimo).setScale(2, arredondamentoPreco);

		BigDecimal valorAcrescimo = comboAcrescimo.getSelectedItem().toString().equals("%") ? valorTotal.multiply(new BigDecimal(acrescimo))
				.divide(new BigDecimal(100)).setScale(casas, arredondamentoPreco) : new BigDecimal(acrescimo).setScale(casas, arredondamentoPreco);

		RetornoAcrescimo retorno = new RetornoAcrescimo();
		retorno.setPercentual(percentualAcrescimo);
		retorno.setValor(valorAcrescimo.setScale(2, arredondamentoPreco));

		return retorno;
	}

	protected AbstractThreadBean getBeanPreenchido() throws Exception {
		return getBeanPreenchido(false);
	}

}
