/*
 * Runs this equipment's tab of ready exams. It can send one table row's exams to the equipment, or
 * resend the exams of a sample that the user picks for repetition. Both paths read patient and
 * sample fields from the inherited table by column title. They then ask for a priority and a rack
 * position in the nested dialog, pass everything to equipamento.enviarRequisicao, and show its
 * reply through novaMensagem. The dialog keeps the choice in its own fields, which the caller
 * reads once it returns. A null priority means nothing is sent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExamesProntos extends AbaDefaultProntos
{
	/**
	 * Priority codes handed to enviarRequisicao: the Routine button yields "R" and the STAT button
	 * yields "M".
	 */
	public static final String PRIORIDADE_ROUTINE = "R";
	public static final String PRIORIDADE_STAT    = "M";

	public ExamesProntos(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);
	}
	
	@Override
	public void transmiteExames(int row)
	{
		if (row < 0 || tabelaExames.getRowCount() <= 0)
			return;

		try
		{
			String req_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Código"));
			String rec_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Tubo"));
			String mco_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
			String pac_sexo   = (String)tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade  = (String)tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome   = (String)tabelaExames.getValueAt(row, getColIndice("Paciente"));
			String pac_exames = (String)tabelaExames.getValueAt(row, getColIndice("Exame"));
			// Here the branch code is always the first two characters of the request code.
			// repetirExame instead uses ParametrosGerais.getDigitosTuboFilial.
			String fil_codigo = req_codigo.substring(0, 2);
			String rack = null;
			String xml_valores = (String)tabelaExames.getValueAt(row, getColIndice("Valores"));
			String int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));

			// A rack_position stored in the row's XML values pre-fills the dialog. Without XML the
			// field starts empty.
			if( xml_valores != null )
			{
				Map<String, Object> valores = StringUtil.getMapDeXML(xml_valores);
				rack = (String)valores.get("rack_position");
			}

			// Informa prioridade
			DialogRackPriori dlg = new DialogRackPriori(rack);
			DialogUtil.centerAndShow(dlg, true, true);
			// Both values are read right after the dialog call. They stay null unless STAT or
			// Routine was pressed.
			String prioridade = dlg.getPrioridadeEscolhida();
			rack = dlg.getRackDigitada();

			// A null priority comes from Cancel or from closing the dialog, and then nothing is
			// sent.
			if(prioridade != null)
			{
				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil.getCurrentDateBr();
				String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "A");
				// A reply starting with "Erro" gets 5000 as novaMensagem's third argument, and any
				// other reply gets 10000.
				if (resposta != null)
					equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public void repetirExame()
	{
		int row = tabelaExames.getSelectedRow();
		if (row < 0)
			return;
		
		ArrayList requisicaoExames = getRequisicaoExames(row, exames);
		// ArrayList.clone is a shallow copy. The list can be replaced without touching the one
		// getRequisicaoExames returned, but the row arrays inside are shared.
		requisicaoExames = (ArrayList)requisicaoExames.clone();
		String int_codigo = null;
		// With several exams the user always picks in SelecionaExame. With one exam the picker
		// opens only when BDUtil reports it as desmembrado.
		if (requisicaoExames.size() > 1)
		{
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();
		}
		else
		{
			Object exame[] = (Object[])requisicaoExames.get(0);
			String aux = (String)exame[getColIndice("Código")];
			// With grouped guides, the Multiguia code replaces the request code as the source of
			// the branch prefix.
			if( ParametrosGerais.isAgruparGuiasInterface() )
				aux = (String)exame[getColIndice("Multiguia")];
			String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			int_codigo = (String)exame[getColIndice("Interface")];
			String exa_codigo = (String)exame[getColIndice("Exame")];
			String mco_codigo = (String)exame[getColIndice("Cód. Mat.")];
			try
			{
				if( BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo) )
				{
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();
				}
			}
			catch (SQLException e)
			{
				// A database error is only printed, and the single exam continues without the
				// picker.
				e.printStackTrace();
			}
		}

		// Collects exam codes separated by spaces. The list is trimmed before sending, so a blank
		// result sends nothing. linhas collects the table rows to reload afterwards.
		String exames = " ";
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		// Each exam to repeat is compared against every table row. A row matches when its sample
		// code matches (ignoring case) and its exam and material codes match too.
		for( int i=0; i < requisicaoExames.size(); i++ )
		{
			Object linhaRepeticao[] = (Object[])requisicaoExames.get(i);
			String reqRepetir = (String)linhaRepeticao[getColIndice("Código")];
			if( ParametrosGerais.isAgruparGuiasInterface() )
				reqRepetir = (String)linhaRepeticao[getColIndice("Multiguia")];
			String exaRepetir = (String)linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];
			
			for( int j=0; j < tabelaExames.getRowCount(); j++ )
			{
				Object linhaProntos[] = tabelaExames.getRow(j);
				String reqPronto = (String)linhaProntos[getColIndice("Código")];
				if( ParametrosGerais.isAgruparGuiasInterface() )
					reqPronto = (String)linhaProntos[getColIndice("Multiguia")];
				
				// Testa se é da mesma amostra
				if( reqRepetir.equalsIgnoreCase(reqPronto) )
				{
					String exaPronto = (String)linhaProntos[getColIndice("Exame")];
					String matPronto = (String)linhaProntos[getColIndice("Cód. Mat.")];

					// Testa se é desmembrado (exames têm descrições iguais, por exemplo,
					// várias culturas da mesma amostra)
					if( exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto) )
					{
						ArrayList desmembrado;
						try
						{
							// The last element of the row array may hold the split entries of a
							// desmembrado exam. Any failure, such as a ClassCastException, leaves
							// null and takes the plain path below.
							desmembrado = (ArrayList)linhaRepeticao[linhaRepeticao.length-1];
						}
						catch (Exception e)
						{
							desmembrado = null;
						}
						if( desmembrado != null )
						{
							// Each split entry keeps its situation in its last element and its
							// code in element 1. Only entries marked SIT_REPETIR are added.
							for( int k=0; k < desmembrado.size(); k++ )
							{
								Object exame[] = (Object[])desmembrado.get(k);
								String situacao = (String)exame[ exame.length-1 ];
								if( situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) )
								{
									exames += exame[1] + " ";
								}
							}
							// The matching table row is reloaded even when none of its split
							// entries was marked.
							linhas.add(new Integer(j));
						}
						else
						{
							// A plain exam is sent when it is marked for repetition, or when it is
							// the only exam and still marked SIT_PRONTO. An example is a single
							// exam left untouched by the picker.
							String sit = (String)linhaRepeticao[getColIndice("Sit")];
							if( sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) ||
									(requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)))
							{
								exames += exaPronto + " ";
								linhas.add(new Integer(j));
							}
						}
					}
				}
			}
		}
		
		if( exames.trim().length() > 0 )
		{
			try
			{
				// Patient, tube, material and rack are all taken from the first matched row, so
				// every collected exam goes out in one request for that sample.
				String req_codigo  = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Código"));
				String rec_codigo  = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Tubo"));
				String mco_codigo  = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Cód. Mat."));
				String pac_sexo    = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("S"));
				String pac_idade   = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Ide"));
				String pac_nome    = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Paciente"));
				String rack = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Rack"));
				String codigoApoiado = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Cod. Apoiado"));
				
				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil.getCurrentDateBr();

				HashMap<String, String> mapaParametros = new HashMap<String, String>();
				// codigoApoiado is passed to enviarRequisicao only when it is not empty.
				if (!Funcoes.textoVazio(codigoApoiado))
					mapaParametros.put("codigoApoiado", codigoApoiado);

				if( ParametrosGerais.isAgruparGuiasInterface() )
					req_codigo  = (String)tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Código Temp."));
				// The leading getDigitosTuboFilial characters are the branch, and the rest is the
				// request code that gets sent. With 2 digits, "01123456" gives "01" and "123456".
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				// Informa prioridade
				DialogRackPriori dlg = new DialogRackPriori(rack);
				DialogUtil.centerAndShow(dlg, true, true);
				String prioridade = dlg.getPrioridadeEscolhida();
				rack = dlg.getRackDigitada();

				if(prioridade != null)
				{
					String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), "A", mapaParametros);
					if (resposta != null)
						equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
					
					// Rows are reloaded only after a send with a priority chosen, even when the
					// reply is an error, so the table shows their new state.
					for( Integer i : linhas )
						reloadLinha( i.intValue() );
					
					revalidate();
					repaint();
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}
	
	/**
	 * Asks for the rack position and the priority. STAT or Routine stores both values and closes
	 * the dialog. Cancel closes it and leaves both null.
	 */
	class DialogRackPriori extends JDialog
	{
		JPanel  mainPanel   = new JPanel(new GridBagLayout());
		JPanel  buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JTextField fieldRack      = new TTextField(4, TTextField.INTEIRO);
		JButton botaoStat         = new BotaoNavegavel("STAT", 'T');
		JButton botaoRoutine      = new BotaoNavegavel("Routine", 'R');
		JButton botaoCancelar     = new BotaoNavegavel("Cancelar", 'C');
	    JLabel  labelRack         = new JLabel("Digite a posição na rack:");
	    String  prioridade        = null;
	    String  rack              = null;
		
	    public DialogRackPriori(String rack_anterior)
		{
	    	// Selecting the previous rack lets new typing replace it.
	    	if( rack_anterior != null )
	    	{
	    		fieldRack.setText(rack_anterior);
	    		fieldRack.selectAll();
	    	}

	    	setPreferredSize(new Dimension(275, 90));
	    	setSize(new Dimension(275, 90));
	    	setTitle("Repetição de exame");
	    	setResizable(false);

	    	fieldRack.setPreferredSize(new Dimension(40, 21));
	    	buttonPanel.add( botaoStat );
	    	buttonPanel.add( botaoRoutine );
	    	buttonPanel.add( botaoCancelar );
	    	
	    	GridBagConstraints c = new GridBagConstraints();
		    c.fill = GridBagConstraints.BOTH;
		    c.gridx = 0; c.gridy = 0;
		    c.gridheight  = 1;
		    c.gridwidth   = 1;
		    c.weightx     = 0;
		    c.weighty     = 0;
		    mainPanel.add(labelRack, c);
		    c.fill     = GridBagConstraints.NONE;
		    c.weightx = 0;
		    c.gridx = 1;
		    c.anchor   = GridBagConstraints.WEST;
		    c.insets = new Insets(0, 5, 0, 0);
		    mainPanel.add( fieldRack, c );
		    c.fill     = GridBagConstraints.BOTH;
		    c.gridx    = 0;
		    c.gridy    = 1;
			c.gridwidth   = 2;
			c.ipadx    = 0;
			c.anchor   = GridBagConstraints.CENTER;
			c.insets   = new Insets(0, 0, 0, 0);
			mainPanel.add( buttonPanel, c );
			
			
			getContentPane().setLayout( new BorderLayout() );
	    	getContentPane().add(mainPanel, BorderLayout.CENTER);

			fieldRack.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Enter in the rack field moves focus on instead of choosing a priority.
					fieldRack.transferFocus();
				}
			});
			
			botaoStat.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					prioridade = PRIORIDADE_STAT;
					// The rack is padded with '0' to length 4 by preencheString, and it is set
					// only when a priority is chosen.
					rack = StringUtil.preencheString(fieldRack.getText(), 4, '0', 1);
					dispose();
				}
			});
			
			botaoRoutine.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					prioridade = PRIORIDADE_ROUTINE;
					rack = StringUtil.preencheString(fieldRack.getText(), 4, '0', 1);
					dispose();
				}
			});
			
			botaoCancelar.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Leaves prioridade and rack null, which both callers treat as "do not send".
					dispose();
				}
			});
		}
		
		public String getPrioridadeEscolhida()
		{
			return prioridade;
		}
		
		public String getRackDigitada()
		{
			return rack;
		}
	}
}
