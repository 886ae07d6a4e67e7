package evtevex.laboratorio.interfaceamento.interfaces.liaisonxl;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.RecordParser;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {

    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    
    protected boolean hostQuery = false;
    private List<String> tubos = new ArrayList<String>();

    public InterfaceListener() {
        super();        
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        
        super.setASTMRecordParser(record);
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
            String rec_codigo, String pac_exames, String acao) {

        try {

            if (tx_list == null) {
                tx_list = new MemoryList();
            }
            if (rx_list == null) {
                rx_list = new MemoryList();
            }

            Statement st = Conexao.getStatement();
            AbstractInterfaceamento equipamento = this.equipamento;

            // se tab selecionada = prontos, verificar se pode ocorrer multipedidos
            if (acao.equals("C") && (equipamento.getSelectedTab() instanceof AbaDefaultProntos)) {

                StringBuilder exaRemover = new StringBuilder();
                String[] exas = pac_exames.split(" ", 0);
                for (String exa : exas) {
                    int situacao = getExameSituacaoAba(fil_codigo, int_codigo, req_codigo, rec_codigo, exa, 2);
                    if ((situacao != 2) && (situacao != 7)) {
                        exaRemover.append(exa).append(" ");
                    }
                }
                pac_exames = exaRemover.toString();

                if (Funcoes.textoVazio(pac_exames)) {
                    Conexao.fecharStatement(st);
                    return null;
                }
            }

            tx_list.clear();
            rx_list.clear();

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
            ultima_acao = acao;
            curva = false;
            rec_tuboPai = "";
            examesFilho = new LinkedList();

            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            Date dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String dtNascPac = "";
            if (dateNascPac != null) {
                dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
            }

            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);

            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

            // obtem o código do material
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

            // separa exames de curva
            List<ExameMaterial> exa_listaCurva = new ArrayList();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
            // se não há curvas
            if (exa_lista != null) {
                // separa exames desmembrados pela interface
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            } else {
                // desmembra curva separado da emissão

                exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
                if (hostQuery) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
                }
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
            }

            // se existem exames alternativos
            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);

            if (!exa_listaCurva.isEmpty()) {
                if (alternativos != null && alternativos.length == 1) {
                    alternativos = null;
                }
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
            }
            Conexao.fecharStatement(st);

            String nome = short_name;
            String sobrenome = null;

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            String patient_id = req_codigo;
            String laboratory_pid = null;

            tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            int seq = 0;

            if ((alternativos != null) && (alternativos.length > 0)) {
                tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, null, null, "R", acao, tipo_amostra, "O"));
            }
            if ((alternativosCurva != null) && (alternativosCurva.size() > 0)) {
                String cod = sample_id.toString();
                curva = true;
                for (Object key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero((String) key, ParametrosGerais.getDigitosTuboTubo());
                    tx_list.add(ASTMStandard.getDefaultOrderRecord(++seq, sample_id.append(tubo).toString(), (ExameMaterial[]) ((List) alternativosCurva.get(key)).toArray(new ExameMaterial[((List) alternativosCurva.get(key)).size()]), null, null, "R", acao, tipo_amostra, "O"));
                }
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            getPortaCOM().write(String.valueOf('\u0005'));
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();

        }
    }

    // retorna a situação do exame na aba informada, ou -1 se não encontrado
    private int getExameSituacaoAba(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String exa_codigo, int abaSelecionada) {

        String requisicao, filial, tubo, equip, exame;
        ArrayList exames = this.getExamesAba(abaSelecionada);
        Object[] req;
        // aba informada
        PanelAbaAbstrata aba = this.getAba(abaSelecionada);

        for (int i = 0; i < exames.size(); i++) {
            req = (Object[]) exames.get(i);
            //coleta os parâmetros da requisição na linha atual
            requisicao = (String) req[aba.getColIndice("Código")];
            // se o equipamento trabalha com multi-guias, busca o código nesta coluna
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                requisicao = (String) req[aba.getColIndice("Multiguia")];
            }
            filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

            tubo = (String) req[aba.getColIndice("Tubo")];
            tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());

            equip = (String) req[aba.getColIndice("Interface")];
            exame = (String) req[aba.getColIndice("Exame")];

            if (!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(filial) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(requisicao) && !Funcoes.textoVazio(rec_codigo) && !Funcoes.textoVazio(tubo) && !Funcoes.textoVazio(exa_codigo) && !Funcoes.textoVazio(int_codigo) && !Funcoes.textoVazio(equip)) {

                if (fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_codigo.equalsIgnoreCase(tubo) && exa_codigo.equalsIgnoreCase(exame) && int_codigo.equalsIgnoreCase(equip) && exame.indexOf(" ") == -1) {

                    return Integer.parseInt((String) req[aba.getColIndice("Sit")]);
                }
            }
        }
        return -1;
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            // substitui todos os \ por barras verticais
            starting_range = starting_range.replace("\\", "|");
            
            //se starting range possuir caractere(s) 124 (barra vertical) em sua string, divide a string pela regex 
            String[] tubos = starting_range.split("[" + (char)124 + "]");

            if ((tubos != null) && (tubos.length > 0)) {

                for (String tubo : tubos) {
                    if (tubo.length() == ParametrosGerais.getDigitosTuboFilial() 
                        + ParametrosGerais.getDigitosTuboRequisicao() 
                        + ParametrosGerais.getDigitosTuboTubo()) {

                        this.tubos.add(tubo);
                    } else {
                        fireExcecaoEncontrada(String.format("Código da amostra solicitada fora do padrão: %s", tubo));
                    }
                }
                hostQuery = true;
            } else {
                fireExcecaoEncontrada(String.format("Nenhuma amostra solicitada pelo equipamento: %s", starting_range));
    }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Liaison XL: Host Query Response");
        }
    }

    @Override
    protected void tratarAcknowledge() throws Exception {

        if (isTX()) {
            if (tx_list.isEmpty() || (tx_list.getUltimoLido() != tx_list.size() - 1)) {
                enviarProximoFrame();
            } else {
                encerrarTransmissao();
                if (tubos.size() > 0) {
                    enviaProximaAmostra();
                    responseHostQuery();
                }
            }
            return;
        }
        if (isRX()) {
            caracterNaoEsperado();
            return;
        }
        caracterNaoEsperado();
    }

    private void enviaProximaAmostra() {
        String amostra = tubos.remove(0);
        host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
        amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());

        host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());

        hostQuery = true;
    }    
    
    @Override
    protected void encerrarTransmissao() throws Exception {
        super.encerrarTransmissao();
        // atualiza a tabela quando não há mais amostras a enviar
        if (tubos.size() == 0) {
            fireAtualizarTabela(0);
        }
    }    

    public void responseHostQuery() {
        try {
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
            PanelAbaAbstrata aba = this.equipamento.getTab(0);

            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                // se não encontrou, busca nos pendentes
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = this.equipamento.getTab(1);

                if (Funcoes.textoVazio(pac_exames)) {
                    if ((req != null) && (aba != null)) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }
                }

                if (req != null) {
                    pac_exames = pac_exames + " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames = pac_exames + (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }
            if (req == null) {
                // se não encontrou, busca nos prontos

                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = this.equipamento.getTab(2);
                    if (Funcoes.textoVazio(pac_exames)) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }

                    if (req != null) {
                        pac_exames = pac_exames + " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pac_exames = pac_exames + (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;

            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            } else {
                if (tx_list == null) {
                    tx_list = new MemoryList();
                }
                tx_list.clear();
                tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();

                setTX(TIME_TX);
                tx_counter = 0;
                
                // envia <enq> para enviar requisição para o equipamento
                getPortaCOM().write(String.valueOf('\u0005'));
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Selectra Flexor: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        
        if (hostQuery && (tubos.size() == 0)) {
            hostQuery = false;
    }
        
        if (hostQuery) {
            enviaProximaAmostra();
            responseHostQuery();
        }
    }    
    
}
