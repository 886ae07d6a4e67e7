/*
 * Drives the laboratory reception's cash-register screen. It reads that screen's fields to build a
 * payment object of the selected type and either merges it into an identical unsaved entry in the
 * screen's payment list or appends it, keeping the screen's paid total in step. It also
 * recalculates the discount in both directions, from a percentage to an amount and back, and
 * checks each against the amount still owed and the request's minimum value. It reverses payments
 * as well: saved ones are queued in pagamentosEstornados and only reach the database when
 * salvarPagamentosEstornados runs. Monetary arithmetic uses BigDecimal with the scale and rounding
 * mode read from ParametrosGerais.
 */
package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.ContaCorrente;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoBoleto;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCartao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCheque;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoChequePreDatado;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoDeposito;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoFuncionario;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPix;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPromissoria;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoTransferenciaBancaria;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoCancelamento;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.Ibcm;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import javax.swing.JOptionPane;

/**
 * Each instance is bound to the one Caixa passed to the constructor. It reads and writes that
 * screen's text fields, list model and totals directly rather than keeping copies.
 */
public class CaixaService {

	/**
	 * Screen whose fields, list model (modeloListaAnteriores) and totals every method reads or
	 * updates.
	 */
	private Caixa caixa;
	/**
	 * Decimal places and rounding mode for money values, read from the general parameters once
	 * when the service is created; later parameter changes do not reach an existing instance.
	 */
	private int casas = ParametrosGerais.getCasasPrecoExame();
	private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
	private CaixaDao caixaDao;

	/**
	 * Saved payments the user chose to reverse on screen, each already carrying its cancellation
	 * reason; they are persisted and the list emptied by salvarPagamentosEstornados.
	 */
	private List<Pagamento> pagamentosEstornados = new ArrayList<Pagamento>();

	public CaixaService(Caixa caixa) {
		this.caixa = caixa;
		this.caixaDao = new CaixaDao();
	}

