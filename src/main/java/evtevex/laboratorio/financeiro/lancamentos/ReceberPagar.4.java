package evtevex.laboratorio.financeiro.lancamentos;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.util.Date;
import java.util.HashSet;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

/**
 * Form for a receber/pagar entry. It turns the field values into a ReceberPagarBean through
 * getBeanPreenchido.
 */
public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {

	private TTextField textIrrf = new TTextField(10, 2, 2);
	private TTextField textIss = new TTextField(10, 2, 2);
	private TTextField textPis = new TTextField(10, 2, 2);
	private TTextField textCsll = new TTextField(10, 2, 2);
	private TTextField textCofins = new TTextField(10, 2, 2);
	private TTextField textInss = new TTextField(10, 2, 2);
	private TTextField textIpi = new TTextField(10, 2, 4);
	private TTextField textIcms = new TTextField(10, 2, 4);

	private TTextField textCodigo = new TTextField(10, 1);

	private TTextField textPercIrrf = new TTextField(8, 2, 4);
	private TTextField textPercIss = new TTextField(8, 2, 4);
	private TTextField textPercCsll = new TTextField(8, 2, 4);
	private TTextField textPercCofins = new TTextField(8, 2, 4);
	private TTextField textPercInss = new TTextField(8, 2, 4);
	private TTextField textPercIpi = new TTextField(8, 2, 4);
	private TTextField textPercIcms = new TTextField(8, 2, 4);
	private TTextField textPercPis = new TTextField(8, 2, 4);
	private TTextField textPercIssRetido = new TTextField(8, 2, 4);

	private TTextField textFrete = new TTextField(10, 2, 2);
	private TTextField textIssRetido = new TTextField(10, 2, 2);

	private TTextField textDataVencimento = new TTextField(10, 4);
	private TTextField textDataCompetencia = new TTextField(10, 4);

	private TTextField textValor = new TTextField(10, 2, 2);
	private TTextField textMulta = new TTextField(10, 2, 2);
	private TTextField textJuro = new TTextField(10, 2, 2);
	private JComboBox cbxTipoJuro = new JComboBox<>(new String[] {
			Tipos.tipoJuros("D"),
			Tipos.tipoJuros("M"),
			Tipos.tipoJuros("A")});
	private TTextField textDesconto = new TTextField(10, 2, 2);

	private JComboBox cbxTipoDocumento = new JComboBox<>(new String[]{
			Tipos.tipoDocumento("B"),
			Tipos.tipoDocumento("D"),
			Tipos.tipoDocumento("C"),
			Tipos.tipoDocumento("A")});
	private JComboBox cbxTipo = new JComboBox<>(new String[]{
			Tipos.tipoReceberPagar("P"),
			Tipos.tipoReceberPagar("R")});

	private TTextField textNumeroDocumento = new TTextField(40, 3);

	private TTextField textTaxa = new TTextField(10, 2, 2);

	private TTextField textAcrescimo = new TTextField(10, 2, 2);

	private TTextField textParcela = new TTextField(3, 1);
	private TTextField textCodigoDocumento = new TTextField(40, 3);
	private TTextField textDataDocumento = new TTextField(10, 4);
	private TTextField textDataProcessamento = new TTextField(10, 4);
	private JTextArea textObservacao = new JTextArea();
	private TTextField textCodigoSerie = new TTextField(5, 3);
	private TTextField textDescricaoSerie = new TTextField();

	private TTextField textCodigoCadastro = new TTextField(12, 1);
	private TTextField textDescricaoCadastro = new TTextField();

	private SeriesService seriesService = new SeriesService();

	private PanelPlanoContaCentroCusto panelPlanoContaCentroCusto = new PanelPlanoContaCentroCusto(this,
			PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, ACESSO_ALTERAR_PLANOCONTAS, ACESSO_ALTERAR_CENTROSCUSTO, Variaveis.filialPadrao);

	/**
	 * Must be non-null whenever the status is 3, because getBeanPreenchido copies its dataHora and
	 * usuario.
	 */
	private ReceberPagarBean beanAux = null;

	/**
	 * Only read for an alteração (status 3). An inclusão always gets "A".
	 */
	private String situacao;

	/**
	 * When still null, the bean is stored with origem "M".
	 */
	private String origem = null;
	private NotaFiscalVO notaFiscal = null;

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		// If loading fails, a message is shown and the bean is still built with this empty
		// FilialVO.
		FilialVO filial = new FilialVO();
		try {
			filial = (FilialVO) new FilialDao().getVO(Variaveis.filialPadrao);
		} catch (ThreadDaoException e) {
			Funcoes.mensagem(this, "Não foi possível carregar dados da filial.", 2);
		}
		ReceberPagarBean recpag = new ReceberPagarBean();
		recpag.setFilial(filial);
		// 3 = alteração, 2 = inclusão
		if (getStatus() == 3) {
			// An empty codigo becomes null. Text that is not a whole number makes parseInt throw.
			if (!Funcoes.textoVazio(textCodigo))
				recpag.setCodigo(Integer.parseInt(textCodigo.getText()));
			else
				recpag.setCodigo(null);
			recpag.setSituacao(situacao);
			recpag.setDataHora(beanAux.getDataHora());
			recpag.setUsuario(beanAux.getUsuario());
		} else if (getStatus() == 2) {
			recpag.setSituacao("A");
			recpag.setDataHora(new Date());
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			recpag.setUsuario(usuario);
		}
		String tipo = (String) cbxTipo.getSelectedItem();
		// Any label other than the "P" one maps to "R". getBeanPreenchidoValores sets tipo again
		// at line 157, and that later value is the one kept.
		if (tipo.equalsIgnoreCase(Tipos.tipoReceberPagar("P"))) {
			recpag.setTipo("P");
		} else {
			recpag.setTipo("R");
		}
		tipo = (String) cbxTipoDocumento.getSelectedItem();
		// A label matching none of the four leaves tipoDocumento unset.
		if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("B"))) {
			recpag.setTipoDocumento("B");
		} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("D"))) {
			recpag.setTipoDocumento("D");
		} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("C"))) {
			recpag.setTipoDocumento("C");
		} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("A"))) {
			recpag.setTipoDocumento("A");
		}

		recpag.setDataVencimento(!Funcoes.textoVazio(textDataVencimento.getText())
				&& Funcoes.verificaData(textDataVencimento.getText())
				? Funcoes.stringToDate(textDataVencimento.getText()) : null);
		recpag.setDataCompetencia(!Funcoes.textoVazio(textDataCompetencia.getText())
				&& Funcoes.verificaData(textDataCompetencia.getText())
				? Funcoes.stringToDate(textDataCompetencia.getText()) : null);
		// This replaces the filial set above with a FilialVO holding only the code. It may also
		// replace dataVencimento, tipo and tipoJuro. The local filial keeps the loaded VO for the
		// lookups below.
		recpag = getBeanPreenchidoValores(recpag);
		// The order matters: desconto, acrescimo and multa come first, then juros against
		// dataVencimento. atualizaTotal runs last, so it sees every amount filled in before it.
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaDesconto(recpag);
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaAcrescimo(recpag, null);
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaMulta(recpag, null);
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaJuros(recpag, recpag.getDataVencimento());
		recpag = (ReceberPagarBean) FinanceiroUtil.atualizaTotal(recpag);
		// getSelectedItem returns null when nothing is selected, so the index check keeps
		// equalsIgnoreCase from throwing.
		if (cbxTipoJuro.getSelectedIndex() >= 0) {
			tipo = (String) cbxTipoJuro.getSelectedItem();
			if (tipo.equalsIgnoreCase(Tipos.tipoJuros("A"))) {
				recpag.setTipoJuro("A");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("M"))) {
				recpag.setTipoJuro("M");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("D"))) {
				recpag.setTipoJuro("D");
			}
		}
		recpag.setNumeroDocumento(
				Funcoes.textoVazio(textNumeroDocumento.getText()) ? null : textNumeroDocumento.getText());
		// An empty parcela defaults to 1. Text that is not a whole number throws
		// NumberFormatException.
		recpag.setParcela(Funcoes.textoVazio(textParcela.getText()) ? 1 : Integer.parseInt(textParcela.getText()));
		recpag.setCodigoDocumento(
				Funcoes.textoVazio(textCodigoDocumento.getText()) ? null : textCodigoDocumento.getText());
		recpag.setDataDocumento(Funcoes.textoVazio(textDataDocumento.getText()) ? null
				: Funcoes.stringToDate(textDataDocumento.getText()));
		recpag.setDataProcessamento(Funcoes.textoVazio(textDataProcessamento.getText()) ? null
				: Funcoes.stringToDate(textDataProcessamento.getText()));
		recpag.setObservacao(Funcoes.textoVazio(textObservacao.getText()) ? null : textObservacao.getText());
		tipo = getTipoCadastroSelecionado();
		recpag.setTipoCadastro(tipo);
		try {
			// A description of "Não cadastrado" means the code matched no record. The lookup is
			// then skipped and the field stays unset.
			if (!Funcoes.textoVazio(textCodigoSerie.getText())
					&& !textDescricaoSerie.getText().equalsIgnoreCase("Não cadastrado")) {
				SeriesVO serie = (SeriesVO) seriesService.getVO(String.valueOf(filial.getCodigo()),
						textCodigoSerie.getText());
				recpag.setSerie(serie);
			}
			if (!Funcoes.textoVazio(textCodigoCadastro.getText())
					&& !textDescricaoCadastro.getText().equalsIgnoreCase("Não cadastrado")) {
				// Cadastro type "P" looks up a paciente and "O" a convênio. Every other type looks
				// up an entidade.
				if (tipo.equalsIgnoreCase("P")) {
					PacienteVO paciente = (PacienteVO) new PacienteService()
							.getVO(String.valueOf(filial.getCodigo()), textCodigoCadastro.getText());
					recpag.setPaciente(paciente);
				} else if (tipo.equalsIgnoreCase("O")) {
					ConvenioVO convenio = (ConvenioVO) new ConvenioService()
							.getVO(String.valueOf(filial.getCodigo()), textCodigoCadastro.getText());
					recpag.setConvenio(convenio);
				} else {
					EntidadeVO entidade = (EntidadeVO) new EntidadeService()
							.getVO(String.valueOf(filial.getCodigo()), textCodigoCadastro.getText());
					recpag.setEntidade(entidade);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro preencher o receber/pagar.\n" + e.getMessage(),
					e.getStackTrace());
			return null;
		}
		// The sets are copied, so the bean does not share the panel's collections. A null from the
		// panel leaves the field unset.
		if (panelPlanoContaCentroCusto.getPlanoContas() != null) {
			recpag.setPlanosContas(new HashSet<>(panelPlanoContaCentroCusto.getPlanoContas()));
		}
		if (panelPlanoContaCentroCusto.getCentrosCusto() != null) {
			recpag.setCentrosCusto(new HashSet<>(panelPlanoContaCentroCusto.getCentrosCusto()));
		}
		recpag.setOrigem(origem == null ? "M" : origem);
		recpag.setNotaFiscal(notaFiscal);
		return recpag;
	}

	@Override
	protected String getCopiaFiliais() {
		return null;
	}

	/**
	 * Fills the filial, dates, percentages, amounts, tipo and tipoJuro from the fields. A null
	 * bean is replaced with a new one. An empty field becomes 0 and is never left null.
	 */
	private ReceberPagarBean getBeanPreenchidoValores(ReceberPagarBean bean) {
		if (bean == null) {
			bean = new ReceberPagarBean();
		}
		FilialVO filial = new FilialVO();
		// Variaveis.filialPadrao must be a whole number, or parseInt throws.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		bean.setFilial(filial);
		// Only set when the field is filled and valid. Otherwise the dataVencimento already on the
		// bean stays.
		if (!Funcoes.textoVazio(textDataVencimento) && textDataVencimento.isConteudoValido()) {
			bean.setDataVencimento(Funcoes.getData("dd/MM/yyyy", textDataVencimento.getText()));
		}
		bean.setValor(Funcoes.textoVazio(textValor.getText()) ? new Double(0)
				: Double.valueOf(Funcoes.limpaDecimal(textValor.getText())));
		bean.setPercentualMulta(Double.valueOf(
				Funcoes.textoVazio(textMulta.getText()) ? "0.00" : Funcoes.limpaDecimal(textMulta.getText())));
		bean.setPercentualDesconto(Double.valueOf(
				Funcoes.textoVazio(textDesconto.getText()) ? "0.00" : Funcoes.limpaDecimal(textDesconto.getText())));
		bean.setPercentualAcrescimo(Double.valueOf(
				Funcoes.textoVazio(textAcrescimo.getText()) ? "0.00" : Funcoes.limpaDecimal(textAcrescimo.getText())));
		bean.setIrrfPercentual(Double
				.valueOf(Funcoes.textoVazio(textPercIrrf.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIrrf.getText())));
		bean.setIssPercentual(Double
				.valueOf(Funcoes.textoVazio(textPercIss.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIss.getText())));
		bean.setPisPercentual(Double
				.valueOf(Funcoes.textoVazio(textPercPis.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercPis.getText())));
		bean.setCsllPercentual(Double.valueOf(
				Funcoes.textoVazio(textPercCsll.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercCsll.getText())));
		bean.setCofinsPercentual(Double.valueOf(
				Funcoes.textoVazio(textPercCofins.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercCofins.getText())));
		bean.setInssPercentual(Double.valueOf(
				Funcoes.textoVazio(textPercInss.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercInss.getText())));
		bean.setPercentualIpi(Double
				.valueOf(Funcoes.textoVazio(textPercIpi.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIpi.getText())));
		bean.setPercentualIcms(Double.valueOf(
				Funcoes.textoVazio(textPercIcms.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIcms.getText())));
		bean.setIssRetidoPercentual(Double.valueOf(Funcoes.textoVazio(textPercIssRetido.getText()) ? "0.00"
				: Funcoes.limpaDecimal(textPercIssRetido.getText())));
		if (cbxTipoJuro.getSelectedIndex() >= 0) {
			String tipo = (String) cbxTipoJuro.getSelectedItem();
			if (tipo.equalsIgnoreCase(Tipos.tipoJuros("A"))) {
				bean.setTipoJuro("A");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("M"))) {
				bean.setTipoJuro("M");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("D"))) {
				bean.setTipoJuro("D");
			}
		}
		// These amounts start at zero here. The FinanceiroUtil steps in getBeanPreenchido fill
		// them afterwards from the percentages set above.
		bean.setValorMulta(new Double(0));
		bean.setValorDesconto(new Double(0));
		bean.setValorAcrescimo(new Double(0));
		bean.setTaxa(Funcoes.textoVazio(textTaxa.getText()) ? new Double(0)
				: Double.valueOf(Funcoes.limpaDecimal(textTaxa.getText())));
		bean.setValorFrete(Funcoes.textoVazio(textFrete.getText()) ? new Double(0)
				: Double.valueOf(Funcoes.limpaDecimal(textFrete.getText())));
		bean.setIrrfValor(Double
				.valueOf(Funcoes.textoVazio(textIrrf.getText()) ? "0.00" : Funcoes.limpaDecimal(textIrrf.getText())));
		bean.setIssValor(Double
				.valueOf(Funcoes.textoVazio(textIss.getText()) ? "0.00" : Funcoes.limpaDecimal(textIss.getText())));
		bean.setPisValor(Double
				.valueOf(Funcoes.textoVazio(textPis.getText()) ? "0.00" : Funcoes.limpaDecimal(textPis.getText())));
		bean.setCsllValor(Double
				.valueOf(Funcoes.textoVazio(textCsll.getText()) ? "0.00" : Funcoes.limpaDecimal(textCsll.getText())));
		bean.setCofinsValor(Double.valueOf(
				Funcoes.textoVazio(textCofins.getText()) ? "0.00" : Funcoes.limpaDecimal(textCofins.getText())));
		bean.setInssValor(Double
				.valueOf(Funcoes.textoVazio(textInss.getText()) ? "0.00" : Funcoes.limpaDecimal(textInss.getText())));
		bean.setValorIpi(Double
				.valueOf(Funcoes.textoVazio(textIpi.getText()) ? "0.00" : Funcoes.limpaDecimal(textIpi.getText())));
		bean.setValorIcms(Double
				.valueOf(Funcoes.textoVazio(textIcms.getText()) ? "0.00" : Funcoes.limpaDecimal(textIcms.getText())));
		bean.setIssRetidoValor(Double.valueOf(
				Funcoes.textoVazio(textIssRetido.getText()) ? "0.00" : Funcoes.limpaDecimal(textIssRetido.getText())));
		bean.setPercentualJuro(Double
				.valueOf(Funcoes.textoVazio(textJuro.getText()) ? "0.00" : Funcoes.limpaDecimal(textJuro.getText())));
		// Reset for the same reason as multa, desconto and acrescimo. calculaJuros fills it in
		// afterwards.
		bean.setValorJuro(new Double(0));
		// Unlike in getBeanPreenchido, an unmatched label here maps to "P". Because this method
		// runs later, its tipo is the one the saved bean carries.
		if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))) {
			bean.setTipo("R");
		} else {
			bean.setTipo("P");
		}
		return bean;
	}
}
