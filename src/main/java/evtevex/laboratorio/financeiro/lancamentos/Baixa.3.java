package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.financeiro.BaixaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Form for settling receivable or payable titles. The titles table keeps each ReceberPagarBean in
 * column 6, and the payment table keeps each LancamentoBean in column 4. Every method here reads
 * them from those columns.
 */
public class Baixa extends FrmPadrao implements BuscaBeanPreenchido, ThreadFinalizadaListener
{
	private AbstractThreadBean beanDelete = null;
	private BaixaService service = null;
	/**
	 * Form state: 1 is idle, 2 is a new settlement and 3 is editing a loaded one. controlaCampos
	 * enables input only in states 2 and 3.
	 */
	private int status = 1;
	private JComboBox comboTipoRecPag = new JComboBox<>(new Object[] { "Receber", "Pagar" });
	private TTextField textTitulo = new TTextField(8, 1);
	private JButton buttonBuscaTitulo = new JButton();
	private ModeloGridTable modelTitulos;
	private TTextField textValor = new TTextField(10, 2, 2);
	private JButton buttonAdicionaFormaPagamento = new JButton("OK");
	private ModeloGridTable modelFormasPagamento;
	private JTable tableFormasPagamento;
	private TTextField textCodigoContaCorrente = new TTextField(5, 1);
	private TTextField textDescricaoContaCorrente = new TTextField();
	private JButton buttonBuscaContaCorrente = new JButton();
	private TTextField textCodigoHistorico = new TTextField(5, 1);
	private TTextField textDescricaoHistorico = new TTextField(100, 3);
	private JButton buttonBuscaHistorico = new JButton();
	private JLabel labelDataBaixa = new JLabel("");
	private JButton buttonDataBaixa = new JButton();
	private JLabel lblVlrTaxa = new JLabel("");
	private JLabel lblVlrMulta = new JLabel("");
	private JLabel lblVlrJuro = new JLabel("");
	private JLabel lblVlrAcrescimo = new JLabel("");
	private JLabel lblVlrDesconto = new JLabel("");
	private JLabel lblVlrTotal = new JLabel("");
	private JLabel lblVlrIrrf = new JLabel("");
	private JLabel lblVlrIrrfRetido = new JLabel("");
	private JLabel lblVlrIssRetido = new JLabel("");
	private JLabel lblVlrIss = new JLabel("");
	private JLabel lblVlrPis = new JLabel("");
	private JLabel lblVlrPisRetido = new JLabel("");
	private JLabel lblVlrCsll = new JLabel("");
	private JLabel lblVlrCsllRetido = new JLabel("");
	private JLabel lblVlrCofins = new JLabel("");
	private JLabel lblVlrCofinsRetido = new JLabel("");
	private JLabel lblVlrInss = new JLabel("");
	private JLabel lblVlrInssRetido = new JLabel("");
	private LancamentoBean pagamentoAlteracao = null;
	private JButton btnImprimir = new JButton("Imprimir");
	private JButton buttonDetalheFormaPgto = new JButton();
	private JButton buttonObservacao = new JButton();
	private TTextField textDescricaoHistoricoUsuario = new TTextField(60, 3);
	private JPanel painelCentral = new JPanel(new GridBagLayout());
	private boolean bloqueiaAlteracoes = false;
	private boolean executandoOperacoes = false;
	private Date dataVencimento = null;
	private Date dataCompetencia = null;
	private boolean isHistoricoUsuarioAutomatica = true;
	private String favorecidoAnterior = null;

