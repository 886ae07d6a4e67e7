package evtevex.laboratorio.interfaceamento.interfaces.immulite2k;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {

    protected int MAX_PATIENT_NAME_CHARS = 30;
    protected int MAX_EXAMES = 10;

    // variaveis temporarias usadas no request (host query)
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    // indica o estado do sistema: transmissao ou consulta no servidor
    protected boolean hostQuery = false;

    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
        // 0 => possui somente um equipamento por interface
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);

        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

        super.setASTMRecordParser(new RecordParser(this));

        INSTRUMENT_NAME = "IMMULITE2K";
    }

    public boolean isReceberResultadosRepetidosPeloEquipamento(){
        return this.configuracao.isReceberResultadosRepetidosPeloEquipamento();
    }

    @Override
    public String getErroTraduzido(String erro) {
            return erro;
    }



    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
                    String fil_codigo, String int_codigo, String req_codigo,
                    String mco_codigo, String rec_codigo, String pac_exames, String acao) {

        // variaveis usadas para enviar os exames
        ExameMaterial[] alternativos = null, exa_lista, listaCurva = null;
        String exame, tipo_amostra;

        // desmembramento de curva
        List<ExameMaterial> exa_listaCurva;
        Map<String, List<ExameMaterial>> alternativosCurva = null;

        try {
            System.out.println("Ação recebida: " + acao);
            System.out.println("Exame: " + pac_exames);
            System.out.println("Requisicao: " + req_codigo);

            AbstractInterfaceamento equipamento = this.equipamento;
            if (acao.equalsIgnoreCase("C")) {
                return ""; // a acao C esta desativada neste drive...
            }

            // inicia as variaveis para envio de dados
            this.tx_list.clear();
            this.rx_list.clear();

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
            this.exames = pac_exames.trim().split(" ", 0);
            this.ultima_acao = acao;
            this.curva = false;
            this.rec_tuboPai = "";
            this.examesFilho = new LinkedList<>();

            // no modo HostQuery, fora de uma consulta, encerra a transmissao
            if (configuracao.getModoHostQuery()
                    && !hostQuery) {
                equipamento = this.equipamento;
                if (acao.equalsIgnoreCase("A")) {
                    encerrarTransmissao();
                }
            }

            // obtem o statement de conexao
            Statement st = Conexao.getStatement();

            // a lista de exames de uma requisicao nao pode ser superior a maxexa
            if (exames.length > MAX_EXAMES) {
                String[] exas = new String[MAX_EXAMES];
                for (int i = 0; i < MAX_EXAMES; i++) {
                    exas[i] = exames[i];
                }
                exames = exas;
            }

            // obtem parametros de comunicacao serial
            PortaCOM porta = (PortaCOM) this.getPortaCOM();
            String databits = String.valueOf(porta.getDataBits());
            String parity = String.valueOf(porta.getParity());
            String stop = String.valueOf(porta.getStopBits());
            String control = new StringBuilder(databits).append(parity.equals("0") ? "N" : parity).append(stop).toString();

            // indica o nome do paciente a ser utilizado
            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            // preenche o numero da requisicao, caso necessario
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());


            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo),
                    sample_id = new StringBuilder(fil_codigo).append(req_codigo);

            // preencher o numero do tubo com zeros a esquerda se necessario
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            // completa o codigo da amostra com o tubo
            codigo.append(rec_codigo);

            // prepara os dados de exames normais da requisicao
            exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, this.mco_codigo);
            exame = exa_lista[0].toString();
            exa_listaCurva = new ArrayList<ExameMaterial>();

            // separa os exames
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            // variavel para identificar o material do exame normal
            tipo_amostra = "";

            if (exa_lista != null) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo,
                        int_codigo, exa_lista);

                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
                        exa_lista[0].getString(), exa_lista[0].getCodigo().toString(),
                        int_codigo);
                if (Funcoes.textoVazio(tipo_amostra)) {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
                            exame,
                            mco_codigo, int_codigo);
                }

                alternativos = ExamesUtil.getAlternativos(st, fil_codigo,
                        int_codigo, exa_lista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }

            // desmembra os exames com curva
            if (!exa_listaCurva.isEmpty()) {
                // monta uma lista com todos os nomes para pegar os alternativos desmembrados
                List<String> exameCurva = new ArrayList<String>();
                for (ExameMaterial exameMaterial : exa_listaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                // busca pelo tubo pai, se necessario
                if (Funcoes.textoVazio(this.rec_tuboPai)) {
                    this.rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(
                            fil_codigo, req_codigo, rec_codigo,
                            int_codigo, exameCurva.get(0), mco_codigo);

                    if (!configuracao.getModoHostQuery() && Funcoes.textoVazio(rec_tuboPai)) {
                        BDUtil.getExameDesmembradoTubos(fil_codigo, req_codigo,
                                rec_codigo, pac_exames.trim(), mco_codigo, int_codigo);

                        rec_tuboPai = rec_codigo;
                    }
                }

                // obtem o tipo de material do exame
                if (Funcoes.textoVazio(tipo_amostra)) {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
                            exa_listaCurva.get(0).getString(),
                            exa_listaCurva.get(0).getCodigo().toString(),
                            int_codigo);
                }

                listaCurva = ExamesUtil.anexarCodigoMaterial(
                        exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);

                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo,
                        int_codigo, exa_listaCurva.toArray(
                                new ExameMaterial[exa_listaCurva.size()]));

                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo,
                        int_codigo, req_codigo, mco_codigo,
                        String.valueOf(Integer.parseInt(rec_codigo)),
                        st, exa_listaCurva, rec_tuboPai,
                        hostQuery, examesFilho);
            }
            Conexao.fecharStatement(st);

            /**
             * Busca a amostra do exame, caso tipo_amostra seja vazio.
             */
            if (Funcoes.textoVazio(tipo_amostra)) {
                if (exa_lista != null) {
                    for (ExameMaterial ex : exa_lista) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
                                ex.getString(), ex.getCodigo().toString(),
                                int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra)) {
                            break;
                        }
                    }
                }

                if (Funcoes.textoVazio(tipo_amostra)) {
                    for (String exFilho : examesFilho) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
                                exFilho, mco_codigo, int_codigo);
                    }
                }
            }
            /**
             * fim busca amostra
             */

            // nao enviar exames duplicados
            ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
            if (alternativos != null) {
                for (ExameMaterial e : alternativos) {
                    if (!temporario.contains(e)) {
                        temporario.add(e);
                    }
                }
                alternativos = new ExameMaterial[temporario.size()];
                for (int i = 0; i < temporario.size(); i++) {
                    alternativos[i] = temporario.get(i);
                }
            }

            // fim da montagem dos dados para envio dos exames normais

            // prepara o header de envio
            String nome = null, sobrenome;

            if (!Funcoes.textoVazio(short_name)) {
                int i = short_name.indexOf(' ');
                if (i > 0) {
                    nome = short_name.substring(0, i);
                } else {
                    nome = short_name;
                }
            }

            sobrenome = short_name;
            this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS,
                    PASSWORD, HOST_NAME, null, control,
                    INSTRUMENT_NAME, null));

            // indicar o tipo de id do paciente e o id do laboratorio de envio do resultado
            String patient_id = req_codigo,
                    laboratory_pid = null;

            // envia o paciente
            this.tx_list.add(ASTMStandard.getDefaultPatientRecord(1,
                    patient_id, laboratory_pid, nome, sobrenome, pac_sexo));

            // sequencia dos registros de pedido
            int seq = 0;
            if (alternativos != null) {
                this.tx_list.add(ASTMStandard.getDefaultOrderRecord(
                        ++seq,
                        codigo.toString(),
                        alternativos, exa_lista, null,
                        "R",
                        null, null, null));
            }

            if (alternativosCurva != null
                    && alternativosCurva.size() > 0) {

                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(
                            key, ParametrosGerais.getDigitosTuboTubo());
                    this.tx_list.add(ASTMStandard.getDefaultOrderRecord(
                            ++seq,
                            sample_id.append(tubo).toString(),
                            alternativosCurva.get(key)
                            .toArray(
                                    new ExameMaterial[alternativosCurva.get(key)
                                    .size()]),
                            null,
                            null, "R", null, null, null));
                }
            }
            // fim da montagem dos dados de envio do paciente
            this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            this.tx_list = this.makeFrames(this.tx_list);
            this.tx_list.resetUltimoLido();
            this.setTX(TIME_TX);
            tx_counter = 0;
            this.getPortaCOM().write(String.valueOf('\u0005'));

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Immulite2k: envio de requisição");

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Immulite2k: exceção no envio de requisição");
            }

            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            starting_range = starting_range.substring(1);
            if (starting_range.length() != 
                    ParametrosGerais.getDigitosTuboFilial() +
                    ParametrosGerais.getDigitosTuboRequisicao() +
                    ParametrosGerais.getDigitosTuboTubo()) {
                return;
            }
            
            host_fil_codigo = starting_range.substring(0,
                    ParametrosGerais.getDigitosTuboFilial());
            
            starting_range = starting_range.substring(
                    ParametrosGerais.getDigitosTuboFilial());
            
            host_req_codigo = starting_range.substring(0,
                    ParametrosGerais.getDigitosTuboRequisicao());
            
            host_rec_codigo = starting_range.substring(
                    ParametrosGerais.getDigitosTuboRequisicao());
            
            hostQuery = true;
            
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "Immulite2k: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    /**
     * HostQuery deve consultar a aba de requisicoes e enviar para requisicao
     */
    public void responseHostQuery() {
        try {
            String fil_codigo = this.host_fil_codigo,
                    req_codigo = this.host_req_codigo,
                    rec_codigo = this.host_rec_codigo,
                    pac_nome = null,
                    pac_sexo = null,
                    pac_idade = null,
                    data = null,
                    hora = null,
                    rack = null,
                    prioridade = null,
                    int_codigo = null,
                    mco_codigo = null,
                    pac_exames = "", // exames vindo da requisicao
                    acao = "A";


            // define aba de consulta das requisicoes
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = this.equipamento.getTab(0);

            // obtem os exames supridos
            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }

            // caso nao encontre na fila de pendentes, buscar na de enviados
            if(req == null){
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

                if(req != null) {
                    aba = this.equipamento.getTab(2);

                    //obtem todos os exames com situacao valida
                    String situacao = null;


                    // obtem os exames supridos
                    if (req != null) {
                        // concatena todos os exames com situacao maior que 2
                        // em pac_exames
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
                                situacao = (String) r[aba.getColIndice("Sit")];
                                pac_exames += (String) r[aba.getColIndice("Exame")]+ " ";
                            }
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            if (req != null) {
                // obtem os dados da requisicao
                pac_nome = aba.getColIndice("Paciente") >= 0
                        ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0
                        ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0
                        ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? 
                        (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0
                        ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0
                        ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0
                        ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
            }

            // limpa dados para consulta na reponseHostQuery
            this.host_fil_codigo = null;
            this.host_req_codigo = null;
            this.host_rec_codigo = null;

            // se possuir exames para o tubo
            if (!Funcoes.textoVazio(pac_exames)) {
                // envia a requisicao
                enviarRequisicao(pac_nome, pac_sexo, pac_idade,
                        data, hora, rack, prioridade,
                        fil_codigo, int_codigo, req_codigo,
                        mco_codigo, rec_codigo,
                        pac_exames, acao);
            } else {
                // envia solicitacao de requisicao sem exame
                enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
                // notifica ao usuario
                fireExcecaoEncontrada(String.format("Nenhum exame para enviar amostra %s %s %s",
                        fil_codigo, req_codigo, rec_codigo));
            }

            // encerra o modo de consulta ao host query
            hostQuery = false;
            
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Immulite2k: Host Query Response");
        }
    }

    
    private void enviarRequisicaoSemExame(String fil_codigo,
            String req_codigo, String rec_codigo) {
        
        // envia uma requisicao sem conter exame
        try {
            
            // inicializa as listas de envio e recebimento, se necessario
            if (this.tx_list == null) {
                this.tx_list = new MemoryList<>();
            }

            if (this.rx_list == null) {
                this.rx_list = new MemoryList<>();
            }

            this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS,
                    PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
                    INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            String nome = "";

            if (!Funcoes.textoVazio(fil_codigo)
                    && !Funcoes.textoVazio(req_codigo)) {
                nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);
            }

            this.tx_list.add(
                    ASTMStandard.getDefaultPatientRecord(1, req_codigo,
                    null, nome, null, this.pac_sexo));

            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            this.tx_list = this.makeFrames(this.tx_list);
            this.tx_list.resetUltimoLido();
            this.setTX(TIME_TX);
            tx_counter = 0;
            this.getPortaCOM().write(String.valueOf('\u0005'));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(),
                        ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");

            }
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        if (exames != null) {
            System.out.println(String.format("tx_list: %s",
                    String.valueOf(tx_list.getUltimoLido() == tx_list.size() - 1)));
            System.out.println(String.format(
                    "Fil: %s, Req: %s, Rec: %s, mco: %s, int:%s, Exames: %s",
                    fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo,
                    StringUtil.arrayParaString(exames)));
        }
        super.encerrarTransmissao();
    }

}
