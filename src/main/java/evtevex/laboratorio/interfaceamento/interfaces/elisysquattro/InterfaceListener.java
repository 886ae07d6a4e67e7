package evtevex.laboratorio.interfaceamento.interfaces.elisysquattro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener
{

	protected String host_fil_codigo = null;
	protected String host_req_codigo = null;
	protected String host_rec_codigo = null;
	protected boolean hostQuery = false;
	protected boolean hostQueryVazio = false;
	protected List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();

	public InterfaceListener()
	{
		RecordParser record = new RecordParser(this);
		record.setInterfaceASTMListener(this);

		super.setASTMRecordParser(record);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames,
			String acao)
	{
		try
		{
			tx_list.clear();
			rx_list.clear();

			this.req_codigo = req_codigo;
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;
			this.curva = false;
			this.rec_tuboPai = "";
			this.examesFilho = new LinkedList<String>();

			ExameMaterial[] alternativos = null;
			ExameMaterial[] listaCurva = null;
			Map<String, List<ExameMaterial>> alternativosCurva = null;
			String short_name = StringUtil.removerAcentos(pac_nome);

			if(short_name.length() > MAX_PATIENT_NAME_CHARS)
			{
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			// OBS.: PARA O ELISYS QUATTRO O PACIENTE E O TUBO SAO IGUAIS, LOGO O PACIENTE DEVE TER ORDENS_ID IGUAIS AO ORDERS_ID
			// Q SERA EPACIENTE + TUBO

			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo); // codigo do paciente

			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo); // codigo do tubo

			StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo); // sample id

			Statement st = evtevex.comum.Conexao.getStatement();

			// pega os tipos de amostras dos exames
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);

			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(),
					int_codigo);

			// pega a lista de exames que sao curva
			List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

			if(exa_lista != null)
			{
				// se a lista de exames nao estiver vazia, desmembra-os
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			}
			else
			{
				exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);

				// se for um host query, pega o tubo pai para tentar desmembrar o mesmo, caso a requisicao esteja desmembrada
				if(hostQuery)
				{
					rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(),
							mco_codigo);
				}

				// desmembra os exames da curva, a lista de exames pode ou nao estar vazia
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva
						.toArray(new ExameMaterial[exa_listaCurva.size()]));
			}

			alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			alternativos = ExamesUtil.removeDuplicados(alternativos);

			// se houver exames que sejam curva
			if(!exa_listaCurva.isEmpty())
			{
				// se houver apenas um alternativo, descarta-o. isso serve para que nao enviemos um exame para o equipamento e ele puxe a curva
				// inteira
				if(alternativos != null && alternativos.length == 1)
				{
					alternativos = null;
				}

				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st,
						exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
			}

			String nome = short_name;
			String sobrenome = null;
			String t;

			// HEADER RECORD
			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME,
					INSTRUMENT_SYSTEM_VERSION));

			// PATIENT RECORD

			StringBuilder patient_id = new StringBuilder();// nro prontuario
			patient_id.append(fil_codigo).append(req_codigo);

			String pac_datanasc = Funcoes.formataData("yyyyMMdd", BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));

			t = ASTMStandard.getDefaultPatientRecord(1, codigo.toString(), codigo.toString(), nome, sobrenome, pac_sexo, pac_datanasc, "");

			tx_list.add(t);

			// o rack position recebe o prefixo '^' antes da posicao, pois e exigido pela sintaxe
			if(!Funcoes.textoVazio(rackposition) && !rackposition.startsWith("^"))
			{
				rackposition = "^" + rackposition;
			}

			// ORDER RECORD
			int seq = 0;

			// o codigo do material vai na posicao de Sample ID Type
			if(alternativos != null && alternativos.length > 0)
			{
				for(ExameMaterial exameMaterial : alternativos)
				{
					seq++;
					t = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), rackposition, new ExameMaterial[] { exameMaterial }, null, null,
							"R", "", tipo_amostra, "X");

					tx_list.add(t);
				}
			}

			// se houver algum exame que seja curva, adiciona na lista de mensagem a ser transmitida para a curva
			if(alternativosCurva != null && alternativosCurva.size() > 0)
			{
				// recebe o sample id para nao sobrescrever o mesmo para cada curva do atendimento
				String cod = sample_id.toString();

				curva = true;

				// separa os exames que sao curva por tubo. a chave eh o tubo e o valor eh a lista
				// de curvas pendentes para o tubo
				for(String key : alternativosCurva.keySet())
				{
					sample_id.setLength(0);
					sample_id.append(cod);

					String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());

					seq++;
					t = ASTMStandard.getDefaultOrderRecord(seq, sample_id.append(tubo).toString(), rackposition, alternativosCurva.get(key)
							.toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, null, "R", "", tipo_amostra, "X");

					tx_list.add(t);
				}
			}

			// TERMINATION RECORD
			t = ASTMStandard.getDefaultTerminationRecord("N");
			tx_list.add(t);

			InfoExameRequisicao exame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo,
					data, hora, pac_exames);

			exame.setExamesFilho(StringUtil.implode(examesFilho, " "));
			exame.setTuboPai(rec_tuboPai);
			exame.setInterface(int_codigo);
			exame.setCurva(curva);

			examesEnviados.add(exame);

			// transforma numa lista de frames para caso o tamanho de um frame
			// seja maior que 240 caracteres
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();

			setTX(TIME_TX);
			tx_counter = 0;

			// ENQ
			getPortaCOM().write(String.valueOf('\u0005'));

			hostQuery = false;

			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
		}
		catch(Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			hostQuery = false;

			try
			{
				Conexao.anulaSQL();

			}
			catch(SQLException ex)
			{
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}

			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id)
	{
		try
		{
			if(starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo())
			{
				fireExcecaoEncontrada("Etiqueta solicitada fora do padrão definido nas configurações do Evtevex");

				return;
			}

			host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
			starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());

			host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());

			hostQuery = true;
			hostQueryVazio = false;
		}
		catch(Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Elisys Quattro: Host Query Response");
		}
	}

	@Override
	protected void tratarEndOfTX() throws Exception
	{
		super.tratarEndOfTX();

		if(hostQuery)
		{
			responseHostQuery();
		}
	}

	@Override
	protected void encerrarTransmissao() throws Exception
	{
		boolean exameEncerrado = !examesEnviados.isEmpty();

		while(!examesEnviados.isEmpty())
		{
			encerrarTransmissao(examesEnviados.remove(0));
		}

		interromperTimer();

		// EOT
		getPortaCOM().write(String.valueOf('\u0004'));
		// limpa o que ficou no vetor de leitura da porta de comunicacao
		getPortaCOM().clearInputString();

		if(ultima_acao.equals("N") && !exameEncerrado)
		{
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}

		limpaDadosRequisicao();

		fireAtualizarTabela(0);

		setIdle();
	}

	protected void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception
	{
		// so sera encerrada a transmissao se a ultima mensagem
		// trocada for a ultima do transmissor
		if(tx_list.getUltimoLido() == tx_list.size() - 1)
		{
			Statement st = evtevex.comum.Conexao.getStatement();

			if(infoExame != null)
			{
				String[] exames = infoExame.getExames().split(" ");

				String fil_codigo = infoExame.getFilial();
				String int_codigo = infoExame.getInterface();
				String req_codigo = infoExame.getCodigo();
				String mco_codigo = infoExame.getMaterial();
				String rec_tuboPai = infoExame.getTuboPai();
				String rec_codigo = infoExame.getRecipiente();
				boolean curva = infoExame.isCurva();

				for(int i = 0; i < exames.length; i++)
				{
					String[] examesFilho = infoExame.getExamesFilho().split(" ");

					// se houver tubo pai, for curva e houver exames filho, a situacao do tubo pai tambem deve ser atualizada
					if(!Funcoes.textoVazio(rec_tuboPai) && curva && (examesFilho != null && examesFilho.length > 0))
					{
						// leva em consideracao qual o exame foi desmembrado
						for(String exame : examesFilho)
						{
							// pega a situacao do filho selecionado na tabela de desmembramento
							int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame,
									mco_codigo);

							// atualiza a situacao do filho desmembrado
							BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo,
									rec_tuboPai, situacao < 2 ? 1 : 3);
						}

						// atualiza a situacao do exame pai de acordo com a situacao dos outros
						// filhos
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

						if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
						{
							atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1
									: 3);
						}
					}
					else
					// se nao houver tubo pai ou nao houver curva
					if(examesFilho != null && examesFilho.length > 0)
					{
						// atualiza a situacao do proprio exame
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);

						// atualiza a situacao de todos os filhos

						BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1
								: 3);
					}
					else
					{
						// atualiza a situacao do proprio exame
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
					}
				}

				Conexao.arquivaSQL();

				String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";

				fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao).append(" com sucesso para ").append(pac_nome).toString(), 0, 10000);
			}
			else
			{
				fireMensagemEnviada(new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(), 0, 10000);
			}
		}

		if(ultima_acao.equals("N"))
		{
			firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(), infoExame.getData(),
					infoExame.getHora(), infoExame.getExames());
		}
	}

	private void responseHostQuery()
	{
		try
		{
			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;

			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			String pac_exames = null;
			String acao = "A";

			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);

			if(req != null)
			{

				pac_exames = (String) req[aba.getColIndice("Exame")];
			}

			// se a requisicao nao estiver na primeira aba, sera procurada nas outras abas
			if(req == null)
			{
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);

				// sera montada uma lista com todos os exames da aba
				if(Funcoes.textoVazio(pac_exames) && req != null)
				{

					pac_exames = (String) req[aba.getColIndice("Exame")];
				}

				if(req != null)
				{
					pac_exames += " ";

					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);

					for(Object[] r : reqs)
					{

						pac_exames += (String) r[aba.getColIndice("Exame")] + " ";

					}

					pac_exames = pac_exames.trim();
				}
			}

			if(req == null)
			{
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

				if(req != null)
				{
					aba = equipamento.getTab(2);

					// sera montada uma lista com todos os exames da aba
					if(Funcoes.textoVazio(pac_exames))
					{
						pac_exames = (String) req[aba.getColIndice("Exame")];
					}

					if(req != null)
					{
						pac_exames += " ";

						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

						for(Object[] r : reqs)
						{
							pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
						}

						pac_exames = pac_exames.trim();
					}
				}
			}

			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;

			if(req != null)
			{

				pac_nome = (aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null);

				pac_sexo = (aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null);

				data = (aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null);

				hora = (aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null);

				rack = (aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null);

				int_codigo = (aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null);

				mco_codigo = (aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null);

				enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo,
						rec_codigo, pac_exames, acao);
			}
			else
			{
				// HEADER RECORD
				tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME,
						INSTRUMENT_SYSTEM_VERSION));

				tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

				hostQuery = false;

				// transforma numa lista de frames para caso o tamanho de um frame
				// seja maior que 240 caracteres
				tx_list = makeFrames(tx_list);

				tx_list.resetUltimoLido();

				setTX(TIME_TX);
				tx_counter = 0;

				// ENQ
				getPortaCOM().write(String.valueOf('\u0005'));
			}
		}
		catch(Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Elisys Quattro: Host Query Response");
		}
	}

	@Override
	public String getErroTraduzido(String erro)
	{
		return null;
	}

}