	/**
	 * Fills the user history text with the one payee shared by all titles, or clears it when the
	 * titles have different payees. Text the user typed is kept unless it is empty.
	 */
	private void preencheHistoricoUsuario()
	{
		if (!getPodeDescreverHistoricoPadrao())
		{
			return;
		}
		boolean isDiferente = false;
		for (int i = 0; i < this.modelTitulos.getRowCount(); i++)
		{
			ReceberPagarBean titulo = (ReceberPagarBean) this.modelTitulos.getValueAt(i, 6);
			// The payee comes from the convenio, then the patient, then the entity. A title with
			// none of them yields an empty name.
			String favorecido = "";
			if (titulo.getConvenio() != null)
			{
				favorecido = titulo.getConvenio().getFantasia();
			}
			else if (titulo.getPaciente() != null)
			{
				favorecido = titulo.getPaciente().getNome();
			}
			else if (titulo.getEntidade() != null)
			{
				favorecido = titulo.getEntidade().getRazaoSocial();
			}
			// favorecidoAnterior persists between calls, so the first title only seeds it while it
			// is still empty.
			if (Funcoes.textoVazio(this.favorecidoAnterior))
			{
				favorecidoAnterior = favorecido;
			}
			if (!this.favorecidoAnterior.equalsIgnoreCase(favorecido))
			{
				isDiferente = true;
				break;
			}
		}
		// Text that differs from the payee is treated as typed by the user and is no longer
		// overwritten automatically.
		if (!Funcoes.textoVazio(this.textDescricaoHistoricoUsuario.getText())
		    && !this.textDescricaoHistoricoUsuario.getText().equalsIgnoreCase(this.favorecidoAnterior))
		{
			this.isHistoricoUsuarioAutomatica = false;
		}
		if (Funcoes.textoVazio(this.textDescricaoHistoricoUsuario))
		{
			this.isHistoricoUsuarioAutomatica = true;
		}
		if ((!isDiferente)
		    && (Funcoes.textoVazio(this.textDescricaoHistoricoUsuario.getText()) || this.isHistoricoUsuarioAutomatica))
		{
			this.textDescricaoHistoricoUsuario.setText(this.favorecidoAnterior);
			this.isHistoricoUsuarioAutomatica = true;
		}
		else if (isDiferente && this.isHistoricoUsuarioAutomatica)
		{
			this.textDescricaoHistoricoUsuario.setText("");
			this.isHistoricoUsuarioAutomatica = true;
		}
	}

	public void cancelar()
	{
		// Funcoes.mensagem returning 0 is taken as confirmation. Any other answer keeps the data
		// and the state.
		if (Funcoes.mensagem(this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", 4) == 0)
		{
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	public void editar()
	{
		limparCampos();
		AbstractThreadBean bean = pesquisar();
		if (bean != null)
		{
			setStatus(3);
			controlaCampos();
			preencherCampos(bean);
			painelCentral.grabFocus();
		}
	}

	public void excluir()
	{
		// Kept in a field because the deferred Runnable below reads it and then clears it.
		this.beanDelete = pesquisar();
		if (this.beanDelete != null)
		{
			// Deferred so the record is shown in the fields before the confirmation dialog
			// appears.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					preencherCampos(beanDelete);
					if (Funcoes.mensagem(Baixa.this, "Deseja excluir o registro selecionado?", 4) == 0)
					{
						try
						{
							// Operation code 2 is passed together with the default branch and
							// getCopiaFiliais(). Errors are only shown to the user, not rethrown.
							service.gravaAutoCopiaSemCommit(beanDelete, 2, Variaveis.filialPadrao, getCopiaFiliais());
						} catch (Exception e)
						{
							ErrorLogger.mostraMensagem(Baixa.this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "Baixa:excluir");
						}
					}
					// Runs whether or not the user confirmed, so the form is always emptied.
					limparCampos();
					beanDelete = null;
				}
			});
		}
	}

	public void fechar()
	{
		// An idle form closes at once; in any other state it closes only after confirmation.
		if ((getStatus() == 1))
		{
			setVisible(false);
		}
		else if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0)
		{
			setVisible(false);
		}
	}

	public void novo()
	{
		limparCampos();
		setStatus(2);
		controlaCampos();
		// If the field cannot be edited, leftover text is cleared and not marked automatic.
		if (!this.textDescricaoHistoricoUsuario.isEnabled())
		{
			this.textDescricaoHistoricoUsuario.setText("");
			isHistoricoUsuarioAutomatica = false;
		}
		painelCentral.grabFocus();
		this.labelDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		// Due and competence dates start at today, and getBeanPreenchido copies them to every
		// payment line.
		this.dataVencimento = new Date();
		this.dataCompetencia = new Date();
		if (this.comboTipoRecPag.isFocusable())
		{
			this.comboTipoRecPag.grabFocus();
		}
		btnImprimir.setEnabled(false);
	}

