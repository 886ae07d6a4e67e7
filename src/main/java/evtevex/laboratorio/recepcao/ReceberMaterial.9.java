package evtevex.laboratorio.recepcao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.DataColeta;
import evtevex.laboratorio.recepcao.util.DialogoDataColeta;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.Date;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener
{
	/**
	 * Panel referente a entrega de resultado do exame
	 */
	private JPanel panelEntrega = new JPanel(null);

	private JTable tableExame = new JTable();
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Coleta", "Entrega", "Sit"});
	
	private JLabel labelVUsuario = new JLabel();
	private JLabel labelVDataHora = new JLabel();
	
	private TTextField txtCodRequisicao = new TTextField(12, 1);
	private JLabel labelVConvenio = new JLabel();
	private JLabel labelVMedico = new JLabel();
	private TTextField txtDataPrevista = new TTextField(10, 4);
	private TTextField txtHoraPrevista = new TTextField(5, 6);
	private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");
	private JButton buttonBuscaDataPrevista = new JButton("");
	private JButton buttonDataColeta = new JButton("Data Coleta");
	private JMenuItem itemResponder = new JMenuItem("Responder");

	private ButtonGroup groupSituacoes = new ButtonGroup();
	private JRadioButton buttonRecoleta = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("R"), '\0', null, null, null);
	private JRadioButton buttonFaltaMaterial = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("F"), 'l', null, null, null);
	private JRadioButton buttonAColetar = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("T"), 'o', null, null, null);
	private JRadioButton buttonReceber = ComponenteFactory.novoJRadioButton("Receber", 'b', null, null, null);
	
	private JTable tableMultiguia = new JTable();
	private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código", "Data"}, new int[]{60, 0}, tableMultiguia);

	/**
	 * Set to true only when multiguias are accepted. gravaInformacaoRequisicao writes back only
	 * while it is true.
	 */
	private boolean isExibirMultiguia = false;
	private int status = 1;		// determina se o status do formulário (inserir, alterar ou visualizar)
	private Caixa caixa = new Caixa(this);
	private DadosConvenios convenio;
	private Caixa registroCaixa[];
	
	/**
	 * Controls whether "A Coletar" can be chosen for exams in situation "T".
	 */
	boolean parametroAColetar = false;
	private boolean isDataEntregaManual = false;
	
	private String codigoDestino = ""; // seta o destino da requisição (usa na tabela para calcular a data prevista de entrega)
	
	private void selecionaRegistro(String codigo)
	{
		int linha = modeloMultiguia.localizar(0, codigo);
		if (linha >= 0)
		{
			tableMultiguia.setRowSelectionInterval(linha, linha);
		}
	}
	
	private void gravaInformacaoRequisicao()
	{
		int linhaSelecionada = tableMultiguia.getSelectedRow(); 
		if (isExibirMultiguia && linhaSelecionada>=0)
		{
			// Columns 5 to 8 store the delivery date, time, notice flag and manual-date flag per
			// requisition; carregarRequisicao reads them back from the same columns.
			modeloMultiguia.setValueAt(txtDataPrevista.getText().trim(), linhaSelecionada, 5);
			modeloMultiguia.setValueAt(txtHoraPrevista.getText().trim(), linhaSelecionada, 6);
			modeloMultiguia.setValueAt(checkAvisar.isSelected(), linhaSelecionada, 7);
			modeloMultiguia.setValueAt(isDataEntregaManual, linhaSelecionada, 8);
			
			// Column 2 of each multiguia row holds that requisition's own exam grid. It is cleared
			// and refilled from the visible grid, so edits made on screen survive switching to
			// another requisition.
			ModeloGridTable modeloExameRequisicao = (ModeloGridTable) modeloMultiguia.getValueAt(linhaSelecionada, 2);
			modeloExameRequisicao.clear();
			for (int linha=0; linha<modeloExame.getRowCount(); linha++)
			{
				modeloExameRequisicao.addLine(modeloExame.getLineValue(linha));
			}			
		}
	}
	
	private void carregarRequisicao(boolean carregarCaixa, int linhaSelecionada)
	{
		// -1 means no row is selected, and nothing is loaded.
		if (linhaSelecionada>-1)
		{
			String codigoRequisicao = (String) modeloMultiguia.getValueAt(linhaSelecionada, 0);
			String descricaoConvenio = (String)	modeloMultiguia.getValueAt(linhaSelecionada, 3);
			String nomeMedico = (String) modeloMultiguia.getValueAt(linhaSelecionada, 4);					
			String dataPrevista = (String) modeloMultiguia.getValueAt(linhaSelecionada, 5);
			String horaPrevista = (String) modeloMultiguia.getValueAt(linhaSelecionada, 6);
			boolean avisarPaciente = ((Boolean) modeloMultiguia.getValueAt(linhaSelecionada, 7)).booleanValue();
			boolean entregaManual = ((Boolean) modeloMultiguia.getValueAt(linhaSelecionada, 8)).booleanValue(); 

			// The form is reloaded only for a different requisition, or when the agreement label
			// is still empty. Reselecting the current row keeps unsaved edits in the grid.
			if (!txtCodRequisicao.getText().trim().equals(codigoRequisicao) || labelVConvenio.getText().trim().isEmpty())
			{
				modeloExame.clear();
				txtCodRequisicao.setText(codigoRequisicao);
				labelVConvenio.setText(descricaoConvenio);
				labelVMedico.setText(nomeMedico);
				txtDataPrevista.setText(dataPrevista);
				txtHoraPrevista.setText(horaPrevista);
				checkAvisar.setSelected(avisarPaciente);
				isDataEntregaManual = entregaManual;

				ModeloGridTable modeloGridTable = null;
				modeloGridTable = (ModeloGridTable) modeloMultiguia.getValueAt(linhaSelecionada, 2);
				if (!Funcoes.objectIsNull(modeloGridTable))
				{
					for (int linha=0; linha<modeloGridTable.getRowCount(); linha++)
					{
						modeloExame.addLine(modeloGridTable.getLineValue(linha));	
					}
					tableExame.repaint();
					// The first row is selected before habilitaDesabilitaDataColeta runs, because
					// that method reads the selected row.
					tableExame.setRowSelectionInterval(0, 0);
					habilitaDesabilitaDataColeta();
				}
				controlaCampos(false, false);
				try
				{
					if (carregarCaixa)
					{
						carregarInformacoesRequisicao(codigoRequisicao, getSqlRequisicao(codigoRequisicao), carregarCaixa, false);
					}
				}
				catch (Exception e)
				{
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ReceberMaterial (carregarRequisicao())"); 
				}
			}
		}
	}
		
	private void mostraDadosRequisicao(String codigo)
	{
		if (codigo!=null && !Funcoes.textoVazio(codigo))
		{
			try
			{
				String[] codigoRequisicoes = {codigo};

				String mensagemGuia = RecepcaoUtil.mensagemMultiGuias(getCodigoFilial(), codigo);
				if (!Funcoes.textoVazio(mensagemGuia))
				{
					mensagemGuia = new StringBuilder(mensagemGuia).append("\nDeseja adicionar multiguias?").toString(); 
					// Only a return of 0 adds the other guides; any other answer loads just the
					// typed code.
					if (Funcoes.mensagem(this, mensagemGuia.toString(), 4)==0)
					{
						isExibirMultiguia = true;
						posicionaComponentes();
						Integer[] auxRequisicoes = RecepcaoUtil.verificaMultiGuias(getCodigoFilial(), codigo);
						for (int cod : auxRequisicoes)
						{
							// The typed code stays first and the other guides are appended in the
							// order verificaMultiGuias returns them.
							codigoRequisicoes = ArraysUtil.concatenar(codigoRequisicoes, new String[]{String.valueOf(cod)});						
						}
						// The array is sized once, on the first multiguia load, to the count of
						// codes found then; later loads keep the existing array.
						if (registroCaixa==null)
						{
							registroCaixa = new Caixa[codigoRequisicoes.length];
						}
					}
				}
				
				for (String codigoRequisicao : codigoRequisicoes)
				{
					// Exams are loaded separately only when carregarInformacoesRequisicao returns
					// false.
					if (!carregarInformacoesRequisicao(codigoRequisicao, getSqlRequisicao(codigoRequisicao), false, true))
					{
						carregarExame(codigoRequisicao, getSqlExame(codigoRequisicao));
					}
				}
				// Highlights the typed code's row among the guides. Nothing happens if it is not
				// listed.
				selecionaRegistro(codigo);
			}
			catch (Exception sqlex)
			{
				String err = sqlex.getMessage();
				ErrorLogger.mostraMensagem(this, err, sqlex.getStackTrace(), "ReceberMaterial (1402)");
			}

			// These run even after a load failure, so the fields reflect whatever was loaded.
			verificaMaiorEntrega(false, false);
			controlaCampos(status==1, false);
		}
		else
		{
			// A null or blank code clears the field and returns focus to it.
			txtCodRequisicao.clear();
			txtCodRequisicao.grabFocus();
		}
	}
	
	// mostra informações do exame selecionado
	private void mostraInfoExame()
	{
		if (tableExame.getSelectedRow() < 0 )
		{
			return;
		}
		int linha = tableExame.getSelectedRow();
		
		labelVUsuario.setText((String)modeloExame.getValueAt(linha, 7)) ;
		
		Date data  = null;

		if( modeloExame.getValueAt(linha,3) != null)
			data = (Date)modeloExame.getValueAt(linha,3);
		
		// A null situation is treated as empty, which selects Receber.
		String situacao = modeloExame.getValueAt(linha, 5)==null?"":modeloExame.getValueAt(linha, 5).toString();		
		
		atualizaSituacaoExame(data, situacao);

		DadosExames dados = (DadosExames)modeloExame.getValueAt(tableExame.getSelectedRow(), 6);  
		// A notification stored in column 24 takes precedence; otherwise the exam's own
		// notification body is used.
		String notificacao = null != modeloExame.getValueAt(linha,  24) ? modeloExame.getValueAt(linha,  24).toString() : "";
		

		if (Funcoes.textoVazio(notificacao))
		{
			notificacao = dados.getNotificacaoCorpo();
		}
		habilitaNotificacao(notificacao);
		
		String pergunta = modeloExame.getValueAt(tableExame.getSelectedRow(), 9) != null ? modeloExame.getValueAt(tableExame.getSelectedRow(), 9).toString() : "";
		habilitaResposta(pergunta, dados);
	}
	
	@Override
	public void valorEstornado(double valor)
	{
	}

	@Override
	public void repasseEstornado(DadosConvenios convenio)
	{
		BigDecimal totalExames = new BigDecimal(0);
		BigDecimal totalMateriais = new BigDecimal(0);
		
		for (int i = 0; i < modeloExame.getRowCount(); i++)
		{
			if (modeloExame.getValueAt(i, 6) instanceof DadosExames)
			{
				DadosExames e = (DadosExames) modeloExame.getValueAt(i, 6);
				totalExames = totalExames.add(e.getValorExame());
				totalMateriais = totalMateriais.add(e.getValorMaterial());
			}
		}
		
		// Caso o convênio cobre exame, aplica o valor mínimo da requisição quando maior que o total dos exames
		if((convenio != null) && (convenio.getCobraExame()) && (convenio.getValorMinimoRequisicao() > 0) && 
				(totalExames.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0))
		{
			caixa.setValorExames(convenio.getValorMinimoRequisicao());
		}
		else
		{
			caixa.setValorExames(totalExames.doubleValue());
		}
		caixa.setValorMateriais(totalMateriais.doubleValue());
		
		// Every row gets the column 10 flag, the same flag alterarGridExame sets on changed rows.
		for (int i = 0; i < modeloExame.getRowCount(); i++)
		{
			modeloExame.setValueAt(new Boolean(true), i, 10);
		}
	}
	
	private void atualizaSituacaoExame(Date data, String situacao)
	{
		if (data!=null)
		{
			labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", data));
		}
		else
		{
			labelVDataHora.setText("");
		}
		
		controlaSituacoes(true);
		
		if (situacao.equals("T"))
		{
			if(!buttonAColetar.isVisible())
				buttonAColetar.setVisible(true);
			
			// The button stays selected even when parametroAColetar leaves it disabled.
			buttonAColetar.setEnabled(parametroAColetar);
			buttonAColetar.setSelected(true);
		}
		else if (situacao.equals("F"))
		{
			buttonFaltaMaterial.setSelected(true);
		}
		else if (Funcoes.textoVazio(situacao))
		{
			buttonReceber.setSelected(true);
		}
		else if (situacao.equals("R"))
		{
			buttonRecoleta.setSelected(true);
		}
		else
		{
			// An unknown situation disables every option and clears the selection.
			controlaSituacoes(false);
		}
		
		// Responder follows the enabled state set above, so it is off for unknown situations.
		itemResponder.setEnabled(buttonFaltaMaterial.isEnabled());
	}
	
	private void controlaSituacoes(boolean isAtivado)
	{
		buttonRecoleta.setEnabled(isAtivado);
		buttonFaltaMaterial.setEnabled(isAtivado);
		buttonAColetar.setEnabled(isAtivado);
		buttonReceber.setEnabled(isAtivado);
		// The selection is cleared only when disabling; enabling keeps the current choice.
		if (isAtivado == false)
			groupSituacoes.clearSelection();
	}

	private void habilitaDesabilitaDataColeta()
	{
		boolean isColetado = false;
		
		// With rows present, the button is enabled only when the selected exam's situation is
		// blank. An empty grid leaves it disabled.
		if ( modeloExame.getRowCount() > 0 )
			 isColetado = ((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 5)).trim().equals("");
			 
		buttonDataColeta.setEnabled( isColetado );
	}
	
	private void alterarDataColeta()
	{
		Date dataHora = (Date) modeloExame.getValueAt(tableExame.getSelectedRow(), 3);
		String dataAux = Funcoes.formataData(dataHora);
		String hora = Funcoes.formataHora(dataHora, true);
		
		DialogoDataColeta data = new DialogoDataColeta((Window) getTopLevelAncestor()); 
		Integer situacao = DataColeta.getSituacao((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 5));
		
		DataColeta dc = new DataColeta(dataAux, hora, Variaveis.login, situacao);
		data.setData(dc.getData());
		data.setHora(dc.getHora());
		data.setUsuario(dc.getUsuario());
		
		data.setVisible(true);

		if (data.isSalvarPressionado())
		{
			dc.setData(data.getData());
			dc.setHora(data.getHora());
			dc.setUsuario(data.getUsuario());
			dc.setSituacao(data.getNaoColetado()?DataColeta.FALTA_MATERIAL:DataColeta.COLETADO);
			
			
			// Se o checkbox estiver marcado, altera todos. Se não, apenas o selecionado
			if (data.getAlterarTodos())
			{
				for (int i=0; i<modeloExame.getRowCount(); i++)
				{
					alterarGridExame(dc, i, data.getNaoColetado());
				}
			}
			else
			{
				alterarGridExame(dc, tableExame.getSelectedRow(), data.getNaoColetado());
			}
		}
	}
	
	private void alterarGridExame(DataColeta dc, int selectedRow, boolean naoColetado)
	{
		if(naoColetado)
		{
			// ao não coletar, as colunas correspondentes a data/usuario sao apagadas
			modeloExame.setValueAt(null, selectedRow, 3);
			modeloExame.setValueAt(true /* Flag para indicar que é falta de material */, selectedRow, 10);
			modeloExame.setValueAt("F", selectedRow, 5);
			
			// Status deve ser atualizado
			labelVDataHora.setText("");
			labelVUsuario.setText("");
		}
		else
		{
			// Date and time are joined and parsed as "dd/MM/yyyy HH:mm".
			Date dt = Funcoes.getData("dd/MM/yyyy HH:mm", dc.getData() + " " + dc.getHora());
			modeloExame.setValueAt(dt, selectedRow, 3);
			modeloExame.setValueAt(true, selectedRow, 10); // Flag para marcar que a data de coleta foi atualizada
			modeloExame.setValueAt(dc.getUsuario(), selectedRow, 7);
			DadosExames dadosExame = (DadosExames) modeloExame.getValueAt(selectedRow, 6);
			DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(selectedRow, 1);
			try
			{
				// The collection moment is the base for the delivery date, together with the
				// destination and the current time. If the calculation fails, the grid already
				// holds the new collection date and user, but column 4 and the labels are
				// unchanged.
				Date dataPrevista = Funcoes.getData("dd/MM/yyyy HH:mm", dc.getData() + " " + dc.getHora());
				Date dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(), dadosExame.getCodPrazo(), dadosExame.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), dataPrevista, codigoDestino, new Date());
				modeloExame.setValueAt(dataEntrega, selectedRow, 4);
				// Status deve ser atualizado
				labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", dt));
				labelVUsuario.setText(dc.getUsuario());
			}
			catch (Exception e1)
			{
				ErrorLogger.mostraMensagem(this, "Não foi possível calcular a data prevista de entrega do exame.\n" + e1.getMessage(), e1.getStackTrace());
			}
		}
	}

	@Override
	public void pressioneiF2()
	{
		if (txtDataPrevista.hasFocus())
		{
			// F2 opens the date picker only while the expected-date field has focus.
			Funcoes.mostraData(txtDataPrevista, buttonBuscaDataPrevista, panelEntrega, true);
		}
	}
}
