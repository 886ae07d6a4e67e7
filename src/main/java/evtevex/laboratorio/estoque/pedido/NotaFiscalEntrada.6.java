package evtevex.laboratorio.estoque.pedido;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.MaterialService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {

	private TTextField textMaterial = new TTextField(18, 3);
	private TTextField textUnitario;
	private TTextField textQuantidade;
	private TTextField textIpi;
	private TTextField textIcms;
	private TTextField textValorDesconto;
	private JLabel labelVlrTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new javax.swing.border.TitledBorder(""));
	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelVlrTotalMaterial = new JLabel();

	private JComboBox comboIpi = new JComboBox(new String[]{"$", "%"});
	private JComboBox comboIcms = new JComboBox(new String[]{"$", "%"});

	private ModeloGridTable modeloMateriais = null;
	private ModeloGridTable modeloParcela = null;
	private MaterialBean materialAux = null;
	private boolean isAlterandoMaterial = false;

	private static final int CASAS = ParametrosGerais.getCasasPrecoExame();
	private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

	private boolean alterarOrdemCamposNota = ParametrosLocais.isTrue("alteraPreenchimentoTelaNotaFiscalEntrada");

	private void okMaterial() {

		if (materialAux == null) {
			Funcoes.mensagem(this, "Nenhum material foi selecionado.", 2);
			if (textMaterial.isFocusable() && textMaterial.isEnabled())
				textMaterial.grabFocus();
			return;
		}
		if (textUnitario.getText().isEmpty() || Double.parseDouble(textUnitario.getText()) <= 0) {
			if (textUnitario.getText().isEmpty())
				Funcoes.mensagem(this, "Deve-se informar o valor unitário do material.", 2);
			else
				Funcoes.mensagem(this, "O valor unitário do material deve ser maior que zero.", 2);

			if (textUnitario.isFocusable() && textUnitario.isEnabled())
				textUnitario.grabFocus();
			return;
		}
		if (textQuantidade.getText().isEmpty() || Double.parseDouble(textQuantidade.getText()) <= 0) {
			if (textQuantidade.getText().isEmpty())
				Funcoes.mensagem(this, "Deve-se informar a quantidade do material.", 2);
			else
				Funcoes.mensagem(this, "A quantidade do material deve ser maior que zero.", 2);
			if (textQuantidade.isFocusable() && textQuantidade.isEnabled())
				textQuantidade.grabFocus();
			return;
		}

		// Blank optional fields are filled with a formatted zero so the parses below and the grid
		// always see a number.
		if (textValorDesconto.getText().isEmpty())
			textValorDesconto.setText(Funcoes.formataDecimal(0));

		if (textIcms.getText().isEmpty())
			textIcms.setText(Funcoes.formataDecimal("#,##0.00##", 0));

		if (textIpi.getText().isEmpty())
			textIpi.setText(Funcoes.formataDecimal("#,##0.00##", 0));

		final NotaFiscalMaterialBean materialBean = new  NotaFiscalMaterialBean();


		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(evtevex.comum.Variaveis.filialPadrao));
		materialBean.setFilial(filial);
		materialBean.setMaterial((MaterialVO) materialAux.toVO());
		materialBean.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText().isEmpty() ? "0" : textQuantidade.getText())));
		materialBean.setValorUnitario(Double.parseDouble(Funcoes.limpaDecimal(textUnitario.getText().isEmpty() ? "0" : textUnitario.getText())));
		materialBean.setValorDesconto(Double.parseDouble(Funcoes.limpaDecimal(textValorDesconto.getText().isEmpty() ? "0" : textValorDesconto.getText())));

		if (comboIcms.getSelectedItem().equals("$")) {
			materialBean.setValorIcms(Double.parseDouble(Funcoes.limpaDecimal(textIcms.getText().isEmpty() ? "0" : textIcms.getText())));
			if (materialBean.getValorUnitario() != 0) {
				// Money mode: percentage = value * 100 / (unit * quantity). For example, ICMS 5 on
				// 5 units at 10 gives 5 * 100 / 50 = 10%. divide keeps the dividend's scale before
				// the final rounding to 4 places.
				BigDecimal percIcms = new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND);
				percIcms = percIcms.multiply(new BigDecimal("100").setScale(4, ROUND));
				percIcms = percIcms.divide(new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND)), ROUND);
				materialBean.setPercentualIcms(percIcms.setScale(4, ROUND).doubleValue());
			} else materialBean.setPercentualIcms(0.00);

		} else {
			materialBean.setPercentualIcms(Double.parseDouble(Funcoes.limpaDecimal(textIcms.getText().isEmpty() ? "0" : textIcms.getText())));
			// Percent mode: value = unit * quantity * percentage / 100. For example, 10 * 5 * 10 /
			// 100 = 5.
			BigDecimal valorIcms = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND);
			valorIcms = valorIcms.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
			valorIcms = valorIcms.multiply(new BigDecimal(materialBean.getPercentualIcms().toString()).setScale(4, ROUND));
			valorIcms = valorIcms.divide(new BigDecimal("100").setScale(4, ROUND), ROUND);

			materialBean.setValorIcms(valorIcms.setScale(4, ROUND).doubleValue());
		}

		if (comboIpi.getSelectedItem().equals("$")) {
			materialBean.setValorIpi(Double.parseDouble(Funcoes.limpaDecimal(textIpi.getText().isEmpty() ? "0" : textIpi.getText())));
			if (materialBean.getValorUnitario() != 0) {
				BigDecimal percIpi = new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND);
				percIpi = percIpi.multiply(new BigDecimal("100").setScale(4, ROUND));
				percIpi = percIpi.divide(new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND)), ROUND);
				materialBean.setPercentualIpi(percIpi.setScale(4, ROUND).doubleValue());
			} else materialBean.setPercentualIpi(0.00);

		} else{
			materialBean.setPercentualIpi(Double.parseDouble(Funcoes.limpaDecimal(textIpi.getText().isEmpty() ? "0" : textIpi.getText())));
			BigDecimal valorIpi = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND);
			valorIpi = valorIpi.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
			valorIpi = valorIpi.multiply(new BigDecimal(materialBean.getPercentualIpi().toString()).setScale(4, ROUND));
			valorIpi = valorIpi.divide(new BigDecimal("100").setScale(4, ROUND), ROUND);

			materialBean.setValorIpi(valorIpi.setScale(4, ROUND).doubleValue());
		}

		BigDecimal valorDesconto = new BigDecimal(materialBean.getValorDesconto() == null ? "0" : materialBean.getValorDesconto().toString()).setScale(4, ROUND);
		BigDecimal percDesconto = BigDecimal.ZERO.setScale(4, ROUND);
		percDesconto = new BigDecimal(materialBean.getValorDesconto().toString()).setScale(4, ROUND);
		percDesconto = percDesconto.multiply(new BigDecimal("100").setScale(4, ROUND));
		// No zero check is needed here because the checks above stop unless unit price and
		// quantity are both above zero. Unlike the tax percentages, the discount percentage is
		// rounded to the configured CASAS places.
		percDesconto = percDesconto.divide(new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND)), ROUND);
		materialBean.setPercentualDesconto(percDesconto.setScale(CASAS, ROUND).doubleValue());

		// Total = unit * quantity + ICMS + IPI - discount. For example, 10 * 5 + 5 + 2 - 3 = 54.
		BigDecimal valorTotal = new BigDecimal("100").setScale(4, ROUND);
		valorTotal = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND);
		valorTotal = valorTotal.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
		valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND));
		valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND));
		valorTotal = valorTotal.subtract(valorDesconto);

		materialBean.setValorTotal(valorTotal.setScale(4, ROUND).doubleValue());
		// Adding the row, renumbering and refocusing run later on the event thread, after the
		// current event finishes. The bean is final so the Runnable can capture it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				adicionaMaterial(materialBean);
				aplicaNovaSequencia();
				if (textMaterial.isEnabled() && textMaterial.isFocusable())
					textMaterial.grabFocus();
			}
		});
	}

	/**
	 * Column 10 of each row holds the NotaFiscalMaterialBean and column 11 holds the MaterialBean,
	 * in both column layouts. Duplicates are detected by material code. When adding, a duplicate
	 * is rejected. When isAlterandoMaterial is set, only the first matching row is removed and the
	 * bean is added again.
	 */
	private boolean adicionaMaterial(NotaFiscalMaterialBean materialBean) {
		NotaFiscalMaterialBean material;

		for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
			material = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(i, 10);
			if (material.getMaterial().getCodigo().intValue() == materialBean.getMaterial().getCodigo().intValue())
				if (!isAlterandoMaterial) {
					Funcoes.mensagem(this, "O material já foi inserido.", 2);
					if (textMaterial.isEnabled() && textMaterial.isFocusable())
						textMaterial.grabFocus();
					return false;
				} else {
					modeloMateriais.removeLine(i);
					break;
				}
		}

		if (materialBean.getMaterial() != null) {
			try {
				// materialAux is null when this is called again from aplicaNovaSequencia, because
				// each successful add resets it. In that case the material is fetched again for
				// the bean's filial.
				if (materialAux == null)
					materialAux = (MaterialBean) new MaterialService().getTodos(materialBean.getFilial().getCodigo().toString(), materialBean.getMaterial().getCodigo().toString(), materialBean.getNotaFiscal() != null && materialBean.getNotaFiscal().getCodigo() != null ? materialBean.getNotaFiscal() : null, null);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar material.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}
		}
		editarVisualizarLotes(materialAux, materialBean, false);
		materialBean.getMaterial().setInserir(true);
		materialAux.setInserir(true);
		// Only beans without an order take the next number, so re-added rows keep the order they
		// already have.
		if (materialSemOrdem(materialBean)) materialBean.setOrdem(getProximoRegistro());
		if (materialAux.getSolicitarLote()) {
			// Returns false without adding the row when the material requires lots, no lot
			// quantity was informed, and the stock movement type is not "C". In that case the
			// entry fields and materialAux are left as they were.
			if (!(materialAux.getSolicitarLote() && materialAux.getQuantidadeInformadaLotes() > 0.0) && !ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")) return false;

		}

		// The local parameter only swaps the display order of quantity and unit price, and of ICMS
		// and IPI. The bean columns stay at 10 and 11.
		if (!alterarOrdemCamposNota)
			modeloMateriais.addLine(new Object[]{
				materialBean.getOrdem(),
				materialBean.getMaterial().getDescricao(),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorUnitario().doubleValue()),
				Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()),
				Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIpi().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIcms().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()),
				Funcoes.formataDecimal("###,##0.00##", materialBean.getValorTotal().doubleValue()),
				materialBean,
				materialAux,
				Boolean.TRUE});
		else
			modeloMateriais.addLine(new Object[]{
				materialBean.getOrdem(),
				materialBean.getMaterial().getDescricao(),
				Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorUnitario().doubleValue()),
				Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIcms().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIpi().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()),
				Funcoes.formataDecimal("###,##0.00##", materialBean.getValorTotal().doubleValue()),
				materialBean,
				materialAux,
				Boolean.TRUE});

		calculaTotais();

		// Re-sorts by the column the user last sorted on, or by description (column 1) if none.
		if (modeloMateriais.getColunaOrdenacao() != -1) modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais.getColunaOrdenacao());
		else modeloMateriais.ordenarColunaSemTrocarSentido(1);

		textMaterial.setText("");
		labelDescricaoMaterial.setText("");
		textUnitario.setText("");
		textQuantidade.setText("");
		textIpi.setText("");
		textIcms.setText("");
		textValorDesconto.setText("");
		labelVlrTotalMaterial.setText("");

		isAlterandoMaterial = false;
		materialAux = null;
		return true;

	}

	private int registro = 0;

	/**
	 * Pre-increments, so numbering starts at 1 after a reset to 0.
	 */
	private int getProximoRegistro() {
		registro = registro + 1;
		return registro;
	}

	private void setProximoRegistro(int registro) {
		this.registro = registro;
	}

	private boolean materialSemOrdem(NotaFiscalMaterialBean materialBean) {
		return materialBean.getOrdem() == null;
	}

	/**
	 * Renumbers the rows' orders to 1..n and keeps their relative sequence. For example, orders 2,
	 * 5, 7 become 1, 2, 3. Only the beans whose order changed are re-added, and each re-add
	 * replaces its old row. Afterwards the counter equals the row count, so the next new material
	 * gets n+1. When the grid has no rows, the counter goes back to 0.
	 */
	private void aplicaNovaSequencia() {
		if (modeloMateriaisVazio()) {
			ArrayList sequenciaAtual = new ArrayList();
			ArrayList sequenciaNova = new ArrayList();
			ArrayList aplicarSequencia = new ArrayList();
			for (int x = 0; x < modeloMateriais.getRowCount(); x++) {
				NotaFiscalMaterialBean nfmb = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(x, 10);
				sequenciaAtual.add(x, nfmb.getOrdem());
			}

			sequenciaNova = (ArrayList) sequenciaAtual.clone();
			Collections.sort(sequenciaNova, new Comparator() {
				public int compare(Object o1, Object o2) {
					int valorAnterior = (Integer) o1;
					int valorProximo = (Integer) o2;
					return (valorAnterior < valorProximo ? -1 : (valorAnterior > valorProximo ? 1 : 0));
				}
			});
			setProximoRegistro(0);
			for (int x = 0; x < sequenciaNova.size(); x++) {
				// indexOf returns the first row holding that order, so this mapping assumes no two
				// rows share an order value.
				int linha = sequenciaAtual.indexOf(sequenciaNova.get(x));
				int ordemNova = getProximoRegistro();
				NotaFiscalMaterialBean nfmb = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(linha, 10);
				if (nfmb.getOrdem().intValue() != ordemNova) {
					nfmb.setOrdem(ordemNova);
					aplicarSequencia.add(nfmb);
				}
			}

			for (int x = 0; x < aplicarSequencia.size(); x++) {
				// Must be set before each call, because adicionaMaterial clears it on success.
				// Without it, the re-add would be rejected as a duplicate instead of replacing the
				// row.
				isAlterandoMaterial = true;
				adicionaMaterial((NotaFiscalMaterialBean) aplicarSequencia.get(x));
			}
			isAlterandoMaterial = false;
		} else setProximoRegistro(0);
	}

	/**
	 * True when the grid has at least one row.
	 */
	public boolean modeloMateriaisVazio() {
		return modeloMateriais.getRowCount() > 0;
	}

	/**
	 * Returns true only when the user saves the questionnaire and the update of the note succeeds.
	 * It returns false if no layout, or no "componente" entry, is configured for this layout and
	 * filial.
	 */
	public boolean mostrarPesquisaFornecedor(NotaFiscalBean nota) {

		InfoPerguntaPesquisaFornecedor pergunta;
		// The dialog's owner must match the type of the top-level ancestor, Dialog or Frame.
		if (this.getTopLevelAncestor() instanceof Dialog)
			pergunta = new InfoPerguntaPesquisaFornecedor((Dialog) this.getTopLevelAncestor(), false, "Pesquisa de fornecedor");
		else pergunta = new InfoPerguntaPesquisaFornecedor((Frame) this.getTopLevelAncestor(), false, "Pesquisa de fornecedor");

		StringBuilder buf = new StringBuilder();

		buf.append("select lay_pesquisafornecedor from layout ");
		buf.append("where lay_codigo = ?");
		buf.append("\tand fil_codigo = ?");

		PreparedStatement prepSelect = evtevex.comum.Conexao.getPreparedStatement(buf.toString());
		try {
			prepSelect.setInt(1, evtevex.comum.ParametrosGerais.getLayCodigo());
			prepSelect.setInt(2, Integer.parseInt(evtevex.comum.Variaveis.filialPadrao));
			ResultSet rs = null;
			try {
				rs = prepSelect.executeQuery();
				if (!rs.next() ||
					DBUtil.campoNull(rs.getString("lay_pesquisafornecedor")) ||
					Funcoes.textoVazio(StringUtil.getValor(rs.getString("lay_pesquisafornecedor"), "componente"))) {
					Funcoes.mensagem(this, "Nenhum modelo de pesquisa de fornecedor foi configurado.", 2);
					return false;
				} else
					pergunta.setPerguntas(rs.getString("lay_pesquisafornecedor"), null);
			} finally {
				if (rs != null)
					rs.close();
			}
		} catch (Exception e) {
			// Any failure while reading the layout calls anulaSQL before reporting.
			try {
				evtevex.comum.Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar pesquisa de fornecedor.\n" + e.getMessage(), e.getStackTrace());
			return false;
		}
		pergunta.setVisible(true);

		if (pergunta.getSalvarPressionado()) {
			nota.setPesquisaFornecedor(pergunta.getPergunta());

			buf.delete(0, buf.length());
			buf.append("update notafiscal set nfi_pesquisafornecedor = ?");
			buf.append(" where fil_codigo = ?");
			buf.append("   and nfi_numero = ?");
			PreparedStatement prepUpdate = evtevex.comum.Conexao.getPreparedStatement(buf.toString());
			try {
				prepUpdate.setString(1, nota.getPesquisaFornecedor());
				prepUpdate.setInt(2, nota.getFilial().getCodigo());
				prepUpdate.setLong(3, nota.getNumero());
				prepUpdate.addBatch();
				prepUpdate.executeBatch();
				// arquivaSQL is called only after the batch has executed.
				evtevex.comum.Conexao.arquivaSQL();
				prepUpdate.close();
				return true;
			} catch (Exception e) {
				try {
					evtevex.comum.Conexao.anulaSQL();
					prepUpdate.cancel();
					return false;
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(this, "Não foi possível atualizar nota fiscal com pesquisa de fornecedor.\n" + e.getMessage(), e.getStackTrace());
					return false;
				}
			}
		}
		return false;
	}

	private void adicionarParcelasGrid(ArrayList<ReceberPagarBean> parcelas) {

		modeloParcela.clear();
		BigDecimal valorNota = BigDecimal.valueOf(Double.parseDouble(Funcoes.limpaDecimal(labelVlrTotal.getText())));
				BigDecimal totalParcelas = valorNota;
		for (int i = 0; i < parcelas.size(); i++) {
			ReceberPagarBean r = parcelas.get(i);
			BigDecimal parcela = new BigDecimal(String.valueOf(r.getValorTotal())).setScale(2, RoundingMode.FLOOR);
			// Each installment is floored to two decimals and subtracted from the note total, so
			// the last installment absorbs whatever is left. For example, a note of 100.00 split
			// into 33.33, 33.33 and 33.33 leaves 33.34 before the last one; the difference of 0.01
			// is added to it, and it is stored and shown as 33.34.
			BigDecimal valorDiferenca = totalParcelas.subtract(parcela);
			if (i == parcelas.size() - 1) {
				BigDecimal valorTotal = new BigDecimal(String.valueOf(r.getValorTotal()));
				// With a single installment, the difference is taken against the whole note value.
				// For example, a note of 50.00 with an installment of 49.99 gets 0.01 added to
				// that installment.
				if (parcelas.size() == 1) {
					totalParcelas = parcela.subtract(totalParcelas);
					valorDiferenca = valorNota.subtract(parcela);
				}
				if (valorDiferenca.compareTo(BigDecimal.ZERO) != 0) {
					parcela = valorTotal.add(valorDiferenca);
					r.setValorTotal(parcela.doubleValue());
				}
			} else {
				totalParcelas = totalParcelas.subtract(parcela);
			}

			modeloParcela.addLine(
				new Object[]{
					String.valueOf(r.getParcela()),
					Funcoes.formataData(r.getDataVencimento()),
					Funcoes.formataDecimal("###,##0.00", parcela.doubleValue()),
					r
				});
		}

		// Installments are listed by their number in column 0.
		modeloParcela.ordenarColuna(0, 1);

	}
}