	protected static void createDialogDetalhesObservacao(LancamentoBean pgto, int tipo)
	{
		new DialogDetalhesObservacao(pgto, tipo);
	}

	private int getStatus()
	{
		return this.status;
	}

	/**
	 * Habilita os campos em inclus\u00e3o ou altera\u00e7\u00e3o, desde que n\u00e3o haja opera\u00e7\u00f5es em execu\u00e7\u00e3o.
	 */
	protected void controlaCampos()
	{
		boolean habilitar = ((getStatus() == 3) || (getStatus() == 2));
		this.textTitulo.setEnabled(habilitar && !this.executandoOperacoes);
		this.buttonBuscaTitulo.setEnabled(habilitar && !this.executandoOperacoes);
		this.buttonDataBaixa.setEnabled(habilitar && !this.executandoOperacoes);
		this.textDescricaoContaCorrente.setEnabled(habilitar && !this.executandoOperacoes);
		this.textDescricaoHistorico.setEnabled(habilitar && !this.executandoOperacoes);
		// The receivable/payable type is locked once a title is added, so every title in one
		// settlement shares the type chosen first.
		this.comboTipoRecPag.setEnabled(habilitar && (this.modelTitulos.getRowCount() == 0) && !this.executandoOperacoes);
		this.textDescricaoHistoricoUsuario.setEnabled(habilitar && !this.executandoOperacoes);
		// Narrows the previous line: the field also needs a standard history that allows a
		// description.
		this.textDescricaoHistoricoUsuario.setEnabled(this.textDescricaoHistoricoUsuario.isEnabled() && getPodeDescreverHistoricoPadrao()
		    && !this.executandoOperacoes);
		controlaBotoesPagamentos(habilitar && !this.executandoOperacoes);
		controlaCamposPagamentos(habilitar && !this.executandoOperacoes);
		// The payment table stays disabled while a payment is being altered.
		this.tableFormasPagamento.setEnabled((this.pagamentoAlteracao == null) ? !this.executandoOperacoes : false);
		habilitaBotoes();
	}

	/**
	 * A selected payment line decides first; otherwise the history code typed for new lines is
	 * looked up. A failed lookup, a null flag or no history all give false.
	 */
	private boolean getPodeDescreverHistoricoPadrao()
	{
		// se tem historico padrao e permite descrever, habilita
		if ((tableFormasPagamento.getSelectedRowCount() > 0) && (tableFormasPagamento.getSelectedRow() != -1))
		{
			int row = tableFormasPagamento.getSelectedRow();
			LancamentoBean aux = (LancamentoBean) this.modelFormasPagamento.getValueAt(row, 4);
			if ((aux != null) && (aux.getHistoricoPadrao() != null) && (aux.getHistoricoPadrao().getPermiteDescrever() != null))
			{
				return aux.getHistoricoPadrao().getPermiteDescrever().booleanValue();
			}
		}
		// Sem lan\u00e7amento selecionado, usa o historico padrao escolhido para novos lan\u00e7amentos
		if (!Funcoes.textoVazio(this.textCodigoHistorico.getText()))
		{
			HistoricoPadraoVO auxHist;
			try
			{
				auxHist = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(Variaveis.filialPadrao, this.textCodigoHistorico.getText());
			} catch (Exception e)
			{
				return false;
			}
			if ((auxHist != null) && (auxHist.getPermiteDescrever() != null))
			{
				return auxHist.getPermiteDescrever().booleanValue();
			}
		}
		return false;
	}

