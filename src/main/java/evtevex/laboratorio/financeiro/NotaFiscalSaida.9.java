package evtevex.laboratorio.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

	/**
	 * The codes passed to tipoCadastro are the values stored in the bean's cadastro type. The
	 * description is what the combo shows.
	 */
	private enum TipoCadastro {

		FUNCIONARIO("U", Tipos.tipoCadastro("U")),
		FORNECEDOR("F", Tipos.tipoCadastro("F")),
		COLETADOR ("C", Tipos.tipoCadastro("C")),
		REPRESENTANTE ("R", Tipos.tipoCadastro("R")),
		PACIENTE ("P", Tipos.tipoCadastro("P")),
		EMPRESA ("E", Tipos.tipoCadastro("E")),
		CONVENIO ("O", Tipos.tipoCadastro("O"));

		private  String tipo = "";

		private String descricao = "";

		private TipoCadastro (String tipo, String descricao) {
			this.tipo = tipo;
			this.descricao = descricao;
		}

		public String getDescricao() {
			return this.descricao;
		}

		public String getTipo () {
			return this.tipo;
		}

		public String toString() {
			return this.descricao;
		}
	}

	TTextField textCodigoSerie = new TTextField (2);

	TTextField textNumeroNota = new TTextField (8, 1);

	TTextField textDataEmissao = new TTextField(10, 4);

	TTextField textCodigoCadastro = new TTextField(12, 1);

	TTextField textValorIrrf = new TTextField(10, 2);
	TTextField textValorIss = new TTextField(10, 2);
	TTextField textValorPis = new TTextField(10, 2);
	TTextField textValorCsll = new TTextField (10, 2);
	TTextField textValorCofins = new TTextField(10, 2);
	TTextField textValorInss = new TTextField(10, 2);

	TTextField textValorIssRetido = new TTextField (10, 2);
	TTextField textValorInssRetido = new TTextField (10, 2);
	TTextField textValorCofinsRetido = new TTextField (10, 2);
	TTextField textValorCsllRetido = new TTextField (10, 2);
	TTextField textValorIrrfRetido = new TTextField (10, 2);
	TTextField textValorPisRetido = new TTextField (10, 2);


	TTextField textCodigoForma = new TTextField(5, 1);

	TTextField textSubTotal = new TTextField(10, 2);

	TextFieldImposto textPercIrrf = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIss = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercPis = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCsll = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCofins = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercInss = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIssRetido = new TextFieldImposto (10, 2, 4);
	TextFieldImposto textPercInssRetido = new TextFieldImposto (10, 2, 4);
	TextFieldImposto textPercCofinsRetido = new TextFieldImposto (10,2,4);
	TextFieldImposto textPercCsllRetido = new TextFieldImposto (10,2,4);
	TextFieldImposto textPercIrrfRetido = new TextFieldImposto (10,2,4);
	TextFieldImposto textPercPisRetido = new TextFieldImposto (10,2,4);

	/**
	 * Static, so every instance reads the same filial field.
	 */
	private static TTextField textFilial = new TTextField(8, 1);

	JLabel labelCadastro = new JLabel();
	JLabel labelImpostosSobre = new JLabel ("", SwingConstants.CENTER);
	JLabel labelTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));


	JComboBox comboTipoCadastro = new JComboBox<TipoCadastro> ((new TipoCadastro[] {
		TipoCadastro.PACIENTE,
		TipoCadastro.CONVENIO,
		TipoCadastro.EMPRESA
	}));

	ModeloGridTable modeloParcela = new ModeloGridTable(new String[]{
		 "Parc.",
		 "Vencimento",
		 "Bruto",
		 "Líquido"
	});

	JTextArea textObs = new JTextArea(new TTextAreaDocument(500));

	/**
	 * Codes of attached faturas. Each must parse as an int.
	 */
	private String[] faturasAnexas = null;

	private AbstractThreadVO cadastroVO = null;

	private Set<LancamentoBean> lancamentosPagamentos = null;

	private String nomePagador = null;

	private String cpfPagador = null;

	/**
	 * Static and shared. The value 2 switches getBeanPreenchido to type "F" and to the payer and
	 * payment-form handling.
	 */
	private static int tipoTela = 3;

	private static NotaFiscalBean retorno = null;

	private ServicoVO servico = null;

	private static boolean isNotaFiscalEletronicaAtivada = false;

	private Set<FaturaNotaFiscalBean> listaFaturasAssociadas = null;

	/**
	 * Static series read when deciding the electronic-invoice situation.
	 */
	private static SeriesVO serie = null;

	public NotaFiscalBean getBeanPreenchido() {

		// Reuses the bean from the previous call when there is one, so its identity, filial, date,
		// user and situation survive a re-fill. Since retorno is static, all instances share it.
		NotaFiscalBean bean = retorno == null ? new NotaFiscalBean() : retorno;
		FilialVO filial = null;
		// The filial is looked up from textFilial only when the bean has none yet. On failure it
		// stays null and is still set on the bean and on the records built below.
		if (bean.getFilial() == null) {
			try {
				filial = (FilialVO) (new FilialService()).getVO(textFilial.getText());
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar filial padrão para anota: " + e.getMessage(), e.getStackTrace());
				e.printStackTrace();
			}
		}
		else {
			filial = bean.getFilial();
		}

		// If loading the series fails, the error is shown and the bean's series is set to null.
		if (!Funcoes.textoVazio(textCodigoSerie.getText())) {
			SeriesVO serie = null;
			try {
				serie = (SeriesVO) (new SeriesService().getVO(textFilial.getText(), textCodigoSerie.getText().trim()));
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar série.\n" + e.getMessage(), e.getStackTrace());
			}
			bean.setSerie(serie);
		}

		if (!Funcoes.textoVazio(textCodigoForma.getText())) {
			FormaPagamentoVO forma = new FormaPagamentoVO();
			forma.setFilial(filial);
			forma.setCodigo(Integer.parseInt(textCodigoForma.getText()));
			bean.setFormaPagamento(forma);
		}

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		bean.setFilial(filial);
		// Keeps the original timestamp when re-filling.
		bean.setDataHora(bean.getDataHora() == null ? new Date() : bean.getDataHora());
		if (!Funcoes.textoVazio(this.textDataEmissao)) {
			// An empty date field leaves the emission date unchanged. An invalid date becomes the
			// current date.
			bean.setDataEmissao(Funcoes.verificaData(this.textDataEmissao.getText()) ? Funcoes.stringToDate(this.textDataEmissao.getText()) : new Date());
		}
		// tipoTela 2 gives type "F". Every other value, including the default 3, gives "S".
		if (tipoTela == 2) {
			bean.setTipo("F");
		}
		else {
			bean.setTipo("S");
		}

		if (tipoTela == 2) {
			bean.setLancamentosRequisicao(bean.getLancamentosRequisicao() == null ? lancamentosPagamentos : bean.getLancamentosRequisicao());
			// Payer data is only needed for cadastro type "P" when the bean still lacks a payer
			// name or CPF. Values already in the bean always win over the ones filled in.
			if ((bean.getTipoCadastro() != null) && bean.getTipoCadastro().equals("P") && ((Funcoes.textoVazio(bean.getNomePagador()) || (Funcoes.textoVazio(bean.getCpfPagador()))))) {
				if((!Funcoes.textoVazio(nomePagador) && !Funcoes.textoVazio(cpfPagador))) {
					bean.setNomePagador(!Funcoes.textoVazio(bean.getNomePagador()) ? bean.getNomePagador() : nomePagador);
					bean.setCpfPagador(!Funcoes.textoVazio(bean.getCpfPagador()) ? bean.getCpfPagador() : cpfPagador);
				}
				else {
					// With no payer held by this panel, the patient's own payer name and CPF must
					// both be present. Otherwise the user is warned and no bean is returned.
					if ((Funcoes.textoVazio(bean.getPaciente().getCpfPagador()) || Funcoes.textoVazio(bean.getPaciente().getNomePagador()))) {
						Funcoes.mensagem(this, "Informe os dados de pagador.", 2);
						return null;
					}
					bean.setNomePagador(!Funcoes.textoVazio(bean.getPaciente().getNomePagador()) ? bean.getPaciente().getNomePagador() : bean.getPaciente().getNome());
					bean.setCpfPagador(!Funcoes.textoVazio(bean.getPaciente().getCpfPagador()) ? bean.getPaciente().getCpfPagador() : bean.getPaciente().getCpf());
				}
			}
			// Picks the lowest fpg_codigo whose parcel-row count in this filial equals the number
			// of lancamentos. For example, 3 lancamentos match a form with exactly 3 rows. If none
			// match, it falls back to the lowest single-parcel form. If there is no form at all,
			// the method returns null.
			if (lancamentosPagamentos != null) {
				FormaPagamentoVO pgto = new FormaPagamentoVO();
				StringBuilder buf = new StringBuilder ();
				ResultSet rs;
				try {
					// The filial code is parsed to a long before being concatenated, so only a
					// number reaches the SQL text. Non-numeric text throws here, is logged by the
					// catch below, and the bean keeps its previous payment form.
					long codigoFilial = Long.parseLong(textFilial.getText().trim());
					buf.append(" select fpg_codigo as codigo ");
					buf.append("   from formapagtoparcelas ");
					buf.append("  where fil_codigo = ").append(codigoFilial);
					buf.append("  group by fpg_codigo ");
					buf.append(" having COUNT(1) = ").append(lancamentosPagamentos.size());
					buf.append("  order by fpg_codigo ");
					rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if (rs.next()) {
						pgto.setFilial(filial);
						pgto.setCodigo(rs.getInt("codigo"));
						bean.setFormaPagamento(pgto);
					}
					else {
						buf.setLength(0);
						buf.append(" select fpg_codigo as codigo ");
						buf.append("   from formapagtoparcelas ");
						buf.append("  where fil_codigo = ").append(codigoFilial);
						buf.append("  group by fpg_codigo ");
						buf.append(" having COUNT(1) = 1 ");
						buf.append("  order by fpg_codigo ");
						rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						if (rs.next()) {
							pgto.setFilial(filial);
							pgto.setCodigo(rs.getInt("codigo"));
							bean.setFormaPagamento(pgto);
						}
						else {
							Funcoes.mensagem(this, "Não há formas de pagamentos cadastradas no sistema.", 2);
							return null;
						}
					}
				}
				catch (Exception sqle) {
					ErrorLogger.mostraMensagem (Laboratorio.getInstancia(), "Forma de pagamento não identificada." + sqle.getMessage(), sqle.getStackTrace());
				}
			}
		}
		// With electronic invoices on, the number typed in the field is ignored.
		if (!Funcoes.textoVazio(this.textNumeroNota) && !isNotaFiscalEletronicaAtivada) {
			bean.setNumero(Long.parseLong(this.textNumeroNota.getText()));
		}
		if (!Funcoes.textoVazio(this.textObs.getText())) {
			bean.setObservacao(StringUtil.tratarUnicode (this.textObs.getText(), true, true));
		}
		bean.setUsuario(bean.getUsuario() == null ? usuario : bean.getUsuario());
		// The total is taken from the label only when it is positive. Otherwise an existing value
		// is kept, or 0 if there is none.
		if (!Funcoes.textoVazio(this.labelTotal.getText()) && (Double.parseDouble(Funcoes.limpaDecimal(this.labelTotal.getText())) > 0)) {
			bean.setValor(Funcoes.isNumeric(this.labelTotal.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.labelTotal.getText())) : 0d);
		}

		else {
			if(bean.getValor() == null) {
				bean.setValor(0d);
			}
		}
		// An empty or non-positive subtotal becomes 0. Unlike the total, no earlier value is kept.
		if (!Funcoes.textoVazio(this.textSubTotal.getText()) && Double.parseDouble(Funcoes.limpaDecimal(this.textSubTotal.getText())) > 0) {
			bean.setSubTotal(Double.parseDouble(Funcoes.limpaDecimal(this.textSubTotal.getText())));
		}

		else {
			bean.setSubTotal(0d);
		}

		// Reads the static NotaFiscalSaida.serie, not the serie just loaded from textCodigoSerie
		// (that local is gone outside its block). The situation is set to "A" only on the first
		// fill; a bean that already has one keeps it.
		if (bean.getSituacao() == null && NotaFiscalSaida.serie.isRelacionarNfse()) {
			bean.setSituacao("A");	// Nota Fiscal Eletrônica será emitida.
		}

		else {
			// Outside the "A" path, an existing situation is kept, and the note is marked as
			// already sent.
			if (Funcoes.textoVazio(bean.getSituacao())) {
				bean.setSituacao("X");	// Nota Fiscal não faz parte do fluxo da NFE.
			}
			bean.setNotaEnviada(true);
		}

		String tipoCadastro = null;
		// The combo decides the type when the bean has none, or in tipoTela 2 when the stored type
		// is not "P". The combo offers only P, O and E.
		if ((bean.getTipoCadastro() == null) || (tipoTela == 2 && !bean.getTipoCadastro().equals("P"))) {
			tipoCadastro = ((TipoCadastro) this.comboTipoCadastro.getSelectedItem()).tipo;
		}
		else {
			tipoCadastro = bean.getTipoCadastro();
		}

		bean.setTipoCadastro(tipoCadastro);
		// A cadastro is attached only when the code is numeric, the label does not read "Não
		// cadastrado", and a VO was loaded.
		if (Funcoes.isNumeric(this.textCodigoCadastro.getText()) && !this.labelCadastro.getText().equals("Não cadastrado") && cadastroVO != null) {
			// Both "P" and "E" are stored as a PacienteVO. Any type other than "O" is cast to
			// EntidadeVO.
			if (tipoCadastro.equals("P") || tipoCadastro.equals("E")) {
				bean.setPaciente((PacienteVO) cadastroVO);
			}
			else if (tipoCadastro.equals("O")) {
				bean.setConvenio((ConvenioVO) cadastroVO);
			}
			else {
				bean.setEntidade((EntidadeVO) cadastroVO);
			}
		}
		// If the service cannot be identified, the method returns null and no bean is produced.
		if (servico != null) {
			HashMap<String, Object> map = new HashMap<String, Object> ();
			map.put("fil_codigo", servico.getFilial().getCodigo());
			map.put("svc_codigo", servico.getCodigo());

			ServicoBean aux = null;
			try {
				aux = (ServicoBean) new ServicoService().getBean(map);
			}
			catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Serviço não identificado.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}
			NotaFiscalServicoBean notaServico = new NotaFiscalServicoBean();
			notaServico.setFilial(filial);
			notaServico.setNotaFiscal((NotaFiscalVO) bean.toVO());
			notaServico.setServico(servico);
			// The service value is the subtotal, so the subtotal must be set before this block.
			notaServico.setValor(bean.getSubTotal());
			notaServico.setNaturezaOperacao(aux.getNaturezaOperacao());
			notaServico.setTipoTributacao(aux.getTipoTributacao());
			notaServico.setTributacaoMunicipal(aux.getCodigoTributacaoMunicipio());
			bean.setServico(notaServico);
		}

		Set<ReceberPagarBean> receberPagar = new HashSet<ReceberPagarBean> ();
		// Column 4 lies past the four titled columns and carries each parcel's ReceberPagarBean.
		// Rows without one are skipped. The parcel set is replaced on every call.
		for (int i = 0; i < this.modeloParcela.getRowCount(); i ++) {
			if (this.modeloParcela.getValueAt(i, 4) instanceof ReceberPagarBean) {
				receberPagar.add((ReceberPagarBean) this.modeloParcela.getValueAt(i, 4));
			}
		}
		bean.setParcelas(receberPagar);

		Set<FaturaNotaFiscalBean> faturasNF = new HashSet<FaturaNotaFiscalBean> ();
		// Each attached fatura code must be an integer string. The new links are merged with the
		// faturas already associated.
		if (faturasAnexas != null && faturasAnexas.length > 0) {
			for (String f : faturasAnexas) {
				FaturaBean fat = new FaturaBean();
				fat.setFilial(filial);
				fat.setCodigo(Integer.parseInt(f));

				FaturaNotaFiscalBean fatNF = new FaturaNotaFiscalBean();
				fatNF.setFilial(filial);
				fatNF.setFatura((FaturaVO) fat.toVO());
				fatNF.setNotaFiscal((NotaFiscalVO) bean.toVO());
				faturasNF.add(fatNF);
			}
		}

		if (listaFaturasAssociadas != null) {
			for (FaturaNotaFiscalBean fatura : listaFaturasAssociadas) {
				faturasNF.add(fatura);
			}
		}

		// The fatura links are set only when there is at least one, so an empty result leaves the
		// bean's previous links untouched.
		if (faturasNF != null && faturasNF.size() > 0) {
			bean.setFaturasNotaFiscal(faturasNF);
		}

		// Any tax field that is not numeric is stored as 0.
		bean.setCofinsPercentual(Funcoes.isNumeric(this.textPercCofins.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCofins.getText())) : 0d);
		bean.setCofinsValor(Funcoes.isNumeric(this.textValorCofins.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCofins.getText())) : 0d);
		bean.setIrrfPercentual(Funcoes.isNumeric(this.textPercIrrf.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIrrf.getText())) : 0d);
		bean.setIrrfValor(Funcoes.isNumeric(this.textValorIrrf.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIrrf.getText())) : 0d);
		bean.setInssPercentual(Funcoes.isNumeric(this.textPercInss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercInss.getText())) : 0d);
		bean.setInssValor(Funcoes.isNumeric(this.textValorInss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorInss.getText())) : 0d);
		bean.setCsllPercentual(Funcoes.isNumeric(this.textPercCsll.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCsll.getText())) : 0d);
		bean.setCsllValor(Funcoes.isNumeric(this.textValorCsll.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCsll.getText())) : 0d);
		bean.setIssPercentual(Funcoes.isNumeric(this.textPercIss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIss.getText())) : 0d);
		bean.setIssValor(Funcoes.isNumeric(this.textValorIss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIss.getText())) : 0d);
		bean.setPisPercentual(Funcoes.isNumeric(this.textPercPis.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercPis.getText())) : 0d);
		bean.setPisValor(Funcoes.isNumeric(this.textValorPis.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorPis.getText())) : 0d);

		bean.setPercentualISSRetido(Funcoes.isNumeric(this.textPercIssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIssRetido.getText())) : 0d);
		bean.setValorISSRetido(Funcoes.isNumeric(this.textValorIssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIssRetido.getText())) : 0d );
		bean.setPercentualInssRetido(Funcoes.isNumeric(this.textPercInssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercInssRetido.getText())) : 0d);
		bean.setValorInssRetido(Funcoes.isNumeric(this.textValorInssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorInssRetido.getText())) : 0d);
		bean.setPercentualCofinsRetido(Funcoes.isNumeric(this.textPercCofinsRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCofinsRetido.getText())) : 0d);
		bean.setValorCofinsRetido(Funcoes.isNumeric(this.textValorCofinsRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCofinsRetido.getText())) : 0d);
		bean.setPercentualCsllRetido(Funcoes.isNumeric(this.textPercCsllRetido.getText() ) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCsllRetido.getText())) : 0d);
		bean.setValorCsllRetido(Funcoes.isNumeric(this.textValorCsllRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCsllRetido.getText())) : 0d);
		bean.setPercentualIrrfRetido(Funcoes.isNumeric(this.textPercIrrfRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIrrfRetido.getText())) : 0d);
		bean.setValorIrrfRetido(Funcoes.isNumeric(this.textValorIrrfRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIrrfRetido.getText())) : 0d);
		bean.setPercentualPisRetido(Funcoes.isNumeric(this.textPercPisRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercPisRetido.getText())) : 0d );
		bean.setValorPisRetido(Funcoes.isNumeric(this.textValorPisRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorPisRetido.getText())) : 0d);


		// The percentages held by each TextFieldImposto are kept next to the edited ones.
		bean.setInssPercentualOriginal(textPercInss.getPercentualOriginal());
		bean.setCofinsPercentualOriginal(textPercCofins.getPercentualOriginal());
		bean.setCsllPercentualOriginal(textPercCsll.getPercentualOriginal());
		bean.setIrrfPercentualOriginal(textPercIrrf.getPercentualOriginal());
		bean.setIssPercentualOriginal(textPercIss.getPercentualOriginal());
		bean.setPisPercentualOriginal(textPercPis.getPercentualOriginal());


		bean.setPercentualIssRetidoOriginal(textPercIssRetido.getPercentualOriginal());
		bean.setPercentualInssRetidoOriginal(textPercInssRetido.getPercentualOriginal());
		bean.setPercentualCofinsRetidoOriginal(textPercCofinsRetido.getPercentualOriginal());
		bean.setPercentualCsllRetidoOriginal(textPercCsllRetido.getPercentualOriginal());
		bean.setPercentualIrrfRetidoOriginal(textPercIrrfRetido.getPercentualOriginal());
		bean.setPercentualPisRetidoOriginal(textPercPisRetido.getPercentualOriginal());

		// The accumulated tax is updated only when the label holds a number.
		if (Funcoes.isNumeric(labelImpostosSobre.getText())) {
			bean.setImpostoAcumulado(Double.parseDouble(Funcoes.limpaDecimal(labelImpostosSobre.getText())));
		}

		String tipo = getTipoCadastroSelecionado();
		// For "O" the convênio is fetched again by filial and code. This replaces the one set from
		// cadastroVO above. On failure the error is shown and the earlier value stays.
		if (tipo.equalsIgnoreCase("O") && !Funcoes.textoVazio(this.textCodigoCadastro)) {
			try {
				ConvenioVO convenio = (ConvenioVO) new ConvenioService().getVO(textFilial.getText(), textCodigoCadastro.getText());
				bean.setConvenio(convenio);
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Convênio não identificado.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		// Stored so the next call edits the same bean instead of building a new one.
		retorno = bean;

		return bean;
	}


}
