package evtevex.laboratorio.interfaceamento.interfaces.aclelite;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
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

public class InterfaceListener extends InterfaceASTMListener {

    protected int MAX_PATIENT_NAME_CHARS    = 30;
    protected int MAX_EXAMES                = 10;
    protected String host_fil_codigo        =null;
    protected String host_req_codigo        =null;
    protected String host_rec_codigo        =null;
    protected boolean hostQuery             =false;
    protected boolean hostQueryVazio        =false;

    public InterfaceListener() {
        super();

        evtevex.laboratorio.interfaceamento.interfaces.aclelite.RecordParser p = new evtevex.laboratorio.interfaceamento.interfaces.aclelite.RecordParser();
        p.setInterfaceASTMListener(this);
        super.setASTMRecordParser(p);

        INSTRUMENT_NAME = "ACL9000-01";
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            if(tx_list==null) {
                tx_list = new MemoryList<>();
            }

            if(rx_list==null) {
                rx_list = new MemoryList<>();
            }

            tx_list.clear();
            rx_list.clear();

            this.fil_codigo           = fil_codigo;
            this.int_codigo           = int_codigo;
            this.req_codigo           = req_codigo;
            this.pac_nome             = pac_nome;
            this.pac_sexo             = pac_sexo;
            this.req_idade            = pac_idade;
            this.req_data             = data;
            this.req_hora             = hora;
            this.mco_codigo           = mco_codigo;
            this.rec_codigo           = rec_codigo;
            this.pac_exames           = pac_exames;
            this.exames               = pac_exames.split(" ",0);
            this.ultima_acao          = acao;

            Statement st         = Conexao.getStatement();
            String nome          = null;
            String sobrenome     = null;
            //---------------------------------------- Incio dos Registros
            //----------------------------------------- Header Record
            String short_name = StringUtil.removerAcentos(pac_nome);

            if(short_name.length()>MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            fil_codigo                = Funcoes.preencheZero(fil_codigo,    ParametrosGerais.getDigitosTuboFilial());
            req_codigo                = Funcoes.preencheZero(req_codigo,    ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo       = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo                = Funcoes.preencheZero(rec_codigo,    ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            //---------------------------------------- Seleciona Exames
            exa_lista = ExamesUtil.desmembrarExames(st,fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st,fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);

            nome         = short_name;
            sobrenome    = null;

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, null, null, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            //----------------------------------------- Patient Information
            String patient_id        = req_codigo;
            String laboratory_pid    = null;

            tx_list.add(getDefaultPatientRecord(1, null, laboratory_pid, nome, sobrenome, pac_sexo));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            //----------------------------------------- Orders for the patient
            for (int i = 0; i < alternativos.length; i++) {
                tx_list.add(getDefaultOrderRecord(i + 1, codigo.toString(), alternativos[i], null, null, "S", null, "^", "O"));
            }
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            //----------------------------------------- Ending Information
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);

            tx_counter = 0;
            // ENQ
            getPortaCOM().write(String.valueOf('\u0005'));
            return "Enviando requisição de " + pac_nome;
        }
        catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição" );
            try {
                Conexao.anulaSQL();
            }
            catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            starting_range = starting_range.substring(1, starting_range.length() -1);

            if(starting_range.length()!=(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo())) {
                host_fil_codigo = null;
                hostQuery    = true;
                hostQueryVazio = true;
                return;
            }

            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());

            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());