	private void controlaCamposPagamentos(boolean habilitar)
	{
		if (!this.bloqueiaAlteracoes)
		{
			this.textCodigoContaCorrente.setEnabled(habilitar);
			this.textCodigoHistorico.setEnabled(habilitar);
			this.comboTipoPagamento.setEnabled(habilitar);
			this.textValor.setEnabled(habilitar);
			this.buttonAdicionaFormaPagamento.setEnabled(habilitar);
			this.buttonBuscaContaCorrente.setEnabled(habilitar);
			this.buttonBuscaHistorico.setEnabled(habilitar);
		}
		else
		{
			this.textCodigoContaCorrente.setEnabled(false);
			this.textCodigoHistorico.setEnabled(false);
			this.comboTipoPagamento.setEnabled(false);
			this.textValor.setEnabled(false);
			this.buttonAdicionaFormaPagamento.setEnabled(false);
			this.buttonBuscaContaCorrente.setEnabled(false);
			this.buttonBuscaHistorico.setEnabled(false);
		}
	}

	protected void controlaBotoesPagamentos(boolean habilitar)
	{
		// Only the observation and detail buttons depend on the selected line. Types not listed
		// below leave the detail button hidden, and H, T, A and P all share the cheque details.
		if (habilitar && !this.bloqueiaAlteracoes)
		{
			if ((tableFormasPagamento.getSelectedRowCount() > 0) && (tableFormasPagamento.getSelectedRow() != -1))
			{
				int row = tableFormasPagamento.getSelectedRow();
				LancamentoBean aux = (LancamentoBean) this.modelFormasPagamento.getValueAt(row, 4);
				String tipoAux = aux.getTipoPagamento();
				this.buttonObservacao.setEnabled(true);
				this.buttonDetalheFormaPgto.setVisible(false);
				if (tipoAux.equals("Z"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Aut. D\u00e9bito");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("I"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Cart\u00e3o de D\u00e9bito");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("O"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Cart\u00e3o de Cr\u00e9dito");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("H") || tipoAux.equals("T") || tipoAux.equals("A") || tipoAux.equals("P"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Cheque");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("W"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Transfer\u00eancia Banc\u00e1ria");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("Y"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Pix");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
			}
			else
			{
				this.buttonObservacao.setEnabled(false);
				this.buttonDetalheFormaPgto.setVisible(false);
			}
		}
		else
		{
			this.buttonObservacao.setEnabled(false);
			this.buttonDetalheFormaPgto.setVisible(false);
		}
	}

	/**
	 * Stores the date and overwrites it on every payment line in the table.
	 */
	private void setDataVencimento(Date dataVencimento)
	{
		this.dataVencimento = dataVencimento;
		for (int i = 0; i < this.modelFormasPagamento.getRowCount(); i++)
		{
			((LancamentoBean) this.modelFormasPagamento.getValueAt(i, 4)).setDataVencimento(dataVencimento);
		}
	}

	private void setDataCompetencia(Date dataCompetencia)
	{
		this.dataCompetencia = dataCompetencia;
		for (int i = 0; i < this.modelFormasPagamento.getRowCount(); i++)
		{
			((LancamentoBean) this.modelFormasPagamento.getValueAt(i, 4)).setDataCompetencia(dataCompetencia);
		}
	}

	/**
	 * Builds a new BaixaBean from the screen with situacao "Q" and no cancellation data. tipo is
	 * "C" for Receber and "D" for Pagar.
	 */
	protected AbstractThreadBean getBeanPreenchido()
	{
		FilialVO filial = new FilialVO();
		// filialPadrao must be numeric text, otherwise parseInt throws NumberFormatException.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		// The settlement keeps the day shown in the label joined with the current clock time. The
		// two are formatted as dd/MM/yyyy HH:mm:ss and parsed back into one Date.
		Date data = (Funcoes.textoVazio(this.labelDataBaixa.getText())) ? null : Funcoes.stringToDate(this.labelDataBaixa.getText());
		String hora = Funcoes.formataData("HH:mm:ss", new Date());
		hora = Funcoes.formataData("dd/MM/yyyy", data) + " " + hora;
		Date dataHora = Funcoes.stringToDate("dd/MM/yyyy HH:mm:ss", hora);

		BaixaBean bxa = new BaixaBean();
		bxa.setFilial(filial);
		bxa.setDataHora(dataHora);
		bxa.setQuantidadeTitulos(new Integer(this.modelTitulos.getRowCount()));
		// Each amount label counts as 0 when empty; otherwise its text passes through limpaDecimal
		// before Double.valueOf.
		bxa.setValorTotal(Funcoes.textoVazio(this.lblVlrTotal.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrTotal
		    .getText())));
		bxa.setValorJuros(Funcoes.textoVazio(this.lblVlrJuro.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrJuro
		    .getText())));
		bxa.setValorAcrescimo(Funcoes.textoVazio(this.lblVlrAcrescimo.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrAcrescimo
		    .getText())));
		bxa.setValorDescontos(Funcoes.textoVazio(this.lblVlrDesconto.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrDesconto
		    .getText())));
		bxa.setValorTaxas(Funcoes.textoVazio(this.lblVlrTaxa.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrTaxa
		    .getText())));
		bxa.setValorMultas(Funcoes.textoVazio(this.lblVlrMulta.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrMulta
		    .getText())));
		bxa.setUsuario(usuario);
		bxa.setUsuarioCancelado(null);
		bxa.setSituacao("Q");
		bxa.setDataCancelado(null);
		bxa.setIrrfValor(Funcoes.textoVazio(this.lblVlrIrrf.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIrrf.getText())));
		bxa.setIssValor(Funcoes.textoVazio(this.lblVlrIss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIss.getText())));
		bxa.setPisValor(Funcoes.textoVazio(this.lblVlrPis.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrPis.getText())));
		bxa.setCsllValor(Funcoes.textoVazio(this.lblVlrCsll.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCsll.getText())));
		bxa.setCofinsValor(Funcoes.textoVazio(this.lblVlrCofins.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCofins.getText())));
		bxa.setInssValor(Funcoes.textoVazio(this.lblVlrInss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrInss.getText())));

		bxa.setIrrfRetidoValor(Funcoes.textoVazio(this.lblVlrIrrfRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIrrfRetido
		    .getText())));
		bxa.setIssRetidoValor(Funcoes.textoVazio(this.lblVlrIssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIssRetido
		    .getText())));
		bxa.setPisRetidoValor(Funcoes.textoVazio(this.lblVlrPisRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrPisRetido
		    .getText())));
		bxa.setCofinsRetidoValor(Funcoes.textoVazio(this.lblVlrCofinsRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCofinsRetido
		    .getText())));
		bxa.setCsllRetidoValor(Funcoes.textoVazio(this.lblVlrCsllRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCsllRetido
		    .getText())));
		bxa.setInssRetidoValor(Funcoes.textoVazio(this.lblVlrInssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrInssRetido
		    .getText())));

		if (this.comboTipoRecPag.getSelectedItem().equals("Receber"))
		{
			bxa.setTipo("C");
		}
		else
		{
			bxa.setTipo("D");
		}

		// Re-applies the stored dates so every payment line carries them before the lines are
		// collected.
		setDataVencimento(this.dataVencimento);
		setDataCompetencia(this.dataCompetencia);

		// Preenchendo a lista com os títulos a serem baixados.
		ArrayList<ReceberPagarBean> listaRecPag = new ArrayList<ReceberPagarBean>();
		for (int i = 0; i < this.modelTitulos.getRowCount(); i++)
		{
			listaRecPag.add((ReceberPagarBean) this.modelTitulos.getValueAt(i, 6));
		}
		// The set drops a title equal to one already added, while quantidadeTitulos above counts
		// table rows.
		bxa.setTitulos(new HashSet<ReceberPagarBean>(listaRecPag));

		// Preenchendo a lista de lançamentos na tabela (histórico e transações)
		ArrayList<LancamentoBean> listaLancto = new ArrayList<LancamentoBean>();
		for (int i = 0; i < this.modelFormasPagamento.getRowCount(); i++)
		{
			listaLancto.add((LancamentoBean) this.modelFormasPagamento.getValueAt(i, 4));
		}
		bxa.setFormasPagamento(new HashSet<LancamentoBean>(listaLancto));

		return bxa;
	}

	/**
	 * No copies to other branches: this null is passed to gravaAutoCopiaSemCommit, and subclasses
	 * may override it.
	 */
	protected String getCopiaFiliais()
	{
		return null;
	}
}
