/*
 * Ready-results tab that lets the user resend the selected exams of a request to the analyser as a
 * repeat. repetirExame starts from the selected table row. It opens the SelecionaExame dialog when
 * the request has several rows or the database reports the exam as split. It then matches the
 * chosen rows back to table rows by request, exam and material code, sends one request built from
 * the first matched row, and reloads the matched rows. The port helpers select the combo entry
 * whose serial port equals an address stored in a row's Valores XML.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaur;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos
{
	public AbaProntos(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);		
	}

	@SuppressWarnings("unchecked")
	public void repetirExame()
	{
		int row = tabelaExames.getSelectedRow();
		// A selected row of -1 means nothing is selected, so there is nothing to repeat.
		if (row < 0) return;
			
		ArrayList requisicaoExames = getRequisicaoExames(row, exames);	
		// This is a shallow copy: the list is new, but the row arrays inside it are shared with
		// the original.
		requisicaoExames = (ArrayList) requisicaoExames.clone();
		
		// Stays null on the multi-row path, and is filled in later from the first matched table
		// row.
		String codigoApoiado = null;
		
		// testando os exames desmembrados		
		if (requisicaoExames.size() > 1)
		{	
			// exibimos a tela para o usuario escolher o exame
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);		
			tela.setVisible(true);	
			requisicaoExames = tela.getRequisicaoExames();
		}
		else
		{
			// With a single row, the dialog opens only if BDUtil reports the exam as split for its
			// filial, interface, exam and material codes.
			Object[] exame = (Object[]) requisicaoExames.get(0);
			String aux = (String) exame[getColIndice("C\u00f3digo")];
			
			// With multiguia grouping, the filial prefix comes from the Multiguia column instead
			// of Código.
			if (ParametrosGerais.isAgruparGuiasInterface()) aux = (String) exame[getColIndice("Multiguia")];			
			// The filial code is the first getDigitosTuboFilial characters: with 2 digits,
			// "0112345" gives "01"; a shorter code makes substring throw.
			String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String) exame[getColIndice("Interface")];
			String exa_codigo = (String) exame[getColIndice("Exame")];
			String mco_codigo = (String) exame[getColIndice("C\u00f3d. Mat.")];
			
			codigoApoiado = (String) exame[getColIndice("Cod. Apoiado")];
			
			try
			{
				if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo))
				{
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);		
					tela.setVisible(true);	
					requisicaoExames = tela.getRequisicaoExames();
				}
			} 
			catch (SQLException e) 
			{				
				// A database error only prints the trace and keeps the single row without showing
				// the dialog.
				e.printStackTrace();
			}
		}
		
		// Existe caso exames tenham sido desmarcados no desmembramento
		String exames = " ";
				
		// selecionando os exames que deverão ser enviados
		ArrayList<Integer> linhas = new ArrayList<Integer>();		 
		
		// recuperamos os exames que serao enviados
		for (int i = 0; i < requisicaoExames.size(); i++)
		{
			// For each chosen row, every table row with the same request code (Multiguia when
			// grouping), exam and material code counts as a match; comparisons ignore case.
			Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
			String reqRepetir = (String) linhaRepeticao[getColIndice("C\u00f3digo")];
			if (ParametrosGerais.isAgruparGuiasInterface()) reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];
			
			String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[getColIndice("C\u00f3d. Mat.")];
			
			for (int j = 0; j < tabelaExames.getRowCount(); j++)
			{
				Object[] linhaProntos = tabelaExames.getRow(j);				
				String reqPronto = (String) linhaProntos[getColIndice("C\u00f3digo")];
				if (ParametrosGerais.isAgruparGuiasInterface()) reqPronto = (String) linhaProntos[getColIndice("Multiguia")];
				
				if (reqRepetir.equalsIgnoreCase(reqPronto))
				{
					String exaPronto = (String) linhaProntos[getColIndice("Exame")];
					String matPronto = (String) linhaProntos[getColIndice("C\u00f3d. Mat.")];
					
					if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto))
					{
						ArrayList desmembrado;
						
						try
						{
							// A ready-tab row keeps its split exams as a list in its last element;
							// a failed cast or a null there yields null and selects the
							// pending-tab path.
							desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
						}
						catch(Exception e)
						{
							desmembrado = null;
						}						
						
						if (desmembrado != null) // aba de Prontos								
						{
							for (int k = 0; k < desmembrado.size(); k++)
							{
								Object[] exame = (Object[]) desmembrado.get(k);
								String situacao = (String) exame[exame.length - 1];
								// Only split exams marked SIT_REPETIR are collected, by appending
								// element 1 of each split row followed by a space.
								if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) exames += exame[1] + " ";
							}							
							
							// The table row is recorded even when none of its split exams is
							// marked, so it is still reloaded.
							linhas.add(j);
						}
						else // aba de Pendentes
						{
							String sit = (String) linhaRepeticao[getColIndice("Sit")];
							// A row marked SIT_REPETIR is sent, and so is a SIT_PRONTO row when
							// the chosen list has exactly one row.
							if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) || (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)))
							{
								exames += exaPronto + " ";
								linhas.add(j);
							}
						}
					}									
				}				
			}			
		}
	
		// Nothing is sent when no exam was collected, for example when every split exam was left
		// unmarked.
		if (existeExame(exames))
		{
			try
			{				
				// Patient and tube data come from the first matched row only; linhas cannot be
				// empty here, because exams are collected only in branches that also record a row.
				String req_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("C\u00f3digo"));
				String rec_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Tubo"));
				String mco_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("C\u00f3d. Mat."));
				String pac_sexo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("S"));
				String pac_idade = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Ide"));
				String pac_nome = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Paciente"));
				String rack = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Rack"));
				
				// buscando o codigo apoiado
				if (Funcoes.textoVazio(codigoApoiado)) codigoApoiado = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Cod. Apoiado"));

				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil
						.getCurrentDateBr();
				
				// Se estiver agrupando por multiguias
				//  alteramos o req_codigo
				if (ParametrosGerais.isAgruparGuiasInterface()) req_codigo	= (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Multiguia"));
					
				// The filial prefix is split off and the rest is sent as the request code: with 2
				// digits, "0112345" becomes filial "01" and request "12345".
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				
				// The interface code is read from the originally selected row, not from the first
				// matched one.
				String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
				
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
			
				HashMap<String, String> maps = new HashMap<String, String>();
				// The map carries codigoApoiado and is passed only when that code is non-empty;
				// otherwise the overload without a map is used.
				maps.put("codigoApoiado", codigoApoiado);
				
				String resposta = "";
								
				// sem codigo apoiado enviamos sem o mapa de valores
				if (Funcoes.textoVazio(codigoApoiado))
					resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), "A");
				else resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), "A", maps);
	
				// A reply is shown as a message for 5 seconds if it starts with "Erro", and for 10
				// seconds otherwise.
				if (resposta != null) 
					equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5 * 1000 : 10 * 1000);
				
				// recarregando as linhas enviadas
				for (Integer i : linhas)
					reloadLinha(i);

				// revalidate and repaint make the panel show the reloaded rows.
				revalidate();
				repaint();
			}
			catch (Exception ex)
			{
				// Any failure while sending, such as a request code shorter than the filial
				// digits, is shown to the user through ErrorLogger instead of propagating.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());				
			}			
		}		
	}
	
	private boolean existeExame(String exames)
	{
		// True only when the string holds something besides spaces, so the initial single space
		// counts as empty.
		return exames.trim().length() > 0;
	}
	
	@SuppressWarnings("unchecked")
	private void setaPortaEquipamento(int row)
	{
		// The row's Valores column holds XML that is turned into a key-to-value map.
		String xmlValores = (String) tabelaExames.getValueAt(row, getColIndice("Valores"));
		Map<String, Object> xmlVlrMap = StringUtil.getMapDeXML(xmlValores);
		
		JComboBox equipamentos = getComboEquipamentos();
		
		// An exact enderecoPorta key with a non-empty value wins; failing that, the first key
		// starting with enderecoPorta, in the map's iteration order, is used.
		if (xmlVlrMap.containsKey("enderecoPorta") && !Funcoes.textoVazio(xmlVlrMap.get("enderecoPorta").toString()) && equipamentos != null)		
		{
			setPortaEnvio(xmlVlrMap.get("enderecoPorta").toString(), equipamentos);		
		}
		else if (xmlValores.contains("enderecoPorta"))
		{
			for (String key : xmlVlrMap.keySet())
			{
				if (key.startsWith("enderecoPorta"))
				{
					setPortaEnvio(xmlVlrMap.get(key).toString(), equipamentos);
					break;
				}
			}
		}
	}
	
	private void setPortaEnvio(String enderecoPorta, JComboBox equipamentos)
	{
		// verificando se a porta existe esta opcao
		int pos = -1;
		// Linear search for the first combo entry whose ConfiguracaoSerial port equals the address
		// ignoring case; every item is cast to ConfiguracaoSerial.
		for (int i = 0; i < equipamentos.getItemCount(); i++)
		{
			if (((ConfiguracaoSerial) equipamentos.getItemAt(i)).getPorta().equalsIgnoreCase(enderecoPorta))
			{
				pos = i;
				break;
			}
		}
		
		// An address matching no entry leaves the combo selection unchanged.
		if (pos > -1)
		{
			equipamentos.setSelectedIndex(pos);
			try
			{
				// Pauses 100 ms after the selection changes; an interrupt only prints its trace.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{			
				e.printStackTrace();
			}
		}
	}
	
	// Exibe ou oculta o botao de visualizacao do resultado 
	public void setBotaoResultadoDisponivel(boolean state)
	{
		jButtonResultado.setVisible(state);
	}
	
	public void setExames(ArrayList exames)
	{
		// Lets AdviaCentaur carry the exam list of a previous tab instance into a rebuilt one; the
		// list is stored as given, null included.
		this.exames = exames;
	}
}
