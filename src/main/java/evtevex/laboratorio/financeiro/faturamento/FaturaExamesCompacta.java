/*
 * Shows one insurer's prepared requisitions in a single table with a grand-total row kept as the
 * last row, inside a window supplied by the caller. The constructor hides the superclass controls
 * that don't apply here and routes Cancel, Save and Close to this class's actionPerformed. It
 * fills the table model from the list, tracking the earliest and latest billing dates, then
 * appends the total row. Selecting an exam recalculates that total row in place through
 * getLinhaTotalGeral. A successful save marks the exams chosen for billing as billed and exposes
 * the same list through getRetorno.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.TelaLocalizar;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.Calculos;
import evtevex.laboratorio.util.faturamento.EditorDadosFaturamento;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.laboratorio.util.faturamento.SelecaoListener;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
class FaturaExamesCompacta extends FaturaExames {

	private JTable tabela = null;

	private LinhasTabela modeloTabela = null;

	private JScrollPane scroll = null;

	private Window owner = null;

	private JMenuItem itemVencimentoFatura = new JMenuItem("Alterar o vencimento da fatura");

	private ArrayList<DadosFaturamento> dados = null;

	private ConvenioVO convenio = null;

	/**
	 * Stays null until setRetorno runs after a successful save, and is reset to null when the user
	 * discards; when set it is the same list object as dados.
	 */
	private ArrayList<DadosFaturamento> retorno = null;

	/**
	 * Read once when the instance is built and handed to both the renderer and the editor, so a
	 * permission change while the window is open has no effect.
	 */
	private boolean acessoAlterarTodosCamposEletronico = Acesso.getAcesso(Long.parseLong("0600200115"));

	public FaturaExamesCompacta(Window owner, ArrayList<DadosFaturamento> dados, Date vencimento, ConvenioVO convenio)
			throws Exception
	{
		super();
		// Both checks run before any field is assigned, so a failed construction leaves nothing
		// half set up.
		if(dados == null || convenio == null)
		{
			throw new Exception("Sem dados para construir o faturamento.");
		}
		if(vencimento == null)
		{
			throw new Exception("A data de vencimento da fatura não foi informada.");
		}
		this.owner = owner;
		this.dados = dados;
		this.convenio = convenio;

		// Must be set before the total row is built, because getLinhaTotalGeral copies
		// dataVencimento into a new total row.
		dataVencimento = vencimento;

		panelEsquerdo.setVisible(false);
		itemFiltrarConvenio.setVisible(false);
		buttonNovo.setVisible(false);
		itemDataFatura.setVisible(false);
		menu.add(itemVencimentoFatura);
		itemVencimentoFatura.addActionListener(this);

		// Limpa os action listeners do botão Cancelar para ficar 
		//somente o adicionado abaixo.
		ActionListener[] listeners = buttonCancelar.getActionListeners();
		// Removing every listener gives each click one dispatch; the superclass handling still
		// runs through the super.actionPerformed call at the start of actionPerformed.
		for(int i = 0; i < listeners.length; i++)
		{
			buttonCancelar.removeActionListener(listeners[i]);
		}
		buttonCancelar.addActionListener(this);
		// Limpa os action listeners do botão Salvar para ficar 
		//somente o adicionado abaixo.
		listeners = buttonSalvar.getActionListeners();
		for(int i = 0; i < listeners.length; i++)
		{
			buttonSalvar.removeActionListener(listeners[i]);
		}
		buttonSalvar.addActionListener(this);
		// Limpa os action listeners do botão Fechar para ficar 
		//somente o adicionado abaixo.
		listeners = buttonFechar.getActionListeners();
		for(int i = 0; i < listeners.length; i++)
		{
			buttonFechar.removeActionListener(listeners[i]);
		}
		buttonFechar.addActionListener(this);

		tabela = new JTable();
		modeloTabela = new LinhasTabela();
		tabela.setModel(modeloTabela);
		scroll = new JScrollPane(tabela);
		// Single selection matters because the key handler and the selection listener both act on
		// getSelectedRow.
		tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tabela.setShowGrid(false);
		StringBuilder buf = new StringBuilder();
		buf.append("<html>Ctrl + I - informações da requisição<br>");
		buf.append("F2 - localizar requisição</html>");
		tabela.setToolTipText(buf.toString());
		// The renderer and the editor are two separate instances; the selection listener below is
		// attached only to the editor, and saving hides the checkboxes on both.
		tabela.setDefaultRenderer(Object.class, new EditorDadosFaturamento(tabela, true, convenio.getOrdemFatura(), acessoAlterarTodosCamposEletronico));
		tabela.setDefaultEditor(Object.class, new EditorDadosFaturamento(tabela, true, convenio.getOrdemFatura(), acessoAlterarTodosCamposEletronico));
		tabela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				// Every shortcut works on the editor of column 0 in the selected row, so nothing
				// happens while no row is selected.
				if(tabela.getSelectedRow() >= 0)
				{
					EditorDadosFaturamento editor = (EditorDadosFaturamento)tabela.getCellEditor(tabela.getSelectedRow(), 0);
					// doClick fires the checkbox's own listeners, so pressing Space behaves
					// exactly like a mouse click, including the total recalculation.
					if(e.getKeyCode() == KeyEvent.VK_SPACE)
					{
						JCheckBox check = editor.getCheckBoxRequisicao();
						if(check != null)
						{
							check.doClick();
						}
					}
					else if(e.getKeyCode() == KeyEvent.VK_LEFT)
					{
						editor.recolher();
						//Repinta a tabela para mostrar a linha expandida/recolhida.
						FuncoesGerais.repaintTabela(panelDireitoExames, tabela.getSelectedRow());
					}
					else if(e.getKeyCode() == KeyEvent.VK_RIGHT)
					{
						editor.expandir();
						//Repinta a tabela para mostrar a linha expandida/recolhida.
						FuncoesGerais.repaintTabela(panelDireitoExames, tabela.getSelectedRow());
					}
					else if(e.getKeyCode() == KeyEvent.VK_F2)
					{
						// The cast requires the owner to be a Dialog; any other window type makes
						// F2 throw here.
						TelaLocalizar localizar = new TelaLocalizar((Dialog)owner);
						localizar.adicionaCampo("Requisição", "Paciente", "Matrícula", "Titular");
						localizar.setVisible(true);
						if(localizar.isOK())
						{
							int campo = localizar.getPosicaoCampo();
							int linha = -1;
							// Only the requisition field is zero-padded, for example "123" becomes
							// "00000123", which Integer.parseInt still reads as 123 in the
							// comparison below.
							String buscar = (campo == 0 ? Funcoes.preencheZero(localizar.getTexto(), 8) : localizar.getTexto());
							for(int i = 0; i < tabela.getRowCount(); i++)
							{
								// The instanceof check skips the total row, whose column 0 holds a
								// DadosTotalGeral.
								if(tabela.getValueAt(i, 0) instanceof DadosFaturamento)
								{
									DadosFaturamento dados = ((DadosFaturamento)tabela.getValueAt(i, 0));
									// Requisition is matched by number, patient by
									// case-insensitive name prefix, and matrícula and titular by
									// case-insensitive equality. The scan runs top to bottom and
									// stops at the first match.
									if(campo == 0 && Funcoes.isNumeric(buscar) && dados.getRequisicao() == Integer.parseInt(buscar))
									{
										linha = i;
										break;//Como só tem uma requisição, pode dar break.
									}
									else if(campo == 1 && dados.getNomePaciente().toUpperCase().startsWith(buscar.toUpperCase()))
									{
										linha = i;
										break;
									}
									else if(campo == 2 && buscar.equalsIgnoreCase(dados.getMatricula()))
									{
										linha = i;
										break;
									}
									else if(campo == 3 && buscar.equalsIgnoreCase(dados.getNomeTitular()))
									{
										linha = i;
										break;
									}
								}
							}
							// When nothing matches, the current selection and scroll position stay
							// as they were.
							if(linha > -1)
							{
								tabela.setRowSelectionInterval(linha, linha);
								tabela.scrollRectToVisible(tabela.getCellRect(linha, 0, false));
							}
						}
					}
					else if((e.getKeyCode() == KeyEvent.VK_I && e.isControlDown()) && tabela.getSelectedRow() > -1)
					{
						// The owner must be a Laboratorio here and also a Dialog for the cast in
						// the next statement.
						if(tabela.getValueAt(tabela.getSelectedRow(), 0) instanceof DadosFaturamento && owner instanceof Laboratorio)
						{
							//Pega o glass pane da janela pai para passar para o dialog e o devolve à janela pai ao final.
							GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem)((Laboratorio)owner).getRootPane().getGlassPane();
							InfoRequisicao info = new InfoRequisicao((Dialog)owner, glassPaneMensagem);
							DadosFaturamento dados = ((DadosFaturamento)tabela.getValueAt(tabela.getSelectedRow(), 0));
							info.setRequisicao(String.valueOf(dados.getCodigoFilial()), dados.getRequisicao());
							info.setVisible(true);
							((Laboratorio)owner).getRootPane().setGlassPane(glassPaneMensagem);
						}
					}
				}
			}
		});

		((EditorDadosFaturamento)tabela.getDefaultEditor(Object.class)).addSelecaoListener(new SelecaoListener() {
			//Quando seleciona um exame, recalcula e repinta a linha de Total.
			public void selecionado()
			{
				try
				{
					// The existing total object is passed back in, so its bonus, adicional and
					// cobrança values survive and only the counts and sums are refreshed.
					if(modeloTabela.getValueAt(tabela.getSelectedRow(), 0) instanceof DadosFaturamento)
					{
						DadosTotalGeral dadosTotalGeral = (DadosTotalGeral)modeloTabela.getValueAt(modeloTabela.getRowCount() - 1, 0);
						getLinhaTotalGeral(dadosTotalGeral);
						FuncoesGerais.repaintTabela(panelDireitoExames);
					}
				}
				catch(Exception ex)
				{
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BuscaRequisicoes");
				}
			}
		});

		tabela.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Any selection that lands on the last row, the total, is cleared at once, so the
				// total row can't be selected.
				if(tabela.getSelectedRow() == tabela.getRowCount() - 1)
				{
					tabela.getSelectionModel().clearSelection();
				}
			}
		});

		codigoConvenio = convenio.getCodigo().toString();

		// The billing period spans the minimum and maximum requisition dates; for example, dates
		// of the 3rd, 1st and 5th give dataInicio the 1st and dataFim the 5th.
		for(int i = 0; i < dados.size(); i++)
		{
			modeloTabela.adicionaLinha(dados.get(i));
			DadosFaturamento requisicao = dados.get(i);
			Date data = requisicao.getDataFaturaRequisicao();
			if(dataInicio == null || data.compareTo(dataInicio) < 0)
			{
				dataInicio = data;
			}
			if(dataFim == null || data.compareTo(dataFim) > 0)
			{
				dataFim = data;
			}
		}

		// Adiciona o linha total geral.
		DadosTotalGeral linhaTotal = this.getLinhaTotalGeral(null);
		modeloTabela.adicionaLinha(linhaTotal);
		tabela.getSelectionModel().removeIndexInterval(modeloTabela.getRowCount() - 1, modeloTabela.getRowCount() - 1);

		// The table is attached to panelDireitoExames only in a later event, so code running right
		// after the constructor sees the panel without the scroll pane.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				FuncoesGerais.repaintTabela(tabela);
				panelDireitoExames.setLayout(new BorderLayout());
				panelDireitoExames.add(scroll, BorderLayout.CENTER);
				panelDireitoExames.revalidate();
				status = 2;
				controlaCampos();
			}
		});
	}

	/**
	 * Recalculates each requisition with Calculos.calculaTotalRequisicao before adding its CH,
	 * exam and material values. An exam counts only when getFaturar is true, and a requisition
	 * counts only if it has at least one such exam.
	 */
	private DadosTotalGeral getLinhaTotalGeral(DadosTotalGeral linhaTotal)
	{
		int qtdeRequisicoes = 0;
		int qtdeExames = 0;
		BigDecimal totalExamesCH = BigDecimal.ZERO;
		BigDecimal totalExames = BigDecimal.ZERO;
		BigDecimal totalMateriais = BigDecimal.ZERO;

		for(int i = 0; i < dados.size(); i++)
		{
			Calculos.calculaTotalRequisicao(dados.get(i));

			DadosFaturamento aux = dados.get(i);
			totalExamesCH = totalExamesCH.add(aux.getValorTotalCH());
			totalExames = totalExames.add(aux.getValorTotalExames());
			totalMateriais = totalMateriais.add(aux.getValorTotalMateriais());
			int qtdeExamesAux = 0;
			for(int j = 0; j < dados.get(i).getExamesCount(); j++)
			{
				DadosExameFaturamento auxExame = dados.get(i).getExame(j);
				if(auxExame.getFaturar())
				{
					qtdeExamesAux++;
				}
			}
			if(qtdeExamesAux > 0)
			{
				qtdeRequisicoes++;
			}
			qtdeExames += qtdeExamesAux;
		}
		// Defaults are set only for a new row; an existing row keeps its vencimento, bonus,
		// adicional and cobrança.
		if(linhaTotal == null)
		{
			linhaTotal = new DadosTotalGeral();
			linhaTotal.setVencimento(dataVencimento);
			linhaTotal.setDescricaoAcrescimo(null);
			linhaTotal.setDescricaoDesconto(null);
			linhaTotal.setCodigoFatura(null);
			linhaTotal.setMensagem(null);
			linhaTotal.setAdicional(BigDecimal.ZERO);
			linhaTotal.setCobranca(BigDecimal.ZERO);
			linhaTotal.setPercentualBonus(BigDecimal.ZERO);
			linhaTotal.setPercentualAcrescimo(BigDecimal.ZERO);
			linhaTotal.setCodigoConvenio(convenio.getCodigo());
		}
		linhaTotal.setQtdeRequisicoes(qtdeRequisicoes);
		linhaTotal.setQtdeExames(qtdeExames);
		linhaTotal.setTotalExamesCH(totalExamesCH);
		linhaTotal.setTotalExames(totalExames);
		linhaTotal.setTotalMateriais(totalMateriais);
		BigDecimal total = totalExames.add(totalMateriais);
		// The total is the sum minus the bonus percentage, rounded to 4 places, plus adicional and
		// cobrança; for example, exams 200, materials 50, bonus 10 and cobrança 5 give 250 −
		// 25.0000 + 0 + 5 = 230.0000.
		linhaTotal.setTotal(total.subtract(total.multiply(linhaTotal.getPercentualBonus()).divide(new BigDecimal("100"), 4, ParametrosGerais.getArredondamentoPrecoExame())).add(
				linhaTotal.getAdicional()).add(linhaTotal.getCobranca()));
		return linhaTotal;
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if(e.getSource() == buttonCancelar)
		{
			// Only YES_OPTION closes; retorno becomes null so getRetorno reports nothing billed.
			if(Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
			{
				retorno = null;
				owner.setVisible(false);
			}
		}
		else if(e.getSource() == buttonSalvar)
		{
			// If salvar reports failure, the method returns with the table, the checkboxes and
			// retorno unchanged.
			faturaSalva = salvar();
			if(!faturaSalva)
			{
				return;
			}
			((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
			((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
			FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
			FuncoesGerais.repaintTabela(panelDireitoExames);
			setRetorno();
			controlaCampos();
		}
		else if(e.getSource() == buttonFechar)
		{
			// After a save, setRetorno runs again; it only sets flags that are already true, so
			// repeating it changes nothing.
			if(faturaSalva)
			{
				owner.setVisible(false);
				setRetorno();
			}
			else
			{
				if(Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
				{
					retorno = null;
					owner.setVisible(false);
				}
			}
		}
		else if(e.getSource() == itemVencimentoFatura)
		{
			DialogVencimentoFatura dialog = new DialogVencimentoFatura(owner, dataVencimento);
			ScreenUtil.centralizar(dialog);
			dialog.setVisible(true);
			dataVencimento = dialog.getVencimento();
		}
	}

	/**
	 * Marks every exam with getFaturar true as billed. Because retorno is the caller's own list,
	 * the caller sees these flags directly.
	 */
	private void setRetorno()
	{
		for(int i = 0; i < dados.size(); i++)
		{
			DadosFaturamento requisicao = dados.get(i);
			if(requisicao != null)
			{
				for(int j = 0; j < requisicao.getExamesCount(); j++)
				{
					DadosExameFaturamento exame = requisicao.getExame(j);
					if(exame != null && exame.getFaturar())
					{
						exame.setFaturado(true);
					}
				}
			}
		}
		retorno = dados;
	}

	/**
	 * Returns null if the user discarded the data or closed without a successful save.
	 */
	public ArrayList<DadosFaturamento> getRetorno()
	{
		return retorno;
	}

	public ConvenioVO getConvenio()
	{
		return convenio;
	}

}
