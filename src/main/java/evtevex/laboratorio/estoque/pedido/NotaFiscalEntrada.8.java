package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Entry invoice screen that turns items, taxes, discount, freight and installments into a
 * NotaFiscalBean of type "E".
 */
public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {

	private boolean isImportacaoNota = false;

	private TTextField textCodigoSerie = new TTextField(2);
	private TTextField textNumero = new TTextField(8, 1);
	private TTextField textDataEmissao = new TTextField(10, 4);
	private TTextField textCodigoCadastro = new TTextField(8, 1);
	private TTextField textDescontoNota = new TTextField(8, 2);
	private TTextField textCodigoForma = new TTextField(5, 1);
	private TTextField textParcela = new TTextField(3, 1);
	private TTextField textDataParcela = new TTextField(10, 4);
	private TTextField textValorParcela = new TTextField(10, 2);
	private TTextField textValorDesconto;
	private TTextField textIcms;
	private TTextField textIpi;
	private TTextField textMaterial = new TTextField(18, 3);
	private TTextField textQuantidade;
	private TTextField textUnitario;
	private TTextField textFrete = new TTextField(10, 2);
	private JLabel labelDescSerie = new JLabel();
	private JLabel labelCadastro = new JLabel();
	private JLabel labelVlrSubTotalNota = new JLabel();
	private JLabel labelVlrTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));
	private JLabel labelDescForma = new JLabel();
	private JLabel labelVlrTotalIpi = new JLabel();
	private JLabel labelVlrTotalIcms = new JLabel();
	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelVlrTotalMaterial = new JLabel();
	private JComboBox comboDesconto = new JComboBox(new String[] { "$", "%" });
	private JComboBox comboIpi = new JComboBox(new String[] { "$", "%" });
	private JComboBox comboIcms = new JComboBox(new String[] { "$", "%" });
	private JTextArea textObs = new JTextArea(new TTextAreaDocument(1000));

	private ModeloGridTable modeloMateriais = null;
	private ModeloGridTable modeloParcela = null;
	private MaterialBean materialAux = null;
	private boolean isAlterandoMaterial = false;
	private NotaFiscalBean notaFiscalAux = null;
	private PedidoBean pedidoAux = null;

	private boolean notaMovimentouEstoque = false;
	private boolean conferenciaMovimentouEstoque = false;

	private ArrayList<MaterialBean> materiaisExcluidos = new ArrayList<MaterialBean>();

	/**
	 * Read once when the class loads, so later parameter changes need a restart to take effect.
	 */
	private static final int CASAS = ParametrosGerais.getCasasPrecoExame();
	private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

	private String serieRepetidaAux = null;
	private String numeroRepetidoAux = null;
	private String codigoFornecedorAux = null;

	/**
	 * Builds the note from the screen, reusing notaFiscalAux when one is loaded, so the loaded
	 * bean itself is mutated. Item rows, excluded materials and column 11 MaterialBean rows are
	 * also changed, so each call has side effects.
	 */
	private NotaFiscalBean getBeanPreenchido() {

		/** CAMPOS PRINCIPAIS **/
		NotaFiscalBean bean = null;

		if (notaFiscalAux == null) {
			bean = new NotaFiscalBean();
		} else {
			bean = notaFiscalAux;
		}

		// Cleared first so an empty grid leaves both lists null rather than keeping lists from an
		// earlier call.
		bean.setMateriais(null);
		bean.setMateriaisAlterados(null);

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		if (!Funcoes.textoVazio(this.textCodigoSerie.getText())) {
			SeriesVO serie = new SeriesVO();
			serie.setFilial(filial);
			serie.setCodigo(this.textCodigoSerie.getText());
			bean.setSerie(serie);
		}

		if (!Funcoes.textoVazio(this.textCodigoForma.getText())) {
			FormaPagamentoVO forma = new FormaPagamentoVO();
			forma.setFilial(filial);
			forma.setCodigo(Integer.parseInt(this.textCodigoForma.getText()));
			bean.setFormaPagamento(forma);
		}

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		bean.setUsuario(usuario);
		bean.setFilial(filial);
		bean.setDataHora(new Date());
		// An invalid or empty issue date falls back to the current date.
		bean.setDataEmissao(Funcoes.verificaData(this.textDataEmissao.getText()) ? Funcoes.stringToDate(this.textDataEmissao.getText()) : new Date());
		bean.setTipo("E");
		try {
			// If the number text does not parse, the bean keeps whatever number it already held.
			bean.setNumero(Long.parseLong(this.textNumero.getText()));
		} catch (Exception e) {
		}

		bean.setObservacao(this.textObs.getText());
		bean.setValor(Funcoes.isNumeric(this.labelVlrTotal.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.labelVlrTotal.getText())) : 0.0);
		bean.setSituacao("A");
		bean.setTipoCadastro("F");

		if (!Funcoes.textoVazio(this.textCodigoCadastro.getText())) {
			EntidadeVO entidade = new EntidadeVO();
			entidade.setFilial(filial);
			entidade.setCodigo(Integer.parseInt(this.textCodigoCadastro.getText()));
			bean.setEntidade(entidade);
		}

		/** VALORES **/
		bean.setValorIpi(0.0);
		bean.setPercentualIpi(0.0);
		bean.setValorIcms(0.0);
		bean.setPercentualIcms(0.0);

		Set<ReceberPagarBean> receberPagar = new HashSet<ReceberPagarBean>();
		for (int i = 0; i < this.modeloParcela.getRowCount(); i++) {
			// Column 3 of the installment grid holds the ReceberPagarBean, and rows holding
			// anything else are skipped.
			if (this.modeloParcela.getValueAt(i, 3) instanceof ReceberPagarBean) {
				receberPagar.add((ReceberPagarBean) this.modeloParcela.getValueAt(i, 3));
			}
		}

		bean.setParcelas(receberPagar);

		ArrayList<MaterialBean> materiaisAlterados = new ArrayList<MaterialBean>();
		ArrayList<NotaFiscalMaterialBean> materiais = new ArrayList<NotaFiscalMaterialBean>();

		BigDecimal somatorioValores = new BigDecimal("0").setScale(4, ROUND);
		BigDecimal somatorioIPI = new BigDecimal("0").setScale(4, ROUND);
		BigDecimal somatorioICMS = new BigDecimal("0").setScale(4, ROUND);

		for (int i = 0; i < this.modeloMateriais.getRowCount(); i++) {

			// Column 10 holds the note item and column 11 the MaterialBean whose last-purchase
			// data is updated.
			NotaFiscalMaterialBean materialBean = (NotaFiscalMaterialBean) this.modeloMateriais.getValueAt(i, 10);

			// soma os valores
			somatorioIPI = somatorioIPI.add(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND));
			somatorioICMS = somatorioICMS.add(new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND));
			// Subtotal is the sum of unit × quantity minus each item's own discount. Item taxes go
			// into their own sums, not here.
			somatorioValores = somatorioValores.add(new BigDecimal(materialBean.getValorUnitario().toString()).multiply(new BigDecimal(materialBean.getQuantidade().toString())).setScale(4, ROUND));
			// subtrai o valor do desconto do item
			somatorioValores = somatorioValores.subtract(new BigDecimal(materialBean.getValorDesconto().toString()).setScale(4, ROUND));

			materiais.add(materialBean);

			MaterialBean materialBeanAlterado = (MaterialBean) this.modeloMateriais.getValueAt(i, 11);
			// Each material's last-purchase IPI takes the item's IPI value at 4 places.
			materialBeanAlterado.setIpiUltimaCompra(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND).doubleValue());
			materiaisAlterados.add((MaterialBean) this.modeloMateriais.getValueAt(i, 11));
		}

		// Removed materials are sent along flagged as excluded, so they also go out with the
		// altered materials.
		for (MaterialBean matExcluido : this.materiaisExcluidos) {
			matExcluido.setExcluido(true);
			materiaisAlterados.add(matExcluido);
		}

		// Percentages are derived only for a positive subtotal, which keeps the division below
		// from dividing by zero. E.g. IPI 15.00 over subtotal 300.00 gives 5.0000%.
		if (somatorioValores.compareTo(BigDecimal.ZERO) > 0) {

			bean.setValorIpi(somatorioIPI.setScale(4, ROUND).doubleValue());
			bean.setPercentualIpi(somatorioIPI.multiply(new BigDecimal("100").setScale(4, ROUND)).divide(somatorioValores, ROUND).setScale(4, ROUND).doubleValue());

			bean.setValorIcms(somatorioICMS.setScale(4, ROUND).doubleValue());
			bean.setPercentualIcms(somatorioICMS.multiply(new BigDecimal("100").setScale(4, ROUND)).divide(somatorioValores, ROUND).setScale(4, ROUND).doubleValue());

		} else {

			bean.setValorIpi(0.0);
			bean.setPercentualIpi(0.0);

			bean.setValorIcms(0.0);
			bean.setPercentualIcms(0.0);
		}

		bean.setSubTotal(somatorioValores.setScale(4, ROUND).doubleValue());
		if (this.comboDesconto.getSelectedItem().equals("$")) {
			bean.setValorDescontoIncondicionado(Double.parseDouble(Funcoes.limpaDecimal(this.textDescontoNota.getText().isEmpty() ? "0" : this.textDescontoNota.getText())));

			BigDecimal percDesc = new BigDecimal(bean.getValorDescontoIncondicionado().toString()).setScale(4, ROUND).multiply(new BigDecimal("100").setScale(4, ROUND));
			// A zero subtotal gives a 0% discount instead of dividing by zero.
			percDesc = ((bean.getSubTotal()).doubleValue() == 0) ? BigDecimal.ZERO : percDesc.divide(new BigDecimal(bean.getSubTotal().toString()).setScale(4, ROUND), 4, ROUND);

			bean.setPercentualDescontoIncondicionado(percDesc.setScale(4, ROUND).doubleValue());

		} else {
			bean.setPercentualDescontoIncondicionado(Double.parseDouble(Funcoes.limpaDecimal(this.textDescontoNota.getText().isEmpty() ? "0" : this.textDescontoNota.getText())));

			BigDecimal valorDesc = new BigDecimal(bean.getPercentualDescontoIncondicionado().toString()).setScale(4, ROUND).multiply(new BigDecimal(bean.getSubTotal().toString()).setScale(4, ROUND));
			valorDesc = valorDesc.divide(new BigDecimal("100").setScale(4, ROUND), 4, ROUND);

			// The value is rounded to CASAS places, while the "$" branch keeps the percentage at 4
			// places.
			bean.setValorDescontoIncondicionado(valorDesc.setScale(CASAS, ROUND).doubleValue());
		}

		bean.setValorFrete(Double.parseDouble(Funcoes.limpaDecimal(this.textFrete.getText().isEmpty() ? "0" : this.textFrete.getText())));

		// Note value = subtotal - note discount + freight + ICMS + IPI, rounded to 2 places. E.g.
		// 300 - 30 + 10 + 18 + 15 = 313.00. It is summed as doubles and passed through
		// String.valueOf before BigDecimal.
		BigDecimal subTotal = new BigDecimal(String.valueOf((bean.getSubTotal().doubleValue() - bean.getValorDescontoIncondicionado().doubleValue()) + bean.getValorFrete().doubleValue() + bean.getValorIcms().doubleValue() + bean.getValorIpi().doubleValue())).setScale(2, ROUND);

		bean.setValor(subTotal.doubleValue());

		if (materiais.size() > 0) {
			bean.setMateriais(materiais);
		}

		// Every remaining material takes the whole note's freight, not a share of it.
		for (MaterialBean matBean : materiaisAlterados) {
			if (!matBean.isExcluido()) {
				matBean.setFreteUltimaCompra(bean.getValorFrete());
			}
		}

		if (materiaisAlterados.size() > 0) {
			bean.setMateriaisAlterados(materiaisAlterados);
		}

		if (pedidoAux != null) {
			bean.setPedido((PedidoVO) pedidoAux.toVO());
		}

		return bean;

	}

	/**
	 * Shows the current item's total in the label only and stores nothing. Empty fields count as
	 * zero.
	 */
	private void calculaTotalMaterial() {

		BigDecimal unitario = (this.textUnitario.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textUnitario.getText()))).setScale(4, ROUND);
		BigDecimal quantidade = (this.textQuantidade.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textQuantidade.getText()))).setScale(4, ROUND);
		BigDecimal desconto = (this.textValorDesconto.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textValorDesconto.getText()))).setScale(4, ROUND);
		BigDecimal ipi = (this.textIpi.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textIpi.getText()))).setScale(4, ROUND);
		BigDecimal icms = (this.textIcms.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textIcms.getText()))).setScale(4, ROUND);

		BigDecimal total = new BigDecimal("0").setScale(4, ROUND);
		total = total.add(unitario);
		total = total.multiply(quantidade);
		total = total.subtract(desconto);
		if (this.comboIpi.getSelectedItem().equals("$")) {
			total = total.add(ipi);
		} else {
			// A percentage IPI applies to the gross unit × quantity before the item discount. E.g.
			// 10.00 × 3 at 5% adds 1.50, so with a 2.00 discount the total is 29.50.
			total = total.add(ipi.multiply(unitario).multiply(quantidade).divide(new BigDecimal("100").setScale(CASAS, ROUND)).setScale(CASAS, ROUND));
		}

		if (this.comboIcms.getSelectedItem().equals("$")) {
			total = total.add(icms);
		} else {
			total = total.add(icms.multiply(unitario).multiply(quantidade).divide(new BigDecimal("100").setScale(CASAS, ROUND)).setScale(CASAS, ROUND));
		}

		total = total.setScale(4, ROUND);

		this.labelVlrTotalMaterial.setText(Funcoes.formataDecimal("#,##0.00##", total.doubleValue()));

	}

	/**
	 * Also resets the auxiliary state, so the next save builds a new bean instead of overwriting
	 * the previous note.
	 */
	private void limparCampos() {

		this.textCodigoSerie.setText("");
		this.labelDescSerie.setText("");
		this.textNumero.setText("");
		this.textDataEmissao.setText("");
		this.textCodigoCadastro.setText("");
		this.labelCadastro.setText("");
		this.textMaterial.setText("");
		this.labelDescricaoMaterial.setText("");
		this.textUnitario.setText("");
		this.textQuantidade.setText("");
		this.textIcms.setText("");
		this.textIpi.setText("");
		this.labelVlrTotalIpi.setText("");
		this.labelVlrTotalIcms.setText("");
		this.labelVlrTotalMaterial.setText("");
		this.textFrete.setText("");
		this.modeloMateriais.clear();
		this.labelVlrTotal.setText("");
		this.textCodigoForma.setText("");
		this.labelDescForma.setText("");
		this.textParcela.setText("");
		this.textDataParcela.setText("");
		this.textValorParcela.setText("");
		this.modeloParcela.clear();
		this.textObs.setText("");
		this.labelVlrSubTotalNota.setText("");
		this.textDescontoNota.setText("");
		this.comboDesconto.setSelectedItem("$");
		this.isAlterandoMaterial = false;
		this.materialAux = null;
		this.notaFiscalAux = null;
		this.pedidoAux = null;
		this.serieRepetidaAux = null;
		this.numeroRepetidoAux = null;
		this.codigoFornecedorAux = null;
		this.notaMovimentouEstoque = false;
		this.conferenciaMovimentouEstoque = false;
		this.materiaisExcluidos.clear();
	}

	@Override
	public boolean validaCampos() {

		if (Funcoes.textoVazio(this.textCodigoSerie.getText())) {
			Funcoes.mensagem(this, "Série não informada.", 2);
			ScreenUtil.requisitarFoco(this.textCodigoSerie);
			return false;
		}

		if (Funcoes.textoVazio(this.textNumero.getText())) {
			Funcoes.mensagem(this, "Número da nota fiscal não informado.", 2);
			ScreenUtil.requisitarFoco(this.textNumero);
			return false;
		}

		if (Funcoes.textoVazio(this.textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão não informada.", 2);
			ScreenUtil.requisitarFoco(this.textDataEmissao);
			return false;
		}

		if (!Funcoes.textoVazio(this.textDataEmissao.getText()) && !Funcoes.verificaData(this.textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão inválida.", 2);
			ScreenUtil.requisitarFoco(this.textDataEmissao);
			return false;
		}

		if (Funcoes.textoVazio(this.textCodigoCadastro.getText()) || this.labelCadastro.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cadastro inválido.", 2);
			ScreenUtil.requisitarFoco(this.textCodigoCadastro);
			return false;
		}

		if (this.modeloMateriais.getRowCount() == 0) {
			Funcoes.mensagem(this, "Nenhum material informado.", 2);
			ScreenUtil.requisitarFoco(this.textMaterial);
			return false;
		}

		if (this.modeloParcela.getRowCount() == 0) {
			Funcoes.mensagem(this, "Forma de pagamento não informada.", 2);
			ScreenUtil.requisitarFoco(this.textCodigoForma);
			return false;
		}

		// Assumes labelVlrTotal holds a number. Earlier checks guarantee materials and
		// installments exist.
		BigDecimal valorTotal = new BigDecimal(Funcoes.limpaDecimal(this.labelVlrTotal.getText())).setScale(CASAS, ROUND);

		// The installment sum is rounded to 2 places and the note total to CASAS places, and both
		// must be exactly equal as doubles.
		if (getSomaParcelas().doubleValue() != valorTotal.doubleValue()) {
			Funcoes.mensagem(this, "A soma das parcelas é diferente do valor da nota.", 2);
			ScreenUtil.requisitarFoco(this.textParcela);
			return false;
		}

		if (Funcoes.textoVazio(this.textCodigoForma.getText())) {
			Funcoes.mensagem(this, "Forma de Pagamento não informada.", 2);
			ScreenUtil.requisitarFoco(this.textCodigoForma);
			return false;
		}

		return true;
	}

	public Double getSomaParcelas() {
		// Calls getBeanPreenchido only to read the installments, so validation triggers all of its
		// side effects.
		Iterator it = getBeanPreenchido().getParcelas().iterator();
		BigDecimal soma = new BigDecimal("0").setScale(4, ROUND);

		while (it.hasNext()) {

			ReceberPagarBean bean = (ReceberPagarBean) it.next();

			soma = soma.add(new BigDecimal(bean.getValorTotal().toString()).setScale(4, ROUND));

		}

		// Rounds to 2 places with the same rounding mode as ROUND, so it matches the comparison in
		// validaCampos.
		soma = soma.setScale(2, ParametrosGerais.getArredondamentoPrecoExame());
		String valor = Funcoes.limpaDecimal(Double.valueOf(soma.doubleValue()));

		return Double.valueOf(valor);
	}

	/**
	 * A null date leaves the current text unchanged.
	 */
	public void setDataEmissao(Date dt) {
		if (dt != null) {
			this.textDataEmissao.setText(Funcoes.formataData(dt));
		}
	}

	/**
	 * Only rows holding a ReceberPagarBean open the dialog.
	 */
	private void editarPlanoCusto(int linha) {
		if ((this.modeloParcela.getValueAt(linha, 3) != null) && ((this.modeloParcela.getValueAt(linha, 3) instanceof ReceberPagarBean))) {

			ReceberPagarBean bean = (ReceberPagarBean) this.modeloParcela.getValueAt(linha, 3);
			ParcelaPlanoCusto plc = new ParcelaPlanoCusto(Laboratorio.getInstancia(), bean);
			ReceberPagarService service = new ReceberPagarService();
			plc.setService(service);
			plc.setPlanoContas(bean.getPlanosContas());
			plc.setCentroCusto(bean.getCentrosCusto());
			plc.atualizarPlanosCustos();
			plc.setVisible(true);

			// Accounts and cost centers change only when the dialog was confirmed. The results are
			// copied into new sets, and a null result clears the field.
			if (plc.getOK()) {
				ReceberPagarBean b = (ReceberPagarBean) this.modeloParcela.getValueAt(linha, 3);
				if (plc.getPlanoConta() != null) {
					b.setPlanosContas(new HashSet(plc.getPlanoConta()));
				} else {
					b.setPlanosContas(null);
				}
				if (plc.getCentroCusto() != null) {
					b.setCentrosCusto(new HashSet(plc.getCentroCusto()));
				} else {
					b.setCentrosCusto(null);
				}
			}
		}
	}

	/**
	 * Joins the numbers of the notes returned by the service with ", ". A single space is returned
	 * when there are none, so the result is never empty.
	 */
	public String getComposicao(NotaFiscalBean bean) {

		StringBuilder composicao = new StringBuilder();

		NotaFiscalService service = new NotaFiscalService();
		ArrayList<NotaFiscalVO> setComposicao = service.getComposicaoImpostosNota(bean);
		for (Iterator<NotaFiscalVO> it = setComposicao.iterator(); it.hasNext();) {
			NotaFiscalVO aux = (NotaFiscalVO) it.next();
			if (composicao.length() > 0) {
				composicao.append(", ");
			}
			composicao.append(aux.getNumero());
		}

		if (composicao.length() == 0) {
			composicao.append(" ");
		}

		return composicao.toString();
	}

	@Override
	public void cancelar() {

		// Reset even if the user declines the confirmation below.
		isImportacaoNota = false;

		// Fields are cleared and the status reset only when the dialog returns 0.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", 4) == 0) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

}
