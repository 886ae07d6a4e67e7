/*
 * Shows the exams whose interface situation lies in the ready range for the AU480 interface, and
 * lets the user send chosen exams back to the equipment for a rerun. loadExames fills the table
 * from the SQL built by getSqlLoadExames and adds extra columns such as "Multiguia", "Código
 * Temp." and "Tubos Filhos". repetirExame reads the selected rows, optionally through a
 * SelecionaExame dialog, and finds each one again in the table. It then has setSituacaoExame or
 * setSituacaoExameCurva write the rerun situation through BDUtil and collect ExameCurva items and
 * table row indexes. Those items are grouped by tube in getExamesPorTubo, and one request per tube
 * goes to the equipment before the touched rows are reloaded.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au480;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Specialises the default ready-exams tab by overriding the rerun, load, export,
 * refresh-on-failure and launched-check hooks, and reads and writes the table columns by header
 * name through getColIndice.
 */
public class AbaProntos extends AbaDefaultProntos
{
	public AbaProntos(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);
	}
	
	@Override
	public void repetirExame()
	{
		// Only the selected row counts as the starting point, and with no selection nothing
		// happens.
		int row = tabelaExames.getSelectedRow();
		if (row < 0)
			return;
		
		ArrayList requisicaoExames = getRequisicaoExames(row,exames);		
		// ArrayList.clone is shallow, so the dialog gets its own list object while the Object[]
		// rows inside are still shared with the original.
		requisicaoExames = (ArrayList) requisicaoExames.clone();
		
		// With several exams the user always picks in the dialog; a single exam opens the dialog
		// only when BDUtil reports it as dismembered.
		if (requisicaoExames.size() > 1)
		{
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, this.colunas, this.colunasVisiveis, this.colunasOcultas);			
			tela.setVisible(true);
			
			requisicaoExames = tela.getRequisicaoExames();
		}
		else
		{
			Object[] exame = (Object[]) requisicaoExames.get(0);
			
			String aux = (String) exame[getColIndice("C\u00f3digo")];
			if (ParametrosGerais.isAgruparGuiasInterface())
				aux = (String) exame[getColIndice("Multiguia")];
			// The first getDigitosTuboFilial characters are the branch code. For example, with 2
			// digits, "03004567" gives "03".
			String filCodigo = aux.substring(0,ParametrosGerais.getDigitosTuboFilial());
			String intCodigo = (String) exame[getColIndice("Interface")];
			String exaCodigo = (String) exame[getColIndice("Exame")];
			String mcoCodigo = (String) exame[getColIndice("C\u00f3d. Mat.")];
			try
			{
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo))
				{
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, this.colunas, this.colunasVisiveis, this.colunasOcultas);			
					tela.setVisible(true);
					
					requisicaoExames = tela.getRequisicaoExames();
				}
			}			
			catch (SQLException e)
			{
				// A failed lookup is only printed, and the single exam is then handled without the
				// dialog.
				e.printStackTrace();
			}
		}
		
		// This local list shadows the field exames used above. It collects the items to resend,
		// while linhas collects the table row indexes that were updated, and later supplies the
		// patient data and the rows to reload.
		List<ExameCurva> exames = new ArrayList<ExameCurva>();
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		
		//Testa se foi feito reteste de algum exame da lista de exames prontos e o coloca na lista para ser enviado ao AU480
		for (int i=0; i<requisicaoExames.size(); i++)
		{
			Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
			
			//Dados do exame a repetir
			String reqRepetir = (String) linhaRepeticao[this.getColIndice("C\u00f3digo")];
			
			if (ParametrosGerais.isAgruparGuiasInterface())
				reqRepetir = (String) linhaRepeticao[this.getColIndice("Multiguia")];
			
			String filCodigo = reqRepetir.substring(0,ParametrosGerais.getDigitosTuboFilial());
			// The rest of the string after the branch digits is the request code. For example,
			// "03004567" with 2 digits gives "004567".
			String reqCodigo = reqRepetir.substring(ParametrosGerais.getDigitosTuboFilial(),reqRepetir.length());
			String recCodigo = (String) linhaRepeticao[this.getColIndice("Tubo")];
			String intCodigo = (String) linhaRepeticao[this.getColIndice("Interface")];
			String exaRepetir = (String) linhaRepeticao[this.getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[this.getColIndice("C\u00f3d. Mat.")];
			
			//Faz Loop por todos exames para procurar o que possui o mesmo código da requisição a repetir
			for (int j=0; j<tabelaExames.getRowCount(); j++)
			{
				Object[] linhaProntos = tabelaExames.getRow(j);
				
				//Compara requisição
				String reqPronto = (String) linhaProntos[this.getColIndice("C\u00f3digo")];
				
				if (ParametrosGerais.isAgruparGuiasInterface())
					reqPronto = (String) linhaProntos[this.getColIndice("Multiguia")];
				
				//Se for a mesma requisição, compara também o exame
				if (reqRepetir.equalsIgnoreCase(reqPronto))
				{
					String exaPronto = (String) linhaProntos[this.getColIndice("Exame")];
					String matPronto = (String) linhaProntos[this.getColIndice("C\u00f3d. Mat.")];
					
					//Se a requisição exame e material forem iguais, já encontrou o item procurado
					if (exaRepetir.equalsIgnoreCase(exaPronto) && (matRepetir.equalsIgnoreCase(matPronto)))
					{
						//Busca a lista de desmembrados
						ArrayList desmembrado;
						try
						{
							//Pega a lista de desmembrados (Coluna oculta de posição final do vetor que contém todas requisições a serem reenviadas)
							desmembrado = (ArrayList)linhaRepeticao[linhaRepeticao.length-1];
						}							
						catch (Exception e)
						{
							desmembrado = null;
						}						
						
						//Recupera o Statement que será utilizado nas queries
						Statement st = Conexao.getStatement();
						
						//Se for desmembrado, atualiza a situação dos exames filhos
						if (desmembrado != null)
						{												
							boolean addDesm = false; //determina se a linha deve ser atualizada
							// addDesm comes back true only when at least one child exam was
							// queued, and only then is the table row recorded.
							addDesm = this.setSituacaoExameCurva(exames, filCodigo, reqCodigo, recCodigo, intCodigo,exaRepetir, matRepetir, exaPronto, matPronto, desmembrado, st, addDesm);
							
							if (addDesm)
							{
								linhas.add(j);
							}
						}
						else
						{									
							this.setSituacaoExame(requisicaoExames, exames, linhas, linhaRepeticao, filCodigo, reqCodigo, recCodigo, intCodigo, exaRepetir, matRepetir, j, exaPronto, matPronto, st);
						}
					}
				}				
			}		
		}
		
		try {
			// Runs once after all the situation updates and before any request is sent. If it
			// fails, the stack trace is printed and sending still goes ahead.
			Conexao.arquivaSQL();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		//Após atualizar os resultados é necessário enviar nova requisição ao equipamento
		if (!exames.isEmpty())
		{
			// Both helper methods add to linhas whenever they add to exames, so linhas.get(0)
			// below is always present here.
			Map<String,List<ExameCurva>> tubos = this.getExamesPorTubo(exames);
			
			// Percorre a lista de tubos
			for (Map.Entry<String,List<ExameCurva>> entry: tubos.entrySet()) 
			{
				String tubo = entry.getKey();				
				// The tube's exams are joined with single spaces into one list string for the
				// request.
				String listaExames = StringUtil.implode(entry.getValue(), " ");
				
				//Dados de Sexo, Idade, Nome e hora de envio da requisição
				String pacSexo = (String) tabelaExames.getValueAt(linhas.get(0), this.getColIndice("S"));
				String pacIdade = (String) tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Ide"));
				String pacNome = (String) tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Paciente"));
				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil.getCurrentDateBr();
				
				String reqCodigo = (String) tabelaExames.getValueAt(linhas.get(0), this.getColIndice("C\u00f3digo"));
				if (ParametrosGerais.isAgruparGuiasInterface())
					reqCodigo = (String) tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Multiguia"));
				
				String filCodigo = reqCodigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
				String intCodigo = (String) tabelaExames.getValueAt(row, this.getColIndice("Interface"));
				reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial());				
				String rack = (String) tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Rack"));
				String mcoCodigo = (String) tabelaExames.getValueAt(linhas.get(0), this.getColIndice("C\u00f3d. Mat."));
			
				// POSSUI_CURVA is "true" when any exam queued for this tube reports isCurva, and
				// it is passed to the equipment in the extra map.
				Boolean isCurva = entry.getValue().stream().anyMatch(exa -> exa.isCurva());
				
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("POSSUI_CURVA", isCurva.toString());
				
				//Envia a requisição ao equipamento
				String resposta = equipamento.enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rack, null, filCodigo, intCodigo, reqCodigo, mcoCodigo, tubo, listaExames,"A", maps);
				
				//Caso receba alguma mensagem de erro/aviso do equipamento
				if (resposta != null)
					equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
			}			
			
			//Após atualizar a situação das linhas enviadas, é necessário atualizar a lista dos exames prontos
			for (Integer i : linhas)
				reloadLinha(i);

			revalidate();
			repaint();
		}
	}
	
	/**
	 * Atualiza a situação do exame para reteste, caso o exame solicitado seja diferente do exame pronto é necessário fazer um novo envio ao equipamento.
	 * 
	 * @param requisicaoExames
	 * @param exames
	 * @param linhas
	 * @param linhaRepeticao
	 * @param filCodigo
	 * @param reqCodigo
	 * @param recCodigo
	 * @param intCodigo
	 * @param exaRepetir
	 * @param matRepetir
	 * @param j
	 * @param exaPronto
	 * @param matPronto
	 * @param st
	 */
	private void setSituacaoExame(ArrayList requisicaoExames, List<ExameCurva> exames, ArrayList<Integer> linhas, Object[] linhaRepeticao, String filCodigo,
			String reqCodigo, String recCodigo, String intCodigo, String exaRepetir, String matRepetir, int j, String exaPronto, String matPronto, Statement st)
	{
		// The "Sit" value must be a numeric string, since it goes through Integer.valueOf below. A
		// non-numeric value lands in the catch and nothing is queued.
		String sit = (String) linhaRepeticao[this.getColIndice("Sit")];
		/*
		 * Caso o exame seja marcado para reteste, ou caso seja o único exame selecionado e esteja pronto, marca a situacao como 'reteste'
		 */
		if ((sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) || ((requisicaoExames.size() == 1) && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)))
		{
			try 
			{
				// A lone selected exam that is ready is promoted to the repeat situation. Rows
				// already marked for repeat keep their value.
				sit = (requisicaoExames.size() == 1) && (sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))? SelecionaExame.SIT_REPETIR : sit;
				
				ExameCurva exameCurva = null;
				
				// Every request in the same multi-guide group is checked, or only this request
				// when grouping is off.
				List<String> requisicoes = this.getMultiguia(filCodigo, reqCodigo);
				for (String req : requisicoes)
				{
					//Testa se em uma das multiguias existia o exame desmembrado
					if (BDUtil.existeDesmembramento(filCodigo, intCodigo, req, recCodigo, exaPronto, matPronto))
					{
						//Atualiza a situação dos exames pai
						ExameMaterial[] examePai = BDUtil.getDesmExamesPai(filCodigo, intCodigo, req, recCodigo, exaPronto, matPronto);
						for (ExameMaterial pai : examePai)
						{
							Integer tubo = BDUtil.getTuboPai(filCodigo, req, recCodigo, intCodigo);
							String tuboPai = (tubo != null) ? String.valueOf(tubo) : recCodigo;
							
							BDUtil.setDesmSituacao(st,filCodigo,intCodigo,req,pai.getNomeExame(),matRepetir,tuboPai,exaRepetir,matRepetir,Integer.valueOf(sit));
							BDUtil.setExmSituacao(st,filCodigo,req,exaRepetir,matRepetir,Integer.valueOf(sit),intCodigo,recCodigo); 
							
							exameCurva = new ExameCurva(exaPronto, String.valueOf(recCodigo));
						}
					}
					
					// When the ready exam itself exists in this request and tube, its own
					// situation is set and it is queued.
					if (BDUtil.existeExame(filCodigo, intCodigo, req, exaPronto, matPronto, recCodigo))
					{
						BDUtil.setExmSituacao(st,filCodigo,req,exaPronto,matPronto,Integer.valueOf(sit),intCodigo,recCodigo); 
						//Adiciona um novo exame curva PAI                 
						exameCurva = new ExameCurva(exaPronto, String.valueOf(recCodigo));
					}
				}								
				// Because exameCurva is overwritten on each match, at most one item and one row
				// index are added per call, however many requests matched.
				if (exameCurva != null)
				{
					exames.add(exameCurva);
					linhas.add(j);
				}								
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}				
		}
	}

	/**
	 * Seta a situação do exame curva (Pai)
	 * 
	 * @param exames
	 * @param filCodigo
	 * @param reqCodigo
	 * @param recCodigo
	 * @param intCodigo
	 * @param exaRepetir
	 * @param matRepetir
	 * @param exaPronto
	 * @param matPronto
	 * @param desmembrado
	 * @param st
	 * @param addDesm
	 * @return
	 */
	private boolean setSituacaoExameCurva(List<ExameCurva> exames, String filCodigo, String reqCodigo, String recCodigo, 
			String intCodigo, String exaRepetir, String matRepetir, String exaPronto, String matPronto, ArrayList desmembrado, Statement st, boolean addDesm)  
	{
		// Each element of desmembrado is an Object[] whose last element holds the child's
		// situation and whose index 1 holds the child exam code. Only children marked for repeat
		// are processed.
		for (int k=0; k<desmembrado.size(); k++)			
		{
			try
			{
				Object[] exame = (Object[]) desmembrado.get(k);
				
				String situacao = (String)exame[exame.length-1];
								
				if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR))
				{						
					List<String> requisicoes = this.getMultiguia(filCodigo, reqCodigo);
					for (String req : requisicoes)
					{
						// Updates are made only in the requests of the group where the parent exam
						// exists on this tube.
						if (BDUtil.existeExame(filCodigo, intCodigo, req, exaPronto, matPronto, recCodigo))
						{
							// The child item is sent on the child's own tube, and it is marked as
							// a curve when BDUtil reports the parent exam as one.
							Integer tubo = BDUtil.getTuboFilho(filCodigo, req, recCodigo, intCodigo, exame[1].toString(), matRepetir);									
													
							boolean isCurva = BDUtil.isExameCurva(filCodigo, intCodigo, exaPronto, matPronto);	
							ExameCurva exameCurva = new ExameCurva((String)exame[1], String.valueOf(tubo), isCurva);
							
							// First the dismembered link and the parent situation are updated,
							// then the child's own row when it exists on its tube, because the
							// child is what gets sent.
							BDUtil.setDesmSituacao(st, filCodigo, intCodigo, req, exaRepetir, matRepetir, recCodigo, exameCurva.getNome(), matRepetir, Integer.valueOf(situacao));
							BDUtil.setExmSituacao(st, filCodigo, req, exaRepetir, matRepetir,  Integer.valueOf(situacao),intCodigo,recCodigo);
							
							//Atualiza o filho, pois ele que será enviado
							if (BDUtil.existeExame(filCodigo, intCodigo, req, exameCurva.getNome(), matRepetir, exameCurva.getTubo()))
								BDUtil.setExmSituacao(st, filCodigo, req, exameCurva.getNome(), matRepetir, Integer.valueOf(situacao), intCodigo, exameCurva.getTubo());
							
							exames.add(exameCurva);							
							addDesm = true;	
						}					
					}
				}				
			}
			catch (SQLException e)
			{
				// A database failure skips only the current child, and the loop moves on to the
				// next one.
				e.printStackTrace();
			}
		}
		// Returns the caller's value unchanged when no child was queued.
		return addDesm;
	}
	
	/**
	 * Retorna a lista de requisições da mesma multiguia
	 * 
	 * @param filCodigo
	 * @param reqCodigo
	 * @return
	 * @throws SQLException
	 */
	private List<String> getMultiguia(String filCodigo, String reqCodigo) throws SQLException
	{
		// Always returns a modifiable list with at least the given request when grouping is off.
		// When grouping is on, the result comes entirely from BDUtil.getReqMultiGuias.
		List<String> requisicoes = new ArrayList<String>();		
		if (ParametrosGerais.isAgruparGuiasInterface())
		{									
			requisicoes = BDUtil.getReqMultiGuias(filCodigo, reqCodigo);
		}
		else				
		{
			requisicoes.add(reqCodigo);
		}
		
		return requisicoes;
	}	
		
	/**
	 * Retorna um mapa das informações de exames X tubo
	 * 
	 * @param examesCurva
	 * @return
	 */
	private Map<String, List<ExameCurva>> getExamesPorTubo(List<ExameCurva> examesCurva)
	{
		// LinkedHashMap keeps tubes in the order they first appear. For example, (A,t1), (B,t2),
		// (C,t1) becomes t1=[A,C] and t2=[B].
		Map<String, List<ExameCurva>> lista = new LinkedHashMap<String, List<ExameCurva>>();
		
		for (ExameCurva curva : examesCurva)
		{
			if (!lista.containsKey(curva.getTubo()))
				lista.put(curva.getTubo(), new ArrayList<ExameCurva>());
			
			// List.contains uses ExameCurva.equals, so an item equal to one already listed for the
			// same tube is dropped.
			if (!lista.get(curva.getTubo()).contains(curva))
				lista.get(curva.getTubo()).add(curva);
		}
		
		return lista;
	}
	
	@Override
	protected void loadExames()
	{
		// The wait cursor is set around the whole load and cleared even when an error was
		// reported.
		setAmpulheta(true);

		try
		{
			ArrayList dadosTemp = new ArrayList();
			
			StringBuilder query = this.getSqlLoadExames();
						
			PreparedStatement pst = Conexao.getPreparedStatement(query.toString());
			ResultSet rs = pst.executeQuery();
			
			//Consulta dos valores dos exames filhos desmembrados, usada na verificação de flags
			query.delete(0, query.length());			
			query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
			query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
			query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
			query.append("   and a.rec_kodigo = b.rec_codigo");
			query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
			query.append("   and a.req_codigo = ? and a.rec_codigo = ?");

			PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
			
			while ((rs != null) && rs.next())
			{
				Object[] linha = new Object[this.getColCount()];
				
				// The branch part is padded to getDigitosTuboFilial characters and the request
				// part to getDigitosTuboRequisicao characters, which is the layout that
				// repetirExame splits back apart.
				String reqCodigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
				reqCodigo = reqCodigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

				// Age is the number followed by the lowercased unit, or by nothing when the unit
				// is null. For example, 35 and "A" give "35 a".
				String idade = rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());

				String nome = limparNomePaciente(rs.getString("pac_nome"));
				// A blank cleaned name is replaced by the request code plus a fixed notice, so the
				// row never shows an empty patient.
				if (Funcoes.textoVazio(nome.trim()))
					nome = reqCodigo + " Nome nao compativel com interfaceamento";
				
				linha[this.getColIndice("C\u00f3digo")] = reqCodigo;
				linha[this.getColIndice("Paciente")] = nome;
				linha[this.getColIndice("S")] = rs.getString("pac_sexo");
				linha[this.getColIndice("Ide")] = idade;
				linha[this.getColIndice("Exame")] = rs.getString("exa_codigo");
				linha[this.getColIndice("Sit")] = rs.getString("ier_situacao");
				linha[this.getColIndice("Mat.")] = rs.getString("mco_abreviatura");
				linha[this.getColIndice("C\u00f3d. Mat.")] = rs.getString("mco_codigo");
				linha[this.getColIndice("Tubo")] = rs.getString("rec_codigo");
				linha[this.getColIndice("Cod. Apoiado")] = "";
				// The column is read only when the same flag made getSqlLoadExames select it;
				// otherwise it stays empty.
				if (exr_codigoapoiado)
					linha[this.getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
				linha[this.getColIndice("Valor Alterado")] = rs.getInt("ier_resultadoalterado");
				linha[this.getColIndice("C\u00f3d. M\u00e9todo")] = rs.getString("met_codigo");
				
				String xml = rs.getString("ier_xmlvalores");
				linha[this.getColIndice("Valores")] = xml;
				
				linha[this.getColIndice("Previs\u00e3o")] = rs.getTimestamp("exr_dataentregaprev");
				// "Contador" and "Rack" both hold ier_rackpos.
				linha[this.getColIndice("Contador")] = rs.getString("ier_rackpos");
				linha[this.getColIndice("Rack")] = rs.getString("ier_rackpos");
				linha[this.getColIndice("Urgente")] = rs.getBoolean("req_urgente");
				linha[this.getColIndice("Interface")] = rs.getString("int_codigo");
				linha[this.getColIndice("Alternativo")] = rs.getString("emi_alternativo");
				
				if (ParametrosGerais.isAgruparGuiasInterface())
				{
					String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
					multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
					linha[this.getColIndice("Multiguia")] = multiguia;
					
					linha[this.getColIndice("C\u00f3digo Temp.")] = reqCodigo;
					
					// "Código Temp." always keeps the real request code, but "Código" is blanked
					// on the group's head request, which leaves that code shown only under
					// "Multiguia".
					if (reqCodigo.equalsIgnoreCase(multiguia))
						linha[this.getColIndice("C\u00f3digo")] = "";
				}
				
				// A JDBC Array result set has the element index in column 1 and the value in
				// column 2, so getInt(2) reads each child tube code.
				ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
				
				boolean exameDesmembrado = false;
				ArrayList<String> tubosFilhos = new ArrayList<String>();
				
				//Se possuir exame desmembrado
				if (rsTubosFilhos.next())
				{
					do 
					{
						tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
						
					} while (rsTubosFilhos.next());
					
					exameDesmembrado = true;
				}
				
				// The column stays null for exams without children.
				if (exameDesmembrado)
					linha[this.getColIndice("Tubos Filhos")] = tubosFilhos;
				
				// abaixo repassa valores e flag para linha se montado.
				if (xml != null)
				{
					Map<String, Object> dados = StringUtil.getMapDeXML(xml);
					
					if (mostraColunaFlags)
					{
						List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
						
						boolean marcaFlag = false;
						
						// A row is flagged when its own XML lists flags. Otherwise, for a
						// dismembered exam, it is flagged when any child's values list flags, and
						// the search stops at the first one.
						if ((flags != null) && !flags.isEmpty())
						{
							marcaFlag = true;
						}
						else if (exameDesmembrado)
						{							
							// The parameters come from the current row, in the order of the
							// placeholders in the child query built above.
							psFilhos.setInt(1, rs.getInt("fil_codigo"));
							psFilhos.setInt(2, rs.getInt("int_codigo"));
							psFilhos.setString(3, rs.getString("exa_codigo"));
							psFilhos.setInt(4, rs.getInt("mco_codigo"));
							psFilhos.setLong(5, rs.getLong("req_codigo"));
							psFilhos.setLong(6, rs.getLong("rec_codigo"));
							
							ResultSet rsFilhos = psFilhos.executeQuery();						
							while (rsFilhos.next())
							{
								Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
								List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
								
								if ((flagsFilho != null) && !flagsFilho.isEmpty())
								{
									marcaFlag = true;
									break;
								}
							}
						}
												
						if (marcaFlag)
							linha[this.getColIndice("F")] = true;
					}
					
					
					// The configured columns are filled last from the XML map by field name, so
					// they overwrite any value set above at the same index.
					for (PanelAbaAbstrata.Coluna c : this.colunas)
					{
						int index = this.getColIndice(c.getNomeColuna());
						String campo = c.getNomeCampo();
						
						String valor = notNull((String) dados.get(campo));
						linha[index] = valor;
					}
				}
				
				dadosTemp.add(linha);
			}
			
			// The field and the table change only after every row was built. On an error the
			// previous data stays shown.
			exames = dadosTemp;
			tabelaExames.setData(exames);
			
			// The new data is sorted again by the column the table already had selected.
			tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
			
			pst.close();
			Conexao.fecharStatement(psFilhos);
		}
		catch (Exception ex)
		{
			// Any failure during the load is shown to the user through ErrorLogger instead of
			// being thrown.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());			
		}
		
		setAmpulheta(false);
	}
	
	private StringBuilder getSqlLoadExames()
	{
		StringBuilder query = new StringBuilder();
		
		query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
		query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
		query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
		query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
		query.append("a.int_codigo, f.met_codigo, ");
		
		if (exr_codigoapoiado)
			query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
		
		query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
		query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
		
		if (ParametrosGerais.isAgruparGuiasInterface())
		{
			query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
		}		
		
		// Collects the codes of the child tubes of the dismembered exam into a SQL array, which is
		// empty when the exam has none.
		query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
		query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
		
		query.append(" , a.ier_resultadoalterado ");
		query.append("from interfaceexamerequisicao a ");
		query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
		query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
		query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
		if (exr_codigoapoiado)
			query.append("left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
		query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
		query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
		query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());		
		// SQL BETWEEN is inclusive, so both SIT_PRONTO and SIT_PRONTO_VALIDADO are loaded.
		query.append("  and (a.ier_situacao between ").append(SIT_PRONTO).append(" and ").append(SIT_PRONTO_VALIDADO).append(") ");
		// Situation 6 is left out unless the equipment is set to search exams with exceptions.
		if (!equipamento.isPesquisaExamesComExcecao())
			query.append(" and a.ier_situacao <> 6");
		
		// Desconsidera os exames cuja situação na requisição não permite o interfaceamento
		query.append(" and e.exr_situacao not in ( ");
		query.append("'").append("T").append("', ");
		query.append("'").append("A").append("', ");
		query.append("'").append("F").append("', ");
		query.append("'").append("R").append("', ");
		query.append("'").append("N").append("', ");
		query.append("'").append("C").append("', ");
		query.append("'").append("L").append("', ");
		query.append("'").append("E").append("', ");
		query.append("'").append("I").append("' ");
		query.append(") ");		
		query.append("and not e.exr_excluido ");
		query.append("and not b.req_excluida ");
		
		// The collection, destination and request-situation filters come from the first configured
		// equipment. Each one is added only when its array is non-empty, with every value wrapped
		// in quotes.
		if ((Variaveis.equipamentos.get(0).getFiltroColetas() != null) && (Variaveis.equipamentos.get(0).getFiltroColetas().length > 0))
		{
			query.append(" and b.col_codigo in ('");
			StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
			query.append("')");
		}
		
		if ((Variaveis.equipamentos.get(0).getFiltroDestinos() != null) && (Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0))
		{
			query.append(" and b.des_codigo in ('");
			StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
			query.append("')");
		}
		
		if ((Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null) && (Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0))
		{
			query.append(" and b.sit_codigo in ('");
			StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
			query.append("')");
		}
		
		// With grouping on, rows are ordered by the group code, so requests of one group sit next
		// to each other.
		if (ParametrosGerais.isAgruparGuiasInterface())
			query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
		else
			query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
		
		return query;
	}
		
	@Override
	public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados)
	{
		// An empty list does nothing. Otherwise the equipment is asked to refresh with argument 2.
		if (!examesNaoExportados.isEmpty()) //caso alguma requisicao nao foi exportada notifica parent
			equipamento.refresh(2);
	}
	@Override
	public int verificaLancados(int sequence)
	{
		// With no records the input sequence is returned. Otherwise it is the ers_codigo of the
		// last record; for example, sequence 10 with records 11, 12, 13 yields 13.
		int seq = sequence;
		List<Registro> registros = BDUtil.getListaExamesLancado(sequence);
		if (!registros.isEmpty())
		{
			seq = registros.get(registros.size() - 1).getInt("ers_codigo");

			boolean atualizar = false;
			for (Registro registro : registros)
			{
				String filCodigo = Funcoes.preencheZero(registro.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
				String requisicao = Funcoes.preencheZero(registro.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
				// Builds the same padded branch-plus-request code as loadExames. When grouping is
				// on, it compares that code with "Código Temp.", because "Código" may have been
				// blanked.
				String codigo = String.format("%s%s", filCodigo, requisicao);
				String mco = registro.getString("mco_codigo");
				String exa = registro.getString("exa_codigo");

				for (int i = 0; i < tabelaExames.getRowCount(); i++)
				{
					Object[] obj = tabelaExames.getRow(i);
					String reqCodigo = (String) obj[getColIndice("C\u00f3digo")];
					if (ParametrosGerais.isAgruparGuiasInterface())
						reqCodigo = (String) obj[getColIndice("C\u00f3digo Temp.")];
					String exaCodigo = (String) obj[getColIndice("Exame")];
					String mcoCodigo = (String) obj[getColIndice("C\u00f3d. Mat.")];
					// Unlike repetirExame, this match uses case-sensitive equals.
					if (codigo.equals(reqCodigo) && mco.equals(mcoCodigo) && exa.equals(exaCodigo))
					{
						atualizar = true;
						break;
					}
				}

				// The scan stops at the first record found in the table.
				if (atualizar)
					return seq;
			}
		}

		return seq;
	}
	@Override
	protected String exportarValidados(ArrayList<Object[]> examesProntos)
	{
		// Both buttons stay disabled while the exams are queued in the export panel, and they are
		// enabled again whether or not it fails.
		jButtonExportar.setEnabled(false);
		jButtonLiberarUm.setEnabled(false);
		String retorno = "Exames exportados com sucesso";
		try
		{
			panelExportacao.addExames(examesProntos);
			panelExportacao.restart();
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			try
			{
				// On failure the SQL work is dropped, the table is reloaded, and the returned text
				// starts with "Erro:" followed by the exception message.
				Conexao.anulaSQL();
				retorno = "Erro: Os exames n\u00e3o puderam ser exportados. " + ex.getMessage();
				reloadExames();
			}
			catch (SQLException ex2)
			{
				ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
			}
		}
		jButtonExportar.setEnabled(true);
		jButtonLiberarUm.setEnabled(true);

		return retorno;
	}
}
