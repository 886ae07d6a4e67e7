package evtevex.laboratorio.interfaceamento.interfaces.uniceldxi;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class InterfaceListener extends InterfaceASTMListener{

    protected int MAX_PATIENT_NAME_CHARS = 30,
        MAX_EXAMES = 10;

    protected String
        host_fil_codigo = null,
        host_req_codigo = null,
        host_rec_codigo = null;
    protected boolean
            hostQuery   = false,
            hostQueryVazio = false;

    boolean exr_codigoapoiado = false;

    public InterfaceListener(){
        exr_codigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        record.setPossuiCodigoApoiado(exr_codigoapoiado);
        super.setASTMRecordParser(record);
        INSTRUMENT_NAME = "Access";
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
                String acao
        ){
        if (acao.equals("A")) {

                Statement st = Conexao.getStatement();
                try {
                    for (String exame : pac_exames.split(" ")) {
                        int sitAtual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, (sitAtual < 2 ? 1 : 3));
                    }
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException ex) {
                    }
                } finally {
                    Conexao.fecharStatement(st);
                }
            }

        return null;
    }

    @Override
    public void responderRequest(
        String starting_range,
        String ending_range,
        String test_id
    ){
        try {
            starting_range = starting_range.substring(1);
            if (starting_range.length() != (ParametrosGerais.getDigitosTuboFilial() +
                        ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()))
                return;
            this.host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
            this.host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            this.host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
            hostQuery   = true;
            hostQueryVazio = false;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery)
            responseHostQuery();
    }

    public void responseHostQuery() {
        try {
            String
                fil_codigo = host_fil_codigo,
                req_codigo = host_req_codigo,
                rec_codigo = host_rec_codigo,
                pac_nome = null,
                pac_sexo = null,
                pac_idade = null,
                data = null,
                hora = null,
                rack = null,
                prioridade = null,
                int_codigo = null,
                mco_codigo = null,
                pac_exames = "",
                acao = "A";

            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (req != null) {
                    pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }

            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (req != null) {
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            if (req != null) {
               pac_nome     = (aba.getColIndice("Paciente") >= 0   ?   (String) req[aba.getColIndice("Paciente")]     : null);
               pac_sexo     = (aba.getColIndice("S") >= 0          ?   (String) req[aba.getColIndice("S")]            : null);
               data         = (aba.getColIndice("Data") >= 0       ?   (String) req[aba.getColIndice("Data")]         : null);
               hora         = (aba.getColIndice("Hora") >= 0       ?   (String) req[aba.getColIndice("Hora")]         : null);
               rack         = (aba.getColIndice("Rack") >= 0       ?   (String) req[aba.getColIndice("Rack")]         : null);
               int_codigo   = (aba.getColIndice("Interface") >= 0  ?   (String) req[aba.getColIndice("Interface")]    : null);
               mco_codigo   = (aba.getColIndice("Cód. Mat.")      >= 0  ?   (String) req[aba.getColIndice("Cód. Mat.")]      : null);

                hostQueryVazio = false;

                String codigoApoiado = "";
                //Recupera o codigo apoiado da guia e atualiza o codigo de etiqueta
                if (exr_codigoapoiado) {
                    String temp = (aba.getColIndice("Código") >= 0  ?   (String) req[aba.getColIndice("Código")]    : null);
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        temp       = (aba.getColIndice("Código Temp.") >= 0  ?   (String) req[aba.getColIndice("Código Temp.")]    : null);
                    }

                    String filial = temp.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    if (!fil_codigo.equalsIgnoreCase(filial)) {

                        String[] exames = pac_exames.toString().trim().split(" ");
                        for (String exame : exames) {
                            String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo,req_codigo, rec_codigo,int_codigo,exame,mco_codigo);
                            if (codigoEvtevex != null && !Funcoes.textoVazio(codigoEvtevex[0])) {
                                codigoApoiado = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);

                                DescritorCodigoEtiqueta dce = evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta.getDescritor(codigoApoiado);
                                if (dce != null) {
                                    fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                                    req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                                    rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                                }
                                break;
                            }
                        }
                    }
                }
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack,
                                                prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo,
                                                pac_exames.trim(), acao, codigoApoiado);
            } else {
               hostQueryVazio = true;
               fireExcecaoEncontrada(String.format("Solicitação do aparelho para a amostra %s %s %s não encontrada ou já se encontra conferido ",fil_codigo, req_codigo, rec_codigo));
               //Feito para emitir o cabeçario e rodapé sem o exame
               enviarRequisicaoSemExame( fil_codigo, req_codigo);
            }

            hostQuery   = false;
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }
    private String enviarRequisicao(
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
            String acao, String codigoApoiado){
        Statement st = null;
        try {
                if (tx_list == null)
                    tx_list = new MemoryList<>();
                if (rx_list == null)
                    rx_list = new MemoryList<>();

                tx_list.clear();
                rx_list.clear();

                this.fil_codigo = fil_codigo;
                this.int_codigo = int_codigo;
                this.req_codigo = req_codigo;
                this.pac_nome   = pac_nome;
                this.pac_sexo   = pac_sexo;
                this.req_idade  = pac_idade;
                this.req_data   = data;
                this.req_hora   = hora;
                this.mco_codigo = mco_codigo;
                this.rec_codigo = rec_codigo;
                this.pac_exames = pac_exames;
                this.exames = pac_exames.split(" ", 0);
                this.ultima_acao = acao;

                st =  Conexao.getStatement();

                String short_name   = StringUtil.removerAcentos(pac_nome);
                if (short_name.length() > MAX_PATIENT_NAME_CHARS)
                    short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);

                fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
                StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

                //caso tenha codigoapoiado na guia pega o codigo e não o solicitado no tubo
                if (!Funcoes.textoVazio(codigoApoiado)) {
                    codigo.setLength(0);
                    codigo.append(codigoApoiado);
                } else {
                    rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                    codigo.append(rec_codigo);
                }

                //============ Metodo de transmissao e verificacao de componentes =========================================
                ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, this.mco_codigo);
                String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,exa_lista[0].getString(),exa_lista[0].getCodigo().toString(),int_codigo);
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, this.int_codigo, exa_lista);

                ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st,fil_codigo,int_codigo,exa_lista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
                Conexao.fecharStatement(st);

                //=========================================================================================================

                //----------------------------------------------------------------------
                String
                    nome        = short_name,
                    sobrenome   = null;

                tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                if (tx_list.size() < 0)
                    throw  new Exception("Não foi possível montar o cabeçalho de envio");
                //----------------------------------------------------------------------
                String
                    patient_id    = req_codigo,
                    laboratory_pid = null;
                tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, this.pac_sexo));
                if (tx_list.size() < 0)
                    throw  new Exception("Não foi possível  montar o registro do paciente");
                //----------------------------------------------------------------------
                tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, exa_lista, null, "R", acao, tipo_amostra, "O"));
                if (tx_list.size() < 0)
                    throw  new Exception("Não foi possível montar o registro da requisicao");
                //----------------------------------------------------------------------
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
                if (tx_list.size() < 0)
                    throw  new Exception("Não foi possível montar o rodapé de envio");
                //----------------------------------------------------------------------

                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();
                setTX(TIME_TX);
                tx_counter=0;

                getPortaCOM().write(String.valueOf('\u0005')); // ENQ

                return "Enviando requisição de " + pac_nome;
            } catch (Exception e){
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
                }
                return "Erro ao enviar exames: " + e.toString();
            } finally {
                if (st != null)
                    Conexao.fecharStatement(st);
            }
    }

    /**
     * Encerra a transmissao; apos uma consulta sem requisicao envia EOT e volta ao estado ocioso
     */
    @Override
    protected void encerrarTransmissao() throws Exception {
        if (!hostQueryVazio) { //consulta com requisicao: encerramento normal
            super.encerrarTransmissao();
        } else {
            interromperTimer();
            limpaDadosRequisicao();
            getPortaCOM().write(String.valueOf('\u0004')); // EOT
            getPortaCOM().clearInputString();
            setIdle();
        }
        hostQueryVazio = false;
    }
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try {
            if (tx_list == null)
                tx_list = new MemoryList<>();
            if (rx_list == null)
                rx_list = new MemoryList<>();
            tx_list.clear();
            rx_list.clear();
              tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                if (tx_list.size() < 0)
                    throw  new Exception("Não foi possível montar o cabeçalho de envio");

                if (tx_list.size() < 0)
                    throw  new Exception("Não foi possível  montar o registro do paciente");

               tx_list.add(ASTMStandard.getDefaultTerminationRecord("F"));
                if (tx_list.size() < 0)
                    throw  new Exception("Não foi possível montar o rodapé de envio");

                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();
                setTX(TIME_TX);
                tx_counter=0;
                getPortaCOM().write(String.valueOf('\u0005')); // ENQ
        }catch (Exception e){
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }
    @Override
    public String getErroTraduzido(String erro) {
        StringBuilder msg = new StringBuilder();
        if (!Funcoes.textoVazio(erro)) {
            String[] erros = erro.split(";");
            for (String e : erros) {
                if (e.equalsIgnoreCase("CEX"))
                    msg.append("Curve expired.\t");
                else if (e.equalsIgnoreCase("CRH"))
                    msg.append("Result higher than critical (panic) reference range.\t");
                else if (e.equalsIgnoreCase("CRL"))
                    msg.append("Result lower than critical (panic) reference range.\t");
                else if (e.equalsIgnoreCase("EDT"))
                    msg.append("Result edit (currently unused).\t");
                else if (e.equalsIgnoreCase("GRY"))
                    msg.append("Qualitative result in gray zone.\t");
                else if (e.equalsIgnoreCase("IND"))
                    msg.append("Result is indeterminant.\t");
                else if (e.equalsIgnoreCase("LEX"))
                    msg.append("Lot expired.\t");
                else if (e.equalsIgnoreCase("LOW"))
                    msg.append("Result lower than the minimum reportable result.\t");
                else if (e.equalsIgnoreCase("NCR"))
                    msg.append("No curve.\t");
                else if (e.equalsIgnoreCase("NRV"))
                    msg.append("Insufficient reagent, reaction vessels, wash, substrate, waste, or reaction vessel waste.\t");
                else if (e.equalsIgnoreCase("OLD"))
                    msg.append("Sample old.\t");
                else if (e.equalsIgnoreCase("ORH"))
                    msg.append("Result higher than normal reference range.\t");
                else if (e.equalsIgnoreCase("ORL"))
                    msg.append("Result lower than normal reference range.\t");
                else if (e.equalsIgnoreCase("OVR"))
                    msg.append("Result out of range of curve.\t");
                else if (e.equalsIgnoreCase("PEX"))
                    msg.append("Pack expired.\t");
                else if (e.equalsIgnoreCase("QCF"))
                    msg.append(" Control is outside QC limits.\t");
                else if (e.equalsIgnoreCase("QEX"))
                    msg.append(" Control lot expired.\t");
                else if (e.equalsIgnoreCase("QNS"))
                    msg.append(" Quantity not sufficient.\t");
                else if (e.equalsIgnoreCase("RLU"))
                    msg.append(" Relative light unit (RLU) value is outside of the acceptable luminometer measuring range.\t");
                else if (e.equalsIgnoreCase("SYS"))
                    msg.append(" Instrument error.\t");
                else if (e.equalsIgnoreCase("TMP")) 
                    msg.append(" One or more of the following is outside the temperature specification: Incubator, wash/read carousel, substrate, reagent.\t");
                else if (e.equalsIgnoreCase("UNR"))
                    msg.append(" The measured sample signal (RLU) is less than an RLU threshold limit for the least concentrated calibrator or calibration control for a positive slope assay, or is greater than the least concentrated calibrator for a negative slope assay, as defined in the assay protocol file.\t");
                else if (e.equalsIgnoreCase("WVL"))
                    msg.append(" Quality control sample result was generated using a different reagent vial lot number than the vial lot number used to calibrate the assay.\t");
            }
        }
        return msg.toString();
    }

    //============ Metodos para teste ====================================================================================
    @Override
    public void teste() {
        recebeResultado();
    }

    private void recebeResultado(){

        String req = "";
        req = "010006446504";

        parse(equipamento.arruma("[STX]1H|\\^&|||ACCESS^603484|||||LIS||P|1|20180327184129[CR][ETX]37[CR][LF]"));
        parse(equipamento.arruma("[STX]2P|1|201026[CR][ETX]E6[LINE]"));
        parse(equipamento.arruma("[STX]3O|1|" + req + "|^10^1|^^^GToxo^1|||||||||||Serum||||||||||F[CR][ETX]09[LINE]"));
        parse(equipamento.arruma("[STX]4R|1|^^^GToxo^1|2.6^Non-React.|IU/mL||N||F||||20180327184145|603484[CR][ETX]37[LINE]"));
        parse(equipamento.arruma("[STX]5C|1|I|CEX|I[CR][ETX]1B[LINE]"));
        parse(equipamento.arruma("[STX]6L|1|F[CR][ETX]01[LINE]"));
    }

    private void recebeQuery(){
        String req = "";
        req = "9026939904";

        parse(equipamento.arruma("[STX]1H|\\^&[CR][ETX]61[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|^" + req + "||ALL||||||||O[CR][ETX]07[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));
        
        // EOT seguido de ACKs
        handShakeCharReceived('\u0004');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
    }
    //====================================================================================================================
}
