package evtevex.laboratorio.interfaceamento.interfaces.response920;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener{

	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	protected String host_fil_codigo = null;
	protected String host_req_codigo = null;
	protected String host_rec_codigo = null;
	protected boolean hostQuery = false; //Variavel que indica se esta ou nao sendo realizado uma query
	protected boolean hostQueryVazio = false;//Variavel que indica se o resultado do hostquery é vazio ou nao
	private List<String> tubos = new ArrayList<String>();
	private InterfaceConfiguracao configuracao;

	private static final String MASK_DATA = "yyyyMMddHHmmss";

	public InterfaceListener() {
		//Configurando o parser de records
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);

		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);

		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	}

	@Override
	public String enviarRequisicao(
		String pac_nome,
		String pac_sexo,
		String pac_idade,
		String data,
		String hora,
		String rackposition,
		String prioridade,
		String fil_codigo,
		String int_codigo,
		String req_codigo,
		String mco_codigo,
		String rec_codigo,
		String exames,
		String acao) {

		return enviarRequisicao( pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo,
			req_codigo, mco_codigo, rec_codigo, exames, acao, null);
	}

	@Override
	public String enviarRequisicao(
		String pac_nome,
		String pac_sexo,
		String pac_idade,
		String data,
		String hora,
		String rackposition,
		String prioridade,
		String fil_codigo,
		String int_codigo,
		String req_codigo,
		String mco_codigo,
		String rec_codigo,
		String pac_exames,
		String acao,
		HashMap<String, String> mapaParametros) {

		try {
			if (tx_list == null){
				tx_list = new MemoryList<String>();
			}
			if (rx_list == null){
				rx_list = new MemoryList<String>();
			}
			tx_list.clear();
			rx_list.clear();
			//Atribuindo valores às variáveis principais
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ", 0);

			//atribuindo à variavel a ultima acao da requisicao
			this.ultima_acao = acao;

			//abrindo um statement se necessario
			Statement st = Conexao.getStatement();

			ExameMaterial[] alternativos = null;

			//separando primeiro nome e ultimo nome do paciente
			String short_name = StringUtil.removerAcentos(pac_nome);
			String nome = null;
			String nomeDoMeio = "";
			short_name = removeEspacoDuplo(short_name.trim());
			String ultimoNome = short_name;
			if(short_name.indexOf(" ")>0){
				String[] names = short_name.split(" ");
				nome = names[0];
				if(names.length <= 2){
					ultimoNome = names[1];
				}else{//tres nomes
					ultimoNome = names[names.length - 1];
					if(names.length > 3){//quatro ou mais nomes
						nomeDoMeio = String.format("%s%s", names[1].substring(0,1),names[2].substring(0, 1));
					}else{//Três nomes
						try{
							nomeDoMeio = names[1].substring(0, 2);
						}catch(Exception e){
							nomeDoMeio = "";
						}
					}
				}
			}
			String dataNascimento = "";
			if (!configuracao.getNaoEnviarDataDeNascimentoDoPaciente()){
				dataNascimento = Funcoes.formataData(MASK_DATA, BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));
			}
			//Criando a estrutura do código de barras
			//definindo o codigo do tubo a ser usado
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			if (	mapaParametros != null
					&& mapaParametros.containsKey("codigoApoiado")
					&& !mapaParametros.get("codigoApoiado").equals(codigo.toString())){

					codigo.setLength(0);
					codigo.append(mapaParametros.get("codigoApoiado"));
			}
			//Obtendo os itens (exames) do paciente
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames,mco_codigo);
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

			//preenchendo array de exames com itens filhos (organizados)
			exa_lista = ExamesUtil.desmembrarExames(st,fil_codigo, int_codigo, exa_lista);
			if(exa_lista != null){
				//Obtendo os códigos alternativos dos exames do paciente
				alternativos = ExamesUtil.getAlternativos(st,fil_codigo, int_codigo, exa_lista);
			}
			Conexao.fecharStatement(st);
			//Finalmente, checando se algum alternativo não foi localizado
			if(	exa_lista == null || alternativos == null
				|| exa_lista.length != alternativos.length){
				String erro = "Erro ao obter alternativos para enviar ao equipamento";
				fireExcecaoEncontrada(erro);
				return erro;
			}

			//Iniciar a criação do frame que será enviado pelo tx_list
			StringBuilder frame = new StringBuilder();
			//header
			frame.append(	ASTMStandard.getDefaultHeaderRecord(
					DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, 
					INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "E 1394-97"));

			//patient: o codigo da requisição é usado como patient id
			String patient_id = req_codigo;
			String laboratory_pid = null;

			frame.append(getPatientRecord(1, patient_id, laboratory_pid, nome, nomeDoMeio, ultimoNome, pac_sexo, dataNascimento));

			//pedido
			frame.append(getOrderRecord(1, codigo.toString(), alternativos, exa_lista, "R", acao, tipo_amostra, "O"));

			//terminação
			frame.append(ASTMStandard.getDefaultTerminationRecord("N"));

			//Finalmente adicionando frame ao tx_list
			tx_list.add(frame.toString());
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			//Escrevendo o ENQ
			getPortaCOM().write(String.valueOf('\u0005'));
			

			//Mensagem de sucesso ao utilizador
			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();

		}
		catch(Exception e){
			ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Response 920: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"Response 920: exceção em envio de requisição");
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}
	
	private String removeEspacoDuplo(String short_name) {

		StringBuilder newNome = new StringBuilder();
		for (int i = 0; i < short_name.length(); i++) {
			if (short_name.charAt(i) != ' '){
				newNome.append(short_name.charAt(i));
			}else if ((i < short_name.length() - 1) && 
				(short_name.charAt(i + 1) != ' ')){

				newNome.append(short_name.charAt(i));
			}
		}
		return newNome.toString();
	}

	@Override
	protected void encerrarTransmissao() throws Exception {
		if (tx_list.getUltimoLido() == tx_list.size() - 1) {
			atualizaSituacaoExames();
		}
		interromperTimer();
		getPortaCOM().write(String.valueOf('\u0004'));

		//limpando o buffer receptor
		getPortaCOM().clearInputString();

		if (ultima_acao.equals("N"))
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade,
					req_data, req_hora, pac_exames);

		limpaDadosRequisicao();
		
		//atualizando a tabela do equipamento quando não há amostras pendentes
		if (tubos.size() == 0){
			fireAtualizarTabela();
		}
		setIdle();
	}

	private void atualizaSituacaoExames() throws SQLException {
		Statement st = Conexao.getStatement();
		if (exames != null) {
			for (int i = 0; i < exames.length; i++) {

				if(	!Funcoes.textoVazio(rec_tuboPai)
					&&	curva
					&&	!examesFilho.isEmpty()){

					for(String exame : examesFilho){
						int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
						BDUtil.setExmSituacaoFilho(st,fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
					}

					int situacao = getExameSituacao(st,fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)){
						atualizarSituacaoExame(st,fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
					}
				}
				else if(!examesFilho.isEmpty()){
					int situacao = getExameSituacao(st,fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					atualizarSituacaoExame(st,fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo,
							null, situacao < 2 ? 1 : 3);
					BDUtil.setExmSituacaoTodosFilhos(st,fil_codigo,int_codigo,req_codigo,exames[i],mco_codigo,rec_codigo,situacao < 2 ? 1 : 3);
				}
				else{
					int situacao = getExameSituacao(st,fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					atualizarSituacaoExame(
							st,
							fil_codigo,
							req_codigo,
							rec_codigo,
							exames[i],
							mco_codigo,
							int_codigo,
							null,
							situacao < 2 ? 1 : 3);
				}
			}

			Conexao.arquivaSQL();
			String acao = ultima_acao.equals("C") ? "excluido(s)"
					: "enviado(s)";
			fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao).append(" com sucesso para ").append(pac_nome).toString(),0,10000);
		}
		else {
			fireMensagemEnviada(new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(),0,10000);
		}
		Conexao.fecharStatement(st);
	}

	@Override
	public MemoryList<String> makeFrames(MemoryList<String> raw_list)
		   throws Exception{
		try{
			MemoryList<String> new_list = new MemoryList<String>();
			frame_num = 0;
			if(raw_list == null)
				return null;

			while(!raw_list.isEmpty()) {
				if (raw_list.size() > 0) {
					String[] slices = StringUtil.dividir(raw_list.remove(0), 1024);
					for (int j = 0; j < slices.length; j++) {
						StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
						temp.append(slices[j]);
						temp.append(j < slices.length - 1 ? String.valueOf('\u0017') :
										String.valueOf('\u0003'));
						temp.append(Checksum.getChecksumMod256(temp.toString()));
						//abrindo a mensagem
						temp = new StringBuilder(getMsgStart()).append(temp);
						//terminando a mensagem
						temp.append(getMsgEnd());
						//adicionando à nova lista
						new_list.add(temp.toString());
					}
				}
			}
			return new_list;
		}
		catch(Exception ex){
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
			return null;
		}
	}

	private String getOrderRecord(int order_sequence,
		  String sample_id,
		  ExameMaterial[] test_item_numbers,
		  ExameMaterial[] test_item_names,
		  String priority,
		  String action_code,
		  String sample_type,
		  String report_type){

		StringBuilder record = new StringBuilder();
		record.append("O|");
		record.append(order_sequence).append("|");
		record.append(sample_id).append("|");
		record.append("|");

		//tests
		record.append("^^^").append(test_item_numbers[0].getNomeExame());
		for(int i = 1; i < test_item_numbers.length; i++){
			record.append("\\^^^").append(test_item_numbers[i].getNomeExame());
		}
		record.append("|");

		//prioridade
		record.append(priority).append("|");

		//dates and times
		record.append("|");
		record.append(ASTMStandard.getCurrentMoment()).append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		//action code
		record.append(action_code).append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		//specimen type
		record.append(sample_type).append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");

		//report type
		record.append(report_type).append("|");

		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");

		//fechando o record
		record.append('\r');
		return record.toString();
	}

	private String getPatientRecord(int sequencia, String patient_id,
			String laboratory_pid, String nome, String sobrenome, String lastName,
			String pac_sexo, String dataNasc) {

		//adding record type
		StringBuilder record = new StringBuilder();
		record.append("P").append("|");
		//adding record sequential number
		record.append(sequencia).append("|");

		//adding patient id
		record.append(patient_id).append("|");
		//adicionando laboratory specimen id
		record.append(patient_id).append("|");

		//adicionando o nome do paciente
		record.append("|").append(lastName);
		if(!Funcoes.textoVazio(nome))
			record.append("^").append(nome);
		if(!Funcoes.textoVazio(sobrenome))
			record.append("^").append(sobrenome);

		record.append("|").append("|");
		//adding pac's birthday
		record.append(dataNasc).append("|");
		//adding pac's sex
		record.append(pac_sexo).append("|");
		//campos vazios
		record.append("|").append("|").append("|").append("|").append("|");
		record.append("|").append("|").append("|").append("|").append("|");
		record.append("|").append("|").append("|").append("|").append("|");
		record.append("OP").append("|");
		record.append("|").append("|").append("|");
		record.append("|").append("|").append("|");
		record.append("|").append("|").append("|");
		//fechando record
		record.append('\r');
		return record.toString();
	}

	@Override
	public void responderRequest(String starting_range,
			String ending_range, String test_id) {

		try{
			starting_range = starting_range.substring(1);
			starting_range = starting_range.replace("\\", "|");
			String[] tubos = starting_range.split("[|]");

			if (tubos != null && tubos.length > 0){
				
				for (String tubo : tubos){
					if(tubo.length() == ParametrosGerais.getDigitosTuboFilial() +
						ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
						this.tubos.add(tubo);
					}else{
						fireExcecaoEncontrada(String.format("Código da amostra solicitada fora do padrão: %s",tubo));
					}
				}
				this.hostQuery = true;
				this.hostQueryVazio = false;
				
			}else{
				fireExcecaoEncontrada(String.format("Nenhuma amostra solicitada pelo equipamento: %s",starting_range));
			}
		}
		catch(Exception e){
			ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Response 920: Host Query Response");
		}
	}
	
	@Override
	protected void tratarAcknowledge() throws Exception {
		if (isTX()) {
			if(!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size() - 1) {
				encerrarTransmissao();
				if(tubos.size() > 0){
					enviaProximaAmostra();
					responseHostQuery();
				}
			}
			else {
				enviarProximoFrame();
			}
		}
		else if (!isRX()) {
			caracterNaoEsperado();
		}
		else {
			caracterNaoEsperado();
		}
	}
	
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if(hostQuery){
			if(tubos.size() > 0){
				enviaProximaAmostra();
				responseHostQuery();
			}
		}
	}

	private void enviaProximaAmostra() {
		String amostra = tubos.remove(0);
		host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
		amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
		host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());
		hostQuery = true;
		hostQueryVazio = false;
	}

	@Override
	public String parse(String message) {
		try {
			//extracting CRC code, terminator
			String checksum = null;
			String termination = null;

			//Localiza o primeiro STX
			int stx_index = message.indexOf(getMsgStart());
			if(stx_index < 0 || message.length() <= 5)
				return "Erro no bloco enviado pelo equipamento";
			if(stx_index > 0)
				message = message.substring(stx_index);
			else if(stx_index < 0)
				return "Erro no bloco enviado pelo equipamento";

			//Remove STX
			message = message.substring(1, message.length() - 2);

			//Obtem o CRC
			checksum = message.substring(message.length() - 2);

			//Obtem o terminador (final de mensagem ou próximo frame)
			termination = message.substring(message.length() - 3, message.length() - 2);

			//Remove o CRC
			message = message.substring(0, message.length() - 2);

			//Verifyng CRC codes
			if (checkCRC(message, checksum)){

				//Inserindo frame anterior, se este está em formato de frame-médio
				if(middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()){
					
					String anterior = rx_list.get(rx_list.getUltimoInserido());
					message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
					rx_list.remove(rx_list.getUltimoInserido());
				}
				middleFrame = false;
				//Dividindo os records
				String[] slices = message.split(String.valueOf('\r'));

				for(String msg : slices){
					if(msg.length() > 1 && msg.contains("|"))
						rx_list.add(msg);
				}


				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					return "";
				} else {
					rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
					while(!rx_list.isEmpty()){
						String s = rx_list.remove(0);
						recordParser.recordFound(s);
					}

					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this,TIME_TO_REFRESH);
					return "";
				}
			}
			else {
				//reinicializando a lista de recebimento de dados
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null,ex.toString(),ex.getStackTrace(),"AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	/*
	 * Responde à consulta do equipamento enviando tudo relacionado
	 * à amostra (uma amostra por vez)
	 */
	public void responseHostQuery(){

		try {
			String fil_codigo = this.host_fil_codigo;
			String req_codigo = this.host_req_codigo;
			String rec_codigo = this.host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;

			String int_codigo = null;
			String mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			String acao = "A";

			final DescritorCodigoEtiqueta	dce = DescritorCodigoEtiqueta.getDescritor(host_fil_codigo + host_req_codigo + host_rec_codigo);

			//Verificando se o código dado se trata de um código de etiqueta, oriundo
			//de alguma mudança na base de dados
			if (dce != null) {

				fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}

			//Obtem as possíveis requisições em cada aba do equipamento.
			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);

			if(req != null){
				pac_exames.append((String)req[aba.getColIndice("Exame")]);
			}
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);

				if (req != null) {
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,req_codigo, rec_codigo,ABA_PENDENTES);
					for(Object[] r : reqs){
						pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
					}
				}
			}

			String situacao = null;
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				aba = equipamento.getTab(2);

				if(req != null){
					String tuboPai = (String)req[aba.getColIndice("Tubo")];
					tuboPai = Funcoes.preencheZero(tuboPai, ParametrosGerais.getDigitosTuboTubo());
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,req_codigo, 
						Integer.parseInt(tuboPai) == 0 || tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai,ABA_PRONTOS);
					for(Object[] r : reqs) {
						//Apenas exames com situação entre 2 e 7 (exclusive)
						if(	Integer.parseInt((String)r[aba.getColIndice("Sit")]) > 2 &&
									Integer.parseInt((String)r[aba.getColIndice("Sit")]) < 7	){

							situacao = (String)r[aba.getColIndice("Sit")];
							String exame = (String)r[aba.getColIndice("Exame")];
							mco_codigo = (String)req[aba.getColIndice("Cód. Mat.")];
							int_codigo = (String)req[aba.getColIndice("Interface")];
							if(BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai)){
								pac_exames.append(exame).append(" ");
								acao = "A";
							}
							else{
								//Tentando obter alternativo alíquota...
								BDExame[] filhos = 
									BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo,tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai);
								if(filhos != null){
									for(BDExame bdExame : filhos){
										if(	Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo) &&
											bdExame.getSituacao().intValue() > 2 &&
											bdExame.getSituacao().intValue() < 7){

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

			if (req != null){
				pac_nome = (String) (aba.getColIndice("Paciente") >= 0 ? req[aba
						.getColIndice("Paciente")]
						: null);
				pac_sexo = (String) (aba.getColIndice("S") >= 0 ? req[aba.getColIndice("S")]
						: null);
				data = (String) (aba.getColIndice("Data") >= 0 ? req[aba
						.getColIndice("Data")]
						: null);
				hora = (String) (aba.getColIndice("Hora") >= 0 ? req[aba
				         .getColIndice("Hora")]
				         : null);
				int_codigo = (String) (aba.getColIndice("Interface") >= 0 ? req[aba
							.getColIndice("Interface")]
							: null);
				mco_codigo = (String) (aba.getColIndice("Cód. Mat.") >= 0 ? req[aba
						.getColIndice("Cód. Mat.")]
						: null);
				String rec_codigoPai = (String) (aba.getColIndice("Tubo") >= 0 ? req[aba
				                .getColIndice("Tubo")]
				                : null);
				this.hostQueryVazio = false;

				//Checando se o código recém-recebido (host_fil_codigo, etc.) trata-
				//se de um código apoiado, ou seja, reimpresso
				if ((	fil_codigo + req_codigo + rec_codigo		).equals(
						host_fil_codigo + host_req_codigo + host_rec_codigo	)){

					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo,
							req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao);
					
				} else {

					final HashMap<String, String>	param = new HashMap<String, String>();

					param.put("codigoApoiado", host_fil_codigo + host_req_codigo + host_rec_codigo);

					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo,
									req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, param);
				}
			} else {
				//Nenhuma requisição corresponde à amostra solicitada
				this.hostQueryVazio = true;
				fireExcecaoEncontrada(String.format("Não localizada nenhuma requisição para a amostra %s %s %s",
					fil_codigo, req_codigo, rec_codigo));
				//as demais amostras da consulta ainda são respondidas
				if (tubos.size() > 0) {
					enviaProximaAmostra();
					responseHostQuery();
					return;
				}
			}
			this.hostQuery = false;
			this.host_fil_codigo = null;
			this.host_req_codigo = null;
			this.host_rec_codigo = null;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Response 920: Host Query Response");
		}
	}

	public void addListaRecebimento(final String message) {
		this.threadRecebimento.addListaRecebimento(message);
	}

	public void restartThreadRecebimento() {
		//se a thread ainda está ativa, nada a fazer; senão, reiniciar
		if (	this.threadRecebimento != null
				&& !this.threadRecebimento.isInterrupted()
				&& this.threadRecebimento.isAlive()){

			return;
		}
		if(	this.threadRecebimento != null
			&& !this.threadRecebimento.isAlive()) {
			
			final ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
			this.threadRecebimento = new ThreadRecebimento();
			this.threadRecebimento.addListaRecebimentos(lista);
		}
		if (this.threadRecebimento != null) {
			this.threadRecebimento.start();
		}
	}

	class ThreadRecebimento extends Thread  {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(final String message) {
			this.listaRecebimento.add(message);
		}

		public void addListaRecebimentos(final ArrayList<String> messages) {
			this.listaRecebimento.addAll(messages);
		}

		@Override
		public void run() {
			try {
				while(listaRecebimento.size() > 0){
					final String message = listaRecebimento.remove(0);
					final String resultado = parse(message);
					if (resultado != null) {
						//NAK em caso de erro, ACK caso contrário
						getPortaCOM().write(resultado.startsWith("Erro")  ?						
										String.valueOf('\u0015') : 
										String.valueOf('\u0006'));
					}
					if (isRX()) {
						aguardarProximoFrame();
					}					
					if(resultado != null)
						fireMensagemEnviada(resultado,0,10000);
					sleep(450);
				}
				fireAtualizarTabela();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Metodo feito para teste !!!!
	 */
	@Override
	public void teste(){
		StringBuilder tmp = new StringBuilder("[ENQ]");
		Object[] opcoes = new Object[]{"Query", "ACK", "Resultado"};
		int op =
			JOptionPane.showOptionDialog(null, "Opção", "Tipo teste",
				0, 0, null,
				opcoes, null);
		if(op == 0){
			String req = "010002328804";
			tmp.append("[STX]1H|\\^&||||||||||P|E[SP]1394-97|20130510125514[CR]");
			tmp.append("Q|1|^").append(req).append("|||S|||||||O[CR]");
			tmp.append("L|1|N[CR][ETX]2D[LINE]");
			parse(TestesInterface.arruma(tmp.toString()));
			handShakeCharReceived((char)0x04);
		}
		else if(op == 1){
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);			
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);	
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);
			handShakeCharReceived((char)0x06);
			
		}
		else if(op == 2){
			final String req = "010002328804";
			final String alt = "COL31";
			final String res = "95";
			
			tmp.setLength(0);
			tmp.append("[STX]1H|\\^&||||||||||P|E[SP]1394-97|20130510041313[CR]");
			tmp.append("P|1|0|||Fulana|||M||||||||0|0[CR]");
			tmp.append("O|1|"+req+"||^^^"+alt+"|||||||||||SERUM[CR]");
			tmp.append("R|1|^^^"+alt+"|"+res+"|mg/dL|^DEFAULT|N|N|F||||20130510041312[CR]");
			tmp.append("C|1|I|Instrument[SP]Flag[SP]N[CR]");
			tmp.append("L|1|N[CR][ETX]FD[LINE]");
			
			parse(TestesInterface.arruma(tmp.toString()));
		} 
		String req = "010002935104";
	}

	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}
}
