package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;

    protected boolean hostQuery = false;
    protected List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();

    //tubos solicitados pelo equipamento via host query, aguardando resposta
    private List<String> tubos = new ArrayList<String>();

    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);

        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    @Override
    public String getErroTraduzido(String erro) {
        return erro;
    }

    /**
     * Query Record (to host)
     * Recebe a consulta do equipamento e enfileira o código do tubo solicitado.
     *
     * @param starting_range código do tubo; se contiver "^", é usado o trecho após o primeiro "^".
     */
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id){
        try{
            if(starting_range.indexOf("^") >= 0){
                starting_range = starting_range.substring(starting_range.indexOf("^") + 1);
            }
            hostQuery = true;
            if(Funcoes.textoVazio(starting_range)){
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", starting_range));
                return;
            }
            if(starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()){
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", starting_range));
                return;
            }
            tubos.add(starting_range);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Selectra Flexor: Host Query Response");
        }
    }

    private void enviaProximaAmostra(){
        String amostra = tubos.remove(0);
        host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
        amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
        host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());

        hostQuery = true;
    }

    /**
     * Prepara a requisição para ser enviada; o mapa de parâmetros é ignorado.
     *
     * @return mensagem de andamento ou de erro do envio
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
                                            String pac_idade, String data, String hora,
                                            String rackposition, String prioridade,
                                            String fil_codigo, String int_codigo,
                                            String req_codigo, String mco_codigo, String rec_codigo,
                                            String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
                                            String pac_idade, String data, String hora,
                                            String rackposition, String prioridade,
                                            String fil_codigo, String int_codigo,
                                            String req_codigo, String mco_codigo, String rec_codigo,
                                            String pac_exames, String acao) {
        try{
            if(tx_list == null){
                tx_list = new MemoryList<String>();
            }
            if(rx_list == null){
                rx_list = new MemoryList<String>();
            }
            tx_list.clear();
            rx_list.clear();

            //Variaveis
            this.req_codigo = req_codigo;
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;

            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            req_idade = pac_idade;
            req_data = data;
            req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            exames = pac_exames.split(" ", 0);
            ultima_acao = acao;
            curva = false;
            rec_tuboPai = "";
            examesFilho = new LinkedList<String>();

            //  * Recebe dados iniciais do paciente
            String short_name = StringUtil.removerAcentos(pac_nome);
            if(short_name.length() > MAX_PATIENT_NAME_CHARS)
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            Date dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String dtNascPac = (dateNascPac != null ? Funcoes.formataData("yyyyMMdd", dateNascPac) : "");
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);

            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            Statement st = Conexao.getStatement();
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

            //Move para uma lista própria os exames que são de curva. Aqueles que não são, ficam em exa_lista
            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            if(exa_lista != null)
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            else { //Se não restarem exames após a separação das curvas, desmembra os exames de curva
                exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
                if(hostQuery) //E pegar o rec_tuboPai
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[]{}));
            }
            //Verifica quais exames alternativos devem ser enviados
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);

            //Esses códigos envia curvas para o equipamento
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            if(!exa_listaCurva.isEmpty()) {
                if(alternativos != null && alternativos.length == 1)
                    alternativos = null;
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
            }
            Conexao.fecharStatement(st);

            String nome = short_name, t = "";
            StringBuilder frame = new StringBuilder();

            // *** frame para exames principais **************
            if((alternativos != null && alternativos.length > 0)){

                frame.append(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
                    HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

                t = ASTMStandard.getDefaultPatientRecord(1, "", "", nome,
                    "", pac_sexo, dtNascPac, "");
                frame.append(t);
                int seq = 0;
                t = getOrderRecord(++seq, codigo.toString(), rackposition, alternativos, "R", "N", tipo_amostra, "O");
                frame.append(t);

                //terminando a mensagem
                frame.append("L|1\r");
            }

            // *** frames para exames de curva ****************
            else if(alternativosCurva != null && ! alternativosCurva.isEmpty()){
                //Um conjunto de registros para cada tubo
                for(String key: alternativosCurva.keySet()){

                    frame.append(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
                        HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

                    t = ASTMStandard.getDefaultPatientRecord(1, "", "", nome,
                        "", pac_sexo, dtNascPac, "");
                    frame.append(t);

                    int seq = 0;

                    String cod = fil_codigo + req_codigo, tubo;
                    curva = true;
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    
                    t = getOrderRecord(++seq, sample_id.append(tubo).toString(), rackposition, alternativosCurva.get(key).toArray(new ExameMaterial[]{}), "R", "N", tipo_amostra, "O");
                    frame.append(t);

                    //terminando a mensagem
                    frame.append("L|1\r");
                }
            }

            tx_list.add(frame.toString());

            //decomposing messages into frames
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            //excecao em tx
            setTX(TIME_TX);

            //tentativa de estabelecer conexao
            tx_counter = 0x00;
            getPortaCOM().write(String.valueOf('\u0005'));
            hostQuery = false;

            InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
            infoExame.setInterface(int_codigo);
            infoExame.setTuboPai(rec_tuboPai);
            infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
            infoExame.setCurva(curva);
            examesEnviados.add(infoExame);

            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            hostQuery = false;
            try{Conexao.anulaSQL();}catch(SQLException sqle){ErrorLogger.mostraMensagem(null, sqle.getMessage(), sqle.getStackTrace());}
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if(hostQuery && tubos.size() == 0){
            enviarRequisicaoSemExame("", "");
            hostQuery = false;
        }
        if(hostQuery && tubos.size() > 0){
            enviaProximaAmostra();
            responseHostQuery();
        }
    }

    @Override
    protected void tratarAcknowledge() throws Exception {
        if(isTX()){
            if(!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size() - 1) {
                encerrarTransmissao();
                if(tubos.size() > 0){
                    enviaProximaAmostra();
                    responseHostQuery();
                }
                return;
            }
            //se não: enviar proximo frame
            enviarProximoFrame();
            return;
        }
        if(isRX()){
            caracterNaoEsperado();
        } else {
            caracterNaoEsperado();
        }
    }

    /**
     * Parâmetro tem a forma <stx>...[ix][cs]<cr><lf>
     */
    @Override
    public String parse(String message) {
        try{
            String checksum = null, termination = null;

            int stx_index = message.indexOf(getMsgStart());
            if(stx_index < 0 || message.length() <= 5)
                return "Erro no bloco enviado pelo equipamento";
            if(stx_index > 0)
                message = message.substring(stx_index);
            else if(stx_index < 0)
                return "Erro no bloco enviado pelo equipamento";

            //removendo <stx> e <cr><lf> e separando checksum e terminador
            message = message.substring(1, message.length()-2);
            checksum = message.substring(message.length()-2);
            termination = message.substring(message.length()-3, message.length()-2);

            //removendo checksum
            message = message.substring(0, message.length()-2);

            //se CRC incompatível: mensagem informando
            if(!checkCRC(message, checksum)){
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            } else {
                //se último frame for médio: juntar o início guardado com este frame
                //e remover da lista o item guardado
                if(middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()){
                    String anterior = rx_list.get(rx_list.getUltimoInserido());
                    message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;

                //montando a lista do recebimento
                if(message.contains(String.valueOf('\r'))){
                    String[] tmp = message.split(String.format("[%s]", '\r'));
                    for(String s : tmp){
                        if(s.length() > 1)
                            rx_list.add(s);
                    }
                } else {
                    rx_list.add(message);
                }

                //se frame médio: aguardar o restante da mensagem
                if(termination.equalsIgnoreCase(getMiddleFrameEnd())){
                    middleFrame = true;
                    return "";
                }
                //se frame final: processar os registros recebidos
                else {
                    rx_list = (MemoryList<String>)ListUtil.removeItemIgual(rx_list);
                    while(!rx_list.isEmpty()){
                        String s = rx_list.remove(0);
                        recordParser.recordFound(s);
                    }
                    Conexao.arquivaSQL();
                }

                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                return "";
            }
        } catch(Exception ex){
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }

        }
    }

    public void responseHostQuery(){
        try{

        if(tx_list == null){
            tx_list = new MemoryList<String>();
        }
        if(rx_list == null){
            rx_list = new MemoryList<String>();
        }

        //Variaveis que recebe os dados da consulta solicitada no HostQuery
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
        String pac_exames = null;
        String acao = "A";

        //Solicitação feita para encontrar a requisição a ser enviada
        Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
        PanelAbaAbstrata aba = equipamento.getTab(0);
        if(req != null){
            pac_exames = (String)req[aba.getColIndice("Exame")];
        }
        if(req == null){
            req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
            aba = equipamento.getTab(1);
            if(Funcoes.textoVazio(pac_exames) && req != null && aba != null){
                pac_exames = (String)req[aba.getColIndice("Exame")];
            }

            if(req != null){
                pac_exames += " ";
                List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                for(Object[] r : reqs){
                    pac_exames += ((String)r[aba.getColIndice("Exame")]) + " ";
                }
                pac_exames = pac_exames.trim();
            }
        }
        if(req == null){
            req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
            if(req != null){
            	aba = equipamento.getTab(2);
            	if(Funcoes.textoVazio(pac_exames)){
            	    pac_exames = (String)req[aba.getColIndice("Exame")];
            	}

            	if(req != null){
            		pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                    for(Object[] r : reqs){
                    	pac_exames += ((String)r[aba.getColIndice("Exame")]) + " ";
                    }
                    pac_exames = pac_exames.trim();
            	}
            }
        }

        this.host_fil_codigo = null;
        this.host_req_codigo = null;
        this.host_rec_codigo = null;
        if(req != null){
            pac_nome = aba.getColIndice("Paciente") >= 0 ? (String)req[aba.getColIndice("Paciente")] : null;
            pac_sexo = aba.getColIndice("S") >= 0 ? (String)req[aba.getColIndice("S")] : null;
            data = aba.getColIndice("Data") >= 0 ? (String)req[aba.getColIndice("Data")] : null;
            hora = aba.getColIndice("Hora") >= 0 ? (String)req[aba.getColIndice("Hora")] : null;
            rack = aba.getColIndice("Rack") >= 0 ? (String)req[aba.getColIndice("Rack")] : null;
            int_codigo = aba.getColIndice("Interface") >= 0 ? (String)req[aba.getColIndice("Interface")] : null;
            mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String)req[aba.getColIndice("Cód. Mat.")] : null;

            //montando mensagem para enviar requisição
            this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
        }
        else{
            //montando mensagem sem requisição
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
                    HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

            //decomposing messages into frames
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            //excecao em tx
            setTX(TIME_TX);

            //tentativa de estabelecer conexao
            tx_counter = 0x00;
            getPortaCOM().write(String.valueOf('\u0005'));
        }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Selectra Flexor: Host Query Response");
        }
    }

    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try{
        if(tx_list == null){
            tx_list = new MemoryList<String>();
        }
        if(rx_list == null){
            rx_list = new MemoryList<String>();
        }

        tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
        if(tx_list.size() < 0){
            throw new Exception("Não foi possível montar o cabeçalho de envio");
        }

        tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
        if(tx_list.size() < 0){
            throw new Exception("Não foi possível montar o rodapé de envio");
        }

        //decomposing messages into frames
        tx_list = makeFrames(tx_list);
        tx_list.resetUltimoLido();

        //excecao em tx
        setTX(TIME_TX);

        //tentativa de estabelecer conexao
        tx_counter = 0x00;
        getPortaCOM().write(String.valueOf('\u0005'));
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try{
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        while(!examesEnviados.isEmpty()){
            encerrarTransmissao(examesEnviados.remove(0));
        }

        interromperTimer();
        getPortaCOM().write(String.valueOf('\u0004'));
        getPortaCOM().clearInputString();

        if(ultima_acao.equals("N")){
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }

        limpaDadosRequisicao();
        fireAtualizarTabela(0);

        setIdle();
    }

    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
        //atualiza a situação dos exames enviados no banco de dados
        Statement st = Conexao.getStatement();
        if(infoExame != null){
            String[] exames = infoExame.getExames().split(" ");

            String fil_codigo = infoExame.getFilial();
            String int_codigo = infoExame.getInterface();
            String req_codigo = infoExame.getCodigo();
            String mco_codigo = infoExame.getMaterial();
            String rec_tuboPai = infoExame.getTuboPai();
            String rec_codigo = infoExame.getRecipiente();
            boolean curva = infoExame.isCurva();

            for(int i = 0; i < exames.length; i++){

                String[] examesFilho = infoExame.getExamesFilho().split(" ");

                if(!Funcoes.textoVazio(rec_tuboPai) && curva && examesFilho != null && examesFilho.length > 0){
	            	for(String exame: examesFilho){
                        int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
	            		BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
	            	}

                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                    //atualiza o tubo pai somente se todo o grupo estiver pendente
                    if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
            		    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
	            }
	            else if(examesFilho != null && examesFilho.length > 0){
                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

	            	//atualizando todos filhos
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
	            }
	            else{

                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

	            	//atualizando apenas o pendente
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
	            }
            }

            Conexao.arquivaSQL();

            String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
            fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao).append(" com sucesso para ").append(pac_nome).toString(), 0, 10000);
        } else {
            //aviso sobre mensagem com problema
            fireMensagemEnviada(new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(), 0, 10000);
        }
        Conexao.fecharStatement(st);

        if(ultima_acao.equals("N")){
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(), infoExame.getData(), infoExame.getHora(), infoExame.getExames());
        }
    }

    protected String getOrderRecord(int order_sequence, String sample_id, String sample_id_type, ExameMaterial[] test_item_numbers, String priority,
            String action_code, String sample_type, String report_type) {
        /*
        4.10.1	O (Order Record)
        Posição		Especificações
        0		        "O"
        1		        Sequence Number
        2		        Specimen ID (Requisição + ...)
        3		        Instrument Specimen ID
        4		        Test Item Numbers (^^^Exame)
        5		        Priority
        6		        Requested Date/Time
        7		        Collection Date/Time
        8                       Collection End Time
        9                       Collection Volume
        10                      Collector ID
        11	                Action Code
        12 			Danger Code
        13	                Relevant Clinical Information
        14                      Date/Time Specimen recieved
        15                      Specimen Descriptor
        16                      Ordering Physician
        17                      Physician's Telephone Number
        18                      User Field No.1
        19                      User Field No.2
        20                      Laboratory Field No.1
        21                      Laboratory Field No.2
        22                      Date/Time Results reported
        23                      Instrument Charge to ComputerSystem
        24                      Instrument Section ID
        25                      Report Type */

        StringBuilder record = new StringBuilder("O|");
        //posicao 1
        record.append(order_sequence).append("|");
        //posicao 2
        record.append(sample_id == null ? "" : sample_id).append("|");
        //posicao 3
        record.append(sample_id_type == null ? "" : sample_id_type).append("|");
        //posicao 4
        if(test_item_numbers != null && test_item_numbers[0] != null){
            record.append("^^^").append(test_item_numbers[0].getNomeExame());
            for(int i = 1; i < test_item_numbers.length; i++){
                if(test_item_numbers[i] != null){
                    record.append("\\").append("^^^").append(test_item_numbers[i].getNomeExame());
                }
            }
        }
        record.append("|");

        //posicao 5
        record.append(priority == null ? "" : priority).append("|");
        //posicao 6
        record.append(ASTMStandard.getCurrentMoment()).append("|");
        //posicao 7
        /*Collection Date/Time*/
        record.append("|");
        //posicao 8
        /* Collection End Time*/
        record.append("|");
        //posicao 9
        /*Collection Volume*/
        record.append("|");
        //posicao 10
        /*Collector ID*/
        record.append("|");
        //posicao 11
        record.append(action_code == null ? "" : action_code).append("|");
        //posicao 12
        /*Danger Code*/
        record.append("|");
        //posicao 13
        /*Relevant Clinical Information*/
        record.append("|");
        //posicao 14
        /* Date/Time Specimen recieved*/
        record.append("|");
        //posicao 15
        record.append(sample_type == null ? "" : sample_type).append("|");
        //posicao 16
        /* Ordering Physician*/
        record.append("|");
        //posicao 17
        /* Physician's Telephone Number*/
        record.append("|");
        //posicao 18
        /* User Field No.1*/
        record.append("|");
        //posicao 19
        /* User Field No.2*/
        record.append("|");
        //posicao 20
        /* Laboratory Field No.1*/
        record.append("|");
        //posicao 21
        /* Laboratory Field No.2 */
        record.append("|");
        //posicao 22
        /* Date/Time Results reported */
        record.append("|");
        //posicao 23
        /*Instrument Charge to ComputerSystem*/
        record.append("|");
        //posicao 24
        /*Instrument Section ID*/
        record.append("|");
        //posicao 25
        record.append(report_type == null ? "" : report_type).append("|");

        //terminando a linha
        record.append('\r');

        return record.toString();
    }

    @Override
    public void dataChanged() {
        try{
            String message = getPortaCOM().getInputString();

            //se recebeu EOT+ENQ
            if (message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
                if (hostQuery) {
                    handShakeCharReceived('\u0004');
                    return;
                }
                getPortaCOM().write(String.valueOf('\u0006'));
            }

            //se não tiver message end: retornar nada (ação vazia)
            message = getPortaCOM().removeInputString(getMsgEnd());
            if(!message.equals("")){
                //enfileira a mensagem para o parse na thread de recebimento
                addListaRecebimento(message);
                restartThreadRecebimento();

                //se tem mensagem: enviar ACK
                getPortaCOM().write(String.valueOf('\u0006'));
                if(isRX()){
                    aguardarProximoFrame();
                }
            } else if(isRX()){
                aguardarProximoFrame();
            }

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) { }
        }
    }

    private void addListaRecebimento(String message){
        this.threadRecebimento.addListaRecebimento(message);

        restartThreadRecebimento();
    }

    private void restartThreadRecebimento(){
        if(threadRecebimento == null ||
                threadRecebimento.isInterrupted() ||
                !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()){
            //uma thread já encerrada não pode ser reiniciada: cria outra com as mensagens pendentes
            if(threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())){
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();

                this.threadRecebimento = new ThreadRecebimento();

                threadRecebimento.addListaRecebimentos(lista);
            }

            if(threadRecebimento != null)
                this.threadRecebimento.start();
        }
    }

    class ThreadRecebimento extends Thread{
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;


        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message){
            listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages){
            listaRecebimento.addAll(messages);
        }

        private synchronized boolean isEncerrada() {
            return encerrada;
        }

        private synchronized String proximaMensagem() {
            if (listaRecebimento.isEmpty()) {
                encerrada = true;
                return null;
            }
            return listaRecebimento.remove(0);
        }

        @Override
        public void run() {
            try {
                String message;
                while((message = proximaMensagem()) != null){
                    String resultado = parse(message);

                    if(resultado != null){
                        fireMensagemEnviada(resultado, 0, 10000);
                    }

                    sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void teste(){
        String req = "010000250104";

        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
    }
}
