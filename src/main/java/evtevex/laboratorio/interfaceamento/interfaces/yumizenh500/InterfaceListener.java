package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InterfaceListener extends InterfaceASTMListener 
{	
	private List<String> request = new ArrayList<String>();
	protected boolean hostQuery = false;
	private boolean query = false;
	boolean exr_codigoapoiado = false;

	public InterfaceListener()
	{
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		this.INSTRUMENT_NAME = "H500^708YOXH01014^2.1.0.1c";
		MAX_PATIENT_NAME_CHARS = 50;
	}

	@Override
	public String getErroTraduzido(String erro)
	{
		return null;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, 
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, 
			String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) 
	{
		
		try
		{
			if (tx_list == null)
				tx_list = new MemoryList<String>();

			if (rx_list == null) 
				rx_list = new MemoryList<String>();

			tx_list.clear();
			rx_list.clear();

			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			req_data = data;
			req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ", 0);
			ultima_acao = acao;

			Statement st = Conexao.getStatement();
			String short_name = null;
			String sobrenome = null;
			short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS)
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			if (short_name.indexOf(" ") > 0)
			{
				String[] names = short_name.split(" ");
				String firstName = names[0];
				if (firstName.length() > MAX_PATIENT_NAME_CHARS)
					firstName = firstName.substring(0, MAX_PATIENT_NAME_CHARS);

				if (names.length > 2 && !Funcoes.textoVazio(names[1]))
					short_name = ""+names[1].charAt(0);

				sobrenome = names[names.length - 1];

				if (sobrenome.length() > 20)
					sobrenome = sobrenome.substring(0, 20);

				short_name = firstName;
			}	
		
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());

			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);

			if(mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado")))
			{
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoApoiado"));
			}

		
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista); 
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);

			String patient_id = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
			String laboratory_pid = null;
			Date dataNascimento = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			String pac_nascimento = "";
			if(dataNascimento != null)
				pac_nascimento = Funcoes.formataData("yyyyMMdd", dataNascimento); 
			
			String med_nome = buscaMedicoRequisicao(fil_codigo, req_codigo);
			

			//Montagem do cabecalho
			tx_list.add(getHeaderRecord(DELIMITERS, PASSWORD, INSTRUMENT_NAME, null, null,
					HOST_NAME, INSTRUMENT_SYSTEM_VERSION, "E 1394-97"));
			if (tx_list.size() < 0 )
				throw new Exception("Não foi possível montar o cabeçalho de envio");

			tx_list.add(getPatientRecord(1, patient_id, codigo.toString(), null,
					short_name, sobrenome, pac_sexo, pac_nascimento, med_nome, null, null));
			if (tx_list.size() < 0 )
				throw new Exception("Não foi possível  montar o registro do paciente");

			for (ExameMaterial exameMaterial : alternativos)
			{
				tx_list.add(getOrderRecord(1, codigo.toString(), exameMaterial,"R", "", acao, tipo_amostra, rackposition, "O"));
			}
			
			if (tx_list.size() < 0 )
				throw new Exception("Não foi possível montar o registro da requisicao");

			//Montagem do rodape
			tx_list.add(getDefaultTerminationRecord("N"));
			if (tx_list.size() < 0 )
				throw new Exception("Não foi possível montar o rodapé de envio");

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			this.getPortaCOM().write(String.valueOf((char) 5 ));
			return "Enviando requisição de " + pac_nome;

		}
		catch(Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try
			{
				Conexao.anulaSQL();
			}
			catch(SQLException ex)
			{
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString(); 
		}

	}
	
	public String buscaMedicoRequisicao(String fil_codigo, String req_codigo) throws SQLException
	{
		StringBuilder sql = new StringBuilder();
		sql.append("select a.med_crm, a.med_uf, b.med_nome from requisicao a ");
		sql.append(" left join medico b on a.fil_codigo = b.fil_codigo and a.med_conselho = b.med_conselho and a.med_crm = b.med_crm and a.med_uf = b.med_uf ");
		sql.append(" where a.fil_codigo = ?");
		sql.append(" and a.req_codigo = ?");
		
		Statement st = Conexao.getStatement();
		PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
		try
		{
			ps.setLong(1, Long.parseLong(fil_codigo.trim()));
			ps.setLong(2, Long.parseLong(req_codigo.trim()));
			ResultSet rs = ps.executeQuery();
			
			if(rs.next())	
			{
				sql.setLength(0);
				sql.append(rs.getString("med_crm"));
				sql.append("^");
				
				String nomeMedico = rs.getString("med_nome");
				if(!Funcoes.textoVazio(nomeMedico))
				{
					String[] names = nomeMedico.split(" ");
					String primeiroNome = names[0];
					if(!Funcoes.textoVazio(primeiroNome) && primeiroNome.length() > 10)
						primeiroNome = primeiroNome.substring(0, 11);

					nomeMedico = StringUtil.removerAcentos(primeiroNome);
					sql.append(nomeMedico);
				}
				return sql.toString();
			}
			else
			{
				return "";
			}
		}
		finally
		{
			ps.close();
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * "H" Message Segment Format
	 */
	public String getHeaderRecord(String delimiters, String password, String sender_id_name,
			String sender_id_system, String control,
			String receiver_id_name, String receiver_id_system,
			String version_number)
	{
		StringBuilder record = new StringBuilder("H|");
		record.append(delimiters == null ? "" : delimiters);
		record.append("||");
		record.append(password == null ? "" : password);
		record.append("|");
		record.append(sender_id_name == null ? "" : sender_id_name);
		record.append("|||||" + sender_id_name + "||P|");
		record.append("LIS2-A2");
		record.append("|");
		record.append(getCurrentMoment());
		record.append('\r');
		return record.toString();
	}

	public String getCurrentMoment()
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
	}

	/**
	 * "O" Message Segment Format
	 */
	private String getOrderRecord(int sequence, String sampleId, ExameMaterial alternativo, String priorty,
			String horaColeta, String acao, String tipo_amostra, String rackPos,
			String reportType)
	{
		StringBuilder record = new StringBuilder("O");
	
		record.append("|").append(sequence);
		record.append("|").append(sampleId);
		record.append("|");
		
		//test_ID
		record.append("|").append("^^^"+alternativo.getNomeExame());
		record.append("|").append(priorty);
		record.append("|").append(Funcoes.formataData("yyyyMMddHHmmss", new Date()));
		record.append("|").append(horaColeta);
		record.append("|");
		record.append("|");
		record.append("|");
		
		record.append("|").append("N");
		
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		
		record.append("|").append("Q");
		record.append("|||||");
		record.append('\r');
		return record.toString();
	}

	/**
	 * "P" Message Segment Format
	 */

	private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String patient_id3,
			String pac_nome, String pac_sobrenome, String pac_sexo, String pac_nascimento,
			String med_nome, String comment, String location)
	{
		StringBuilder record = new StringBuilder("P");
		record.append("|").append(patient_sequence);
		record.append("|");
		record.append("|").append(patient_id == null ? "" : patient_id);
		record.append("|"); /*field used as a patient id*/
		record.append("|");
		record.append(pac_sobrenome == null ? "" : pac_sobrenome);
		record.append(pac_nome == null ? "" : "^" + pac_nome);
		record.append("|");
		record.append("|").append(pac_nascimento == null ? "" : pac_nascimento);
		record.append("|").append(pac_sexo == null ? "U" : pac_sexo);
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|").append(med_nome == null ? "" : med_nome);
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|").append(location == null ? "" : location);
		record.append("|||||||||");
		record.append('\r');
		return record.toString();
	}

	public String getDefaultTerminationRecord(String termination_code)
	{
		StringBuilder record = new StringBuilder("L|1|");
		record.append('\r');
		return record.toString();
	}
	
	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id)
	{
		try
		{
			String sampleId = starting_range.substring(1).trim();
			hostQuery = true;
			if (!Funcoes.textoVazio(sampleId))
			{
				ArrayList<String> amostras = new ArrayList<String>();
				if(sampleId.contains("\\"))
				{
					amostras = StringUtil.explode(sampleId, "\\");
				}
				else
				{
					amostras.add(sampleId);
				}
				
				for(String amostra : amostras)
				{
					if(Funcoes.textoVazio(amostra))
					{
						fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
						continue;
					}

					if(amostra.trim().length() != 
							ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
					{
						fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
						continue;
					}

					if (!request.contains(amostra))
						request.add(amostra);
				}
				
				if(!request.isEmpty())
				{
					//Somente se a requisicao contem fila de amostras
					hostQuery = true;
				}
				else
				{
					fireExcecaoEncontrada(String.format("Pedido de amostra do aparelho sem nenhum Sample ID: %s", starting_range));
				}
			}
			else
			{
				fireExcecaoEncontrada("Pedido de amostra do aparelho sem nenhum Sample ID");
			}
		}
		catch(Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}	
		
	}

	public void responseHostQuery()
	{
		try
		{
			if(request.isEmpty()) return;

			String sampleId = request.remove(0);
			String codigoEtiqueta = sampleId;
			String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			String rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());

			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			String acao = "N";

			Object[] req = null;
			PanelAbaAbstrata aba = null;
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			aba = equipamento.getTab(0);
			if(req != null) pac_exames.append((String)req[aba.getColIndice("Exame")]);


			if(req == null) //Se nao possuir requisicao na lista de exames verificar nos exames ja coletados
			{
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				
				
				if(req != null)
				{
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					for (Object[] r : reqs)
						pac_exames.append((String)r[aba.getColIndice("Exame")]).append(" ");
				}
			}
			
			String situacao = null;
			if(req == null) //Se nao possuir requisicao na lista de exames verificar nos exames enviados
			{
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				if(req != null)
				{
					aba = equipamento.getTab(2);
					if(req != null)
					{
						String tuboPai = Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai, ABA_PRONTOS);
						for (Object[] r : reqs)
						{	

							if(Integer.parseInt((String)r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String)r[aba.getColIndice("Sit")]) < 7)
							{
								situacao = (String)r[aba.getColIndice("Sit")];
								String exame = (String)r[aba.getColIndice("Exame")];
								mco_codigo = (String)req[aba.getColIndice("Cód. Mat.")];
								int_codigo = (String)req[aba.getColIndice("Interface")];

								if(BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai))
								{
									pac_exames.append(exame).append(" ");
									acao = "A";
									continue;
								}
								BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, 
										tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai);
								if(filhos != null)
								{
									for (BDExame bdExame : filhos)
									{
										if(Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)
												&& bdExame.getSituacao() > 2 && bdExame.getSituacao() < 7)
										{
											pac_exames.append(bdExame.getExame()).append(" ");
											acao = "A";
										}

									}
								}
							}
						}
					}
				}

			}

			//Somente se encontrou requisicao
			if(req != null && !Funcoes.textoVazio(pac_exames.toString()))
			{
				String req_codigoapoio = null;
				String requisicao;
				String filial;
				String tubo;
				
				if(exr_codigoapoiado && req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String)req[aba.getColIndice("Cod. Apoiado")]))
				{
					requisicao = (String)req[aba.getColIndice("Código")];
					//Se permitir facilidade para agrupar guias(Fatura)
					if(ParametrosGerais.isAgruparGuiasInterface())
					{
						requisicao = (String)req[aba.getColIndice("Multiguia")];
					}
					filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
					tubo = (String)req[aba.getColIndice("Tubo")];
					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					if(req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String)req[aba.getColIndice("Cod. Apoiado")]))
						req_codigoapoio = (String)req[aba.getColIndice("Cod. Apoiado")];
					
					fil_codigo =  filial; req_codigo = requisicao; rec_codigo = tubo;
				}
				
				pac_nome = aba.getColIndice("Paciente") >= 0 ? (String)req[aba.getColIndice("Paciente")] : null;
				pac_sexo = aba.getColIndice("S") >= 0 ? (String)req[aba.getColIndice("S")] : null;
				data = aba.getColIndice("Data") >= 0 ? (String)req[aba.getColIndice("Data")] : null;
				hora = aba.getColIndice("Hora") >= 0 ? (String)req[aba.getColIndice("Hora")] : null;
				int_codigo =  aba.getColIndice("Interface") >= 0 ? (String)req[aba.getColIndice("Interface")] : null;
				mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String)req[aba.getColIndice("Cód. Mat.")] : null;

				HashMap<String, String> map = new HashMap<String, String>();
				if(!Funcoes.textoVazio(req_codigoapoio))
				{
					map.put("codigoApoiado", req_codigoapoio);
					map.put("codigoEtiqueta", codigoEtiqueta);
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, 
							fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, map);
				}
				else
				{
					map.put("codigoEtiqueta", codigoEtiqueta);
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, map);
				}
			}
			else
			{
				fireExcecaoEncontrada(String.format("Nenhuma requisição encontrada para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
				if(!request.isEmpty()) responseHostQuery();
			}
		}
		catch(Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}	
	
	}
	
	@Override
	protected void tratarEndOfTX() throws Exception
	{
		super.tratarEndOfTX();

		if(equipamento.configuracao.getModoHostQuery() && !request.isEmpty())
			responseHostQuery();
	}

	@Override
	public void teste()
	{
		String codigoTubo = "010007667201";
		yumizenh500(codigoTubo);
	}
	
	private void testeQuery(String codigoTubo)
	{
		parse(equipamento.arruma("[STX]1H|1^&|||H500^001YOXH00031^1.0.0.6|||||||P|LIS2-A2|20150323160052[CR][ETX]34[CR][LF]"));
		parse(equipamento.arruma("[STX]2Q|1|^"+codigoTubo+"||ALL||||||||O[CR][ETX]F7[CR][LF]"));
		parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[CR][LF]"));
		parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[CR][LF]"));
		parse(equipamento.arruma("[STX]1H|1^&|||HCM|||||||P|LIS2-A2|20150323160111[CR][ETX]51[CR][LF]"));
		parse(equipamento.arruma("[STX]2P|1||2||BOND^JAMES||19770526|M|||||[CR][ETX]24[CR][LF]"));
		parse(equipamento.arruma("[STX]4L|1|N[CR][ETX]B9[LINE]"));
		
		this.handShakeCharReceived('\u0004');
		
		for (int i = 0; i < 10; i++) 
		{
			this.handShakeCharReceived('\u0006');			
		}
	}

	

	public void yumizenh500(String codigoTubo)
	{
		//Cabecalho
		parse(equipamento.arruma("[STX]1H|\\^&|||H500^708YOXH01014^2.2.2.2b|||||||P|LIS2-A2|20210805165756[CR][ETX]B9[LINE]"));
		
		//Paciente
		parse(equipamento.arruma("[STX]2P|1||1||Instalacao^Paciente||19800101|M|||||^-|||||||||||||||||||||MAN||[CR][ETX]32[LINE]"));
		
		//Ordens
		parse(equipamento.arruma("[STX]3O|1|"+codigoTubo+"||^^^DIF|R|20210805165642|||||||||BLOOD||||||||||F|||||[CR][ETX]FD[LINE]"));
		
		parse(equipamento.arruma("[STX]4M|1|REAGENT|CLEANER\\DILUENT\\LYSE|200901I1#^20210721000000^20210901\\210517H1#^20210723000000^20220123\\201217M11^20210720000000^2021092[CR][ETX]D2[LINE]"));
		
		//		PCT
		parse(equipamento.arruma("[STX]5R|1|^^^PCT^51637-7|0.17|%|0.15[SP]-[SP]0.40^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]33[LINE]"));
		//		NEU#
		parse(equipamento.arruma("[STX]6R|2|^^^NEU#^751-8|4.66|10E3/uL|1.60[SP]-[SP]7.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]A1[LINE]"));
		//		MCV
		parse(equipamento.arruma("[STX]7R|3|^^^MCV^787-2|85.3|um3|76.0[SP]-[SP]100.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]FD[LINE]"));
		//		P-LCR
		parse(equipamento.arruma("[STX]0R|4|^^^P-LCR^48386-7|45.5|%|18.0[SP]-[SP]50.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]B9[LINE]"));
		//		NEU%
		parse(equipamento.arruma("[STX]1R|5|^^^NEU%^770-8|68.6|%|40.0[SP]-[SP]73.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]02[LINE]"));
		//		RDW-CV
		parse(equipamento.arruma("[STX]2R|6|^^^RDW-CV^788-0|13.9|%|11.0[SP]-[SP]15.8^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]A6[LINE]"));
		//		MPV
		parse(equipamento.arruma("[STX]3R|7|^^^MPV^32623-1|11.0|um3|8.0[SP]-[SP]11.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]F1[LINE]"));
		//		RBC
		parse(equipamento.arruma("[STX]4R|8|^^^RBC^789-8|4.79|10E6/uL|4.20[SP]-[SP]6.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]81[LINE]"));
		//		P-LCC
		parse(equipamento.arruma("[STX]5R|9|^^^P-LCC|70|10E3/uL|44[SP]-[SP]140^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]97[LINE]"));
		//		MON#
		parse(equipamento.arruma("[STX]6R|10|^^^MON#^742-7|0.61|10E3/uL|0.20[SP]-[SP]0.80^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]C4[LINE]"));
		//		WBC
		parse(equipamento.arruma("[STX]7R|11|^^^WBC^6690-2|6.82|10E3/uL|3.50[SP]-[SP]10.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]00[LINE]"));
		//		PLT
		parse(equipamento.arruma("[STX]0R|12|^^^PLT^777-3|154|10E3/uL|150[SP]-[SP]400^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]20[LINE]"));
		//		LIC%
		parse(equipamento.arruma("[STX]1R|13|^^^LIC%^55433-7|0.4|%|0.0[SP]-[SP]1.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]D9[LINE]"));
		//		MON%
		parse(equipamento.arruma("[STX]2R|14|^^^MON%^5905-5|9.0|%|4.0[SP]-[SP]12.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]F5[LINE]"));
		//		LIC#
		parse(equipamento.arruma("[STX]3R|15|^^^LIC#^55432-9|0.02|10E3/uL|0.00[SP]-[SP]0.10^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]0E[LINE]"));
		//		LYM#
		parse(equipamento.arruma("[STX]4R|16|^^^LYM#^731-0|1.46|10E3/uL|1.00[SP]-[SP]3.00^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]C5[LINE]"));
		// PDW
		parse(equipamento.arruma("[STX]5R|17|^^^PDW^51631-0|21.3|um3|11.0[SP]-[SP]22.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]4B[LINE]"));
		//		HGB
		parse(equipamento.arruma("[STX]6R|18|^^^HGB^718-7|14.0|g/dL|13.0[SP]-[SP]17.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]10[LINE]"));
		//		LYM%
		parse(equipamento.arruma("[STX]7R|19|^^^LYM%^736-9|21.4|%|15.0[SP]-[SP]45.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]3E[LINE]"));
		// RDW-SD
		parse(equipamento.arruma("[STX]0R|20|^^^RDW-SD^21000-5|41.6|um3|37.0[SP]-[SP]49.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]14[LINE]"));
		//		BAS%
		parse(equipamento.arruma("[STX]1R|21|^^^BAS%^706-2|0.9|%|0.0[SP]-[SP]2.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]70[LINE]"));
		//		BAS#
		parse(equipamento.arruma("[STX]2R|22|^^^BAS#^704-7|0.06|10E3/uL|0.00[SP]-[SP]0.15^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]A8[LINE]"));
		//		MCH
		parse(equipamento.arruma("[STX]3R|23|^^^MCH^785-6|29.2|pg|25.6[SP]-[SP]34.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]B4[LINE]"));
		//		MCHC
		parse(equipamento.arruma("[STX]4R|24|^^^MCHC^786-4|34.3|g/dL|32.0[SP]-[SP]35.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]5D[LINE]"));
		//		HCT
		parse(equipamento.arruma("[STX]5R|25|^^^HCT^4544-3|40.8|%|39.0[SP]-[SP]52.0^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]35[LINE]"));
		//		EOS#
		parse(equipamento.arruma("[STX]6R|26|^^^EOS#^711-2|0.01|10E3/uL|0.00[SP]-[SP]0.50^REFERENCE_RANGE|N||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]B4[LINE]"));
		//		EOS%
		parse(equipamento.arruma("[STX]7R|27|^^^EOS%^713-8|0.1|%|0.5[SP]-[SP]7.0^REFERENCE_RANGE|L||F||ABX^^LABMANAGER|20210805165642||[CR][ETX]91[LINE]"));
	
		//Rodape
		parse(equipamento.arruma("[STX]0L|1|N[CR][ETX]03[LINE]"));
		parse(equipamento.arruma("[EOT]"));
	}
}