            hostQuery    = true;
            hostQueryVazio = false;
        }
        catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response" );
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        if(hostQuery) {
            responseHostQuery();
        }
    }

    /**
     * Envia o exame como resposta para uma query do equipamento
     */
    public void responseHostQuery() {
        try {
            String fil_codigo        = host_fil_codigo;
            String req_codigo        = host_req_codigo;
            String rec_codigo        = host_rec_codigo;
            String pac_nome          = null;
            String pac_sexo          = null;
            String pac_idade         = null;
            String data              = null;
            String hora              = null;
            String rack              = null;
            String prioridade        = null;
            String int_codigo        = null;
            String mco_codigo        = null;
            String pac_exames        = "";
            String acao              = "A";

            Object[] req             = fil_codigo==null?null:getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba     = equipamento.getTab(0);

            if(req!=null) {
                pac_exames          = (String)req[aba.getColIndice("Exame")];
            }

            if(req!=null) {
                pac_nome             = aba.getColIndice("Paciente")>=0?(String)req[aba.getColIndice("Paciente")]:null;
                pac_sexo             = aba.getColIndice("S")>=0?      (String)req[aba.getColIndice("S")]:null;
                data                 = aba.getColIndice("Data")>=0?    (String)req[aba.getColIndice("Data")]:null;
                hora                 = aba.getColIndice("Hora")>=0?    (String)req[aba.getColIndice("Hora")]:null;
                rack                 = aba.getColIndice("Rack")>=0?    (String)req[aba.getColIndice("Rack")]:null;
                int_codigo           = aba.getColIndice("Interface")>=0?(String)req[aba.getColIndice("Interface")]:null;
                mco_codigo           = aba.getColIndice("Cód. Mat.")>=0?(String)req[aba.getColIndice("Cód. Mat.")]:null;
                hostQueryVazio       = false;
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            }
            else {
                hostQueryVazio      = true;
                enviarRequisicaoSemExame();
            }

            this.hostQuery     = false;
            this.host_fil_codigo = null;
            this.host_req_codigo = null;
            this.host_rec_codigo = null;
        }
        catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response" );
        }
    }

    /**
     * Este metodo e o responsavel por fechar a transmissao de uma mensagem com o equipamento.
     *
     * @throws Exception
     */
    @Override
    protected void encerrarTransmissao() throws Exception {
        if(!hostQueryVazio) {
            super.encerrarTransmissao();
        }
        else {
            interromperTimer();
            // EOT
            getPortaCOM().write(String.valueOf('\u0004'));
            getPortaCOM().clearInputString();
            setIdle();
        }

        hostQueryVazio = false;
    }

    private void enviarRequisicaoSemExame() {
        try {
            if(tx_list==null) {
                tx_list = new MemoryList<>();
            }

            if(rx_list==null) {
                rx_list = new MemoryList<>();
            }

            //---------------------------------------- Incio dos Registros

            //----------------------------------------- Header Record
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            //----------------------------------------- Patient Information
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            //----------------------------------------- Ending Information
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("F"));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);

            tx_counter = 0;
            // ENQ
            getPortaCOM().write(String.valueOf('\u0005'));
        }
        catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição" );
            try {
                Conexao.anulaSQL();
            }
            catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return erro;
    }

    private static String getDefaultOrderRecord(int order_sequence, String sample_id, ExameMaterial test_item_numbers, ExameMaterial test_item_names, String dilution, String priority, String action_code, String sample_type, String report_type) {
        StringBuilder record = new StringBuilder();
        record.append("O|");
        record.append(order_sequence);
        record.append("|");
        record.append((sample_id == null) ? "" : sample_id);
        record.append("||");

        if (test_item_numbers != null) {
            record.append("^^^");
            record.append(test_item_numbers.getNomeExame());

            record.append((test_item_names == null) ? ""  : "^" + test_item_names.getNomeExame());
            record.append((dilution == null)        ? ""  : "^" + dilution);
        }

        record.append("|");

        record.append((priority == null)     ? "" : priority);
        record.append("||||||");

        record.append((action_code == null)  ? "" : action_code);
        record.append("||||");

        record.append((sample_type == null)  ? "" : sample_type);
        record.append("||||||||||");

        record.append((report_type == null)  ? "" : report_type);
        record.append("||||||");

        record.append('\r');
        return record.toString();
    }

    private static String getDefaultPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome, String pac_sobrenome, String pac_sexo) {
        StringBuilder record = new StringBuilder() ;
        record.append("P|");
        record.append(patient_sequence);
        record.append("|");
        record.append((patient_id == null) ? "" : patient_id);
        record.append("|");
        record.append((laboratory_pid == null) ? "" : laboratory_pid);
        record.append("||");
        record.append((pac_sobrenome == null) ? "" : pac_sobrenome);
        record.append(pac_nome == null ? "^^^^" : "^" + pac_nome + "^^^");
        record.append("|||");
        record.append(pac_sexo == null ? "" : pac_sexo);
        record.append("||||||||||||||||||||||||||");
        record.append('\r');
        return record.toString();
    }
}
