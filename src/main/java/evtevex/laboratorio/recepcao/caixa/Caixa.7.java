package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCartao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCaucao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCheque;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoChequePreDatado;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoDeposito;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoFuncionario;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPix;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPromissoria;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoTransferenciaBancaria;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import javax.swing.DefaultListModel;
import javax.swing.JTextArea;

public class Caixa extends FrmPadrao{
	private CaixaService service;
	private String nota = "";
	private DadosConvenios convenio;

	public JTextArea areaObservacoes;
	public DefaultListModel modeloListaAnteriores = new DefaultListModel();

	public void setCodigoRequisicao(ArrayList<Registro> lancamentos, ArrayList<Registro> listaLancamentosRepasse) {
		// arruma os pagamentos anteriores
		modeloListaAnteriores.clear();
		// Previous payments take precedence: the repasse list is read only when this list is null
		// or empty.
		if (lancamentos != null && (!lancamentos.isEmpty())) {
			for (Registro rs : lancamentos) {
				LancamentoBean lancamento = preencherPagamentoBean(rs);

				Pagamento aux = null;
				// Cash, automatic debit and online share the plain Pagamento. Types are matched
				// case-insensitively, so the stored text need not match the case of TipoPagamento.
				if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DINHEIRO.tipo)
						|| lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DEBITO_AUTOMATICO.tipo)
						|| lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_ONLINE.tipo)) {
					aux = new Pagamento(lancamento, lancamento.getSituacao(), true);
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_CREDITO.tipo)
						|| lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_DEBITO.tipo)) {
					aux = new PagamentoCartao(lancamento, true);
					((PagamentoCartao) aux).bandeira = lancamento.getCartaoCredito();
					((PagamentoCartao) aux).numero = lancamento.getNumeroCartao();
					((PagamentoCartao) aux).validade = lancamento.getValidadeCartao();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CHEQUE.tipo)) {
					aux = new PagamentoCheque(lancamento, true);
					((PagamentoCheque) aux).banco = lancamento.getBanco().toString();
					((PagamentoCheque) aux).agencia = lancamento.getAgencia();
					((PagamentoCheque) aux).conta = lancamento.getConta();
					((PagamentoCheque) aux).numeroCheque = lancamento.getNumeroCheque();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CAUCAO.tipo)) {
					aux = new PagamentoCaucao(lancamento, true);
					((PagamentoCaucao) aux).banco = lancamento.getBanco().toString();
					((PagamentoCaucao) aux).agencia = lancamento.getAgencia();
					((PagamentoCaucao) aux).conta = lancamento.getConta();
					((PagamentoCaucao) aux).numeroCheque = lancamento.getNumeroCheque();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PREDATADO.tipo)) {
					aux = new PagamentoChequePreDatado(lancamento, true);
					((PagamentoChequePreDatado) aux).banco = lancamento.getBanco().toString();
					((PagamentoChequePreDatado) aux).agencia = lancamento.getAgencia();
					((PagamentoChequePreDatado) aux).conta = lancamento.getConta();
					((PagamentoChequePreDatado) aux).numeroCheque = lancamento.getNumeroCheque();
					((PagamentoChequePreDatado) aux).data = lancamento.getDataVencimento();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PROMISSORIA.tipo)) {
					aux = new PagamentoPromissoria(lancamento, true);
					((PagamentoPromissoria) aux).numero = lancamento.getNumeroDocumento();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DEPOSITO.tipo)) {
					aux = new PagamentoDeposito(lancamento, true);
					((PagamentoDeposito) aux).banco = lancamento.getBanco().toString();
					((PagamentoDeposito) aux).agencia = lancamento.getAgencia();
					((PagamentoDeposito) aux).conta = lancamento.getConta();
					((PagamentoDeposito) aux).data = lancamento.getDataVencimento();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DESCONTO_FOLHA.tipo)) {
					aux = new PagamentoFuncionario(lancamento, true);
					((PagamentoFuncionario) aux).setNome(lancamento.getNomeDescFolha());
					((PagamentoFuncionario) aux).setSetor(lancamento.getSetorDescFolha());
					((PagamentoFuncionario) aux).setAutorizadoPor(lancamento.getAutorizadoDescFolha());
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TRANSFERENCIA_BANCARIA.tipo)) {
					aux = new PagamentoTransferenciaBancaria(lancamento, true);
					((PagamentoTransferenciaBancaria) aux).banco = lancamento.getBanco().toString();
					((PagamentoTransferenciaBancaria) aux).agencia = lancamento.getAgencia();
					((PagamentoTransferenciaBancaria) aux).conta = lancamento.getConta();
					((PagamentoTransferenciaBancaria) aux).data = lancamento.getDataVencimento();
					((PagamentoTransferenciaBancaria) aux).transferencia = lancamento.getTipoTransferencia();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PIX.tipo)) {
					aux = new PagamentoPix(lancamento, true);
					((PagamentoPix) aux).banco = lancamento.getBanco().toString();
					((PagamentoPix) aux).agencia = lancamento.getAgencia();
					((PagamentoPix) aux).conta = lancamento.getConta();
					((PagamentoPix) aux).data = lancamento.getDataVencimento();
					((PagamentoPix) aux).pix = lancamento.getPix();
				}							

				modeloListaAnteriores.addElement(aux);
				// Totals and field states are refreshed after each added payment and once more
				// after the loop.
				recalculaValores();
				controlaCampos();				

			}
		} else if (listaLancamentosRepasse != null && (!listaLancamentosRepasse.isEmpty())) {
			// somente o primeiro lancamento de repasse e considerado
			for (Iterator iterator = listaLancamentosRepasse.iterator(); iterator.hasNext();) {
				Registro rs = (Registro) iterator.next();
				LancamentoBean lancamento = preencherPagamentoBean(rs);

				// This local hides the field of the same name, so the field convenio is left
				// unchanged here.
				DadosConvenios convenio = null;
				try {
					// The filial code comes from the bean filled from fil_codigo, so that column
					// must have loaded a filial for this call to work.
					convenio = ConvenioUtil.getDadosConvenios(String.valueOf(lancamento.getFilial().getCodigo()), rs.getInt("con_codrepasse"));
					PagamentoRepasse aux = new PagamentoRepasse(rs.getString("usr_codguiarepasse"), rs.getDate("req_datarecebeuguiarepasse"),
							rs.getDouble("req_totpago"), TipoPagamento.REPASSE.tipo, true, 
							(rs.getValor("fat_dtemis") != null && (!Funcoes.textoVazio(rs.getString("fat_dtemis")))), false);
					aux.convenio = convenio;
					aux.isIBCM = service.isProtocoloIBCM(convenio);
					aux.codigoGuia = rs.getString("req_guiarepasse");
					aux.codigoGuiaPrincipal = rs.getString("req_guiaprincipalrepasse");
					aux.validadeGuia = rs.getDate("req_validadeguiarepasse");
					aux.validadeCarteira = rs.getDate("req_validadecarteirarepasse");
					aux.matricula = rs.getString("req_matricularepasse");
					aux.plano = rs.getString("req_nomeplanorepasse");
					aux.deveGuia = rs.getBoolean("req_deveguiarepasse");
					aux.usuarioFaturamento = rs.getString("usr_codigo");
					aux.dataFaturamento = rs.getDate("fat_dtemis");
					modeloListaAnteriores.addElement(aux);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				recalculaValores();
				controlaCampos();
				break;
			}
		}
		recalculaValores();
		controlaCampos();	
	}

	// escreve no xml os campos do bean anotados com DataBaseField que possuem valor
	private void preencheRegistro(LancamentoBean bean, XMLStringBuilder xml) throws IllegalAccessException {
		Field[] fields = bean.getClass().getDeclaredFields();
		Method[] metodos = bean.getClass().getDeclaredMethods();
		for (Field f : fields) {
			f.setAccessible(true);
			StringBuilder nomeMetodo = new StringBuilder();
			nomeMetodo.append("get");
			nomeMetodo.append(f.getName().substring(0, 1).toUpperCase());
			nomeMetodo.append(f.getName().substring(1));
			Method metodo = null;
			for (Method m : metodos) {
				m.setAccessible(true);
				if (m.getName().equalsIgnoreCase(nomeMetodo.toString())) {
					metodo = m;
					break;
				}
			}
			try {			
				if (f.get(bean) != null && f.isAnnotationPresent(DataBaseField.class)) {
					Object v = f.get(bean);
					xml.abrir("campo");
					String coluna = f.getAnnotation(DataBaseField.class).value();
					xml.escrever("nome", coluna);
					if (v != null) {
						xml.escrever("valor", v.toString());
					} else {
						xml.escrever("valor", "");
					}
					xml.fechar("campo");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (XMLStringBuilderException e) {
				e.printStackTrace();
			}
		}
	}
	

	// monta um LancamentoBean a partir do registro, usando as colunas indicadas em DataBaseField
	private LancamentoBean preencherPagamentoBean(Registro rs) {
		LancamentoBean bean = new LancamentoBean();		
		Field[] fields = bean.getClass().getDeclaredFields();
		Method[] metodos = bean.getClass().getDeclaredMethods();
		for (Field f : fields) {			
			f.setAccessible(true);
			StringBuilder nomeMetodo = new StringBuilder();
			nomeMetodo.append("set");
			nomeMetodo.append(f.getName().substring(0, 1).toUpperCase());
			nomeMetodo.append(f.getName().substring(1));
			Method metodo = null;
			for (Method m : metodos) {
				m.setAccessible(true);
				if (m.getName().equalsIgnoreCase(nomeMetodo.toString())) {
					metodo = m;
					break;
				}
			}									
			if (f.isAnnotationPresent(DataBaseField.class)) {
				String coluna = f.getAnnotation(DataBaseField.class).value();
				try {
					// Column names are tested before field types, so fil_codigo and the user
					// columns take their own branch whatever the field's type.
					if (coluna.equals("fil_codigo")) {
						// A null column leaves the field at its default. A failed lookup sets it
						// to null.
						if (!rs.nulo(coluna)) {
							FilialVO filial = null;
							try {
								filial = (FilialVO) new FilialService().getVO(rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, filial);										
						}
					} else if (coluna.equals("usr_codigo") || coluna.equals("usr_codcancelado")) {
						if (!rs.nulo(coluna)) {
							UsuarioVO usuario = null;
							try {
								// Users, accounts, stations and standard histories are all looked
								// up within the filial read from the fil_codigo column of the same
								// record.
								usuario = (UsuarioVO) new UsuarioService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, usuario);										
						}
					} else if (f.getType().equals(ContaCorrenteVO.class)) {
						if (!rs.nulo(coluna)) {
							ContaCorrenteVO cc = null;
							try {
								cc = (ContaCorrenteVO) new ContaCorrenteService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, cc);										
						}
					} else if (f.getType().equals(EstacaoVO.class)) {
						if (!rs.nulo(coluna)) {
							EstacaoVO est = null;
							try {
								est = (EstacaoVO) new EstacaoService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, est);										
						}
					} else if (f.getType().equals(HistoricoPadraoVO.class)) {
						if (!rs.nulo(coluna)) {
							HistoricoPadraoVO hist = null;
							try {
								hist = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, hist);										
						}
					} else if (f.getType().equals(Integer.class)) {
						// Integer, Date and Double columns are copied without the null check used
						// for the lookup branches above.
						f.set(bean, rs.getInt(coluna));
					} else if (f.getType().equals(Date.class)) {
						f.set(bean, rs.getDate(coluna));
					} else if (f.getType().equals(Double.class)) {
						f.set(bean, rs.getDouble(coluna));
					} else {
						// Any other type receives the raw value from the record, so the field's
						// type must accept what getValor returns for that column.
						f.set(bean, rs.getValor(coluna));
					}					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return bean;
	}

	/**
	 * areaObservacoes must be assigned before this is called. The text is kept in nota as well as
	 * shown on screen.
	 */
	public void setObs(String obs) {
		nota = obs;		
		areaObservacoes.setText(nota);
		ScreenUtil.posicionaTextoTopo(areaObservacoes);
	}

}