	/**
	 * Loads the payments already recorded for a request: the DAO query yields launch and station
	 * codes, each launch is fetched through LancamentoService and wrapped as a Pagamento built
	 * from its situation with the flag true. Returns null for a null request or after any failure,
	 * which is reported to the user; an empty list means the query found no rows.
	 */
	public ArrayList<Pagamento> buscaPagamentos(String requisicao, String codigoFilial) {

		if (requisicao == null)
			return null;

		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), caixaDao.buscarPagamentos(requisicao, codigoFilial));

			ArrayList<Pagamento> pagamentos = new ArrayList<Pagamento>();
			while (rs.next()) {

				// One LancamentoService lookup per row, keyed by branch, launch code and station
				// code from the result set.
				LancamentoBean lanctoBean = (LancamentoBean) new LancamentoService().get(codigoFilial, rs.getString("codigoLancamento"), rs.getString("codigoEstacao"));

				Pagamento pgto = new Pagamento(lanctoBean, lanctoBean.getSituacao(), true);
				pagamentos.add(pgto);
			}

			return pagamentos;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da nota fiscal.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Builds a payment from the screen for the selected payment type and adds it to the payment
	 * list. The four checks run first, and each one stops the method on failure: paid value,
	 * boleto due date, card validity and payment date. Only some branches add to the screen's
	 * totalPago here: cash, automatic debit, online, caução, cheque, post-dated cheque, payroll
	 * deduction, promissory note, repasse and deposit. The card, boleto, bank transfer and Pix
	 * branches only add the entry. The refresh steps at the end run for any selected type,
	 * including one that no branch matches.
	 */
	public void adicionaPagamento(boolean focalizaCampo) {

		if (!validaValorPago())
			return;

		if (!validaDataVencimentoBoleto(caixa.textVencimentoBoleto))
			return;

		if (!validarData(caixa.textValidadeCartao.getText()))
			return;

		Date dataPagamento = getDataPagamento();

		if (dataPagamento == null)
			return;

		// The paid amount is capped at what is still owed, and change is the typed value minus
		// that balance. Example: balance 80.00 and typed 100.00 give pago 80.00 and troco 20.00; a
		// typed 50.00 gives pago 50.00 and a negative troco, which is never shown.
		double restante = caixa.getValorRestante();
		double pago = getValorPago(restante);
		double troco = getValorTroco(restante, Double.valueOf(caixa.textValorPago.getText()));
		// Discount and surcharge are read here only so that the repasse branch can reject them.
		double desconto = getValorDesconto();
		double acrescimo = getValorAcrescimo();
		String valor = "";

		// aux and pagamento are both the currently selected payment type: aux is used to choose
		// the branch and pagamento supplies the type code stored in the payment.
		TipoPagamento aux = (TipoPagamento) caixa.comboFormaPagamento.getSelectedItem();
		ContaCorrente conta = (ContaCorrente) caixa.comboCaixa.getSelectedItem();
		TipoPagamento pagamento = (TipoPagamento) caixa.comboFormaPagamento.getSelectedItem();

		if (validaTipoPagamento(aux.codigo, TipoPagamento.CARTAO_CREDITO.codigo) || validaTipoPagamento(aux.codigo, TipoPagamento.CARTAO_DEBITO.codigo)) {

			// -1 is passed where the other constructors also receive -1; the entry is created with
			// salvo false.
			PagamentoCartao pgto = new PagamentoCartao(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);
			pgto.bandeira = caixa.comboBandeira.getSelectedItem().toString();
			pgto.numero = caixa.textNumeroCartao.getTextDB();

			// A validity date is stored only if the field holds a valid short date. A filled but
			// invalid value stops the whole addition, while an empty field leaves the validity
			// unset.
			if (!Funcoes.textoVazio(caixa.textValidadeCartao) && Funcoes.verificaDataReduzida(caixa.textValidadeCartao.getText())) {
				pgto.validade = Funcoes.getData("MM/yy", caixa.textValidadeCartao.getText());
			} else if (!Funcoes.textoVazio(caixa.textValidadeCartao)) {
				Funcoes.mensagem(caixa, "Data inválida", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(caixa.textValidadeCartao);
				return;
			}
			if (!validarPagamento(pgto, pago))
				return;

		} else if (validaTipoPagamento(aux.codigo, TipoPagamento.DINHEIRO.codigo) || validaTipoPagamento(aux.codigo, TipoPagamento.TIPO_PGTO_DEBITO_AUTOMATICO.codigo) || validaTipoPagamento(aux.codigo, TipoPagamento.TIPO_PGTO_ONLINE.codigo)) {

			Pagamento pgto = new Pagamento(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, "O", pago, false, null, null, null);
			// The merge helper receives pago after Funcoes.limpaDecimal, and the same pago is then
			// added to totalPago at the configured scale.
			if (!validarPagamento(pgto, Double.valueOf(Funcoes.limpaDecimal(Double.valueOf(pago)))))
				return;

			caixa.setTotalPago(caixa.getTotalPago().setScale(casas, round).add(new BigDecimal(String.valueOf(pago)).setScale(casas, round)).setScale(casas, round));

		} else if (validaTipoPagamento(aux.codigo, TipoPagamento.CAUCAO.codigo) || validaTipoPagamento(aux.codigo, TipoPagamento.CHEQUE.codigo) || validaTipoPagamento(aux.codigo, TipoPagamento.PREDATADO.codigo)) {

			PagamentoCheque pgto = null;
			// caução and plain cheque share PagamentoCheque; only the post-dated type gets the
			// subclass that carries a clearing date.
			if (aux.codigo == TipoPagamento.CAUCAO.codigo || aux.codigo == TipoPagamento.CHEQUE.codigo) {
				pgto = new PagamentoCheque(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);
			} else {
				pgto = new PagamentoChequePreDatado(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);
			}
			pgto.banco = caixa.textBanco.getTextDB();
			pgto.agencia = caixa.textAgencia.getTextDB();
			pgto.conta = caixa.textContaCorrente.getTextDB();
			pgto.numeroCheque = caixa.textNumeroCheque.getTextDB();

			if (aux.codigo == TipoPagamento.PREDATADO.codigo && !Funcoes.textoVazio(caixa.textDataPreDatado.getText())) {
				((PagamentoChequePreDatado) pgto).data = Funcoes.getData("dd/MM/yyyy", caixa.textDataPreDatado.getText());
			}

			if (!pgto.isOk(caixa))
				return;

			// verificaPagamentoIdentico returns pgto itself only for a post-dated cheque whose
			// bank, agency, account and number are already listed with a different date. It has
			// already warned the user, so nothing is added.
			Pagamento auxIdentico = verificaPagamentoIdentico(pgto);
			if (auxIdentico == pgto)
				return;
			if (auxIdentico != null) {
				// On a merge, the typed text of the paid field, not the capped pago, is added both
				// to the existing entry and to totalPago. Example: balance 80 and typed 100 add
				// 100 to the listed cheque.
				valor = caixa.textValorPago.getText();
				if (auxIdentico != pgto) {
					auxIdentico.valor = auxIdentico.valor + Double.valueOf(Funcoes.limpaDecimal(caixa.textValorPago.getText()));
					caixa.listPagamentos.repaint();
				}
			} else {
				// For a new entry, totalPago grows by the capped value held in the payment itself.
				valor = pgto.valor.toString();
				caixa.limparInformacoesPagamentos();
				caixa.modeloListaAnteriores.addElement(pgto);
			}

			// An empty valor string means nothing was added, so totalPago is left untouched.
			if (!Funcoes.textoVazio(valor))
				caixa.setTotalPago(caixa.getTotalPago().setScale(casas, round).add(new BigDecimal(valor)).setScale(casas, round));
		} else if (aux.codigo == TipoPagamento.TIPO_PGTO_DESCONTO_FOLHA.codigo) {
			// Payroll-deduction entries carry the employee's name, sector and authoriser. Only the
			// name takes part in duplicate matching.
			PagamentoFuncionario pgto = new PagamentoFuncionario(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);
			pgto.setNome(caixa.textNomeFuncionario.getTextDB());
			pgto.setSetor(caixa.textSetorDescFolha.getTextDB());
			pgto.setAutorizadoPor(caixa.textAutorizadoDescFolha.getTextDB());

			if (!pgto.isOk(caixa))
				return;

			Pagamento auxIdentico = verificaPagamentoIdentico(pgto);
			if (auxIdentico != null) {
				valor = caixa.textValorPago.getText();
				if (auxIdentico != pgto) {
					auxIdentico.valor = auxIdentico.valor + Double.valueOf(Funcoes.limpaDecimal(caixa.textValorPago.getText()));
					caixa.listPagamentos.repaint();
				}
			} else {
				valor = pgto.valor.toString();
				caixa.limparInformacoesPagamentos();
				caixa.modeloListaAnteriores.addElement(pgto);
			}

			if (!Funcoes.textoVazio(valor))
				caixa.setTotalPago(caixa.getTotalPago().setScale(casas, round).add(new BigDecimal(valor)).setScale(casas, round));

		} else if (aux.codigo == TipoPagamento.PROMISSORIA.codigo) {
			// The promissory note's own date, when filled, goes into dataHora, replacing the
			// payment date given to the constructor.
			PagamentoPromissoria pgto = new PagamentoPromissoria(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);
			pgto.numero = caixa.textNumeroPromissoria.getTextDB();
			if (!Funcoes.textoVazio(caixa.textDataPromissoria))
				pgto.dataHora = Funcoes.getData("dd/MM/yyyy", caixa.textDataPromissoria.getTextDB());

			if (!pgto.isOk(caixa))
				return;

			Pagamento auxIdentico = verificaPagamentoIdentico(pgto);
			if (auxIdentico != null) {
				valor = caixa.textValorPago.getText();
				if (auxIdentico != pgto) {
					auxIdentico.valor = auxIdentico.valor + Double.valueOf(Funcoes.limpaDecimal(caixa.textValorPago.getText()));
					caixa.listPagamentos.repaint();
				}
			} else {
				valor = pgto.valor.toString();
				caixa.limparInformacoesPagamentos();
				caixa.modeloListaAnteriores.addElement(pgto);
			}

			if (!Funcoes.textoVazio(valor))
				caixa.setTotalPago(caixa.getTotalPago().setScale(casas, round).add(new BigDecimal(valor)).setScale(casas, round));

		} else if (aux.codigo == TipoPagamento.REPASSE.codigo) {

			// A repasse must cover the whole balance with no discount or surcharge. Each rejection
			// clears the offending fields before returning, so the user can retry directly.
			if (desconto > 0) {
				Funcoes.mensagem(caixa, "Não é possível utilizar desconto para pagamentos de repasse.", Funcoes.MENSAGEM_AVISO);
				caixa.textDesconto.setText(Funcoes.formataDecimal(0));
				caixa.textPercentualDesconto.setText(Funcoes.formataDecimal(0));
				return;
			}
			if (acrescimo > 0) {
				Funcoes.mensagem(caixa, "Não é possível utilizar acréscimo para pagamentos de repasse.", Funcoes.MENSAGEM_AVISO);
				caixa.textAcrescimo.setText(Funcoes.formataDecimal(0));
				caixa.textPercentualAcrescimo.setText(Funcoes.formataDecimal(0));
				return;
			}
			// Because pago is capped at the balance, a typed value at or above the balance passes
			// this check and a smaller one fails. Example: balance 150 and typed 120 give pago
			// 120, so the field is reset to 150 and gets focus; typed 200 gives pago 150 and the
			// check passes.
			if (restante != pago) {
				Funcoes.mensagem(caixa, "O valor do repasse deve ser o valor integral do caixa.", Funcoes.MENSAGEM_AVISO);
				caixa.textValorPago.setText(Funcoes.formataDecimal(restante));
				ScreenUtil.requisitarFoco(caixa.textValorPago);
				return;
			}
			// This constructor takes no branch, station or cash account, unlike the other payment
			// types.
			PagamentoRepasse pgto = new PagamentoRepasse(Variaveis.login, dataPagamento, pago, TipoPagamento.REPASSE.tipo, false, false, false);
			pgto.convenio = (DadosConvenios) caixa.comboRepasse.getSelectedItem();
			// Looks up whether the chosen insurer's electronic billing protocol is Ibcm; a failed
			// lookup counts as false.
			pgto.isIBCM = isProtocoloIBCM(pgto.convenio);
			pgto.codigoGuia = caixa.textGuia.getTextDB();
			pgto.codigoGuiaPrincipal = caixa.textGuiaPrincipal.getTextDB();
			pgto.plano = caixa.textPlano.getTextDB();
			pgto.matricula = caixa.textMatricula.getTextDB();
			pgto.deveGuia = caixa.checkDeveGuia.isSelected();

			if (!Funcoes.textoVazio(caixa.textValidadeGuia))
				pgto.validadeGuia = Funcoes.getData("dd/MM/yyyy", caixa.textValidadeGuia.getText());

			if (!Funcoes.textoVazio(caixa.textValidadeCarteira))
				pgto.validadeCarteira = Funcoes.getData("dd/MM/yyyy", caixa.textValidadeCarteira.getText());

			if (!pgto.isOk(caixa))
				return;

			Pagamento auxIdentico = verificaPagamentoIdentico(pgto);
			if (auxIdentico != null) {
				valor = caixa.textValorPago.getText();
				if (auxIdentico != pgto) {
					auxIdentico.valor = auxIdentico.valor + Double.valueOf(Funcoes.limpaDecimal(caixa.textValorPago.getText()));
					caixa.listPagamentos.repaint();
				}
			} else {

				valor = pgto.valor.toString();
				caixa.limparInformacoesPagamentos();
				caixa.modeloListaAnteriores.addElement(pgto);
			}

			if (!Funcoes.textoVazio(valor))
				caixa.setTotalPago(caixa.getTotalPago().setScale(casas, round).add(new BigDecimal(valor)).setScale(casas, round));

		} else if (aux.codigo == TipoPagamento.DEPOSITO.codigo) {
			// A deposit's date comes from the same field used for a post-dated cheque's date.
			PagamentoDeposito pgto = new PagamentoDeposito(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);
			pgto.banco = caixa.textBanco.getTextDB();
			pgto.agencia = caixa.textAgencia.getTextDB();
			pgto.conta = caixa.textContaCorrente.getTextDB();
			if (!Funcoes.textoVazio(caixa.textDataPreDatado))
				pgto.data = Funcoes.getData("dd/MM/yyyy", caixa.textDataPreDatado.getTextDB());

			if (!pgto.isOk(caixa))
				return;

			Pagamento auxIdentico = verificaPagamentoIdentico(pgto);
			if (auxIdentico != null) {
				valor = caixa.textValorPago.getText();
				if (auxIdentico != pgto) {
					auxIdentico.valor = auxIdentico.valor + Double.valueOf(Funcoes.limpaDecimal(caixa.textValorPago.getText()));
					caixa.listPagamentos.repaint();
				}
			} else {
				valor = pgto.valor.toString();
				caixa.limparInformacoesPagamentos();
				caixa.modeloListaAnteriores.addElement(pgto);
			}

			if (!Funcoes.textoVazio(valor))
				caixa.setTotalPago(caixa.getTotalPago().setScale(casas, round).add(new BigDecimal(valor)).setScale(casas, round));

		} else if (aux.codigo == TipoPagamento.BOLETO.codigo) {

			// Boleto entries skip duplicate matching and are always appended as new entries.
			PagamentoBoleto pgto = new PagamentoBoleto(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);
			pgto.documento = caixa.textDocumentoBoleto.getText();
			if (!Funcoes.textoVazio(caixa.textVencimentoBoleto))
				pgto.data = Funcoes.getData("dd/MM/yyyy", caixa.textVencimentoBoleto.getText());

			if (!pgto.isOk(caixa))
				return;

			caixa.limparInformacoesPagamentos();
			caixa.modeloListaAnteriores.addElement(pgto);

		} else if (aux.codigo == TipoPagamento.TRANSFERENCIA_BANCARIA.codigo) {

			PagamentoTransferenciaBancaria pgto = new PagamentoTransferenciaBancaria(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);

			// If both dates are filled and valid, the Pix date field is read second and overrides
			// the transfer date.
			if (!Funcoes.textoVazio(caixa.textDataTransferenciaBancaria) && Funcoes.verificaData(caixa.textDataTransferenciaBancaria.getText()))
				pgto.data = Funcoes.getData("dd/MM/yyyy", caixa.textDataTransferenciaBancaria.getText());

			if (!Funcoes.textoVazio(caixa.textDataPix) && Funcoes.verificaData(caixa.textDataPix.getText()))
				pgto.data = Funcoes.getData("dd/MM/yyyy", caixa.textDataPix.getText());

			// Bank details come from the transfer-specific fields, not the shared bank, agency and
			// account fields used by cheques, deposits and Pix.
			pgto.banco = caixa.textBancoTransfenrencia.getTextDB();
			pgto.agencia = caixa.textAgenciaTransfenrencia.getTextDB();
			pgto.conta = caixa.textContaTransfenrencia.getTextDB();
			pgto.transferencia = caixa.textTransferenciaBancaria.getTextDB();

			if (!pgto.isOk(caixa))
				return;

			caixa.limparInformacoesPagamentos();
			caixa.modeloListaAnteriores.addElement(pgto);
		} else if (validaTipoPagamento(aux.codigo, TipoPagamento.PIX.codigo)) {

			// Pix entries, like transfers and boletos, are appended without duplicate matching.
			PagamentoPix pgto = new PagamentoPix(Integer.parseInt(caixa.getCodigoFilial()), -1, Integer.parseInt(Variaveis.codigoEstacao), conta, Variaveis.login, dataPagamento, "C", pagamento.tipo, pago, false, null, null, null);

			if (!Funcoes.textoVazio(caixa.textDataPix) && Funcoes.verificaData(caixa.textDataPix.getText()))
				pgto.data = Funcoes.getData("dd/MM/yyyy", caixa.textDataPix.getText());

			// Pix reuses the shared bank, agency and account fields and stores the typed key text
			// as is.
			pgto.banco = caixa.textBanco.getTextDB();
			pgto.agencia = caixa.textAgencia.getTextDB();
			pgto.conta = caixa.textContaCorrente.getTextDB();
			pgto.pix = caixa.textPix.getText();

			if (!pgto.isOk(caixa))
				return;

			caixa.limparInformacoesPagamentos();
			caixa.modeloListaAnteriores.addElement(pgto);
		}

		// Change is reported only when the typed value exceeded the balance; troco is negative or
		// zero otherwise.
		if (troco > 0)
			Funcoes.mensagem(caixa, "Troco devido: R$ " + Funcoes.formataDecimal(troco) + ".", Funcoes.MENSAGEM_INFORMACAO);

		// The refresh order matters: the paid field is cleared and totals are recalculated before
		// values are shown and fields are enabled. The payment detail panel is then rebuilt for
		// the state that results.
		caixa.textValorPago.clear();
		caixa.recalculaValores();

		caixa.mostraValores(null);

		caixa.controlaCampos();

		caixa.limparInformacoesPagamentos();
		// true while the amount received is still below a non-negative total, that is, while more
		// payment is expected. The same condition then decides whether focus returns to the
		// paid-value field or moves on to the payer name.
		caixa.montaInformacoesPagamento((caixa.getValorRecebido() < caixa.getValorTotal() && !(caixa.getValorTotal() < 0)));

		if (focalizaCampo) {
			if (caixa.getValorRecebido() < caixa.getValorTotal() && !(caixa.getValorTotal() < 0))
				ScreenUtil.requisitarFoco(caixa.textValorPago);
			else
				ScreenUtil.requisitarFoco(caixa.textNomePagador);
		}
	}

	/**
	 * Validates the payment through isOk. If an unsaved identical entry other than pgto exists, it
	 * adds valorPago to that entry and repaints the list; otherwise it clears the detail fields
	 * and appends pgto. Returns true in both cases and false only when isOk fails, in which case
	 * the list is not changed.
	 */
	private boolean validarPagamento(Pagamento pgto,double valorPago){
		if(pgto.isOk(caixa)) {
			Pagamento auxIdentico = verificaPagamentoIdentico(pgto);
			if ((auxIdentico != null) && auxIdentico != pgto) {
				auxIdentico.valor = auxIdentico.valor + valorPago;
				caixa.listPagamentos.repaint();
			} else {
				caixa.limparInformacoesPagamentos();
				caixa.modeloListaAnteriores.addElement(pgto);
			}
			return true;
		}else {
			return false;
		}
		
	}
	
	
	private boolean validaTipoPagamento(int aux, int codigo) {
		return aux == codigo;
	}

	/**
	 * Surcharge typed on screen, or 0 when the field is empty; non-numeric text makes
	 * Double.parseDouble throw NumberFormatException.
	 */
	private double getValorAcrescimo() {
		if (!Funcoes.textoVazio(caixa.textAcrescimo))
			return Double.parseDouble(caixa.textAcrescimo.getText());
		return 0;
	}

	/**
	 * Discount typed on screen, or 0 when the field is empty, with the same parsing rule as the
	 * surcharge.
	 */
	private double getValorDesconto() {
		if (!Funcoes.textoVazio(caixa.textDesconto))
			return Double.parseDouble(caixa.textDesconto.getText());
		return 0;
	}

	/**
	 * Both values pass through String.valueOf before BigDecimal, so the subtraction works on the
	 * decimal digits shown rather than on the binary double. Example: paid 100.0 and balance 87.35
	 * give 12.65 instead of a value such as 12.650000000000006.
	 */
	private double getValorTroco(double restante, double pago) {

		BigDecimal valorPago = new BigDecimal(String.valueOf(pago)).setScale(casas, round);
		BigDecimal valorRestante = new BigDecimal(String.valueOf(restante)).setScale(casas, round);

		return valorPago.subtract(valorRestante).doubleValue();

	}

	/**
	 * Returns the typed paid value, capped at the given balance. Example: balance 60 and typed 75
	 * give 60.
	 */
	public double getValorPago(double restante) {
		double valorPago = Double.valueOf(caixa.textValorPago.getText());

		if (valorPago > restante)
			return restante;
		else {
			return valorPago;
		}
	}

	/**
	 * Exact comparison with zero; a null argument throws NullPointerException on unboxing.
	 */
	public boolean isZero(Double aux) {
		return aux.doubleValue() == 0;
	}

	/**
	 * Defaults to the current moment and uses the screen's date and hour only when both are
	 * filled, parsed together as dd/MM/yyyy HH:mm. Any exception from the parse warns the user,
	 * selects the date field and returns null, which makes adicionaPagamento stop.
	 */
	private Date getDataPagamento() {
		Date dataPagamento = new Date();
		try {
			if (!Funcoes.textoVazio(caixa.textData) && !Funcoes.textoVazio(caixa.textHora))
				dataPagamento = Funcoes.getData("dd/MM/yyyy HH:mm", caixa.textData.getText() + " " + caixa.textHora.getText());
			return dataPagamento;
		} catch (Exception e) {
			Funcoes.mensagem(caixa, "A data do caixa é inválida.", Funcoes.MENSAGEM_AVISO);
			caixa.textData.selectAll();
			ScreenUtil.requisitarFoco(caixa.textData);
			return null;
		}
	}

	/**
	 * Rejects only a well-formed MM/yy date whose month lies before the current month. Example: a
	 * card valid until the current month and year passes, while the previous month fails. Empty
	 * text, or text that does not parse as MM/yy, returns true.
	 */
	public boolean validarData(String data) {
		if (!Funcoes.textoVazio(data) && Funcoes.verificaData("MM/yy", data)) {
			int mesAtual = Funcoes.retornaMes(Funcoes.getDataHoraAtual());
			int anoAtual = Funcoes.retornaAno(Funcoes.getDataHoraAtual());

			Date mesInformado = Funcoes.getData("MM/yy", data);
			int mes = Funcoes.retornaMes(mesInformado);
			int ano = Funcoes.retornaAno(mesInformado);

			if (anoAtual > ano || (mesAtual > mes && anoAtual == ano))
				return false;
		}
		return true;
	}

	/**
	 * The emptiness check reads the screen's boleto field, while the rest uses the argument;
	 * adicionaPagamento passes that same field. A filled date that fails Funcoes.verificaDataAtual
	 * always moves focus to the field and returns false. The warning appears only when
	 * isValidarConteudo() returned false, and an empty field always passes.
	 */
	public boolean validaDataVencimentoBoleto(TTextField textVencimentoBoleto) {
		if (!Funcoes.textoVazio(caixa.textVencimentoBoleto)) {
			boolean validou = textVencimentoBoleto.isValidarConteudo();
			if (!Funcoes.verificaDataAtual(textVencimentoBoleto.getText())) {
				if (!validou)
					Funcoes.mensagem(caixa, "Data inválida.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textVencimentoBoleto);
				return false;
			}
		}
		return true;
	}

	/**
	 * The paid field must be filled and parse to more than zero. Each failure warns and focuses
	 * the field; text that is not a number makes Double.valueOf throw.
	 */
	private boolean validaValorPago() {
		if (Funcoes.textoVazio(caixa.textValorPago)) {
			Funcoes.mensagem(caixa, "O valor pago deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textValorPago);
			return false;
		}
		if (Double.valueOf(caixa.textValorPago.getText()) <= 0) {
			Funcoes.mensagem(caixa, "O valor pago deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
			caixa.textValorPago.selectAll();
			ScreenUtil.requisitarFoco(caixa.textValorPago);
			return false;
		}
		return true;
	}

	/**
	 * Finds an unsaved list entry that pgto should be merged into. Saved entries are skipped. A
	 * candidate must match on type, branch, station, reduced cash-account code, user and launch
	 * type, and then on the fields specific to its subclass. The casts of aux rely on entries with
	 * the same tipoPagamento being of the same class. Returns null when none matches. It returns
	 * pgto itself only as a signal that a post-dated cheque is already listed with another date.
	 */
	private Pagamento verificaPagamentoIdentico(Pagamento pgto) {
		for (int i = 0; i < caixa.modeloListaAnteriores.getSize(); i++) {
			Pagamento aux = (Pagamento) caixa.modeloListaAnteriores.get(i);
			if (aux.salvo)
				continue;
			else if (
			pgto.tipoPagamento.equalsIgnoreCase(aux.tipoPagamento) && pgto.codigoFilial.equals(aux.codigoFilial) 
					&& pgto.codigoEstacao.intValue() == aux.codigoEstacao.intValue() && pgto.contaCaixa.getReduzido() == aux.contaCaixa.getReduzido() 
					&& pgto.usuario.equalsIgnoreCase(aux.usuario) && pgto.tipoLancamento.equalsIgnoreCase(aux.tipoLancamento)) {
				// The cheque test comes first, so the post-dated subclass is handled here too. A
				// cheque whose number or account differs falls through the remaining tests and the
				// search goes on to the next entry.
				if(pgto instanceof PagamentoCheque 
						&& ((PagamentoCheque) pgto).banco.equalsIgnoreCase(((PagamentoCheque) aux).banco) 
						&& ((PagamentoCheque) pgto).agencia.equalsIgnoreCase(((PagamentoCheque) aux).agencia) 
						&& ((PagamentoCheque) pgto).conta.equalsIgnoreCase(((PagamentoCheque) aux).conta) 
						&& ((PagamentoCheque) pgto).numeroCheque.equalsIgnoreCase(((PagamentoCheque) aux).numeroCheque)) {
					if(pgto instanceof PagamentoChequePreDatado) {
						if (((PagamentoChequePreDatado) pgto).data.equals(((PagamentoChequePreDatado) aux).data)){
							return aux;
						}else{
							// Same cheque, different clearing date: the user is warned and pgto is
							// returned so the caller abandons the addition.
							Funcoes.mensagem(caixa, "O cheque já foi usado em um pagamento.", Funcoes.MENSAGEM_AVISO);
							ScreenUtil.requisitarFoco(caixa.textDataPreDatado);
							return pgto;
						}
					}else {
						return aux;
					}
				} else if (pgto instanceof PagamentoDeposito) {
					if(((PagamentoDeposito) pgto).banco.equalsIgnoreCase(((PagamentoDeposito) aux).banco) 
							&& ((PagamentoDeposito) pgto).agencia.equalsIgnoreCase(((PagamentoDeposito) aux).agencia) 
							&& ((PagamentoDeposito) pgto).conta.equalsIgnoreCase(((PagamentoDeposito) aux).conta) 
							&& ((PagamentoDeposito) pgto).data.equals(((PagamentoDeposito) aux).data)) {
						return aux;
					}
				} else if (pgto instanceof PagamentoCartao) {
					if(((PagamentoCartao) pgto).bandeira.equalsIgnoreCase(((PagamentoCartao) aux).bandeira) 
							&& ((PagamentoCartao) pgto).numero.equalsIgnoreCase(((PagamentoCartao) aux).numero) 
							&& Objects.equals(((PagamentoCartao) pgto).validade, ((PagamentoCartao) aux).validade)) {
						return aux;
					}
				} else if (pgto instanceof PagamentoPromissoria) {
					if(((PagamentoPromissoria) pgto).numero.equalsIgnoreCase(((PagamentoPromissoria) aux).numero)) {
						return aux;
					}
				} else if (pgto instanceof PagamentoFuncionario) {
					if(((PagamentoFuncionario) pgto).getNome().equalsIgnoreCase(((PagamentoFuncionario) aux).getNome())) {
						return aux;
					}
				}
				else if(pgto instanceof PagamentoRepasse){
					if(((PagamentoRepasse) pgto).codigoGuia.equalsIgnoreCase(((PagamentoRepasse) aux).codigoGuia) 
							&& ((PagamentoRepasse) pgto).codigoGuiaPrincipal.equalsIgnoreCase(((PagamentoRepasse) aux).codigoGuiaPrincipal) 
							&& ((PagamentoRepasse) pgto).validadeGuia.equals(((PagamentoRepasse) aux).validadeGuia) 
							&& ((PagamentoRepasse) pgto).validadeCarteira.equals(((PagamentoRepasse) aux).validadeCarteira) 
							&& ((PagamentoRepasse) pgto).deveGuia == ((PagamentoRepasse)  aux).deveGuia
							&& ((PagamentoRepasse) pgto).plano.equalsIgnoreCase(((PagamentoRepasse) aux).plano) 
							&& ((PagamentoRepasse) pgto).matricula.equalsIgnoreCase(((PagamentoRepasse) aux).matricula) 
							&& ((PagamentoRepasse) pgto).convenio.getCodigo() == ((PagamentoRepasse) aux).convenio.getCodigo()) {
						return aux;
					}
				} 
				else if (pgto instanceof PagamentoBoleto) {
					if(((PagamentoBoleto) pgto).data.equals(((PagamentoBoleto) aux).data)) {
						return aux;
					}
				} 
				else if (pgto instanceof PagamentoTransferenciaBancaria) {
					if(((PagamentoTransferenciaBancaria) pgto).banco.equalsIgnoreCase(((PagamentoTransferenciaBancaria) aux).banco) 
							&& ((PagamentoTransferenciaBancaria) pgto).agencia.equalsIgnoreCase(((PagamentoTransferenciaBancaria) aux).agencia) 
							&& ((PagamentoTransferenciaBancaria) pgto).conta.equalsIgnoreCase(((PagamentoTransferenciaBancaria) aux).conta) 
							&& ((PagamentoTransferenciaBancaria) pgto).data.equals(((PagamentoTransferenciaBancaria) aux).data)) {
						return aux;
					}
				}
				
				else if (pgto instanceof PagamentoPix) {
					if(((PagamentoPix) pgto).banco.equalsIgnoreCase(((PagamentoPix) aux).banco) 
							&& ((PagamentoPix) pgto).agencia.equalsIgnoreCase(((PagamentoPix) aux).agencia) 
							&& ((PagamentoPix) pgto).conta.equalsIgnoreCase(((PagamentoPix) aux).conta) 
							&& ((PagamentoPix) pgto).data.equals(((PagamentoPix) aux).data)) {
						return aux;
					}
				}
				else if (!(pgto instanceof PagamentoCheque)) {
					return aux;
				}
			}
		}
		return null;
	}

	/**
	 * False for a null insurer, true when its electronic protocol from ConvenioService is an Ibcm
	 * instance. A lookup failure is reported and also yields false, so the repasse proceeds as
	 * non-Ibcm.
	 */
	public boolean isProtocoloIBCM(DadosConvenios convenio) {
		if (convenio != null) {
			FaturamentoEletronico protocolo = null;
			try {
				protocolo = new ConvenioService().getProtocoloEletronico(caixa.getCodigoFilial(), String.valueOf(convenio.getCodigo()));
				return (protocolo instanceof Ibcm);
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(caixa, "Não foi possível buscar protocolo eletrônico do convênio.\n" + ex.getMessage(), ex.getStackTrace());
				return false;
			}

		}
		return false;
	}

	/**
	 * Turns the typed discount percentage into an amount and refreshes the total due. It does
	 * nothing when the subtotal is not positive. The calculation runs if the percentage text
	 * changed, if caixa.confereDesconto() holds, or if the caller forces it with valorAlterado.
	 * Otherwise the current amount is only checked against the balance and the minimum-value rule.
	 */
	public void calculaValorDesconto(boolean valorAlterado) {

		// Any typed paid value is cleared because the amount due is about to change.
		caixa.textValorPago.clear();

		if (caixa.getSubTotal().compareTo(BigDecimal.ZERO) <= 0)
			return;

		if (isValorAlterado(caixa.textPercentualDesconto.getText(), caixa.getValorDescontoPercentualAnterior()) || caixa.confereDesconto() || valorAlterado) {

			if (Funcoes.isNumeric(caixa.textPercentualDesconto.getText())) {

				// The percentage is parsed at two decimals. Negative values reset both discount
				// fields; the mostrandoJanela flag is set while the warning is open.
				BigDecimal aux = new BigDecimal(Funcoes.limpaDecimal(caixa.textPercentualDesconto.getText())).setScale(2, round);

				if (aux.compareTo(BigDecimal.ZERO) < 0) {
					caixa.mostrandoJanela = true;
					limpaCamposDeconto();
					Funcoes.mensagem(caixa.getTopLevelAncestor(), "O percentual de desconto não pode ser inferior a 0%.", Funcoes.MENSAGEM_AVISO);
					caixa.mostrandoJanela = false;
					return;
				}

				// When the typed percentage equals caixa.getDesconto() truncated to two decimals,
				// the stored caixa.percentualDesconto, which may carry four decimals, is kept
				// instead of the typed value.
				if (aux.doubleValue() == new BigDecimal(String.valueOf(caixa.getDesconto())).setScale(2, RoundingMode.FLOOR).doubleValue())
					aux = caixa.percentualDesconto;

				caixa.setValorDescontoPercentualAnterior(caixa.textPercentualDesconto.getText());

				// Above 100% the fields are reset and the method returns. The warning is skipped
				// if another one is already open, so a re-entrant call does not stack dialogs.
				if (aux.compareTo(new BigDecimal("100").setScale(casas, round)) > 0) {
					if (!caixa.mostrandoJanela) {
						caixa.mostrandoJanela = true;
						limpaCamposDeconto();
						Funcoes.mensagem(caixa.getTopLevelAncestor(), "O percentual de desconto não pode ultrapassar 100%.", Funcoes.MENSAGEM_AVISO);
						caixa.mostrandoJanela = false;
					}
					return;
				}

				caixa.percentualDesconto = aux;

				// Regra de 3 entre 100 e o percentual: o subtotal multiplicado
				// pelo percentual e dividido por 100 gera o valor do desconto
				caixa.valorDesconto = caixa.getSubTotal().setScale(casas, round).multiply(caixa.percentualDesconto.setScale(4))
						.setScale(casas, round).divide(new BigDecimal("100").setScale(casas, round), round)
						.setScale(2, round);
			} else {
				caixa.percentualDesconto = BigDecimal.ZERO;
				caixa.valorDesconto = BigDecimal.ZERO;
			}
		}

		// Caps the discount at the remaining balance, which is subtotal plus surcharge minus
		// amount received, whenever that balance is positive. Example: subtotal 200, surcharge 0
		// and received 150 give a balance of 50, so a 60.00 discount becomes 50.00.
		if (!Funcoes.textoVazio(caixa.getValorDescontoAnterior())) {

			BigDecimal valorRestante = caixa.getSubTotal().setScale(casas, round).add(new BigDecimal(String.valueOf(caixa.getValorAcrescimo())).setScale(casas, round))
					.subtract(new BigDecimal(String.valueOf(caixa.getValorRecebido())).setScale(casas, round));
			if (caixa.getValorDesconto() > valorRestante.doubleValue() && valorRestante.compareTo(BigDecimal.ZERO) > 0) {
				caixa.valorDesconto = valorRestante.setScale(casas, round);
			}
		}

		// Exames e materiais não ultrapassam o valor mínimo da requisição:
		// o desconto é zerado
		if (caixa.getValorMinimoRequisicao() != null && caixa.getValorMinimoRequisicao().compareTo(BigDecimal.ZERO) > 0
				&& caixa.getValorMinimoRequisicao().compareTo(caixa.valorExames.add(caixa.valorMateriais)) >= 0) {

			// Example of the minimum rule: with a minimum of 100 and exams 70 plus materials 20
			// equal to 90, the discount and percentage are zeroed.
			caixa.valorDesconto = BigDecimal.ZERO;
			caixa.percentualDesconto = BigDecimal.ZERO;
			caixa.textPercentualDesconto.setText(Funcoes.formataDecimal(caixa.percentualDesconto.setScale(2, round).doubleValue()));
		}

		caixa.textDesconto.setText(Funcoes.formataDecimal(caixa.valorDesconto.setScale(2, round).doubleValue()));

		// Storing the shown amount as the previous value lets calculaPercentualDesconto tell a
		// user edit from this programmatic update.
		caixa.setValorDescontoAnterior(caixa.textDesconto.getText());

		// Total due is subtotal minus discount minus amount already received; the surcharge is not
		// part of this figure.
		caixa.setTotal(caixa.getSubTotal().setScale(casas, round).subtract(caixa.valorDesconto.setScale(casas, round))
				.subtract(new BigDecimal(String.valueOf(caixa.getValorRecebido())).setScale(casas, round)).setScale(casas, round));

		caixa.labelVlrTotalPagar.setText(Funcoes.formataDecimal(caixa.getTotal().doubleValue()));

		caixa.recalculaValores();
		caixa.mostraValores(caixa.textPercentualDesconto);

	}

	/**
	 * Inverse of calculaValorDesconto: turns a typed discount amount into a percentage and
	 * refreshes the total due. It does nothing when the subtotal is not positive, and it
	 * recalculates only when the amount text differs from the last stored value.
	 */
	public void calculaPercentualDesconto() {
		caixa.textValorPago.clear();

		if (caixa.getSubTotal().compareTo(BigDecimal.ZERO) <= 0)
			return;
		if (isValorAlterado(caixa.textDesconto.getText(), caixa.getValorDescontoAnterior())) {

			if (Funcoes.isNumeric(caixa.textDesconto.getText())) {

				BigDecimal vlrDesconto = new BigDecimal(Funcoes.limpaDecimal(caixa.textDesconto.getText())).setScale(2, round);

				if (vlrDesconto.compareTo(BigDecimal.ZERO) < 0) {
					caixa.mostrandoJanela = true;
					limpaCamposDeconto();
					Funcoes.mensagem(caixa.getTopLevelAncestor(), "O valor do desconto não pode ser inferior a 0.", Funcoes.MENSAGEM_AVISO);
					caixa.mostrandoJanela = false;
					return;
				}
				// The typed amount is recorded as the previous value before the balance check, so
				// a rejected amount is also remembered.
				caixa.setValorDescontoAnterior(caixa.textDesconto.getText());

				BigDecimal vlrAcrescimo = new BigDecimal(String.valueOf(caixa.getValorAcrescimo())).setScale(2, round);
				BigDecimal vlrRecebido = new BigDecimal(String.valueOf(caixa.getValorRecebido())).setScale(2, round);
				BigDecimal vlrRestante = caixa.getSubTotal().setScale(2, round).add(vlrAcrescimo).subtract(vlrRecebido);

				// An amount above a positive balance is rejected. The field is reset to 0.00 and
				// the stored discount and percentage are cleared, with the warning shown only if
				// none is already open.
				if (vlrDesconto.compareTo(vlrRestante) > 0 && vlrRestante.compareTo(BigDecimal.ZERO) > 0) {
					if (!caixa.mostrandoJanela) {
						caixa.mostrandoJanela = true;
						limpaCamposDeconto();
						Funcoes.mensagem(caixa.getTopLevelAncestor(), "O valor de desconto não pode ultrapassar o valor dos exames.", Funcoes.MENSAGEM_AVISO);
						caixa.mostrandoJanela = false;
					}
					caixa.textDesconto.setText(Funcoes.formataDecimal(0.0));
					return;
				}

				caixa.valorDesconto = vlrDesconto;

				// The percentage is recomputed only while both the local balance and
				// caixa.restante allow it; otherwise the previous percentage stays. Example: 10.00
				// on a subtotal of 30.00 gives 1000 / 30 rounded up at four decimals, 33.3334,
				// which is shown floored as 33.33.
				if (vlrRestante.doubleValue() > 0 && caixa.restante.compareTo(BigDecimal.ZERO) >= 0) {
					// Regra de 3 entre 100 e o desconto: o desconto multiplicado
					// por 100 e dividido pelo subtotal gera o percentual
					caixa.percentualDesconto = new BigDecimal("100").setScale(4).multiply(caixa.valorDesconto.setScale(casas, round))
							.setScale(4).divide(caixa.getSubTotal().setScale(4), RoundingMode.UP)
							.setScale(4, RoundingMode.UP);
				}

			} else {
				caixa.valorDesconto = BigDecimal.ZERO;
				caixa.percentualDesconto = BigDecimal.ZERO;
			}
		}

		// The percentage is shown floored to two decimals, so the figure on screen never exceeds
		// the one stored.
		caixa.textPercentualDesconto.setText(Funcoes.formataDecimal(caixa.percentualDesconto.setScale(2, RoundingMode.FLOOR).doubleValue()));

		// Exames e materiais não ultrapassam o valor mínimo da requisição:
		// o desconto é zerado
		if (caixa.getValorMinimoRequisicao() != null && caixa.getValorMinimoRequisicao().compareTo(BigDecimal.ZERO) > 0
				&& caixa.getValorMinimoRequisicao().compareTo(caixa.valorExames.add(caixa.valorMateriais)) >= 0) {

			caixa.valorDesconto = BigDecimal.ZERO;
			caixa.percentualDesconto = BigDecimal.ZERO;
			caixa.textPercentualDesconto.setText(Funcoes.formataDecimal(caixa.percentualDesconto.setScale(2, round).doubleValue()));
		}

		// The amount received goes through new BigDecimal(double), taking its exact binary value
		// before it is rounded to casas places.
		BigDecimal valorTotal = caixa.getSubTotal().setScale(casas, round).subtract(caixa.valorDesconto.setScale(casas, round))
				.subtract(new BigDecimal(caixa.getValorRecebido()).setScale(casas, round));

		caixa.setTotal(valorTotal);

		caixa.labelVlrTotalPagar.setText(Funcoes.formataDecimal(caixa.getTotal().doubleValue()));

		caixa.recalculaValores();
		caixa.mostraValores(caixa.textDesconto);

	}

	/**
	 * Plain string comparison: a null previous value counts as changed, and a null valor throws
	 * NullPointerException. Formatting differences such as 10 and 10.00 also count as a change.
	 */
	public boolean isValorAlterado(String valor, String valorAnterior) {
		if (!valor.equals(valorAnterior))
			return true;
		else {
			return false;
		}
	}

	/**
	 * Zeros the stored discount amount and percentage and sets both previous-value markers to "0".
	 * It leaves the displayed text fields to the callers.
	 */
	public void limpaCamposDeconto() {
		caixa.setValorDesconto(BigDecimal.ZERO.doubleValue());
		caixa.setValorDescontoAnterior(String.valueOf(BigDecimal.ZERO));
		caixa.setPercentualDesconto(BigDecimal.ZERO.doubleValue());
		caixa.setValorDescontoPercentualAnterior(String.valueOf(BigDecimal.ZERO));
	}

	/**
	 * Reverses the payment selected in the list. A payment with a generated invoice is refused. A
	 * saved payment needs a cancellation reason, which is asked for unless it is a repasse, and
	 * only the saved non-repasse payments that receive a reason are queued for persistence.
	 * Unsaved payments are simply removed. The paid total and the discount are then recalculated.
	 */
	public void estonarPagamentos() {
		Pagamento pagamento = (Pagamento) caixa.listPagamentos.getSelectedValue();
		if (pagamento == null)
			return;

		SolicitarMotivoCancelamento motivo = null;
		MotivoCancelamentoVO motivoVO =new MotivoCancelamentoVO();
		if (pagamento != null && pagamento.isNotaFiscalGerada()) {
			String numero = ("\nNúmero: " + pagamento.numeroNotaFiscal);
			// When the invoice has a code but no number yet, its RPS number is shown in place of
			// the number and situation.
			if (!Funcoes.textoVazio(pagamento.codigoNotaFiscal) && Funcoes.textoVazio(pagamento.numeroNotaFiscal)) {
				numero = ("\nRPS: " + String.valueOf(pagamento.numeroRpsNotaFiscal));
			} else {
				numero += " Situação: " + Tipos.tipoSituacaoNotaFiscal(pagamento.situacaoNotaFiscal, true);
			}
			numero += " Série: " + pagamento.serieNotaFiscal;
			Funcoes.mensagem(caixa, "Não é possível estornar o pagamento, pois, há uma nota fiscal gerada para o mesmo." + numero, Funcoes.MENSAGEM_AVISO);
			return;
		} else {
			if ((pagamento != null) && (pagamento.salvo)) {
				motivo = SolicitarMotivoCancelamento.novaInstancia(Laboratorio.getInstancia(), false);
				// Without any registered cancellation reason a saved payment cannot be reversed at
				// all, not even a repasse.
				if (!motivo.temMotivosCancelamento()) {
					Funcoes.mensagem(caixa, "Não existe nenhuma motivo cadastrado, o lançamento não pode ser estornado.", Funcoes.MENSAGEM_AVISO);
					return;
				} else if (!(pagamento instanceof PagamentoRepasse)) {
					motivo.setVisible(true);
					// Cancelling the reason dialog aborts the reversal and leaves an empty reason
					// object on the payment.
					if (!motivo.getOK()) {
						Funcoes.mensagem(caixa, "Estorno cancelado", Funcoes.MENSAGEM_AVISO);
						pagamento.motivoEstornado = new MotivoCancelamentoVO();
						return;
					} else {
						motivoVO.setCodigo(motivo.getCodigoMotivo());
						motivoVO.setDescricao(motivo.getDescricaoMotivo());
						pagamento.motivoEstornado = motivoVO;
						pagamentosEstornados.add(pagamento);
					}
				}

				caixa.modeloListaAnteriores.removeElement(pagamento);
				caixa.isCaixaAlterado = true;
				
				// If the user reuses a reversed repasse, its guide, plan, card and insurer data
				// are copied back into the repasse fields. The method then returns before the
				// totalPago and discount updates below.
				if (pagamento != null && pagamento instanceof PagamentoRepasse) {
					int resp = Funcoes.mensagem(caixa, "Deseja usar os dados do repasse sendo estornado?", Funcoes.MENSAGEM_PERGUNTA, true);
					if (resp == JOptionPane.YES_OPTION) {
						caixa.recalculaValores();
						caixa.controlaCampos();
						caixa.textPlano.setText(((PagamentoRepasse) pagamento).plano == null ? "" : ((PagamentoRepasse) pagamento).plano);
						caixa.textValidadeGuia.setText(((PagamentoRepasse) pagamento).validadeGuia == null ? "" : Funcoes.formataData("dd/MM/yyyy", ((PagamentoRepasse) pagamento).validadeGuia));
						caixa.textGuia.setText(((PagamentoRepasse) pagamento).codigoGuia == null ? "" : ((PagamentoRepasse) pagamento).codigoGuia);
						caixa.textValidadeCarteira.setText(((PagamentoRepasse) pagamento).validadeCarteira == null ? "" : Funcoes.formataData("dd/MM/yyyy", ((PagamentoRepasse) pagamento).validadeCarteira));
						caixa.textGuiaPrincipal.setText(((PagamentoRepasse) pagamento).codigoGuiaPrincipal == null ? "" : ((PagamentoRepasse) pagamento).codigoGuiaPrincipal);
						caixa.textMatricula.setText(((PagamentoRepasse) pagamento).matricula == null ? "" : ((PagamentoRepasse) pagamento).matricula);
						// With no insurer stored, the combo falls back to its first item.
						if (((PagamentoRepasse) pagamento).convenio == null)
							caixa.comboRepasse.setSelectedIndex(0);
						else
							caixa.comboRepasse.setSelectedItem(((PagamentoRepasse) pagamento).convenio);
						ScreenUtil.requisitarFoco(caixa.comboRepasse);
						caixa.comboFormaPagamento.setSelectedItem(TipoPagamento.REPASSE);
						return;
					}
				}
			} else {
				caixa.modeloListaAnteriores.removeElement(pagamento);
			}

			// totalPago is reduced only while it is at least the payment's value. When the two
			// are equal it drops to zero.
			if (caixa.getTotalPago().setScale(casas, round).compareTo(new BigDecimal(String.valueOf(pagamento.valor)).setScale(casas, round)) >= 0)
				caixa.setTotalPago(caixa.getTotalPago().setScale(casas, round).subtract(new BigDecimal(String.valueOf(pagamento.valor)).setScale(casas, round)));
			
			// Forcing the recalculation makes the discount and total due reflect the payment that
			// was just removed.
			calculaValorDesconto(true);			
			caixa.controlaCampos();


		}
	}

	/**
	 * Persists each queued reversal. It uses the payment's lancamentoDestino when present or loads
	 * the launch by branch, launch code and station, copies the cancellation reason into it,
	 * reverses it through LancamentoService with "R" and updates the request's payment record with
	 * the saved amount received. The queue is emptied only after all entries succeed; an exception
	 * propagates and leaves every entry queued, including those already processed.
	 */
	public void salvarPagamentosEstornados() throws Exception {
		for (Pagamento pagamento : pagamentosEstornados) {
			LancamentoBean lanctoAux = null;
			if (pagamento.lancamentoDestino != null) {
				lanctoAux = pagamento.lancamentoDestino;
			} else {
				lanctoAux = (LancamentoBean) new LancamentoService().get(caixa.getCodigoFilial(), String.valueOf(pagamento.codigoLancamento), String.valueOf(pagamento.codigoEstacao));
			}
			
			if(isNotNull(lanctoAux)) {
				lanctoAux.setDescricaoCancelado(pagamento.motivoEstornado.getDescricao());
				lanctoAux.setMotivoCancelado(pagamento.motivoEstornado);
			}
			
			new LancamentoService().estornoCancelamento(lanctoAux, "R",false,null);
			caixaDao.atualizaPagamentoRequisicao(caixa.getCodigoFilial(), caixa.getCodigoRequisicao(), pagamento, caixa.getValorRecebidoSalvo(), Conexao.getStatement());
		}
		
		pagamentosEstornados.clear();
	}
	
	private boolean isNotNull(LancamentoBean lanctoAux) {
		return lanctoAux != null;
	}

	/**
	 * Returns the queue itself, not a copy, so changes made by callers affect what
	 * salvarPagamentosEstornados persists.
	 */
	public List<Pagamento> getPagamentosEstornados() {
		return pagamentosEstornados;
	}
	
	/**
	 * Delegates to the DAO for the given branch and patient code; SQLException propagates to the
	 * caller.
	 */
	public String pacientePessoaJuridica(String filial, String codigoPac) throws SQLException {
		return caixaDao.pacientePessoaJuridica(filial, codigoPac);
	}
}
