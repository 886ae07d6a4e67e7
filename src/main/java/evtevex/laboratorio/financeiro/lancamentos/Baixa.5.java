package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.DetalhesTitulo;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.financeiro.BaixaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * This screen settles receivable or payable titles. One grid lists the titles and the other lists
 * the payment forms, and each keeps its bean in the last column.
 */
public class Baixa extends FrmPadrao implements BuscaBeanPreenchido, 
												ThreadFinalizadaListener {
	
	protected JButton buttonNovo = new JButton("Novo");
	
	private BaixaService service = null;
	
	private int status = 1;
	
	private JComboBox comboTipoRecPag = new JComboBox(new Object[] { "Receber", "Pagar" });
	/* titulo */
	private TTextField textTitulo = new TTextField(8, 1);
	/* Itens do lançamento - titulos */
	private ModeloGridTable modelTitulos;
	private JTable tableTitulos;
	/* formas de pagamentos - pagamentos */
	private TTextField textValor = new TTextField(10, 2, 2);
	private ModeloGridTable modelFormasPagamento;
	private JTable tableFormasPagamento;
	/* Pagamentos - inner panel - conta corrente */
	private TTextField textCodigoContaCorrente = new TTextField(5, 1);
	private TTextField textDescricaoContaCorrente = new TTextField();
	/* Pagamentos - inner panel - historico */
	private TTextField textCodigoHistorico = new TTextField(5, 1);
	private TTextField textDescricaoHistorico = new TTextField(100, 3);
	
	/* detalhes do titulo */
	private DetalhesTitulo detalhesTitulo = new DetalhesTitulo(2);
	
	/*
	 * Variavel de Alteracao - Pagamentos/Baixa - auxilia na alteracao dos
	 * objetos Lancamento
	 */
	private LancamentoBean pagamentoAlteracao = null;
	
	/* Historico Padrao - Documento */
	private TTextField textDescricaoHistoricoUsuario = new TTextField(60, 3);
	
	private boolean bloqueiaAlteracoes = false;
	
	private Date dataVencimento = null;
	
	private Date dataCompetencia = null;
	
	private void buscaTitulo(String codigo) {
		
		// An empty code returns without any message.
		if (Funcoes.textoVazio(codigo))
			return;
		
		try {

			// tipo only picks the wording of the not-found message, because the lookup uses the
			// code and the default branch alone.
			String tipo = (comboTipoRecPag.getSelectedItem().equals("Receber"))
					? "R"
					: "P";
			
			ReceberPagarBean titulo= (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, codigo);
			
			if (null == titulo) {
				Funcoes.mensagem(
					this,
					"Não é possível localizar o "
							+ ((tipo.equalsIgnoreCase("R"))
									? "receber."
									: "pagar."), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			if (null == titulo)
				return;
			
			if (validaTitulo(titulo))
				adicionarTitulo(titulo);
			return;
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:239");
		}
	}
	
	
	private void removerTitulo() {
		if (!bloqueiaAlteracoes) {
			if (tableTitulos.getSelectedRowCount() <= 0)
				return;
			if (Funcoes.mensagem(this, "Confirma exclusão do título selecionado?", 4, true) == JOptionPane.NO_OPTION)
				return;
			// Only the first selected row is removed, even when several are selected.
			int row = tableTitulos.getSelectedRow();
			modelTitulos.removeLine(row);
			atualizarTitulos();
			atualizarResumo();
			// The grid is re-sorted on the current column without flipping the direction. -1 means
			// no sort column is set.
			if (modelTitulos.getColunaOrdenacao() != -1)
				modelTitulos.ordenarColunaSemTrocarSentido(modelTitulos.getColunaOrdenacao());
		}
	}
	
	
	private void adicionarTitulo(ReceberPagarBean titulo) {
		
		// Verificar se o titulo ja nao esta add.
		for (int i = 0; i < modelTitulos.getRowCount(); i++) {
			// Column 6 holds the bean itself, and columns 0 to 5 are text rebuilt from it. A title
			// equal to one already listed is ignored without a message.
			if (modelTitulos.getValueAt(i, 6).equals(titulo))
				return;
		}
		try {
			// The title is marked "Q" before validation. Because the catch only reports the error,
			// the title is still added even if validarPlanosContasCentrosCusto throws.
			titulo.setSituacao("Q");
			FinanceiroUtil.validarPlanosContasCentrosCusto(titulo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:1075");
		}
		// The display cells start as null and are filled by atualizarTitulos on the next line.
		modelTitulos.addLine(new Object[] { null, null, null, null, null, null, titulo });
		atualizarTitulos();
		atualizarResumo();
		preencheHistoricoUsuario();
		if (titulo.getTipo().equals("P")) {
			comboTipoRecPag.setSelectedItem("Pagar");
		} else {
			comboTipoRecPag.setSelectedItem("Receber");
		}
		// Locking the combo ties later payments to the title's type. Receber gives "C" and
		// anything else gives "D".
		comboTipoRecPag.setEnabled(false);
		textTitulo.setText("");
		// The same re-sort keeps a newly added title in the user's chosen order.
		if (modelTitulos.getColunaOrdenacao() != -1)
			modelTitulos.ordenarColunaSemTrocarSentido(modelTitulos.getColunaOrdenacao());
		if (textTitulo.isFocusable())
			textTitulo.grabFocus();
	}
	
	
	private boolean validaTitulo(ReceberPagarBean titulo) {
		boolean erro = false;
		String mensagem = "";
		
		// A null situation passes. Only a non-null situation other than "A" is rejected.
		if (null != titulo.getSituacao()
				&& !titulo.getSituacao().equalsIgnoreCase("A")) {
			mensagem += "Somente títulos com situação 'Aberto' podem ser baixados.\n";
			mensagem += "A situação do título é: '"+ Tipos.tipoSituacaoReceberPagar(titulo.getSituacao()) + "'.";
			erro = true;
		}

		if (erro) {
			Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
			textTitulo.selectAll();
			if (textTitulo.isFocusable())
				textTitulo.grabFocus();
			return false;
		}
		return true;
	}
	
	
	private boolean validaFormaPagamento() {
		
		if (comboTipoPagamento.getSelectedIndex() < 0) {
			Funcoes.mensagem(this, "Tipo pagamento não selecionado.", JOptionPane.WARNING_MESSAGE);
			if (comboTipoPagamento.isFocusable())
				comboTipoPagamento.grabFocus();
			return false;
		}
		
		if (Funcoes.textoVazio(textValor)) {
			Funcoes.mensagem(this, "Valor do pagamento não informado.", JOptionPane.WARNING_MESSAGE);
			if (textValor.isFocusable())
				textValor.grabFocus();
			return false;
		} else {
			try {
				// Zero and negative values are rejected, and text that does not parse as a float
				// gets the non-numeric message.
				if (Float.parseFloat(textValor.getText()) <= 0) {
					Funcoes.mensagem(this, "O Valor do pagamento deve ser maior que zero.", JOptionPane.WARNING_MESSAGE);
					if (textValor.isFocusable())
						textValor.grabFocus();
					return false;
				}
			} catch (NumberFormatException nfe) {
				Funcoes.mensagem(this, "O valor inserido não é numérico.", JOptionPane.WARNING_MESSAGE);
				if (textValor.isFocusable())
					textValor.grabFocus();
				return false;
			}
			
		}
		if (Funcoes.textoVazio(textCodigoContaCorrente.getText())) {
			Funcoes.mensagem(this, "Conta corrente não selecionada para o lançamento.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();
			return false;
		}
		// The text "Não cadastrado" in the description field marks a code that was not found, and
		// it is compared ignoring case.
		if (textDescricaoContaCorrente.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Conta corrente selecionada não localizada.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(textCodigoHistorico.getText())) {
			Funcoes.mensagem(this, "Histórico não selecionado para o lançamento.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoHistorico.isFocusable())
				textCodigoHistorico.grabFocus();
			return false;
		}		
		if (textDescricaoHistorico.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Histórico selecionado não localizado.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoHistorico.isFocusable())
				textCodigoHistorico.grabFocus();
			return false;
		}	
		return true;
	}
	
	
	/* Adiciona forma de pagamento na tabela */
	private void adicionarFormaPagamento() {
		
		if (!validaFormaPagamento())
			return;
		try {

			LancamentoBean forma = null;
			// Reusing pagamentoAlteracao makes an edit change the bean already held in the grid.
			// adicionarFormasPagamento then finds it in column 4 and keeps its row instead of
			// appending a second one.
			if (pagamentoAlteracao != null) {
				forma = pagamentoAlteracao;
			} else {
				forma = new LancamentoBean();
			}
			
			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
			forma.setFilial(filial);
			EstacaoVO estacao = new EstacaoVO();
			// A non-numeric codigoEstacao throws here. The catch below reports it as a failed
			// insertion, and no row is added.
			estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
			forma.setEstacao(estacao);
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			
			forma.setUsuario(usuario);
			forma.setDataHora(new Date());
			
			forma.setSituacao("A");
			
			if (Arrays.asList(comboTipoRecPag.getSelectedObjects()).contains("Receber")) {
				forma.setTipo("C");
			} else {
				forma.setTipo("D");
			}
			
			forma.setValor(
					(Funcoes.textoVazio(textValor.getText()))
							? new Double(0)
							: Double.valueOf(Funcoes.limpaDecimal(textValor.getText())));
			
			// Value and total come from the same field. Empty text would give 0, but validation
			// has already rejected it.
			forma.setValorTotal(
					(Funcoes.textoVazio(textValor.getText()))
							? new Double(0)
							: Double.valueOf(Funcoes.limpaDecimal(textValor.getText())));
			
			if (!Funcoes.textoVazio(textCodigoContaCorrente.getText())
					&& !textDescricaoContaCorrente.getText().equalsIgnoreCase("Não cadastrado")) {
				ContaCorrenteVO conta = new ContaCorrenteVO();
				conta.setReduzido(Integer.parseInt(textCodigoContaCorrente.getText()));
				conta.setConta(textDescricaoContaCorrente.getText());
				forma.setContaCorrente(conta);
			}
			
			if (!Funcoes.textoVazio(textCodigoHistorico.getText())
					&& !textDescricaoHistorico.getText().equalsIgnoreCase("Não cadastrado")) {
				HistoricoPadraoVO historico = new HistoricoPadraoVO();
				historico.setCodigo(Integer.parseInt(textCodigoHistorico.getText()));
				historico.setDescricao(textDescricaoHistorico.getText());
				forma.setHistoricoPadrao(historico);
			}
			
			if (getPodeDescreverHistoricoPadrao()) {
				forma.setDescricaoHistorico(textDescricaoHistoricoUsuario.getText());
			} else {
				forma.setDescricaoHistorico("");
			}
			
			String tipo = (String) comboTipoPagamento.getSelectedItem();
			
			if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("D"))) {
				forma.setTipoPagamento("D");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("H"))) {
				forma.setTipoPagamento("H");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("I"))) {
				forma.setTipoPagamento("I");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("O"))) {
				forma.setTipoPagamento("O");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("P"))) {
				forma.setTipoPagamento("P");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("A"))) {
				forma.setTipoPagamento("A");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("T"))) {
				forma.setTipoPagamento("T");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("B"))) {
				forma.setTipoPagamento("B");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("E"))) {
				forma.setTipoPagamento("E");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("U"))) {
				forma.setTipoPagamento("U");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("N"))) {
				forma.setTipoPagamento("N");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("Z"))) {
				forma.setTipoPagamento("Z");
				// After a "Z" payment is added, the payment fields are disabled.
				// removerFormaPagamento enables them again.
				controlaCamposPagamentos(false);
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("W"))) {
				forma.setTipoPagamento("W");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("Y"))) {
				forma.setTipoPagamento("Y");
			}
			
			forma.setTipoDocumento("C");
			// The due date is filled only when the bean has none, so an edited payment keeps its
			// own. The competence date is always overwritten.
			if (forma.getDataVencimento() == null) {
				forma.setDataVencimento(dataVencimento);
			}
			forma.setDataCompetencia(dataCompetencia);
			// All fines, interest, additions, discounts and their percentages are zeroed, so
			// valorTotal stays equal to valor.
			forma.setValorMulta(0.);
			forma.setValorJuro(0.);
			forma.setValorAcrescimo(0.);
			forma.setValorDesconto(0.);
			forma.setPercentualMulta(0.);
			forma.setPercentualJuro(0.);
			forma.setPercentualAcrescimo(0.);
			forma.setPercentualDesconto(0.);
			
			forma.setTipoOrigem("B");
			
			if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))) {
				forma.setTipo("C");
			} else {
				forma.setTipo("D");
			}
			
			// The row is added before validarPlanosContasCentrosCusto runs. If that call throws,
			// the row stays, the fields are not cleared and pagamentoAlteracao keeps its value.
			adicionarFormasPagamento(forma);
			
			FinanceiroUtil.validarPlanosContasCentrosCusto(forma);
			
			atualizarFormasPagamento();
			atualizarResumo();

			// Limpando campos do Pagamento

			textCodigoContaCorrente.setText("");
			textDescricaoContaCorrente.setText("");
			textCodigoHistorico.setText("");
			textDescricaoHistorico.setText("");
			// This resets to the first item, so the combo must never be empty. JComboBox throws
			// IllegalArgumentException for an index out of range.
			comboTipoPagamento.setSelectedIndex(0);
			textValor.setText("");
			pagamentoAlteracao = null;
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível inserir o pagamento.\n"
					+ ex.getMessage(), ex.getStackTrace());
		}
	}
	

	private void removerFormaPagamento() {
		if (!bloqueiaAlteracoes) {
			if (tableFormasPagamento.getSelectedRowCount() <= 0)
				return;
			if (Funcoes.mensagem(this, "Confirma exclusão da forma de pagamento selecionada?", 4, true) == JOptionPane.NO_OPTION)
				return;
			int row = tableFormasPagamento.getSelectedRow();
			modelFormasPagamento.removeLine(row);
			// This is cleared so that a later add does not reuse the bean of the removed row.
			pagamentoAlteracao = null;
			atualizarFormasPagamento();
			atualizarResumo();
			this.controlaCamposPagamentos(true);
			if (textCodigoContaCorrente.isEnabled() && textCodigoContaCorrente.isFocusable()) {
				ScreenUtil.requisitarFoco(textCodigoContaCorrente);
			}
		}
	}
	
	
	private void atualizarTitulos() {
		String favorecido;
		for (int i = 0; i < modelTitulos.getRowCount(); i++) {
			ReceberPagarBean titulo = ((ReceberPagarBean) modelTitulos.getValueAt(i, 6));
			favorecido = "";
			// The favorecido is taken from the convenio first, then the paciente, then the
			// entidade. If none is present it stays empty.
			if (titulo.getConvenio() != null) {
				favorecido = titulo.getConvenio().getFantasia();
			} else if (titulo.getPaciente() != null) {
				favorecido = titulo.getPaciente().getNome();
			} else if (titulo.getEntidade() != null) {
				favorecido = titulo.getEntidade().getRazaoSocial();
			}
			modelTitulos.setValueAt(titulo.getCodigo(), i, 0);
			modelTitulos.setValueAt(favorecido, i, 1);
			modelTitulos.setValueAt(titulo.getNumeroDocumento(), i, 2);
			modelTitulos.setValueAt(Funcoes.formataData("dd/MM/yyyy", titulo.getDataVencimento()), i, 3);
			modelTitulos.setValueAt(Funcoes.formataDecimal(titulo.getValor()), i, 4);
			// A null total is shown as blank rather than formatted.
			modelTitulos.setValueAt((titulo.getValorTotal() == null)
					? ""
					: Funcoes.formataDecimal(titulo.getValorTotal()), i, 5);
		}
	}
	
	
	private void limparTitulos() {
		while (modelTitulos.getRowCount() > 0) {
			modelTitulos.clear();
		}
		
		detalhesTitulo.limpaDados();
	}
	
	
	private void adicionarFormasPagamento(LancamentoBean lancto) {
		// Se a forma de pagamento ja esta na tabela, apenas a substitui.
		for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
			// A bean equal to one already listed, such as the one being edited, keeps its existing
			// row. The display columns are refreshed afterwards by atualizarFormasPagamento.
			if (modelFormasPagamento.getValueAt(i, 4).equals(lancto)) {
				modelFormasPagamento.setValueAt(lancto, i, 4);
				return;
			}
		}
		// On this path validaFormaPagamento has already required a conta corrente, so
		// getContaCorrente() has been set.
		modelFormasPagamento.addLine(new Object[] {
				lancto.getContaCorrente().getConta(),
				Tipos.tipoPagamento(lancto.getTipoPagamento()),
				Funcoes.formataDecimal(lancto.getValor()),
				(lancto.getObservacao() == null)
						? ""
						: lancto.getObservacao(),
				lancto });
		controlaBotoesPagamentos(true);
	}
	
	
	private void atualizarFormasPagamento() {
		for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
			LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(i, 4);
			modelFormasPagamento.setValueAt(lancto.getContaCorrente().getConta(), i, 0);
			modelFormasPagamento.setValueAt(Tipos.tipoPagamento(lancto.getTipoPagamento()), i, 1);
			modelFormasPagamento.setValueAt(Funcoes.formataDecimal(lancto.getValor()), i, 2);
			modelFormasPagamento.setValueAt((lancto.getObservacao() == null)
					? ""
					: lancto.getObservacao(), i, 3);
			modelFormasPagamento.setValueAt(lancto, i, 4);
		}
		pagamentoAlteracao = null;
		controlaBotoesPagamentos(true);
	}
	
	
	private void limparFormasPagamento() {
		if (modelFormasPagamento != null)
			modelFormasPagamento.clear();
	}
	
	
	private boolean validaImpressaoAutorizacao(BaixaBean bean) {
		boolean ret = false;
		if (bean != null) {
			// Returns true at the first payment of type "Z". A null bean, or no such payment,
			// gives false.
			for (Iterator it = bean.getFormasPagamento().iterator(); it.hasNext();) {
				LancamentoBean l = (LancamentoBean) it.next();
				if (l.getTipoPagamento().equalsIgnoreCase("Z")) {
					return true;
				}
			}
		}
		return ret;
	}

	
	public void setStatus(int newStatus) {
		if (status != newStatus) {
			status = newStatus;
		}
		controlaCampos();
		// Back in status 1, focus goes to Novo only when that button is enabled.
		if (status == 1) {
			if (buttonNovo.isEnabled()) {
				buttonNovo.grabFocus();
			}
		}
	}

	
	public void salvar() {
		SplashMensagem janelaEspera = null;
		if (validaCampos()) {
			AbstractThreadBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					janelaEspera = SplashMensagem.getInstancia(this);
					janelaEspera.mostrar("Salvando baixa...");
					// Status 2 passes 0 and any other status passes 1.
					service.gravaAutoCopiaSemCommit(bean,
						(getStatus() == 2
								? 0
								: 1), Variaveis.filialPadrao, getCopiaFiliais());
					// Any exception raised later in this try, including the printing and
					// conciliation steps, reaches the catch that calls anulaSQL.
					Conexao.arquivaSQL();
					// apagar is called here and again in finally. The finally call covers the
					// error path.
					janelaEspera.apagar();
					
					Funcoes.mensagem(this,
						"Baixa gerada com o código: "
								+ ((BaixaBean) bean).getCodigo() + ".", 5);
					
					if (validaImpressaoAutorizacao((BaixaBean) bean)) {
						int resp = Funcoes.mensagem(this,
							"Deseja imprimir a autorização de débito?", 4, true);
						if (resp == JOptionPane.YES_OPTION) {
							imprimir((BaixaBean) bean);
						}
					}
					
					int resp = Funcoes.mensagem(this,
						"Deseja conciliar a baixa?", 4);
					if (resp == JOptionPane.YES_OPTION) {
						// The dialog is modal, so setVisible blocks and limparCampos runs only
						// after the conciliation closes. Since the close button does nothing, the
						// dialog must be closed through the Conciliacao set with setJanela.
						JDialog diag = new JDialog(Laboratorio.getInstancia(), true);
						Conciliacao conciliacao = new Conciliacao();
						conciliacao.novo();
						conciliacao.setJanela(diag);
						for (Iterator it = ((BaixaBean) bean).getFormasPagamento().iterator(); it.hasNext();) {
							conciliacao.adicionarLancamento((LancamentoBean) it.next());
						}
						diag.setContentPane(conciliacao);
						diag.setSize(new Dimension(600, 500));
						diag.setResizable(false);
						diag.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
						ScreenUtil.centralizar(diag);
						diag.setVisible(true);
					}
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:86");
				} finally {
					if (janelaEspera != null)
						janelaEspera.apagar();
				}
			}
		}
	}

}
